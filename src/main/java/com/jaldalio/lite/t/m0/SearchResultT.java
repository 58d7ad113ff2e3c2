/*
 * Shows product results either for a keyword search or for a category browse, and switches to a
 * two-column list of recommended products when a search comes back empty. onCreate reads the mode,
 * keyword and category from the intent, builds both list adapters and starts the first page load.
 * Pull-to-refresh, the end-of-list scroll listener, the sort pop-up, the filter drawer and the
 * outer filter chips all either reset or advance the page and call executeWeb with a task id.
 * doTask builds the request for that id. taskDone merges the page into datas or assumeLikeDatas,
 * and loadDatas or loadAssumeDatas pushes the result into the adapters and sets the footer. The
 * shared flags taskRunning, loadMore and haveMore gate new list requests and decide whether a
 * response replaces the list or is appended to it.
 */
package com.jaldalio.lite.t.m0;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.util.ToastUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.ClickCategoryNameFromSearchListener;
import com.jaldalio.lite.core.DataStatusChangedListener;
import com.jaldalio.lite.core.GoSearchSimilarListener;
import com.jaldalio.lite.core.GoSearchWishListListener;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.OutFilterAdapter;
import com.jaldalio.lite.t.adapter.SearchResultLinearLayoutAdapter;
import com.jaldalio.lite.t.adapter.SearchResultStaggerAdapter;
import com.jaldalio.lite.t.dialog.DialogAccountRecommend;
import com.jaldalio.lite.t.dialog.SearchFilterPricePop;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.sub.AboutUsT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.jaldalio.lite.t.util.TimeCountForNoHandler;
import com.jaldalio.lite.t.view.RightSideslipLay;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback target for both list adapters, the sort pop-up, the outer filter adapter
 * and the scroll listener, so item clicks, wish-list toggles, long-press masks and sort changes
 * all land on this activity's shared state.
 */
