package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.SplashT;
import com.jaldalio.lite.t.util.sign.SignType;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The routes after a sign-in with an unknown Facebook account: naming an existing account on the bind screen
 * (ThirdPartLoginNewT, proved by its password), and the sign-up forms ThirdRegT and ThirdRegNewT (no code opens them:
 * started with the temporary id that the bind screen was given). Each ends with the Facebook account bound: signing in
 * with it again logs that account in.
 */
public class ThirdRegTest extends AppTest {

    /** Signs in with an unknown Facebook account from the login screen; returns the bind screen's temporary id. */
    private String unknownFacebook(String id, String email) {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        phone.signIn(SignType.SIGN_FACEBOOK, id, "FB " + id, email);
        assertEquals(ThirdPartBindAccountT.class, phone.current().getClass());
        return ((BaseT) phone.current()).getIntentString("SNSRegUserId");
    }

    private void signsInAs(String facebookId, String account) {
        App.logout((BaseT) phone.current());
        phone.launch(new Intent(phone.current(), LoginAndRegContainerT.class));
        phone.signIn(SignType.SIGN_FACEBOOK, facebookId, "FB " + facebookId, "");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals(account, App.getUserInfo().optString("account"));
    }

    @Test
    public void existingAccountIsLinkedByItsPassword() {
        server.addUser("tp-exist@example.com", "exist1234", "");
        unknownFacebook("fb-8101", "efo@fb.example");
        phone.type("reg_username_et", "tp-exist@example.com");
        phone.click("reg_submit_btn");
        assertEquals(ThirdPartLoginNewT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("This account exists. Enter its password to link it"));

        phone.type("reg_confirm_password_et", "wrong999");
        phone.click("reg_submit_btn");
        assertTrue(phone.dump().contains("Incorrect password"));
        phone.type("reg_confirm_password_et", "exist1234");
        phone.click("reg_submit_btn");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("tp-exist@example.com", App.getUserInfo().optString("account"));
        signsInAs("fb-8101", "tp-exist@example.com");
    }

    @Test
    public void thirdRegTMakesABoundAccountAndRefusesAShortPassword() {
        String temp = unknownFacebook("fb-8102", "adwoa@fb.example");
        phone.launch(new Intent(phone.current(), ThirdRegT.class).putExtra("SNSRegUserId", temp)
                .putExtra("SSDKUser", "{\"email\":\"adwoa@fb.example\"}"));
        phone.type("reg_username_et", "adwoa@example.com");
        phone.type("reg_confirm_password_et", "ab1");
        phone.click("reg_submit_btn");
        assertTrue(phone.dump().contains(phone.current().getString(R.string.password_wrong_txt)));
        phone.back();
        phone.type("reg_confirm_password_et", "adwoa2024");
        phone.click("reg_submit_btn");
        assertNotNull(server.userState("adwoa@example.com"));
        signsInAs("fb-8102", "adwoa@example.com");
    }

    @Test
    public void thirdRegNewTMakesABoundAccount() {
        String temp = unknownFacebook("fb-8103", "yaa@fb.example");
        phone.launch(new Intent(phone.current(), ThirdRegNewT.class).putExtra("SNSRegUserId", temp));
        // A phone with the SMS code sent to it: checking the phone sends no other code.
        phone.type("reg_username_et", "0244556677");
        phone.click("get_code_txt");
        String code = server.lastCode("0244556677");
        phone.type("reg_confirm_password_et", "akos2026");
        // A wrong code is told under the code field, and the form stays.
        phone.type("sms_code_et", code.equals("111111") ? "222222" : "111111");
        phone.click("reg_submit_btn");
        assertEquals(ThirdRegNewT.class, phone.current().getClass());
        assertEquals("Wrong verification code", ((TextView) phone.current().findViewById(R.id.tv_sms_note)).getText().toString());
        phone.type("sms_code_et", code);
        phone.click("reg_submit_btn");
        assertEquals(InputInviteCodeT.class, phone.current().getClass());
        assertNotNull(server.userState("0244556677"));
        signsInAs("fb-8103", "0244556677");
    }

    /**
     * A first launch's intro LOGIN saves no country: ThirdRegNewT shows its SMS form with no phone code, and ThirdRegT
     * asks for a country once, not again as the account is typed.
     */
    @Test
    public void withNoCountrySavedTheSignUpFormsOpenWithoutOne() {
        phone.launch(new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        phone.waitMs(2100);
        phone.click("LOGIN");
        phone.signIn(SignType.SIGN_FACEBOOK, "fb-8104", "FB fb-8104", "kofi@fb.example");
        assertEquals(ThirdPartBindAccountT.class, phone.current().getClass());
        String temp = ((BaseT) phone.current()).getIntentString("SNSRegUserId");
        phone.launch(new Intent(phone.current(), ThirdRegNewT.class).putExtra("SNSRegUserId", temp));
        assertEquals(ThirdRegNewT.class, phone.current().getClass());
        assertTrue(phone.find("sms_code_et").isShown());
        assertEquals("", ((TextView) phone.find("country_code_tv")).getText().toString());
        phone.back();
        phone.launch(new Intent(phone.current(), ThirdRegT.class).putExtra("SNSRegUserId", temp));
        assertTrue(phone.dump().contains("Please select your country"));
        phone.click(phone.current().getString(R.string.ok_txt));
        phone.type("reg_username_et", "0244556677");
        assertFalse(phone.dump().contains("Please select your country"));
    }
}
