/*
 * Drives Google and Facebook sign-in through Phone.signIn and checks the links the server keeps.
 * The first test links Google from settings, logs out, signs in with Google to reach Abla's
 * account, then unlinks. The second shows an unknown Facebook account entering directly and
 * creating a new bound account. App.logout between steps clears the session, so the next sign-in
 * takes the login path rather than the link path.
 */
package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.util.sign.SignType;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;

/**
 * Link and unlink a Google account in settings, sign in with it (a linked account logs in, an unknown one goes
 * on to ThirdPartBindAccountT). The host hands the sign-in wrappers a signed-in result (Phone.signIn).
 */
public class ThirdPartyTest extends AppTest {

    /**
     * Needs startApp first and a logged-out user; it ends on the login screen.
     */
    private void openLoginFromMe() {
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
    }

    @Test
    public void linkedGoogleAccountLogsInThenIsUnlinked() {
        server.addUser("abla@example.com", "abla1234", "");
        startApp();
        openLoginFromMe();
        logIn("abla@example.com", "abla1234");
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        phone.scroll("listview");
        // The link entry lies below the visible part of the settings list, so the list is scrolled
        // first.
        phone.click(phone.current().getString(R.string.third_part_account_unbind_bind));
        assertEquals(ThirdPartAccountBindAndUnbindT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Link your Facebook or Google account and log in with it"));

        // A sign-in made on the link screen while logged in links the Google account to Abla
        // instead of logging in.
        phone.signIn(SignType.SIGN_GOOGLE, "g-5501", "Abla G", "abla@gmail.com");
        String linked = phone.dump();
        assertTrue(linked.contains("toast: Account linked: Google"));
        // In the dump, the linked entry lists provider, name and email, one per line.
        assertTrue(linked.contains("Google\nName\nAbla G\nEmail\nabla@gmail.com"));

        // Logged out, the same Google account logs in as Abla.
        App.logout((com.jaldalio.lite.t.BaseT) phone.current());
        phone.launch(new android.content.Intent(phone.current(), LoginAndRegContainerT.class));
        // The same Google id is now known to the server, so it logs in as the linked account and
        // lands on MainActivity.
        phone.signIn(SignType.SIGN_GOOGLE, "g-5501", "Abla G", "abla@gmail.com");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("abla@example.com", App.getUserInfo().optString("account"));

        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        phone.scroll("listview");
        phone.click(phone.current().getString(R.string.third_part_account_unbind_bind));
        // submit_btn asks to unlink; after the confirm, the Google entry shows its link label
        // again.
        phone.click("submit_btn");
        phone.click(phone.current().getString(R.string.confirm_txt));
        String unlinked = phone.dump();
        assertTrue(unlinked.contains("toast: Account unlinked: Google"));
        assertTrue(unlinked.contains(phone.current().getString(R.string.i10_link_google)));
    }

    /** An unknown Facebook account goes on to ThirdPartBindAccountT; entering directly makes an account bound to it. */
    @Test
    public void unknownFacebookAccountEntersDirectlyWithANewBoundAccount() {
        startApp();
        openLoginFromMe();
        phone.signIn(SignType.SIGN_FACEBOOK, "fb-7001", "Kwaku F", "kwaku@fb.example");
        assertEquals(ThirdPartBindAccountT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Signed in with Facebook : Kwaku F"));

        // On the bind screen, tv_switch enters directly: the server creates an account named by
        // the Facebook email, with the Facebook name as its nickname.
        phone.click("tv_switch");
        assertEquals(InputInviteCodeT.class, phone.current().getClass());
        assertEquals("Kwaku F", server.userState("kwaku@fb.example").get("userNick"));
        assertEquals("kwaku@fb.example", App.getUserInfo().optString("account"));

        App.logout((com.jaldalio.lite.t.BaseT) phone.current());
        phone.launch(new android.content.Intent(phone.current(), LoginAndRegContainerT.class));
        // Signing in again with fb-7001 now finds the bound account and logs straight in.
        phone.signIn(SignType.SIGN_FACEBOOK, "fb-7001", "Kwaku F", "kwaku@fb.example");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("kwaku@fb.example", App.getUserInfo().optString("account"));
    }
}
