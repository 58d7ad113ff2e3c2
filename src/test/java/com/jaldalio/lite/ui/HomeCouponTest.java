package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The home tab's coupon banner sends its target path; the server keeps the coupon for the user, once. */
public class HomeCouponTest extends AppTest {

    @Test
    public void claimStoresTheCouponOnceThenShowsTheServersMessage() {
        startApp();
        phone.click("activity_get_coupon_img");
        assertTrue(phone.toasts().contains("toast: Please log in first"));

        phone.click("tab_cart_layout");
        logIn();
        phone.waitMs(300);
        phone.click("tab_home_layout");
        phone.click("activity_get_coupon_img");
        assertEquals(1, heldWelcomeCoupons());

        phone.click("activity_get_coupon_img");
        assertTrue(phone.toasts().contains("toast: You already have this coupon"));
        assertEquals(1, heldWelcomeCoupons());
    }

    /** How many of the home banner's coupon (9001 in home.json) the seed user holds. */
    private int heldWelcomeCoupons() {
        int n = 0;
        for (Object c : (List<?>) server.userState(ACCOUNT).get("coupons")) {
            if (((Number) ((Map<?, ?>) c).get("couponId")).longValue() == 9001) n++;
        }
        return n;
    }
}
