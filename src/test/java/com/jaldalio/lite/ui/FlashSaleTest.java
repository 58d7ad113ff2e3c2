package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.FlashSaleT;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The home's flash-sale view opens the time slots with their countdowns; a reminder is set and cancelled on the server. */
public class FlashSaleTest extends AppTest {

    @Test
    public void slotsWithCountdownsAndAReminderSetAndCancelled() {
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        phone.waitMs(300);
        phone.click("tab_home_layout");
        // The home's countdown and the running slot's agree (the same slot's end on the server).
        String homeHours = ((TextView) phone.find("home_flash_clock_hour_txt")).getText().toString();
        phone.click("flash_header_layout");
        assertEquals(FlashSaleT.class, phone.current().getClass());
        assertEquals(homeHours, ((TextView) phone.find("tv_hour")).getText().toString());
        String sale = phone.dump();
        assertTrue(sale.startsWith("Back\nFlash sale\nNow on\nNext\nTomorrow\nOn sale now\nEnds in\n"));
        assertTrue(sale.contains("-29%\nBluetooth earbuds\nGH₵ 178.80\nGH₵ 252.00\nBuy now"));

        // Each tab shows its own slot: tomorrow's products, not the next slot's.
        phone.click("Tomorrow");
        phone.waitMs(500);
        sale = phone.dump();
        assertTrue(sale.contains("Coming soon\nStarts in\n2"));
        assertTrue(sale.contains("Leather tote handbag") && !sale.contains("Portable Bluetooth speaker"));

        // Product 3007 of slot 2 ("Next"): its promotion product id is 2 * 10000 + 3007.
        phone.click("Next");
        phone.waitMs(500);
        assertTrue(phone.dump().contains("Portable Bluetooth speaker\nGH₵ 216.00\nGH₵ 312.00\nRemind me"));
        phone.click("Remind me");
        assertTrue(server.marked("remind:10001:23007"));
        assertTrue(tipShows("Reminder set"));

        phone.click("Remind me");
        assertFalse(server.marked("remind:10001:23007"));
        assertTrue(tipShows("Reminder cancelled"));
    }

    /** Whether the tip that the remind button shows (it closes itself a second later) reads the text. */
    private static boolean tipShows(String text) {
        return shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = shows(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }
}
