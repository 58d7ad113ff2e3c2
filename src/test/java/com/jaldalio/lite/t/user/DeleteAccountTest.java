/*
 * Drives the app against the test server: it seeds a user with a phone number, logs in, goes from
 * settings to the delete-account screen, and confirms with the code the server issued. It then
 * checks both sides: the app's login flag and the server's user record. Last, it checks that a
 * fresh login with the same credentials is refused.
 */
package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.SetT;

import org.junit.Test;

/** Settings, checkAccountCanDelete, the code sent to the phone; the account is removed and can no longer log in. */
public class DeleteAccountTest extends AppTest {

    @Test
    public void deletedAccountIsLoggedOutAndCanNoLongerLogIn() {
        server.addUser("akosua@example.com", "akos1234", "209876543");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn("akosua@example.com", "akos1234");
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        assertEquals(SetT.class, phone.current().getClass());
        phone.scroll("listview");
        phone.click(phone.current().getString(R.string.settings_delete_my_account));
        phone.click(phone.current().getString(R.string.confirm_txt));
        assertEquals(DeleteMyAccountT.class, phone.current().getClass());
        // The confirm screen must show the phone number given to addUser, 209876543, because the
        // code goes to that number.
        assertTrue(phone.dump().contains("209876543"));

        // Submitting with the code field still empty must be refused with a toast before any code
        // is requested.
        phone.click("verify_submit_btn");
        assertTrue(phone.dump().contains("toast: " + phone.current().getString(R.string.register_enter_verification_code)));
        phone.click("get_code_txt");
        assertTrue(phone.dump().contains("A code was sent to 209876543"));
        // back() dismisses the notice that a code was sent, so the code field can take input.
        phone.back();
        // lastCode reads the code the server issued for that number, so the test never depends on
        // a fixed code.
        phone.type("verify_code_et", server.lastCode("209876543"));
        phone.click("verify_submit_btn");
        assertTrue(phone.dump().contains("Your account was deleted"));
        phone.click(phone.current().getString(R.string.ok_txt));

        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());
        assertFalse(App.isLogin());
        // A null state means the server removed the user record itself, not just the session.
        assertNull(server.userState("akosua@example.com"));
        phone.click(phone.current().getString(R.string.login_left_title));
        logIn("akosua@example.com", "akos1234");
        assertTrue(phone.dump().contains("This account does not exist"));
    }
}
