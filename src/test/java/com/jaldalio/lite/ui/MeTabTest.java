/*
 * Drives the Me tab against the test server, first as a visitor and then logged in. As a visitor
 * the tab must show the login entry, which opens the login screen. Once logged in, the header
 * counts, coupon row and pending-payment badge are each checked against the server's state for
 * ACCOUNT. An order made directly through HttpService then shows that the badge refreshes when the
 * tab comes back to the front.
 */
package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The Me tab, logged out (the login entry) and logged in (the user's counts and shortcuts from the server). */
public class MeTabTest extends AppTest {

    @Test
    public void loginEntryThenTheUsersCountsAndShortcuts() {
        startApp();
        phone.click("tab_jaldalio_layout");
        // The entry is read from the string resource, so the check holds for whatever language the
        // resources give.
        String entry = phone.current().getString(R.string.settings_login_register);
        assertTrue(phone.dump().contains(entry));
        phone.click(entry);
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());

        logIn();
        phone.click("tab_jaldalio_layout");
        String me = phone.dump();
        Map<String, Object> user = server.userState(ACCOUNT);
        assertFalse(me.contains(entry));
        assertTrue(me.contains("Ama Mensah\nEdit\nLove good deals"));
        assertEquals(size(user.get("wishlist")), text("m3_header_wish_list_count_txt"));
        assertEquals(size(user.get("followedStores")), text("m3_header_store_followed_count_txt"));
        assertEquals(size(user.get("visits")), text("m3_header_record_views_items_count_txt"));
        assertTrue(me.contains("My coupons\n" + size(user.get("coupons")) + "\nInvite friends\nAMA01\nService centre"));
        // Orders with status 10 are counted; this number is what the pending-payment badge must
        // show.
        long pending = server.orders(ACCOUNT).stream().filter(o -> ((Number) o.get("status")).longValue() == 10).count();
        // The seed orders (one pending payment) less those that other tests cancelled.
        if (pending == 0) {
            // With no such order the badge view is expected to be absent, not to show "0".
            assertNull(phone.find("m3_order_pendding_count_btn"));
        } else {
            assertEquals(String.valueOf(pending), text("m3_order_pendding_count_btn"));
        }

        // An order placed meanwhile (as checkout places it) shows as pending payment once the tab is back in front.
        HashMap<String, Object> order = new HashMap<>();
        order.put("skuSelected292", "100101:1");
        order.put("shippingAddressId", 50001);
        order.put("createOrderFrom", 1);
        assertTrue(HttpService.createOrder(order).isSuccess());
        // Opening coupons and coming back takes the main screen to the back and then the front;
        // the badge check after it depends on that return.
        phone.click("My coupons");
        assertEquals(CouponLT.class, phone.current().getClass());
        phone.back();
        assertEquals(String.valueOf(pending + 1), text("m3_order_pendding_count_btn"));
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    /**
     * A list missing from the user state reads as "0", so it still matches a count shown as 0.
     */
    private static String size(Object list) {
        return String.valueOf(list == null ? 0 : ((List<?>) list).size());
    }
}
