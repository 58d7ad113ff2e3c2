/*
 * Shows a full-screen home advertisement with a skip countdown, then moves on to the main screen.
 * The ad JSON is read from shared preferences into the app-wide App.gHomeAd before the view is set
 * up, and the click handler reuses that object. The base class hands over the ad image file
 * through tryShowLoadingAd, and resume and pause start and cancel the countdown.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.view.AdvertisementView;
import com.jaldalio.lite.ui.MainActivity;

import java.io.File;
import java.util.HashMap;

public class AdvertisementViewActivity extends AdsT {

    private AdvertisementView advertisementView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        advertisementView = new AdvertisementView(this);
        setContentView(advertisementView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        App.gHomeAd = AppUtil.toJsonObject(getSp("SP_HOME_AD", ""));
        downloadHomeAd();
        // countDown is stored in seconds and the view takes milliseconds, so a countDown of 5
        // gives 5000 ms ticking every 1000 ms; a missing key gives 0.
        advertisementView.init(App.gHomeAd.optInt("countDown") * 1000, 1000L, new AdvertisementView.OnComponentActionListener() {
            @Override
            public void onComponentAction(int action, View view) {
                switch (action) {
                    // Action 0 is a tap on the ad: it is tracked, then MainActivity is opened with
                    // the ad JSON, which now carries orderFrom; actions 1 and 2 both go straight
                    // to the main screen.
                    case 0:
                        if (App.gHomeAd != null) {
                            HashMap<String, Object> properties = new HashMap<>();
                            properties.put("adClickType", "点击图标");
                            properties.put("adTitle", App.gHomeAd.optString("title"));
                            properties.put("adType", App.gHomeAd.optLong("type"));
                            properties.put("adCountDown", App.gHomeAd.optLong("countDown"));
                            SensorsUtil.track("HomeDialogAd", properties);
                        }
                        addKeyValue2JsonObject(App.gHomeAd, "orderFrom", "Other_HomeDialogAd");
                        open(MainActivity.class, "homeAd", App.gHomeAd, true);
                        break;
                    case 1:
                        goMain();
                        break;
                    case 2:
                        goMain();
                        break;
                    default:
                        break;
                }
            }
        },
                id2String(R.string.my_preference_skip));
    }


    @Override
    protected void tryShowLoadingAd(final File adFile) {
        super.tryShowLoadingAd(adFile);
        ALog.i("弹窗广告中获取到的文件地址："+adFile.getAbsolutePath());
        // The image is loaded only when the activity is still usable and the file has content, so
        // a missing or empty file leaves the image view as it was.
        if (isValidContext(this) && adFile.exists() && adFile.length() > 0) {
            Glide.with(this)
                    .load(adFile)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(advertisementView.getImageView());
        }
    }

    @Override
    protected boolean isNeedLoadStatusBar() {
        return false;
    }

    @Override
    protected void tryHandleError() {
        super.tryHandleError();
        removeSp("SP_HOME_AD");
    }

    @Override
    protected void onResume() {
        super.onResume();
        advertisementView.startCountDown();
    }

    @Override
    protected void onPause() {
        // Cancelled before super.onPause so the countdown cannot run out while the activity is
        // paused; onResume calls startCountDown again.
        advertisementView.cancelCountDown();
        super.onPause();
    }
}
