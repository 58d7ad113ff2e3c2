/*
 * Exercises the profile screen, reached from Settings through the user's name, and its edit
 * screen, opened with the right header button. One test edits the nickname, the about-me text and
 * the gender, picks and crops a gallery picture for the avatar, then saves and checks both the
 * fields stored on the server and the profile's labels. The other tests check that an empty
 * nickname is refused, that the gender dialog confirmed unchanged keeps the gender, and what date
 * the birthday picker starts on. Each test starts from a logged-in Me tab, through meLoggedIn or
 * an explicit login.
 */
package com.jaldalio.lite.t.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.StartRun;
import com.jaldalio.lite.t.m3.MeTest;
import com.jaldalio.lite.t.user.Profile2T;
import com.jaldalio.lite.t.user.ProfileEditT;

import java.util.Map;

import org.junit.Test;

/** The profile and its edit screen; a gallery photo, cropped and uploaded, becomes the avatar. */
public class ProfileTest extends MeTest {

    @Test
    public void editedFieldsAndTheGalleryPhotoAreSavedAndShownAgain() throws Exception {
        meLoggedIn();
        phone.click("m3_header_set_btn");
        phone.click("Ama Mensah");
        assertEquals(Profile2T.class, phone.current().getClass());
        phone.click("navi_right_layout");
        assertEquals(ProfileEditT.class, phone.current().getClass());
        phone.type("profile_alias_et", "Ama K. Mensah");
        phone.type("profile_signword_et", "Deals every day");
        phone.click("profile_gender_male_txt");
        phone.click("profile_avatar_img");
        phone.click("item_popupwindows_Photo");
        phone.pick(StartRun.picture("avatar.png"));
        phone.click(phone.current().getString(R.string.done_txt));
        // The avatar is uploaded as soon as the crop is done, before the form is saved, so
        // headPhoto can be checked here; the regex accepts any numeric file name under the upload
        // path.
        String photo = (String) server.userState(ACCOUNT).get("headPhoto");
        assertTrue(photo, photo.matches("http://127.0.0.1:8421/upload/\\d+\\.png"));
        phone.click("navi_right_layout");

        Map<String, Object> user = server.userState(ACCOUNT);
        assertEquals("Ama K. Mensah", user.get("userNick"));
        assertEquals("Deals every day", user.get("signWord"));
        // Tapping the male option stores sex 0, while the gender dialog test expects 1 for Female.
        assertEquals(0L, ((Number) user.get("sex")).longValue());
        // Back on the profile at once, the saved values under their labels.
        assertEquals(Profile2T.class, phone.current().getClass());
        String profile = phone.dump();
        assertTrue(profile.contains("Name\nAma K. Mensah"));
        assertTrue(profile.contains("Gender\nMale\nBirthday\n1995-04-12\nAbout me\nDeals every day"));
    }

    @Test
    public void anEmptyNicknameShowsTheCodesMessage() {
        meLoggedIn();
        phone.click("m3_header_set_btn");
        phone.click("Ama Mensah");
        phone.click("navi_right_layout");
        phone.type("profile_alias_et", "");
        phone.click("navi_right_layout");
        assertEquals("toast: " + phone.current().getString(R.string.profile_please_input_your_name), phone.toasts().get(0));
        // The refused save leaves the stored nickname unchanged on the server.
        assertEquals("Ama Mensah", server.userState(ACCOUNT).get("userNick"));
    }

    /** The gender dialog starts on the user's gender (Female): confirmed without a tap, it keeps it. */
    @Test
    public void theGenderDialogConfirmedUntouchedKeepsTheGender() {
        meLoggedIn();
        phone.click("m3_header_set_btn");
        phone.click("Ama Mensah");
        phone.click("profile_gender_txt");
        phone.click(phone.current().getString(R.string.confirm_txt));
        assertTrue(phone.dump().contains("Gender\nFemale"));
        assertEquals(1L, ((Number) server.userState(ACCOUNT).get("sex")).longValue());
    }

    /** The edit screen's birthday picker, for a user without a birthday, starts on its default 1 December 1989. */
    @Test
    public void theEditScreensBirthdayPickerStartsOnItsDefaultDate() {
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_login_reg");
        logIn("kwame@example.com", "kwame12345");
        phone.click("tab_jaldalio_layout");
        phone.click("m3_header_set_btn");
        phone.click("Kwame Boateng");
        phone.click("navi_right_layout");
        assertEquals(ProfileEditT.class, phone.current().getClass());
        phone.click("profile_age_txt");
        phone.click(phone.current().getString(R.string.ok_txt));
        // Pressing OK without moving the picker writes its starting date, shown as a two-digit
        // day, a short month, a comma and the year.
        assertEquals("01 Dec,1989", text("profile_age_txt"));
    }
}
