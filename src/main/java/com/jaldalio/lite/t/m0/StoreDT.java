/*
 * Shows one store's page: a header image, a contact button, and a tab bar linked to a ViewPager
 * with a fixed Home tab plus one tab per store category. Requests go through executeWeb with a tag
 * that doTask and taskDone both switch on. Tag 1 loads the store from the intent's sellerId and
 * fills the fields data, storeData and the tab lists that the menu and button handlers later read.
 * Tag 2 opens a chat. The SharedPreferences flag LoginSuccessBackStore is set in onActivityResult
 * and consumed by both Up and Back, which then clear the app cache and go to the main screen
 * instead of simply going back.
 */
package com.jaldalio.lite.t.m0;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.ViewPagerAdapter;
import com.jaldalio.lite.t.dialog.DialogSelectStoreCategory;
import com.jaldalio.lite.t.service.MenuClickListener;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.view.CartActionProvider;
import com.jaldalio.lite.t.view.SearchActionProvider;
import com.jaldalio.lite.t.view.ShareActionProvider;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情
 */
public class StoreDT extends AdsT implements ScreenAutoTracker,MenuClickListener,View.OnClickListener{
    /**
     * Used as the anchor view passed to showShareDialog when the share action fires.
     */
    CoordinatorLayout coordinatorLayout;
    private LinearLayout head_layout;
    private TabLayout toolbar_tab;
    private ViewPager main_vp_container;
    private CartActionProvider mCartActionProvider;
    /**
     * Category objects in the same order as their tabs after Home, so tab i+1 shows
     * tabTitles.get(i); the ViewPager adapter and the category dialog both index into it.
     */
    private List<JSONObject> tabTitles = new ArrayList<>();
    public Map<String, JSONArray> allDatas = new HashMap<>();
    ImageView whatsappImg;

