package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jaldalio.lite.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * ProductDT, the older product screen (only its own recommendation cells open it, so the test opens it with the
 * product id it reads): the server's product and store; the heart and a chosen SKU are stored on the server.
 */
public class ProductDTTest extends AppTest {

    private static final String SHOPPER = "older-product@example.com";

    @Test
    public void showsTheProductAndStoresTheHeartAndTheChosenSku() {
        server.addUser(SHOPPER, "pass1234", "");
        startApp();
        phone.click("tab_cart_layout");
        logIn(SHOPPER, "pass1234");
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), ProductDT.class).putExtra("selectedProductId", "1002"));
        String shown = phone.dump();
        for (String part : new String[]{"Ankara print maxi dress", "GH₵ 264.00", "120 sold", "Accra Fashion House"}) {
            assertTrue(part, shown.contains(part));
        }

        phone.click("product_fav_btn");
        assertTrue(server.userState(SHOPPER).get("wishlist").toString().contains("1002"));

        // Confirming without a SKU names the attributes to choose; Green / L goes to the server cart.
        phone.click("add_to_cart_btn1");
        phone.click("product_confirm_buy_btn");
        assertEquals(List.of("toast: Please select Color & Size"), phone.toasts());
        phone.click("Green");
        phone.click("L");
        phone.click("product_confirm_buy_btn");
        assertTrue(server.userState(SHOPPER).get("cart").toString().contains("skuId=100204"));
        assertEquals("1", ((TextView) phone.find("shopping_cart_amount_txt")).getText().toString());
    }
}
