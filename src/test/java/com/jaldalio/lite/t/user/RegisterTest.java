/*
 * Walks the register tab and the screens after it: account creation, the invite code and the
 * favourite categories, each checked through the user the server stores. register() calls startApp
 * and submits the form, so each test calls it once and first. A successful sign-up lands on
 * InputInviteCodeT, and the later tests continue from there.
 */
package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** A new account on the register tab, then its invite code and its favourite categories. */
public class RegisterTest extends AppTest {

    /**
     * Fills only the account and password fields and submits; whether sign-up succeeds depends on
     * the server, so each caller asserts the outcome.
     */
    private void register(String account, String password) {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        phone.click(phone.current().getString(R.string.login_right_title));
        phone.type("reg_username_et", account);
        phone.type("reg_confirm_password_et", password);
        phone.click("reg_submit_btn");
    }

    @Test
    public void newAccountIsStoredAndLoggedIn() {
        register("kojo@example.com", "");
        // An empty password is caught in the app before any request is sent.
        assertTrue(phone.dump().contains(phone.current().getString(R.string.register_enter_password)));
        phone.back();
        phone.type("reg_confirm_password_et", "kojo2024");
        phone.click("reg_submit_btn");
        assertEquals(InputInviteCodeT.class, phone.current().getClass());
        Map<String, Object> user = server.userState("kojo@example.com");
        // The server must record country 6 for the new user, and the user id the app keeps must
        // equal the server's id, showing the app is logged in as the new account.
        assertEquals(6L, ((Number) user.get("country")).longValue());
        assertEquals(((Number) user.get("id")).longValue(), App.getUserId_2());
    }

    @Test
    public void takenAccountShowsTheServersMessage() {
        // ACCOUNT already exists on the server, so sign-up fails and the form stays open.
        register(ACCOUNT, "another1");
        assertTrue(phone.dump().contains("This account already exists"));
        assertEquals(LoginAndRegContainerT.class, phone.current().getClass());
    }

    @Test
    public void inviteCodeIsStored() {
        register("kwesi@example.com", "kwesi2024");
        // KOF0 is not a known code, so the invalid-code message appears and the screen stays.
        phone.type("invite_code_view", "KOF0");
        phone.click("get_invite_txt");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.input_invite_code_invitation_codes)));
        // Ama's code, as her Me tab shows it.
        phone.type("invite_code_view", "AMA01");
        phone.click("get_invite_txt");
        assertEquals(RegMyPreferencesT.class, phone.current().getClass());
        assertEquals("AMA01", server.userState("kwesi@example.com").get("inviteFrom"));
    }

    @Test
    public void favouriteCategoriesAreStored() {
        register("abena@example.com", "abena2024");
        // skip_txt leaves the invite-code screen without entering a code.
        phone.click("skip_txt");
        assertEquals(RegMyPreferencesT.class, phone.current().getClass());
        phone.click("done_txt");
        // Done with nothing selected must show the prompt to pick an interest.
        assertTrue(phone.dump().contains(phone.current().getString(R.string.my_preference_select_your_interest)));
        phone.click("reg_fav_left_Layout");
        phone.click("reg_fav_right_Layout");
        // The done label counts the choices made, here two.
        assertTrue(phone.dump().contains(phone.current().getString(R.string.my_preference_done) + "(2)"));
        phone.click("done_txt");
        assertEquals(MainActivity.class, phone.current().getClass());
        // The left and right tiles are stored as category ids 1 and 2, in that order.
        assertEquals(List.of(1L, 2L), server.userState("abena@example.com").get("favoriteCategorys"));
        assertTrue(App.isLogin());
    }
}