    /**
     * The whole store-info response; stays null until request 1 succeeds, and the menu and button
     * handlers check it before acting.
     */
    private JSONObject data;
    /**
     * The "store" object from the response, replaced by an empty JSONObject when absent, so it is
     * non-null once data is set.
     */
    private JSONObject storeData;
    private JSONObject filterCategorys;
    private JSONArray tabTitlesDatas;
    private ViewPagerAdapter vpAdapter;
    private String sellerId;//店铺Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail);
        coordinatorLayout = findViewById(R.id.cdl);
        whatsappImg=findViewById(R.id.whatsapp_img);
        findViewById(R.id.whatsapp_img).setOnClickListener(this);
        findViewById(R.id.bt_store_category).setOnClickListener(this);
        findViewById(R.id.bt_store_info).setOnClickListener(this);
        // Sizes a spacer view to the status bar height and makes it transparent, so the layout
        // leaves room under the status bar.
        View statusView = findViewById(R.id.status_view);
        statusView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams statusLayoutParams = statusView.getLayoutParams();
        statusLayoutParams.height = AppService.getStatueBarHeight(this);
        statusView.setLayoutParams(statusLayoutParams);
        statusView.setBackgroundColor(Color.TRANSPARENT);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            // Enable the Up button
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        toolbar_tab = (TabLayout) findViewById(R.id.toolbar_tab);
        main_vp_container = (ViewPager) findViewById(R.id.main_vp_container);
        // These two listeners sync the tabs and pages both ways: swiping moves the tab indicator,
        // and tapping a tab moves the pager.
        main_vp_container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(toolbar_tab));
        toolbar_tab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(main_vp_container));
        // mCartActionProvider is only assigned in onCreateOptionsMenu, so the badge update waits
        // 200 ms. If the menu is still not built by then, the null check skips the update and the
        // badge is left unset. The count defaults to "0".
        toolbar_tab.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCartActionProvider!=null) {
                    mCartActionProvider.setCartCount(getSp("SP_CART_COUNT", "0"));
                }
            }
        }, 200);
        // Starts the store-info load (tag 1); tabs, header and contact button stay empty until
        // taskDone handles it.
        executeWeb(1, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem search_item = menu.findItem(R.id.menu_search);
        MenuItem cart_item = menu.findItem(R.id.menu_cart);
        MenuItem share_item = menu.findItem(R.id.menu_share);
        // The casts assume menu_main declares these three action providers; this activity is
        // passed to each as its click listener.
        SearchActionProvider searchActionProvider = (SearchActionProvider) MenuItemCompat.getActionProvider(search_item);
        searchActionProvider.setOnClickListener(this);

        mCartActionProvider = (CartActionProvider) MenuItemCompat.getActionProvider(cart_item);
        mCartActionProvider.setOnClickListener(this);

        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(share_item);
        shareActionProvider.setOnClickListener(this);

        /** Return true to display menu(true 创建是可见) */
        return true;
    }

    @Override
    public void onSearchClick() {
        Intent intent = new Intent(INSTANCE, StoreSearchT.class);
        // Uses the sellerId from the loaded store, not from the intent; before the load finishes
        // the extra is an empty string.
        String sellerId = storeData != null ? storeData.optString("sellerId") : "";
        intent.putExtra("sellerId", sellerId);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCartClick() {
        if (checkLoginAndRegStateFinsh()) {
            open(ShoppingCartT.class);
        }
    }

    @Override
    public void onShareClick() {
        // Share does nothing until the store has loaded and its shopUrl is non-blank.
        if(!AppUtil.isNull(data)){
            if (StringUtils.isNotBlank(data.optString("shopUrl"))){
                doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "店铺");
                showShareDialog(200, 0, data.optString("shopUrl"), coordinatorLayout);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the user comes back from a share target after tapping the share image, the success
        // dialog is shown once; resetting the flag stops it from reappearing on later resumes.
        if (null != shareCommonDialog && shareCommonDialog.isClickShareImg()){
            showShareSuccessDialog(shareCommonDialog.getShareType());
            shareCommonDialog.setClickShareImg(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Handling Up does not stop super.onOptionsItemSelected from also running below
                // for the same item.
                if (getSp("LoginSuccessBackStore",false)){
                    setSp("LoginSuccessBackStore",false);
                    App.INSTANCE.clearCache();
                    goMain();
                }else {
                    goBack();
                }
                break;
        }
        boolean result = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return result;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_store_category:
                SensorsUtil.track("StoreHomeFeaturesClick","StoreHomeFeaturesClick_ButtonName","StoreCategories");
                // The category picker opens only after request 1 has stored a non-empty
                // storeCategory array.
                if (isValidContext(this)&&!AppUtil.isNull(tabTitlesDatas)) {
                    new DialogSelectStoreCategory(this, tabTitlesDatas, new DialogSelectStoreCategory.CategoryListener() {
                        @Override
                        public void choseCategory(int position) {
                            // The position the dialog returns is used directly as an index into
                            // tabTitles. This works because tabTitles was filled from
                            // tabTitlesDatas in the same order.
                            ALog.i("TitlePositon"+tabTitles.get(position));
                            Map<String, Object> argMap = new HashMap<>();
                            argMap.put("ARG_PAGE",tabTitles.get(position));
                            argMap.put("ARG_PAGE1",data);
                            open(StoreCategoryActivity.class, argMap);
                        }
                    }).show();
                }
                break;
            case R.id.bt_store_info:
                SensorsUtil.track("StoreHomeFeaturesClick","StoreHomeFeaturesClick_ButtonName","StoreInfo");
                // Store info needs a storeInfoUrl object. Its title and url open the web view, and
                // the store's shopUrl plus a two-language prompt are passed as share content.
                if (!AppUtil.isNull(data)&&!AppUtil.isNull(data.optJSONObject("storeInfoUrl"))){
                    Map<String, Object> argMap = new HashMap<>();
                    argMap.put("title", data.optJSONObject("storeInfoUrl").optString("title"));
                    argMap.put("url", data.optJSONObject("storeInfoUrl").optString("url"));
                    argMap.put("moreShareContent", gl("Check out this cool store on JaldaLio","Voir ce super magasin dans JaldaLio ?")+"\n");
                    argMap.put("moreShareContentUrl",data.optString("shopUrl"));
                    argMap.put("moreType",1);
                    openWebView(argMap);
                }
                break;
            case R.id.whatsapp_img:
                SensorsUtil.track("ContactSellerClick","ContactSellerClick_page","店铺主页");
                SensorsUtil.track("StoreHomeFeaturesClick","StoreHomeFeaturesClick_ButtonName","ContactIM");
                if (!AppUtil.isNull(data)) {
                    // chatType 2 asks for confirmation and then hands off to WhatsApp. chatType 3
                    // checks login and then creates a chat (tag 2). Any other value does nothing
                    // beyond the tracking calls.
                    int chatType = data.optInt("chatType");
                    if (2 == chatType) {
                        if (isValidContext(this)) {
                            new AlertDialog.Builder(INSTANCE)
                                    .setMessage(getString(R.string.open_whatsapp_msg))
                                    .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    })
                                    .setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // data and whatsAppVO are checked again when Confirm
                                            // is tapped, because the dialog can be answered later.
                                            if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("whatsAppVO"))) {
                                                openWhatsApp(data.optJSONObject("whatsAppVO").optString("whatsAppAccount"), data.optJSONObject("whatsAppVO").optString("sayHi"), data.optJSONObject("whatsAppVO").optString("title"), data.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                            }
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    })
                                    .show();
                        }
                    } else if (3 == chatType) {
                        if (checkLoginAndRegState()) {
                            executeWeb(2, null);
                        }
                    }
                }
                break;
            default:
                break;
        }  SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request/result code pair sets the flag that later makes Up and Back go
        // to the main screen.
        if (requestCode==500&&resultCode==2010){
            setSp("LoginSuccessBackStore",true);
        }
    }

    @Override
    public HttpResult doTask(int requestTag, Object... params) throws Exception {
        if (1 == requestTag) {
            // Tag 1 sends the sellerId and browseStoreFrom extras from the launching intent.
            return HttpService.getStoreInfo(getIntentString("sellerId"),getIntentString("browseStoreFrom"));
        } else if (2 == requestTag) {
            // Reached only from the contact button after data is non-null. That happens only once
            // tag 1 has succeeded, which also set storeData.
            return HttpService.createChatFrame(storeData.optString("id"));
        }
        return super.doTask(requestTag, params);
    }

    @Override
    public void taskDone(int requestTag, HttpResult result) {
        // A null result shows the generic error and returns without calling super.taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (1 == requestTag) {
                data = AppUtil.toJsonObject((String) result.payload);
                storeData = data.optJSONObject("store");
                storeData = (storeData == null)? new JSONObject():storeData;
                // sortType is saved to SharedPreferences only when present; if it is absent, any
                // earlier saved value is kept.
                filterCategorys = data.optJSONObject("sortType");
                if (!AppUtil.isNull(filterCategorys)) {
                    setSp("SP_STORE_SORT_TYPE",filterCategorys.toString());
                }
                updateHeader();
                updateBottomWhatsapp();

                tabTitlesDatas = data.optJSONArray("storeCategory");
                // The Home tab is always added first, then one tab per category labelled with its
                // "value" field.
                toolbar_tab.addTab(toolbar_tab.newTab().setText("Home"));
                if (!AppUtil.isNull(tabTitlesDatas)){
                    for (int i = 0; i < tabTitlesDatas.length(); i++) {
                        tabTitles.add(tabTitlesDatas.optJSONObject(i));
                        toolbar_tab.addTab(toolbar_tab.newTab().setText(tabTitlesDatas.optJSONObject(i).optString("value")));
                    }
                }
                // The intent's goStoreTag and browseStoreFrom are copied into data, so the pages
                // built by the adapter can read them from the same object.
                addKeyValue2JsonObject(data, "goStoreTag", getIntentInt("goStoreTag"));
                addKeyValue2JsonObject(data, "browseStoreFrom", getIntentString("browseStoreFrom"));
                // Without storeCategory the adapter holds the Home page alone.
                vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this, tabTitles, data);
                main_vp_container.setAdapter(vpAdapter);
            } else if (2 == requestTag){
                // A successful chat request opens the chat screen with the parsed payload and
                // returns without calling super.taskDone.
                open(JaldalioChatT.class, "data", AppUtil.toJsonObject((String) result.payload));
                return;
            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(requestTag, result);
    }

    /**
     * Chooses the contact icon. For chatType 2, whatsAppVO needs both a non-blank account and a
     * non-blank image URL. For chatType 3, jaldaLioChatVO needs a chatIcon. Every other case hides
     * the button. For example, chatType 2 with a blank whatsAppAccount hides it even if the image
     * URL is set.
     */
    private void updateBottomWhatsapp() {
        if(!AppUtil.isNull(data)){
            int chatType = data.optInt("chatType");

            if (2 == chatType) {
                if (!AppUtil.isNull(data.optJSONObject("whatsAppVO"))) {
                    if (StringUtils.isBlank(data.optJSONObject("whatsAppVO").optString("whatsAppAccount")) || StringUtils.isBlank(data.optJSONObject("whatsAppVO").optString("whatsAppAccountImgURL"))) {
                        hideView(whatsappImg, true);
                    } else {
                        showView(whatsappImg);
                        Glide.with(this).load(data.optJSONObject("whatsAppVO").optString("whatsAppAccountImgURL")).into(whatsappImg);
                    }
                } else {
                    hideViewId(R.id.whatsapp_img, true);
                }
            } else if (3 == chatType) {
                if (!AppUtil.isNull(data.optJSONObject("jaldaLioChatVO"))) {
                    if (StringUtils.isBlank(data.optJSONObject("jaldaLioChatVO").optString("chatIcon"))) {
                        hideView(whatsappImg, true);
                    } else {
                        showView(whatsappImg);
                        Glide.with(this).load(data.optJSONObject("jaldaLioChatVO").optString("chatIcon")).into(whatsappImg);
                    }
                } else {
                    hideViewId(R.id.whatsapp_img, true);
                }
            } else {
                hideView(whatsappImg, true);
            }
      }else{
            hideView(whatsappImg, true);
        }
    }

    /**
     * storeData is non-null here because taskDone replaces a missing store with an empty object; a
     * blank image URL leaves the placeholder showing.
     */
    private void updateHeader() {
        ImageView mStoreHeaderImg = (ImageView) findViewById(R.id.iv_store_header);
        Glide.with(this).load(storeData.optString("storeProfileImg"))
            .placeholder(R.drawable.store_bg_mask).into(mStoreHeaderImg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back follows the same flag path as Up. It clears the flag first, so only the first Back
        // after that login result redirects to the main screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSp("LoginSuccessBackStore",false)) {
            setSp("LoginSuccessBackStore",false);
            App.INSTANCE.clearCache();
            goMain();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }}

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // gl picks between the two language strings. storeId is added only when the intent carries
        // a non-blank sellerId.
        properties.put("$screen_name", gl("Store","Boutique"));
        if(StringUtils.isNotBlank(getIntentString("sellerId"))) {
            properties.put("storeId", getIntentString("sellerId"));
        }
        return properties;
    }

    @Override
    protected int setStatusColorId() {
        // Transparent, matching the transparent status-bar spacer set up in onCreate.
        return R.color.transparent;
    }
}
