/*
 * Runs an assist campaign screen: a header with countdown, progress bar, moving coin marker,
 * helper records and action buttons, above a two-column grid of recommended products that pages on
 * scroll. Requests are started with executeWeb(id), built in doTask by the same id and handled in
 * taskDone: 0 is a recommendation page, 1 assist info, 2 switching the assist, 3 SKU detail, 4
 * pre-checkout, 5 the button-type-30 action. onCreate requests assist info first, and the grid
 * loads once a product is known, from the intent or from that info. Buying runs from a button
 * through the SKU request, the popup, confirmSKU and pre-checkout, and then opens checkout.
 */
package com.jaldalio.lite.t.assist;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.SensorsUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.HelpingRecordAdapter;
import com.jaldalio.lite.t.adapter.InviteAssistAdapter;
import com.jaldalio.lite.t.dialog.DialogSuperPerksRules;
import com.jaldalio.lite.t.dialog.SKUPopAssist;
import com.jaldalio.lite.t.m0.CartCheckOutT;
import com.jaldalio.lite.t.view.ChildRecyclerView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for grid item clicks through ShopItemClickListener and for the SKU popup's choice
 * through confirmSKU.
 */
public class InviteAssistActivity extends BaseT implements ShopItemClickListener, SKUPopAssist.ConfirmSKUListener {
    LinearLayout llMainContent;
    private View mHeaderView;
    /**
     * Latest assist-info object from task 1; it is null until that task succeeds, and the rules
     * dialog, header and buttons do nothing without it.
     */
    private JSONObject data;
    private InviteAssistAdapter mAdapter;
    /**
     * Recommended products shown in the grid: a refresh replaces them and each next page is
     * appended.
     */
    public JSONArray datas;
    /**
     * True when the last page had any item; no further page is requested once it is false.
     */
    private boolean haveMore;
    /**
     * Set before each list request so doTask and taskDone know whether to append a page (true) or
     * restart from page 1 (false).
     */
    private boolean loadMore;
    private TextView time_title_txt, countdown_time_txt;
    private LinearLayout ll_header_main_content;
    private ImageView product_img, iv_navi;
    private ProgressBar pb;
    private TextView progress_txt, coin_number_txt, get_coin_txt, explain_txt, get_coin_sub_txt, buy_directly_txt, record_label_txt;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mRecycleView;
    /**
     * Product from the intent, or from the assist info when the intent had none; its id selects
     * the recommendations and the SKU data.
     */
    private JSONObject product;
    private int mDrawableWidth, mDrawableHeight;
    private ChildRecyclerView rv_record_list;
    private HelpingRecordAdapter mHelpingRecordAdapter;
    private LinearLayout ll_get_coin;
    private int mseekWidth;
    /**
     * Pixels the coin marker moves per percent of progress, so its left margin can be derived from
     * the progress percent.
     */
    private double mMoveStep;
    /**
     * Zero when the intent has no assistId; replaced by the id that task 2 returns.
     */
    private long assistId;
    private TimeCount mTimeCount;
    public ImageView ivMissionOverBg;
    ImageView ivSuperPerksBg;
    /**
     * First and second entries of buttonList; the click listeners read these fields at click time,
     * so they follow the latest header update.
     */
    private JSONObject button1;
    private JSONObject button2;
    /**
     * Either 10 or 20, set by button types 20 and 50, and sent both with the SKU request and to
     * checkout.
     */
    private int assistBuyType;
    private JSONObject selectProduct, selectSku, selectTransportationType;
    /**
     * Rebuilt with exactly one entry for each checkout.
     */
    private List<JSONObject> selectProductList = new ArrayList<>();

    TextView naviRightTxt;

    @Override
    protected void initNaviHeadView() {
        // The right navigation area shows only text, which task 1 later fills with the rule label;
        // naviRightTxt must already be found, as onCreate does before calling this.
        showViewById(R.id.navi_right_layout);
        hideViewId(R.id.navi_right_img, true);
        naviRightTxt.setTextColor(getResources().getColor(R.color.color_88));
    }

