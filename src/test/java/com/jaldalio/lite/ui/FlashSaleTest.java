package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.FlashSaleT;

import org.junit.Test;

/** B6: the home's flash-sale view opens the time slots with their countdowns; a reminder is set and cancelled on the server. */
public class FlashSaleTest extends AppTest {

    @Test
    public void slotsWithCountdownsAndAReminderSetAndCancelled() {
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        phone.waitMs(300);
        phone.click("tab_home_layout");
        phone.click("flash_header_layout");
        assertEquals(FlashSaleT.class, phone.current().getClass());
        String sale = phone.dump();
        assertTrue(sale.startsWith("Flash sale\nNow on\nNext\nTomorrow\nOn sale now\nEnds in\n"));
        assertTrue(sale.contains("-29%\nBluetooth earbuds\nGH₵ 178.80\nGH₵ 252.00\nBuy now"));
        assertTrue(sale.contains("Coming soon\nStarts in\n"));
        assertTrue(sale.contains("Portable Bluetooth speaker\nGH₵ 216.00\nGH₵ 312.00\nRemind me"));

        // Product 3007 of slot 2 ("Next"): its promotion product id is 2 * 10000 + 3007.
        phone.click("Next");
        phone.click("Remind me");
        assertTrue(server.marked("remind:10001:23007"));
        assertTrue(phone.dump().contains("Reminder set"));

        phone.click("Remind me");
        assertFalse(server.marked("remind:10001:23007"));
        assertTrue(phone.dump().contains("Reminder cancelled"));
    }
}
