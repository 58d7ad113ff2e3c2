/*
 * Opens the welcome pages of a first launch and checks where each button goes. Skip marks the
 * intro shown and leads to the country picker, or, depending on the phone's locale, straight to
 * the main screen. LOGIN and REGISTER open the login container, with or without a tab index.
 */
package com.jaldalio.lite.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.AppCc;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.sub.IntroOldT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The welcome pages of a first launch and where their buttons go. */
public class IntroTest extends AppTest {

    /**
     * Shared setup: with no intro flag set, the intro appears after the 2100 ms splash.
     */
    private void openIntro() {
        phone.launch(SplashTest.launcher(null));
        phone.waitMs(2100);
        assertTrue(phone.current() instanceof IntroOldT);
    }

    @Test
    public void introShowsTheWelcomeImagesAndSkipAsksForACountry() {
        openIntro();
        assertTrue(phone.find("join_jaldalio_img").isShown());
        assertTrue(phone.find("receive_gift_img").isShown());
        // Showing the pages alone leaves the flag false; the Skip tap below sets it.
        assertFalse(AppCc.getSp("SP_JALDALIO_INTRO_SHOWED", false));

        phone.click("Skip");
        assertTrue(AppCc.getSp("SP_JALDALIO_INTRO_SHOWED", false));
        assertTrue(phone.current() instanceof ChooseCountryT);
    }

    @Test
    public void signInOpensTheLoginTabAndSignUpTheRegistration() {
        openIntro();
        phone.click("LOGIN");
        assertTrue(AppCc.getSp("SP_JALDALIO_INTRO_SHOWED", false));
        assertTrue(phone.current() instanceof LoginAndRegContainerT);
        // LOGIN asks for tab index 1, while REGISTER below passes no tabIndex at all.
        assertEquals(1, phone.current().getIntent().getIntExtra("tabIndex", 0));

        phone.back();
        phone.click("REGISTER");
        assertTrue(phone.current() instanceof LoginAndRegContainerT);
        assertFalse(phone.current().getIntent().hasExtra("tabIndex"));
    }

    /** A French phone in Côte d'Ivoire: French from the start, and skip takes the country of the phone. */
    @Test
    public void skipOnAPhoneOfAListedCountryTakesThatCountry() {
        // The fr-rCI qualifier gives a French phone in Côte d'Ivoire, which is country id 5 in the
        // picker.
        RuntimeEnvironment.setQualifiers("fr-rCI");
        openIntro();
        assertEquals("fr", AppCc.getSp("SP_APP_LANGUAGE", ""));
        assertTrue(phone.find("Connectez-vous").isShown());

        phone.click("tv_skip");
        assertEquals("5", AppCc.getSp("SP_SELECT_COUNTRY", ""));
        assertTrue(phone.current() instanceof MainActivity);
    }
}
