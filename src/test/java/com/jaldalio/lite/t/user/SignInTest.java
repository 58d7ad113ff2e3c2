package com.jaldalio.lite.t.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.AccessToken;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.util.sign.SignType;

import org.junit.Test;

/**
 * The sign-in results reach the app through the SDKs it uses: Facebook's login answer through the SDK's callback
 * manager (which keeps the access token) and its Graph "me" to FaceBookSign; Google's through GoogleSignIn to
 * GoogleSign. An unknown account then goes on to the bind screen with the profile's name.
 */
public class SignInTest extends AppTest {

    @Test
    public void facebookAndGoogleResultsGoThroughTheirSdks() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        phone.signIn(SignType.SIGN_FACEBOOK, "fb-8201", "Akos F", "akos@fb.example");
        assertEquals("fb-8201", AccessToken.getCurrentAccessToken().getUserId());
        assertEquals(ThirdPartBindAccountT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Signed in with Facebook : Akos F"));

        phone.launch(new Intent(phone.current(), LoginAndRegContainerT.class));
        phone.signIn(SignType.SIGN_GOOGLE, "g-8202", "Esi G", "esi.g@gmail.com");
        assertEquals(ThirdPartBindAccountT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("Signed in with Google : Esi G"));
    }
}
