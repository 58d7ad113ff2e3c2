package com.jaldalio.lite.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.android.AppCc;
import com.jaldalio.lite.App;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;

import org.robolectric.RuntimeEnvironment;

/** The main screen's tabs as a returning user meets them, and the seed user who signs in on the login screen. */
abstract class TabTest extends AppTest {

    static final String ACCOUNT = "ama@example.com";

    /**
     * A returning user (country chosen, intro seen, the base data kept from the last session) taps the launcher icon;
     * the splash leads to the main screen.
     */
    void startApp() {
        AppCc.setSp("SP_SELECT_COUNTRY", "6");
        AppCc.setSp("SP_JALDALIO_INTRO_SHOWED", true);
        App.getInstance().tryFetchBaseData();
        phone.settle();
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        phone.waitMs(2500);
        assertEquals(MainActivity.class, phone.current().getClass());
    }

    /** Types the seed user's account and password into the login screen now showing and submits. */
    void logIn() {
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());
        phone.type("et_account", ACCOUNT);
        phone.type("et_password", "secret123");
        phone.click("login_submit_btn");
    }
}
