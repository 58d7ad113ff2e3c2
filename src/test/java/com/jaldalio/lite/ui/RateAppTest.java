package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jaldalio.lite.App;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

/** A signed-in shopper is asked once to rate the app; the answer is recorded on the server. */
public class RateAppTest extends AppTest {

    /** The server's answer is kept for the user, so one test plays it (the steps file plays "Maybe later"). */
    @Test
    public void rateOpensTheStoreListingAndIsAskedOnce() {
        // Signed in from the cart tab, the user starts the app again and comes back to the home tab.
        startApp();
        phone.click("tab_cart_layout");
        logIn();
        startApp();
        phone.click("tab_shop_layout");
        phone.click("tab_home_layout");
        assertTrue(phone.dump().contains("Enjoying your shopping?"));
        phone.click("Rate us");
        String store = phone.asked().get(phone.asked().size() - 1);
        assertTrue(store.startsWith("intent: market://details?id=com.jaldalio.lite#Intent;package=com.android.vending;"));
        assertTrue(server.marked("rated:u10001:true"));
        assertFalse(App.getInstance().getBaseData().optBoolean("needRate"));

        // The next start fetches base data that no longer asks.
        startApp();
        phone.click("tab_shop_layout");
        phone.click("tab_home_layout");
        assertFalse(phone.dump().contains("Enjoying your shopping?"));
    }
}
