package com.jaldalio.lite.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.AppCc;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** P4: the install referrer that Google Play broadcasts is kept, forwarded to analytics and sent at registration. */
public class ReferrerTest extends AppTest {

    @Test
    public void theReferrerIsKeptForwardedAndSentAtRegistration() {
        phone.referrer("utm_source=facebook&utm_campaign=winter");
        assertEquals("utm_source=facebook&utm_campaign=winter", AppCc.getSp("SP_REFERRER", ""));
        assertEquals("utm_source=facebook&utm_campaign=winter", RuntimeEnvironment.getApplication()
                .getSharedPreferences("gms_analytics_campaign", Context.MODE_PRIVATE).getString("referrer", ""));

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
