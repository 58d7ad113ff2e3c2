/*
 * Hosts the coupon screen: a titled header with a help icon, a row of promotional banners, and
 * three status tabs over a ViewPager of coupon pages. onCreate binds the views, sets up the header
 * and tabs, then requests the banner list. taskDone lays the banners out side by side, or hides
 * the row when none come back. The public allDatas field is the coupon cache that the pages fill
 * and read. Tab and banner clicks are reported to Sensors Analytics through doSensorsTask, and the
 * last tapped tab index is remembered for banner events.
 */
package com.jaldalio.lite.t.m3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.CouponFragmentPagerAdapter;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponLT extends AdsT implements ScreenAutoTracker {

    LinearLayout bannerImageLayout;
    TextView naviTxt;
    ImageView naviImg;
    ImageView naviRightImg;
    TabLayout titleTabLayout;
    ViewPager couponVp;
    private String[] titles;

    /**
     * Shared coupon list. It stays null until a page's coupon request succeeds, and the pages
     * filter it by status.
     */
    public JSONArray allDatas;
    /**
     * Index of the last tapped tab, 0 until a tab is tapped; banner clicks report the tab name at
     * this index.
     */
    private int clickposition;
    /**
     * Analytics names, in the same order as titles and as the positions passed to
     * CouponFragment.newInstance.
     */
    public String[] enTitles={"Available","Used","Expired"};

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        showViewById(R.id.navi_right_layout);
        // Uses the copywriting headline when it has non-blank text, otherwise the bundled voucher
        // title string.
        this.addTextViewByIdAndStr(R.id.navi_title_txt,StringUtils.isNotBlank(getCopywritingData().optString("myCouponHeadline"))?
                getCopywritingData().optString("myCouponHeadline"):
                id2String(R.string.voucher_title));
        naviTxt.setTextColor(getResources().getColor(R.color.color_33));
        hideViewId(R.id.navi_top_bottom_line,true);
        naviRightImg.setImageResource(R.drawable.icon_question_circle);


    }

    @Override
    public void onNaviRightClick(View view) {
        super.onNaviRightClick(view);

        JSONObject myJaldalioData = getMyJaldalioData();
        JSONObject couponobj = myJaldalioData.optJSONObject("couponPageTips");
        // Without tips data the help icon does nothing.
        if(AppUtil.isNull(myJaldalioData)|| (AppUtil.isNull(couponobj))){

            return;

        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("title", couponobj.optString("title"));
        map.put("url", couponobj.optString("url"));
        map.put("moreType", 2);
        open(WebViewActivity.class, map);

    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_coupon_list);
        naviTxt = (TextView) findViewById(R.id.navi_title_txt);
        naviImg = (ImageView) findViewById(R.id.navi_left_img);
        naviRightImg = (ImageView) findViewById(R.id.navi_right_img);
        titleTabLayout = (TabLayout) findViewById(R.id.tl_tabs);
        couponVp = (ViewPager) findViewById(R.id.vp_content);
        bannerImageLayout = (LinearLayout) findViewById(R.id.ll_coupon_img);
        // Runs after the findViewById calls because header setup uses naviTxt and naviRightImg.
        initNaviHeadView();
        initTabAndVp();

        // Task id 0 here is the banner request; each coupon page runs its own task 0 for coupons.
        executeWeb(0, null);
    }

    private void initTabAndVp(){
        titles = new String[]{id2String(R.string.voucher_available), id2String(R.string.voucher_used), id2String(R.string.voucher_expired)};
        // With three pages, a limit of 2 keeps every page alive while switching tabs, so each
        // page's view and lazy-load flags survive.
        couponVp.setOffscreenPageLimit(2);
        CouponFragmentPagerAdapter pagerAdapter = new CouponFragmentPagerAdapter(getSupportFragmentManager(), titles);
        couponVp.setAdapter(pagerAdapter);
        titleTabLayout.setupWithViewPager(couponVp);
        // The tabs created by setupWithViewPager are replaced with tabs built directly from
        // titles, and the loop below then adds tracking to them.
        titleTabLayout.removeAllTabs();
        for (String str: titles) {
            titleTabLayout.addTab(titleTabLayout.newTab().setText(str));
        }

        for(int i = 0; i < titleTabLayout.getTabCount();i++){
            TabLayout.Tab tab = titleTabLayout.getTabAt(i);
            if(tab == null){
                // A null tab, or a null view below, ends the whole method and leaves the later
                // tabs without tracking.
                return;
            }
            Field field;
            try {
                // The tab's view is reached through its private mView field. If the lookup fails,
                // the exception is printed and this tab gets no click tracking.
                field = tab.getClass().getDeclaredField("mView");
                field.setAccessible(true);
                View view = (View) field.get(tab);
                if(view == null){
                    return;
                }
                // The tag carries the index so the listener knows which tab was tapped; for
                // example, tag 2 records "Expired".
                view.setTag(i);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View clickedView) {
                        clickposition= (int) view.getTag();
                        doSensorsTask(enTitles[clickposition],"无");
                        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void goBack() {

        // When opened with fromSplash set to true, back goes to the main screen instead of the
        // previous one.
        if (getIntentBoolean("fromSplash"))
            goMain();
        else
            super.goBack();
    }

    @Override
    public HttpResult doTask(int tid, Object... ps) throws Exception {
        if (tid == 0) {
            return HttpService.getAppBanner(40);
        }
        return super.doTask(tid, ps);
    }

    @Override
    public void taskDone(int tid, HttpResult result) {
        String payload;
        JSONObject jo;
        JSONArray bannerList;
        if (result == null) {
            // A null result returns before super.taskDone.
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (tid == 0) {
                payload = (String) result.payload;
                jo = AppUtil.toJsonObject(payload);
                bannerList = jo.optJSONArray("bannerList");
                // Hides the row when bannerList is missing or empty, so no blank space is left.
                if(AppUtil.isNull(bannerList) || bannerList.length() == 0){
                    bannerImageLayout.setVisibility(View.GONE);
                }else{
                    bannerImageLayout.setVisibility(View.VISIBLE);
                    showBannerImg(bannerList);
                }

            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(tid, result);
    }

    private void showBannerImg(final JSONArray adList) {
        // Clears banners from any earlier response so that repeated results do not stack.
        bannerImageLayout.removeAllViews();
        if (adList != null) {

            for (int i = 0; i < adList.length(); i++) {
                final JSONObject banner = adList.optJSONObject(i);
                String url = banner.optString("src");
                ImageView bannerImage = new ImageView(this);
                // Splits the screen width evenly. For example, 1080 px with 3 banners gives 360 px
                // each, and integer division drops any remainder.
                int with = DeviceInfo.getScreenWidth(this) / adList.length();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT);
                bannerImage.setLayoutParams(params);
                Glide.with(this).load(url).into(bannerImage);

                bannerImageLayout.addView(bannerImage);
                final int pos = i;
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is passed 1-based as a string, so the first banner sends
                        // "1".
                        adTapHandler(banner, (pos + 1) + "");
                        // Reports the current tab's name, which is "Available" if no tab has been
                        // tapped yet.
                        doSensorsTask(enTitles[clickposition],"banner");
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });

            }
        }
    }

    /**
     * 埋点
     */

    public void doSensorsTask(String buttonname, String type) {
        // Sends a MyCouponClick event with the button name and click type. If building the
        // properties throws, the error is printed and nothing is sent.
        try {
            JSONObject properties = new JSONObject();
            properties.put("MyCouponClick_ButtonName",buttonname);
            properties.put("MyCouponClick_Type", type);
            SensorsDataAPI.sharedInstance(CouponLT.this).track("MyCouponClick", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Names this screen "My Coupons" in automatic page-view tracking.
        properties.put("$screen_name", "My Coupons");
        return properties;
    }

}
