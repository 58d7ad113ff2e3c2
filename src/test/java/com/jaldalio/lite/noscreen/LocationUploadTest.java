package com.jaldalio.lite.noscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;

import com.jaldalio.lite.R;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;

import java.util.Map;

/** With location and notifications allowed, the main screen sends the phone's last place and its address. */
public class LocationUploadTest extends AppTest {

    private static final String KOFI = "kofi-places@example.com", YAA = "yaa-places@example.com";

    @Test
    public void theLastLocationAndItsAddressAreSavedForTheAccount() {
        // A phone where the app may use the location and post notifications, with a fix in Osu.
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        signInWithAFixInOsu(KOFI);
        @SuppressWarnings("unchecked")
        Map<String, Object> position = (Map<String, Object>) server.userState(KOFI).get("position");
        assertEquals("5.556", position.get("latitude"));
        assertEquals("-0.1969", position.get("longitude"));
        assertEquals("12 Oxford Street, Osu, Accra", position.get("positionInfo"));
        assertEquals("Greater Accra", position.get("city"));
        assertEquals("Accra", position.get("citySeat"));
        assertEquals("Osu", position.get("seatArea"));
    }

    @Test
    public void withoutTheNotificationsPermissionNoPlaceIsSent() {
        phone.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        signInWithAFixInOsu(YAA);
        assertNull(server.userState(YAA).get("position"));
    }

    /** Signed in on the login screen, the main screen opens again (and sends the place when it may). */
    private void signInWithAFixInOsu(String account) {
        server.addUser(account, "pass1234", "");
        phone.location(5.5560, -0.1969, "12 Oxford Street, Osu, Accra", "Greater Accra", "Accra", "Osu");
        startApp();
        phone.click("tab_jaldalio_layout");
        phone.click(phone.current().getString(R.string.settings_login_register));
        logIn(account, "pass1234");
        assertEquals(MainActivity.class, phone.current().getClass());
    }
}
