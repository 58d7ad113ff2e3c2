/*
 * Covers three password paths, each checked against the server rather than only the UI: changing a
 * known password, setting one on an account that logs in by code, and replacing a forgotten one.
 * The helpers chain: start the app, reach the login screen, log in, open settings. logsIn calls
 * HttpService directly, so a password can be tried without touching the app's session or screens.
 */
package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.AppCc;
import com.android.util.EncryptUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.SetT;
import com.jaldalio.lite.t.sub.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Change and set a password in settings, a forgotten one: afterwards only the new password logs in. */
public class PasswordTest extends AppTest {

    /**
     * Calls startApp, so it must be the first step of a test; it ends with the user logged in from
     * the Me tab.
     */
    private void logInAs(String account, String password) {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn(account, password);
    }

    /**
     * Sends the plain password together with its MD5 string, the two forms HttpService.login
     * takes; the result is true only when the server answers with success.
     */
    private static boolean logsIn(String account, String password) {
        return HttpService.login(account, password, EncryptUtils.encryptMD5ToString(password)).isSuccess();
    }

    /**
     * Needs a logged-in user, since the test clicks the settings button in the Me tab's header.
     */
    private void openSettings() {
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        assertEquals(SetT.class, phone.current().getClass());
    }

    @Test
    public void changedPasswordLogsInAndTheOldOneNoLonger() {
        server.addUser("adjoa@example.com", "adj12345", "");
        logInAs("adjoa@example.com", "adj12345");
        openSettings();
        phone.click(phone.current().getString(R.string.settings_reset_password));
        assertEquals(ChangePwdT.class, phone.current().getClass());
        phone.type("change_pwd_old_password_et", "adj99999");
        phone.type("change_pwd_new_password_et", "adj67890");
        phone.click("change_pwd_submit_btn");
        // The wrong old password leaves the new one unsaved; the next try retypes only the old
        // field, so adj67890 stays in the new field.
        assertTrue(phone.dump().contains("toast: The current password is wrong"));

        phone.type("change_pwd_old_password_et", "adj12345");
        phone.click("change_pwd_submit_btn");
        assertTrue(phone.dump().contains("toast: Your password was changed"));
        assertEquals(SetT.class, phone.current().getClass());
        // Both logins go straight to the server, so the old password failing shows the server
        // replaced it.
        assertTrue(logsIn("adjoa@example.com", "adj67890"));
        assertFalse(logsIn("adjoa@example.com", "adj12345"));
        // Neither the typed nor the new password is kept on the phone.
        assertEquals("", AppCc.getSp("SP_LAST_LOGIN_USER_PASSWORD", ""));
    }

    @Test
    public void accountSignedUpByCodeSetsAPassword() {
        // Seeded with no password and the phone 559876543; the account logs in by code below, and
        // settings then offers to set a password.
        server.addUser("0559876543", "", "559876543");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        phone.click("tv_switch");
        phone.type("et_account", "0559876543");
        phone.click("get_code_txt");
        phone.type("sms_code_et", server.lastCode("0559876543"));
        phone.click("login_submit_btn");
        openSettings();
        phone.click(phone.current().getString(R.string.settings_set_password));
        assertEquals(SetPwdT.class, phone.current().getClass());
        // An empty new password must be refused with a toast before any request.
        phone.click("change_pwd_submit_btn");
        assertTrue(phone.dump().contains("toast: Please input new password"));
        phone.type("change_pwd_new_password_et", "yaw12345");
        phone.click("change_pwd_submit_btn");
        assertTrue(phone.dump().contains("toast: Your password was changed"));
        assertTrue(logsIn("0559876543", "yaw12345"));
    }

    @Test
    public void forgottenPasswordIsReplacedByTheOneSent() {
        server.addUser("efua@example.com", "efua1234", "");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        phone.click("login_forgot_pwd_btn");
        assertEquals(WebViewActivity.class, phone.current().getClass());
        // The forgot link opens a web page whose URL ends in /h5/forget, so ForgotPwdT is launched
        // directly with the account as its inputAccount extra.
        assertTrue(phone.current().getIntent().getStringExtra("url").endsWith("/h5/forget"));

        phone.launch(new Intent(RuntimeEnvironment.getApplication(), ForgotPwdT.class).putExtra("inputAccount", "efua@example.com"));
        phone.click("forgot_pwd_submit_btn");
        assertTrue(phone.dump().contains("A new password was sent to efua@example.com"));
        // lastCode returns what the server sent to the email address, which serves as the new
        // password here.
        assertTrue(logsIn("efua@example.com", server.lastCode("efua@example.com")));
        assertFalse(logsIn("efua@example.com", "efua1234"));
    }
}
