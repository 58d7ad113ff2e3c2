package com.jaldalio.lite.t.m0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The wish list: the category filter, buy now (straight to checkout) and clearing the chosen products. */
public class WishListTest extends AppTest {

    private void openWishList(String account) {
        server.addUser(account, "wish1234", "");
        // A dress (Women) and a speaker sold only by buy now (Phones & Electronics).
        server.collect(account, 1001);
        server.collect(account, 3008);
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn(account, "wish1234");
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_wish_list_count_layout");
        assertEquals(WishListT.class, phone.current().getClass());
    }

    @Test
    public void categoryFilterThenSelectAllAndDelete() {
        openWishList("wish-filter@example.com");
        String all = phone.dump();
        assertTrue(all.contains("Floral maxi dress") && all.contains("Mini party speaker"));

        phone.click("sort_layout");
        phone.click("Women");
        phone.waitMs(500);
        String women = phone.dump();
        assertTrue(women.contains("Floral maxi dress"));
        assertFalse(women.contains("Mini party speaker"));

        // Edit, select all (the filtered list) and delete: only the dress leaves the server's wish list.
        phone.click("navi_right_img");
        phone.click("all_chekbox");
        phone.click("product_checkout_btn");
        phone.click(phone.current().getString(R.string.delete_txt));
        phone.waitMs(500);
        assertFalse(phone.dump().contains("Floral maxi dress"));
        assertEquals(Arrays.asList(3008L), ids(server.userState("wish-filter@example.com").get("wishlist")));
    }

    @Test
    public void buyNowOpensCheckoutWithoutTheCart() {
        openWishList("wish-buy@example.com");
        phone.click("sort_layout");
        phone.click("Phones & Electronics");
        phone.waitMs(500);
        // The speaker has one SKU: no SKU pop, pre-checkout, then checkout with it.
        phone.click("add_to_cart_txt");
        assertEquals(CartCheckOutT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Mini party speaker"));
        assertTrue(((List<?>) server.userState("wish-buy@example.com").get("cart")).isEmpty());
    }

    /** The list gives no share address for a product: Facebook's share opens with no link, not a bare "?utm_campaign=Facebook". */
    @Test
    public void facebookShareOfAProductWithNoShareAddressHasNoLink() {
        openWishList("wish-share@example.com");
        phone.click("item_edit_img");
        phone.click("Share");
        phone.click("ll_share_facebook");
        assertEquals(FacebookActivity.class, phone.current().getClass());
        Bundle args = phone.current().getIntent().getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertNull(args.getBundle("params").getString("link"));
    }

    private static List<Long> ids(Object list) {
        return ((List<?>) list).stream().map(o -> ((Number) o).longValue()).collect(java.util.stream.Collectors.toList());
    }
}
