/*
 * Shows recommended products from a product detail screen as a single pull-to-refresh list, titled
 * by the assumeType read from the intent's data JSON and filled by paged request 16. onCreate
 * fills the pinned summary of the source product, adds a progress footer and calls loadDatas.
 * loadDatas displays datas or starts a refresh when nothing is loaded yet. onScroll triggers the
 * next page at the end of the list, and doTask and taskDone keep page in step with success or
 * failure while updating the footer. A second request, 15, fetches a selected product's detail and
 * forwards its payload to goProductDetailTest.
 */
package com.jaldalio.lite.t.m0;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.ShopAdapter;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/*
 * 商品详情 处于此页面时 Recommend_FromProductDT_platform  Recommend_FromProductDT_seller
 * 详情没看到 来自此页面
 * */
public class ProductDTMightLikeT extends SNSShareT implements AbsListView.OnScrollListener, ShopItemClickListener,
        ScreenAutoTracker, View.OnClickListener {
    private ListView mListView;
    PullToRefreshListView mPullToRefreshListView;
    ImageView scrollTopImg;
    private ListProgressView mFooterView;

    private ShopAdapter mShopAdapter;
    private JSONArray datas;
    /**
     * loadMore marks an appending request. haveMore starts false and becomes true only after a
     * successful page with items, so onScroll cannot page before the first response.
     */
    private boolean loadMore, haveMore;
    private int page = 1, assumeType;//1:猜你喜欢，2卖家商品
    private JSONObject data;
    /**
     * selectedProduct is set by onShopItemClick and read by request 15. product is the source item
     * from the intent.
     */
    private JSONObject selectedProduct, product;
    /**
     * Sent with request 15, and decides how that request's orderFrom is chosen in taskDone.
     */
    private String source = "";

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
        setContentView(R.layout.product_detail_might_like_list);
        mPullToRefreshListView = findViewById(R.id.pull_to_refresh_listview);
        scrollTopImg = findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        findViewById(R.id.product_detail_layout).setOnClickListener(this);

        data = AppUtil.toJsonObject(getIntentString("data"));
        product = data.optJSONObject("product");
        assumeType = data.optInt("assumeType");
        initNaviHeadView();
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh resets page to 1 and clears loadMore so the result replaces datas.
                // When busy or offline, the spinner is closed at once.
                if (!taskRunning && isNetOk()) {
                    loadMore = false;
                    taskRunning = true;
                    page = 1;
                    executeWeb(16, null);
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        // The footer shows Loading, NoData or Nothing depending on paging state. It is added
        // before setAdapter, which older ListView versions require.
        mFooterView = new ListProgressView(INSTANCE);
        mFooterView.setPageType(ListProgressView.PageType.Both);
        mListView.addFooterView(mFooterView);
        initSelectProductDetail();
        mShopAdapter = new ShopAdapter(INSTANCE);
        mShopAdapter.setShopItemClickListener(this);
        mListView.setAdapter(mShopAdapter);
        mListView.setOnScrollListener(this);
        loadDatas();
    }

    private void initSelectProductDetail() {
        TextView productName = (TextView) findViewById(R.id.product_name_txt);
        TextView productPriceTxt = (TextView) findViewById(R.id.product_price_txt);
        TextView productRawPriceTxt = (TextView) findViewById(R.id.product_raw_price_txt);
        GifImageView productImg = (GifImageView) findViewById(R.id.product_img);
        initTextFont(R.id.product_name_txt);
        initTextFont(R.id.product_price_txt);
        initTextFont(R.id.product_raw_price_txt);
        productRawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        productName.setText(product.optString("productName"));
        Glide.with(this).load(product.optString("productImg0")).into(productImg);
        productPriceTxt.setText(product.optString("priceUnionShow"));
        // The crossed-out price is shown only when lowestReversePrice is non-blank, but its text
        // comes from lowestPriceUnionShow. A missing key reads as blank and hides the view.
        if (StringUtils.isBlank(product.optString("lowestReversePrice"))) {
            productRawPriceTxt.setVisibility(View.GONE);
        } else {
            productRawPriceTxt.setVisibility(View.VISIBLE);
            productRawPriceTxt.setText(product.optString("lowestPriceUnionShow"));
            productRawPriceTxt.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * With data, fills the adapter and sets the footer: NoData once paging has ended on a
     * non-empty list, otherwise Nothing, which also covers an empty list. Without data, it starts
     * a refresh instead.
     */
    private void loadDatas() {
        if (datas != null) {
            mShopAdapter.fillNewData(datas);
            mShopAdapter.getCount();
            if (mFooterView != null) {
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
        // The scroll-to-top button appears once the item at index 3 or beyond is the first visible
        // one.
        scrollTopImg.setVisibility(firstVisibleItem >= 3 ? View.VISIBLE : View.GONE);
        // Loads more when the last item, footer included, is on screen, e.g. first 15 + visible 5
        // >= total 20. It also needs something beyond the headers, no request running, haveMore
        // and a network.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount) && totalItemCount > mListView.getHeaderViewsCount()
                && !taskRunning && (haveMore) && isNetOk()) {
            loadMore = true;
            taskRunning = true;
            if (mFooterView != null) {
                mFooterView.setFooterViewStatus(ListProgressView.Status.Loading);
                // Scrolls down by the footer height over 300 ms so the Loading indicator comes
                // into view.
                mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
            }
            executeWeb(16, null);
        }
    }

    @Override
    public void onShopItemClick(JSONObject selectedProduct, Object... args) {
        // Kept for request 15. This handler itself opens the detail with an orderFrom taken from
        // assumeType, sent as both orderFrom and source.
        this.selectedProduct = selectedProduct;
        String orderFrom;
        if (assumeType == 1) {
            orderFrom = "Recommend_FromProductDT_platform";
        } else {
            orderFrom = "Recommend_FromProductDT_seller";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("orderFrom", orderFrom);
        params.put("source", orderFrom);
        params.put("selectedProductId", selectedProduct.optLong("id") + "");
        goProductDetailTest(params);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.product_detail_layout) {
            goBack();
        } else if (id == R.id.scroll_top_img) {
            // setSelection jumps to the top without animation.
            mListView.setSelection(0);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Puts the list into its refreshing state 300 ms later, posted on the view so it runs after
     * the current call returns.
     */
    private void refreshDatas() {
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 300L);
    }

    @Override
    public HttpResult doTask(int what, Object... args) throws Exception {
        switch (what) {
            case 15: {
                // Uses productId when it is non-empty, and otherwise the numeric id as a string.
                return HttpService.getProductDetail(
                        StringUtils.isNotEmpty(selectedProduct.optString("productId"))
                                ? selectedProduct.optString("productId")
                                : selectedProduct.optLong("id") + "",
                        "", source);
            }
            case 16: {
                // page advances only for load-more calls while haveMore is true. A refresh keeps
                // the 1 set by the listener.
                if (loadMore) {
                    if (haveMore) {
                        page += 1;
                    }
                }
                return HttpService.assumeLike(assumeType, page, product != null ? product.optLong("id") : 0L, 20L);
            }
            default:
        }
        return super.doTask(what, args);
    }

    @Override
    public void taskDone(int what, HttpResult hr) {
        // The pull spinner is closed for every result, including null.
        mPullToRefreshListView.onRefreshComplete();
        taskRunning = false;
        // Only a failed load-more of request 16 rolls page back, and never below 1: page 3 returns
        // to 2.
        if (what == 16 && loadMore && (null == hr || !hr.isSuccess()) && page > 1) {
            page -= 1;
        }
        if (null == hr) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            switch (what) {
                case 15:
                    Map<String, Object> params = new HashMap<>();
                    params.put("data", (String) hr.payload);
                    String mOrderFrom;
                    // Results for the shopping cart reuse the item's own orderFrom, or "" if it
                    // has none. Any other source is passed through as orderFrom.
                    if ("ShoppingCart".equals(source)) {
                        mOrderFrom = StringUtils.isNotEmpty(selectedProduct.optString("orderFrom"))
                                ? selectedProduct.optString("orderFrom")
                                : "";
                    } else {
                        mOrderFrom = source;
                    }
                    params.put("orderFrom", mOrderFrom);
                    goProductDetailTest(params);
                    break;
                case 16:
                    JSONArray subDataArr = AppUtil.toJsonArray((String) hr.payload);
                    {
                        // A refresh replaces datas. A load-more appends each new element to the
                        // existing array.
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
                    // An empty page sets haveMore false, so loadDatas shows NoData when earlier
                    // items exist and onScroll stops paging.
                    haveMore = subDataArr.length() > 0;
                    loadDatas();
                    break;
                default:
                    break;
            }

        } else {
            toast(hr.returnMsg);
        }
        super.taskDone(what, hr);

    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The screen name is fixed, unlike the title, which depends on assumeType.
        jsonObject.put("$screen_name", "ProductDetailMightLike");
        return jsonObject;
    }
}
