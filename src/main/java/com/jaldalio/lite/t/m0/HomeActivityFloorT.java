/*
 * Shows an activity or floor-card screen whose content depends on the intent `type`. Type 1 loads
 * a floor card through task 1, and any other type loads a promotion group through task 2. Both
 * paths fill a header banner, a tab strip and a view pager with one tab per category. When the
 * promotion response has `isEnd`, the tabbed area is hidden and a header view with a back-to-home
 * link sits above a three-span grid of recommended products, which is paged by task 4. `doTask`
 * builds each request, `taskDone` routes each result, and `page`, `loadMore`, `haveMore` and
 * `taskRunning` are shared between the scroll listener, `doTask(4)` and `taskDone` to track
 * recommendation paging.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.FloorViewPagerAdapter;
import com.jaldalio.lite.t.adapter.RecommendProductAdapter;
import com.jaldalio.lite.t.m0.fragment.FloorFragment;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.view.FocusHintView;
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
 * 首页专题
 */
public class HomeActivityFloorT extends AdsT implements ShopItemClickListener, RecycleViewScrollListener, ScreenAutoTracker {

    ImageView naviRightImg;
    TextView naviTitleTxt;
    ViewPager main_vp_container;
    RecyclerView mRecyclerView;
    TabLayout toolbar_tab;

