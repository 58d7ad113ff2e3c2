/*
 * Logs in the seeded user, then logs out through settings and a confirm dialog. The result is
 * checked in three places: the app's login flag, the saved token in shared preferences, and the
 * UI, where the Me tab offers login again and the cart tab opens the login screen.
 */
package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.AppCc;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.SetT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;

/** Log out in settings; the session is gone, the Me tab offers the login and the cart asks for it again. */
public class LogoutTest extends AppTest {

    @Test
    public void logOutClearsTheSessionAndTheCartAsksForALoginAgain() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        assertEquals(SetT.class, phone.current().getClass());
        phone.scroll("listview");
        // The logout button lies below the visible part of the settings list, so the list is
        // scrolled first.
        phone.click("login_out_btn");
        phone.click(phone.current().getString(R.string.confirm_txt));

        assertEquals(MainActivity.class, phone.current().getClass());
        assertFalse(App.isLogin());
        // The token must be emptied; with a default of "", a key that was removed also passes.
        assertEquals("", AppCc.getSp("SP_LAST_LOGIN_TOKEN", ""));
        assertTrue(phone.dump().contains(phone.current().getString(R.string.settings_login_register)));
        phone.click("tab_cart_layout");
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());
    }
}
