/*
 * Checks the country picker. It shows the server's list (hot countries, a header, then all
 * countries), filters it by search with a no-match message, and writes several preferences when a
 * country is picked before the main screen opens. A second case starts from a bare deep link with
 * no base data and picks a French-speaking country.
 */
package com.jaldalio.lite.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.AppCc;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.Test;

/** The country picker. */
public class ChooseCountryTest extends AppTest {

    @Test
    public void listsTheServersCountriesFiltersThemAndStoresThePick() {
        phone.launch(SplashTest.launcher(null));
        // Past the 2100 ms splash the intro is up, and its skip opens the picker.
        phone.waitMs(2100);
        phone.click("tv_skip");
        assertTrue(phone.current() instanceof ChooseCountryT);
        // Hot countries first, then the header and every country.
        assertTrue(phone.dump().contains("Ghana\nCôte d'Ivoire\nCountries and territories\nGhana\nCôte d'Ivoire\nNigeria\nSenegal\nKenya"));

        phone.type("search_country_et", "zz");
        assertTrue(phone.find("No country matches your search").isShown());
        // "zz" matches nothing, while "KEN" still finds Kenya, so the filter ignores case.
        phone.type("search_country_et", "KEN");
        assertTrue(phone.find("Kenya").isShown());
        // find returns null for a name that is not in the filtered list.
        assertTrue(phone.find("Ghana") == null);

        phone.click("Kenya");
        assertEquals("8", AppCc.getSp("SP_SELECT_COUNTRY", ""));
        assertEquals("en", AppCc.getSp("SP_APP_LANGUAGE", ""));
        assertEquals(server.host() + "img/flag-ke.png", AppCc.getSp("SP_COUNTRY_FLAG_URL", ""));
        // Kenya is not Ghana, so SP_SELECT_NOT_GHANA comes out true.
        assertTrue(AppCc.getSp("SP_SELECT_NOT_GHANA", false));
        assertTrue(phone.current() instanceof MainActivity);
    }

    /** Before any base data (a bare link skips the intro): the bundled list; a French country refetches in French. */
    @Test
    public void withoutBaseDataTheBundledListIsShownAndAFrenchPickRefetchesInFrench() {
        phone.launch(SplashTest.launcher("jaldalio://mzone"));
        assertTrue(phone.current() instanceof ChooseCountryT);
        assertTrue(AppCc.getSp("SP_APP_BASEDATA", "").isEmpty());
        assertTrue(phone.dump().contains("Countries and territories\nGhana\nCôte d'Ivoire\nNigeria\nSenegal\nKenya"));

        phone.click("Côte d'Ivoire");
        assertEquals("5", AppCc.getSp("SP_SELECT_COUNTRY", ""));
        assertEquals("fr", AppCc.getSp("SP_APP_LANGUAGE", ""));
        // The base data refetched after the pick holds French text, showing that the language
        // switch reached the request.
        assertTrue(AppCc.getSp("SP_APP_BASEDATA", "").contains("Aucun pays ne correspond"));
        assertTrue(phone.current() instanceof MainActivity);
    }
}
