/*
 * Walks the logged-in Me tab into the notification screen, where all three switches start on,
 * turns off the order row and the third row, and saves with the header's right button. It then
 * checks the success toast, the return to the settings screen, the flags stored on the server, and
 * that reopening the screen shows those flags as the switch states.
 */
package com.jaldalio.lite.t.m3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Map;

import org.junit.Test;

/** The notification switches, saved on the server and shown again. */
public class NotificationSetTTest extends MeTest {

    @Test
    public void togglesAreSavedAndShownAgain() {
        meLoggedIn();
        phone.click("m3_header_set_btn");
        phone.click("Notifications");
        assertTrue(phone.dump().contains("Order messages\n[on]\nDelivery messages\n[on]\nNews and offers\n[on]"));
        phone.click("notification_order_message_layout");
        phone.click("notification_jaldalio_message_layout");
        phone.click("navi_right_layout");
        assertEquals("toast: Success", phone.toasts().get(0));
        assertEquals(com.jaldalio.lite.t.sub.SetT.class, phone.current().getClass());

        @SuppressWarnings("unchecked")
        Map<String, Object> saved = (Map<String, Object>) server.userState(ACCOUNT).get("notifySetting");
        assertEquals(false, saved.get("orderMsgOpen"));
        assertEquals(true, saved.get("logisticMsgOpen"));
        assertEquals(false, saved.get("jaldalioMsgOpen"));
        phone.click("Notifications");
        assertEquals(false, ((SwitchCompat) phone.find("switch_btn1")).isChecked());
        assertEquals(true, ((SwitchCompat) phone.find("switch_btn2")).isChecked());
        assertEquals(false, ((SwitchCompat) phone.find("switch_btn3")).isChecked());
    }

}
