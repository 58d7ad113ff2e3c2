/*
 * Covers the settings screen, opened from the Me tab's header button, and the screens its rows
 * lead to. The release the server advertises drives the update checks. When that release matches
 * the app, Check for updates only shows a toast saying the app is current. When server.release
 * sets a newer version with notes, the update dialog appears both in settings and at app start,
 * Update asks the system to open the store listing, and closing the dialog is recorded on the
 * server under the device id. Other tests cover the suggestion form's empty-text check and picture
 * grid, and switching the language to French.
 */
package com.jaldalio.lite.t.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.android.AppCc;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.host.StartRun;
import com.jaldalio.lite.t.m3.MeTest;
import com.jaldalio.lite.t.m3.NotificationSetT;
import com.jaldalio.lite.ui.MainActivity;

import org.junit.After;
import org.junit.Test;

/** Settings, the update prompt, about us, suggestion, the language, all from the Me tab. */
public class SettingsTest extends MeTest {

    @After
    public void noNewRelease() {
        // Puts the advertised release back to 29.9.7, which the first test treats as current and
        // finds in About us, so a newer release set by one test cannot leak into the next.
        server.release("29.9.7");
    }

    @Test
    public void rowsOpenTheirScreensAndTheAppIsUpToDate() {
        meLoggedIn();
        phone.click("m3_header_set_btn");
        assertEquals(SetT.class, phone.current().getClass());
        String rows = phone.dump();
        assertTrue(rows.contains("Ama Mensah\nProfile"));
        assertTrue(rows.contains("Check for updates\nYou have the latest version"));
        phone.click("Check for updates");
        assertTrue(phone.dump().endsWith("toast: " + phone.current().getString(R.string.settings_your_app)));
        phone.click("Notifications");
        assertEquals(NotificationSetT.class, phone.current().getClass());
        phone.back();
        phone.click("About us");
        assertEquals(AboutUsT.class, phone.current().getClass());
        assertTrue(phone.dump().contains("29.9.7"));
    }

    @Test
    public void aNewReleaseIsOfferedAndUpdateOpensTheStore() {
        server.release("30.1.0", "Faster search");
        meLoggedIn();
        phone.click("m3_header_set_btn");
        phone.click("Check for updates");
        assertTrue(phone.dump().startsWith("New version 30.1.0\nFaster search\nUpdate now"));
        phone.click("app_update_btn");
        String store = phone.asked().get(0);
        // The store launch is checked through the recorded intent URI, which targets the market
        // details page for the app's id and the com.android.vending package.
        assertTrue(store, store.startsWith("intent: market://details?id=com.jaldalio.lite#Intent;package=com.android.vending;"));
    }

    @Test
    public void theHomeTabOffersTheReleaseAndClosingIsRecorded() {
        server.release("30.1.0", "Faster search");
        startApp();
        assertTrue(phone.dump().startsWith("New version 30.1.0"));
        phone.click("close_btn");
        // Closing the dialog must reach the server, which marks cancelUpdate together with this
        // device's id.
        assertTrue(server.marked("cancelUpdate:" + DeviceInfo.getDeviceId(App.getInstance())));
    }

    @Test
    public void anEmptySuggestionShowsTheCodesMessage() {
        meLoggedIn();
        phone.click("m3_header_set_btn");
        phone.click("Suggestions");
        phone.click("btn_submit");
        assertEquals("toast: " + phone.current().getString(R.string.app_suggestion_enter_description), phone.toasts().get(0));
    }

    /** Five pictures fill the suggestion's grid; deleting one brings its add cell back, and the grid is told so. */
    @Test
    public void aPictureDeletedFromAFullSuggestionBringsBackTheAddCell() throws Exception {
        meLoggedIn();
        phone.click("m3_header_set_btn");
        phone.click("Suggestions");
        phone.click("select_pic_layout");
        phone.pick(StartRun.picture("s1.png"), StartRun.picture("s2.png"), StartRun.picture("s3.png"),
                StartRun.picture("s4.png"), StartRun.picture("s5.png"));
        RecyclerView.Adapter<?> grid = ((RecyclerView) phone.find("recycler")).getAdapter();
        assertEquals(5, grid.getItemCount());
        // Starts at the five pictures already in the grid; the observer adds inserted counts and
        // subtracts removed ones, so it ends at 5 (5 - 1 + 1) only if both the removal and the add
        // cell's insertion were announced.
        int[] told = {5};
        grid.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        phone.click("ll_del#2");
        // Four pictures and the add cell.
        assertEquals(5, grid.getItemCount());
        assertEquals(5, told[0]);
    }

    @Test
    public void frenchReloadsTheAppWithTheServersFrenchCopy() {
        meLoggedIn();
        phone.click("switch_language_layout");
        assertEquals(LanguageT.class, phone.current().getClass());
        phone.click("Français");
        assertEquals(MainActivity.class, phone.current().getClass());
        assertEquals("fr", AppCc.getSp("SP_APP_LANGUAGE", ""));
        assertEquals("fr", App.getInstance().getBaseData().optString("lang"));
        // The app's own labels come from values-fr: the Me tab's and the tab bar's.
        String me = phone.dump();
        assertTrue(me, me.contains("Favoris\n") && me.contains("Mes commandes\n") && me.contains("Accueil\nCatégories\n"));
        phone.click("m3_header_set_btn");
        assertTrue(phone.dump().contains("Paramètres\n"));
        assertTrue(phone.dump().contains("Langue\nFrançais\nNotifications\nVider le cache"));
        phone.back();
        // The home tab asks for the account's language (getLanguageInfo): the server took the pick, so French stays.
        phone.click("tab_home_layout");
        // The wait gives the home tab's language request time to answer before the stored language
        // is checked.
        phone.waitMs(2500);
        assertEquals("fr", AppCc.getSp("SP_APP_LANGUAGE", ""));
    }
}
