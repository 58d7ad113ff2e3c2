/*
 * Shows a paged two-column grid of products recommended from a product detail screen: platform
 * picks or the seller's items, chosen by the assumeType read from the intent's data JSON. onCreate
 * fills the header with the source product, sets up the grid and starts request 16 through
 * loadData. doTask builds that request from page. taskDone merges the returned array into datas
 * and hands it back to loadData for display. Pull-to-refresh restarts at page 1, reaching the end
 * of the grid asks for the next page, and the flags loadMore, haveMore and taskRunning keep these
 * paths from overlapping. Items that leave the screen are reported as impressions.
 */
package com.jaldalio.lite.t.m0;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.ProductDetailMightLikeStaggerAdapter;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 商品详情 处于此页面时 Recommend_FromProductDT_platform  Recommend_FromProductDT_seller
 * 详情没看到 来自此页面
 */
public class ProductDTMightLikeNew extends BaseT implements ScreenAutoTracker, RecycleViewScrollListener, ShopItemClickListener, View.OnClickListener {
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecycleView;
    GifImageView productImg;
    TextView productName, productPriceTxt, productRawPriceTxt;
    LinearLayout noDatasLayout;
    ImageView noDatasImg, scrollTopImg;

    private ProductDetailMightLikeStaggerAdapter mProductDetailMightLikeStaggerAdapter;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private JSONArray datas;
    /**
     * loadMore tells doTask and taskDone whether the current request appends a page (true) or
     * replaces the list (false). haveMore stays false until a successful response returns at least
     * one item, so scrolling cannot page before the first load finishes.
     */
    private boolean loadMore, haveMore;
    /**
     * page is the 1-based page number sent to the server: doTask raises it only for load-more
     * requests and taskDone lowers it again when that request fails. Any assumeType other than 1
     * gets the seller title and tag.
     */
    private int page = 1, assumeType;//1:猜你喜欢，2卖家商品
    private JSONObject product;
    private JSONObject data;
    /**
     * Set once in onCreate from assumeType and reused by impression records and item clicks.
     */
    private String orderFrom;

