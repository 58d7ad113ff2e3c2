package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The cart tab edits the server's cart: quantity (and one past the stock), SKU, deleting the ticked items. */
public class CartEditTest extends AppTest {

    @Test
    public void changesQuantityAndSkuThenDeletesTheTickedItems() {
        server.addToCart(ACCOUNT, 300401, 1);
        server.addToCart(ACCOUNT, 300601, 1);
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        phone.waitMs(300);
        String cart = phone.dump();
        assertTrue(cart, cart.contains("Wired earphones with mic\nGH₵ 42.00"));

        // Newest first: one more pair of earphones; a quantity past the stock shows the screen's own message.
        phone.click("tv_add");
        assertEquals(2L, quantity(300601));
        phone.click("tv_num");
        phone.type("quantity_et", "999");
        phone.click("confirm_btn");
        assertTrue(phone.toasts().contains("toast: " + phone.current().getString(R.string.cart_out_of_range)));
        assertEquals(2L, quantity(300601));
        phone.click("cancel_btn");

        // The phone case goes from the iPhone 13 model to the Galaxy A54 one in the SKU picker.
        phone.click("iPhone 13");
        phone.click("Galaxy A54");
        phone.click("product_confirm_buy_btn");
        assertEquals(1L, quantity(300402));
        assertEquals(0L, quantity(300401));

        // The changed line is now the newest, so first. All ticked, then it unticked: the header's delete removes the
        // rest from the server.
        if (!((CheckBox) phone.find("all_chekbox")).isChecked()) {
            phone.click("all_chekbox");
        }
        phone.click("check_box");
        phone.click("navi_right_img#1");
        phone.click(phone.current().getString(R.string.delete_txt));
        assertEquals(List.of(300402L), skus());
        assertTrue(phone.dump().contains("Clear silicone phone case\nGalaxy A54"));
    }

    @Test
    public void anItemTakenOffSaleShowsApartAndIsCleared() {
        String account = "cart-offsale@example.com";
        try {
            logInWithAPowerBankOffSale(account);
            String cart = phone.dump();
            assertTrue(cart, cart.contains(phone.current().getString(R.string.i8_invalid_items) + "\n"
                    + phone.current().getString(R.string.clear_all_label) + "\nPower bank 10000mAh"));
            phone.click("clear_all_txt");
            phone.click(phone.current().getString(R.string.delete_txt));
            assertEquals(List.of(300601L), skus(account));
            assertTrue(!phone.dump().contains("Power bank 10000mAh"));
        } finally {
            server.onSale(3009, true);
        }
    }

    @Test
    public void theCartScreensDeleteAfterACancelledClearRemovesTheTickedItems() {
        String account = "cart-clear-cancel@example.com";
        try {
            logInWithAPowerBankOffSale(account);
            // The cart screen (not the tab's): from a search result's cart icon.
            phone.click("tab_home_layout");
            phone.click("navi_top_search_layout");
            phone.type("search_input_et", "dress");
            phone.enter("search_input_et");
            phone.click("navi_right_layout");
            assertEquals(ShoppingCartT.class, phone.current().getClass());
            phone.waitMs(300);
            if (!((CheckBox) phone.find("all_chekbox")).isChecked()) {
                phone.click("all_chekbox");
            }
            // Clearing the invalid items is called off; the header's delete then removes the ticked earphones.
            phone.click("clear_all_txt");
            phone.click(phone.current().getString(R.string.cancel_txt));
            phone.click("navi_right_img");
            phone.click(phone.current().getString(R.string.delete_txt));
            assertEquals(List.of(300901L), skus(account));
        } finally {
            server.onSale(3009, true);
        }
    }

    @Test
    public void aSoldOutItemLetsSelectAllTickAndStaysWithItsStoreAfterTheDelete() {
        String account = "cart-soldout@example.com";
        server.addUser(account, "pass1234", "");
        server.addAddress(account, "3 Ring Road");
        server.addToCart(account, 100801, 1);
        server.addToCart(account, 300701, 1);
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn(account, "pass1234");
        // Buy now takes the last 13 laptop backpacks, paid on delivery: the one in the cart is sold out.
        phone.click("tab_home_layout");
        phone.click("navi_top_search_layout");
        phone.type("search_input_et", "backpack");
        phone.enter("search_input_et");
        phone.click("Laptop travel backpack");
        phone.click("product_buy_now_btn");
        phone.click("tv_num");
        phone.type("quantity_et", "13");
        phone.click("confirm_btn");
        phone.click("product_confirm_buy_btn");
        phone.click("product_checkout_confirm_btn");
        phone.click("payment_confirm_layout");
        phone.back();
        phone.back();
        phone.back();
        phone.click("tab_cart_layout");
        phone.waitMs(300);

        // Ticking the speaker, the store's only item on sale, ticks select-all; the header's delete leaves the backpack
        // and its store.
        phone.click("check_box");
        assertTrue(((CheckBox) phone.find("all_chekbox")).isChecked());
        phone.click("navi_right_img#1");
        phone.click(phone.current().getString(R.string.delete_txt));
        assertEquals(List.of(100801L), skus(account));
        String cart = phone.dump();
        assertTrue(cart, cart.contains("Volta Gadgets\nLaptop travel backpack\nGH₵ 330.00\nOnly 0 left\nSold out"));
    }

    /** A new user with the power bank and the earphones in the cart, the power bank then taken off sale; logged in from the cart tab. */
    private void logInWithAPowerBankOffSale(String account) {
        server.addUser(account, "pass1234", "");
        server.addToCart(account, 300901, 1);
        server.addToCart(account, 300601, 1);
        server.onSale(3009, false);
        startApp();
        phone.click("tab_cart_layout");
        logIn(account, "pass1234");
        phone.waitMs(300);
    }

    @SuppressWarnings("unchecked")
    private List<Long> skus() {
        return skus(ACCOUNT);
    }

    @SuppressWarnings("unchecked")
    private List<Long> skus(String account) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> line : (List<Map<String, Object>>) server.userState(account).get("cart")) {
            out.add(((Number) line.get("skuId")).longValue());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private long quantity(long skuId) {
        for (Map<String, Object> line : (List<Map<String, Object>>) server.userState(ACCOUNT).get("cart")) {
            if (((Number) line.get("skuId")).longValue() == skuId) {
                return ((Number) line.get("quantity")).longValue();
            }
        }
        return 0;
    }
}