    @Override
    public void onNaviRightClick(View view) {
        // The rules dialog needs the assist info, so a tap before task 1 succeeds does nothing.
        if (!AppUtil.isNull(data)) {
            DialogSuperPerksRules dialogSuperPerksRules = new DialogSuperPerksRules(this, data);
            if (isValidContext(this)) {
                dialogSuperPerksRules.show();
            }
        }
    }

    @Override
    public void onNaviLeftClick(View view) {
        // Same route as the back key in onKeyDown.
        super.onNaviLeftClick(view);
        goMain();
        EventBus.getDefault().post("ASSIST_BACK_HOME");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both back paths go to the main screen and post "ASSIST_BACK_HOME" on EventBus; returning
        // true keeps the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goMain();
            EventBus.getDefault().post("ASSIST_BACK_HOME");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_assist);
        llMainContent = findViewById(R.id.ll_main_content);
        naviRightTxt = findViewById(R.id.navi_right_txt);
        ivSuperPerksBg = findViewById(R.id.iv_super_perks_bg);
        mRecycleView = findViewById(R.id.rv);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        ivMissionOverBg = findViewById(R.id.iv_mission_over_bg);
        initNaviHeadView();
        product = AppUtil.toJsonObject(getIntentString("product"));
        // A missing or blank assistId leaves 0, which is then sent in the info request.
        if (StringUtils.isNotBlank(getIntentString("assistId")))
            assistId = Long.parseLong(getIntentString("assistId"));
        else
            assistId = 0l;
        // Assist info is requested first; if the intent had no product, its result supplies one
        // and starts the grid.
        executeWeb(1, null);

