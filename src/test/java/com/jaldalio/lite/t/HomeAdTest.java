/*
 * Launches with a country whose server runs a home ad and with the intro already done. It checks
 * that the ad is prefetched into SP_HOME_AD and shown after the splash. The ad then either counts
 * down to the home tab or is tapped to open its target over the home. openAd is the shared setup
 * each test calls first, and firstImage finds the image to tap.
 */
package com.jaldalio.lite.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.AppCc;
import com.jaldalio.lite.host.AppTest;
import com.jaldalio.lite.t.m0.AdvertisementViewActivity;
import com.jaldalio.lite.t.m0.FlashSaleT;
import com.jaldalio.lite.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The full-screen home ad between the splash and the home tab, in a country where the server runs one. */
public class HomeAdTest extends AppTest {

    private void openAd() throws Exception {
        AppCc.setSp("SP_SELECT_COUNTRY", "4");
        AppCc.setSp("SP_JALDALIO_INTRO_SHOWED", true);
        phone.launch(SplashTest.launcher(null));
        // The prefetch finishes during the splash, so the ad's id 801 is stored before the wait.
        assertEquals(801, new JSONObject(AppCc.getSp("SP_HOME_AD", "")).getLong("id"));
        phone.waitMs(2100);
        assertTrue(phone.current() instanceof AdvertisementViewActivity);
    }

    @Test
    public void theAdCountsDownThenTheHomeTabOpens() throws Exception {
        openAd();
        File image = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cache/home-ad.png");
        // The ad image was downloaded into the app's external downloads cache, so a non-zero
        // length means a real file.
        assertTrue(image.length() > 0);
        assertTrue(phone.dump().contains("Skip 3"));
        phone.waitMs(1000);
        assertTrue(phone.dump().contains("Skip 2"));

        // 1000 ms after "Skip 3" the label reads "Skip 2"; another 2100 ms runs the countdown out
        // and opens the main screen.
        phone.waitMs(2100);
        assertTrue(phone.current() instanceof MainActivity);
        assertTrue(phone.find("home_abl").isShown());
    }

    @Test
    public void tappingTheAdOpensItsTargetOverTheHomeTab() throws Exception {
        openAd();
        firstImage(phone.current().getWindow().getDecorView()).performClick();
        phone.settle();
        assertTrue(phone.current() instanceof FlashSaleT);
        phone.back();
        assertTrue(phone.current() instanceof MainActivity);
    }

    /**
     * Depth-first search from v that returns the first ImageView in child order, or null when the
     * tree holds none.
     */
    private static ImageView firstImage(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = firstImage(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
