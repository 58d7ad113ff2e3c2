/*
 * Hosts the login and register screens as two tabs over a ViewPager, with tab and pager selection
 * kept in sync in both directions. The initial tab and flags such as isLoginOut, assistId,
 * operateType and loginFinsh come from intent extras. loginFinsh is passed to the pager adapter
 * inside a JSON object. Back navigation exits the app, returns to the main screen or simply goes
 * back, depending on the forced-login base data and the logout flag. goTargetPage forwards the
 * stored assist values to InviteAssistActivity. Shortly after destruction, several
 * shared-preference keys are removed.
 */
package com.jaldalio.lite.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.android.util.SensorsUtil;
import com.google.android.material.tabs.TabLayout;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.adapter.LoginAndRegViewPagerAdapter;
import com.jaldalio.lite.t.assist.InviteAssistActivity;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAndRegContainerT extends AdsT implements ScreenAutoTracker {

    ImageView naviRightImg;
    TabLayout toolbar_tab;
    ViewPager main_vp_container;
    /**
     * Set from the "isLoginOut" extra; it makes goBack reopen MainActivity instead of the previous
     * screen.
     */
    private boolean isLoginOut;
    private String assistId;
    private boolean isMiddleLogin;
    private LoginAndRegViewPagerAdapter vpAdapter;
    /**
     * Index of the tab selected at start: 0 is the login_left_title tab and 1 is
     * login_right_title.
     */
    private int tabIndex;
    private String operateType;


    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
    }

    /**
     * Tracks the return click first, then picks a branch. Forced login always exits, regardless of
     * isLoginOut. Otherwise, after a logout the user is sent to MainActivity tab 0 and every other
     * activity is closed.
     */
    @Override
    public void goBack() {
        SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName", "RegistrationPageReturn");
        boolean L_isForceLogin = App.INSTANCE.getBaseData().optBoolean("isForceLogin");//判断是否强制登录
        if (L_isForceLogin) {
            exit();  //强制没登陆只能退出
        } else if (isLoginOut) {
            open(MainActivity.class, "tabIndex", 0, true);
            tTaskManager.closeAllActivity();
        } else {
            super.goBack();
        }
    }


    @Override
    public void onNaviRightClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_reg_container_activity);
        naviRightImg = findViewById(R.id.navi_right_img);
        toolbar_tab = findViewById(R.id.toolbar_tab);
        main_vp_container = findViewById(R.id.main_vp_container);
        initNaviHeadView();

        isLoginOut = getIntentBoolean("isLoginOut");
        tabIndex = getIntentInt("tabIndex");
        assistId = getIntentString("assistId");
        operateType = getIntentString("operateType");
        isMiddleLogin = getIntentBoolean("isMiddleLogin");
        // Swiping the pager selects the matching tab, and tapping a tab moves the pager; both
        // listeners are needed for that two-way link.
        main_vp_container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(toolbar_tab));
        toolbar_tab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(main_vp_container));

        JSONObject extraData = new JSONObject();
        // The adapter only receives the "loginFinsh" flag through this JSON object.
        addKeyValue2JsonObject(extraData, "loginFinsh", getIntentBoolean("loginFinsh"));
        initTabLayout(extraData);
    }

    private void initTabLayout(JSONObject extraData) {
        toolbar_tab.addTab(toolbar_tab.newTab().setText(id2String(R.string.login_left_title)));
        toolbar_tab.addTab(toolbar_tab.newTab().setText(id2String(R.string.login_right_title)));


        vpAdapter = new LoginAndRegViewPagerAdapter(getSupportFragmentManager(), this,extraData);
        main_vp_container.setAdapter(vpAdapter);

        // getTabAt returns null for an index outside 0..count-1. An index such as 2 with two tabs,
        // or a negative one, therefore leaves the default first tab selected.
        if (toolbar_tab != null && toolbar_tab.getTabCount() > 0 && tabIndex < toolbar_tab.getTabCount() && toolbar_tab.getTabAt(tabIndex) != null) {
            toolbar_tab.getTabAt(tabIndex).select();
        }
    }

    /**
     * Public entry for switching tabs from outside this activity; a null tab from getTabAt stops
     * an out-of-range index.
     */
    public void setFragmentPage(int tabIndex) {
        if (toolbar_tab != null && toolbar_tab.getTabCount() > 0 && this.tabIndex < toolbar_tab.getTabCount() && toolbar_tab.getTabAt(tabIndex) != null) {
            toolbar_tab.getTabAt(tabIndex).select();
        }
    }

    /**
     * Passes the operateType and assistId captured from the intent in onCreate.
     */
    public void goTargetPage() {
        Map<String, Object> map = new HashMap<>();
        map.put("operateType", operateType);
        map.put("assistId", assistId);
        open(InviteAssistActivity.class, map);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on a view with a 500 ms delay, so the four preference keys are removed after
        // onDestroy returns rather than during it.
        naviRightImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSp("assistId");
                removeSp("isMiddleLogin");
                removeSp("orderDetailId");
                removeSp("orderListIndex");
            }
        }, 500);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Reports an empty screen name for analytics.
        properties.put("$screen_name", "");
        return properties;
    }
}