public class SearchResultT extends BaseT implements SearchFilterPricePop.CategorySelectListener, GoSearchSimilarListener,
        ShopItemClickListener, DataStatusChangedListener, ScreenAutoTracker, RecycleViewScrollListener,
        GoSearchWishListListener, OutFilterAdapter.OutFilterListener,
        ClickCategoryNameFromSearchListener {
    /**
     * Shown as the page title and sent as keyWord in tasks 10 and 20; clickCategoryNameFromSearch
     * replaces it before task 30.
     */
    public String keyword;
    /**
     * Current category filter, first parsed from the intent and later replaced by the drawer's
     * apply callback; its categoryId is used only when belongCategory is blank.
     */
    private JSONObject allCategory;
    private JSONObject category;
    /**
     * Sort options read from base data under searchSortKey; the first entry is treated as the
     * default order and starts out marked selected.
     */
    private JSONArray categorys;
    private ImageView headerBgImg;
    /**
     * Created lazily on the first tap of the sort bar and reused afterwards.
     */
    private SearchFilterPricePop mSearchFilterPricePop;
    /**
     * Drawer filter panel, built once from the first successful list response and kept for the
     * life of the page.
     */
    private RightSideslipLay menuHeaderView;
    /**
     * Header holding the banner, the no-data hint and the recommendation title; it is re-attached
     * every time the adapter is swapped, because each swap wraps a new header-and-footer adapter.
     */
    private View mHeaderView;
    private LinearLayout noDatasLayout;
    private ImageView noDatasImg;
    private String pageFrom;

    /**
     * Accumulated search results across pages; item i corresponds to list position i + 1 because
     * position 0 is the header.
     */
    private JSONArray datas;
    private String selectedProductId;
    private SearchResultLinearLayoutAdapter linearLayoutAdapter;
    private SearchResultStaggerAdapter staggerAdapter;
    /**
     * True selects the two-column staggered grid, false the single-column list.
     */
    private boolean isTwoRow;
    /**
     * First entry of the last response's searchBanners; its target decides what a banner tap
     * opens.
     */
    private JSONObject banner;
    /**
     * Item whose mask is hidden when the similar-products web page returns result code 200.
     */
    private JSONObject select2SearchSimilarData;
    private LinearLayout mightLikeLayout;
    /**
     * Recommended products shown in no-data mode, appended page by page through task 4.
     */
    private JSONArray assumeLikeDatas;
    /**
     * Product whose wish-list state tasks 11 and 12 change; set just before either task is
     * started.
     */
    private JSONObject product;
    /**
     * Current sort option; its key is sent as searchSortType in tasks 10 and 20.
     */
    private JSONObject selectCategory;
    /**
     * True while the last refresh found no results, so the list shows recommendations and paging
     * goes to task 4.
     */
    private boolean isFromNoData;
    private long requestTime;
    /**
     * Built from requestTime in task 20 and passed, together with it, to doInterfaceSensorsTask
     * when the response arrives, so the timing event matches its request.
     */
    private String efficientKey;


    private IconicsDrawable singleRowImg;
    private IconicsDrawable doubleLineImg;

    /**
     * Position-to-option map of the outer filter chips; the LinkedHashMap keeps the response
     * order, so map2StringFilter lists the selected ids in that order.
     */
    private Map<Integer, JSONObject> outFilterMap = new LinkedHashMap<>();
    private OutFilterAdapter outFilterAdapter;
    /**
     * Comma-joined ids of the selected outer filter chips, sent as searchOptionItems when not
     * blank.
     */
    private String selectSearchOptionItems;


    ImageView scrollTopImg;
    FrameLayout mRootView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    TextView sortTxt;
    TextView filterTxt;
    DrawerLayout drawer;
    TextView cartAmountTxt;
    ImageView switchStyleImg;
    TextView searchTxt;
    LinearLayout navigationView;


    /**
     * 1-based result page; a refresh sets it to 1, and doTask adds one only for a next-page
     * request while haveMore is true.
     */
    private int page = 1;
    private int assumePage = 1;
    /**
     * Price bounds from the drawer, kept as strings and parsed with Integer.parseInt in doTask.
     */
    private String lowestPrice;
    private String highestPrice;
    private JSONArray uploadDatas;
    private String switchValue;
    private String transValue;
    ImageView searchResultTopBgImg;
    /**
     * Category id from the intent; when not blank it takes priority over allCategory's categoryId
     * in both list requests.
     */
    private String belongCategory;
    private String categoryName;
    /**
     * Chooses task 20 (category query) over task 10 (keyword search) for every refresh and next
     * page.
     */
    private boolean isFromCategory;
    /**
     * Long-press mask state: the pressed item and its list position, kept so the mask can be
     * cleared once the item scrolls out of view.
     */
    private boolean isLongClick;
    private JSONObject longClick4Data;
    private int longClickPosition;
    /**
     * Attribute filter from the intent; when present, task 10 sends it instead of the global
     * filter attributes.
     */
    private String caAttribute;
    private long startTime;
    private String orderFromTag;
    private String pds;
    private IconicsDrawable filterImg;
    private IconicsDrawable filteredImg;
    /**
     * True while the last list page returned at least one item; gates paging and picks the TheEnd
     * footer.
     */
    private boolean haveMore;
    /**
     * True for a next-page request, whose items are appended; false for a refresh, which replaces
     * the list.
     */
    private boolean loadMore;
    /**
     * Category passed in the intent, kept even after the drawer replaces allCategory, so the
     * order-from tag still names the category the page was opened with.
     */
    private JSONObject fromCategoryData;

    RecyclerView outFilterRv;
    /**
     * Restarts the list at page 1 for the current mode; refreshDatas calls it directly, so
     * filters, sort changes and login results all reload through here.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner may already be on (refreshDatas turns it on first), so it is switched
            // off when the request cannot start.
            if (taskRunning || !isNetOk()) {
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
            loadMore = false;
            taskRunning = true;
            page = 1;
            assumePage = 1;
            if (isFromCategory) {
                executeWeb(20, null);
            } else {
                startTime = System.currentTimeMillis();
                executeWeb(10, null);
            }
        }
    };

    /**
     * Page number of the request being built, read in taskDone to decide whether the outer filter
     * row may be hidden.
     */
    private int currentPage;

    /**
     * Fires when the list is scrolled to its end and requests the next page of whichever list is
     * showing.
     */
    private EndlessRecyclerOnScrollListener mHeadScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecyclerView);
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@Cundongthe state is Loading, just wait..");
                return;
            }
            // Stops here while a request runs, when the last page was empty, or when offline; the
            // footer stays as it was.
            if (taskRunning || !haveMore || !isNetOk()) {
                return;
            }
            // 设置footer为 loading状态
            RecyclerViewStateUtils.setFooterViewState(SearchResultT.this, mRecyclerView,
                    20,
                    LoadingFooter.State.Loading,
                    null);
            loadMore = true;
            taskRunning = true;
            // In no-data mode the list holds recommendations, so the next page comes from task 4,
            // not from search.
            if (isFromNoData) {
                executeWeb(4, null);
            } else {
                if (isFromCategory) {
                    executeWeb(20, null);
                } else {
                    startTime = System.currentTimeMillis();
                    executeWeb(10, null);
                }
            }
        }
    };

    /**
     * Title shows the keyword; for a category entry without a name, categoryName falls back to the
     * parent category's name from allCategory, or "" when there is no parent.
     */
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        if (isFromCategory) {
            if (!StringUtils.isNotEmpty(categoryName)) {
                JSONObject parentCategoy = allCategory.optJSONObject("parentCategory");
                categoryName = parentCategoy == null ? "" : parentCategoy.optString("categoryName");
            }
        }
        addTextViewByIdAndStr(R.id.navi_title_txt, keyword);
    }


    /**
     * The cart opens only after the login and registration check passes.
     */
    @Override
    public void onNaviRightClick(View view) {
        if (checkLoginAndRegState()) {
            open(ShoppingCartT.class);
        }
    }

    /**
     * When a login returned to this page (flag set in onActivityResult), back clears the app cache
     * and goes to the main screen, clearing the flag; otherwise it is a normal back. Either way
     * the search input page is dropped from the task stack.
     */
    @Override
    public void onNaviLeftClick(View view) {
        if (getSp("LoginSuccessBackSearch", false)) {
            setSp("LoginSuccessBackSearch", false);
            App.INSTANCE.clearCache();
            goMain();
        } else {
            goBack();
        }
        //清除SearchT
        if (tTaskManager.containsName("SearchT")) {
            tTaskManager.removeActivity("SearchT");
        }

    }

    /**
     * Reopens the search input page with the current keyword and, for category pages, the category
     * name and id: allCategory's categoryId when present, else belongCategory, else "".
     */
    public void onNaviSearchClick(View view) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        if (isFromCategory) {
            params.put("isFromCategory", isFromCategory);
            params.put("categoryName", categoryName);
            String belongCategoryId = "";
            if (AppUtil.isNull(allCategory)) {
                if (StringUtils.isNotEmpty(belongCategory)) {
                    belongCategoryId = belongCategory;
                }
            } else {
                belongCategoryId = allCategory.optString("categoryId");
            }
            params.put("belongCategory", belongCategoryId);
        }
        //查询搜索,清除之前缓存
        if (tTaskManager.containsName("SearchT")) {
            tTaskManager.removeActivity("SearchT");
        }
        //清除筛选缓存,取消筛选内容缓存
        App.getInstance().getFilterAttriDatas().clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tapped view is shared with the next page under the transition name "searchBtn"
            // on Lollipop and later; older systems open it without the animation.
            ActivityOptions optionsCompat = ActivityOptions.makeSceneTransitionAnimation(this, view, "searchBtn");
            open(SearchT.class, params, optionsCompat.toBundle());
        } else {
            open(SearchT.class, params);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // Leaving the page also drops the global filter attributes so they do not carry into
        // another result page.
        App.getInstance().getFilterAttriDatas().clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mRootView = findViewById(R.id.root_view);
        scrollTopImg = findViewById(R.id.scroll_top_img);
        switchStyleImg = findViewById(R.id.switch_style_img);
        mSwipeRefreshLayout =  findViewById(R.id.srl_result);
        mRecyclerView = findViewById(R.id.rv_result);
        sortTxt = findViewById(R.id.sort_txt);
        filterTxt = findViewById(R.id.filter_txt);
        cartAmountTxt = findViewById(R.id.shopping_cart_amount_txt);
        searchTxt = findViewById(R.id.navi_title_txt);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        searchResultTopBgImg = findViewById(R.id.search_result_top_bg);
        outFilterRv = findViewById(R.id.rv_out_filter);

        // The status bar spacer is sized to the real status bar height; the top background covers
        // that height plus the 56dp toolbar.
        View mStatusBar = findViewById(R.id.status_view);
        mStatusBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mStatusBar.getLayoutParams();
        layoutParams.height = AppService.getStatueBarHeight(this);
        mStatusBar.setLayoutParams(layoutParams);
        mStatusBar.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) searchResultTopBgImg.getLayoutParams();
        imgParams.height = AppService.getStatueBarHeight(this) + DensityUtil.dip2px(this, 56.0F);
        searchResultTopBgImg.setLayoutParams(imgParams);
        //删除搜索条件类型
        removeSp("searchFilterCategory");

        // Base data floorCardListStyle 2 starts in two columns; 1 or any other value starts as a
        // single column.
        int cardListStyle = App.getInstance().getBaseData().optInt("floorCardListStyle");
        if (cardListStyle == 1) {
            isTwoRow = false;
        } else if (cardListStyle == 2) {
            isTwoRow = true;
        } else {
            isTwoRow = false;
        }
        keyword = getIntentString("keyword");
        isFromCategory = getIntentBoolean("isFromCategory");
        // Both fields start as the same object; the drawer later replaces only allCategory, so
        // fromCategoryData keeps the entry category.
        allCategory = fromCategoryData = AppUtil.toJsonObject(getIntentString("allCategory"));
        categoryName = getIntentString("categoryName");
        belongCategory = getIntentString("belongCategory");
        caAttribute = getIntentString("caAttribute");
        pageFrom = getIntentString("pageFrom");
        // Must run after isFromCategory, allCategory and categoryName are read, since it uses all
        // three.
        initNaviHeadView();
        categorys =gDatas4Base("searchSortKey");
        // Only seeds the paging gate; every list response sets haveMore again.
        haveMore = getIntentBoolean("haveMore");

        // The drawer is locked closed at the end edge, so it cannot be swiped open and only
        // openMenu shows it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,GravityCompat.END);
        if (categorys != null) {
            for (int i = 0; categorys != null && i < categorys.length(); i++) {
                if (i == 0) {
                    addKeyValue2JsonObject(categorys.optJSONObject(i), "selected", true);
                } else {
                    addKeyValue2JsonObject(categorys.optJSONObject(i), "selected", false);
                }
            }
        }
        // The first sort option is the starting sort; with no options, selectCategory is null and
        // tasks 10 and 20 send sort key 0.
        selectCategory = categorys != null ? categorys.optJSONObject(0) : null;
        sortTxt.setText(selectCategory != null ? selectCategory.optString("value") : "");

        findViewById(R.id.sort_layout).setOnClickListener(this);
        findViewById(R.id.filter_txt).setOnClickListener(this);
        switchStyleImg.setOnClickListener(this);
        scrollTopImg.setOnClickListener(this);
        initViewFont(cartAmountTxt);
        cartAmountTxt.getPaint().setFakeBoldText(true);
        // The outer filter row is set up empty; taskDone fills it from optionSearchFilterItems.
        initOutFilter();
        // Colors the filter button from the current drawer values and global attributes, orange
        // when any filter is set.
        updateFilterStatus1();
        String searchInputTip = App.getInstance().getBaseData().optString("searchInputTip");
        searchTxt.setHint(searchInputTip);
        searchTxt.getPaint().setFakeBoldText(true);

        scrollTopImg.setVisibility(View.GONE);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);


        // The header is inflated once and shared by both layouts.
        mHeaderView = inflateView(R.layout.store_detail_header_view2);
        headerBgImg = mHeaderView.findViewById(R.id.store_bg_img);
        noDatasLayout = mHeaderView.findViewById(R.id.no_data_hint_layout);
        noDatasImg = mHeaderView.findViewById(R.id.no_data_hint_img);
        mightLikeLayout = mHeaderView.findViewById(R.id.might_like_layout);
        showNoDataHint(false);

        // Both adapters are built and fed the same data, so switching layout only swaps which one
        // is attached, with no reload.
        linearLayoutAdapter = new SearchResultLinearLayoutAdapter(this);
        linearLayoutAdapter.setShopItemClickListener(this);
        linearLayoutAdapter.setGoSearchSimilarListener(this);
        linearLayoutAdapter.setmGoSearchWishListListener(this);
        linearLayoutAdapter.setSearchSimilarStatus(true);
        linearLayoutAdapter.setDataStatusChangedListener(this);
        linearLayoutAdapter.setClickCategoryNameFromSearchListener(this);

        staggerAdapter = new SearchResultStaggerAdapter(this);
        staggerAdapter.setShopItemClickListener(this);
        staggerAdapter.setGoSearchSimilarListener(this);
        staggerAdapter.setmGoSearchWishListListener(this);
        staggerAdapter.setSearchSimilarStatus(true);
        staggerAdapter.setDataStatusChangedListener(this);
        staggerAdapter.setClickCategoryNameFromSearchListener(this);

        singleRowImg = new IconicsDrawable(INSTANCE)
                .icon(EcIconics.kuu_md_btn_2law).color(getResources().getColor(R.color.color_77)).sizeDp(20);
        doubleLineImg = new IconicsDrawable(INSTANCE).icon(EcIconics.kuu_md_btn_1law)
                .color(getResources().getColor(R.color.color_77)).sizeDp(20);
        // Same filter icon in grey and orange for the unfiltered and filtered states.
        filterImg = new IconicsDrawable(INSTANCE).icon(EcIconics.kuu_md_btn_filtered)
                .color(getResources().getColor(R.color.color_77)).sizeDp(20);
        filteredImg = new IconicsDrawable(INSTANCE).icon(EcIconics.kuu_md_btn_filtered)
                .color(getResources().getColor(R.color.orange)).sizeDp(20);
        //构造面板
        if (isTwoRow) {
            switchStyleImg.setImageDrawable(doubleLineImg);
            HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(staggerAdapter);
            mRecyclerView.setAdapter(adapter);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
            mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        } else {
            switchStyleImg.setImageDrawable(singleRowImg);
            HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(linearLayoutAdapter);
            mRecyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
        }
        // Lets the scroll listener call onScrollPositon, which drives the scroll-to-top button and
        // clears long-press masks.
        mHeadScrollListener.setRecycleViewScrollListener(this);
        mRecyclerView.addOnScrollListener(mHeadScrollListener);

        // datas is still null here, so this starts the first refresh.
        loadDatas();

        headerBgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // orderFromTag has to be computed first because the banner's orderFrom is built
                // from it.
                initOrderFromTag();
                String orderFrom = orderFromTag + "_FromBanner";
                if (banner != null) {
                    String target = banner.optString("target");
                    // A banner with no target only records the click.
                    if (StringUtils.isBlank(target)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    String bannerName = banner.optString("title");
                    SensorsUtil.track("SearchResultsBannerclick", "SearchResultsBannerclick_BannerName", bannerName);
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", bannerName);
                    params.put("url", target);
                    // Targets starting with "banner" open a native page. http and https targets
                    // open in the web view, tagged with orderFrom. Other targets do nothing unless
                    // they contain "aboutJaldalio".
                    if (target.startsWith("banner")) {
                        goNativePage(target, orderFrom, 0);
                    } else if (target.startsWith("http") || target.startsWith("https")) {
                        params.put("orderFrom", orderFrom);
                        openWebView(params);
                    } else if (target.contains("aboutJaldalio")) {
                        open(AboutUsT.class);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Reports each product impression to the log service when its row leaves the screen, with
        // the time it was visible.
        RecycleViewExposureTrack.getInstance().init(mRecyclerView).startTrack(getLifecycle(), new RecycleViewExposureTrack.ItemExposeListener() {
            @Override
            public void onItemViewVisible(int showIndex) {
            }

            @Override
            public void onItemViewInvisible(int hideIndex, long duration) {
                if (isFromNoData) {
                    uploadDatas = assumeLikeDatas;
                } else {
                    uploadDatas = datas;
                }
                if (AppUtil.isNull(uploadDatas)) {
                    return;
                }
                // The hidden index is looked up in the list on screen: recommendations in no-data
                // mode, search results otherwise. Index 0 is the header view, so index 1 is the
                // first item, sent as "1".
                JSONObject data = uploadDatas.optJSONObject(hideIndex - 1);
                if (data != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("GetProductImp_position", hideIndex + "");
                    map.put("GetProductImp_browseFrom", getBrowseFrom());
                    map.put("GetProductImp_duration", duration + "");
                    // Hot-keyword rows are not real products, so they report a fixed product id.
                    if ("HOT_KEY".equals(data.optString("showType"))) {
                        map.put("GetProductImp_productId", "000000");
                    } else {
                        map.put("GetProductImp_productId", data.optString("id"));
                    }
                    map.put("GetProductImp_productNo", data.optString("productNo"));
                    map.put("GetProductImp_storeId", data.optString("storeId"));
                    LogServiceUtils.getInstance().send(map);
                }
            }
        });
        EventBus.getDefault().register(this);

        // When the page timer finishes, the app asks for an account recommendation; the reply
        // comes back later through onEvent.
        if(getTimeCountForNoHandler()!=null){
            getTimeCountForNoHandler().setOnTimeFinishListener(new TimeCountForNoHandler.OnTimeFinishListener(){
                @Override
                public void onTimeFinish() {
                    App.INSTANCE.tryFetchAccountRecommendProduct(1017);
                }
            });
        }
    }

    /**
     * Label for where the user browsed from. Example: a plain search for "shoes" gives
     * "Search_common_shoes". For a category with one-level "A", two-level "B" and a blank
     * three-level, it gives "Categories_A_B". It gives "" when both or neither of the two- and
     * three-level extras are set.
     */
    private String getBrowseFrom() {
        if (isFromNoData) {
            if (StringUtils.isNotBlank(keyword)) {
                return String.format("%s_%s", "Recommend_SearchNull", keyword);
            } else {
                return "Recommend_SearchNull";
            }
        } else if (isFromCategory) {
            if (StringUtils.isBlank(getIntentString("threeLevelSearchType")) && StringUtils.isNotBlank(getIntentString("twoLevelSearchType"))) {
                return String.format("Categories_%s_%s", getIntentString("oneLevelSearchType"), getIntentString("twoLevelSearchType"));
            } else if (StringUtils.isNotBlank(getIntentString("threeLevelSearchType")) && StringUtils.isBlank(getIntentString("twoLevelSearchType"))) {
                return String.format("Categories_%s_%s", getIntentString("oneLevelSearchType"), getIntentString("threeLevelSearchType"));
            } else {
                return "";
            }
        } else {
            return String.format("Search_common_%s", keyword);
        }
    }

    /**
     * The outer filter chips sit in one horizontally scrolling row; the adapter starts with no
     * data.
     */
    private void initOutFilter() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        outFilterRv.setLayoutManager(staggeredGridLayoutManager);
        outFilterAdapter = new OutFilterAdapter(this, null, null, this);
        outFilterRv.setAdapter(outFilterAdapter);
    }

    /**
     * Records the long-pressed item and its position so onScrollPositon can clear its mask when it
     * scrolls away, then redraws both adapters.
     */
    @Override
    public void dataChanged(JSONObject jsonObject, int position) {
        isLongClick = true;
        longClick4Data = jsonObject;
        longClickPosition = position;

        linearLayoutAdapter.notifyDataSetChanged();
        staggerAdapter.notifyDataSetChanged();
    }

    private void updateFilterStatus() {
        if (isFromCategory && StringUtils.isNotEmpty(categoryName)) {
            filterTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_filter_pressed, 0, 0, 0);
            filterTxt.setTextColor(getResources().getColor(R.color.orange));
        } else {
            filterTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_filter, 0, 0, 0);
            filterTxt.setTextColor(getResources().getColor(R.color.color_77));
        }
    }


    public void closeMenu() {
        drawer.closeDrawer(GravityCompat.END);
    }


    public void openMenu() {
        drawer.openDrawer(GravityCompat.END);
    }

    /**
     * The back key after a login that came from a product page (flag LoginSuccessBackProduct)
     * clears the flag and the cache, goes to the main screen and consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSp("LoginSuccessBackProduct", false)) {
                setSp("LoginSuccessBackProduct", false);
                App.INSTANCE.clearCache();
                goMain();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.sort_layout) {
            // Sorting is ignored in no-data mode, because the list then holds recommendations.
            if (isFromNoData) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (mSearchFilterPricePop == null) {
                // A missing option list becomes an empty array so the pop-up can still be built.
                categorys = categorys != null ? categorys : new JSONArray();
                mSearchFilterPricePop = new SearchFilterPricePop(this, this, categorys);
                mSearchFilterPricePop.refreshData(categorys);
            }
            if (!mSearchFilterPricePop.isShowing()) {
                mSearchFilterPricePop.showAsDropDown(findViewById(R.id.sort_filter_layout));
            }
        } else if (v.getId() == R.id.filter_txt) {
            // The drawer opens only once a category list has been stored under
            // searchFilterCategory, which taskDone does from the first list response or from task
            // 5.
            String result = getSp("searchFilterCategory", "");
            if (StringUtils.isNotBlank(result)) {
                openMenu();
            }
        } else if (v.getId() == R.id.scroll_top_img) {
            mRecyclerView.scrollToPosition(0);
            scrollTopImg.setVisibility(View.GONE);
        } else if (v.getId() == R.id.switch_style_img) {
            // The layout switch is ignored in no-data mode, which always uses two columns.
            if (isFromNoData) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Flips the layout and rebuilds the adapter, layout manager and header as onCreate
            // does, then reports the chosen style; position resets, so the scroll-to-top button
            // hides.
            isTwoRow = !isTwoRow;
            if (isTwoRow) {
                switchStyleImg.setImageDrawable(doubleLineImg);
                HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(staggerAdapter);
                mRecyclerView.setAdapter(adapter);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
                doSwitchStyleSensorsTask("平铺");
            } else {
                switchStyleImg.setImageDrawable(singleRowImg);
                HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(linearLayoutAdapter);
                mRecyclerView.setAdapter(adapter);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(linearLayoutManager);
                RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
                doSwitchStyleSensorsTask("列表");
            }
            scrollTopImg.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends one analytics event named SearchResultsPageArrangementButtonClick with the property
     * SearchResultsPageArrangementButtonClick_Type set to the style label.
     */
    public void doSwitchStyleSensorsTask(String styleType) {
        String sensorsEventName = "SearchResultsPageArrangementButtonClick";
        String propertyName = sensorsEventName + "_" + "Type";
        SensorsUtil.track(sensorsEventName, propertyName, styleType);
    }


    /**
     * The hint image is picked from the isCantDistribution extra on every call, even when the hint
     * is being hidden.
     */
    private void showNoDataHint(boolean isShow) {
        noDatasLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        //是否限制配送界面
        if (getIntentBoolean("isCantDistribution")) {
            noDatasImg.setImageResource(R.drawable.no_merchandise_image);
        } else {
            noDatasImg.setImageResource(R.drawable.serach_no_results_image);
        }
    }

    /**
     * Pushes datas into both adapters and sets the footer. Example: 20 items loaded and the next
     * page returned 0, so haveMore is false and the footer shows TheEnd. With no data at all, it
     * starts a refresh instead.
     */
    private void loadDatas() {
        if (!AppUtil.isNull(datas)) {
            linearLayoutAdapter.refreshDatas(datas);
            staggerAdapter.refreshDatas(datas);
            if (!haveMore&&staggerAdapter.getItemCount()!=0) {
                RecyclerViewStateUtils.setFooterViewState(SearchResultT.this, mRecyclerView,
                        0,
                        LoadingFooter.State.TheEnd,
                        null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(SearchResultT.this, mRecyclerView,
                        0,
                        LoadingFooter.State.Normal,
                        null);
            }
        } else {
            refreshDatas();
        }
    }

    /**
     * In no-data mode only the staggered adapter gets the recommendations, and the title above
     * them is shown; with nothing to show, the title is hidden.
     */
    private void loadAssumeDatas() {
        if (!AppUtil.isNull(assumeLikeDatas)) {
            showView(mightLikeLayout);
            staggerAdapter.refreshDatas(assumeLikeDatas, true);
            if (!haveMore&&staggerAdapter.getItemCount()!=0) {
                RecyclerViewStateUtils.setFooterViewState(SearchResultT.this, mRecyclerView,
                        20,
                        LoadingFooter.State.TheEnd,
                        null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(SearchResultT.this, mRecyclerView,
                        20,
                        LoadingFooter.State.Normal,
                        null);
            }
        } else {
            hideView(mightLikeLayout, true);
        }
    }

    /**
     * Joins filter attributes as key:value pairs. Example: {color=red, size=M} gives
     * "color:red,size:M" in the map's iteration order; a null or empty map gives "".
     */
    private String map2String1(Map<String, String> searProperties) {
        String result = "";
        if (searProperties == null || searProperties.size() == 0) {
            return result;
        }
        for (Map.Entry entry : searProperties.entrySet()) {
            result += (entry.getKey() + ":" + entry.getValue()) + ",";
        }
        if (result.endsWith(",")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * Builds the request for each task id: 3 uploads behavior, 4 fetches recommendations, 5 the
     * category list, 10 a keyword search, 11 and 12 add or remove a wish-list item, 20 a category
     * query, 30 search results for a tapped keyword. Any other id goes to the base class.
     */
    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {

        if (3 == taskId) {
            return HttpService.uploadUserBhv((String) args[0]);
        } else if (4 == taskId) {
            // The page advances here, when the request is built, only for a next page. A refresh
            // has already reset the counter and cleared loadMore, so it is not incremented.
            if (loadMore && haveMore) {
                assumePage++;
            }
            return HttpService.assumeLike(8, assumePage, 0L, 20L);
        } else if (5 == taskId) {
            return HttpService.getSearchListAppCategory();
        } else if (taskId == 11) {
            // Without a stored product the id sent is 0.
            return HttpService.collectProduct(product != null ? product.optLong("id") : 0, "Search");
        } else if (taskId == 12) {
            return HttpService.unCollectProduct(product != null ? product.optLong("id") : 0);
        } else {
            long key;
            if (loadMore && haveMore) {
                page++;
            }
            // The page is recorded here so taskDone knows which page the response belongs to.
            currentPage = page;
            Map<String, Object> map = new HashMap<>();
            int lowest = 0;
            int highest = 0;
            // Blank bounds count as 0; non-numeric text makes parseInt throw.
            if (StringUtils.isNotBlank(lowestPrice)) {
                lowest = Integer.parseInt(lowestPrice);
            }
            if (StringUtils.isNotBlank(highestPrice)) {
                highest = Integer.parseInt(highestPrice);
            }
            //收集价格范围到map
            if (lowest > 0 && highest == 0) {
                map.put("lowestPrice", lowest);
            } else if (highest > 0 && lowest == 0) {
                map.put("highestPrice", highest);
            } else if (lowest > 0 && highest > 0) {
                int lowestPricei = Math.min(lowest, highest);
                int highestPricei = Math.max(lowest, highest);
                map.put("lowestPrice", lowestPricei);
                map.put("highestPrice", highestPricei);
            } else if (lowest == 0 && highest == 0) {
            } else {
                map.put("lowestPrice", lowest);
                map.put("highestPrice", highest);
            }
            if (StringUtils.isNotBlank(selectSearchOptionItems)) {
                map.put("searchOptionItems", selectSearchOptionItems);
            }
            if (10 == taskId) {
                map.put("keyWord", keyword);
                key = selectCategory != null ? selectCategory.optLong("key") : 0;
                map.put("searchSortType", key);
                String switchV = switchValue != null ? switchValue : "";
                map.put("searchSwitches", switchV);
                String transV = transValue != null ? transValue : "";
                map.put("transportationTypes", transV);
                if (StringUtils.isNotBlank(pageFrom)) {
                    map.put("pageFrom", pageFrom);
                }
                String id = "";
                //获取请求分类的数值
                if (StringUtils.isNotBlank(belongCategory)) {
                    id = belongCategory;
                } else {
                    if (!AppUtil.isNull(allCategory)) {
                        id = allCategory.optString("categoryId");
                    }
                }
                // An attribute filter passed in the intent replaces the global filter attributes
                // for this search.
                String caAttributeV = StringUtils.isNotBlank(caAttribute) ? caAttribute : map2String1(App.getInstance().getFilterAttriDatas());
                return HttpService.searchProduct(map, id, page, caAttributeV);
            } else if (20 == taskId) {
                key = selectCategory != null ? selectCategory.optLong("key") : 0;
                map.put("searchSortType", key);
                map.put("caAttribute", map2String1(App.getInstance().getFilterAttriDatas()));
                map.put("keyWord", StringUtils.isNotEmpty(keyword) ? keyword : "");
                String switchV = switchValue != null ? switchValue : "";
                map.put("searchSwitches", switchV);
                String transV = transValue != null ? transValue : "";
                map.put("transportationTypes", transV);
                requestTime = System.currentTimeMillis();
                efficientKey = "queryProduct_" + requestTime;
                map.put("efficientKey", efficientKey);
                String id = "";
                if (StringUtils.isNotEmpty(belongCategory)) {
                    id = belongCategory;
                } else if (!AppUtil.isNull(allCategory) && StringUtils.isNotEmpty(allCategory.optString("categoryId"))) {
                    id = allCategory.optString("categoryId");
                }
                return HttpService.queryProduct(map, id, page);
            } else if (30 == taskId) {
                return HttpService.searchResults(keyword, 1);
            }
        }
        return super.doTask(taskId, args);

    }

    /**
     * Applies each task's result to the page state; on failure it resets the loading footer and
     * shows the server message.
     */
    @Override
    public void taskDone(int taskId, HttpResult result) {
        // For list tasks, taskRunning is cleared before any check, so a null or failed result
        // still allows the next refresh or page.
        if (4 == taskId || 10 == taskId || 20 == taskId) {
            taskRunning = false;
        }
        // The refresh spinner is stopped for every task, list or not.
        mSwipeRefreshLayout.setRefreshing(false);
        if (result == null) {
            resetLoadingFooter(taskId);
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // Both adapters mark the stored product as collected (task 11) or not collected (task
            // 12). This branch returns before the base taskDone runs.
            if (11 == taskId || 12 == taskId) {
                linearLayoutAdapter.refreshWishListState(product, taskId == 11);
                staggerAdapter.refreshWishListState(product, taskId == 11);
                return;
            } else if (4 == taskId) {
                JSONArray temp = AppUtil.toJsonArray((String) result.payload);
                if (!loadMore) {
                    assumeLikeDatas = temp;
                } else {
                    if (assumeLikeDatas == null) {
                        assumeLikeDatas = new JSONArray();
                    }
                    for (int i = 0; temp != null && i < temp.length(); i++) {
                        assumeLikeDatas.put(temp.optJSONObject(i));
                    }
                }
                int size1 = assumeLikeDatas != null ? assumeLikeDatas.length() : 0;
                haveMore = temp.length() > 0;
                loadAssumeDatas();
            } else if (5 == taskId) {
                setSp("searchFilterCategory", (String) result.payload);
                openMenu();
            } else if (20 == taskId || 10 == taskId) {
                if (20 == taskId) {
                    doInterfaceSensorsTask(requestTime, "queryProduct", efficientKey);
                }
                JSONArray temp = AppUtil.toJsonArray((String) result.payload);
                // No new items and nothing loaded before: the page switches to no-data mode. It
                // hides the banner, shows the hint, clears both adapters, forces two columns and
                // requests recommendations.
                if (AppUtil.isNull(temp) && AppUtil.isNull(datas)) {
                    hideView(headerBgImg, true);
                    showNoDataHint(true);
                    showView(mightLikeLayout);
                    isFromNoData = true;
                    datas = null;
                    linearLayoutAdapter.refreshDatas(datas);
                    staggerAdapter.refreshDatas(datas);

                    isTwoRow = true;
                    //构造两列面板
                    switchStyleImg.setImageDrawable(doubleLineImg);
                    HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(staggerAdapter);
                    mRecyclerView.setAdapter(adapter);
                    StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                    mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
                    RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
                    //加载猜你喜欢
                    doTask(4);
                } else {
                    // Results came back, so the page leaves no-data mode; when coming from it, the
                    // single-column list is restored because no-data mode forced two columns.
                    showNoDataHint(false);
                    hideView(mightLikeLayout, true);

                    if (isFromNoData) {
                        isTwoRow = false;
                        //构造单列面板
                        switchStyleImg.setImageDrawable(singleRowImg);
                        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(linearLayoutAdapter);
                        mRecyclerView.setAdapter(adapter);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                        mRecyclerView.setLayoutManager(linearLayoutManager);
                        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);
                    }
                    isFromNoData = false;
                    // A refresh replaces the list and a next page appends to it, so datas always
                    // holds every page loaded since the last refresh.
                    if (!loadMore) {
                        this.datas = temp;
                    } else {
                        if (datas == null) {
                            datas = new JSONArray();
                        }
                        for (int i = 0; temp != null && i < temp.length(); i++) {
                            datas.put(temp.optJSONObject(i));
                        }
                    }
                    int size = datas != null ? datas.length() : 0;
                    haveMore = temp.length() > 0;
                    loadDatas();
                    // A response with filter options replaces the chip set, keyed by index.
                    // Without them, the row hides only on page 1, so chips from the first page
                    // stay visible while paging.
                    JSONArray array = result.rawJson.optJSONArray("optionSearchFilterItems");
                    if (!AppUtil.isNull(array)) {
                        outFilterRv.setVisibility(View.VISIBLE);
                        outFilterMap.clear();
                        for (int i = 0; i < array.length(); i++) {
                            outFilterMap.put(i, array.optJSONObject(i));
                        }
                        outFilterAdapter.refreshDatas(array, outFilterMap);
                    }else {
                        if (currentPage == 1) {
                            outFilterRv.setVisibility(View.GONE);
                        }else {
                            outFilterRv.setVisibility(View.VISIBLE);
                        }
                    }

                    // The category list is stored only when nothing is stored yet, so the first
                    // response after onCreate cleared it is the one the filter button uses.
                    String searchCategorys = result.rawJson.optString("searchCategorys");
                    String searchCategoryResult = getSp("searchFilterCategory", "");
                    if (StringUtils.isNotBlank(searchCategorys) && StringUtils.isBlank(searchCategoryResult)) {
                        setSp("searchFilterCategory", result.rawJson.optString("searchCategorys"));
                    }
                    JSONArray searchBanners =
                            result.rawJson.optJSONArray("searchBanners");
                    // The banner fills the screen width at an 11:36 ratio, for example 1080 px
                    // wide gives 330 px high. A response without searchBanners leaves the banner
                    // as it was.
                    if (!AppUtil.isNull(searchBanners)) {
                        banner = searchBanners.optJSONObject(0);
                        if (!AppUtil.isNull(banner)) {
                            showView(headerBgImg);
                            headerBgImg.setLayoutParams(new LinearLayout.LayoutParams((DeviceInfo.getScreenWidth(this)),
                                    (int) ((DeviceInfo.getScreenWidth(this)) * 11 / 36f)));

                            Glide.with(this).load(banner.optString("src")).into(headerBgImg);
                        } else {
                            hideView(headerBgImg, true);
                        }
                    }
                    JSONArray searchValues =
                            result.rawJson.optJSONArray("searchValues");
                    // Built once from the first response's searchValues and allCategory; later
                    // responses do not rebuild the drawer.
                    if (menuHeaderView == null) {
                        menuHeaderView = new RightSideslipLay(this, searchValues, allCategory);
                        navigationView.addView(menuHeaderView);
                        menuHeaderView.setCloseMenuCallBack(new RightSideslipLay.CloseMenuCallBack() {
                            @Override
                            public void setupCloseMean(String lowestP, String highestP, JSONObject category,
                                                       String switchV, String transV) {
                                // Applying the drawer stores all five filter values and reloads
                                // from page 1 with them, then recolors the filter button.
                                lowestPrice = lowestP;
                                highestPrice = highestP;
                                allCategory = category;
                                switchValue = switchV;
                                transValue = transV;
                                closeMenu();
                                refreshDatas();
                                updateFilterStatus1();
                            }

                            @Override
                            public void resetFilter(String lowestPrice, String highestPrice, JSONObject allCategory) {
                                updateFilterStatus1();
                                App.getInstance().getFilterAttriDatas().clear();
                                for (int i = 0; searchValues != null && i < searchValues.length(); i++) {
                                    JSONObject object = searchValues.optJSONObject(i);
                                    addKeyValue2JsonObject(object, "isNotRefresh", false);
                                    JSONArray searchValue = object.optJSONArray("searchValue");
                                    for (int j = 0; searchValue != null && j < searchValue.length(); j++) {
                                        addKeyValue2JsonObject(searchValue.optJSONObject(j), "isSelect", false);
                                    }
                                }
                                menuHeaderView.refreshDatasStatus(searchValues);
                            }
                        });
                    }

                }
            } else if (30 == taskId) {
                // Opens the search page with the returned results for the tapped keyword, passing
                // the page source.
                goSearchPage2((String) result.payload,keyword, 5,pageFrom);
            }
        } else {
            resetLoadingFooter(taskId);
            toast(result.returnMsg);
        }
        // The base class sees every result except null ones and the wish-list tasks, which return
        // earlier.
        super.taskDone(taskId, result);
    }

    /**
     * Puts a stuck Loading footer back to Normal after a failed list request, so the scroll
     * listener can try the next page again.
     */
    private void resetLoadingFooter(int taskId) {
        if ((4 == taskId || 10 == taskId || 20 == taskId)
                && RecyclerViewStateUtils.getFooterViewState(mRecyclerView) == LoadingFooter.State.Loading) {
            RecyclerViewStateUtils.setFooterViewState(SearchResultT.this, mRecyclerView,
                    0,
                    LoadingFooter.State.Normal,
                    null);
        }
    }

    @Override
    public void onClickFilter(int position) {
        // Chip taps are refused offline and ignored while a list request runs, so the selection
        // cannot change under a running query.
        if (!isNetOk()) {
            ToastUtil.customToast(this, NET_WORK_UNABLE);
            return;
        }
        if (taskRunning) {
            return;
        }
        if (outFilterAdapter != null) {
            outFilterAdapter.clickRefresh(position);
        }
    }

    /**
     * Rebuilds the selected chip ids, reports which chip was tapped and whether it is now
     * selected, then reloads from page 1.
     */
    @Override
    public void onSelectOutFilter(JSONObject jsonObject, Map<Integer, JSONObject> selectedOption) {
        selectSearchOptionItems = map2StringFilter(selectedOption);
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("SearchResultFilterClick_SearchKey", StringUtils.isNotEmpty(keyword) ? keyword : "");
        attributes.put("SearchResultFilterClick_ButtonName", jsonObject.optString("name"));
        attributes.put("SearchResultFilterClick_ClickType", jsonObject.optBoolean("isSelected") ? "选中" : "取消");
        SensorsUtil.track("SearchResultFilterClick", attributes);
        refreshDatas();

    }


    private void updateFilterStatus1() {
        if (StringUtils.isEmpty(lowestPrice) && StringUtils.isEmpty(highestPrice) && StringUtils.isBlank(switchValue)
                && StringUtils.isBlank(transValue) && AppUtil.isNull(allCategory)
                && App.getInstance().getFilterAttriDatas().size() == 0) {
            filterTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_filter, 0, 0, 0);
            filterTxt.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            filterTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_filter_pressed, 0, 0, 0);
            filterTxt.setTextColor(getResources().getColor(R.color.orange));
        }
    }

    /**
     * Measuring first gives the layout a size so the spinner can show. onRefresh is called
     * directly because setRefreshing does not call the refresh listener.
     */
    private void refreshDatas() {
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    /**
     * Called by the sort pop-up. The list reloads only when the sort key changes; the label turns
     * orange for any option other than the first.
     */
    @Override
    public void selectCategory(JSONObject category) {
        if (category.optLong("key") != selectCategory.optLong("key")) {
            // The request (doTask, off the UI thread) reads selectCategory, so it is set first.
            selectCategory = category;
            refreshDatas();
        }
        selectCategory = category;
        sortTxt.setText(category.optString("value"));
        boolean isDefault = categorys.optJSONObject(0).optLong("key") == selectCategory.optLong("key");
        sortTxt.setTextColor(isDefault ? getResources().getColor(R.color.color_gray_66) :
                getResources().getColor(R.color.orange));
        sortTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_sort1, 0);
        // After the pop-up's initSelected runs, the option whose value matches the chosen one is
        // marked selected again and the pop-up's adapter redrawn.
        mSearchFilterPricePop.initSelected();
        if (!AppUtil.isNull(selectCategory)) {
            for (int i = 0; categorys != null && i < categorys.length(); i++) {
                if (selectCategory.optString("value").equals(categorys.optJSONObject(i).optString("value"))) {
                    AppUtil.addKeyValue2JsonObject(categorys.optJSONObject(i), "selected", true);
                    mSearchFilterPricePop.refreshAdapter();
                }
            }
        }

    }

    /**
     * Hides the long-press mask on the stored item and forgets it; with no stored item nothing is
     * redrawn.
     */
    private void refreshMaskData() {
        //隐藏Mask逻辑,刷新所有数据的状态
        if (longClick4Data != null) {
            addKeyValue2JsonObject(longClick4Data, "isShowMask", false);
            linearLayoutAdapter.notifyDataSetChanged();
            staggerAdapter.notifyDataSetChanged();
            longClick4Data = null;
        }
    }

    /**
     * Called on scroll. It finds the first visible position (for the grid, that of the first
     * span), clears a long-press mask once its item leaves the range first to first+childCount,
     * and shows the scroll-to-top button from position 3. Example: first 10, 6 children, mask at
     * 3, so the mask is cleared.
     */
    @Override
    public void onScrollPositon() {
        int firstVisibleItem = 0;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        int childCount = layoutManager.getChildCount();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            ((StaggeredGridLayoutManager) mRecyclerView.getLayoutManager()).invalidateSpanAssignments(); //防止第一行到顶部有空白区域
            int[] into =  (staggeredGridLayoutManager).findFirstVisibleItemPositions(null);
            firstVisibleItem = into[0];
        }
        if (isLongClick) {
            if (longClickPosition < firstVisibleItem || longClickPosition > (firstVisibleItem + childCount)) {
                if (!AppUtil.isNull(datas)) {
                    JSONObject object = datas.optJSONObject(longClickPosition);
                    addKeyValue2JsonObject(object, "isShowMask", false);
                }
                linearLayoutAdapter.notifyDataSetChanged();
                staggerAdapter.notifyDataSetChanged();
                isLongClick = false;
            }
        }
        scrollTopImg.setVisibility(firstVisibleItem < 3 ? View.GONE : View.VISIBLE);
    }

    /**
     * The login check runs first; an item already collected is removed from the wish list (task
     * 12), otherwise added (task 11).
     */
    @Override
    public void goSearchWishList(JSONObject object, Object... objects) {
        if (checkLoginAndRegStateFinsh()) {
            this.product = object;
            if ((object.optBoolean("isCollect"))) {
                doTask(12);
            } else {
                doTask(11);
            }
        }

    }

    /**
     * Opens the similar-products web page with request code 301, which onActivityResult handles;
     * items without a URL do nothing.
     */
    @Override
    public void goSearchSimilar(JSONObject object, Object... objects) {
        String searchSimilarUrl = object.optString("searchSimilarUrl");
        if (StringUtils.isNotEmpty(searchSimilarUrl)) {
            this.select2SearchSimilarData = object;
            Map<String, Object> map = new HashMap<>();
            map.put("title", "");
            map.put("url", object.optString("searchSimilarUrl"));
            map.put("orderFrom", "Search_similar_ProductList");
            open(WebViewActivity.class, 301, map);
        }
    }

    /**
     * Any long-press mask is cleared first; hot-keyword rows stop there. The product page gets its
     * source (Category or Search), the order-from tag and the keyword when not blank. In no-data
     * mode with a blank keyword, orderFromTag keeps its previous value.
     */
    @Override
    public void onShopItemClick(JSONObject jsonObject, Object... objects) {
        //刷新数据隐藏Mask
        refreshMaskData();
        if ("HOT_KEY".equals(jsonObject.optString("showType"))) {
            return;
        }
        selectedProductId = jsonObject.optString("id");
        Map<String, Object> params = new HashMap<>();
        if (isFromCategory) {
            pds = "Category";
        } else {
            pds = "Search";
        }
        if (isFromNoData) {
            if (StringUtils.isNotBlank(keyword)) {
                orderFromTag = String.format("%s_%s", "Recommend_SearchNull", keyword);
            }
        } else {
            initOrderFromTag();
        }
        params.put("orderFrom", orderFromTag);
        params.put("source", pds);
        params.put("selectedProductId", selectedProductId);
        if (StringUtils.isNotBlank(keyword)) {
            params.put("fromKeyWord", keyword);
        }
        goProductDetailTest(params);
    }

    /**
     * Sets orderFromTag from the globalSearch extra; values not matched leave it unchanged.
     * Example: a category entry with globalSearch 3, parent name "Women" and category name "Shoes"
     * gives "Categories_Women_Shoes-All"; 4 gives the same without "-All".
     */
    private void initOrderFromTag() {
        if (isFromCategory) {
            if (getIntentInt("globalSearch") == 2) {
                orderFromTag = "Search_common_" + keyword;
            }
            if (!AppUtil.isNull(fromCategoryData)) {
                if (getIntentInt("globalSearch") == 3) {
                    orderFromTag = String.format("%s_%s_%s-%s",
                            "Categories",
                            fromCategoryData.optJSONObject("parentCategory").optString("categoryName"),
                            fromCategoryData.optString("categoryName"),
                            "All");
                } else if (getIntentInt("globalSearch") == 4) {
                    orderFromTag = String.format("%s_%s_%s",
                            "Categories",
                            fromCategoryData.optJSONObject("parentCategory").optString("categoryName"),
                            fromCategoryData.optString("categoryName"));
                }

            }

        } else {
            if (getIntentInt("globalSearch") == 1) {
                orderFromTag = "Search_common_" + keyword;
            } else if (getIntentInt("globalSearch") == 2) {
                orderFromTag = "Search_common_" + keyword;
            } else if (getIntentInt("globalSearch") == 5) {
                orderFromTag = "Search_RecommendKeyword_" + keyword;
            } else if (getIntentInt("globalSearch") == 6) {
                orderFromTag = "Home_TDRecommendKeyword_" + keyword;
            }
        }
    }

    /**
     * Request 500 with result 2010 marks that a login returned here, so navigation back goes to
     * the main screen, and reloads the list. Request 301 with result 200 hides the mask on the
     * item that opened the similar-products page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500) {
            if (resultCode == 2010) {
                setSp("LoginSuccessBackSearch", true);
                refreshDatas();
            }
        }
        else if (requestCode == 301) {
            if (resultCode == 200) {
                addKeyValue2JsonObject(select2SearchSimilarData, "isShowMask", false);
                linearLayoutAdapter.notifyDataSetChanged();
                staggerAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart badge reads the stored count on every resume: "0" hides it, and counts above 9
        // get a different background. A stored value that is not a number makes parseInt throw.
        cartAmountTxt.setText(getSp("SP_CART_COUNT", "0"));
        if ("0".equals(cartAmountTxt.getText().toString())) {
            hideView(cartAmountTxt, true);
        } else {
            showView(cartAmountTxt);
            if (Integer.parseInt(cartAmountTxt.getText().toString()) > 9) {
                cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_gray);
            } else {
                cartAmountTxt.setBackgroundResource(R.drawable.white_gray_circle);
            }
        }

        setIsShowDialog(true);
        // The page timer restarts on each resume.
        if(getTimeCountForNoHandler()!=null){
            getTimeCountForNoHandler().start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        setIsShowDialog(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Joins the ids of the selected options. Example: {0: id a selected, 1: id b, 2: id c
     * selected} gives "a,c"; a null or empty map gives "".
     */
    private String map2StringFilter(Map<Integer, JSONObject> map) {
        StringBuilder result = new StringBuilder();
        if (map == null || map.size() == 0) {
            return result.toString();
        }
        for (Iterator<Map.Entry<Integer, JSONObject>> entries = map.entrySet().iterator(); entries.hasNext(); ) {
            Map.Entry<Integer, JSONObject> entry = entries.next();
            if(entry.getValue().optBoolean("isSelected")){
                result.append(entry.getValue().optString("id")).append(",");
            }
        }
        //去掉最后一个逗号
        if (result.toString().endsWith(",")) {
            return result.substring(0, result.length() - 1);
        }
        return result.toString();
    }

    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    /**
     * The screen name for analytics is "Search 'keyword'" for searches, or "Category 'one_two'" or
     * "Category 'one_three'" when exactly one of the lower levels is set. A category entry with
     * both or neither lower level gets no screen name.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        if (isFromCategory) {
            if (StringUtils.isBlank(getIntentString("threeLevelSearchType")) && StringUtils.isNotBlank(getIntentString("twoLevelSearchType"))) {
                properties.put("$screen_name", String.format("Category \'%s_%s\'", getIntentString("oneLevelSearchType"), getIntentString("twoLevelSearchType")));
            } else if (StringUtils.isNotBlank(getIntentString("threeLevelSearchType")) && StringUtils.isBlank(getIntentString("twoLevelSearchType"))) {
                properties.put("$screen_name", String.format("Category \'%s_%s\'", getIntentString("oneLevelSearchType"), getIntentString("threeLevelSearchType")));
            }
        } else {
            properties.put("$screen_name", String.format("Search \'%s\'", keyword));
        }
        return properties;
    }

    /**
     * Reacts only to the account recommendation event: the stored product is shown in a dialog
     * when the page is still valid and the product is not empty.
     */
    @Subscribe
    @Override
    public void onEvent(String msg) {
        if (msg.equals("ACCOUNT_RECOMMEND_PRODUCT_EVENT3")) {
            JSONObject accountRecommendProduct = AppUtil.toJsonObject(getSp("SP_ACCOUNT_RECOMMEND_PRODUCT", ""));
            //页面有效且有推荐数据时弹出推荐
            if (isValidContext(this) && !AppUtil.isNull(accountRecommendProduct)) {
                new DialogAccountRecommend(this, accountRecommendProduct).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the destroyed page stops receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the keyword and page source, then runs task 30, whose result opens the search page
     * for this keyword.
     */
    @Override
    public void clickCategoryNameFromSearch(String keyword, int position) {
        this.keyword = keyword;
        pageFrom = "RecommendKey";
        doTask(30);
    }


}
