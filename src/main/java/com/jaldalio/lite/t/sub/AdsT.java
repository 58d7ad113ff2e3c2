/*
 * Drives auto-scrolling ad pagers, a rotating hot-keyword flipper, loading-ad image downloads and
 * click routing for home-page entries. Ad slots are registered in ads by type. adsSetup binds data
 * to a slot's pager, and when the pager has more than one page, init creates the shared handler
 * that a Timer pings to advance it. Touching the pager, onPause and onResume stop and restart that
 * timer through the same handler. The download methods fetch an image unless a non-empty cached
 * copy exists, then pass it to tryShowLoadingAd.
 */
package com.jaldalio.lite.t.sub;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.ImageUtil;
import com.android.util.Md5FileNameGenerator;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.mode.AdMode;
import com.jaldalio.lite.t.adapter.AdPagerAdapter;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsT extends SNSShareT {

    /**
     * One handler serves all pagers: each init that sees more than one page replaces it, and the
     * timer then feeds only the most recent one. It stays null until that happens, so
     * restartAdTimer and stopAdTimer do nothing before then.
     */
    private Handler handler;
    private Timer adTimer;
    private TimerTask adTask;
    /**
     * Ad arrays keyed by category, read back by getAdDatasByCategory.
     */
    public Map<String, JSONArray> allAdDatas = new HashMap<>();
    /**
     * Ad slots keyed by type; both adsSetup overloads silently ignore a type with no entry here.
     */
    public Map<Integer, AdMode> ads = new HashMap<>();
    public Map<String, JSONArray> allDatas = new HashMap<>();
    public Map<String, Boolean> allHaveMore = new HashMap<>();

    public JSONArray getAdDatasByCategory(String category) {
        return allAdDatas.get(category);
    }

    /**
     * Binds caller-supplied data to the slot registered for type.
     */
    public void adsSetup(int type, JSONArray datas, String category) {
        AdMode mode = ads.get(type);
        if (mode == null) {
            return;
        }
        init(mode, datas, category);
    }

    /**
     * Loads the slot's data from AppService.ad4 instead of taking it from the caller; only the
     * first catId is used, and passing none sends null.
     */
    public void adsSetup(int type, String category, String... catId) {
        AdMode mode = ads.get(type);
        if (mode == null) {
            return;
        }
        init(mode, AppService.ad4(type, (catId.length > 0 ? catId[0] : null)), category);
    }

    /**
     * Each call replaces the slot's adapter and touch listener, then uses the new page count to
     * decide whether the slot auto-scrolls.
     */
    private void init(AdMode ad, JSONArray dataList, String category) {
        ad.adAdapter = new AdPagerAdapter(INSTANCE, dataList, category);
        ad.viewPager.setAdapter(ad.adAdapter);
        ad.viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A finger held on the pager pauses auto-scroll; lifting or cancelling the touch
                // restarts the full wait.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stopAdTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        restartAdTimer();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still handles swipes
                // itself.
                return false;
            }
        });
        ad.count = ad.adAdapter.getCount();
        if (ad.count > 1) {
            // ad.currentPage holds the index of the next page to show. With count 3 and
            // currentPage 0, successive ticks show page 0, then 1, then 2; after 2 the increment
            // reaches 3 and wraps back to 0.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        ALog.d("ad page::" + ad.count + "----" + ad.currentPage);
                        // When the pager is already on that page, no scroll is requested, as on
                        // the first tick.
                        if (ad.currentPage != ad.viewPager.getCurrentItem()) {
                            ad.viewPager.setCurrentItem(ad.currentPage, true);
                        }
                        ad.currentPage++;
                        if (ad.currentPage == ad.count) {
                            ad.currentPage = 0;
                        }
                    }
                }
            };
            restartAdTimer();
            // The indicator is optional and is shown only for multi-page slots.
            if (ad.indicator != null) {
                ad.indicator.setViewPager(ad.viewPager);
                ad.indicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (ad.indicator != null) {
                ad.indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call builds a fresh Timer and task because a cancelled TimerTask cannot be scheduled
     * again; stopAdTimer runs first so only one timer is alive.
     */
    protected void restartAdTimer() {
        if (handler == null)
            return;
        stopAdTimer();
        adTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer's thread and only posts to the handler. The added
                // 3000 ms delay means the first page change lands about 6000 ms after a restart,
                // then roughly every 3000 ms.
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        };
        adTimer = new Timer();
        adTimer.schedule(adTask, 3000, 3000);
    }

    protected void stopAdTimer() {
        if (handler == null)
            return;
        // Dropping any queued message 1 keeps an already delayed tick from firing after the stop.
        handler.removeMessages(1);
        if (adTask != null) {
            adTask.cancel();
            adTask = null;
        }
        if (adTimer != null) {
            adTimer.cancel();
            adTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes auto-scroll when the screen returns; this has no effect before any multi-page
        // init.
        restartAdTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the timer thread while the activity is not in front.
        stopAdTimer();
    }

    public void initHotKeysFlipper(ViewFlipper hotkeys) {
        // Keywords come from base data under searchKeyWords; a missing array means no views are
        // added.
        JSONArray hotkeyArray = gDatas4Base("searchKeyWords");
        int size = 0;
        if (hotkeyArray != null) {
            size = hotkeyArray.length();
        }
        // The same padding is used on all four sides.
        int py = getDimen(R.dimen.common_3);
        for (int i = 0; i < size; i++) {
            JSONObject hotkey = hotkeyArray.optJSONObject(i);
            TextView txt = new TextView(this);
            txt.setMaxLines(1);
            txt.setGravity(Gravity.CENTER_VERTICAL);
            txt.setPadding(py, py, py, py);
            txt.setTextColor(AppUtil.getColorStateList(R.color.color_af));
            txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            txt.setText(hotkey.optString("searchKey"));
            hotkeys.addView(txt);
        }
        hotkeys.setFlipInterval(3000);
        hotkeys.setInAnimation(this, R.anim.push_up_in);
        hotkeys.setOutAnimation(this, R.anim.push_up_out);
        hotkeys.startFlipping();
        // getChildCount also counts views already in the flipper; with exactly one child there is
        // nothing to rotate, so flipping stops right after it starts.
        if (hotkeys.getChildCount() == 1)
            hotkeys.stopFlipping();
    }

    protected void downloadLoadingAd() {
        JSONObject preAdObj = null;
        // Only the first entry of ad type 1 is used; an empty array or a first entry that is not
        // an object ends the method here.
        if (AppService.haveAd4(1, null)) {
            JSONArray preAd = AppService.ad4(1, null);
            if (preAd.length() > 0) {
                preAdObj = preAd.optJSONObject(0);
            }
            if (preAdObj == null)
                return;
            String src = preAdObj.optString("src");
            if (StringUtils.isNotBlank(src)) {
                try {
                    // The file name is generated from src by the MD5 name generator, so the same
                    // URL always maps to the same name. A missing or empty file starts a download;
                    // otherwise the cached ad is shown at once.
                    File cacheFile = ImageUtil.getFileInDir("cache", new Md5FileNameGenerator().generate(src));
                    if (cacheFile == null || !cacheFile.exists() || cacheFile.length() <= 0) {
                        // 下载
                        final JSONObject adObject = preAdObj;
                        // On API level R and above, the app-specific external downloads directory
                        // is used; older versions use a fixed path on external storage.
                        String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? App.INSTANCE.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "cache" : "/sdcard/jaldalio_v3/cache";
                        OkHttpUtils.get().url(src).build().execute(new FileCallBack(path, new Md5FileNameGenerator().generate(src)) {

                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }

                            @Override
                            public void onResponse(File response, int id) {
                                // The ad is shown only once the download finishes; onError is
                                // empty, so a failed fetch shows nothing.
                                tryShowLoadingAd(adObject);
                            }
                        });
                    } else {
                        tryShowLoadingAd(preAdObj);
                    }

                } catch (Exception e1) {
                    // Errors from the cache lookup or from starting the request are logged and
                    // dropped.
                    ALog.e(e1);
                }
            }
        }
    }

    /**
     * Works from App.gHomeAd and names the file after the last path segment of src: a src ending
     * in /img/top.png gives top.png, and a src with no slash keeps its whole text.
     */
    public void downloadHomeAd() {
        if (!AppUtil.isNull(App.gHomeAd)) {
            String src = App.gHomeAd.optString("src");
            if (StringUtils.isNotBlank(src)) {
                try {
                    File temp = ImageUtil.getFileInDir("cache", src.substring(src.lastIndexOf("/") + 1));

                    if (temp.exists() && temp.length() > 0) {
                        // A cached non-empty file is handed over directly, and no request is made.
                        tryShowLoadingAd(temp);
                        return;
                    }

                    String path;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        path = App.INSTANCE.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "cache";
                    } else {
                        path = "/sdcard/jaldalio_v3/cache";
                    }

                    OkHttpUtils.get().url(src).build().execute(new FileCallBack(path, src.substring(src.lastIndexOf("/") + 1)) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed download goes to the tryHandleError hook.
                            tryHandleError();
                        }

                        @Override
                        public void onResponse(File response, int id) {
                            ALog.i("下载的地址是：" + response.getAbsolutePath());
                            tryShowLoadingAd(response);
                        }
                    });

                } catch (Exception e1) {
                    ALog.e(e1);
                }
            }
        }
    }

    /**
     * Empty in this class; downloadHomeAd calls it when the fetch fails.
     */
    protected void tryHandleError() {

    }

    /**
     * Empty in this class; it receives the ad JSON once its image is cached or downloaded.
     */
    protected void tryShowLoadingAd(JSONObject obj) {

    }

    /**
     * Empty in this class; it receives the cached or freshly downloaded home ad file.
     */
    protected void tryShowLoadingAd(File ad) {

    }


    /**
     * Tracks a HomeClick event, then routes the entry with Home_Round_Round plus the 1-based
     * position as the order source. For example, position 0 gives part21_1 and Home_Round_Round1.
     */
    public void fourBtnOnItemClick(JSONObject i, int position) {
        try {
            JSONObject property = new JSONObject();
            property.put("clickPosition", "part21_" + (position + 1));
            property.put("clickPositionName", i.optString("title"));
            property.put("clickPositionID", "" + i.optLong("id"));
            SensorsDataAPI.sharedInstance(AdsT.this).track("HomeClick", property);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type = i.optString("target");
        Map<String, Object> varParams = new HashMap<String, Object>();
        varParams.put("title", i.optString("title"));
        varParams.put("url", type);
        // With jumpType 0 and a non-blank requestParameter whose activityId is 0, the target
        // decides: a banner prefix opens a native page and an http prefix opens a web view. Any
        // other jumpType 0 entry opens HomeActivityFloorT, and any other jumpType routes by target
        // alone. A target with neither prefix does nothing.
        if (i.optInt("jumpType") == 0) {
            if (StringUtils.isNotBlank(i.optString("requestParameter")) && i.optJSONObject("requestParameter").optLong("activityId") == 0) {
                if (type.startsWith("banner")) {
                    goNativePage(type, "Home_Round_Round" + (position + 1), 0);
                } else if (type.startsWith("http") || type.startsWith("https")) {
                    varParams.put("orderFrom", "Home_Round_Round" + (position + 1));
                    openWebView(varParams);
                }
            } else {
                // position 0 and type 2 are fixed, and img falls back to an empty string when
                // requestParameter is not an object.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("title", i.optString("title"));
                params.put("img", i.optJSONObject("requestParameter") != null ? i.optJSONObject("requestParameter").optString("bannerImg") : "");
                params.put("id", i.optString("id"));
                params.put("requestParameter", i.optString("requestParameter"));
                params.put("position", 0);
                params.put("type", 2);
                params.put("orderFrom", "Home_Round_Round" + (position + 1));
                params.put("entranceType", i.optString("entranceType"));
                open(HomeActivityFloorT.class, params);
            }
        } else {
            if (type.startsWith("banner")) {
                // 跳原生页
                goNativePage(type,"Home_Round_Round" + (position + 1),0);


            } else if (type.startsWith("http") || type.startsWith("https")) {
                // 跳H5
                varParams.put("orderFrom", "Home_Round_Round" + (position + 1));
                openWebView(varParams);
            }
        }
    }

    /**
     * Uses the same routing as fourBtnOnItemClick, but sends no analytics and takes orderFrom from
     * the caller; position is never read.
     */
    public void homeBtnClick(JSONObject i, int position, String orderFrom) {
        String type = i.optString("target");
        Map<String, Object> varParams = new HashMap<String, Object>();
        varParams.put("title", i.optString("title"));
        varParams.put("url", type);
        if (i.optInt("jumpType") == 0) {
            if (StringUtils.isNotBlank(i.optString("requestParameter")) && i.optJSONObject("requestParameter").optLong("activityId") == 0) {
                if (type.startsWith("banner")) {
                    goNativePage(type, orderFrom, 0);
                } else if (type.startsWith("http") || type.startsWith("https")) {
                    varParams.put("orderFrom", orderFrom);
                    openWebView(varParams);
                }
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("title", i.optString("title"));
                params.put("img", i.optJSONObject("requestParameter") != null ? i.optJSONObject("requestParameter").optString("bannerImg") : "");
                params.put("id", i.optString("id"));
                params.put("requestParameter", i.optString("requestParameter"));
                params.put("position", 0);
                params.put("type", 2);
                params.put("orderFrom", orderFrom);
                params.put("entranceType", i.optString("entranceType"));
                open(HomeActivityFloorT.class, params);
            }
        } else {
            if (type.startsWith("banner")) {
                goNativePage(type,orderFrom,0);
            } else if (type.startsWith("http") || type.startsWith("https")) {
                varParams.put("orderFrom", orderFrom);
                openWebView(varParams);
            }
        }
    }

    /**
     * Uses the same routing again, with click as the order source; the trailing else-if chain is
     * the non-zero jumpType branch.
     */
    public void jaldalioOnItemClick(JSONObject i, int position, String click) {
        String type = i.optString("target");
        Map<String, Object> varParams = new HashMap<String, Object>();
        varParams.put("title", i.optString("title"));
        varParams.put("url", type);
        if (i.optInt("jumpType") == 0) {
            if (StringUtils.isNotBlank(i.optString("requestParameter")) && i.optJSONObject("requestParameter").optLong("activityId") == 0) {
                if (type.startsWith("banner")) {
                    goNativePage(type, click, 0);
                } else if (type.startsWith("http") || type.startsWith("https")) {
                    varParams.put("orderFrom", click);
                    openWebView(varParams);
                }
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("title", i.optString("title"));
                params.put("img", i.optJSONObject("requestParameter") != null ? i.optJSONObject("requestParameter").optString("bannerImg") : "");
                params.put("id", i.optString("id"));
                params.put("requestParameter", i.optString("requestParameter"));
                params.put("position", 0);
                params.put("type", 2);
                params.put("orderFrom", click);
                params.put("entranceType", i.optString("entranceType"));
                open(HomeActivityFloorT.class, params);
            }
        } else if (type.startsWith("banner")) {
            // 跳原生页
            goNativePage(type,click,0);
        } else if (type.startsWith("http") || type.startsWith("https")) {
            // 跳H5
            varParams.put("orderFrom",click);
            openWebView(varParams);
        }
    }

    /**
     * Converts 0-based positions to 1-based labels: top 0 and bottom 2 give the order source
     * Home_Btns_btn1-3 and the click position part20_1_3. Routing runs before tracking here, the
     * reverse of fourBtnOnItemClick.
     */
    public void jaldalioPicksOnItemClick(JSONObject i, int topPosition, int bottomPosition) {
        int tp = topPosition + 1;
        int bp = bottomPosition + 1;

        jaldalioOnItemClick(i, bottomPosition, "Home_Btns_btn" + tp + "-" + bp);

        HashMap<String, Object> property = new HashMap<>();
        property.put("clickPosition", "part20_" + tp + "_" + bp);
        property.put("clickPositionName", i.optString("title"));
        property.put("clickPositionID", "" + i.optLong("id"));
        SensorsUtil.track("HomeClick", property);
    }

}
