/*
 * Feeds an install-referrer broadcast through phone.referrer and checks that the raw query string
 * lands in SP_REFERRER. It then registers a new account through the Me tab and checks that the
 * server stored the same string as accountReferrer.
 */
package com.jaldalio.lite.push;

import static org.junit.Assert.assertEquals;

import com.android.AppCc;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

/** The install referrer that Google Play broadcasts is kept and sent at registration. */
public class ReferrerTest extends AppTest {

    @Test
    public void theReferrerIsKeptAndSentAtRegistration() {
        // The referrer arrives before the app is started, so keeping it cannot depend on any
        // screen being open.
        phone.referrer("utm_source=facebook&utm_campaign=winter");
        assertEquals("utm_source=facebook&utm_campaign=winter", AppCc.getSp("SP_REFERRER", ""));

        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        phone.click(phone.current().getString(R.string.login_right_title));
        phone.type("reg_username_et", "yaa@example.com");
        phone.type("reg_confirm_password_et", "winter2026");
        phone.click("reg_submit_btn");
        assertEquals("utm_source=facebook&utm_campaign=winter", server.userState("yaa@example.com").get("accountReferrer"));
    }
}
