package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.LowPriceProductListT;
import com.jaldalio.lite.t.m0.ProductDTNew;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The cart's low-price strip opens the low-price list, paged from the server; a product of it goes into the cart. */
public class LowPriceListTest extends AppTest {

    @Test
    public void listPagesThenAProductGoesIntoTheCart() {
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        phone.waitMs(300);
        phone.click("low_price_product_header_layout");
        assertEquals(LowPriceProductListT.class, phone.current().getClass());
        String list = phone.dump();
        assertTrue(list.startsWith("Back\nGet special prices\n"));
        assertTrue(list.indexOf("Clear silicone phone case\nGH₵ 36.00") < list.indexOf("Wired earphones with mic\nGH₵ 42.00"));

        // The 6 products at $8 or less (and the footer); the scroll asks for page 2, which is empty.
        RecyclerView rows = (RecyclerView) phone.find("rv");
        assertEquals(7, rows.getAdapter().getItemCount());
        rows.scrollBy(0, 100_000);
        phone.settle();
        assertEquals(7, rows.getAdapter().getItemCount());
        rows.scrollToPosition(0);
        phone.settle();

        phone.click("Wired earphones with mic");
        assertEquals(ProductDTNew.class, phone.current().getClass());
        phone.click("add_to_cart_btn");
        phone.click("product_confirm_buy_btn");
        boolean inCart = false;
        for (Object line : (List<?>) server.userState(ACCOUNT).get("cart")) {
            inCart |= ((Number) ((Map<?, ?>) line).get("skuId")).longValue() == 300601;
        }
        assertTrue(inCart);
    }
}
