package com.jaldalio.lite.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.android.AppCc;
import com.jaldalio.lite.App;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.sub.IntroOldT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.jaldalio.lite.ui.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher splash, its cold start and its deep links. */
public class SplashTest extends AppTest {

    /** SplashT as the launcher starts it (host/StartRun), with an optional link. */
    static Intent launcher(String link) {
        // A null link leaves the data unset rather than parsing an empty Uri.
        return new Intent(RuntimeEnvironment.getApplication(), SplashT.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setData(link == null ? null : Uri.parse(link));
    }

    @Test
    public void firstLaunchSeedsTheLanguageStoresThePrefetchesAndOpensTheIntro() throws Exception {
        // launch returns the started activity, which must be the splash itself.
        assertTrue(phone.launch(launcher(null)) instanceof SplashT);

        assertTrue(AppCc.getSp("SP_INIT_LANGUAGE", false));
        assertEquals("en", AppCc.getSp("SP_APP_LANGUAGE", ""));
        // The replies, in the server's English (the language the requests carried), where the screens read them.
        assertEquals("My coupons", App.INSTANCE.getCopywritingData().getString("myCouponHeadline"));
        assertEquals("Ask the seller about this product", App.INSTANCE.getPageStructureData().getString("productDetailImTips"));
        JSONObject me = new JSONObject(AppCc.getSp("SP_MY_JALDALIO_CACHE_DATAS", ""));
        assertFalse(me.getBoolean("isLogin"));
        assertEquals("My coupons", me.getJSONArray("personalCenter").getJSONObject(0).getString("title"));
        assertEquals("Big weekend sale", new JSONObject(AppCc.getSp("SP_HOME_AD", "")).getString("title"));
        assertTrue(new JSONArray(AppCc.getSp("newCategory", "")).length() > 0);
        // SP_SERVER_TS must lie within a minute of the local clock, meaning the stored server time
        // is current.
        assertTrue(Math.abs(AppCc.getSp("SP_SERVER_TS", 0L) - System.currentTimeMillis()) < 60_000);

        phone.waitMs(2100);
        assertTrue(phone.current() instanceof IntroOldT);
    }

    @Test
    public void laterLaunchWithACountryOpensTheHomeTab() {
        AppCc.setSp("SP_SELECT_COUNTRY", "6");
        AppCc.setSp("SP_JALDALIO_INTRO_SHOWED", true);
        phone.launch(launcher(null));
        phone.waitMs(2100);

        assertTrue(phone.current() instanceof MainActivity);
        assertTrue(phone.find("home_abl").isShown());
        // The back key: the dialogs over the home close first, then the home's toast; a second press closes the app.
        String again = "toast: " + phone.current().getString(com.jaldalio.lite.R.string.exist_again_toast_txt);
        // Presses back at most 4 times until the exit toast appears, closing any dialogs over the
        // home first.
        for (int i = 0; i < 4 && !phone.toasts().contains(again); i++) phone.back();
        assertTrue(phone.current() instanceof MainActivity);
        // One more back after the toast finishes the last activity, so no screen remains.
        phone.back();
        assertNull(phone.current());
    }

    @Test
    public void firstLaunchDeepLinkToAProductOfSenegalOpensItInFcfa() {
        phone.launch(launcher("jaldalio://mzone?countryId=6&productId=2002&channel_name=flyer"));
        phone.waitMs(2100);
        // With no country chosen yet, the link first meets the picker, and clicking Senegal there
        // supplies the country.
        phone.click("Senegal");
        // The home's hot-key flipper has no words for Senegal: it flips nothing, as on a phone.
        phone.waitMs(2000);
        assertTrue(phone.current() instanceof com.jaldalio.lite.t.m0.ProductDTNew);
        assertTrue(phone.dump().contains("FCFA"));
    }

    @Test
    public void deepLinkKeepsTheChosenCountryStoresTheChannelAndOpensItsPage() {
        AppCc.setSp("SP_SELECT_COUNTRY", "6");
        AppCc.setSp("SP_JALDALIO_INTRO_SHOWED", true);
        String page = server.host() + "h5/weekend-deals";
        phone.launch(launcher("jaldalio://mzone?countryId=5&channel_name=partner_fb&url=" + Uri.encode(page) + "&title=Deals"));
        // This wait is 500 ms longer than the splash delay used elsewhere before the page is
        // checked.
        phone.waitMs(2600);

        // The link's countryId 5 is ignored because a country was already chosen.
        assertEquals("6", AppCc.getSp("SP_SELECT_COUNTRY", ""));
        assertEquals("partner_fb", AppCc.getSp("SP_CHANNEL_NAME", ""));
        assertTrue(phone.current() instanceof WebViewActivity);
        assertEquals(page, phone.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void deepLinkWithoutACountryAsksForOneThenOpensItsPage() {
        String page = server.host() + "h5/weekend-deals";
        phone.launch(launcher("jaldalio://mzone?countryId=5&channel_name=partner_fb&url=" + Uri.encode(page)));
        phone.waitMs(2100);
        assertTrue(phone.current() instanceof ChooseCountryT);

        phone.click("Kenya");
        // After the pick, 600 ms lets the pending link open its page.
        phone.waitMs(600);
        assertEquals("8", AppCc.getSp("SP_SELECT_COUNTRY", ""));
        assertEquals("partner_fb", AppCc.getSp("SP_CHANNEL_NAME", ""));
        assertTrue(phone.current() instanceof WebViewActivity);
    }
}
