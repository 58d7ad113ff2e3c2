package com.jaldalio.lite.t.m0;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CirclePageIndicator;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomListView;
import com.android.widgets.CustomWebView;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.ProductListProgressBottomTextView;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.mode.FbkSKUBtn;
import com.jaldalio.lite.mode.SKUBtn;
import com.jaldalio.lite.t.adapter.ArrivalTimeAdapter;
import com.jaldalio.lite.t.adapter.FeedBackAdapter2;
import com.jaldalio.lite.t.adapter.FeedBackAdapter3;
import com.jaldalio.lite.t.adapter.ProductDetailMightLikeAdapter2;
import com.jaldalio.lite.t.adapter.RecommendProductAdapter;
import com.jaldalio.lite.t.adapter.ShopHotAdapter;
import com.jaldalio.lite.t.dialog.DialogCoupons2;
import com.jaldalio.lite.t.dialog.DialogFreeShip;
import com.jaldalio.lite.t.dialog.DialogImGuideFromProduct;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.DialogProductLogisticNew;
import com.jaldalio.lite.t.dialog.DialogServiceAndBuyerTip;
import com.jaldalio.lite.t.dialog.DialogServiceTip;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.MoreDiscountDialog;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.AbsListViewExposureTrack;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 新dt页
 */
public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener,
        EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {

    private ImageView productDefaultImg;
    ImageView smallProductDefaultImg, smallProductImg;
    private GifImageView productImg;
    private TextView productFeaturesDetailsTxt, productSelectSkuTxt;
    private CustomListView ratingLv;
    private CustomGridView mightLikeGv, mightLikeGv1;
    private View view;
    private JSONObject data;
    private JSONObject product, productRatingData, productStoreData, tipsData, storeProfileData, mocCutInfo;
    private JSONArray productSKUList, ratingDatas, productShares, skuAttributeSet, mightLikeDatas, serviceTipList, buyerProtectionList;
    CardView cvTip;
    ImageView ivTip;
    TextView tvTip;
    private DialogServiceTip mServiceTipsDialog, mBuyerProtectionDialog;

    private long storeId;
    private DialogCoupons2 mDialogCoupons;

    private JSONObject selectStoreCouponData;

    private RecommendProductAdapter mRecommendProductAdapter;

    CustomGestureView gestureView;

    private TimerTask mTimeTask;
    private Timer mTimer;

    TextView cartAmountTxt;
    Button add2CartBtn1;
    TextView mBuyBtn, cartTxt, mAdd2CartBtn;
    RelativeLayout penetrateRl;
    FrameLayout mRootView;
    LinearLayout cartLayout, naviTopLayout, llTips;
    private boolean showPopView;

    private ProductListProgressBottomTextView mFooterView;
    private boolean loadMore;

    SwipeRefreshLayout mSwipeRefreshLayout;
    ImageView cartAddedImg, favBottomBtn, bottomFavBtn, ivBottomIm;
    private ProductDetailMightLikeAdapter2 mProductDetailMightLikeAdapter, mProductDetailMightLikeAdapter1;
    private int createOrderFrom, requestCode;

    private View mHeaderView;

    private CirclePageIndicator mImagePageIndicator;
    private ViewPager mImagePager;
    private TextView ratingCountTxt, ratingCountTopTxt, productCommentsTxt, secondTxt, amountTitleTxt,
            transTypeTxt, disseminatePriceTxt, numTxt, tagTxt, dayTxt, hourTxt, minuteTxt, favCountNum, subTitleTxt, shipping_time_tv1,
            shipping_time_tv2,
            shipping_location_tv1,
            shipping_location_tv2, shipping_location_tv3, product_tips_txt, fbkRightDescTxt, fbkDescTxt, popPriceTxt, popQuantityTxt;
    TextView leftProductTxt, rightDescTxt, lastDescTxt;
    private FeedBackAdapter2 mFeedBackAdapter;
    private FeedBackAdapter3 mFeedBackAdapter3;

    private TextView pdStoreCouponsTxt;
    private JSONArray transportationTypeList;
    private long endTime, startTime1, startTime2, startTime3, startTime4, startTime5, startTime6;

    private int selectSkuFlag;
    private JSONObject selectSkuObject;
    private long selectSkuObjectQuantity;
    private JSONObject productSKUMapData;
    private JSONObject productSkuData;
    private int fx, fy, mx, my, tx, ty;
    LinearLayout leftDescLayout, rightDescLayout, lastDescLayout;
    private LinearLayout feedbackAttrLayout, ll_product_tips;
    TextView centerFeedbackTxt;
    private TextView feedbackReviewCountTxt, feedbackViewAllTxt;

    private BaseRatingBar feedbackTopRb, feedbackRb;
    private boolean isSingleSKU;
    LinearLayout centerFeedbackLayout;
    private LinearLayout feedbackLayout;
    private ImageView tagImg, fbkDetailImg, ivShipping, product_tips_img, ivFbkTag, ivIm;
    ImageView shimmerLightImg;
    ImageView  selectCenterImg, selectLastImg, selectLeftImg, selectRightImg;
    private boolean haveMore;
    private boolean isFromPressCart;
    private CustomWebView mDescWebView;
    private boolean needIdleOpen;
    private ImageView ball;
    private ImageView countDownImg;
    private LinearLayout animText;

    private LinearLayout freeShippingLayoutNew, freeShippingMainNew;
    private JSONArray freeShipTipList;
    private DialogFreeShip mDialogFreeShip;
    private DialogImGuideFromProduct mDialogImGuideFromProduct;
    private LinearLayout feedbackLayoutTop;

    private LinearLayout timeLayout, mightLikeLayout;
    private FrameLayout countDownFl;
    private String freeShipTitle;
    private TextView freeShippingTitleTxt;

    private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<>();

    private Map<String, SKUBtn> selectSkuBtns = new HashMap<>();
    private Map<String, SKUBtn> selectTransportationTypeBtns = new HashMap<String, SKUBtn>();
    private String defaultTransportationType;

    /**
     * Starts at 1, the section shown when the list is at the top. It is recomputed from scrollY on
     * each scroll.
     */
    private int headType = 1;
    HorizontalScrollView mHorizontalScrollView;

    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    RecyclerView mRecyclerView;

    /**
     * A LinkedHashMap keeps entries in insertion order when iterated.
     */
    private Map<Integer, String> priceMap = new LinkedHashMap<>();
    private List<Integer> numberList = new ArrayList<>();

    private ShopHotAdapter mShopHotAdapter;

    /**
     * noSelectSize starts true. The other flags start false.
     */
    private boolean isFollowed, noSelectSize = true, isCollected, hasAdded2Cart;
    private boolean isShowBuyNowGuide, isStartAnimator, isStep3, isStep4;
    private String fromKeyWord;

    private FbkSKUBtn defaultSelectFbkBtn;
    private SKUBtn defaultSelectTransportationTypeBtn;

    private List<FbkSKUBtn> fbkSKUBtnArray = new ArrayList<>();
    private List<Long> fbkSkuIdList = new ArrayList<>();
    private List<SKUBtn> transportationTypeBtnArray = new ArrayList<>();

    private List<JSONObject> selectProductList = new ArrayList<>();

    private JSONObject sizeData;
    private JSONArray sizeMetaData, recommededProductList, recommededProductFromStoreList;
    private ImageView favBtn;
    ImageView shareBtn;

    private String orderFrom;
    private View popView;
    private View mViewPagerHintView;
    private ImageView mViewPagerHintImg;
    private TextView mViewPagerHintTxt;
    private View productPopBlankView;

    private Timer mTimeTimer;
    private ImageView shipping_time_iv1, shipping_time_iv2, shipping_iv1, shipping_iv2, shipping_iv3;
    private LinearLayout shipping_time_layout1, shipping_time_layout2, propertyLayout;
    private LinearLayout transportationLayout;
    private CustomListView arrivalTimeListview;
    private ArrivalTimeAdapter mArrivalTimeAdapter;
    private LinearLayout productDetailLayout, freeShippingLayout, mProductDescLayout;

    private MoreDiscountDialog mMoreDiscountDialog;
    private DialogServiceAndBuyerTip mDialogServiceAndBuyerTip;
    private DialogProductLogistic mDialogProductLogistic;
    private DialogProductLogisticNew mDialogProductLogisticNew;
    private FrameLayout mServiceTipsLayout, mBuyerProtectionTipsLayout;
    ImageView tagBuyNowImg, tagConfirmImg, tagCartImg;
    private boolean isDetailOpened;
    private JSONObject selectTransportationType;
    private TextView buyerProtectionTxt;

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        int scrollY = 0;

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // The footer state and the taskRunning flag both guard against a second page request
            // while one is still loading, since this callback can fire again on every scroll near
            // the end.
            if (RecyclerViewStateUtils.getFooterViewState(mRecyclerView) == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            if (!taskRunning) {
                if (haveMore && isNetOk()) {
                    RecyclerViewStateUtils.setFooterViewState(ProductDTNew.this, mRecyclerView, 30, LoadingFooter.State.Loading, null);
                    loadMore = true;
                    // Set before the request is sent, so scroll events that arrive before the
                    // response cannot start another load.
                    taskRunning = true;
                    executeWeb(26, null);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The accumulated dy can drift from the real offset, so it is zeroed whenever the list
            // cannot scroll further up. The current dy is then added on top of that zero.
            if (!mRecyclerView.canScrollVertically(-1)) { //-1表示是否能向上滚动，false表示已经到顶部
                ALog.d("RV滑动到顶部~~~");
                scrollY = 0;
            }

            scrollY += dy;

            ALog.d("滑动距离----->" + scrollY + "  dy--->" + dy);

            // The exposure tracker is re-initialised on every scroll event, so item visibility for
            // mightLikeGv is re-checked as the list moves.
            AbsListViewExposureTrack.getInstance().init(mightLikeGv).startTrack(listener);

            // Runs only once per page, because isShowBuyNowGuide is set inside and never cleared
            // here. The "productDtScrolled" preference records that the page was scrolled past 100
            // px.
            if (scrollY > 100 && !isShowBuyNowGuide) {
                setSp("productDtScrolled", true);
                hideViewWithHeaderById(mHeaderView, R.id.guide_view_layout, true);
                isShowBuyNowGuide = true;
                if (isShowNativeUserGuide(getUserGuideData()) && isShowBuyNowGuide && !getSp("productBuyNowClicked", false)) {
                    showView(tagBuyNowImg);
                    displayGifWithGlide(ProductDTNew.this, tagBuyNowImg, getUserGuideData().optString("buyImgUrl"));
                } else {
                    hideView(tagBuyNowImg, true);
                }
            }

            if (mImagePager != null) {
                // Parallax: the image pager moves at half the list's speed. Integer division
                // truncates, so a scrollY of 301 gives 150.
                mImagePager.setTranslationY(scrollY / 2);
            }

            // The branches depend on the section tops increasing in the order feedback, product
            // detail, might-like. When the feedback section is hidden, headType 2 is never
            // produced.
            if (feedbackLayout.getVisibility() == View.VISIBLE) {
                if (scrollY < feedbackLayout.getTop())
                    headType = 1;
                else if (scrollY < productDetailLayout.getTop())
                    headType = 2;
                else if (scrollY < mightLikeLayout.getTop())
                    headType = 3;
                else {
                    headType = 4;
                }
            } else {
                if (scrollY < productDetailLayout.getTop())
                    headType = 1;
                else if (scrollY < mightLikeLayout.getTop())
                    headType = 3;
                else {
                    headType = 4;
                }
            }
            // Runs on every scroll event, after headType is updated, so the header always reflects
            // the section currently under the top.
            updateContentUI();

            if (headType == 1) {
                mHorizontalScrollView.smoothScrollTo(0, 0);
            } else if (headType == 2) {
                mHorizontalScrollView.smoothScrollTo(0, 0);
            } else if (headType == 3) {
                // Types 1 and 2 keep the tab strip at its start. Type 3 moves it 600 px right, and
                // type 4 moves it past the end, which the scroll view clamps to its right edge.
                mHorizontalScrollView.smoothScrollTo(600, 0);
            } else
                mHorizontalScrollView.smoothScrollTo(10000, 0);

        }
    };

    private AbsListViewExposureTrack.AbsListViewItemExposeListener listener = new AbsListViewExposureTrack.AbsListViewItemExposeListener() {
        @Override
        public void onItemViewVisible(int position) {
        }

        @Override
        public void onItemViewInvisible(final int i, long duration) {
            // optJSONObject returns null for an index outside the array or a non-object entry, so
            // such positions are skipped without logging.
            if (!AppUtil.isNull(recommededProductList)) {
                JSONObject object = recommededProductList.optJSONObject(i);
                if (object != null) {
                    HashMap<String, String> logService = new HashMap<>();
                    // Positions are zero-based, but the log reports them one-based: item 0 is sent
                    // as "1".
                    logService.put("GetProductImp_position", (i + 1) + "");
                    logService.put("GetProductImp_browseFrom", "Recommend_FromProductDT_platform");
                    // The impression is logged when the item leaves the view, together with how
                    // long it was visible.
                    logService.put("GetProductImp_duration", duration + "");
                    logService.put("GetProductImp_productId", object.optString("id"));
                    logService.put("GetProductImp_productNo", object.optString("productNo"));
                    logService.put("GetProductImp_storeId", object.optString("storeId"));
                    LogServiceUtils.getInstance().send(logService);
                }
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so both
     * messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 refreshes the countdown display.
            if (msg.what == 1) {
                fillDateTime();
            } else if (msg.what == 2) {
                // release() runs before request 17 is issued, so its effects are in place before
                // the reload starts.
                release();
                executeWeb(17, null);
            }

        }
    };
}
