package com.jaldalio.lite.t.sub;

import static org.junit.Assert.assertEquals;

import com.android.AppCc;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.user.InputInviteCodeT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;

/**
 * The language page after signing up (LanguageNewT, which InputInviteCodeT opens when the account's country speaks
 * another language than the app): the country's language comes ticked; confirming reloads the server's copy in it.
 */
public class LanguageTest extends AppTest {

    @Test
    public void newAccountOfAnotherLanguagePicksItAndTheServersCopyFollows() {
        // A user who reads the app in French (chosen before, so the splash keeps it).
        AppCc.setSp("SP_INIT_LANGUAGE", true);
        AppCc.setSp("SP_APP_LANGUAGE", "fr");
        startApp();
        assertEquals("Rechercher des produits et des boutiques", App.getInstance().getBaseData().optString("searchInputTip"));
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        phone.click(phone.current().getString(R.string.login_right_title));
        phone.type("reg_username_et", "lang-new@example.com");
        phone.type("reg_confirm_password_et", "lang2024");
        phone.click("reg_submit_btn");
        assertEquals(InputInviteCodeT.class, phone.current().getClass());

        phone.click("skip_txt");
        assertEquals(LanguageNewT.class, phone.current().getClass());
        // Nigeria's language, ticked.
        assertEquals("en", AppCc.getSp("SP_APP_LANGUAGE", ""));
        phone.click("English");
        phone.click("confirm_btn");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("Search products and stores", App.getInstance().getBaseData().optString("searchInputTip"));
    }
}
