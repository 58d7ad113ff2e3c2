/*
 * Runs the Me tab's login screen through two failures and then a success. An empty password is
 * stopped in the app, and a wrong one shows the server's text. Switching to code login with a code
 * read back from the server then reaches the main screen.
 */
package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;

/** The login screen from the Me tab; a wrong password, then the SMS code the server sent logs in. */
public class LoginTest extends AppTest {

    @Test
    public void wrongPasswordShowsTheServersMessageThenTheSmsCodeLogsIn() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());

        // ACCOUNT comes from AppTest; only the account is typed, so the missing-password check
        // fires first.
        phone.type("et_account", ACCOUNT);
        phone.click("login_submit_btn");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.login_enter_password)));
        phone.back();
        phone.type("et_password", "secret999");
        phone.click("login_submit_btn");
        assertTrue(phone.dump().contains("Incorrect password"));
        phone.back();

        // tv_switch changes the form to code login; afterwards the Me tab must show the name Ama
        // Mensah for the user behind 241234567.
        phone.click("tv_switch");
        phone.type("et_account", "241234567");
        phone.click("get_code_txt");
        phone.type("sms_code_et", server.lastCode("241234567"));
        phone.click("login_submit_btn");
        assertEquals(MainActivity.class, phone.current().getClass());
        phone.click("tab_jaldalio_layout");
        assertTrue(phone.dump().contains("Ama Mensah"));
    }
}