    /**
     * One JSON object per category, appended in `initTabLayout` and handed to the pager adapter;
     * this class only appends to it and never clears it.
     */
    private List<JSONObject> tabTitles = new ArrayList<>();
    ImageView headerBgImg;
    RelativeLayout relativeLayout;
    private boolean isSingleRow;
    ImageView naviShareImg;
    /**
     * `categorys` is the tab source, read from "categorys" for type 1 and from
     * "pActivityProductGroup" otherwise; `mightLikeDatas` holds the recommended products gathered
     * across pages.
     */
    private JSONArray categorys, mightLikeDatas;
    /**
     * `activityData` is parsed from `requestParameter` only when type is not 1 and supplies the
     * activityId for task 2; `data` holds the latest successful payload of task 1 or 2.
     */
    private JSONObject activityData, data, storeData;
    private int type;
    public Map<String, JSONArray> allDatas = new HashMap<>();
    /**
     * `tabIndex` is the tab selected once tabs exist and is copied from `selectPos` (intent
     * "position"); `page` starts at 1 and only `doTask(4)` advances it.
     */
    private int tabIndex, page = 1, selectPos;
    private String orderFrom, shareIcon, shareUrl, floorCardId, entranceType, imgUrl, requestParameter, selectedProductId;
    /**
     * `haveMore` is true when the last recommendation page was non-empty, `loadMore` chooses
     * append over replace, `taskRunning` stops overlapping page loads, and `isSencondSet` makes
     * the share icon load only once.
     */
    private boolean haveMore, loadMore, taskRunning, isSencondSet;
    private View mHeaderView;
    private RecommendProductAdapter mRecommendProductAdapter;
    private FloorViewPagerAdapter vpAdapter;
    private ImageView activity_end_img;
    private TextView activity_end_txt;
    private TextView back_to_home_txt;
    private LinearLayout might_like_layout;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private FocusHintView mFocusHintView;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        showViewById(R.id.navi_right_layout);
        addTextViewByIdAndStr(R.id.navi_title_txt, getIntentString("title"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity_floor);

        naviRightImg = findViewById(R.id.navi_right_img);
        naviTitleTxt = findViewById(R.id.navi_title_txt);
        naviShareImg = findViewById(R.id.navi_right_second_img);
        toolbar_tab = findViewById(R.id.toolbar_tab);
        main_vp_container = findViewById(R.id.main_vp_container);
        headerBgImg = findViewById(R.id.store_bg_img);
        relativeLayout = findViewById(R.id.rl);
        mRecyclerView = findViewById(R.id.rv);


        initNaviHeadView();
        type = getIntentInt("type");
        floorCardId = getIntentString("floorCardId");
        entranceType = getIntentString("entranceType");
        imgUrl = getIntentString("img");
        selectPos = getIntentInt("position");
        requestParameter = getIntentString("requestParameter");
        orderFrom = getIntentString("orderFrom");


        main_vp_container.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(toolbar_tab));
        toolbar_tab.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(main_vp_container));

        // A style of 2 means single row, while 1, a missing key (`optInt` gives 0) or any other
        // value means double row.
        int cardListStyle =  App.getInstance().getBaseData().optInt("floorCardListStyle");
        if (cardListStyle == 1) {
            isSingleRow = false;
        }else if(cardListStyle==2){
            isSingleRow = true;
        } else {
            isSingleRow = false;
        }
        naviRightImg.setImageResource(isSingleRow ? R.drawable.single_row : R.drawable.double_line);
        // The chosen style is saved under "isSingleRow" here and again on each toggle in
        // `onNaviRightClick`.
        setSp("isSingleRow",isSingleRow);
        // For type 1, `activityData` stays null, so only task 1 may run; `refreshDatas` keeps to
        // this by mapping type 1 to task 1.
        if (type != 1) {
            activityData = AppUtil.toJsonObject(requestParameter);
        }

        refreshDatas();
    }

    private void setHeaderViewData(JSONObject jsonData) {
        hideViewId(R.id.drag_layout,true);
        showView(mRecyclerView);
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);//防止item交换位置

        mRecommendProductAdapter = new RecommendProductAdapter(this);
        // The wrapping adapter is what lets `RecyclerViewUtils.setHeaderView` place `mHeaderView`
        // above the product items.
        HeaderAndFooterRecyclerViewAdapter headerAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mRecommendProductAdapter);
        mRecyclerView.setAdapter(headerAndFooterRecyclerViewAdapter);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        mRecommendProductAdapter.setShopItemClickListener(this);

        mHeaderView = inflateView(R.layout.home_activity_header_view);
        activity_end_img = mHeaderView.findViewById(R.id.activity_end_img);
        activity_end_txt = mHeaderView.findViewById(R.id.activity_end_txt);
        back_to_home_txt = mHeaderView.findViewById(R.id.back_to_home_txt);
        might_like_layout = mHeaderView.findViewById(R.id.might_like_layout);
        back_to_home_txt.setText(jsonData.optString("backToHome"));
        //回到首页
        back_to_home_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // This runs each time `setHeaderViewData` is called, so the scroll listener is added once
        // per expired-activity result.
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Registering this activity makes the listener call back `onScrollPositon`, which
        // re-evaluates span assignments in the grid.
        mOnScrollListener.setRecycleViewScrollListener(this);

    }

    private void initTabLayout() {
        // Nothing is built until task 1 or 2 has stored a payload in `data`.
        if (AppUtil.isNull(data)) return;
        if (type == 1) {
            categorys = data.optJSONArray("categorys");
        } else {
            categorys = data.optJSONArray("pActivityProductGroup");
        }
        // The tab strip is hidden when `AppUtil.isNull` reports the category array and shown
        // otherwise, but the pager below is created either way.
        if (AppUtil.isNull(categorys)) {
            hideView(toolbar_tab, true);
        } else {
            showView(toolbar_tab);
        }
        if (categorys != null) {
            for (int i = 0; i < categorys.length(); i++) {
                JSONObject tabTitle = categorys.optJSONObject(i);
                tabTitles.add(tabTitle);
                // The tab label comes from "typeName" for floor cards and "nameEn" for promotion
                // groups.
                toolbar_tab.addTab(toolbar_tab.newTab().setText(tabTitle.optString(type == 1 ? "typeName" : "nameEn")));
            }
        }

        vpAdapter = new FloorViewPagerAdapter(getSupportFragmentManager(), this, tabTitles, activityData, floorCardId, type, entranceType);
        main_vp_container.setAdapter(vpAdapter);
        // The saved index is applied only if it is in range; for example, position 3 with 2 tabs
        // selects nothing, and the pager stays on its first page.
        if (toolbar_tab != null && toolbar_tab.getTabCount() > 0 && tabIndex < toolbar_tab.getTabCount() && toolbar_tab.getTabAt(tabIndex) != null) {
            toolbar_tab.getTabAt(tabIndex).select();
        }
    }

    @Override
    public void onNaviRightClick(View view) {
        isSingleRow=!isSingleRow;
        if(isSingleRow){
            naviRightImg.setImageResource(R.drawable.single_row);
        }else{
            naviRightImg.setImageResource(R.drawable.double_line);
        }
        setSp("isSingleRow",isSingleRow);
        // Each fragment the adapter has already created switches its layout, and positions with no
        // fragment yet are skipped.
        if(!AppUtil.isNull(categorys)){
            for(int i=0;categorys!=null&& i<categorys.length();i++){
                if(vpAdapter.getFragment(i)!=null){
                    ((FloorFragment)vpAdapter.getFragment(i)).switchLayout();
                }
            }
        }else{
            // An empty category array with a single-page adapter still has one fragment at index
            // 0, and that fragment is switched directly.
            if(categorys!=null&&categorys.length()==0&&vpAdapter!=null&&vpAdapter.getCount()==1){
                ((FloorFragment)vpAdapter.getFragment(0)).switchLayout();
            }
        }
    }

    /**
     * `share` is the icon URL: an empty value hides the second navi button, and the first
     * non-empty value is loaded once, while later calls only update the stored fields.
     */
    public void setShareMsg(String share, String shareUrl) {
        this.shareIcon = share;
        this.shareUrl = shareUrl;
        if (StringUtils.isEmpty(share)) {
            hideViewId(R.id.navi_right_second_layout, true);
        } else {
            if (!isSencondSet) {
                showViewById(R.id.navi_right_second_layout);
                Glide.with(this).load(share).into(naviShareImg);
                isSencondSet = true;
            }
        }
    }

    public void onNaviRightSecondClick(View view) {
        doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "活动");
        // Shares the latest `shareUrl` stored by `setShareMsg`, so a share before `setShareMsg`
        // runs passes null.
        showShareDialog(700, 0L, shareUrl, relativeLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the share dialog recorded a tap on a share image, the success dialog is shown and the
        // flag is reset so later resumes do not repeat it.
        if (shareCommonDialog != null && shareCommonDialog.isClickShareImg()) {
            showShareSuccessDialog(shareCommonDialog.getShareType());
            shareCommonDialog.setClickShareImg(false);
        }
    }

    private void updateImg(String leadUrl) {
        // The banner is full screen width with height width × 13 / 36; for example, a width of
        // 1080 gives a height of 390.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DeviceInfo.getScreenWidth(this), (int) (DeviceInfo.getScreenWidth(this) * 13 / 36f));
        headerBgImg.setLayoutParams(layoutParams);
        // The URL from the response wins, then the intent "img" URL; with neither, the banner is
        // hidden.
        if (StringUtils.isNotBlank(leadUrl)) {
            Glide.with(this).load(leadUrl).into(headerBgImg);
        } else {
            if (StringUtils.isBlank(imgUrl)) {
                hideView(headerBgImg,true);
            } else {
                showView(headerBgImg);
                Glide.with(this).load(imgUrl).into(headerBgImg);
            }
        }
    }

    private void refreshDatas() {
        int tast;
        if (type == 1) {
            tast = 1;
        } else {
            tast = 2;
        }
        // The initial request is issued by calling `doTask` directly with the chosen id.
        doTask(tast);
    }

    @Override
    protected void onDestroy() {
        // Cached tab data and the "STORE_INTENT_DATA" preference are cleared before the base class
        // tears down.
        allDatas.clear();
        removeSp("STORE_INTENT_DATA");
        super.onDestroy();
    }

    @Override
    public HttpResult doTask(int taskId, Object... arg) throws Exception {
        if (1 == taskId) {
            return HttpService.floorCArd(floorCardId);
        } else if (2 == taskId) {
            return HttpService.getPromotionGroupAndPage(activityData.optString("activityId"));
        } else if (4 == taskId) {
            // The page grows only when appending with more data known; the first load stays on
            // page 1, and the first scroll load asks for page 2, each page with size 30.
            if (loadMore && haveMore) {
                page++;
            }
            return HttpService.recommendProduct(page, 30L);
        }
        return super.doTask(taskId, arg);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // The flag is cleared first so that a failed or empty result still lets the next scroll
        // start a load.
        taskRunning = false;
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            // On a null result, only a task-4 append needs its page and footer rolled back.
            resetLoadMoreFooter(taskId);
            return;
        }
        if (result.isSuccess()) {
            if (1 == taskId) {
                data = AppUtil.toJsonObject((String) result.payload);
                updateImg(data.optString("img"));
                // The intent position is applied only after the tabs are rebuilt from fresh data.
                tabIndex = selectPos;
                initTabLayout();
            } else if (2 == taskId) {
                data = AppUtil.toJsonObject((String) result.payload);
                if (!AppUtil.isNull(result.rawJson)) {
                    JSONObject rawJson = result.rawJson;
                    // Recommendations are requested whenever the response asks for them, whether
                    // or not the activity has ended.
                    if(rawJson.optBoolean("needShowRecommend")){
                        executeWeb(4, null);
                    }
                    // An ended activity swaps the tabbed layout for the header-plus-grid view
                    // built from the raw JSON, including its "backToHome" label.
                    if (rawJson.optBoolean("isEnd")) {
                        setHeaderViewData(rawJson);
                        SensorsUtil.track("ActivityExpirationPageView");
                    } else {
                        showViewById(R.id.drag_layout);
                        hideView(mRecyclerView,true);
                        if (data != null) {
                            // A missing "pActivityPage" passes an empty string, which makes
                            // `updateImg` fall back to the intent image.
                            updateImg(AppUtil.isNull(data.optJSONObject("pActivityPage")) ? "" :
                                    data.optJSONObject("pActivityPage").optString("banner"));
                            tabIndex = selectPos;
                            initTabLayout();
                        }
                    }
                }

            } else if (4 == taskId) {
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                // A first or refresh load replaces the list, and a scroll load appends each item
                // of the new page to it.
                if (!loadMore) {
                    //下拉刷新 替换原数据
                    mightLikeDatas = datas;
                } else {
                    if (mightLikeDatas == null) {
                        mightLikeDatas = new JSONArray();
                    }
                    for (int i = 0; datas != null && i < datas.length(); i++) {
                        mightLikeDatas.put(datas.optJSONObject(i));
                    }
                }
                if (mightLikeDatas != null) {
                    int length = mightLikeDatas.length();
                }
                // An empty page sets `haveMore` false, which stops further scroll loads and lets
                // the footer show TheEnd.
                haveMore = datas.length() > 0;
                loadDatas();
            }
        } else {
            toast(result.returnMsg);
            resetLoadMoreFooter(taskId);
        }
        super.taskDone(taskId, result);
    }

    private void resetLoadMoreFooter(int taskId) {
        // A failed append undoes the page increment from `doTask(4)` (`haveMore` is unchanged
        // since then) and resets the footer to Normal so that scrolling can retry.
        if (4 == taskId && loadMore) {
            if (haveMore) page--;
            RecyclerViewStateUtils.setFooterViewState(HomeActivityFloorT.this, mRecyclerView, 0, LoadingFooter.State.Normal, null);
        }
    }

    private void loadDatas() {
        // Before `setHeaderViewData` creates the adapter, the fetched products are kept but not
        // shown.
        if (mightLikeDatas != null && mRecommendProductAdapter != null) {
            mRecommendProductAdapter.refreshDatas(mightLikeDatas);
            // The footer stays Normal while more pages exist or the list is empty, and it shows
            // TheEnd otherwise.
            if (haveMore || mRecommendProductAdapter.getItemCount() == 0) {
                RecyclerViewStateUtils.setFooterViewState(HomeActivityFloorT.this, mRecyclerView, 0, LoadingFooter.State.Normal, null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(HomeActivityFloorT.this, mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
            }
        }

    }

    @Override
    public void onShopItemClick(JSONObject data, Object... ext) {
        // The id key is chosen per item: "id" if it is non-blank, otherwise "productId".
        selectedProductId = data.optString(StringUtils.isNotBlank(data.optString("id")) ? "id" : "productId");
        Map<String, Object> extras = new HashMap<>();
        extras.put("orderFrom", orderFrom);
        extras.put("selectedProductId", selectedProductId);
        goProductDetailTest(extras);
    }

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // A load is already showing in the footer, so repeated scroll-end events are ignored.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                return;
            }

            // `loadMore` is set before the request so that `doTask` advances the page and
            // `taskDone` appends instead of replacing.
            if (!taskRunning && haveMore && isNetOk()) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(HomeActivityFloorT.this, mRecyclerView, 30,
                        LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(4, null);
            }
        }
    };


    public String getOrderFrom() {
        return orderFrom;
    }

    @Override
    public String getScreenUrl() {
        // No screen URL is reported to the tracking SDK.
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The tracked screen name is the current navi title text, which is set from the intent
        // "title".
        jsonObject.put("$screen_name",tvTxt(R.id.navi_title_txt));
        return jsonObject;
    }

    @Override
    public void onScrollPositon() {
        // With GAP_HANDLING_NONE the grid does not rebalance itself, so spans are re-evaluated on
        // each scroll callback.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
    }
}
