package com.jaldalio.lite.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.LowPriceProductListT;
import com.jaldalio.lite.t.m3.CouponLT;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Firebase messages and tokens, handed to the app's messaging service as the SDK does. */
public class FcmTest extends AppTest {

    @Test
    public void aNotificationIsShownReportedAndItsTapOpensTheTarget() throws Exception {
        startApp();
        Map<String, String> data = new HashMap<>();
        data.put("actionType", "3");
        data.put("topicId", "weekend");
        phone.fcm("m-1001", data, "Weekend sale", "Vouchers for everyone");
        assertTrue(phone.dump().startsWith("Weekend sale\nVouchers for everyone"));
        assertTrue(server.marked("fcmOpened:m-1001"));
        phone.back();

        // The tap opens the splash with the message's data, which routes to the target.
        phone.tapNotification();
        assertEquals(CouponLT.class, phone.current().getClass());
    }

    @Test
    public void theTapOpensTheTargetOfTheLatestOfTwoNotifications() throws Exception {
        startApp();
        Map<String, String> coupons = new HashMap<>();
        coupons.put("actionType", "3");
        phone.fcm("m-1003", coupons, "Weekend sale", "Vouchers for everyone");
        phone.back();
        Map<String, String> offers = new HashMap<>();
        offers.put("actionType", "8");
        phone.fcm("m-1004", offers, "Price drop", "Special offers today");
        phone.back();

        // The tap follows the later message's actionType 8 to the low-price list, not the first
        // message's coupons.
        phone.tapNotification();
        assertEquals(LowPriceProductListT.class, phone.current().getClass());
    }

    @Test
    public void aDataOnlyMessageIsReportedButNotShown() {
        startApp();
        // With a null title and body the message is still reported, but no notification is posted.
        phone.fcm("m-1002", new HashMap<String, String>(), null, null);
        assertTrue(server.marked("fcmOpened:m-1002"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenIsRegistered() {
        startApp();
        phone.fcmToken("tok-7781");
        assertTrue(server.hasFcmToken("tok-7781"));
    }
}
