/*
 * Shows a feedback-completed screen: a header with a coupon banner and navigation links, and below
 * it a paged "might like" product list loaded over HTTP. On the first pass, loadDatas finds no
 * list and starts a pull-to-refresh, whose listener queues task 16 with page 1. taskDone stores or
 * appends the returned products and calls loadDatas again to fill the adapter. Scrolling to the
 * end queues task 16 again for the next page. The flags loadMore, haveMore and the inherited
 * taskRunning are shared between onRefresh, onScroll, doTask and taskDone, so at most one list
 * request runs at a time.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.ShopAdapter;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackCompletedT extends SNSShareT implements AbsListView.OnScrollListener, ShopItemClickListener, View.OnClickListener {

    /**
     * Set to "FeedbackCompletedPage" by onShopItemClick, then read by task 15 in doTask and
     * taskDone.
     */
    private String source = "";
    PullToRefreshListView mPullToRefreshListView;
    private ShopAdapter mShopAdapter;
    private ListView mListView;
    private View mHeaderView;
    private ListProgressView mFooterView;
    ImageView scrollTopImg;
    /**
     * True for a load-more request and false for a refresh; it decides whether taskDone replaces
     * the list or appends to it.
     */
    private boolean loadMore;
    /**
     * Recomputed after every successful task 16 from whether the last page returned any items;
     * load-more stops once it is false.
     */
    private boolean haveMore;
    /**
     * The last page that loaded successfully, not the page currently being requested.
     */
    private int page = 1;
    /**
     * Parsed from the "data" intent extra; its productId is sent with every list request, and its
     * product id is passed on when opening FeedBackLT.
     */
    private JSONObject data;
    /**
     * The accumulated list across all loaded pages; it stays null until the first successful task
     * 16.
     */
    private JSONArray mightLikeDatas;
    private JSONObject selectedProduct;
    private JSONObject product;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        showViewById(R.id.navi_top_bottom_line);
        addTextViewByIdAndStr(R.id.navi_title_txt, "Feedback Completed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        mPullToRefreshListView = findViewById(R.id.pull_to_refresh_listview);
        scrollTopImg = findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        initNaviHeadView();
        // This is assigned before the refresh listener or loadDatas can issue task 16, which reads
        // it.
        data = AppUtil.toJsonObject(getIntentString("data"));
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh arriving while a request is running, or with no network, only stops
                // the spinner, so the list is never loaded twice at once.
                if (taskRunning || !isNetOk()) {
                    mPullToRefreshListView.onRefreshComplete();
                    return;
                }
                loadMore = false;
                taskRunning = true;
                page = 1;
                executeWeb(16, null);
            }

        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mFooterView = new ListProgressView(INSTANCE);
        mFooterView.setPageType(ListProgressView.PageType.Both);
        mListView.addFooterView(mFooterView);
        mHeaderView = inflateView(R.layout.feedback_completed_header);
        // The header is populated before it is added to the list, so its click listeners and sizes
        // are in place when it first draws.
        updateHeaderView();
        mListView.addHeaderView(mHeaderView);
        mShopAdapter = new ShopAdapter(INSTANCE);
        mShopAdapter.setShopItemClickListener(this);
        mListView.setAdapter(mShopAdapter);
        mListView.setOnScrollListener(this);
        loadDatas();
    }

    private void updateHeaderView() {
        TextView completedTxt = mHeaderView.findViewById(R.id.completed_txt);
        ImageView couponImage = mHeaderView.findViewById(R.id.get_coupon_img);
        // The coupon banner spans the full screen width at one eighth of it in height, e.g. 1080
        // px wide gives 135 px high.
        int screenW = DeviceInfo.getScreenWidth(this);
        couponImage.setLayoutParams(new LinearLayout.LayoutParams(
                screenW, (int) (screenW * 0.125f)
        ));
        Glide.with(this).load(App.getInstance().getBaseData().optString("feedBackCouponImg")).into(couponImage);

        initViewFont(completedTxt);
        completedTxt.getPaint().setFakeBoldText(true);

        initTextFont(mHeaderView, R.id.back_to_home_txt);
        initTextFont(mHeaderView, R.id.see_my_feedback_txt);
        initTextFont(mHeaderView, R.id.like_txt);
        addClickListener(mHeaderView, R.id.back_to_home_txt);
        addClickListener(mHeaderView, R.id.see_my_feedback_txt);
        addClickListener(mHeaderView, R.id.get_coupon_img);
    }

    private void loadDatas() {
        if (mightLikeDatas != null) {
            // fillNewData receives the whole accumulated array, so after a load-more the adapter
            // is refilled with every page so far rather than just the new one.
            mShopAdapter.fillNewData(mightLikeDatas);
            if (mFooterView != null) {
                // "No more data" is shown only when paging has ended and something was loaded; an
                // empty first result shows nothing.
                if (!haveMore && mShopAdapter.getCount() != 0) {
                    mFooterView.setFooterViewStatus(ListProgressView.Status.NoData);
                } else {
                    mFooterView.setFooterViewStatus(ListProgressView.Status.Nothing);
                }
            }
        } else {
            refreshDatas();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first visible index counts the header row too, so the button appears once the header
        // and two products have scrolled past.
        scrollTopImg.setVisibility(firstVisibleItem >= 3 ? View.VISIBLE : View.GONE);
        // load the next page once the list reaches its end
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > mListView.getHeaderViewsCount()
                && !taskRunning && haveMore && isNetOk()) {
            loadMore = true;
            taskRunning = true;
            if (mFooterView != null) {
                mFooterView.setFooterViewStatus(ListProgressView.Status.Loading);
                // Scrolling by the footer's height keeps the loading indicator in view while the
                // next page is fetched.
                mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
            }
            executeWeb(16, null);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onShopItemClick(JSONObject product, Object... args) {
        // The selection and source are kept in fields because task 15 reads them in both doTask
        // and taskDone.
        selectedProduct = product;
        source = "FeedbackCompletedPage";
        Map<String, Object> map = new HashMap<>();
        map.put("orderFrom", "Recommend_FromFeedbackComplete");
        map.put("source", source);
        map.put("selectedProductId", product.optLong("id") + "");
        goProductDetailTest(map);
    }

    @Override
    public void onClick(View v) {
        Map<String, Object> map = new HashMap<>();
        switch (v.getId()) {
            case R.id.scroll_top_img:
                mListView.setSelection(0);
                break;
            case R.id.get_coupon_img:
                open(CouponLT.class, true);
                break;
            case R.id.back_to_home_txt:
                goMain();
                break;
            case R.id.see_my_feedback_txt:
                // The product id comes from the intent data, and this screen is closed after
                // FeedBackLT opens.
                map.put("id", data.optJSONObject("product").optString("id"));
                map.put("isFromComplete", true);
                open(FeedBackLT.class, map);
                finish();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void refreshDatas() {
        // The 300 ms delay posts the refresh after layout. Setting the widget refreshing invokes
        // the refresh listener from onCreate, which issues task 16.
        mPullToRefreshListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 300);
    }

    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        if (taskId == 15) {
            // A non-empty productId is preferred over the numeric id, so an item carrying both is
            // fetched by productId.
            return HttpService.getProductDetail(StringUtils.isNotEmpty(selectedProduct.optString("productId"))
                    ? selectedProduct.optString("productId") : selectedProduct.optLong("id") + "","", source);
        } else if (taskId == 16) {
            // Load-more requests the next page, e.g. 2 on the first scroll load, and taskDone
            // advances the counter once it succeeds. A refresh reuses page 1, which onRefresh has
            // already reset.
            int requestPage = loadMore && haveMore ? page + 1 : page;
            // With no intent data, 0 is sent as the product id.
            return HttpService.assumeLike(1,requestPage, data != null ? Long.parseLong(data.optString("productId")) : 0L,20);
        } else {
            return super.doTask(taskId, args);
        }
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // The spinner and the running flag are cleared before the null and failure checks, so
        // every outcome allows another request.
        mPullToRefreshListView.onRefreshComplete();
        taskRunning = false;
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskId == 15) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", (String) result.payload);
                // The item's own orderFrom, or an empty string, is used only when source is
                // "ShoppingCart"; otherwise source itself is sent.
                map.put("orderFrom", "ShoppingCart".equals(source) ? (StringUtils.isNotEmpty(selectedProduct.optString("orderFrom"))
                        ? selectedProduct.optString("orderFrom") : "") : source);
                goProductDetailTest(map);
            } else if (taskId == 16) {
                // The counter advances only on success, so a failed load-more is retried with the
                // same page number. For example, page is 1, a scroll requests 2, and success sets
                // page to 2.
                if (loadMore && haveMore) page++;
                JSONArray temp = AppUtil.toJsonArray((String) result.payload);
                // A refresh replaces the whole list, while a load-more appends each returned
                // object to the existing array.
                if (!loadMore) {
                    mightLikeDatas = temp;
                } else {
                    if (mightLikeDatas == null) mightLikeDatas = new JSONArray();
                    for (int i = 0; temp != null && i < temp.length(); i++) {
                        mightLikeDatas.put(temp.optJSONObject(i));
                    }
                }
                // A single empty page ends paging, even when earlier pages were full.
                haveMore = temp.length() > 0;
                LinearLayout mightLikeLayout = mHeaderView.findViewById(R.id.might_like_layout);
                // The "might like" section in the header is hidden while the accumulated list is
                // empty.
                if (!AppUtil.isNull(mightLikeDatas)) {
                    showView(mightLikeLayout);
                } else {
                    hideView(mightLikeLayout, true);
                }
                loadDatas();
            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(taskId, result);
    }
}