    /**
     * Fires as the grid nears its end. The footer state acts as a guard: while it shows Loading,
     * another trigger is ignored, and taskDone sets it to TheEnd after each response.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            if (RecyclerViewStateUtils.getFooterViewState(mRecycleView) == LoadingFooter.State.Loading) {
                Log.d("@PageLoader", "the state is Loading, just wait..");
                return;
            }
            // Paging needs no request in flight, a non-empty previous page and a network. Setting
            // loadMore before executeWeb makes doTask advance page, e.g. from 1 to 2.
            if (!taskRunning && haveMore && isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(ProductDTMightLikeNew.this, mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(16, null);
            }
        }
    };

    protected void initNaviHeadView() {
        super.initNaviHeadView();
        if (assumeType == 1) {
            addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.product_detail_also_like));
        } else {
            addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.seller_recommendations_txt));
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail_might_like_list_new);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mRecycleView = findViewById(R.id.rv);
        noDatasLayout = findViewById(R.id.no_data_hint_layout);
        noDatasImg = findViewById(R.id.no_data_hint_img);
        scrollTopImg = findViewById(R.id.scroll_top_img);
        productName = findViewById(R.id.product_name_txt);
        productPriceTxt = findViewById(R.id.product_price_txt);
        productRawPriceTxt = findViewById(R.id.product_raw_price_txt);
        productImg = findViewById(R.id.product_img);
        findViewById(R.id.product_detail_layout).setOnClickListener(this);
        findViewById(R.id.scroll_top_img).setOnClickListener(this);

        // The caller's data extra supplies both the source product and assumeType. orderFrom must
        // be set before the exposure listener or a click reads it.
        data = AppUtil.toJsonObject(getIntentString("data"));
        product = data.optJSONObject("product");
        assumeType = data.optInt("assumeType");
        orderFrom = (assumeType == 1) ? "Recommend_FromProductDT_platform" : "Recommend_FromProductDT_seller";
        initNaviHeadView();
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always replaces the list: page goes back to 1 and loadMore is cleared,
                // so taskDone swaps datas instead of appending. When busy or offline, the spinner
                // is simply stopped.
                if (!taskRunning && isNetOk()) {
                    taskRunning = true;
                    loadMore = false;
                    page = 1;
                    executeWeb(16, null);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, the layout does not move items between columns on its own.
        // onScrollPositon invalidates span assignments instead, once mOnScrollListener is given
        // this activity below.
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        initSelectProductDetail();
        mProductDetailMightLikeStaggerAdapter = new ProductDetailMightLikeStaggerAdapter(this);
        mProductDetailMightLikeStaggerAdapter.setShopItemClickListener(this);
        // The stagger adapter is wrapped so the endless-scroll helpers can attach a LoadingFooter
        // to mRecycleView.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mProductDetailMightLikeStaggerAdapter);
        mRecycleView.setAdapter(adapter);
        mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
        // The spinner shows before loadData, which still finds datas null and issues the first
        // request 16 with page 1.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);
        loadData();
        //初始化
        RecycleViewExposureTrack.getInstance()
                .init(mRecycleView)
                .startTrack(getLifecycle(), new RecycleViewExposureTrack.ItemExposeListener() {
                    @Override
                    public void onItemViewVisible(int position) {

                    }

                    @Override
                    public void onItemViewInvisible(int position, long invisibleDuration) {
                        // Impressions are sent when an item leaves the screen, looked up in datas
                        // at the same position. The position is sent 1-based, so index 0 is logged
                        // as "1", together with invisibleDuration. A position with no object in
                        // datas sends nothing.
                        if (!AppUtil.isNull(datas)) {
                            JSONObject gridDatasJsonObject = datas.optJSONObject(position);
                            if (gridDatasJsonObject != null) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("GetProductImp_position", "" + (position + 1));
                                hashMap.put("GetProductImp_browseFrom", orderFrom);
                                hashMap.put("GetProductImp_duration", "" + invisibleDuration);
                                hashMap.put("GetProductImp_productId", gridDatasJsonObject.optString("id"));
                                hashMap.put("GetProductImp_productNo", gridDatasJsonObject.optString("productNo"));
                                hashMap.put("GetProductImp_storeId", gridDatasJsonObject.optString("storeId"));
                                LogServiceUtils.getInstance().send(hashMap);
                            }
                        }
                    }
                });
    }

    private void initSelectProductDetail() {
        productRawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        productName.setText(product.optString("productName"));
        Glide.with(this).load(product.optString("productImg0")).into(productImg);
        productPriceTxt.setText(product.optString("firstPriceShow"));
        // The crossed-out price appears only when lowestReversePrice is non-blank, yet its text is
        // lowestPriceUnionShow. A missing key reads as "" and hides the view.
        if (StringUtils.isBlank(product.optString("lowestReversePrice"))) {
            productRawPriceTxt.setVisibility(View.GONE);
        } else {
            productRawPriceTxt.setVisibility(View.VISIBLE);
            productRawPriceTxt.setText(product.optString("lowestPriceUnionShow"));
            productRawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    @Override
    public void onShopItemClick(JSONObject selectedProduct, Object... args) {
        // The same tag goes out as both orderFrom and source. The id is read as a long, so a
        // missing id is sent as "0".
        Map<String, Object> params = new HashMap<>();
        params.put("orderFrom", orderFrom);
        params.put("source", orderFrom);
        params.put("selectedProductId", selectedProduct.optLong("id") + "");
        goProductDetailTest(params);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.product_detail_layout:
                // Tapping the pinned summary of the source product calls goBack rather than
                // opening a new detail screen.
                goBack();
                break;
            case R.id.scroll_top_img:
                mRecycleView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
        // Each click is reported to Sensors analytics after handling, including views matched by
        // neither case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showNoDataHint(boolean NoData) {
        noDatasLayout.setVisibility(NoData ? View.VISIBLE : View.GONE);
    }

    /**
     * Renders whatever datas holds, or requests data when nothing has been loaded yet. The empty
     * hint is hidden first and shown again only when the adapter ends up with zero items, e.g. a
     * first page that returned an empty array.
     */
    private void loadData() {
        showNoDataHint(false);
        if (datas != null) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            mProductDetailMightLikeStaggerAdapter.refreshDatas(datas);
            if (mProductDetailMightLikeStaggerAdapter.getItemCount() == 0) {
                showNoDataHint(true);
            }
        } else {
            executeWeb(16, null);
        }
    }

    @Override
    public HttpResult doTask(int what, Object... args) throws Exception {
        switch (what) {
            case 16: {
                // page advances only for load-more calls while haveMore is true. A refresh keeps
                // the 1 set by the refresh listener.
                if (loadMore) {
                    if (haveMore) {
                        page += 1;
                    }
                }
                // A null product sends id 0.
                return HttpService.assumeLike(assumeType, page, product != null ? product.optLong("id") : 0L, 20L);
            }
        }
        return super.doTask(what, args);
    }

    @Override
    public void taskDone(int what, HttpResult hr) {
        taskRunning = false;
        // Undoes the increment from doTask when a load-more fails, e.g. page 3 back to 2, so the
        // next scroll asks for the same page again. haveMore changes only on success, so this test
        // matches the one made in doTask.
        if (loadMore && haveMore && (hr == null || !hr.isSuccess())) {
            page -= 1;
        }
        // Resetting the footer after every response lets onLoadNextPage get past its Loading check
        // next time.
        RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        // A null result only shows the default error and returns before super.taskDone.
        if (null == hr) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            JSONArray subDataArr = AppUtil.toJsonArray((String) hr.payload);
            {
                // A refresh replaces datas with the new array. A load-more appends each element of
                // the new array to the existing one.
                if (!loadMore) {
                    datas = subDataArr;
                } else {
                    if (datas == null)
                        datas = new JSONArray();
                    for (int i = 0; subDataArr != null && i < subDataArr.length(); i++) {
                        datas.put(subDataArr.optJSONObject(i));
                    }
                }
            }
            int ladSize = 0;
            if (null != datas) {
                ladSize = datas.length();
            }
            // An empty page ends paging: haveMore turns false, and onLoadNextPage requests nothing
            // more until a refresh brings items back.
            haveMore = subDataArr.length() > 0;
            loadData();
        } else {
            toast(hr.returnMsg);
        }
        super.taskDone(what, hr);
    }

    private void refreshDatas() {
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onScrollPositon() {
        mStaggeredGridLayoutManager.invalidateSpanAssignments();//防止第一行到顶部有空格
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("$screen_name", tvTxt(R.id.navi_title_txt));
        return jsonObject;
    }
}
