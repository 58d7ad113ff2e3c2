/*
 * Drives the app's push handling by feeding JPush broadcasts through phone.push, with an "arrived"
 * or "opened" kind, a title, an alert and a JSON extra whose msgType picks the branch. Each case
 * then checks shared preferences, the GreenDao message store, the server's records or the screen
 * in front. Arrivals before the main screen wait in latestPushMsg until it opens; arrivals while
 * it runs are shown, stored or raise an unread flag depending on msgType. Openings route to a
 * target and mark the message read, or restart through the splash when no screen is left.
 */
package com.jaldalio.lite.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.AppCc;
import com.android.util.ActivityTaskManager;
import com.jaldalio.lite.bean.MessageBean;
import com.jaldalio.lite.bean.greendao.MessageBeanDao;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** JPush notifications, handed to the app's receiver as the SDK broadcasts them. */
public class PushTest extends AppTest {

    @Test
    public void arrivingBeforeTheMainScreenIsKeptAndShownWhenItOpens() {
        // A chosen country plus the intro flag lets the splash head straight for the main screen
        // instead of the intro or the picker.
        AppCc.setSp("SP_SELECT_COUNTRY", "6");
        AppCc.setSp("SP_JALDALIO_INTRO_SHOWED", true);
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The splash is still up at this point, so the message is only parked in latestPushMsg
        // rather than shown.
        phone.push("arrived", "Flash deal", "Earphones at half price", "{\"msgType\":3,\"actionType\":3,\"id\":901}");
        assertTrue(AppCc.getSp("latestPushMsg", "").contains("Earphones at half price"));

        // 2500 ms outlasts the 2100 ms splash wait used elsewhere. By then the main screen has
        // opened, shown the parked message and emptied the preference.
        phone.waitMs(2500);
        assertTrue(phone.dump().startsWith("Flash deal\nEarphones at half price"));
        assertEquals("", AppCc.getSp("latestPushMsg", ""));
    }

    @Test
    public void arrivingWhileTheMainScreenRunsIsShownOrStoredAndCounted() {
        startApp();
        phone.push("arrived", "Your parcel", "Order 7001 has shipped", "{\"msgType\":4,\"actionType\":16,\"id\":902}");
        assertTrue(phone.dump().startsWith("Your parcel\nOrder 7001 has shipped"));
        // Each type-4 arrival bumps its own counter, so one push from zero gives 1.
        assertEquals(1, (int) AppCc.getSp("SP_PUSH_MESSAGE_COUNT_TYPE4", 0));
        phone.back();

        // Type 7 goes to the message store with its expiry in days, not to the screen.
        phone.push("arrived", "Weekly picks", "New in this week", "{\"msgType\":7,\"id\":903,\"day\":3}");
        // The id from the extra becomes the stored row's key, which is why a lookup by 903 finds
        // the row.
        MessageBean stored = stored(903);
        assertEquals("New in this week", stored.getContent());
        assertEquals(3, (int) stored.getDay());
        assertFalse(phone.dump().contains("Weekly picks"));

        // Type 9 raises the unread flag.
        phone.push("arrived", "Chat", "A shop answered", "{\"msgType\":9,\"id\":904}");
        // The flag is read with a default of false, so true can only have been written by the
        // push.
        assertTrue(AppCc.getSp("SP_SHOW_UNREAD_COUNT_MESSAGE", false));
    }

    @Test
    public void storedMessagesPastTheirDaysAreDroppedWhenTheMainScreenStarts() {
        // Worked case: both rows keep for 2 days. The old row is 3 days old (3 > 2) and must go;
        // the fresh row is 1 day old (1 < 2) and must stay.
        MessageBean old = new MessageBean();
        old.setId(905L);
        old.setDay(2);
        // The trailing 1000L makes the last multiplication long, giving the millisecond timestamp
        // of 3 days back.
        old.setTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        GreenDaoUtils.getmDaoSession().getMessageBeanDao().insert(old);
        MessageBean fresh = new MessageBean();
        fresh.setId(906L);
        fresh.setDay(2);
        fresh.setTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        GreenDaoUtils.getmDaoSession().getMessageBeanDao().insert(fresh);

        // Expiry is checked when the main screen starts, so the rows have to be inserted before
        // startApp.
        startApp();
        assertNull(stored(905));
        assertNotNull(stored(906));
    }

    @Test
    public void openingRoutesToTheTargetAndMarksTheMessageRead() {
        startApp();
        // Tapping the cart tab without a session leads to the login, which logIn completes.
        phone.click("tab_cart_layout");
        logIn();
        phone.push("opened", "Coupons", "A new coupon for you", "{\"msgType\":5,\"actionType\":3,\"msgTaskId\":77}");
        assertEquals(CouponLT.class, phone.current().getClass());
        // The server's mark ends in the msgTaskId 77 sent in the extra. The test logs in first so
        // that the read can be reported for a user.
        assertTrue(server.marked("msgRead:10001:77"));
    }

    @Test
    public void openingWithNoScreenRunningRestartsThroughTheSplash() {
        // A process with no screen of the app left (the screens of earlier tests are gone).
        ActivityTaskManager.getInstance().closeAllActivity();
        phone.push("opened", "Coupons", "A new coupon for you", "{\"msgType\":5,\"actionType\":3}");
        // With no activity to route into, the app relaunches at the splash, and the alert text is
        // carried in the cn.jpush.android.ALERT extra.
        assertEquals(SplashT.class, phone.current().getClass());
        assertEquals("A new coupon for you", phone.current().getIntent().getStringExtra("cn.jpush.android.ALERT"));
    }

    @Test
    public void theRegistrationIdReachesTheLogin() {
        startApp();
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        // The SDK must already have issued a non-empty id before the login for the comparison
        // below to mean anything.
        assertFalse(id.isEmpty());
        phone.click("tab_cart_layout");
        logIn();
        assertEquals(id, server.userState(ACCOUNT).get("registrationId"));
    }

    private static MessageBean stored(long id) {
        // unique() yields the single matching row or null. The expiry test relies on the null for
        // the dropped id.
        return GreenDaoUtils.getmDaoSession().getMessageBeanDao().queryBuilder().where(MessageBeanDao.Properties.Id.eq(id)).unique();
    }
}
