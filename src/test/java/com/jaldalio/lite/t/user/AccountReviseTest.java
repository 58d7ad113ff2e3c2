/*
 * Logs in with a misspelled seeded account and opens its profile to change the account. Confirming
 * with empty fields shows the enter-number prompt, and an account already in use is refused with a
 * message on the form. A free account is accepted: the server moves the user to it and the app's
 * stored user info follows.
 */
package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;

import org.junit.Test;

/** A mistyped account is corrected from the profile; a taken one is refused under the field. */
public class AccountReviseTest extends AppTest {

    @Test
    public void mistypedAccountIsCorrected() {
        server.addUser("ekow@exmaple.com", "ekow1234", "");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn("ekow@exmaple.com", "ekow1234");
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        phone.click("ekow");
        assertEquals(Profile2T.class, phone.current().getClass());

        phone.click("ll_account");
        phone.click("confirm_btn");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.third_part_enter_phone_number)));
        phone.back();
        phone.type("account_et", ACCOUNT);
        phone.type("password_et", "ekow5678");
        phone.click("confirm_btn");
        assertTrue(phone.dump().contains("This account already exists"));

        phone.type("account_et", "ekow@example.com");
        phone.click("confirm_btn");
        assertTrue(phone.toasts().contains("toast: Your account was corrected"));
        // The old account must be gone from the server, so the record was renamed and not copied.
        assertNull(server.userState("ekow@exmaple.com"));
        assertNotNull(server.userState("ekow@example.com"));
        assertEquals("ekow@example.com", App.getUserInfo().optString("account"));
    }
}