        // datas is still null here, so loadDatas only starts a refresh and does not reach
        // mAdapter, which is created further down.
        if (!AppUtil.isNull(product)) {
            loadDatas();
        }
        mHeaderView = inflateView(R.layout.activity_invite_assist_header);
        ll_header_main_content = mHeaderView.findViewById(R.id.ll_header_main_content);
        time_title_txt = mHeaderView.findViewById(R.id.time_title_txt);
        countdown_time_txt = mHeaderView.findViewById(R.id.countdown_time_txt);
        product_img = mHeaderView.findViewById(R.id.product_img);
        pb = mHeaderView.findViewById(R.id.pb);
        progress_txt = mHeaderView.findViewById(R.id.progress_txt);
        iv_navi = mHeaderView.findViewById(R.id.iv_navi);
        coin_number_txt = mHeaderView.findViewById(R.id.coin_number_txt);
        explain_txt = mHeaderView.findViewById(R.id.explain_txt);
        ll_get_coin = mHeaderView.findViewById(R.id.ll_get_coin);
        get_coin_txt = mHeaderView.findViewById(R.id.get_coin_txt);
        get_coin_sub_txt = mHeaderView.findViewById(R.id.get_coin_sub_txt);
        buy_directly_txt = mHeaderView.findViewById(R.id.buy_directly_txt);
        record_label_txt = mHeaderView.findViewById(R.id.record_label_txt);
        rv_record_list = mHeaderView.findViewById(R.id.rv_record_list);
        // Marker track width: the screen width less the common_16 and common_18 spacing on both
        // sides and a further 62dp.
        mseekWidth = ScreenUtils.getScreenWidth() - (getDimen(R.dimen.common_16) + getDimen(R.dimen.common_18)) * 2 - DensityUtil.dip2px(this, 62f);
        mDrawableWidth = DensityUtil.dip2px(this, 32f);
        mDrawableHeight = DensityUtil.dip2px(this, 32f);
        // Example: a 600px track and a 96px marker give (600 - 96) / 100 = 5.04px per percent, so
        // 50% puts the marker 252px in.
        mMoveStep = (mseekWidth - mDrawableWidth) / 100d;
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mAdapter = new InviteAssistAdapter(this);
        mAdapter.setShopItemClickListener(this);
        // Wrapping the adapter lets the header view sit above the grid items.
        HeaderAndFooterRecyclerViewAdapter mRecycleViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mRecycleView.setAdapter(mRecycleViewAdapter);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecycleView.setLayoutManager(staggeredGridLayoutManager);
        RecyclerViewUtils.setHeaderView(mRecycleView, mHeaderView);
        // Asks for the next page when the grid is scrolled near its end.
        mRecycleView.addOnScrollListener(mHeadScrollListener);
    }

    private void loadDatas() {
        // Shows what is already loaded and sets the footer; with no data yet it starts a first
        // refresh instead.
        if (datas != null) {
            mAdapter.refreshDatas(datas);
            // TheEnd is shown only when paging is over and the grid has items; an empty grid, or
            // one with more pages, keeps Normal.
            if (!haveMore && mAdapter.getItemCount() != 0) {
                RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
            } else {
                // first page, or have more page
                RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.Normal, null);
            }
        } else {
            refreshDatas();
        }
    }

    /**
     * One-based page of recommendations: set to 1 on refresh, raised in doTask for a next page,
     * and lowered again if that page fails.
     */
    private int page = 1;

    private EndlessRecyclerOnScrollListener mHeadScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            // A request already in flight shows the Loading footer, so repeated scroll callbacks
            // wait for it.
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@Cundongthe state is Loading, just wait..");
                return;
            }
            // taskRunning is shared with the refresh path, so a page request and a refresh never
            // run at once.
            if (!taskRunning && haveMore && isNetOk()) {
                // loading more
                RecyclerViewStateUtils.setFooterViewState(InviteAssistActivity.this, mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }
    };

    private void refreshDatas() {
        // setRefreshing(true) does not notify the listener, so the refresh is started by calling
        // the listener directly.
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // When a list request is running or the network is down, only the spinner is stopped.
            if (!taskRunning && isNetOk()) {
                loadMore = false;
                taskRunning = true;
                page = 1;
                executeWeb(0, null); // recommend
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public HttpResult doTask(int id, Object... ps) throws Exception {
        if (id == 0) {
            // The page is raised here, only for a next page while more are available, and taskDone
            // undoes it if the request fails.
            if (loadMore && haveMore) {
                page++;
            }
            // A missing product sends id 0.
            return HttpService.assumeLike2(1, 10, page, AppUtil.isNull(product) ? 0 : product.optLong("id"), 20);
        }
        if (1 == id) {
            return HttpService.getAssistInfo(assistId);
        }
        if (2 == id) {
            // The first argument is the value sent to switch the assist.
            return HttpService.selectAssistProduct((String) ps[0]);
        }
        if (3 == id) {
            // assistBuyType must be set before this task starts, as btnClick does.
            return HttpService.getProductDetailSKU2(AppUtil.isNull(product) ? "0" : product.optString("id"), assistBuyType);
        }
        if (4 == id) {
            return HttpService.preCheckOut();
        }
        if (5 == id) {
            return HttpService.assistOther(assistId);
        }
        return super.doTask(id, ps);
    }

    @Override
    public void taskDone(int id, HttpResult hr) {
        // Cleared only by the list task, which is the one that sets it.
        if (id == 0) {
            taskRunning = false;
        }
        // Every task result stops the spinner.
        mSwipeRefreshLayout.setRefreshing(false);
        // Example: asking for page 3 raises page from 2 to 3; a failure brings it back to 2 and
        // resets the footer to Normal, so the next scroll retries page 3.
        if (id == 0 && loadMore && (hr == null || !hr.isSuccess())) {
            page--;
            RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.Normal, null);
        }
        // A null result returns here, before any page data or the base handler is reached.
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            if (id == 0) {
                JSONArray ja = AppUtil.toJsonArray((String) hr.payload);
                // A refresh replaces the list; a next page is appended item by item, starting a
                // new array if none exists yet.
                if (!loadMore) {
                    datas = ja;
                } else {
                    if (datas == null) {
                        datas = new JSONArray();
                    }
                    for (int i = 0; ja != null && i < ja.length(); i++) {
                        datas.put(ja.optJSONObject(i));
                    }
                }
                // An empty page ends paging, so the footer then shows TheEnd.
                haveMore = ja.length() > 0;
                loadDatas();
            } else if (1 == id) {
                // A server message is still shown on success, as a long toast.
                if (StringUtils.isNotBlank(hr.returnMsg)) {
                    toastLong(hr.returnMsg);
                }
                data = AppUtil.toJsonObject((String) hr.payload);
                addTextViewByIdAndStr(R.id.navi_title_txt, data.optString("title"));
                addTextViewByIdAndStr(R.id.navi_right_txt, data.optString("ruleLabel"));
                // Stage 40 swaps the list for the mission-over image and stops, so the header is
                // not updated; stage 10 opens SuperPerksActivity instead; any other stage shows
                // the list and the header.
                if (data.optInt("assistStage") == 40) {
                    showView(ivMissionOverBg);
                    hideView(ivSuperPerksBg, true);
                    hideView(mSwipeRefreshLayout, true);
                    //显示gif
                    displayGifWithGlide(this, ivMissionOverBg, data.optString("src"));
                    return;
                } else {
                    if (data.optInt("assistStage") == 10) {
                        open(SuperPerksActivity.class, true);
                        return;
                    } else {
                        showView(ivSuperPerksBg);
                        showView(mSwipeRefreshLayout);
                        //显示gif
                        displayGifWithGlide(this, ivSuperPerksBg, data.optString("src"));
                        hideView(ivMissionOverBg, true);
                        // Only the first info result supplies the product and starts the grid;
                        // later reloads keep the product already held.
                        if (AppUtil.isNull(product)) {
                            product = data.optJSONObject("product");
                            loadDatas();
                        }
                        updateHeaderView();
                    }
                }
            } else if (2 == id) {
                JSONObject selectProduct = AppUtil.toJsonObject((String) hr.payload);
                // The chosen product's id becomes the new assist, and its info is then reloaded.
                assistId = selectProduct.optLong("id");
                executeWeb(1, null);
            } else if (3 == id) {
                // The popup reports the user's choice back through confirmSKU.
                new SKUPopAssist(this, AppUtil.toJsonObject((String) hr.payload), product, this).showAtLocation(llMainContent, Gravity.BOTTOM, 0, 0);
            } else if (4 == id) {
                // Pre-checkout succeeded, so checkout opens for a quantity of 1.
                updateData2Checkout(1L);
            } else if (5 == id) {
                if (StringUtils.isNotBlank((String) hr.payload)) {
                    toast((String) hr.payload);
                }
                // The info is reloaded so the header reflects the result of the action.
                executeWeb(1, null);
            }
        } else {
            if (StringUtils.isNotBlank(hr.returnMsg)) {
                toast(hr.returnMsg);
            }
        }
        // Only list results go on to the base handler.
        if (id == 0) {
            super.taskDone(id, hr);
        }
    }

    private void updateHeaderView() {
        // Nothing is drawn without info or for stage 40, because taskDone shows the mission-over
        // image in that case.
        if (AppUtil.isNull(data)) {
            return;
        }
        if (data.optInt("assistStage") == 40) {
            return;
        }
        time_title_txt.setText(data.optString("remainTimeLabel"));
        // The countdown restarts with the remaining milliseconds on every update.
        setCountDownTime(data.optLong("remainingTime"));
        if (!AppUtil.isNull(product)) {
            displayGifWithGlide(this, product_img, product.optString("productImg0Show"));
        }
        displayGifWithGlide(this, iv_navi, data.optString("coinsImg"));
        showView(pb);
        // progress arrives as a fraction; for example, 0.42 becomes 42, which sets the bar to 42
        // and moves the marker by mMoveStep * 42 pixels.
        double progress = data.optDouble("progress") * 100;
        pb.setProgress((int) progress);
        progress_txt.setText(data.optString("progressShow"));
        int step = (int) (mMoveStep * progress);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) iv_navi.getLayoutParams();
        // At exactly 100 the marker is pulled back by 1dp.
        if (progress == 100) {
            layoutParams.setMargins(step - DensityUtil.dip2px(this, 1f), 0, 0, 0);
        } else {
            layoutParams.setMargins(step, 0, 0, 0);
        }
        iv_navi.setLayoutParams(layoutParams);
        if (StringUtils.isNotBlank(data.optString("coinCountShow"))) {
            showView(coin_number_txt);
            coin_number_txt.setText(data.optString("coinCountShow"));
        } else {
            hideView(coin_number_txt, true);
        }
        if (StringUtils.isNotBlank(data.optString("tips"))) {
            showView(explain_txt);
            explain_txt.setText(data.optString("tips"));
        } else {
            hideView(explain_txt, true);
        }
        // The helper-record adapter is rebuilt from the current info on each update.
        if (AppUtil.isNull(data.optJSONArray("assistAccountVOList"))) {
            hideViewWithHeaderById(mHeaderView, R.id.ll_helping_record, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.ll_helping_record);
            record_label_txt.setText(data.optString("recordLabel"));
            mHelpingRecordAdapter = new HelpingRecordAdapter(this, data);
            rv_record_list.setAdapter(mHelpingRecordAdapter);
            rv_record_list.setLayoutManager(new LinearLayoutManager(this));
            mHelpingRecordAdapter.refreshDatas(data.optJSONArray("assistAccountVOList"));
        }
        // Without buttons the method stops here, leaving the button area and its listeners as they
        // were.
        if (AppUtil.isNull(data.optJSONArray("buttonList")) || data.optJSONArray("buttonList").length() < 1) {
            return;
        }
        showView(ll_get_coin);
        button1 = data.optJSONArray("buttonList").optJSONObject(0);
        // Two buttons show the second button's text and switch the background; with more than two,
        // neither branch runs, so buy_directly_txt and button2 keep their previous state.
        if (data.optJSONArray("buttonList").length() == 1) {
            hideView(buy_directly_txt, true);
            button2 = null;
            ll_get_coin.setBackgroundResource(R.drawable.round_orange_full_ffc832);
        } else if (data.optJSONArray("buttonList").length() == 2) {
            showView(buy_directly_txt);
            button2 = data.optJSONArray("buttonList").optJSONObject(1);
            if (button2 != null) {
                buy_directly_txt.setText(button2.optString("tipsOne"));
            }
            ll_get_coin.setBackgroundResource(R.drawable.round_orange_full_100);
        }
        if (button1 != null) {
            get_coin_txt.setText(button1.optString("tipsOne"));
            if (StringUtils.isNotBlank(button1.optString("tipsTwo"))) {
                showView(get_coin_sub_txt);
                get_coin_sub_txt.setText(button1.optString("tipsTwo"));
            } else {
                hideView(get_coin_sub_txt, true);
            }
        }
        // A tap on the button area uses button1, and a tap on buy_directly_txt uses button2;
        // btnClick ignores a null button.
        ll_get_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClick(button1);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        buy_directly_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnClick(button2);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Each click that has both info and a button is tracked with the button's text before
     * buttonType picks the action: 10 shares shareLink, 20 and 50 request SKUs with buy type 10 or
     * 20, 30 runs task 5, and 40 opens the owner's assist or, without one, SuperPerksActivity. Any
     * other type is only tracked.
     */
    private void btnClick(JSONObject jsonObject) {
        if (AppUtil.isNull(data)) {
            return;
        }
        if (AppUtil.isNull(jsonObject)) {
            return;
        }
        SensorsUtil.track("InviteFriendsPageClick", "InviteFriendsPageClick_ButtonName", jsonObject.optString("tipsOne"));
        //分享
        if (jsonObject.optInt("buttonType") == 10) {
            openWhatsAppForAssist("", data.optString("shareLink"), "", "");
        } else if (jsonObject.optInt("buttonType") == 20) {
            assistBuyType = 10;
            executeWeb(3, null);
        } else if (jsonObject.optInt("buttonType") == 30) {
            executeWeb(5, null);
        } else if (jsonObject.optInt("buttonType") == 40) {
            if (StringUtils.isNotBlank(jsonObject.optString("ownerActivityId"))) {
                open(InviteAssistActivity.class, "assistId", jsonObject.optString("ownerActivityId"));
            } else {
                open(SuperPerksActivity.class);
            }
        } else if (jsonObject.optInt("buttonType") == 50) {
            assistBuyType = 20;
            executeWeb(3, null);
        }
    }

    @Override
    public void onShopItemClick(JSONObject product, Object... ps) {
        // The parameter hides the product field, and only the clicked item's id is passed on.
        String productId = product.optString("id");
        Map<String, Object> map = new HashMap<>();
        map.put("selectedProductId", productId);
        goProductDetailTest(map);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from writing to the view after the screen is gone.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    private void setCountDownTime(long countDownTime) {
        // Each call cancels any running timer and starts a new one with the given duration.
        if (mTimeCount != null)
            mTimeCount.cancel();
        // Ticks once a second.
        mTimeCount = new TimeCount(countDownTime, 1000);
        mTimeCount.start();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, shown as 01：02：05.
            int totalSeconds = (int) (millisUntilFinished / 1000);
            int hour = totalSeconds / 3600;
            int minute = (int) (totalSeconds % 3600L) / 60;
            int second = totalSeconds % 60;
            updateTime(hour, minute, second);
        }

        /**
         * onFinish does nothing, so the last shown time stays on screen.
         */
        @Override
        public void onFinish() {

        }

    }

    private void updateTime(int hour, int minute, int second) {
        String hours, minutes, seconds;
        // Values under 10 get a leading zero, and hours above 99 print in full.
        if (hour > 9) {
            hours = String.format("%d", hour);
        } else {
            hours = String.format("0%d", hour);
        }
        if (minute > 9) {
            minutes = String.format("%d", minute);
        } else {
            minutes = String.format("0%d", minute);
        }
        if (second > 9) {
            seconds = String.format("%d", second);
        } else {
            seconds = String.format("0%d", second);
        }
        if (countdown_time_txt != null) {
            // The three parts are joined with full-width colons.
            countdown_time_txt.setText(String.format("%s：%s：%s", hours, minutes, seconds));
        }
    }

    private void updateData2Checkout(long skuStock) {
        // Nothing happens until an SKU has been chosen through confirmSKU.
        if (!AppUtil.isNull(selectSku)) {
            Map<String, Object> map2Checkout = new HashMap<>();
            map2Checkout.put("sourceFrom", getIntentString("sourceFrom"));
            map2Checkout.put("orderFrom", getIntentString("orderFrom"));
            Map<Long, Long> selectionInfoMap = new HashMap<>();
            Map<Long, String> selectionDisplayedPriceMap = new HashMap<>();
            // Both maps are keyed by the SKU id; taskDone passes 1 as skuStock, so one unit is
            // ordered.
            selectionInfoMap.put(selectSku.optLong("id"), skuStock);
            selectionDisplayedPriceMap.put(selectSku.optLong("id"), selectSku.optString("price"));
            map2Checkout.put("selectionInfo", map2String(selectionInfoMap));
            map2Checkout.put("checkoutDisplayedPrice", map2String2(selectionDisplayedPriceMap));
            map2Checkout.put("assistBuyType", assistBuyType);
            //商品
            selectProductList.clear();
            JSONObject jsonObject1 = new JSONObject();
            addKeyValue2JsonObject(jsonObject1, "skuId", selectSku.optString("id"));
            //skustock
            addKeyValue2JsonObject(jsonObject1, "stockSelected", String.valueOf(skuStock));
            // The transport type is added only when the popup chose one.
            if (!AppUtil.isNull(selectTransportationType)) {
                addKeyValue2JsonObject(jsonObject1, "transportationType", selectTransportationType.optString("value"));
            }
            selectProductList.add(jsonObject1);
            map2Checkout.put("skuSelected", list2JSON(selectProductList));
            open(CartCheckOutT.class, map2Checkout);
        }
    }

    @Override
    public void confirmSKU(JSONObject product, JSONObject selectSku, JSONObject selectTransportationType, String count) {
        // The choices are kept for updateData2Checkout, which runs only after the pre-checkout
        // task succeeds.
        selectProduct = product;
        this.selectSku = selectSku;
        this.selectTransportationType = selectTransportationType;
        executeWeb(4, null);
    }
}
