/*
 * Shows one product's page and runs its buy flow. onCreate builds the header and the recycler,
 * then asks for product details (task 17), SKU data (task 22) and the store profile (task 23) one
 * after another without waiting. The details reply then starts ratings, two recommendation lists,
 * the floating tip and the first page of the recommendation grid. Each reply is stored in its own
 * field (data, productSkuData, storeProfileData, productRatingData and others), and each header
 * section reads those fields, so a section fills only after its reply has arrived. Buying uses a
 * bottom sheet inflated on first use: its buttons fill selectSkuBtns, tryUpdateSelectSkuItem turns
 * that map into selectSkuObject, and confirm either adds to the cart (task 14) or runs a
 * pre-checkout (task 27) that opens checkout. The buy buttons stop early until both data and
 * productSkuData are set, because the sheet reads both.
 */
package com.jaldalio.lite.t.m0;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpRequest;
import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.util.timer.BaseTimerTask;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CirclePageIndicator;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomListView;
import com.android.widgets.CustomWebView;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.android.widgets.ProductListProgressBottomTextView;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.mode.FbkSKUBtn;
import com.jaldalio.lite.mode.SKUBtn;
import com.jaldalio.lite.t.adapter.ArrivalTimeAdapter;
import com.jaldalio.lite.t.adapter.FeedBackAdapter2;
import com.jaldalio.lite.t.adapter.FeedBackAdapter3;
import com.jaldalio.lite.t.adapter.ImagePagerAdapter;
import com.jaldalio.lite.t.adapter.ProductDetailMightLikeAdapter2;
import com.jaldalio.lite.t.adapter.RecommendProductAdapter;
import com.jaldalio.lite.t.adapter.ShopHotAdapter;
import com.jaldalio.lite.t.anim.Rotate3dAnimation;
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
import com.jaldalio.lite.t.m3.RecentlyViewedActivity;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.user.VerifyMobileT;
import com.jaldalio.lite.t.util.AbsListViewExposureTrack;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.jaldalio.lite.t.view.RoundImageView;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * 新dt页
 *
 * 商品详情
 *
 * Product detail screen. A header view sits above a three-column staggered grid of recommended
 * products, and a top bar with four tabs is restyled from headType.
 *
 * Product detail screen. initProductDT fills the list header (mHeaderView) from the page JSON held
 * in data. Each section shows or hides its own views depending on which keys are present.
 *
 * 商品详情页新版
 *
 * Product detail screen. doTask builds the HTTP call for each integer task id, and taskDone
 * handles that id's result. Tasks 17, 22, 23, 24, 25 and 26 store start times that taskDone uses
 * to log elapsed milliseconds.
 */
public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener,
        EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {

    /**
     * Placeholder for the image pager. initProductImgs shows it only when none of productImg0 to
     * productImg4 holds a non-blank URL, and hides it as soon as one does.
     */
    private ImageView productDefaultImg;
    /**
     * Round thumbnail in the top bar and its placeholder. The thumbnail is loaded from the first
     * small product image with a circle crop. initNaviHeadView starts it fully transparent and not
     * clickable.
     */
    ImageView smallProductDefaultImg, smallProductImg;
    /**
     * Image at the top of the buy sheet. updatePopView first loads productImg0 into it; later it
     * shows the selected SKU's skuImage, or goes back to productImg0 through setDefaultSkuPopImage
     * when no SKU image exists.
     */
    private GifImageView productImg;
    private TextView productFeaturesDetailsTxt, productSelectSkuTxt;
    /**
     * Shows at most the first three entries of ratingDatas. Its adapter is chosen by the rating
     * reply's jumpType in updateFeedbackLayout.
     */
    private CustomListView ratingLv;
    /**
     * mightLikeGv holds the task 15 recommendations and mightLikeGv1 the task 21 store
     * recommendations. A new adapter is built for each every time its reply arrives.
     */
    private CustomGridView mightLikeGv, mightLikeGv1;
    private View view;
    /**
     * productRatingData is the task 24 reply and tipsData the task 25 reply. updateTipsInfo,
     * initTimers and touchClick read tipsData without a null check, so they depend on openTips
     * having run after a non-empty reply.
     */
    private JSONObject productRatingData, productStoreData, tipsData;
    /**
     * skuAttributeSet comes from the SKU reply and lists the attributes a full choice needs.
     * mightLikeDatas gathers every loaded page of the task 26 grid. serviceTipList and
     * buyerProtectionList are read from data by the two tip-layout builders.
     */
    private JSONArray ratingDatas, productShares, skuAttributeSet, mightLikeDatas, serviceTipList, buyerProtectionList;
    /**
     * The floating tip card. initTips places and sizes it, and the tip is then shown either as
     * text (llTips, tvTip) or as an image (ivTip), depending on tipsData's showType.
     */
    CardView cvTip;
    ImageView ivTip;
    TextView tvTip;
    /**
     * onPause drops the service tips dialog reference when that dialog is not showing.
     */
    private DialogServiceTip mServiceTipsDialog, mBuyerProtectionDialog;
    /**
     * Created again on each coupon-area tap and set to null by the dialog's closeDialog callback.
     * After a coupon fetch (task 19) succeeds, it is refreshed only if it is still set.
     */
    private DialogCoupons2 mDialogCoupons;

    /**
     * The coupon whose fetch (task 19) is in flight. taskDone marks it with fetched = true on
     * success, so the open dialog can redraw it as taken.
     */
    private JSONObject selectStoreCouponData;

    /**
     * Adapter for the three-column grid under the header. loadMightLikeDatas passes it the whole
     * accumulated array each time, not only the newest page.
     */
    private RecommendProductAdapter mRecommendProductAdapter;

    /**
     * Catches swipes and taps on the floating tip. initTips registers this activity as its
     * listener, so the gestures arrive at touchLeft, touchRight and touchClick.
     */
    CustomGestureView gestureView;

    /**
     * mTimeTask is the countdown task run by mTimeTimer, and release() cancels that pair. mTimer
     * is a separate timer that runs the tip's auto-close task; onDestroy and onTimer cancel it.
     */
    private TimerTask mTimeTask;
    private Timer mTimer;

    /**
     * Badge with the cart item count. onResume fills it from shared preferences, and the
     * add-to-cart reply updates it. It is hidden when the count is "0" and uses the oval
     * background when the count is above 9.
     */
    TextView cartAmountTxt;
    Button add2CartBtn1;
    TextView mBuyBtn, cartTxt, mAdd2CartBtn;
    RelativeLayout penetrateRl;
    FrameLayout mRootView;
    LinearLayout cartLayout, llTips;

    private ProductListProgressBottomTextView mFooterView;
    /**
     * True while task 26 is fetching a later page. doTask uses it to work out the page number, and
     * taskDone uses it to append the new items rather than replace the list; a fresh details reply
     * sets it back to false.
     */
    private boolean loadMore;

    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * cartAddedImg is the small card that rotateOnXCoordinate flips into view after an add to
     * cart. The other images are the wishlist button and the seller chat icon in the bottom bar.
     */
    ImageView cartAddedImg, favBottomBtn, bottomFavBtn, ivBottomIm;
    /**
     * Rebuilt from scratch each time the task 15 or task 21 reply arrives. Old adapters are not
     * reused.
     */
    private ProductDetailMightLikeAdapter2 mProductDetailMightLikeAdapter, mProductDetailMightLikeAdapter1;
    /**
     * createOrderFrom is 1 on the buy-now path and 2 on the cart path, and is passed to checkout.
     * requestCode remembers which action a login gate stopped (10001 wishlist, 10002 buy sheet,
     * 10004 cart), so onEvent can resume that action after login.
     */
    private int createOrderFrom, requestCode;

    /**
     * Header inflated by initHeadView and added as the recycler's header. Every header lookup goes
     * through it, and onScrolled reads section positions from its children, so it must exist
     * before the scroll listener runs.
     */
    private View mHeaderView;

    private CirclePageIndicator mImagePageIndicator;
    /**
     * The pager is sized to a square of screen width and moved down by half of scrollY as the list
     * scrolls.
     */
    private ViewPager mImagePager;
    /**
     * dayTxt to secondTxt show the flash-sale clock. numTxt is the quantity in the buy sheet,
     * popPriceTxt the sheet's price and popQuantityTxt the stock line; all sheet views stay null
     * until popView is inflated.
     */
    private TextView ratingCountTxt, ratingCountTopTxt, productCommentsTxt, secondTxt, amountTitleTxt,
            transTypeTxt, disseminatePriceTxt, numTxt, tagTxt, dayTxt, hourTxt, minuteTxt, favCountNum, subTitleTxt, shipping_time_tv1,
            shipping_time_tv2,
            shipping_location_tv1,
            shipping_location_tv2, shipping_location_tv3, product_tips_txt, fbkRightDescTxt, fbkDescTxt, popPriceTxt, popQuantityTxt;
    /**
     * The four tab labels of the top bar. updateContentUI makes the active one dark and bold and
     * the others grey.
     */
    TextView leftProductTxt, rightDescTxt, lastDescTxt;
    /**
     * FeedBackAdapter3 is used when the rating reply's jumpType is 2, and FeedBackAdapter2
     * otherwise.
     */
    private FeedBackAdapter2 mFeedBackAdapter;
    private FeedBackAdapter3 mFeedBackAdapter3;

    private TextView pdStoreCouponsTxt;
    /**
     * Transport choices from the SKU reply. When this list is non-empty and fbkValue is not 1,
     * confirm refuses to go on until selectTransportationType is set.
     */
    private JSONArray transportationTypeList;
    /**
     * endTime is the time left in the countdown, in milliseconds. fillDateTime takes 1000 off it
     * on each tick. The startTime fields are stamped in doTask so taskDone can log how long each
     * reply took.
     */
    private long endTime, startTime1, startTime2, startTime3, startTime4, startTime5, startTime6;

    /**
     * Set to 2 just before task 27. The pre-checkout reply and the phone-check result (request
     * 10003) both read it: 1 checks out one unit, and 2 checks out the quantity in numTxt.
     */
    private int selectSkuFlag;
    /**
     * The SKU the buy sheet has settled on. It stays null until every attribute has a value that
     * matches an entry in productSKUList, except that a product without attributes, or with a
     * single SKU, gets its first SKU picked straight away.
     */
    private JSONObject selectSkuObject;
    /**
     * Stock of the selected SKU. The plus button stops at it, and selecting a SKU pulls numTxt
     * down to it when the current number is at or above it.
     */
    private long selectSkuObjectQuantity;
    /**
     * From the SKU reply. It maps each transport value to that transport's SKU list, so choosing a
     * transport swaps productSKUList for the matching array.
     */
    private JSONObject productSKUMapData;
    /**
     * The whole SKU reply (task 22). It stays null until that reply arrives, and the buy,
     * add-to-cart and confirm paths all return early while it is null.
     */
    private JSONObject productSkuData;
    private int fx, fy, mx, my, tx, ty;
    private LinearLayout feedbackAttrLayout, ll_product_tips;
    TextView centerFeedbackTxt;
    private TextView feedbackReviewCountTxt, feedbackViewAllTxt;

    private BaseRatingBar feedbackTopRb, feedbackRb;
    /**
     * Set when the buy button finds exactly one SKU. addProduct2CartArg then always sends quantity
     * "1", whatever numTxt holds.
     */
    private boolean isSingleSKU;
    private LinearLayout feedbackLayout;
    private ImageView tagImg, fbkDetailImg, ivShipping, product_tips_img, ivFbkTag, ivIm;
    ImageView shimmerLightImg;
    ImageView  selectCenterImg, selectLastImg, selectLeftImg, selectRightImg;
    /**
     * True when the last page of task 26 had at least 30 items. onLoadNextPage asks for another
     * page only while it is true.
     */
    private boolean haveMore;
    /**
     * Decides what confirm does. When true it adds to the cart through task 14; when false it runs
     * the pre-checkout through task 27.
     */
    private boolean isFromPressCart;
    private CustomWebView mDescWebView;
    /**
     * Set while the image pager is pulled at least MAX_WIDTH pixels past its last real page. It
     * flips the hint text and arrow, and onPageScrollStateChanged clears it when the pager
     * settles.
     */
    private boolean needIdleOpen;
    private ImageView ball;
    /**
     * Flash-sale banner image. adjustHeadSize scales it to screen width, using the aspect ratio of
     * the bundled count_down_bg drawable.
     */
    private ImageView countDownImg;
    private LinearLayout animText;

    private LinearLayout freeShippingLayoutNew, freeShippingMainNew;
    /**
     * freeShipTipList is storePromotionList from the store profile and is handed to both the
     * coupon dialog and the free-shipping dialog. freeShipTitle is the store's
     * storePromotionTitle.
     */
    private JSONArray freeShipTipList;
    private DialogFreeShip mDialogFreeShip;
    private DialogImGuideFromProduct mDialogImGuideFromProduct;
    private LinearLayout feedbackLayoutTop;

    /**
     * countDownFl is the promotional banner, shown whenever promotionalTips exists. timeLayout is
     * the clock row inside it, shown only while endTime is positive.
     */
    private LinearLayout timeLayout, mightLikeLayout;
    private FrameLayout countDownFl;
    private String freeShipTitle;
    private TextView freeShippingTitleTxt;

    /**
     * One list of buttons per attribute, in skuAttributeSet order. Its size is the number of
     * choices a full selection needs, and tryUpdateSelectSkuItem compares it with the size of
     * selectSkuBtns.
     */
    private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<>();
    /**
     * Filled with the only transport button when the transport list has a single entry.
     */
    private Map<String, SKUBtn> selectTransportationTypeBtns = new HashMap<String, SKUBtn>();
    /**
     * Transport value whose button starts highlighted when initTransportationType builds the row.
     * It is first taken from the SKU reply's defaultShowTransportationType.
     */
    private String defaultTransportationType;

    /**
     * Starts at 1, the section shown when the list is at the top. It is recomputed from scrollY on
     * each scroll.
     *
     * Selects the highlighted top tab: 1 left, 2 center, 3 right, 4 last. Any other value leaves
     * the tab styling unchanged.
     */
    private int headType = 1;
    /**
     * Scrollable strip holding the four tabs. onScrolled scrolls it so the active tab stays in
     * view.
     */
    HorizontalScrollView mHorizontalScrollView;

    /**
     * Three columns and GAP_HANDLING_NONE, so onScrollPositon must trigger span reassignment
     * itself.
     */
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    RecyclerView mRecyclerView;

    /**
     * A LinkedHashMap keeps entries in insertion order when iterated.
     *
     * Wholesale quantity-to-price ladder, kept in the order initWholeSalePrice inserts it.
     * numberList holds the same quantities in the same order.
     */
    private Map<Integer, String> priceMap = new LinkedHashMap<>();//阶梯价格map

    private ShopHotAdapter mShopHotAdapter;

    /**
     * noSelectSize lets updateSKUBtn show the size hint once and then clears itself. isCollected
     * is the wishlist state as shown, flipped before its request is sent. hasAdded2Cart switches
     * the add-to-cart label.
     */
    private boolean noSelectSize = true, isCollected, hasAdded2Cart;
    /**
     * isShowBuyNowGuide becomes true once the list scrolls past 100 pixels and then stays true.
     * isStartAnimator records that the user already swiped the tip, so onTimer does not animate it
     * again. isStep3 and isStep4 track the guide overlay steps.
     */
    private boolean isShowBuyNowGuide, isStartAnimator, isStep3, isStep4;
    /**
     * Intent extra passed to the details request (task 17) only when it is not empty.
     */
    private String fromKeyWord;

    /**
     * Set only when an FBK product has exactly one SKU. showBuyPopView then highlights that button
     * and shows its details at once.
     */
    private FbkSKUBtn defaultSelectFbkBtn;
    private SKUBtn defaultSelectTransportationTypeBtn;

    /**
     * Both lists are cleared and rebuilt whenever the sheet's attribute rows are rebuilt, so they
     * always match the buttons on screen.
     */
    private List<FbkSKUBtn> fbkSKUBtnArray = new ArrayList<>();
    private List<SKUBtn> transportationTypeBtnArray = new ArrayList<>();

    /**
     * Cleared and refilled with one entry by updateData2Checkout, then serialized for checkout.
     */
    private List<JSONObject> selectProductList = new ArrayList<>();

    /**
     * sizeData maps a value id to rows of size measurements. sizeMetaData is the array under its
     * first key and gives the column headings drawn in initAttributes.
     */
    private JSONObject sizeData;
    /**
     * Task 15 and task 21 replies. recommededProductList also backs the exposure logging of
     * mightLikeGv.
     */
    private JSONArray sizeMetaData, recommededProductList, recommededProductFromStoreList;
    private ImageView favBtn;
    ImageView shareBtn;

    /**
     * Forwarded as orderFrom when the task 10 reply opens another copy of this screen. It is
     * replaced by "" when null.
     */
    private String orderFrom;
    /**
     * Null until showBuyPopView first inflates the ViewStub. updatePopView and updateSkuInfo run
     * only on that first inflation; later opens reuse the same views.
     */
    private View popView;
    /**
     * Extra view given to the image pager adapter. Its arrow and text are updated while the user
     * pulls past the last image.
     */
    private View mViewPagerHintView;
    private ImageView mViewPagerHintImg;
    private TextView mViewPagerHintTxt;
    /**
     * Dimmed area above the buy sheet. It fades in 200 ms after the sheet opens, and tapping it
     * closes the sheet.
     */
    private View productPopBlankView;

    /**
     * Countdown timer. It is created in initFlashSaleCountDown and cancelled by release().
     */
    private Timer mTimeTimer;
    private ImageView shipping_time_iv1, shipping_time_iv2, shipping_iv1, shipping_iv2, shipping_iv3;
    private LinearLayout shipping_time_layout1, shipping_time_layout2, propertyLayout;
    private LinearLayout transportationLayout;
    private CustomListView arrivalTimeListview;
    private ArrivalTimeAdapter mArrivalTimeAdapter;
    private LinearLayout productDetailLayout, freeShippingLayout;

    /**
     * The more-discount dialog is built once from mocCutInfo and reused on later taps.
     */
    private MoreDiscountDialog mMoreDiscountDialog;
    /**
     * One dialog holding both tip lists, created on the first tap of either tip area and reused
     * after that.
     */
    private DialogServiceAndBuyerTip mDialogServiceAndBuyerTip;
    private DialogProductLogistic mDialogProductLogistic;
    private FrameLayout mServiceTipsLayout, mBuyerProtectionTipsLayout;
    /**
     * Animated hint images for the user guide, shown over the buy-now, confirm and cart buttons
     * until the matching shared-preference flag is set.
     */
    ImageView tagBuyNowImg, tagConfirmImg, tagCartImg;
    /**
     * Cleared together with needIdleOpen when the image pager settles.
     */
    private boolean isDetailOpened;
    /**
     * The chosen transport. The SKU reply sets it by itself when only one transport exists, and
     * taps in the sheet replace it.
     */
    private JSONObject selectTransportationType;
    private TextView buyerProtectionTxt;
    //渐变头部
    LinearLayout naviTopLayout, leftDescLayout, centerFeedbackLayout, rightDescLayout, lastDescLayout;

    //折扣
    private LinearLayout mProductDescLayout;

    //物流信息
    private DialogProductLogisticNew mDialogProductLogisticNew;

    /**
     * 有弹扣的品需要显示弹扣信息
     */
    private JSONObject mocCutInfo;

    //颜色、尺寸
    private JSONArray productSKUList;
    private JSONObject data;//商品详情的数据
    private JSONObject product;//商品信息
    private JSONObject storeProfileData;//店铺信息

    private boolean isFollowed;//是否关注了店铺
    private long storeId;//店铺ID
    /**
     * compareCountPrice scans these thresholds for the largest one that the quantity reaches.
     */
    private List<Integer> numberList = new ArrayList<>();//阶梯价格数量

    /**
     * Tells showBuyPopView whether to show the sheet (true) or hide it (false). The close path
     * sets it to false before calling it.
     */
    private boolean showPopView = false;
    /**
     * Keyed by attribute index written as a decimal string ("0", "1", …), with the chosen button
     * as the value. getSkuIdText walks the keys from "0" upward and stops at the first missing
     * index.
     */
    private Map<String, SKUBtn> selectSkuBtns = new HashMap<>();
    /**
     * SKU ids from the SKU reply's fbkSkuIdList. initFBKAttributes shows a flag label on the
     * buttons whose SKU id is in this list.
     */
    private List<Long> fbkSkuIdList = new ArrayList<Long>();

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        // Scroll offset in pixels, built by adding up each dy. It is set back to 0 whenever the
        // list cannot scroll further up, and the current dy is then still added.
        int scrollY = 0;

        @Override
        public void onLoadNextPage(View view) {
            // Called when the grid nears its end. It asks for the next recommendation page only if
            // the footer is not already loading, no task is running, more pages exist and the
            // network is up.
            super.onLoadNextPage(view);
            if (RecyclerViewStateUtils.getFooterViewState(mRecyclerView) == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            // taskRunning is cleared by taskDone for every task. While any request is still out, a
            // later scroll to the end must trigger the load again.
            if (!taskRunning) {
                if (haveMore && isNetOk()) {
                    // The footer is switched to Loading before the request, so a second trigger
                    // returns at the Loading check above until taskDone sets TheEnd.
                    RecyclerViewStateUtils.setFooterViewState(ProductDTNew.this, mRecyclerView, 30, LoadingFooter.State.Loading, null);
                    loadMore = true;
                    taskRunning = true;
                    // Because loadMore is now true, doTask works out the page from the items
                    // already held: with 60 items it asks for page 60 / 30 + 1 = 3.
                    executeWeb(26, null);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (!mRecyclerView.canScrollVertically(-1)) { //-1表示是否能向上滚动，false表示已经到顶部
                ALog.d("RV滑动到顶部~~~");
                scrollY = 0;
            }

            // Added after the reset, so a frame that reaches the top still counts its own dy.
            scrollY += dy;

            ALog.d("滑动距离----->" + scrollY + "  dy--->" + dy);

            // Restarts exposure tracking of the header's recommendation grid on each scroll, so
            // items that leave view are reported through listener.
            AbsListViewExposureTrack.getInstance().init(mightLikeGv).startTrack(listener);

            // The first scroll past 100 pixels hides the header guide, records that the page was
            // scrolled, and may show the buy-now guide image. isShowBuyNowGuide keeps this from
            // running again.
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

            // Parallax: the pager moves at half speed. A scrollY of 300 moves it down by 150.
            if (mImagePager != null) {
                mImagePager.setTranslationY(scrollY / 2);
            }

            // Chooses the active tab from the header section that has reached the top. With the
            // feedback block at 1200, details at 2000 and recommendations at 3500, a scrollY of
            // 1500 picks tab 2 and 2600 picks tab 3.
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
                // Without a visible feedback block, tab 2 is skipped: anything above the details
                // block counts as tab 1.
                if (scrollY < productDetailLayout.getTop())
                    headType = 1;
                else if (scrollY < mightLikeLayout.getTop())
                    headType = 3;
                else {
                    headType = 4;
                }
            }
            updateContentUI();

            // Keeps the active tab visible. Tabs 1 and 2 scroll the strip to the start, tab 3 to
            // 600, and tab 4 as far right as the strip allows.
            if (headType == 1) {
                mHorizontalScrollView.smoothScrollTo(0, 0);
            } else if (headType == 2) {
                mHorizontalScrollView.smoothScrollTo(0, 0);
            } else if (headType == 3) {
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
            // Logs one impression for a header recommendation item once it leaves view. The
            // position i starts at 0 and is sent as i + 1, and the item is read from
            // recommededProductList.
            if (!AppUtil.isNull(recommededProductList)) {
                JSONObject object = recommededProductList.optJSONObject(i);
                if (object != null) {
                    HashMap<String, String> logService = new HashMap<>();
                    logService.put("GetProductImp_position", (i + 1) + "");
                    logService.put("GetProductImp_browseFrom", "Recommend_FromProductDT_platform");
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
     *
     * Created with the activity, so it runs on that thread. The timer thread posts here instead of
     * touching views itself. What 1 redraws the countdown and what 2 means the countdown has run
     * out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                fillDateTime();
            } else if (msg.what == 2) {
                // Cancels the countdown timer before reloading the details, so the expired timer
                // stops posting. The new reply starts a fresh countdown only if it carries
                // promotionalTips with a positive timeCount.
                release();
                executeWeb(17, null);
            }

        }
    };

    private View.OnClickListener popviewBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 空白区域 关闭按钮
            if (v.getId() == R.id.product_pop_blank_view || v.getId() == R.id.close_btn) {
                // Both the blank-area and close paths refresh the header's choice label, then go
                // on to the close animation at the end of this method. Without a SKU, the label
                // asks for a choice in bold orange; with one, it shows the SKU's text in grey.
                if (AppUtil.isNull(selectSkuObject)) {
                    addTextViewWithStringId(productSelectSkuTxt, R.string.product_detail_select);
                    productSelectSkuTxt.getPaint().setFakeBoldText(true);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    productSelectSkuTxt.getPaint().setFakeBoldText(false);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_gray_99));
                    productSelectSkuTxt.setText(selectSkuObject.optString("productSKUKeyShow"));
                }

            }

            // 确认购买按钮
            else if (v.getId() == R.id.product_confirm_buy_btn) {
                // Confirm first refreshes the header's choice label the same way closing does,
                // before checking whether the purchase can go on.
                if (AppUtil.isNull(selectSkuObject)) {
                    addTextViewWithStringId(productSelectSkuTxt, R.string.product_detail_select);
                    productSelectSkuTxt.getPaint().setFakeBoldText(true);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    productSelectSkuTxt.getPaint().setFakeBoldText(false);
                    productSelectSkuTxt.setTextColor(getResources().getColor(R.color.color_gray_99));
                    productSelectSkuTxt.setText(selectSkuObject.optString("productSKUKeyShow"));
                }

                // 请选择sku这种情况
                if (skuBtnArrayContainers.size() > 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
                    // Some attributes exist but not every one has a value. The toast names the
                    // missing ones and the sheet stays open.
                    List<String> attr = new ArrayList<>();

                    // With nothing chosen, every attribute name is listed. Otherwise only the
                    // attributes with no chosen button are listed, matched by comparing each
                    // chosen button's skuAttributeId with the attribute's attriId.
                    if (selectSkuBtns.size() == 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
                        for (int i = 0; skuAttributeSet != null && i < skuAttributeSet.length(); i++) {
                            attr.add(skuAttributeSet.optJSONObject(i).optString("attriName"));
                        }
                    } else {
                        for (int i = 0; skuAttributeSet != null && i < skuAttributeSet.length(); i++) {
                            // 只列出还没有选中的属性
                            boolean selected = false;
                            // An attribute counts as chosen if any selected button belongs to it.
                            for (String key : selectSkuBtns.keySet()) {
                                if (selectSkuBtns.get(key).obj.optString("skuAttributeId").equals(skuAttributeSet.optJSONObject(i).optString("attriId"))) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (!selected) {
                                attr.add(skuAttributeSet.optJSONObject(i).optString("attriName"));
                            }
                        }
                    }

                    // The toast names at most three attributes. One gives "<prompt> Color", two
                    // give "<prompt> Color & Size", and three or more give "<prompt> Color,Size &
                    // Style", built only from the first three.
                    if (attr.size() != 0) {
                        if (attr.size() == 1) {
                            toast(String.format("%s %s", id2String(R.string.product_detail_please_select), attr.get(0)));
                        } else if (attr.size() == 2) {
                            toast(String.format("%s %s & %s", id2String(R.string.product_detail_please_select), attr.get(0), attr.get(1)));
                        } else {
                            toast(String.format("%s %s,%s & %s", id2String(R.string.product_detail_please_select), attr.get(0), attr.get(1), attr.get(2)));
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    // Returning here skips the close animation, so the sheet stays open for the
                    // user to finish choosing.
                    return;
                }
                // 提示 请选择sku
                else if (AppUtil.isNull(selectSkuObject)) {
                    // Every attribute has a value but no SKU matched that combination, or there
                    // are no attributes and no SKU was picked.
                    toast(id2String(R.string.product_detail_please_select_sku));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // 还没拿到productSkuData
                else  if (AppUtil.isNull(productSkuData)) {
                    // No SKU data yet. The click is tracked and ignored, and the sheet stays open.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // 这种情况提示 请选择物流方式
                else if (!AppUtil.isNull(transportationTypeList) && AppUtil.isNull(selectTransportationType) &&
                        productSkuData.optInt("fbkValue") != 1) {
                    // FBK products (fbkValue 1) skip the transport check. Other products with
                    // transport choices must have one picked.
                    toast(id2String(R.string.product_detail_select_logistics_methods));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // 来自加入购物车按钮
                else if (isFromPressCart) {
                    // Cart path: task 14 sends addProduct2CartArg(). The code then reaches the
                    // close animation below, so the sheet closes while the request runs.
                    doTask(14);
                }

                else {
                    // Buy-now path: selectSkuFlag 2 makes the pre-checkout reply read the quantity
                    // from numTxt.
                    selectSkuFlag = 2;
                    doTask(27);
                }
            } else if (v.getId() == R.id.tv_add) { //数量加
                // Adds one unit up to the SKU's stock. With stock 5 and "5" showing, the tap does
                // nothing; with "4" showing, it shows "5" and, if a wholesale ladder exists, the
                // ladder price for 5.
                String numStr = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numStr)) {
                    long tempNum = Long.parseLong(numStr);
                    if (tempNum == selectSkuObjectQuantity) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    tempNum += 1;
                    numTxt.setText("" + tempNum);
                    // A ladder price for the new quantity is looked up only when the product has a
                    // wholesalePriceLadder.
                    if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
                        compareCountPrice(Integer.parseInt(tvTxt(numTxt)), popPriceTxt);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.tv_reduce) {    //数量减
                // Removes one unit but never goes below 1 or below the product's minimumQuantity.
                // With a minimum of 3 and "3" showing, nothing changes.
                String numStr = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numStr)) {
                    long tempNum = Long.parseLong(numStr);
                    if (tempNum <= 1 || tempNum == data.optLong("minimumQuantity")) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    tempNum -= 1;
                    numTxt.setText("" + tempNum);
                    if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
                        compareCountPrice((int) tempNum, popPriceTxt);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.tv_num) {    //数量输入框
                // Opens the typed-quantity dialog with the selected SKU's stock and the product
                // minimum, or 0 and "" when no SKU is chosen. The dialog reports back through
                // updateQuantityShow.
                final EnterQuantityAlert alert = new EnterQuantityAlert(ProductDTNew.this, ProductDTNew.this, selectSkuObject != null ? selectSkuObject.optLong("quantity") : 0
                        , data.optLong("minimumQuantity"), selectSkuObject != null ? selectSkuObject.optString("quantityShow") : "");
                if (isValidContext(ProductDTNew.this)) {
                    alert.show();
                    // The keyboard is requested 200 ms after the dialog is shown, from the root
                    // view's queue.
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alert.showKeyboard();
                        }
                    }, 200);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (v.getId() == R.id.product_img) {
                // Opens the zoom viewer on one image. The choice goes from the SKU's big image, to
                // the SKU image, to productImg0, and productImg0 is used when no SKU is chosen.
                Map<String, Object> extras = new HashMap<>();
                extras.put("isShowViewDesc", true);
                if (!AppUtil.isNull(selectSkuObject)) {
                    final String skuBigImg = selectSkuObject.optString("skuImageBig");
                    final String skuImg = selectSkuObject.optString("skuImage");
                    if (StringUtils.isNotBlank(skuBigImg)) {
                        extras.put("data", skuBigImg);
                        extras.put("selectedIndex", 0);
                    } else if (StringUtils.isNotBlank(skuImg)) {
                        extras.put("data", skuImg);
                        extras.put("selectedIndex", 0);
                    } else {
                        extras.put("data", product.optString("productImg0"));
                        extras.put("selectedIndex", 0);
                    }
                } else {
                    extras.put("data", product.optString("productImg0"));
                    extras.put("selectedIndex", 0);
                }
                // Request code 800: when the viewer returns result 200, onActivityResult jumps to
                // the details tab.
                openWithNoAnim(PhotoZoomPagerT.class, 800, extras);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            // Reached by the blank, close and confirm paths. The dimmed area fades out first, and
            // 200 ms later the sheet slides down and showBuyPopView hides it, because showPopView
            // is now false.
            productPopBlankView.setAnimation(AnimationUtils.loadAnimation(ProductDTNew.this, R.anim.fade_out));
            productPopBlankView.setVisibility(View.GONE);

            popView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Animation popCancelAnimation = AnimationUtils.loadAnimation(ProductDTNew.this, R.anim.push_bottom_out);
                    popView.startAnimation(popCancelAnimation);
                    showPopView = false;
                    showBuyPopView();
                }
            }, 200);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m0_product_detail2);
        mRootView = findViewById(R.id.root_view);
        naviTopLayout = findViewById(R.id.navi_top_bg_layout);
        smallProductImg = findViewById(R.id.iv_small_img);
        smallProductDefaultImg = findViewById(R.id.iv_small_default_img);
        cartAmountTxt = findViewById(R.id.shopping_cart_amount_txt);
        bottomFavBtn = findViewById(R.id.bottom_wishlist_img);
        leftProductTxt = findViewById(R.id.navi_title_left_txt);
        centerFeedbackTxt = findViewById(R.id.navi_title_center_txt);//评价
        rightDescTxt = findViewById(R.id.navi_title_right_txt);
        lastDescTxt = findViewById(R.id.navi_title_last_txt);
        leftDescLayout = findViewById(R.id.navi_title_left_layout);
        rightDescLayout = findViewById(R.id.navi_title_right_layout);
        lastDescLayout = findViewById(R.id.navi_title_last_layout);
        centerFeedbackLayout = findViewById(R.id.navi_title_center_layout);
        selectLeftImg = findViewById(R.id.iv_select_left);
        selectRightImg = findViewById(R.id.iv_select_right);
        selectLastImg = findViewById(R.id.iv_select_last);
        selectCenterImg = findViewById(R.id.iv_select_center);
        mHorizontalScrollView = findViewById(R.id.navi_hsv_layout);
        add2CartBtn1 = findViewById(R.id.add_to_cart_btn1);
        cartLayout = findViewById(R.id.cart_layout);
        mBuyBtn = findViewById(R.id.product_buy_now_btn);
        mAdd2CartBtn = findViewById(R.id.add_to_cart_btn);
        cartAddedImg = findViewById(R.id.cart_added_img);
        cvTip = findViewById(R.id.cv_tip);
        gestureView = findViewById(R.id.cgv);
        tvTip = findViewById(R.id.tv_tip);
        ivTip = findViewById(R.id.iv_tip);
        llTips = findViewById(R.id.ll_tip);
        penetrateRl = findViewById(R.id.rl_penetrate);
        shimmerLightImg = findViewById(R.id.shimmer_light_img);
        favBottomBtn = findViewById(R.id.product_fav_bottom_img);
        shareBtn = findViewById(R.id.iv_product_navi_share);
        tagCartImg = findViewById(R.id.tag_cart_btn_click_img);
        tagBuyNowImg = findViewById(R.id.tag_buy_now_btn_click_img);
        tagConfirmImg = findViewById(R.id.tag_buy_now_confirm_click_img);
        mSwipeRefreshLayout = findViewById(R.id.srl);
        mRecyclerView = findViewById(R.id.rv);

        ivBottomIm = findViewById(R.id.iv_bottom_im);
        cartTxt = findViewById(R.id.cart_txt);
        findViewById(R.id.scroll_top_img).setOnClickListener(this);
        findViewById(R.id.product_buy_now_btn).setOnClickListener(this);
        findViewById(R.id.add_to_cart_btn).setOnClickListener(this);
        findViewById(R.id.add_to_cart_btn1).setOnClickListener(this);
        findViewById(R.id.wishlist_layout).setOnClickListener(this);
        findViewById(R.id.cart_layout).setOnClickListener(this);
        findViewById(R.id.seller_layout).setOnClickListener(this);
        findViewById(R.id.question_layout).setOnClickListener(this);
        findViewById(R.id.conn_failed_img).setOnClickListener(this);
        findViewById(R.id.wishlist_bottom_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_left_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_center_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_right_layout).setOnClickListener(this);
        findViewById(R.id.navi_title_last_layout).setOnClickListener(this);
        findViewById(R.id.iv_navi_left).setOnClickListener(this);
        findViewById(R.id.iv_product_navi_home).setOnClickListener(this);//首页
        findViewById(R.id.iv_product_navi_more).setOnClickListener(this);//点点点更多
        findViewById(R.id.iv_product_navi_share).setOnClickListener(this);//分享
        // A spacer the height of the status bar, painted white, keeps the top bar below the system
        // status icons.
        View navi_status_view = findViewById(R.id.status_view);
        navi_status_view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = navi_status_view.getLayoutParams();
        layoutParams.height = AppService.getStatueBarHeight(this);
        navi_status_view.setLayoutParams(layoutParams);
        navi_status_view.setBackgroundColor(Color.WHITE);

        // Read once here and sent with every details request that has it.
        fromKeyWord = getIntentString("fromKeyWord");

        // The order matters. initHeadView creates mHeaderView and its child fields,
        // updateHeaderView binds the pager and tip layouts that initProductImgs and the tip
        // builders use later, and updateContentUI draws tab 1 as active.
        initHeadView();
        updateHeaderView();//更新头部内容
        updateCopywriting();
        initHeadListener();
        updateContentUI();
        initTips();
        // Pull-to-refresh stays off; the layout only wraps the list.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(false);
        // Three staggered columns. GAP_HANDLING_NONE leaves gap fixing to onScrollPositon, which
        // calls invalidateSpanAssignments.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecommendProductAdapter = new RecommendProductAdapter(this);
        // The wrapping adapter is what lets mHeaderView sit at position 0 above the recommendation
        // items.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mRecommendProductAdapter);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        mRecommendProductAdapter.setShopItemClickListener(this);
        // The header must be attached before the scroll listener is added, because onScrolled
        // reads the header's section views.
        RecyclerViewUtils.setHeaderView(mRecyclerView, mHeaderView);//添加头布局


        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);//加载头布局后加

        // The main buy button starts as "buy now" and not clickable; updateBottomUI makes it
        // clickable once the details arrive.
        initBottomBtnStatus();
        // Online: hides the retry image, shows the page under a shimmer placeholder, and starts
        // the three first requests. taskDone removes the shimmer when any reply comes back.
        if (isNetOk()) {

            hideViewId(R.id.conn_failed_img, true);
            showViewById(R.id.product_main_layout);
            showViewById(R.id.shimmer_bg_img);
            showViewById(R.id.shimmer_light_img);
            showViewById(R.id.product_detail_bottom_mask);
            // The light strip slides from one screen width left of the view to one screen width
            // right, every 700 ms, without end.
            int screenWidth = ScreenUtils.getScreenWidth();
            ObjectAnimator animator = ObjectAnimator.ofFloat(shimmerLightImg, "translationX", -screenWidth, screenWidth);
            animator.setDuration(700);
            animator.setRepeatCount(Animation.INFINITE);
            animator.start();
            // Details, SKU and store requests go out together. The buy flow needs both the task 17
            // and task 22 replies, and the store block waits for task 23.
            executeWeb(17, null);
            hideViewWithHeaderById(mHeaderView, R.id.store_introduce, false);//隐藏店铺简介模块
            executeWeb(22, null);
            executeWeb(23, null);
        } else {
            // Offline: only the retry image stays. Tapping it runs the same three requests once
            // the network is back.
            hideViewId(R.id.shimmer_bg_img, true);
            hideViewId(R.id.shimmer_light_img, true);
            hideViewId(R.id.product_detail_bottom_mask, true);
            hideViewId(R.id.progress_round_sku_img, true);
            hideViewId(R.id.product_main_layout, true);
            showViewById(R.id.conn_failed_img);
        }
        // Registers for the JSONObject events handled by onEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Tracks the recycler's items against the activity lifecycle, and reports each item that
        // leaves view to onItemViewInvisible.
        RecycleViewExposureTrack.getInstance().init(mRecyclerView).startTrack(getLifecycle(), this);
        showImGuide();

        // Logs a content-view event to the Facebook and Firebase analytics loggers held by App.
        App.getInstance().getAppEventsLogger().logEvent("fb_mobile_content_view");

        Bundle bundle = new Bundle();
        App.getInstance().getFirebaseAnalytics().logEvent("view_item", bundle);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the user tapped a share image before leaving, the success dialog is shown on return
        // and the flag is reset so it shows only once.
        if (shareCommonDialog != null) {
            if (shareCommonDialog.isClickShareImg()) {
                showShareSuccessDialog(shareCommonDialog.getShareType());
                shareCommonDialog.setClickShareImg(false);
            }
        }
        // Starts the BrowseProductDetail timer; onStop ends it with the page properties.
        SensorsDataAPI.sharedInstance().trackTimerStart("BrowseProductDetail");

        // The cart count is read from shared preferences on each resume, so changes made on other
        // screens appear here. "0" hides the badge, and "12" uses the oval background because it
        // is above 9.
        cartAmountTxt.setText(getSp("SP_CART_COUNT", "0"));
        if ("0".equals(cartAmountTxt.getText().toString())) {
            hideView(cartAmountTxt, false);
        } else {
            showView(cartAmountTxt);
            if (Integer.parseInt(cartAmountTxt.getText().toString()) > 9) {
                cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
            } else {
                cartAmountTxt.setBackgroundResource(R.drawable.red_circle);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the service tips dialog only while it is on screen; otherwise a new one is needed
        // later.
        if (mServiceTipsDialog != null && !mServiceTipsDialog.isShowing()) mServiceTipsDialog = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the browse timer with the store name and product number. Either is sent as "" when
        // its reply has not arrived.
        try {
            JSONObject properties = new JSONObject();
            properties.put("BrowseProductDetail_browseFrom", getIntentString("orderFrom"));
            properties.put("BrowseProductDetail_storeName", AppUtil.isNull(storeProfileData) ? "" : storeProfileData.optString("storeName"));
            properties.put("BrowseProductDetail_productId", getIntentString("selectedProductId"));
            properties.put("BrowseProductDetail_productNo", AppUtil.isNull(product) ? "" : product.optString("productNo"));
            properties.put("isLogin", isLogin());
            SensorsDataAPI.sharedInstance().trackTimerEnd("BrowseProductDetail", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tip timer and the countdown, frees the exposure tracker of the header grid and
        // leaves EventBus. This keeps timer and bus callbacks from reaching a finished activity.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        release();
        AbsListViewExposureTrack.release();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    private void showImGuide() {
        // Shown only when imTipsStage is 1 or 2, the tip text is not blank, and the
        // SP_SHOW_IM_GUIDE_PRODUCT_DETAIL flag is not set.
        if (!(getPageStructureData().optInt("imTipsStage") == 1 || getPageStructureData().optInt("imTipsStage") == 2)) {
            return;
        }
        if (StringUtils.isBlank(getPageStructureData().optString("productDetailImTips"))) {
            return;
        }
        if (getSp("SP_SHOW_IM_GUIDE_PRODUCT_DETAIL", false)) {
            return;
        }
        mDialogImGuideFromProduct = new DialogImGuideFromProduct(this, getPageStructureData().optString("productDetailImTips"), new DialogImGuideFromProduct.OnClickCheckListener() {
            @Override
            public void onClickCheck() {
                // Before the store reply (task 23) arrives there is no chat type, so the tap does
                // nothing.
                if (storeProfileData == null) {
                    return;
                }
                // chatType 2 asks for confirmation and then opens WhatsApp with the store's
                // whatsAppVO account, greeting, title and web link. chatType 3 opens in-app chat
                // through task 28 after the login check. Other types do nothing.
                int chatType = storeProfileData.optInt("chatType");
                if (chatType == 2) {
                    if (isValidContext(ProductDTNew.this)) {
                        new AlertDialog.Builder(INSTANCE)
                                .setMessage(getString(R.string.open_whatsapp_msg))
                                .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                    }
                                }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (!AppUtil.isNull(storeProfileData)) {
                                    if (!AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO"))) {
                                        openWhatsApp(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"), storeProfileData.optJSONObject("whatsAppVO").optString("sayHi"), storeProfileData.optJSONObject("whatsAppVO").optString("title"), storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);

                            }
                        }).show();
                    }
                } else if (chatType == 3) {//进入app Im
                    // Task 28 creates the chat with storeId, which the store reply has set by this
                    // point.
                    if (checkLoginAndRegState()) {
                        doTask(28);
                    }
                }
            }
        });
        if (isValidContext(this)) {
            mDialogImGuideFromProduct.show();
        }
    }

    @Override
    public void onScrollPositon() {
        // Called by the scroll listener. It makes the staggered grid reassign spans, which it does
        // not do by itself under GAP_HANDLING_NONE.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JSONObject jsonObject) {
        // Resumes the action a login gate stopped, using the requestCode saved at that moment.
        // 10001 toggles the wishlist, 10002 reopens the buy sheet and 10004 opens the cart.
        if (requestCode == 10001) {//商品详情添加收藏
            updateAdd2Wishlist();
        } else if (requestCode == 10002) {//添加进购物车
            setSp("mainPageWillRefresh", true);
            // If the selected country still matches the user's country, the stopped action is
            // replayed by clicking its button. Otherwise the page data is reloaded first.
            if (getSp("SP_SELECT_COUNTRY", "").equals(String.valueOf(App.getUserInfo().optLong("country")))) {
                add2CartBtn1.performClick();
            } else {
                // Reloads details, SKU and store data for the user's country. The SKU reply sees
                // isCountryInfoDiff, clears it and clicks the buy button then.
                setSp("isCountryInfoDiff", true);
                doTask(17);
                executeWeb(22, null);
                executeWeb(23, null);
            }
        } else if (requestCode == 10004) {//购物车
            setSp("mainPageWillRefresh", true);
            // Cart path with a changed country: the cart opens at once, and this page reloads in
            // the background.
            if (getSp("SP_SELECT_COUNTRY", "").equals(String.valueOf(App.getUserInfo().optLong("country")))) {
                cartLayout.performClick();
            } else {
                open(ShoppingCartT.class);
                doTask(17);
                executeWeb(22, null);
                executeWeb(23, null);
            }
        }
    }

    private void initBottomBtnStatus() {
        // Placeholder state until the details arrive and updateBottomUI makes the button
        // clickable.
        add2CartBtn1.setText(id2String(R.string.buy_now_txt));
        add2CartBtn1.setClickable(false);
        add2CartBtn1.setBackgroundColor(getResources().getColor(R.color.orange));
    }

    @Override
    protected void initNaviHeadView() {//透明渐变
        // Starts the top bar fully transparent, with tabs and thumbnail invisible and not
        // clickable. mutate() keeps the alpha change from reaching other views that share the same
        // background drawable.
        naviTopLayout.getBackground().mutate().setAlpha(0);
        leftProductTxt.setAlpha(0f);
        rightDescTxt.setAlpha(0f);
        centerFeedbackTxt.setAlpha(0f);
        lastDescTxt.setAlpha(0f);
        smallProductImg.setImageAlpha(0);
        selectLeftImg.setImageAlpha(0);
        penetrateRl.setClickable(false);
        smallProductImg.setClickable(false);
        leftDescLayout.setClickable(false);
        centerFeedbackLayout.setClickable(false);
        rightDescLayout.setClickable(false);
        lastDescLayout.setClickable(false);
    }

    private void loadMightLikeDatas() {
        // Hands the grid every page loaded so far, so the adapter always mirrors mightLikeDatas.
        if (mightLikeDatas != null) {
            mRecommendProductAdapter.refreshDatas(mightLikeDatas);
        }
    }

    private void updateContentUI() {
        // Exactly one indicator is visible, and its label is drawn in color_22 and bold; the other
        // three are color_77 and normal. A headType outside 1 to 4 leaves the styling unchanged.
        if (headType == 1) {
            selectLeftImg.setVisibility(View.VISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            selectLastImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            leftProductTxt.getPaint().setFakeBoldText(true);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.getPaint().setFakeBoldText(false);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            lastDescTxt.getPaint().setFakeBoldText(false);
        } else if (headType == 2) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.VISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            selectLastImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            leftProductTxt.getPaint().setFakeBoldText(false);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            lastDescTxt.getPaint().setFakeBoldText(false);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            centerFeedbackTxt.getPaint().setFakeBoldText(true);
        } else if (headType == 3) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.VISIBLE);
            selectLastImg.setVisibility(View.INVISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            leftProductTxt.getPaint().setFakeBoldText(false);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            rightDescTxt.getPaint().setFakeBoldText(true);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            lastDescTxt.getPaint().setFakeBoldText(false);
        } else if (headType == 4) {
            selectLeftImg.setVisibility(View.INVISIBLE);
            selectCenterImg.setVisibility(View.INVISIBLE);
            selectRightImg.setVisibility(View.INVISIBLE);
            selectLastImg.setVisibility(View.VISIBLE);
            leftProductTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            leftProductTxt.getPaint().setFakeBoldText(false);
            rightDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            rightDescTxt.getPaint().setFakeBoldText(false);
            centerFeedbackTxt.setTextColor(ContextCompat.getColor(this, R.color.color_77));
            centerFeedbackTxt.getPaint().setFakeBoldText(false);
            lastDescTxt.setTextColor(ContextCompat.getColor(this, R.color.color_22));
            lastDescTxt.getPaint().setFakeBoldText(true);
        }
    }

    // Scrolls the list to the section selected by headType.
    private void switchUI() {
        if (headType == 1) {
            mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (headType == 2) {
            // A negative offset equal to a section's top places that section at the top of the
            // list. With the feedback block at 1200, the header is scrolled to offset -1200.
            mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, -feedbackLayout.getTop());
        }
        if (headType == 3) {
            mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, -productDetailLayout.getTop());
        }
        if (headType == 4) {
            mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, -mightLikeLayout.getTop());
        }
    }

    @Override
    public void goWhere(int which) {
        // Menu choices from ProductDTPop: 1 opens search, 2 the wishlist, 3 recently viewed (2 and
        // 3 need login), and 4 opens the main screen and closes all other activities.
        switch (which) {
            case 1:
                open(SearchT.class, "globalSearch", 1);
                break;
            case 2:
                if (!isLogin()) {
                    AppUtil.setSensor2Register("ProductDetail");
                }
                if (checkLoginAndRegStateFinsh()) {
                    open(WishListT.class);
                }
                break;
            case 3:
                if (!isLogin()) {
                    AppUtil.setSensor2Register("ProductDetail");
                }
                if (checkLoginAndRegStateFinsh()) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("type", 2);
                    hashMap.put("source", "RecentlyViewed");
                    open(RecentlyViewedActivity.class, hashMap);
                }
                break;
            case 4:
                open(MainActivity.class, "isFromProductDT", true, true);
                tTaskManager.closeAllActivity();
                break;
        }
    }

    private void initHeadView() {
        // Must run before any method that reads a header field. Everything below is looked up once
        // inside mHeaderView.
        mHeaderView = this.inflateView(R.layout.product_detail_header_view2);
        favBtn = mHeaderView.findViewById(R.id.product_fav_btn);
        tagImg = mHeaderView.findViewById(R.id.try_to_click_img);
        tagTxt = mHeaderView.findViewById(R.id.try_to_click_txt);
        pdStoreCouponsTxt = mHeaderView.findViewById(R.id.tv_pd_store_coupons);
        favCountNum = mHeaderView.findViewById(R.id.fav_num_txt);
        mDescWebView = mHeaderView.findViewById(R.id.product_desc_webview);
        mightLikeGv = mHeaderView.findViewById(R.id.might_like_list);
        mightLikeGv1 = mHeaderView.findViewById(R.id.might_like_list1);
        ratingLv = mHeaderView.findViewById(R.id.feedback_list);
        productSelectSkuTxt = mHeaderView.findViewById(R.id.product_select_sku_txt);
        feedbackLayoutTop = mHeaderView.findViewById(R.id.feedback_top_layout);
        feedbackLayout = mHeaderView.findViewById(R.id.feedback_layout);
        productDetailLayout = mHeaderView.findViewById(R.id.ll_product_detail);
        mightLikeLayout = mHeaderView.findViewById(R.id.might_like_layout);
        buyerProtectionTxt = mHeaderView.findViewById(R.id.buyer_protection_count_txt);
        feedbackRb = mHeaderView.findViewById(R.id.feedback_rb);
        ratingCountTxt = mHeaderView.findViewById(R.id.rating_count_txt);
        feedbackReviewCountTxt = mHeaderView.findViewById(R.id.feedback_review_count_txt);
        feedbackAttrLayout = mHeaderView.findViewById(R.id.feedback_attr_layout);
        feedbackTopRb = mHeaderView.findViewById(R.id.feedback_rb1);
        ratingCountTopTxt = mHeaderView.findViewById(R.id.rating_count_txt1);
        countDownFl = mHeaderView.findViewById(R.id.count_down_fl);
        timeLayout = mHeaderView.findViewById(R.id.time_layout);
        freeShippingLayout = mHeaderView.findViewById(R.id.free_shipping_layout);
        freeShippingTitleTxt = mHeaderView.findViewById(R.id.free_shipping_title_txt);
        freeShippingMainNew = mHeaderView.findViewById(R.id.free_shipping_main_new);
        freeShippingLayoutNew = mHeaderView.findViewById(R.id.free_shipping_layout_new);
        ivShipping = mHeaderView.findViewById(R.id.iv_shipping);
        arrivalTimeListview = mHeaderView.findViewById(R.id.arrival_time_listview);
        shipping_time_tv1 = mHeaderView.findViewById(R.id.shipping_time_tv1);
        shipping_time_tv2 = mHeaderView.findViewById(R.id.shipping_time_tv2);
        shipping_time_layout1 = mHeaderView.findViewById(R.id.shipping_time_layout1);
        shipping_time_layout2 = mHeaderView.findViewById(R.id.shipping_time_layout2);
        shipping_time_iv1 = mHeaderView.findViewById(R.id.shipping_time_iv1);
        shipping_time_iv2 = mHeaderView.findViewById(R.id.shipping_time_iv2);
        shipping_iv1 = mHeaderView.findViewById(R.id.shipping_iv1);
        shipping_iv2 = mHeaderView.findViewById(R.id.shipping_iv2);
        shipping_iv3 = mHeaderView.findViewById(R.id.shipping_iv3);
        shipping_location_tv1 = mHeaderView.findViewById(R.id.shipping_location_tv1);
        shipping_location_tv2 = mHeaderView.findViewById(R.id.shipping_location_tv2);
        shipping_location_tv3 = mHeaderView.findViewById(R.id.shipping_location_tv3);
        countDownImg = mHeaderView.findViewById(R.id.count_down_img);

        disseminatePriceTxt = mHeaderView.findViewById(R.id.disseminate_price_txt);
        dayTxt = mHeaderView.findViewById(R.id.home_flash_clock_day_txt);
        hourTxt = mHeaderView.findViewById(R.id.home_flash_clock_hour_txt);
        minuteTxt = mHeaderView.findViewById(R.id.home_flash_clock_minute_txt);
        secondTxt = mHeaderView.findViewById(R.id.home_flash_clock_second_txt);
        feedbackViewAllTxt = mHeaderView.findViewById(R.id.feedback_view_all_txt);
        productCommentsTxt = mHeaderView.findViewById(R.id.product_comments_txt);

        ivFbkTag = mHeaderView.findViewById(R.id.iv_fbk_tag);
        fbkDescTxt = mHeaderView.findViewById(R.id.fbk_txt);
        fbkRightDescTxt = mHeaderView.findViewById(R.id.fbk_right_txt);

        fbkDetailImg = mHeaderView.findViewById(R.id.product_fbk_detail_img);

        ll_product_tips = mHeaderView.findViewById(R.id.ll_product_tips);
        product_tips_img = mHeaderView.findViewById(R.id.product_tips_img);
        product_tips_txt = mHeaderView.findViewById(R.id.product_tips_txt);
    }

    private void updateCopywriting() {
        // Uses the server's productDetailStoreCoupon text when it is not empty, otherwise the
        // built-in string.
        if (StringUtils.isNotEmpty(getCopywritingData().optString("productDetailStoreCoupon"))) {
            pdStoreCouponsTxt.setText(getCopywritingData().optString("productDetailStoreCoupon"));
        } else {
            pdStoreCouponsTxt.setText(id2String(R.string.product_detail_store_discounts));
        }
    }

    private void initTips() {
        // Places the tip card 80 dp from the top with 8 dp side margins. On a 1080-pixel screen at
        // 3 pixels per dp, its width is 1080 − 2 × 24 = 1032.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvTip.getLayoutParams();
        layoutParams.setMargins(DensityUtil.dip2px(this, 8f), DensityUtil.dip2px(this, 80f), DensityUtil.dip2px(this, 8f), 0);
        int screenW = ScreenUtils.getScreenWidth();
        layoutParams.width = screenW - DensityUtil.dip2px(this, 8f) * 2;
        cvTip.setLayoutParams(layoutParams);

        // Tip gestures are delivered to touchLeft, touchRight and touchClick below.
        gestureView.setTouchListener(this);
    }

    private void openTips() {
        // Needs tipsData; taskDone calls this only when the floating-layer reply is not empty.
        updateTipsInfo();

        openAnimator(cvTip);
        // A closeTime of -1 keeps the tip open
        if (tipsData.optInt("closeTime") != -1) {
            initTimers();
        }

    }

    private void updateTipsInfo() {
        // showType 1 shows the text row, 2 loads an image or GIF, and any other value leaves both
        // views unchanged.
        if (tipsData.optInt("showType") == 1) {
            llTips.setVisibility(View.VISIBLE);
            ivTip.setVisibility(View.GONE);
            tvTip.setText(tipsData.optString("value"));
        } else if (tipsData.optInt("showType") == 2) {
            llTips.setVisibility(View.GONE);
            ivTip.setVisibility(View.VISIBLE);
            displayGifWithGlide(this, ivTip, tipsData.optString("value"));
        }
    }

    private void initTimers() {
        // The timer is created once and reused. onTimer cancels it and sets it to null after the
        // first run.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        BaseTimerTask baseTimerTask = new BaseTimerTask(this);
        // The first run comes after closeTime seconds (closeTime 5 gives 5000 ms), then every
        // second until onTimer cancels the timer on its first run.
        mTimer.schedule(baseTimerTask, tipsData.optInt("closeTime") * 1000, 1000L);
        // Reset so the automatic close happens unless the user swipes the tip away first.
        isStartAnimator = false;
    }

    private void updateBottomUI() {
        // Without a buyBtn object the button keeps its placeholder and stays not clickable.
        if (!AppUtil.isNull(data.optJSONObject("buyBtn"))) {

            // The main button becomes clickable as soon as buyBtn exists, whatever its state.
            add2CartBtn1.setClickable(true);

            // canBuy with buttonStyle 1 shows one "buy now" button, style 2 shows one "add to
            // cart" button, and any other style shows the two-button layout.
            if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                if (data.optJSONObject("buyBtn").optInt("buttonStyle") == 1) {
                    showViewById(R.id.one_btn_layout);
                    hideViewId(R.id.two_btns_layout, true);
                    add2CartBtn1.setText(id2String(R.string.buy_now_txt));
                    add2CartBtn1.setBackgroundColor(getResources().getColor(R.color.orange));

                } else if (data.optJSONObject("buyBtn").optInt("buttonStyle") == 2) {
                    showViewById(R.id.one_btn_layout);
                    hideViewId(R.id.two_btns_layout, true);
                    add2CartBtn1.setText(id2String(R.string.product_detail_add_to_cart));
                    add2CartBtn1.setBackgroundColor(getResources().getColor(R.color.orange));

                } else {
                    showViewById(R.id.two_btns_layout);
                    hideViewId(R.id.one_btn_layout, true);
                }
            } else {
                // Not buyable: styles 1 and 2 show one grey sold-out button, and other styles fall
                // back to the two-button layout.
                if (data.optJSONObject("buyBtn").optInt("buttonStyle") == 1
                        || data.optJSONObject("buyBtn").optInt("buttonStyle") == 2) {
                    showViewById(R.id.one_btn_layout);
                    hideViewId(R.id.two_btns_layout, true);
                    add2CartBtn1.setText(id2String(R.string.flash_sale_sold_out));
                    add2CartBtn1.setBackgroundColor(getResources().getColor(R.color.useless));
                } else {
                    showViewById(R.id.two_btns_layout);
                    hideViewId(R.id.one_btn_layout, true);
                }
            }

        }
    }

    private void initProductDT() {
        // Inflated again on each details reply and handed to the pager adapter in initProductImgs.
        // The arrow starts at 90 degrees, the unarmed pose that onPageScrolled also uses.
        mViewPagerHintView = inflateView(R.layout.m0_product_detail_viewpager_hint_view);
        mViewPagerHintImg = mViewPagerHintView.findViewWithTag("90");
        mViewPagerHintTxt = mViewPagerHintView.findViewWithTag("100");
        mViewPagerHintImg.setRotation(90);

        TextView productDisCountTxt = mHeaderView.findViewById(R.id.product_discount_txt);//折扣
        // An absent product becomes an empty object, so the many optString and optLong calls below
        // return empty values instead of reaching a null.
        product = data.optJSONObject("product");
        product = product == null ? new JSONObject() : product;

        // The wishlist state as the server saw it. goBack compares data's own isCollected with
        // this field to tell whether it changed.
        isCollected = data.optBoolean("isCollected");
        if (data.optJSONObject("shareButton") != null) {
            displayGifWithGlide(this, shareBtn, data.optJSONObject("shareButton").optString("buttonImg1"));
        }
        //价格浮动或商品提示任一存在时显示折扣区域
        if (StringUtils.isNotBlank(data.optString("priceFluctuation"))||StringUtils.isNotBlank(data.optString("commodityTips"))){
            // The discount row appears only when priceFluctuation or commodityTips is not blank.
            // Inside it, prime users never see the discount text, and others see disCountString
            // when it is not blank.
            showViewWithHeaderById(mHeaderView,R.id.discount_layout);

            if (product.optBoolean("isUsePrime")) {
                //Prime用户
                hideViewWithHeaderById(mHeaderView,R.id.product_discount_txt,true);
            }else{
                if (StringUtils.isNotBlank(product.optString("disCountString"))) {
                    showViewWithHeaderById(mHeaderView,R.id.product_discount_txt);
                    productDisCountTxt.setText(product.optString("disCountString"));
                }else{
                    hideViewWithHeaderById(mHeaderView,R.id.product_discount_txt,true);
                }
            }
        }else{
            //两者都没有
            hideViewWithHeaderById(mHeaderView,R.id.discount_layout,true);
        }
        updateAdd2wishListUI();

        // Only sets the flag here. The label changes only on the logged-in canAdd2Cart path below,
        // through updateHasAdded2CartUI.
        hasAdded2Cart = data.optBoolean("hasAdded2Cart");
        // Logged in and not buyable gives a grey sold-out button; its enabled state is left as it
        // was. canBuy gives an orange, enabled button.
        if(isLogin()) {
            if(product.optBoolean("canBuy")) {
                mBuyBtn.setEnabled(true);
                mBuyBtn.setBackgroundColor(getResources().getColor(R.color.orange));

            }else{
                mBuyBtn.setBackgroundColor(getResources().getColor(R.color.useless));
                mBuyBtn.setText(id2String(R.string.flash_sale_sold_out));
            }
        }else{
            //未登录时始终可点击购买
            mBuyBtn.setEnabled(true);
            mBuyBtn.setBackgroundColor(getResources().getColor(R.color.orange));
        }

        //加入购物车按钮
        if(isLogin()) {
            // Logged in: the add-to-cart button is enabled and labelled only when canAdd2Cart is
            // true, otherwise it turns the pale useless color.
            if(data.optBoolean("canAdd2Cart")) {
                mAdd2CartBtn.setBackgroundColor(getResources().getColor(R.color.color_ffaa));
                mAdd2CartBtn.setEnabled(true);
                updateHasAdded2CartUI();
            }else{
                mAdd2CartBtn.setBackgroundColor(getResources().getColor(R.color.color_ffaa_useless));
            }
        }else{
            //未登录
            mAdd2CartBtn.setBackgroundColor(getResources().getColor(R.color.color_ffaa));
            mAdd2CartBtn.setEnabled(true);
        }

        // The subtitle is underlined only when subTitleTarget is set; tapping it then opens that
        // target in a web view.
        String subTitle = product.optString("subTitle");
        if (StringUtils.isNotBlank(subTitle)) {
            showView(subTitleTxt);
            subTitleTxt.setText(subTitle);
            if (StringUtils.isNotBlank(product.optString("subTitleTarget"))) {
                subTitleTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                subTitleTxt.getPaint().setAntiAlias(true);   //抗锯齿
            }
        } else {
            hideView(subTitleTxt, true);
        }

        //商品名称，商品销售数量
        TextView productNameTxt = mHeaderView.findViewById(R.id.product_name_txt);
        TextView productBuyCountTxt = mHeaderView.findViewById(R.id.product_buy_count_txt);
        productNameTxt.setText(product.optString("productName"));
        if (StringUtils.isNotBlank(product.optString("soldCountShow"))) {
            showView(productBuyCountTxt);
            productBuyCountTxt.setText(product.optString("soldCountShow"));
        } else {
            hideView(productBuyCountTxt, true);
        }

        //售价
        TextView transTitleTxt = mHeaderView.findViewById(R.id.trans_title_txt);
        TextView productPriceTxt = mHeaderView.findViewById(R.id.product_price_txt);
        productPriceTxt.getPaint().setFakeBoldText(true);
        TextView productRawPriceTxt = mHeaderView.findViewById(R.id.product_prime_raw_price_txt);//原价
        productRawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TextView primeOff = mHeaderView.findViewById(R.id.product_prime_off_txt);//省了
        // One entry fills the fixed header price views. Two or more entries are drawn as cells in
        // trans_price_layout instead.
        JSONArray priceList = product.optJSONArray("priceList");

        if (!AppUtil.isNull(priceList)) {
            // The single entry drives the transport title, price and struck-out reverse price.
            // Each part is hidden when its text is blank.
            if (priceList.length() == 1) {
                JSONObject partitionPrice = priceList.optJSONObject(0);
                if (StringUtils.isNotBlank(partitionPrice.optString("transportationTypeShow"))) {
                    showView(transTitleTxt);
                    transTitleTxt.setText(partitionPrice.optString("transportationTypeShow"));
                } else {
                    hideView(transTitleTxt, true);
                }

                if (StringUtils.isNotBlank(partitionPrice.optString("priceShow"))) {
                    showView(productPriceTxt);
                    productPriceTxt.setText(partitionPrice.optString("priceShow"));
                } else {
                    hideView(productPriceTxt, true);
                }
                if (StringUtils.isBlank(partitionPrice.optString("reversePriceShow"))) {
                    hideView(productRawPriceTxt, true);
                } else {
                    showView(productRawPriceTxt);
                    productRawPriceTxt.setText(partitionPrice.optString("reversePriceShow"));
                }

                // Prime users see the saved amount in prime_off_layout and no discount text.
                // Others see the entry's discountShow when it is not blank.
                if (product.optBoolean("isUsePrime")) {
                    //Prime用户
                    hideViewWithHeaderById(mHeaderView,R.id.product_discount_txt,true);
                    showViewWithHeaderById(mHeaderView,R.id.prime_off_layout);
                    primeOff.setText(product.optString("discountShow"));
                }else{
                    hideViewWithHeaderById(mHeaderView,R.id.prime_off_layout,true);
                    //商品购买价折扣显示值（可为空）
                    if (StringUtils.isNotBlank(partitionPrice.optString("discountShow"))) {
                        showViewWithHeaderById(mHeaderView,R.id.product_discount_txt);
                        productDisCountTxt.setText(partitionPrice.optString("discountShow"));
                    }else{
                        hideViewWithHeaderById(mHeaderView,R.id.product_discount_txt,true);
                    }
                }

            } else {
                // Cleared first, so a repeated details reply does not stack old cells.
                LinearLayout priceLayout = mHeaderView.findViewById(R.id.trans_price_layout);
                priceLayout.removeAllViews();

                // Each price entry gets its own cell, with the same rules as the single case: the
                // reverse price shows when not blank, and prime users get the saved amount instead
                // of the discount.
                for (int i = 0; priceList != null && i < priceList.length(); i++) {
                    JSONObject partitionPrice = priceList.optJSONObject(i);
                    LinearLayout cellLayout = (LinearLayout) inflateView(R.layout.m0_product_detail_trans_price_cell);
                    TextView tvTransTitle = (TextView) ViewHolder.get(cellLayout, R.id.trans_title_txt);
                    TextView tvProductPrice = (TextView) ViewHolder.get(cellLayout, R.id.product_price_txt);
                    TextView tvProductRawPrice = (TextView) ViewHolder.get(cellLayout, R.id.raw_price_txt);//原价
                    tvProductRawPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                    LinearLayout primeOffLayout = (LinearLayout) ViewHolder.get(cellLayout, R.id.prime_off_layout);
                    TextView tvPrimeOff = (TextView) ViewHolder.get(cellLayout, R.id.product_prime_off_txt);//省了

                    TextView tvProductDisCount =(TextView) ViewHolder.get(cellLayout,R.id.product_discount_txt);

                    tvTransTitle.setText(partitionPrice.optString("transportationTypeShow"));
                    tvProductPrice.setText(partitionPrice.optString("priceShow"));
                    if (StringUtils.isNotBlank(partitionPrice.optString("reversePriceShow"))) {
                        showView(tvProductRawPrice);
                        tvProductRawPrice.setText(partitionPrice.optString("reversePriceShow"));
                    } else {
                        hideView(tvProductRawPrice, true);
                    }

                    if (product.optBoolean("isUsePrime")) {
                        //Prime用户
                        showView(primeOffLayout);
                        hideView(tvProductDisCount, true);
                        tvPrimeOff.setText(partitionPrice.optString("discountShow"));
                    }else{
                        hideView(primeOffLayout, true);
                        //商品购买价折扣显示值（可为空）
                        if (StringUtils.isNotBlank(partitionPrice.optString("discountShow"))) {
                            showView(tvProductDisCount);
                            tvProductDisCount.setText(partitionPrice.optString("discountShow"));
                        }else{
                            hideView(tvProductDisCount, true);
                        }
                    }

                    // Each cell is half the width left after three common_16 gaps. If common_16 is
                    // 48 pixels on a 1080-pixel screen, that is (1080 − 144) / 2 = 468.
                    int itemWidth = (ScreenUtils.getScreenWidth() - 3 * getDimen(R.dimen.common_16)) / 2;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first cell keeps common_8 to its right and every later cell common_8 to
                    // its left, so the gap between two cells is 2 × common_8.
                    if (i == 0) {
                        params.rightMargin = getDimen(R.dimen.common_8);
                    } else {
                        params.leftMargin = getDimen(R.dimen.common_8);
                    }
                    priceLayout.addView(cellLayout, params);
                }
            }
        }

        //收藏数量
        favCountNum.setText(product.optString("collectionCount"));

        //评论
        if(data.optDouble("productScore")>0){
            // A score above 0 shows the stars and number at the top. A missing score gives NaN,
            // which fails the test, so the row stays hidden.
            showView(feedbackLayoutTop);
            feedbackTopRb.setRating((float) data.optDouble("productScore"));
            ratingCountTopTxt.setText(data.optDouble("productScore")+"");
        } else{
            hideView(feedbackLayoutTop, true);
        }

        /** 有弹扣的品需要显示弹扣信息*/
        initMoreDiscount();
        //初始化新的 预计达到时间控件
        initEstimateTime();

        //运费/到达时间提示
        initShippingFeeLayout();

        //批发
        initWholeSaleTipsLayout();
        // Builds the quantity-to-price ladder that compareCountPrice uses in the buy sheet. Each
        // later details reply rebuilds it.
        initWholeSalePrice();

        //初始化 服务条款
        initServiceTipsLayout();
        //购物保护
        initBuyerProtectionLayout();
        //买家保护
        initBuyerAndServiceLayout();

        //商品简介图片
        initProductImgs();

        //秒杀
        initFlashSaleCountDown();

        //描述信息
        initDescView();

        // FBK description row, then the product tips row. Each one hides itself when its data key
        // is missing.
        initFBKDescLayout();//初始化 FBK 描述
        initProductTips();//初始化 商品提示

        //QA的显示条件控制
        if (product.optBoolean("productQaSwitch")){

            // The Q&A row and the line above it appear only when productQaSwitch is true.
            addTextViewByIdAndStr(R.id.product_customer_question_txt, product.optString("productDetailQa"));

            showViewWithHeaderById(mHeaderView,R.id.product_customer_question_txt);
            showViewWithHeaderById(mHeaderView,R.id.question_top_line);

        }else{

            hideViewWithHeaderById(mHeaderView,R.id.product_customer_question_txt,true);
            //QA所在区域顶上的分割线也要隐藏
            hideViewWithHeaderById(mHeaderView,R.id.question_top_line,true);
        }

        //颜色尺寸显示逻辑
        showColorAndSize();
    }

    /**
     * 初始化 商品提示
     * */
    private void initProductTips() {
        // Hidden as a whole when productTipsVO is absent. Otherwise the icon and the text are each
        // shown only when not blank.
        if(AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("productTipsVO"))){
            hideView(ll_product_tips,true);
            return;
        }

       JSONObject productTipsVO= data.optJSONObject("productTipsVO");

        String url= productTipsVO.optString("icon");
        String msg= productTipsVO.optString("tips");

        showView(ll_product_tips);

        if(StringUtils.isNotBlank(url)){
            showView(product_tips_img);
            displayGifWithGlide(this, product_tips_img, url);
        }else{
            hideView(product_tips_img,true);
        }

        if(StringUtils.isNotBlank(msg)){
            showView(product_tips_txt);
            product_tips_txt.setText(msg);
        }else{
            hideView(product_tips_txt,true);
        }

    }

    /**
     * 颜色尺寸显示逻辑：可购买且规格数大于1时显示选择区域
     * */
    private void showColorAndSize(){
        // The colour and size row appears only for a buyable product with more than one SKU. Which
        // of the two layouts is used depends on shippingInfo.isShowNewShippingInfo.
        if (!AppUtil.isNull(data) && data.optJSONObject("buyBtn").optBoolean("canBuy") && productSKUList != null && productSKUList.length() > 1) {
            // productSKUList comes from the SKU reply. If the details arrive first, this stays
            // hidden until initFeaturesDetails calls it again from that reply.
            if(!AppUtil.isNull(data.optJSONObject("shippingInfo"))&&data.optJSONObject("shippingInfo").optBoolean("isShowNewShippingInfo")){
                showViewWithHeaderById(mHeaderView,R.id.select_color_size_layout_new);
                hideViewWithHeaderById(mHeaderView,R.id.select_color_size_layout,true);
            }else{
                showViewWithHeaderById(mHeaderView,R.id.select_color_size_layout);
                hideViewWithHeaderById(mHeaderView,R.id.select_color_size_layout_new,true);
            }
        }else{
            hideViewWithHeaderById(mHeaderView,R.id.select_color_size_layout,true);
            hideViewWithHeaderById(mHeaderView,R.id.select_color_size_layout_new,true);
        }
    }

    private void initMoreDiscount(){
        // Kept in a field because the more-discount dialog is built from it when ll_more_discount
        // is tapped.
        mocCutInfo = data.optJSONObject("mocCutInfo");
        if(AppUtil.isNull(data) || AppUtil.isNull(mocCutInfo)){
            hideViewWithHeaderById(mHeaderView,R.id.ll_more_discount,true);
            hideViewWithHeaderById(mHeaderView,R.id.view_product_detail_line,true);
            return;
        }

        showViewWithHeaderById(mHeaderView,R.id.ll_more_discount);
        showViewWithHeaderById(mHeaderView,R.id.view_product_detail_line);
        ImageView leftIcon=mHeaderView.findViewById(R.id.iv_icon);
        TextView names=mHeaderView.findViewById(R.id.tv_more_dicount);
        Glide.with(this).load(mocCutInfo.optString("icon")).into(leftIcon);
        names.setText(mocCutInfo.optString("mocName"));

    }

    //描述信息
    private void initFeaturesDetails() {

        //颜色 尺寸
        showColorAndSize();

        //描述信息"产品特征和细节"
        mProductDescLayout = mHeaderView.findViewById(R.id.product_desc_layout);
        // Runs on the SKU reply. The showColorAndSize call above reruns the row choice now that
        // productSKUList is set, so the row is right whichever of the details and SKU replies
        // arrives last.
        productFeaturesDetailsTxt = mHeaderView.findViewById(R.id.product_features_details_txt);

    }

    //预计到达时间
    private void initEstimateTime() {
        // Without shippingInfo292 the whole shipping block is hidden.
        if(AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingInfo292"))) {
            hideViewWithHeaderById(mHeaderView,R.id.shipping_main_layout,true);
            return;
        }

        JSONObject shippingInfo = data.optJSONObject("shippingInfo292");
        // This second check cannot fail after the one above; the method simply carries on with the
        // same object.
        if(AppUtil.isNull(shippingInfo)) return;

        JSONArray shippingInfoList = shippingInfo.optJSONArray("shippingInfoList");

        // One row per entry of shippingInfoList. The adapter also receives the whole data object.
        mArrivalTimeAdapter = new ArrivalTimeAdapter(this,data,1);
        arrivalTimeListview.setAdapter(mArrivalTimeAdapter);
        mArrivalTimeAdapter.fillNewData(shippingInfoList);

        // Tapping any row opens the new logistics dialog for the whole shipping block, with the
        // viewDest value as its last argument.
        mArrivalTimeAdapter.setOnShopItemClickListener(new ShopItemClickListener() {
            @Override
            public void onShopItemClick(JSONObject data, Object... viewInfo) {
                mDialogProductLogisticNew = new DialogProductLogisticNew(ProductDTNew.this,ProductDTNew.this.data,ProductDTNew.this.data.optJSONObject("shippingInfo292"),
                        ProductDTNew.this.data.optJSONObject("shippingInfo292").optJSONObject("viewDest").optString("value"));

                if (isValidContext(ProductDTNew.this)) {
                    mDialogProductLogisticNew.show();
                }
            }
        });
        // Shown only after the adapter is filled. The block title comes from
        // shippingInfo292.title.
        showViewWithHeaderById(mHeaderView,R.id.shipping_main_layout);
        freeShippingTitleTxt.setText(shippingInfo.optString("title"));



    }

    //运费/到达时间提示
    private void initShippingFeeLayout() {
        // The fee row shows arrivedLabel and arrivedDateShow. Tapping it opens
        // DialogProductLogistic with the fee info list.
        if(AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingFeeTip"))) {
            hideViewWithHeaderById(mHeaderView,R.id.shipping_fee_layout, true);
            return;
        }

        showViewWithHeaderById(mHeaderView,R.id.shipping_fee_layout);
        addTextViewByIdAndStr(R.id.shipping_fee_title_txt, data.optJSONObject("shippingFeeTip").optString("arrivedLabel"));
        addTextViewByIdAndStr(R.id.shipping_fee_content_txt, data.optJSONObject("shippingFeeTip").optString("arrivedDateShow"));
    }

    private void initFBKDescLayout(){
        // The FBK row needs both a descLink object and fbkValue 1; either missing hides it.
        if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("descLink")) || data.optInt("fbkValue") != 1){
            hideViewWithHeaderById(mHeaderView,R.id.fbk_layout, true);
        }else{
            showViewWithHeaderById(mHeaderView,R.id.fbk_layout);
            if (data.optJSONObject("descLink") != null){
                displayGifWithGlide(this, ivFbkTag, data.optJSONObject("descLink").optString("icon"));
                fbkDescTxt.setText(data.optJSONObject("descLink").optString("descTitleLeft"));
                fbkRightDescTxt.setText(data.optJSONObject("descLink").optString("descTitleRight"));
                // The right-hand text uses the server's rightColor when given, and a fixed default
                // color otherwise.
                if (StringUtils.isNotBlank(data.optJSONObject("descLink").optString("rightColor"))){
                    fbkRightDescTxt.setTextColor(Color.parseColor(data.optJSONObject("descLink").optString("rightColor")));
                }else{
                    fbkRightDescTxt.setTextColor(Color.parseColor("#FF540D"));
                }
                // Tapping the right-hand text opens descLink's own descLink URL, the same page as
                // tapping the row itself.
                fbkRightDescTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String,Object> params = new HashMap<>();
                        params.put("url", data.optJSONObject("descLink").optString("descLink"));
                        openWebView(params);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        // The FBK detail icon is loaded whenever fbkValue is 1, even when the row above is hidden.
        if (!AppUtil.isNull(data) && data.optInt("fbkValue") == 1){
            displayGifWithGlide(this, fbkDetailImg, data.optString("fbkProDetailIconShow"));
        }
    }

    //批发
    private void initWholeSaleTipsLayout() {
        // Rebuilt from scratch on each details reply. It gets one cell per wsInfo entry, with the
        // price as the title and the condition as the content.
        LinearLayout wholeSaleTipsLayout = mHeaderView.findViewById(R.id.whole_sale_tips_layout);
        wholeSaleTipsLayout.removeAllViews();
        JSONArray wholesaleInfoList = data.optJSONArray("wsInfo");

        for(int i =0;wholesaleInfoList !=null && i<wholesaleInfoList.length();i++){
            JSONObject wholesaleInfo = wholesaleInfoList.optJSONObject(i);
            LinearLayout cellLayout = (LinearLayout) inflateView(R.layout.m0_product_detail_whole_sale_cell);
            TextView titleTxt = (TextView)ViewHolder.get(cellLayout,R.id.title_txt);
            TextView contentTxt = (TextView)ViewHolder.get(cellLayout,R.id.content_txt);
            initViewFont(titleTxt);
            initViewFont(contentTxt);

            titleTxt.setText(wholesaleInfo.optString("price"));
            contentTxt.setText(wholesaleInfo.optString("condition"));

            wholeSaleTipsLayout.addView(cellLayout);
        }
    }

    //批发价格阶梯
    private void initWholeSalePrice() {
        // A missing ladder returns before the clear, so priceMap and numberList keep what an
        // earlier reply put in them.
        JSONArray wholesalePriceLadder = data.optJSONArray("wholesalePriceLadder");

        if(AppUtil.isNull(wholesalePriceLadder)) return;
        priceMap.clear();
        numberList.clear();
        // Filled from the last ladder entry to the first. A ladder of quantities 1, 10 and 50
        // gives numberList [50, 10, 1], and priceMap iterates in that same order.
        for (int i = wholesalePriceLadder.length() - 1; i >= 0; i--) {
            JSONObject jsonObject = wholesalePriceLadder.optJSONObject(i);
            priceMap.put(jsonObject.optInt("number"), jsonObject.optString("price"));
            numberList.add(jsonObject.optInt("number"));
        }
    }

    /**
     * @param count 数量
     * @param tv    显示阶梯价格的控件
     */
    private void compareCountPrice(int count, TextView tv) {
        // Picks the price of the largest ladder quantity that count reaches. With thresholds 50,
        // 10 and 1, a count of 12 keeps 10 and 1, and shows the price for 10.
        if (priceMap.size() == 0 || numberList.size() == 0) {
            return;
        }
        List<Integer> list = new ArrayList<>();
        for (Integer number : numberList) {
            int differ = count - number;
            if (differ >= 0) {
                list.add(number);//添加在购买范围的数量
            }
        }
        // A count below every threshold shows the selected SKU's own priceUnionShow, or leaves tv
        // unchanged when no SKU is chosen.
        if (list.size() == 0) {
            if (!AppUtil.isNull(selectSkuObject)) {
                tv.setText(selectSkuObject.optString("priceUnionShow"));
            }
        } else {
            int max = Collections.max(list);
            tv.setText(priceMap.get(max));
        }
    }

    /**
     * 选择主图Header View中的一些控件
     */
    private void updateHeaderView() {
        // Binds the pager, its indicator, the placeholder, the subtitle and the two tip
        // containers, which later builders fill.
        mImagePager = (ViewPager) mHeaderView.findViewById(R.id.product_images_viewpager);
        mImagePageIndicator = (com.android.widgets.CirclePageIndicator) mHeaderView.findViewById(R.id.product_images_pageindicator);
        productDefaultImg = (ImageView) mHeaderView.findViewById(R.id.product_default_img);
        subTitleTxt = (TextView) mHeaderView.findViewById(R.id.product_sub_title_txt);
        mServiceTipsLayout = (FrameLayout) mHeaderView.findViewById(R.id.product_service_tip_layout);
        mBuyerProtectionTipsLayout = (FrameLayout) mHeaderView.findViewById(R.id.buyer_protection_tip_layout);
    }

    private void updateMightLikeLayout() {
        // An empty or missing list hides the block and its "see more" link. Otherwise a new
        // adapter of type 1 is filled.
        if (AppUtil.isNull(recommededProductList)) {
            hideView(mightLikeLayout, true);
            hideViewWithHeaderById(mHeaderView, R.id.see_more_txt, true);
        } else {
            /* 显示猜你喜欢 */
            showView(mightLikeLayout);
            showViewWithHeaderById(mHeaderView, R.id.see_more_txt);
            mProductDetailMightLikeAdapter = new ProductDetailMightLikeAdapter2(this, 1);
            mightLikeGv.setAdapter(mProductDetailMightLikeAdapter);
            mProductDetailMightLikeAdapter.fillNewData(recommededProductList);
        }

    }

    private void updateMightLikeLayout1() {
        // Same pattern for the store's recommendations (task 21), using adapter type 2 and its own
        // "see more" link.
        LinearLayout mightLikeLayout1 = (LinearLayout) mHeaderView.findViewById(R.id.might_like_layout1);
        if (AppUtil.isNull(recommededProductFromStoreList)) {
            hideView(mightLikeLayout1, true);
            hideView(mightLikeGv1, true);
            hideViewWithHeaderById(mHeaderView, R.id.see_more_txt1, true);//隐藏更多按钮
        } else {
            /* 显示猜你喜欢 */
            showView(mightLikeLayout1);
            showView(mightLikeGv1);
            mProductDetailMightLikeAdapter1 = new ProductDetailMightLikeAdapter2(this, 2);
            mightLikeGv1.setAdapter(mProductDetailMightLikeAdapter1);
            mProductDetailMightLikeAdapter1.fillNewData(recommededProductFromStoreList);
        }

    }

    private void initDescView() {
        // Sets the description web view to fit the page to its width in one column, with
        // JavaScript, DOM storage and pinch zoom enabled, starting at 100 percent scale.
        WebSettings settings = mDescWebView.getSettings();
        settings.setJavaScriptEnabled(true); // 启用js功能
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        mDescWebView.setInitialScale(100);

        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");

        // When the server gives no productDetailUrl, the page URL is built from the fresh host
        // with product id, language, user id, app version, "android" and country. The country
        // comes from the user profile when logged in, and from the saved selection otherwise.
        if (StringUtils.isBlank(data.optString("productDetailUrl"))) {
            String url = String.format("%sTradePortal/productDetail?productId=%s&lang=%s&currentUserId=%d&appVersion=%s&osType=%s&countryId=%s",
                    HttpRequest.getFreshHost(),
                    product.optString("id"),
                    App.getInstance().gl("en", "fr"),
                    App.getUserId_2(),
                    AppUtil.getAppVersion(),
                    "android",
                    App.isLogin() ? App.getUserInfo().optString("country") : getSp("SP_SELECT_COUNTRY", ""));
            // The URL goes to JSHookAop.loadUrl and then to the web view's own loadUrl.
            JSHookAop.loadUrl(mDescWebView, url);
            mDescWebView.loadUrl(url);
        } else {
            String url = data.optString("productDetailUrl");
            JSHookAop.loadUrl(mDescWebView, url);
            mDescWebView.loadUrl(url);
        }


        // Focus is moved to the web view once loading starts.
        mDescWebView.requestFocus();
    }

    private void initBuyerAndServiceLayout() {
        // Must run after the two builders above, which set both lists. The shared block hides only
        // when both are empty.
        if (AppUtil.isNull(buyerProtectionList) && AppUtil.isNull(serviceTipList)) {
            hideViewWithHeaderById(mHeaderView, R.id.buyer_and_protection_main_layout, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.buyer_and_protection_main_layout);
        }
    }

    private void initBuyerProtectionLayout() {//买家保障
        buyerProtectionList = data.optJSONArray("buyerServiceList");
        // Hidden first, so a reply without buyerServiceList leaves the block hidden rather than
        // showing stale chips.
        hideViewWithHeaderById(mHeaderView, R.id.buyer_protection_main_layout, true);
        if (!AppUtil.isNull(buyerProtectionList)) {
            showViewWithHeaderById(mHeaderView, R.id.buyer_protection_main_layout);
            addTextViewWithStringId(buyerProtectionTxt, R.string.product_detail_buyer_protection);
            mBuyerProtectionTipsLayout.removeAllViews();
            int length = buyerProtectionList.length();
            // 40 pixels converted with px2dip, then used as a pixel margin. At a density of 2 that
            // is 20.
            int childHorizontalMargin = DensityUtil.px2dip(this, 40);
            int mScreenWidth = ScreenUtils.getScreenWidth();
            int leftPadding = DensityUtil.px2dip(this, 40);
            int topPadding = getDimen(R.dimen.common_6);
            int itemHeight = getDimen(R.dimen.common_18);//cell的height
            int lineIndex = 0;
            for (int index = 0; index < length; index++) {
                JSONObject jo = buyerProtectionList.optJSONObject(index);
                View itemView = inflateView(R.layout.m0_product_detail_service_tips_cell);
                ImageView icon_img = (ImageView) ViewHolder.get(itemView, R.id.icon_img);
                TextView name_txt = (TextView) ViewHolder.get(itemView, R.id.name_txt);
                Glide.with(this).load(jo.optString("iconImg")).into(icon_img);
                name_txt.setText(jo.optString("title"));
                String content = jo.optString("title");

                // Chip width is the title's drawn width plus twice the margin plus common_20,
                // which leaves room for the icon.
                int itemWidth = (int) name_txt.getPaint().measureText(content) + childHorizontalMargin * 2 + getDimen(R.dimen.common_20);//cell的width
                // A chip that would cross the right limit (screen minus twice the margin minus
                // common_40) starts a new line at the left margin. The new line's top moves down
                // by one chip height plus twice the margin.
                if ((leftPadding + itemWidth) > (mScreenWidth - childHorizontalMargin * 2) - getDimen(R.dimen.common_40)) {
                    leftPadding = childHorizontalMargin;
                    lineIndex++;
                    topPadding = topPadding + itemHeight + childHorizontalMargin * 2;
                }
                // 最多展示三行tips，多出的不显示
                if (lineIndex >= 3) {
                    // Reaching a fourth line stops the loop, so at most three lines of chips
                    // appear and the rest are dropped.
                    break;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                layoutParams.leftMargin = leftPadding;
                layoutParams.topMargin = topPadding;
                mBuyerProtectionTipsLayout.addView(itemView, layoutParams);

                // The next chip starts one margin after this one.
                leftPadding = leftPadding + itemWidth + childHorizontalMargin;
            }
        }
    }

    private void initServiceTipsLayout() {//卖家市场服务
        // Same absolute-position flow as the buyer protection chips, using sellerServiceList. The
        // icon loads through the application context here.
        serviceTipList = data.optJSONArray("sellerServiceList");

        hideViewWithHeaderById(mHeaderView, R.id.service_tip_main_layout, true);
        if (!AppUtil.isNull(serviceTipList)) {
            showViewWithHeaderById(mHeaderView, R.id.service_tip_main_layout);
            mServiceTipsLayout.removeAllViews();
            int length = serviceTipList.length();
            int childHorizontalMargin = DensityUtil.px2dip(this, 40);
            int mScreenWidth = ScreenUtils.getScreenWidth();
            int leftPadding = DensityUtil.px2dip(this, 40);
            int topPadding = getDimen(R.dimen.common_6);
            int itemHeight = getDimen(R.dimen.common_18);//cell的height
            int lineIndex = 0;
            for (int index = 0; index < length; index++) {
                JSONObject jo = serviceTipList.optJSONObject(index);
                View itemView = inflateView(R.layout.m0_product_detail_service_tips_cell);
                ImageView icon_img = (ImageView) ViewHolder.get(itemView, R.id.icon_img);
                TextView name_txt = (TextView) ViewHolder.get(itemView, R.id.name_txt);
                name_txt.setText(jo.optString("title"));
                Glide.with(App.getInstance()).load(jo.optString("iconImg")).into(icon_img);
                String content = jo.optString("title");
                // The width and wrapping rules match the buyer protection layout exactly: text
                // width plus twice the margin plus common_20, and at most three lines.
                int itemWidth = (int) name_txt.getPaint().measureText(content) + childHorizontalMargin * 2 + getDimen(R.dimen.common_20);//cell的width
                if ((leftPadding + itemWidth) > (mScreenWidth - childHorizontalMargin * 2) - getDimen(R.dimen.common_40)) {
                    leftPadding = childHorizontalMargin;
                    lineIndex++;
                    topPadding = topPadding + itemHeight + childHorizontalMargin * 2;
                }
                // 最多展示三行tips，多出的不显示
                if (lineIndex >= 3) {
                    break;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                layoutParams.leftMargin = leftPadding;
                layoutParams.topMargin = topPadding;

                mServiceTipsLayout.addView(itemView, layoutParams);

                // The next chip starts one margin after this one.
                leftPadding = leftPadding + itemWidth + childHorizontalMargin;
            }
        }
    }

    /**
     * 初始化店铺信息
     */
    private void initStoreProfile() {
        // storeId set here is what the follow (task 20), coupon (task 18) and chat (task 28)
        // requests use. None of them carries a real store id before the store reply arrives.
        storeId = storeProfileData.optLong("storeId");
        isFollowed = storeProfileData.optBoolean("isFollowed");

        RoundImageView storeLogoImg = (RoundImageView) mHeaderView.findViewById(R.id.store_logo_img);
        TextView storeNameTxt = (TextView) mHeaderView.findViewById(R.id.store_name_txt);
        ivIm = (ImageView) mHeaderView.findViewById(R.id.iv_im);
        TextView storeFollowerCountTxt = (TextView) mHeaderView.findViewById(R.id.follower_count_txt);
        ImageView storeGradeImg = (ImageView) mHeaderView.findViewById(R.id.store_grade_img);
        ImageView whatsappImg = (ImageView) mHeaderView.findViewById(R.id.whatsapp_img);
        TextView whatsappTxt = (TextView) mHeaderView.findViewById(R.id.whatsapp_txt);

        TextView storeGoodsCountTxt = (TextView) mHeaderView.findViewById(R.id.store_goods_count_txt);
        TextView storeNewGoodsCountTxt = (TextView) mHeaderView.findViewById(R.id.store_new_count_txt);
        TextView storeFollowCountTxt = (TextView) mHeaderView.findViewById(R.id.store_follower_count_txt);

        storeNameTxt.getPaint().setFakeBoldText(true);

        // Draws the follow button from the reply's isFollowed.
        updateFollowBtn();

        TextView storeGoodsTxt, storeNewTxt, storeFollowTxt;
        storeGoodsTxt = (TextView) mHeaderView.findViewById(R.id.store_goods_txt);
        storeNewTxt = (TextView) mHeaderView.findViewById(R.id.store_new_txt);
        storeFollowTxt = (TextView) mHeaderView.findViewById(R.id.store_follower_txt);

        addTextViewWithStringId(storeGoodsTxt, R.string.product_detail_goods);
        addTextViewWithStringId(storeNewTxt, R.string.product_detail_new);
        addTextViewWithStringId(storeFollowTxt, R.string.product_detail_followers);

        Glide.with(this).load(storeProfileData.optString("storeHeadImg")).into(storeLogoImg);
        Glide.with(this).load(storeProfileData.optString("gradeShow")).into(storeGradeImg);

        // The name is shopNamePref and storeName joined by one space. The counts are shown as
        // plain numbers, 0 when missing.
        storeNameTxt.setText(String.format("%s %s", storeProfileData.optString("shopNamePref"), storeProfileData.optString("storeName")));
        storeGoodsCountTxt.setText(storeProfileData.optLong("totalItem") + "");
        storeNewGoodsCountTxt.setText(storeProfileData.optLong("totalNewItem") + "");
        storeFollowCountTxt.setText(storeProfileData.optLong("totalFollower") + "");
        storeFollowerCountTxt.setText(storeProfileData.optString("followerCount"));

    }

    /**
     * gl chooses between its two drawable variants; which pair is used depends on isFollowed.
     */
    private void updateFollowBtn() {
        ((ImageView) mHeaderView.findViewById(R.id.store_follow_btn))
                .setImageResource(isFollowed ? gl(R.drawable.store_followed, R.drawable.store_followed_fr) :
                        gl(R.drawable.store_follow, R.drawable.store_follow_fr));
    }

    /**
     * 初始化店铺优惠券
     */
    private void initCouponsLayout() {
        // Coupons are laid out by hand in a FrameLayout. At most two lines are used, and a long
        // second line ends in a "···" cell.
        LinearLayout cl = (LinearLayout) mHeaderView.findViewById(R.id.coupon_layout_all);
        FrameLayout couponLayout = (FrameLayout) mHeaderView.findViewById(R.id.coupon_layout);
        // No storeCouponShowList hides the area. The tap listener is added only after a list has
        // been drawn.
        if (data != null) {
            JSONArray array = data.optJSONArray("storeCouponShowList");
            if (AppUtil.isNull(array)) {
                hideView(cl, true);
                return;
            }
            showView(cl);
            // Each coupon is as wide as its text plus five margins, and as tall as common_20.
            int margin = getDimen(R.dimen.common_5);
            int couponHeight = getDimen(R.dimen.common_20);
            int crossMargin = margin;
            int currentLineTotalWidth = 0;
            int currentLineTop = crossMargin;
            int mScreenWidth = ScreenUtils.getScreenWidth();
            couponLayout.removeAllViews();
            int currentLineIndex = 0;
            for (int index = 0; array != null && index < array.length(); index++) {
                String couponMoney = array.optString(index);

                View couponItemView = inflateView(R.layout.m0_pd_coupons_cell2);
                View moreItemView = inflateView(R.layout.m0_pd_coupons_cell3);
                TextView couponMoneyTv = (TextView) ViewHolder.get(couponItemView, R.id.coupons_price);
                TextView moreTv = (TextView) ViewHolder.get(moreItemView, R.id.more_txt);

                couponMoneyTv.setText(couponMoney);
                int tempCouponWidth = margin + margin * 4 + (int) couponMoneyTv.getPaint().measureText(couponMoney);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tempCouponWidth, couponHeight);
                // A coupon that would pass the screen width minus six margins starts a new line,
                // one coupon height plus one margin lower, at left 0.
                if (currentLineTotalWidth + tempCouponWidth > mScreenWidth - (margin * 6)) {
                    currentLineTop = currentLineTop + couponHeight + crossMargin;
                    currentLineTotalWidth = 0;
                    lp.leftMargin = 0;
                    currentLineIndex++;
                } else {
                    if (index == 0) {
                        lp.leftMargin = 0;
                    } else {
                        lp.leftMargin = currentLineTotalWidth;
                    }
                }
                lp.topMargin = currentLineTop;
                // Reaching a third line stops the loop, so nothing beyond the second line is
                // drawn.
                if (currentLineIndex >= 2) {
                    break;
                }
                // First-line coupons are always drawn. On the second line, a coupon is drawn only
                // while the line stays within three quarters of the screen width; past that, a
                // "···" cell is drawn in its place.
                if (currentLineIndex != 1) {
                    couponLayout.addView(couponItemView, lp);
                } else if (currentLineTotalWidth + tempCouponWidth > mScreenWidth * 3 / 4) {//优惠券第二行展示太多靠下可以用。。。代替
                    // The "···" cell is three margins plus the width of its text, and sits where
                    // the skipped coupon would have started.
                    moreTv.setText("···");
                    int tempCouponWidth1 = margin + margin * 2 + (int) moreTv.getPaint().measureText("···");
                    FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(tempCouponWidth1, couponHeight);
                    lp1.leftMargin = currentLineTotalWidth;
                    lp1.topMargin = currentLineTop;
                    couponLayout.addView(moreItemView, lp1);
                } else {
                    couponLayout.addView(couponItemView, lp);
                }
                // The next coupon starts one margin after this one, on the same line.
                currentLineTotalWidth = currentLineTotalWidth + tempCouponWidth + margin;
            }
            // The whole coupon area opens DialogCoupons2 through onClick.
            addClickListener(mHeaderView, R.id.coupon_layout_all);
        }
    }

    /**
     * 限时抢购倒计时
     */
    private void initFlashSaleCountDown() {

        // Without promotionalTips the banner is hidden and endTime keeps its old value, so the
        // time check below still uses whatever an earlier reply left.
        if (!AppUtil.isNull(data.optJSONObject("promotionalTips"))) {
            endTime = data.optJSONObject("promotionalTips").optLong("timeCount");

            // Decodes only the bounds of count_down_bg, then sizes the banner to screen width with
            // that aspect ratio before the server image loads into it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            BitmapFactory.decodeResource(getResources(), R.drawable.count_down_bg, options);
            adjustHeadSize(countDownImg, options.outWidth, options.outHeight);

            Glide.with(this).load(data.optJSONObject("promotionalTips").optString("bgImg")).into(countDownImg);
            disseminatePriceTxt.setText(data.optJSONObject("promotionalTips").optString("disseminatePriceShow"));

            showView(countDownFl);
        } else {
            hideView(countDownFl, true);
        }
        // No time left hides the clock row and does not start a timer.
        if (endTime <= 0) {
            hideView(timeLayout, true);
            return;
        } else {
            showView(timeLayout);
        }

        // Clears any pending redraw and cancels an earlier timer, so a repeated details reply does
        // not run two countdowns.
        initTimer();
        mTimeTimer = new Timer();
        // Runs on the timer thread and only posts to handler: message 1 to redraw while time
        // remains, message 2 once it has run out.
        mTimeTask = new TimerTask() {
            @Override
            public void run() {
                if (endTime > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);//表示已过期
                }
            }
        };
        // The first tick comes after one second, then one tick per second.
        mTimeTimer.schedule(mTimeTask, 1000, 1000);

    }

    private void initStoreImIcon() {
        // chatType 1 greys out both chat icons and the label, chatType 2 uses the WhatsApp icon,
        // and every other type uses the in-app chat icon.
        int chatType = storeProfileData.optInt("chatType");
        if (chatType == 1) {
            ivIm.setImageResource(R.drawable.icon_prodt_noim_nowhatsapp);
            ivBottomIm.setImageResource(R.drawable.icon_seller_im_useless);
            cartTxt.setTextColor(getResources().getColor(R.color.color_gray_99));
        } else if (chatType == 2) {
            ivIm.setImageResource(R.drawable.icon_prodt_whatsapp);
            ivBottomIm.setImageResource(R.drawable.icon_seller_im);
            cartTxt.setTextColor(getResources().getColor(R.color.color_33));
        } else {
            ivIm.setImageResource(R.drawable.icon_prodt_im);
            ivBottomIm.setImageResource(R.drawable.icon_seller_im);
            cartTxt.setTextColor(getResources().getColor(R.color.color_33));
        }
    }

    private void initTimer() {
        // Removes queued redraw messages as well as the timer, so no tick from the old countdown
        // lands after the restart.
        handler.removeMessages(1);
        release();
    }

    public void release() {
        // Cancels the countdown task and its timer and sets both to null. Calling it twice is
        // harmless.
        if (this.mTimeTask != null) {
            this.mTimeTask.cancel();
            this.mTimeTask = null;
        }
        if (this.mTimeTimer != null) {
            this.mTimeTimer.cancel();
            this.mTimeTimer = null;
        }
    }

    public void fillDateTime() {
        // Each tick takes one second off before redrawing. A remaining time at or below 0 shows
        // all zeros.
        this.endTime -= 1000;
        if (this.endTime <= 0) {
            updateTime(0, 0, 0, 0);
            return;
        }
        // Splits whole seconds into days, hours, minutes and seconds. 90,060 s gives 1 day, 1
        // hour, 1 minute and 0 seconds.
        long time = this.endTime / 1000;
        int day = (int) time / 86400;
        // Days are capped at 99 for display; hours, minutes and seconds come from the remainders.
        updateTime(day > 99 ? 99 : day, ((int) (time % 86400)) / 3600, ((int) (time % 3600)) / 60, ((int) time) % 60);
    }

    private void updateTime(int day, int hour, int min, int sec) {
        // The day label is hidden at 0 and uses the singular string only for exactly 1.
        if (day <= 0) {
            hideView(this.dayTxt, true);
        } else {
            showView(this.dayTxt);
            if (day == 1) {
                this.dayTxt.setText(String.format("%s %s", day + "", id2String(R.string.product_detail_day)));
            } else {
                this.dayTxt.setText(String.format("%s %s", day + "", id2String(R.string.product_detail_days)));
            }
        }
        // Hours, minutes and seconds are padded to two digits, so 7 shows as "07" and 12 as "12".
        this.hourTxt.setText(hour > 9 ? String.format("%d", hour) : String.format("0%d", hour));
        this.minuteTxt.setText(min > 9 ? String.format("%d", min) : String.format("0%d", min));
        this.secondTxt.setText(sec > 9 ? String.format("%d", sec) : String.format("0%d", sec));
    }

    private void initFreeShipLayout() {
        // Both values come from the store reply and stay null before it arrives. The coupon and
        // free-shipping dialogs read them when they are opened.
        this.freeShipTipList = this.storeProfileData == null ? null : this.storeProfileData.optJSONArray("storePromotionList");
        this.freeShipTitle = this.storeProfileData != null ? this.storeProfileData.optString("storePromotionTitle") : null;
    }

    private void initProductImgs() {
        // Collects the non-blank small and big image URLs separately. The two lists can differ in
        // length when a product has one kind of image without the other.
        List smallImgDatas = new ArrayList();
        final List<String> imageBigDatas = new ArrayList();
        // Only the first five image keys are read.
        String[] smallImgs = new String[]{"productImg0", "productImg1", "productImg2", "productImg3", "productImg4"};
        String[] bigImgs = new String[]{"productBigImg0", "productBigImg1", "productBigImg2", "productBigImg3", "productBigImg4"};
        for (int i = 0; i < smallImgs.length; i++) {
            String smallUrl = this.product.optString(smallImgs[i]);
            if (StringUtils.isNotBlank(smallUrl)) {
                smallImgDatas.add(smallUrl);
            }
        }
        for (int i = 0; i < bigImgs.length; i++) {
            String bigUrl = this.product.optString(bigImgs[i]);
            if (StringUtils.isNotBlank(bigUrl)) {
                imageBigDatas.add(bigUrl);
            }
        }
        // The top bar thumbnail uses the first small image with a "_320_234" size suffix and a
        // circle crop. Tapping it opens the zoom viewer on all big images.
        if (smallImgDatas.size() > 0) {
            hideView(this.productDefaultImg, true);
            hideView(this.smallProductDefaultImg, true);
            Glide.with(this).load(getImageUrl((String) smallImgDatas.get(0), "_320_234")).transform(new CropCircleTransformation()).into(this.smallProductImg);
            this.smallProductImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Navigate_Picture");
                    // The big URLs are joined with commas, and the trailing comma is removed
                    // before they are passed as data.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (String imgBigUrl : imageBigDatas) {
                        stringBuffer.append(imgBigUrl).append(",");
                    }
                    Map<String, Object> map = new HashMap();
                    map.put("data", StringUtils.removeEnd(stringBuffer.toString(), ","));
                    map.put("selectedIndex", Integer.valueOf(0));
                    map.put("suffix", "_320_234");
                    map.put("isShowViewDesc", Boolean.valueOf(true));
                    ProductDTNew.this.openWithNoAnim(PhotoZoomPagerT.class, 800, map);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            showView(this.productDefaultImg);
            showView(this.smallProductDefaultImg);
        }
        int screenWidth = ScreenUtils.getScreenWidth();
        // The pager is made square, one screen width on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
        this.mImagePager.setLayoutParams(params);
        ImagePagerAdapter adapter;
        // With a video, its URL goes in front of the small list and an empty string in front of
        // the big list, so indices still match. The adapter is then told a video is present.
        if (StringUtils.isBlank(this.product.optString("productVideo"))) {
            adapter = new ImagePagerAdapter(this, smallImgDatas, imageBigDatas, false);
        } else {
            smallImgDatas.add(0, this.product.optString("productVideo"));
            imageBigDatas.add(0, "");
            adapter = new ImagePagerAdapter(this, smallImgDatas, imageBigDatas, true);
        }
        // The hint view goes to the adapter before the pager gets it; the scroll callbacks below
        // update that same view.
        adapter.setupHintView(this.mViewPagerHintView);
        this.mImagePager.setAdapter(adapter);
        this.mImagePageIndicator.setViewPager(this.mImagePager);
        this.mImagePageIndicator.setHintMode(true);
        // The indicator is hidden when the pager has at most one page.
        this.mImagePageIndicator.setVisibility(adapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
        // MAX_WIDTH is how far past the last real page a pull must go to arm the jump to details.
        // d is used only in the log line below.
        final int MAX_WIDTH = getDimen(R.dimen.product_detail_desc_hint_width);
        final int d = MAX_WIDTH + getDimen(R.dimen.common_10);
        // Pulling past the last page far enough switches to the product details
        this.mImagePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last pager page is never left selected. Landing on it moves back to the page
                // before it, with animation.
                int count = adapter.getCount();
                if (count >= 2 && position == count - 1) {
                    ProductDTNew.this.mImagePager.setCurrentItem(count - 2, true);
                }
            }

            @Override
            public void onPageScrolled(int position, float percent, int pixel) {
                // reset is the page just before the last one. Scroll events from it are the user
                // pulling toward the last page.
                int reset = adapter.getCount() - 2;
                ALog.i("偏移量是:" + position + "======" + percent + "-----" + d + "-------" + (((float) pixel) * 90.0f) / ((float) d));
                // While pulling from that page, the hint arms once the pull reaches MAX_WIDTH
                // pixels. The text switches to its release wording and the arrow turns from 90 to
                // 0 degrees.
                if (position == reset) {
                    ProductDTNew.this.needIdleOpen = pixel >= MAX_WIDTH;
                    ProductDTNew.this.updateImgViewPagerHintText(ProductDTNew.this.needIdleOpen);
                    ProductDTNew.this.mViewPagerHintImg.setRotation(ProductDTNew.this.needIdleOpen ? 0.0f : 90.0f);
                    // Past 30 percent of the way, the pager snaps back to the page before the last
                    // one and the list jumps to the details section (tab 3).
                    if (percent > 0.3d) {
                        ProductDTNew.this.mImagePager.setCurrentItem(reset, true);
                        headType = 3;
                        ProductDTNew.this.updateContentUI();
                        ProductDTNew.this.switchUI();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // After release, the details open here only if the
                // pull was armed, and both flags are then cleared so the next drag starts fresh.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    if (!ProductDTNew.this.isDetailOpened && ProductDTNew.this.needIdleOpen) {
                        ProductDTNew.this.updateContentUI();
                    }
                    ProductDTNew.this.needIdleOpen = false;
                    ProductDTNew.this.isDetailOpened = false;
                }
            }
        });
    }

    private void updateImgViewPagerHintText(boolean gotoDesc) {
        // Armed shows the release prompt and unarmed the swipe prompt. gl chooses between the two
        // wordings of each.
        this.mViewPagerHintTxt.setText(gotoDesc ? gl("Release to \nDetails", "Vue réelle\nen détail") : gl("Swipe to \nDetails", "Faites glisser\npour afficher\nles détails"));
    }

    private void initDetailReviews() {
        // Every feedback view is hidden first. Nothing reappears unless both data and the rating
        // reply are present.
        hideView(this.centerFeedbackLayout, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.feedback_layout, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.product_reviews_layout, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_txt, true);
        hideViewWithHeaderById(this.mHeaderView, R.id.review_top_line, true);
        if (!AppUtil.isNull(this.data) && !AppUtil.isNull(this.productRatingData)) {
            showView(this.centerFeedbackLayout);
            showViewWithHeaderById(this.mHeaderView, R.id.feedback_layout);
            // jumpType 2 uses the recommend style: a 22 sp title, a grey background, the review
            // count and one progress bar per attribute statistic.
            if (this.productRatingData.optInt("jumpType") == 2) {
                addTextViewWithStringId(this.mHeaderView, R.id.product_comments_txt, R.string.product_detail_feedback);
                hideViewWithHeaderById(this.mHeaderView, R.id.feedback_recommend_top_view_all_txt, true);
                this.productCommentsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f);
                this.feedbackLayout.setBackgroundColor(getResources().getColor(R.color.color_f5));
                showViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_layout);
                hideViewWithHeaderById(this.mHeaderView, R.id.rating_count_layout, true);
                if (StringUtils.isNotBlank(this.productRatingData.optString("reviewNumShow"))) {
                    showViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_sub_layout);
                    showView(this.feedbackReviewCountTxt);
                    this.feedbackReviewCountTxt.setText(this.productRatingData.optString("reviewNumShow"));
                } else {
                    hideViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_sub_layout, true);
                }
                // Each attribute statistic becomes a row with a progress bar set from attrRatio,
                // the ratio text and a description.
                if (AppUtil.isNull(this.productRatingData.optJSONArray("attrStatistics"))) {
                    hideView(this.feedbackAttrLayout, true);
                } else {
                    showView(this.feedbackAttrLayout);
                    JSONArray attrStatistics = this.productRatingData.optJSONArray("attrStatistics");
                    this.feedbackAttrLayout.removeAllViews();
                    for (int i = 0; i < attrStatistics.length(); i++) {
                        JSONObject itemData = attrStatistics.optJSONObject(i);
                        View ratingItemView = inflateView(R.layout.m0_product_detail_feedback_detail_rate_cell);
                        ProgressBar progBar = (ProgressBar) ViewHolder.get(ratingItemView, R.id.progressBar);
                        TextView rateTxt = (TextView) ViewHolder.get(ratingItemView, R.id.rate_txt);
                        TextView feedbackAttrTxt = (TextView) ViewHolder.get(ratingItemView, R.id.feedback_attr_txt);
                        progBar.setProgress(itemData.optInt("attrRatio"));
                        rateTxt.setText(itemData.optString("attrRatioStr"));
                        feedbackAttrTxt.setText(itemData.optString("desc"));
                        this.feedbackAttrLayout.addView(ratingItemView);
                    }
                }
            } else {
                // Other jump types show "<title> (count)" with a "view all" link only when
                // commentCount is positive, using an 18 sp title on white.
                if (this.productRatingData.optLong("commentCount") > 0) {
                    showViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_layout);
                    addTextViewByIdAndStr(this.mHeaderView, R.id.product_comments_txt, String.format("%s (%s)", id2String(R.string.product_detail_feedback), this.productRatingData.optLong("commentCount") + ""));
                    showViewWithHeaderById(this.mHeaderView, R.id.feedback_recommend_top_view_all_txt);
                    addTextViewWithStringId(this.mHeaderView, R.id.feedback_recommend_top_view_all_txt, R.string.product_detail_view_all);
                    this.productCommentsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    this.feedbackLayout.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    hideViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_layout, true);
                }
                hideViewWithHeaderById(this.mHeaderView, R.id.rating_recommend_layout, true);
                // A score of 0 or NaN hides the star row. NaN is caught by comparing its string
                // form.
                if (this.data.optDouble("productScore") == 0.0d || "NaN".equals(this.data.optDouble("productScore") + "")) {
                    hideViewWithHeaderById(this.mHeaderView, R.id.rating_count_layout, true);
                } else {
                    showViewWithHeaderById(this.mHeaderView, R.id.rating_count_layout);
                    this.feedbackRb.setRating((float) this.data.optDouble("productScore"));
                    this.ratingCountTxt.setText(this.data.optDouble("productScore") + "");
                }
            }
            updateFeedbackLayout();
        }
    }

    private void updateFeedbackLayout() {
        // Fills the review list only when the rating reply has a non-empty ratingList.
        if (!AppUtil.isNull(this.ratingDatas)) {
            JSONArray tempList = new JSONArray();
            // Takes at most the first three reviews. Five reviews give three rows, and two give
            // two.
            for (int i = 0; this.ratingDatas != null && i < (this.ratingDatas.length() < 3 ? this.ratingDatas.length() : 3); i++) {
                tempList.put(this.ratingDatas.optJSONObject(i));
            }
            this.ratingLv.setDivider(null);
            this.ratingLv.setDividerHeight(0);
            // jumpType 2 uses FeedBackAdapter3 with grey "view all" styling, and other types use
            // FeedBackAdapter2 with blue text on white.
            if (this.productRatingData.optInt("jumpType") == 2) {
                this.mFeedBackAdapter3 = new FeedBackAdapter3(this, 1);
                this.ratingLv.setAdapter(this.mFeedBackAdapter3);
                this.mFeedBackAdapter3.fillNewData(tempList);
                this.feedbackViewAllTxt.setTextColor(getResources().getColor(R.color.color_af));
                this.feedbackViewAllTxt.setBackgroundColor(getResources().getColor(R.color.color_f5));
            } else {
                this.mFeedBackAdapter = new FeedBackAdapter2(this, 1);
                this.ratingLv.setAdapter(this.mFeedBackAdapter);
                this.mFeedBackAdapter.fillNewData(tempList);
                addTextViewWithStringId(this.feedbackViewAllTxt, R.string.product_detail_view_all);
                this.feedbackViewAllTxt.setTextColor(getResources().getColor(R.color.color_blue_49));
                this.feedbackViewAllTxt.setBackgroundColor(getResources().getColor(R.color.white));
            }
            showViewWithHeaderById(this.mHeaderView, R.id.feedback_view_all_txt);
        }
    }

    @Override
    public void goBack() {
        // Opened from the splash screen: going back leads to the main screen instead of closing.
        if (getIntentBoolean("fromSplash")) {
            goMain();
        } else if (this.data != null && this.data.optBoolean("isCollected") != this.isCollected) {
            // Result 202 tells the caller the wishlist state changed on this page.
            setResult(202);
            super.goBack();
        } else {
            super.goBack();
        }
    }

    private void updateAdd2wishListUI() {
        // Shows collectionButton's buttonImg2 while collected and buttonImg1 otherwise.
        if (this.isCollected) {
            displayGifWithGlide(this, this.favBtn, this.data.optJSONObject("collectionButton").optString("buttonImg2"));
            return;
        }
        displayGifWithGlide(this, this.favBtn, this.data.optJSONObject("collectionButton").optString("buttonImg1"));
    }

    private void updateHasAdded2CartUI() {
        // Labels the button with product_detail_add once an item has been added, and with the
        // add-to-cart string before that.
        this.mAdd2CartBtn.setText(this.hasAdded2Cart ? getResources().getString(R.string.product_detail_add) : getResources().getString(R.string.product_detail_add_to_cart));
    }

    private void initHeadListener() {
        // The ids registered here are header ids, and each one is a case in onClick below.
        addClickListener(this.mHeaderView, R.id.product_comments_txt);
        addClickListener(this.mHeaderView, R.id.product_sub_title_txt);
        addClickListener(this.mHeaderView, R.id.store_follow_btn);
        addClickListener(this.mHeaderView, R.id.view_store_txt);
        addClickListener(this.mHeaderView, R.id.whatsapp_layout);
        addClickListener(this.mHeaderView, R.id.im_layout);
        addClickListener(this.mHeaderView, R.id.product_select_sku_txt);
        addClickListener(this.mHeaderView, R.id.select_color_size_layout);
        addClickListener(this.mHeaderView, R.id.select_color_size_layout_new);
        addClickListener(this.mHeaderView, R.id.product_service_tip_layout);
        addClickListener(this.mHeaderView, R.id.service_tip_main_layout);
        addClickListener(this.mHeaderView, R.id.product_fav_btn);
        addClickListener(this.mHeaderView, R.id.store_title_layout);
        addClickListener(this.mHeaderView, R.id.shipping_main_layout);
        addClickListener(this.mHeaderView, R.id.free_shipping_main_new);
        addClickListener(this.mHeaderView, R.id.shipping_fee_layout);
        addClickListener(this.mHeaderView, R.id.see_more_txt);
        addClickListener(this.mHeaderView, R.id.see_more_txt1);
        addClickListener(this.mHeaderView, R.id.product_customer_question_txt);
        addClickListener(this.mHeaderView, R.id.feedback_layout);
        addClickListener(this.mHeaderView, R.id.feedback_view_all_txt);
        addClickListener(this.mHeaderView, R.id.product_features_details_txt);
        addClickListener(this.mHeaderView, R.id.product_desc_layout);
        addClickListener(this.mHeaderView, R.id.product_desc_all_txt);
        addClickListener(this.mHeaderView, R.id.count_down_fl);
        addClickListener(this.mHeaderView, R.id.buyer_protection_more_sup_img);
        addClickListener(this.mHeaderView, R.id.buyer_protection_main_layout);
        addClickListener(this.mHeaderView, R.id.buyer_protection_tip_layout);
        addClickListener(this.mHeaderView, R.id.ll_more_discount);
        addClickListener(this.mHeaderView, R.id.fbk_layout);
    }

    @Override
    public void onClick(View v) {
        // Several cases have no break and fall into the next case. The tracking done by the first
        // case is then followed by the shared action of the later one.
        switch (v.getId()) {
            case R.id.cart_layout://购物车入口
                // Anonymous users are marked for register tracking before the login check.
                if (!isLogin()) {
                    AppUtil.setSensor2Register("ProductDetail");
                }
                if (!checkLoginAndRegStateFinsh()) {
                    // Saving 10004 lets onEvent open the cart once the user has logged in.
                    requestCode = 10004;
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Cart");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideView(tagCartImg, true);
                setSp("productCartClicked", true);
                open(ShoppingCartT.class);
                break;
            case R.id.select_color_size_layout:
            case R.id.select_color_size_layout_new:
                // Colour or size taps are tracked here, then fall into the buy-button case and on
                // to the shared sheet opener.
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "SelectColorSize");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            case R.id.add_to_cart_btn1:
                // Tracks "Buy Now" for buttonStyle 1 and "Add To Cart" for other styles, then
                // falls into the sheet opener.
                if (data != null) {
                    if (data.optJSONObject("buyBtn").optInt("buttonStyle") == 1) {
                        SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Buy\u00a0Now");
                    } else {
                        SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Add To Cart");
                    }
                }
            case R.id.product_select_sku_txt:
                // The sheet needs login, details and SKU data. If any is missing, 10002 is saved
                // so onEvent can reopen the sheet after login.
                if (!checkLoginAndRegStateFinsh() || AppUtil.isNull(data) || AppUtil.isNull(productSkuData)) {
                    requestCode = 10002;
                    break;
                }
                if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                    // onlyCanBuyDirect makes confirm go straight to the pre-checkout
                    // (createOrderFrom 1); otherwise confirm adds to the cart (createOrderFrom 2).
                    if (data.optBoolean("onlyCanBuyDirect")) {
                        isFromPressCart = false;
                        createOrderFrom = 1;
                    } else {
                        isFromPressCart = true;
                        createOrderFrom = 2;
                    }
                    hideView(tagBuyNowImg, true);
                    setSp("productBuyNowClicked", true);
                    // A single SKU is picked at once and marked single, so the cart request later
                    // sends quantity "1".
                    if (!AppUtil.isNull(productSKUList) && productSKUList.length() == 1) {
                        isSingleSKU = true;
                        selectSkuObject = productSKUList.optJSONObject(0);
                    } else
                        isSingleSKU = false;
                    // Opens the sheet. showBuyPopView inflates it on first use.
                    showPopView = true;
                    showBuyPopView();
                } else {
                    toast(data.optJSONObject("buyBtn").optString("errorMsg"));
                }
                break;
            case R.id.store_title_layout:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Store");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            case R.id.store_follow_btn:
                if (!isLogin()) {
                    AppUtil.setSensor2Register("ProductDetail");
                }
                if (checkLoginAndRegStateFinsh()) {
                    // The follow state flips and redraws before the request. Task 20 then picks
                    // its endpoint from the new value: follow when true, unfollow when false.
                    isFollowed = !isFollowed;
                    updateFollowBtn();
                    executeWeb(20, null);
                }
                break;
            case R.id.seller_layout://联系商家
                SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "BottomIM");
                // Same chat logic as the IM guide dialog: chatType 2 confirms and opens WhatsApp,
                // and chatType 3 opens in-app chat through task 28. Nothing happens before the
                // store reply arrives.
                if (storeProfileData != null) {
                    int chatType = storeProfileData.optInt("chatType");
                    if (chatType == 2) {
                        if (isValidContext(this))
                            new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.open_whatsapp_msg)).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!AppUtil.isNull(storeProfileData))
                                        if (!AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO")))
                                            openWhatsApp(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"), storeProfileData.optJSONObject("whatsAppVO").optString("sayHi"), storeProfileData.optJSONObject("whatsAppVO").optString("title"), storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                    } else if (chatType == 3) {
                        if (checkLoginAndRegState())
                            doTask(28);
                    }
                }
                break;
            case R.id.wishlist_bottom_layout: //商品详情底部收藏按钮，加入wishlist
                // Tracks the bottom wishlist tap, then falls into the shared wishlist toggle.
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Wish");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            case R.id.product_fav_btn:
            case R.id.wishlist_layout:
                // Logged in with details loaded toggles at once. Otherwise 10001 is saved so
                // onEvent can toggle after login.
                if (checkLoginAndRegStateFinsh() && data != null) {
                    updateAdd2Wishlist();
                } else {
                    requestCode = 10001;
                }
                break;
            case R.id.im_layout:
                // The IM tap is tracked here, then falls into the shared contact-seller logic
                // below.
                SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "StoreInfoIM");
            case R.id.whatsapp_layout:
                // Both IM and WhatsApp taps log a contact-seller event, then follow the store's
                // chatType.
                try {
                    JSONObject props = new JSONObject();
                    props.put("ContactSellerClick_page", "商品详情页");
                    SensorsDataAPI.sharedInstance(this).track("ContactSellerClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (storeProfileData != null) {
                    int chatType = storeProfileData.optInt("chatType");
                    if (chatType == 2) {
                        if (isValidContext(this))
                            new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.open_whatsapp_msg)).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!AppUtil.isNull(storeProfileData))
                                        if (!AppUtil.isNull(storeProfileData.optJSONObject("whatsAppVO")))
                                            openWhatsApp(storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppAccount"), storeProfileData.optJSONObject("whatsAppVO").optString("sayHi"), storeProfileData.optJSONObject("whatsAppVO").optString("title"), storeProfileData.optJSONObject("whatsAppVO").optString("whatsAppH5URL"));
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                    } else if (chatType == 3) {
                        if (checkLoginAndRegState())
                            doTask(28);
                    }
                }
                break;
            case R.id.view_store_txt://查看店铺
                if (data != null) {
                    // Opens the store page with the product's sellerId once the details are
                    // loaded.
                    openViewStore();
                }
                break;
            case R.id.navi_title_last_layout://推荐
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "RecommendItems");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each tab tap sets headType, restyles the tabs, then scrolls the list to that
                // section.
                headType = 4;
                updateContentUI();
                switchUI();
                break;
            case R.id.navi_title_right_layout://描述
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Description");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 3;
                updateContentUI();
                switchUI();
                break;
            case R.id.product_desc_all_txt:
            case R.id.product_desc_layout:
            case R.id.product_features_details_txt:
                if (!AppUtil.isNull(data)) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "Description");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Already on the details tab: the tap is tracked but the list does not move.
                if (headType == 3) {
                    break;
                }
                headType = 3;
                updateContentUI();
                switchUI();
                break;

            case R.id.add_to_cart_btn:
                // Needs details, a buyBtn object and SKU data. Without them the tap is ignored.
                if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("buyBtn")) || AppUtil.isNull(productSkuData)) {
                    break;
                }
                if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                    // Cart path: confirm will add to the cart (task 14). A non-buyable product
                    // shows the server's errorMsg instead.
                    isFromPressCart = true;
                    createOrderFrom = 2;
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "AddToCart");
                    if (!isLogin()) {
                        AppUtil.setSensor2Register("ProductDetail");
                    }
                    if (checkLoginAndRegStateFinsh()) {
                        showPopView = true;
                        showBuyPopView();
                    }
                } else {
                    toast(data.optJSONObject("buyBtn").optString("errorMsg"));
                }
                break;
            case R.id.product_buy_now_btn://购买
                if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("buyBtn")) || AppUtil.isNull(productSkuData)) {
                    break;
                }
                if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                    // Buy-now path: confirm will run the pre-checkout (task 27) with
                    // createOrderFrom 1.
                    createOrderFrom = 1;
                    isFromPressCart = false;
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "BuyNow");
                    if (!isLogin()) {
                        AppUtil.setSensor2Register("ProductDetail");
                    }
                    if (checkLoginAndRegStateFinsh()) {
                        showPopView = true;
                        showBuyPopView();
                    }
                } else {
                    toast(data.optJSONObject("buyBtn").optString("errorMsg"));
                }
                break;

            case R.id.product_comments_txt:
            case R.id.feedback_view_all_txt:
            case R.id.feedback_layout:
                if (product != null) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", v.getId() == R.id.feedback_view_all_txt ? "FeedbackViewAll" : "NewFeedbackViewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // jumpType 2 opens the rating reply's jumpUrl in a web view, and other types
                    // open the native feedback list for this product id. Before the rating reply
                    // arrives, only the tracking happens.
                    if (productRatingData != null) {
                        if (productRatingData.optInt("jumpType") == 2) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("url", productRatingData.optString("jumpUrl"));
                            openWebView(map);
                        } else
                            open(FeedBackLT.class, "id", product.optString("id"));
                    }
                }
                break;

            case R.id.see_more_txt1:
                if (data != null) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "SellerRecommendations-viewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Writes assumeType into data itself (2 for the store list, 1 for the general
                    // list), then passes all of data as a string.
                    addKeyValue2JsonObject(data, "assumeType", 2);
                    open(ProductDTMightLikeNew.class, "data", data.toString());
                }
                break;
            case R.id.see_more_txt:
                if (data != null) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "RecommendViewAll");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addKeyValue2JsonObject(data, "assumeType", 1);
                    open(ProductDTMightLikeNew.class, "data", data.toString());
                }
                break;

            case R.id.navi_title_left_layout:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Product");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 1;
                updateContentUI();
                switchUI();
                break;
            case R.id.navi_title_center_layout:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Feedbacks");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                headType = 2;
                updateContentUI();
                switchUI();
                break;
            case R.id.iv_navi_left:
                // After a login that asked to come back here, going back goes to the main screen
                // and clears the app cache once.
                if (getSp("LoginSuccessBackProduct", false)) {
                    setSp("LoginSuccessBackProduct", false);
                    App.INSTANCE.clearCache();
                    goMain();
                } else
                    goBack();
                break;

            case R.id.count_down_fl:
                // Only banner type 1 opens its URL. Every banner tap is tracked.
                if (data != null && !AppUtil.isNull(data.optJSONObject("promotionalTips"))) {
                    if (data.optJSONObject("promotionalTips").optInt("type") == 1) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", data.optJSONObject("promotionalTips").optString("title"));
                        map.put("url", data.optJSONObject("promotionalTips").optString("url"));
                        map.put("orderFrom", "Other_FromProductDT_FromBanner");
                        openWebView(map);
                    }
                    SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "ProductDetailsBanner");
                }
                break;
            case R.id.coupon_layout_all:
                SensorsUtil.track("ProductDetailsButtonClick", "ProductDetailsButtonClick_ClickPosition", "Coupons");
                // A new coupon dialog is built on each tap. Its callbacks fetch a coupon through
                // task 19 and clear the field when it closes.
                mDialogCoupons = new DialogCoupons2(INSTANCE, null, storeId, freeShipTipList);
                mDialogCoupons.setCouponListener(new DialogCoupons2.CouponListener() {
                    @Override
                    public void onGetCoupon(int position, JSONObject couponObj) {
                        SensorsUtil.track("CouponsPageClick", "CouponsPageClick_ButtonName", "GetItNow");//领取优惠券
                        selectStoreCouponData = couponObj;
                        executeWeb(19, null, couponObj.optLong("id"));
                    }

                    @Override
                    public void closeDialog() {
                        mDialogCoupons = null;
                    }

                    @Override
                    public void notLogin() {
                        if (!isLogin()) {
                            AppUtil.setSensor2Register("ProductDetail");
                        }
                        checkLoginAndRegStateFinsh();
                    }
                });
                if (isValidContext(this))
                    mDialogCoupons.show();
                break;
            case R.id.freeship_layout_all:
                // The free-shipping dialog is built once with the list as it was at that moment,
                // then reused.
                if (AppUtil.isNull(freeShipTipList)) {
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "FreeShipping");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Built only on the first tap. Later taps show the same dialog instance.
                if (mDialogFreeShip == null)
                    mDialogFreeShip = new DialogFreeShip(INSTANCE, null, freeShipTipList, freeShipTitle);
                if (isValidContext(this))
                    mDialogFreeShip.show();
                break;
            case R.id.service_tip_main_layout:
            case R.id.product_service_tip_layout:
                if (AppUtil.isNull(serviceTipList)) {
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "ServiceCommitment");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The service tap and the buyer protection taps share this one dialog, built with
                // both lists on the first tap.
                if (mDialogServiceAndBuyerTip == null)
                    mDialogServiceAndBuyerTip = new DialogServiceAndBuyerTip(INSTANCE, null, buyerProtectionList, serviceTipList);
                if (isValidContext(this))
                    mDialogServiceAndBuyerTip.show();
                break;
            case R.id.buyer_protection_more_sup_img:
            case R.id.buyer_protection_main_layout:
            case R.id.buyer_protection_tip_layout:
                if (AppUtil.isNull(buyerProtectionList)) {
                    break;
                }
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "BuyerProtection");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same shared dialog as the service tips, so either tap shows both lists.
                if (mDialogServiceAndBuyerTip == null)
                    mDialogServiceAndBuyerTip = new DialogServiceAndBuyerTip(INSTANCE, null, buyerProtectionList, serviceTipList);
                if (isValidContext(this))
                    mDialogServiceAndBuyerTip.show();
                break;
            case R.id.free_shipping_main_new:
            case R.id.shipping_main_layout:
                if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("shippingInfo292"))) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "FreeShipping");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Opens the new logistics dialog with the shipping block and its viewDest
                    // value.
                    mDialogProductLogisticNew = new DialogProductLogisticNew(this, data, data.optJSONObject("shippingInfo292"), data.optJSONObject("shippingInfo292").optJSONObject("viewDest").optString("value"));
                    if (isValidContext(this))
                        mDialogProductLogisticNew.show();
                }
                break;
            case R.id.shipping_fee_layout:
                if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("shippingFeeTip"))) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "ShippingFee");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Passes this activity as the ViewDestListener, so the dialog's destination
                    // link reaches goViewDest.
                    mDialogProductLogistic = new DialogProductLogistic(this, this, data.optJSONObject("shippingFeeTip"), data.optJSONObject("shippingFeeTip").optJSONArray("shippingFeeInfo"), "", true);
                    if (isValidContext(this))
                        mDialogProductLogistic.show();
                }
                break;
            case R.id.fbk_layout:
                if (!AppUtil.isNull(data) && !AppUtil.isNull(data.optJSONObject("descLink"))) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "FbkGuide");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("url", data.optJSONObject("descLink").optString("descLink"));
                    openWebView(map);
                }
                break;
            case R.id.question_layout:
                if (!AppUtil.isNull(product)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", product.optString("productQaTitle"));
                    map.put("url", product.optString("productQaForAsk"));
                    map.put("moreType", 2);
                    openWebView(map);
                }
                break;
            case R.id.product_customer_question_txt:
                if (!AppUtil.isNull(product)) {
                    try {
                        JSONObject props = new JSONObject();
                        props.put("ProductDetailsButtonClick_ClickPosition", "Questions");
                        SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", product.optString("productQaTitle"));
                    map.put("url", product.optString("productQaUrl"));
                    map.put("moreType", 2);
                    openWebView(map);
                }
                break;
            case R.id.iv_product_navi_share:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Share");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    doSimpleSensorsTask("ShareButtonBlick", "ShareButtonBlick_Position", "商品详情页");
                    // Shares with type 100, the product id, its mUrl and the pager.
                    showShareDialog(100, product.optLong("id"), product.optString("mUrl"), mImagePager);
                }
                break;
            case R.id.iv_product_navi_more:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "More");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new menu each time. Its choices come back through goWhere.
                ProductDTPop pop = new ProductDTPop(this, this);
                if (!pop.isShowing())
                    pop.showAsDropDown(v);
                break;
            case R.id.ll_more_discount:
                if (AppUtil.isNull(mocCutInfo)) {
                    break;
                }
                // Built once from mocCutInfo and reused after that.
                if (mMoreDiscountDialog == null) {
                    mMoreDiscountDialog = new MoreDiscountDialog(this, mocCutInfo);
                }
                if (isValidContext(this))
                    mMoreDiscountDialog.show();
                break;
            case R.id.iv_product_navi_home:
                try {
                    JSONObject props = new JSONObject();
                    props.put("ProductDetailsButtonClick_ClickPosition", "Home");
                    SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", props);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                open(MainActivity.class, "isFromProductDT", true, true);
                tTaskManager.closeAllActivity();
                break;
            case R.id.product_sub_title_txt:
                // Only a subtitle with a target opens a page, titled with the subtitle itself.
                String url = product != null ? product.optString("subTitleTarget") : "";
                if (StringUtils.isBlank(url)) {
                    break;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", product.optString("subTitle"));
                map.put("url", url);
                openWebView(map);
                break;
            case R.id.conn_failed_img:
                // Retry after a failure: if the network is back, the page is shown and the three
                // first requests run again.
                if (isNetOk()) {
                    hideViewId(R.id.conn_failed_img, true);
                    showViewById(R.id.product_main_layout);


                    doTask(17);
                    hideViewWithHeaderById(mHeaderView, R.id.store_introduce, false);

                    executeWeb(22, null);
                    executeWeb(23, null);

                } else {
                    toast(NET_WORK_UNABLE);
                    hideViewId(R.id.product_main_layout, true);
                    showViewById(R.id.conn_failed_img);
                }
                break;
        }
        // Every tap that ends with a break, including the guarded early exits, is tracked here for
        // auto-tracking.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

	private void updateAdd2Wishlist() {
		try {
            // The button, count and toast change before the request is sent; the request follows
            // the new state.
            JSONObject spm = new JSONObject();
            spm.put("ProductDetailsButtonClick_ClickPosition", "Wishlist");
			// Flipped first, so the request below follows the new state: isCollected true sends
			// task 11 (collect) and false sends task 12 (uncollect).
			isCollected = !isCollected;
			updateAdd2wishListUI();
			if (isCollected) {
				spm.put("Wishlisticon_Type", "收藏");
				// The count comes from the server's collectionCount, so collecting shows that
				// number plus 1 and uncollecting shows it unchanged.
				favCountNum.setText("" + (product.optLong("collectionCount") + 1));
				toast2(id2String(R.string.product_detail_added_to_your_wish_list), 2);
			} else {
				spm.put("Wishlisticon_Type", "取消收藏");
				favCountNum.setText(product.optString("collectionCount"));
				toast2(id2String(R.string.product_detail_removed_from_your_wish_list), 1);
			}
            SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", spm);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		executeWeb(!isCollected ? 12 : 11, null);
	}

	@Override
	public void goViewDest(JSONObject destObject) {
		// Called from the fee dialog. Without a viewDest object nothing opens; otherwise its title
		// and URL open in a web view.
		if (AppUtil.isNull(destObject)) {
            return;
        }
		JSONObject viewDestObject = destObject.optJSONObject("viewDest");
		if (AppUtil.isNull(viewDestObject)) {
            return;
        }

		SensorsUtil.track("FreeShippingPageClick", "FreeShippingPageClick_ButtonName", "ViewAvailableDestinations");

        Map<String, Object> tag = new HashMap<>();
		tag.put("title", viewDestObject.optString("title"));
		tag.put("url", viewDestObject.optString("url"));
		tag.put("moreType", 2);
		openWebView(tag);
	}

	@Override
	public void onShopItemClick(JSONObject info, Object... obj) {
		try {
            JSONObject object = new JSONObject();
            object.put("ProductDetailsButtonClick_ClickPosition", "StoreRecommendProductPictures");
            SensorsDataAPI.sharedInstance(this).track("ProductDetailsButtonClick", object);
        } catch (JSONException e) {
		    e.printStackTrace();
        }

        // Opens the tapped recommendation as a new product page, tagged as a store recommendation.
        Map<String, Object> params = new HashMap<>();
		params.put("orderFrom", "Recommend_FromProductDT_store");
		params.put("source", "Recommend");
		params.put("selectedProductId", "" + info.optLong("id"));
		goProductDetailTest(params);
	}

	private void openViewStore() {
	    // goStoreTag 1 and browseStoreFrom "ProductDT" are passed with the seller id.
	    Map<String, Object> params = new HashMap<>();
		params.put("sellerId", product.optString("sellerId"));
		params.put("goStoreTag", 1);
		params.put("browseStoreFrom", "ProductDT");
		open(StoreDT.class, params);
	}

	private void showBuyPopView() {
		// Returns without doing anything until the SKU reply arrives.
		if (AppUtil.isNull(productSkuData)) {
            return;
        }

		if (showPopView) {
			// The stub is inflated only once. Binding the views and building the attribute and
			// transport rows happen only then, and later opens reuse them.
			if (popView == null) {
				popView = ((ViewStub) findViewById(R.id.product_pop_view_stub)).inflate();
				updatePopView();
                updateSkuInfo();
			}
            // The sheet slides up at once, and the dimmed area fades in 200 ms later.
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            popView.setAnimation(animation);
            popView.setVisibility(View.VISIBLE);

            popView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation animation = AnimationUtils.loadAnimation(ProductDTNew.this, R.anim.fade_in);
                    productPopBlankView.setAnimation(animation);
                    productPopBlankView.setVisibility(View.VISIBLE);
                }
            }, 200);

            if (!isLogin()) {
                AppUtil.setSensor2Register("ProductDetail");
            }

			// A logged-in user with a SKU but no attributes, and not FBK, only needs the stock
			// line; the quantity cap is set from that SKU.
			if (checkLoginAndRegStateFinsh() && AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject) && !AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") != 1) {
                selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
				popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
			} else {
                // The other cases rebuild the choice state. A product with one SKU in stock has
                // its buttons matched to that SKU first.
                if (!AppUtil.isNull(productSkuData)) {
                    selectSkuBtnsIfOnlyOneAvaiableSku();
					// FBK products redraw their SKU buttons. With a default button or a chosen
					// SKU, its details are shown and the method returns before the shared refresh
					// below.
					if (productSkuData.optInt("fbkValue") == 1) {
						updateFBKSKUBtn(defaultSelectFbkBtn);
						if (defaultSelectFbkBtn != null || !AppUtil.isNull(selectSkuObject)) {
							updateFbkSkuInfo(selectSkuObject);
							return;
						}
					} else {
						// Others redraw the attribute buttons, enabling only those that still lead
						// to a SKU in stock, and highlight the default transport.
						updateSKUBtn();
						updateTransportationTypeBtn(defaultSelectTransportationTypeBtn);
					}
	                // Turns the current button choices into selectSkuObject and refreshes the
	                // sheet's price, image and stock.
	                tryUpdateSelectSkuItem();
				}
			}
		} else {
			// Closing path: showPopView is false here, and popView exists because the sheet was
			// shown before.
			popView.setVisibility(View.GONE);
		}
	}

	private void updatePopView() {
		// Binds the sheet's views once. Every sheet button goes to popviewBtnClickListener.
		productImg = popView.findViewById(R.id.product_img);
		popPriceTxt = popView.findViewById(R.id.product_price_txt);
		transTypeTxt = popView.findViewById(R.id.trans_type_txt);

		popQuantityTxt = popView.findViewById(R.id.product_quantity_txt);

		amountTitleTxt = popView.findViewById(R.id.amount_title_txt);
		TextView confirmBuyBtn = popView.findViewById(R.id.product_confirm_buy_btn);
		productPopBlankView = popView.findViewById(R.id.product_pop_blank_view);

		TextView addTxte = popView.findViewById(R.id.tv_add);
		final TextView subTxte = popView.findViewById(R.id.tv_reduce);
		TextView wholeSaleTipsTxt = popView.findViewById(R.id.whole_sale_tips_txt);

		numTxt = popView.findViewById(R.id.tv_num);
        // Greys the minus button at 1 and the plus button at the current stock limit.
        numTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses white at exactly 1 and the selector drawable otherwise.
                if (1 == Integer.parseInt(s.toString())) {
                    subTxte.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    subTxte.setBackgroundResource(R.drawable.btn_minus_selector);
                }

                // Uses white when the number equals the selected SKU's stock, and the selector
                // drawable otherwise.
                if (selectSkuObjectQuantity == Integer.parseInt(s.toString())) {
                    addTxte.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    addTxte.setBackgroundResource(R.drawable.btn_minus_selector);
                }
            }
        });

		propertyLayout = popView.findViewById(R.id.product_property_layout);
		transportationLayout = popView.findViewById(R.id.product_transportation_layout);
		amountTitleTxt.getPaint().setFakeBoldText(true);
		confirmBuyBtn.getPaint().setFakeBoldText(true);
		productPopBlankView.setOnClickListener(popviewBtnClickListener);
		popView.findViewById(R.id.close_btn).setOnClickListener(popviewBtnClickListener);
		confirmBuyBtn.setOnClickListener(popviewBtnClickListener);
		addTxte.setOnClickListener(popviewBtnClickListener);
		subTxte.setOnClickListener(popviewBtnClickListener);
		numTxt.setOnClickListener(popviewBtnClickListener);
		productImg.setOnClickListener(popviewBtnClickListener);
		// Quantity starts at the product's minimumQuantity, which the minus button never goes
		// below.
		numTxt.setText(data.optLong("minimumQuantity") + "");
        if (StringUtils.isNotBlank(data.optString("wholesaleTips"))) {
            showView(wholeSaleTipsTxt);
            wholeSaleTipsTxt.setText(data.optString("wholesaleTips"));
        } else {
            hideView(wholeSaleTipsTxt, true);
        }

		popPriceTxt.getPaint().setFakeBoldText(true);
		String imageUrl = product.optString("productImg0");
		displayGifWithGlide(this, productImg, imageUrl);
	}

	private void updateSkuInfo() {
		// Wholesale products show the SKU price only when there are no attributes and a SKU is
		// already chosen; otherwise the product's price range. Others show the chosen SKU's price
		// and choice label.
		if (data.optBoolean("isWholesale")) {
			if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
			} else {
				popPriceTxt.setText(product.optString("priceUnionShow"));
			}
		} else {
			if (!AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
				if (StringUtils.isNotBlank(selectSkuObject.optString("productSKUKeyShow"))) {
                    showViewById(R.id.select_product_sku_txt);
                    addTextViewByIdAndStr(R.id.select_product_sku_txt, String.format("%s: %s", id2String(R.string.product_detail_selected), selectSkuObject.optString("productSKUKeyShow")));
				} else {
				    hideViewId(R.id.select_product_sku_txt, true);
                }
			}
		}
		// FBK products get one button per SKU. Others get one row per attribute plus the transport
		// row.
		if (!AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") == 1) {
			initFBKAttributes();
		} else {
			initAttributes();
			initTransportationType();
		}
	}

	private void updateSkuInfo2() {
		// Same as updateSkuInfo but leaves the transport row alone. It is used after a transport
		// change, so the transport buttons the user just tapped are not rebuilt.
		if (data.optBoolean("isWholesale")) {
			if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
			} else {
				popPriceTxt.setText(product.optString("priceUnionShow"));
			}
		} else {
			if (!AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
				if (StringUtils.isNotBlank(selectSkuObject.optString("productSKUKeyShow"))) {
                    showViewById(R.id.select_product_sku_txt);
                    addTextViewByIdAndStr(R.id.select_product_sku_txt, String.format("%s: %s", id2String(R.string.product_detail_selected), selectSkuObject.optString("productSKUKeyShow")));
				} else {
                    hideViewId(R.id.select_product_sku_txt, true);
                }
			}
		}
		// FBK products rebuild their SKU buttons, others their attribute rows, from the
		// productSKUList just swapped in.
		if (!AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") == 1) {
			initFBKAttributes();
		} else {
			initAttributes();
		}
	}

	private void initFBKAttributes() {
		// Rebuilt from scratch: the old buttons are removed and fbkSKUBtnArray is cleared.
		propertyLayout.removeAllViews();
		final int margin = getDimen(R.dimen.common_15);
		int total_width = ScreenUtils.getScreenWidth() - margin;
		int itemHeight = getDimen(R.dimen.search_item_height);

		fbkSKUBtnArray.clear();

		View view = inflateView(R.layout.m0_product_detail_fbk_property);
		TextView titleTxt = ViewHolder.get(view, R.id.product_property_name_txt);
		TextView descTxt = ViewHolder.get(view, R.id.product_property_desc_txt);
		TextView showSizeCompBtn = ViewHolder.get(view, R.id.product_size_comp_btn);
		FrameLayout cellLayout = ViewHolder.get(view, R.id.product_property_cell_layout);
		LinearLayout sizeDataLayout = ViewHolder.get(view, R.id.product_size_data_layout);
		LinearLayout sizeDataLayout1 = ViewHolder.get(view, R.id.product_size_data_layout1);
		TextView selectSizeTxt = ViewHolder.get(view, R.id.select_size_txt);
		TextView showSizeHintTxt = ViewHolder.get(view, R.id.size_txt);
		titleTxt.getPaint().setFakeBoldText(true);
		showSizeCompBtn.setVisibility(View.GONE);
		sizeDataLayout.setVisibility(View.GONE);
		cellLayout.removeAllViews();
		int j = margin;
		int y = margin;
		// One button per SKU, labelled with productSKUKeyShow. The loop draws nothing unless both
		// skuAttributeSet and productSKUList are present.
		int itemCount = !AppUtil.isNull(productSKUList) ? productSKUList.length() : 0;
		for (int i = 0; !AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList) && i < itemCount; i++) {
			View buttonView = inflateView(R.layout.m0_product_detail_fbk_sku_btn);
			TextView titleTxt1 = ViewHolder.get(buttonView, R.id.sku_name_txt);
			TextView selectFlagTxt = ViewHolder.get(buttonView, R.id.fbk_flag_txt);
			final JSONObject object = productSKUList.optJSONObject(i);
			String title = object.optString("productSKUKeyShow");
			titleTxt1.setText(title);
			// Index i is the SKU's position in productSKUList.
			final FbkSKUBtn skuBtn = new FbkSKUBtn(i, buttonView, titleTxt1, object);
			fbkSKUBtnArray.add(skuBtn);
			// With a single SKU its button becomes the default, so showBuyPopView highlights it
			// straight away.
			if (productSKUList.length() == 1) {
                defaultSelectFbkBtn = skuBtn;
            }

			// SKUs whose id appears in the SKU reply's fbkSkuIdList get the flag label.
			if (fbkSkuIdList.contains(object.optLong("id"))) {
				showView(selectFlagTxt);
			} else {
				hideView(selectFlagTxt, true);
			}
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a new SKU selects it, and tapping the selected one again clears the
					// choice. The info area and the button styles then follow the new choice.
					if (selectSkuObject == null) {
						selectSkuObject = object;
					} else {
						if (selectSkuObject.optLong("id") == object.optLong("id")) {
							selectSkuObject = null;
						} else {
							selectSkuObject = object;
						}
					}

					updateFbkSkuInfo(selectSkuObject);
					skuFbkBtnTap(skuBtn);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			// Width is the label width plus two margins, capped at the row width minus two
			// margins.
			int width = Math.min(total_width - 2 * margin, (int) titleTxt1.getPaint().measureText(title) + 2 * margin);
			// 如果按钮无法在一行中横向排完，就拉到下一行重新开始
			if (j + width > total_width) {
				// A button that would pass the row width starts a new row, one button height plus
				// one margin lower.
				j = margin;
				y += itemHeight + margin;
			}
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, itemHeight);
			param.leftMargin = j;
			param.topMargin = y;
			cellLayout.addView(buttonView, param);
			// The next button starts one margin after this one.
			j += width + margin;
		}
		propertyLayout.addView(view);
	}

	private void transportationTypeBtnTap(SKUBtn selectBtn) {
		updateTransportationTypeBtn(selectBtn);
	}

	private void skuFbkBtnTap(FbkSKUBtn selectBtn) {
		updateFBKSKUBtn(selectBtn);
	}

	private void updatePopViewData() {

		// Called after a transport change, once productSKUList has been swapped. It refreshes
		// prices and rows, then tries to pick a SKU again.
		updateSkuInfo2();

		// Same shortcut as showBuyPopView: no attributes and a known SKU only needs the stock
		// line.
		if (checkLoginAndRegStateFinsh() && AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
			popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
        } else {
			if (!AppUtil.isNull(productSkuData)) {
                // FBK products redraw with no button highlighted.
                selectSkuBtnsIfOnlyOneAvaiableSku();
				if (productSkuData.optInt("fbkValue") == 1) {
					updateFBKSKUBtn(null);
				}
                tryUpdateSelectSkuItem();
			}
		}
	}

	private void updateTransportationTypeSkuInfo(JSONObject object) {
		// Without a transport object or the transport-to-SKU map, only the transport price text is
		// cleared.
		if (AppUtil.isNull(object) || AppUtil.isNull(productSKUMapData)) {
			transTypeTxt.setText("");
			return;
		}

		// Switches to the SKU list for the chosen transport and clears the current SKU. A product
		// without attributes and with a single SKU for this transport gets that SKU picked again.
		productSKUList = productSKUMapData.optJSONArray(object.optString("value"));
		selectSkuObject = null;
		if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList) && productSKUList.length() == 1) {
            selectSkuObject = productSKUList.optJSONObject(0);
        }

		// The value of the selection before this call is saved as the default, then the new object
		// takes its place. Callers set selectTransportationType before calling, so it is not null
		// here.
		defaultTransportationType = selectTransportationType.optString("value");
		selectTransportationType = object;

		// Rebuilds prices and attribute rows, then shows the new transport's price text.
		updatePopViewData();
		transTypeTxt.setText(selectTransportationType.optString("transportationTypePriceShow"));
	}

    private void updateFbkSkuInfo( JSONObject selectSkuObject){
        // The parameter hides the field of the same name. The FBK button passes the field itself,
        // so both hold the same object in practice.
        if (!AppUtil.isNull(selectSkuObject)){

            if (StringUtils.isNotBlank(selectSkuObject.optString("productSKUKeyShow"))){
                showViewById(R.id.select_product_sku_txt);
                addTextViewByIdAndStr(R.id.select_product_sku_txt, String.format("%s: %s", id2String(R.string.product_detail_selected), selectSkuObject.optString("productSKUKeyShow")));
            }else {
                hideViewId(R.id.select_product_sku_txt,true);
            }
            if (StringUtils.isNotBlank(selectSkuObject.optString("afterDiscountValueShow"))){
                showViewById(R.id.price_use_voucher_txt);
                addTextViewByIdAndStr(R.id.price_use_voucher_txt, selectSkuObject.optString("afterDiscountValueShow"));
            }else {
                hideViewId(R.id.price_use_voucher_txt,true);
            }
            // "In cart" shows when the app's cart SKU set contains this SKU's id.
            if(App.getInstance().getCartItemSkus() != null &&
                    App.getInstance().getCartItemSkus().contains(selectSkuObject.optString("id"))){
                showViewById(R.id.item_in_cart_txt);
            }else{
                hideViewId(R.id.item_in_cart_txt,true);
            }

            // The chosen SKU's stock becomes the plus button's limit.
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
            if (!AppUtil.isNull(selectSkuObject)){
                //显示sku对应的价格
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow") );
            } else {
                if ( data.optBoolean("isWholesale")) compareCountPrice( (int)selectSkuObjectQuantity  < Integer.parseInt(tvTxt(numTxt)) ? (int)selectSkuObjectQuantity : Integer.parseInt(tvTxt(numTxt)),popPriceTxt);
                else popPriceTxt.setText(selectSkuObject.optString("priceUnionShow") );
            }
            // The SKU image replaces the sheet image when present; otherwise productImg0 is shown.
            String thumbUrl = selectSkuObject.optString("skuImage");
            if(StringUtils.isNotBlank(thumbUrl)){
                displayGifWithGlide(this, productImg, thumbUrl);
            } else {
                setDefaultSkuPopImage();
            }
            popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));//库存数量显示

            // A quantity at or above the new stock is set to the stock. "8" with a stock of 5
            // becomes "5".
            if(Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity){
                numTxt.setText(""+selectSkuObjectQuantity);
            }

            // Guide step 3 shows the confirm hint until confirm has been used once
            // (SKUConfirmClicked).
            if (isShowNativeUserGuide(getUserGuideData()) &&
                    !getSp("SKUConfirmClicked",false)){
                isStep3 = true;
                showView(tagConfirmImg);
                displayGifWithGlide(this, tagConfirmImg, getUserGuideData().optString("skuConfirmImgUrl"));
            }else {
                hideView(tagConfirmImg,true);
            }
        } else {
            // With no SKU, the stock text and the labels are cleared, the price goes back to the
            // header price, and the product image is shown.
            popQuantityTxt.setText("");
            hideViewId(R.id.select_product_sku_txt,true);
            hideViewId(R.id.item_in_cart_txt,true);
            hideViewId(R.id.price_use_voucher_txt,true);

            // Uses the text of the product_price_txt view found in this activity by id.
            if (AppUtil.isNull(selectSkuObject)) popPriceTxt.setText(tvTxt(R.id.product_price_txt));
            setDefaultSkuPopImage();
        }
    }

    private void initTransportationType() {
        // Rebuilt from scratch: the old buttons are removed and transportationTypeBtnArray is
        // cleared.
        transportationLayout.removeAllViews();
        int propertyPadding = getDimen(R.dimen.common_15);
        int allSizeW = ScreenUtils.getScreenWidth() - propertyPadding;
        int tagItemHeight = getDimen(R.dimen.search_item_height);

        // Clears the button list before the loop refills it, so updateTransportationTypeBtn only
        // sees the current buttons.
        transportationTypeBtnArray.clear();
        final View view = inflateView(R.layout.m0_product_detail_property);
        TextView attributeNameTxt  = ViewHolder.get(view, R.id.product_property_name_txt);
        TextView descTxt  = ViewHolder.get(view, R.id.product_property_desc_txt);
        TextView sizeCompBtn = ViewHolder.get(view, R.id.product_size_comp_btn);
        FrameLayout flowLayout = ViewHolder.get(view, R.id.product_property_cell_layout);
        LinearLayout sizeDataLayout = ViewHolder.get(view, R.id.product_size_data_layout);
        LinearLayout sizeDataLayout1 = ViewHolder.get(view, R.id.product_size_data_layout1);
        TextView selectSizeTxt = ViewHolder.get(view, R.id.select_size_txt);
        TextView sizeTxt = ViewHolder.get(view, R.id.size_txt);

        attributeNameTxt.getPaint().setFakeBoldText(true);
        sizeCompBtn.setVisibility(View.GONE);
        sizeDataLayout.setVisibility(View.GONE);
        descTxt.setVisibility(View.GONE);

            // A single transport whose isShow is false hides the whole row. That transport stays
            // selected without being shown.
            if (!AppUtil.isNull(transportationTypeList) && transportationTypeList.length() == 1 &&
                    !AppUtil.isNull(selectTransportationType) && !selectTransportationType.optBoolean("isShow")) {
                hideView(attributeNameTxt,true);
                hideView(transportationLayout,true);
                return;
            }
        showView(attributeNameTxt);
        showView(transportationLayout);
        attributeNameTxt.setText(id2String(R.string.product_detail_logistics_methods));
        flowLayout.removeAllViews();
        // One button per transport, laid out with the same flow rules as the attribute buttons.
        int maxIdx = transportationTypeList == null ? 0 : transportationTypeList.length();
        int locationX = propertyPadding;
        int locationY = propertyPadding;

        for(int x=0; x<maxIdx; x++){
            TextView tv = (TextView) inflateView(R.layout.m0_product_detail_sku_btn);
            final JSONObject eachChild = transportationTypeList.optJSONObject(x);

            final String name = eachChild.optString("name");
            final  String value = eachChild.optString("value");
            tv.setText(name);

            // Index x + 10000 keeps transport buttons apart from attribute buttons. Attribute
            // buttons use attribute × 1000 + value and stay below 10000 while there are fewer than
            // ten attributes.
            final SKUBtn skuBtn = new SKUBtn(x + 10000, tv, eachChild);
            transportationTypeBtnArray.add(skuBtn);

            //打标签
            if (StringUtils.equals(value , defaultTransportationType)){
                // The button whose value matches defaultTransportationType becomes selected and
                // highlighted as the row is built.
                defaultSelectTransportationTypeBtn = skuBtn;
                selectTransportationType = eachChild;
                updateTransportationTypeBtn(skuBtn);
            }

            // A tap selects this transport, swaps in its SKU list and highlights its button.
            // Tapping the selected one again keeps it.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (selectTransportationType == null){
                        selectTransportationType = eachChild;
                    }else if (!StringUtils.equals(selectTransportationType.optString("value"), eachChild.optString("value"))){
                        selectTransportationType = eachChild;
                    }
                    defaultSelectTransportationTypeBtn = skuBtn;
                    ALog.i("选择的运送方式是:null");

                    updateTransportationTypeSkuInfo( selectTransportationType);
                    transportationTypeBtnTap(skuBtn);

                    SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                }
            });
            // Width is the label width plus two paddings, capped at the row width minus two
            // paddings.
            int TagW = Math.min(allSizeW- propertyPadding *2, (int)tv.getPaint().measureText(name) + propertyPadding*2);
            // A button that would pass the row width starts a new row, one button height plus one
            // padding lower.
            if( locationX + TagW >  allSizeW)
            {
                locationX = propertyPadding;
                locationY = locationY + propertyPadding + tagItemHeight;
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(TagW, tagItemHeight);
            lp.leftMargin = locationX;
            lp.topMargin = locationY;
            flowLayout.addView(tv, lp);
            // With only one transport, its button is also stored in selectTransportationTypeBtns
            // under its index.
            locationX = locationX + TagW + propertyPadding;

            //默认选中
            if (1 == maxIdx) selectTransportationTypeBtns.put(String.valueOf(x),skuBtn);
        }
        transportationLayout.addView(view);

    }

    private void initAttributes(){
        // Rebuilt from scratch, one row per attribute in skuAttributeSet order.
        propertyLayout.removeAllViews();
        int propertyPadding = getDimen(R.dimen.common_15);
        int allSizeW = ScreenUtils.getScreenWidth() - propertyPadding ;
        int tagItemHeight = getDimen(R.dimen.search_item_height);

        // Cleared here and refilled below, so the container at index i always belongs to attribute
        // i.
        skuBtnArrayContainers.clear();
        // Zero attributes builds no rows. The buy flow then relies on selectSkuObject having been
        // set directly.
        int maxIndex = skuAttributeSet != null ? skuAttributeSet.length() : 0;
        //多个属性循环处理
        for( int i=0; i<maxIndex; i++) {
            final View view = inflateView(R.layout.m0_product_detail_property);
            TextView attributeNameTxt  = ViewHolder.get(view, R.id.product_property_name_txt);
            TextView descTxt  = ViewHolder.get(view, R.id.product_property_desc_txt);
            TextView sizeCompBtn = ViewHolder.get(view, R.id.product_size_comp_btn);
            FrameLayout flowLayout = ViewHolder.get(view, R.id.product_property_cell_layout);
            LinearLayout sizeDataLayout = ViewHolder.get(view, R.id.product_size_data_layout);

            LinearLayout sizeDataLayout1 = ViewHolder.get(view, R.id.product_size_data_layout1);
            TextView selectSizeTxt = ViewHolder.get(view, R.id.select_size_txt);
            TextView sizeTxt = ViewHolder.get(view, R.id.size_txt);

            attributeNameTxt.getPaint().setFakeBoldText(true);
            sizeCompBtn.setVisibility(View.GONE);
            sizeDataLayout.setVisibility(View.GONE);

            // containSizeData adds a size-chart button, which opens sizeDescTarget, and a table of
            // size measurements under the row.
            final JSONObject attriObject = skuAttributeSet.optJSONObject(i);
            boolean hasChart = attriObject.optBoolean("containSizeData");
            if (hasChart) {
                //尺寸对比按钮
                sizeCompBtn.setVisibility(View.VISIBLE);
                sizeCompBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("title", id2String(R.string.cart_sizing_chart));
                        params.put("url", productSkuData.optString("sizeDescTarget"));
                        params.put("moreType", 2);
                        openWebView(params);//打开尺寸表
                        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });
            }
            // The first row's title uses the localized select string; later rows use the format
            // "Select %s".
            if (0 == i) {
                attributeNameTxt.setText(String.format("%s %s", id2String(R.string.product_detail_select), attriObject.optString("attriName")));
            } else {
                String attriNameStr = String.format("Select %s", attriObject.optString("attriName"));
                attributeNameTxt.setText(attriNameStr);
            }
            // A non-empty attriDesc is added as " - <desc>" after the title.
            descTxt.setText(StringUtils.isNotEmpty(attriObject.optString("attriDesc")) ? String.format(" - %s", attriObject.optString("attriDesc")) : "");

            JSONArray skuAttributeValues = attriObject.optJSONArray("skuAttributeValues");
            flowLayout.removeAllViews();//清除所有控件
            // Number of values this attribute offers. One value means it is selected by default.
            final int maxIdx = skuAttributeValues.length();//获取值个数
            final List<SKUBtn> skuBtnArrayContainer = new ArrayList<>();
            // Added before its buttons are made, so the container's position in the list matches
            // the attribute index i.
            skuBtnArrayContainers.add(skuBtnArrayContainer);
            int locationX = propertyPadding;
            int locationY = propertyPadding;

            //一个属性循环处理
            for(int x=0; x<maxIdx; x++) {
                TextView tv = (TextView) inflateView(R.layout.m0_product_detail_sku_btn);

                final JSONObject eachChild = skuAttributeValues.optJSONObject(x);
                final String name = eachChild.optString("valueName");
                tv.setText(name);

               // Index i × 1000 + x lets skuBtnTap recover the attribute by dividing by 1000.
               // Attribute 1, value 3 gives 1003, which maps back to attribute 1.
               final SKUBtn skuBtn = new SKUBtn(i * 1000 + x, tv, eachChild);

                skuBtnArrayContainer.add(skuBtn);//skuBtnArrayContainer中装skBtn
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        skuBtnTap(skuBtn);//每次展示哪个选中，都是按钮点击引起的

                        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });
                // Width is the value name plus two paddings, capped at the row width minus two
                // paddings.
                int TagW = Math.min(allSizeW- propertyPadding *2, (int)tv.getPaint().measureText(name) + propertyPadding*2);

                // 确定Tag的位置
                if (locationX + TagW > allSizeW) {
                    // A button that would pass the row width starts a new row below.
                    locationX = propertyPadding;
                    locationY = locationY + propertyPadding + tagItemHeight;
                }
                //把tag放置到指定位置 (addView方法接受LayoutParams类型参数，这里这个参数可以设置控件的位置，高度等等)
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(TagW, tagItemHeight);
                lp.leftMargin = locationX;//x位置
                lp.topMargin = locationY;//y位置
                flowLayout.addView(tv, lp);
                // The next button starts one padding after this one.
                locationX = locationX + TagW + propertyPadding;
                //默认选中(某种属性只有一个的情况)
                if (1 == maxIdx) selectSkuBtns.put(String.valueOf(i),skuBtn);
                // Highlights this button if its valueId matches any value already chosen.
                updateNormalSKUBtn(skuBtn);
            }

            // The size table's row is tagged "501" and its hint text "601", and each column "2000
            // + index". updateSKUBtn finds them by these tags to fill in measurements.
            if (hasChart) {

                sizeDataLayout.setVisibility(View.VISIBLE);
                view.setTag(String.valueOf(501));
                selectSizeTxt.setTag(String.valueOf(601));
                sizeDataLayout1.removeAllViews();

                int maxIdx1 = sizeMetaData == null ? 0 : sizeMetaData.length();

                if (maxIdx1>0){
                    // Columns share the row width equally. A 1000-pixel row with 5 keys gives
                    // 200-pixel columns.
                    float singleLineSize = (allSizeW - propertyPadding*2)*1.0f/maxIdx1;

                    for (int x = 0; x < maxIdx1; x++) {
                        LinearLayout sizeValueLayout = (LinearLayout) inflateView(R.layout.m0_product_detail_size_item);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) singleLineSize, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.gravity = Gravity.CENTER;
                        sizeValueLayout.setLayoutParams(params1);

                        TextView sizeKeyTxt = ViewHolder.get(sizeValueLayout, R.id.size_key_txt);
                        TextView sizeValueTxt = ViewHolder.get(sizeValueLayout, R.id.size_value_txt);

                        // Column x carries the tag "2000 + x", which updateSKUBtn looks up to
                        // write its value.
                        sizeValueLayout.setTag(String.valueOf(2000 + x));

                        sizeKeyTxt.setText(sizeMetaData.optJSONObject(x).optString("key"));
                        sizeValueTxt.setText("");
                        sizeDataLayout1.addView(sizeValueLayout);
                    }
                }
            }

            propertyLayout.addView(view);
        }
    }

    // 在每个"("前换行
    private String reverseLine(String text) {
        // "M (38)" becomes "M \n(38)". Text without "(" is returned as it is.
        return text.contains("(") ? text.replaceAll("\\(", "\n\\(") : text;
    }

    private void skuBtnTap(SKUBtn skuBtn) {
         // Recovers the attribute index from the button index, so 2005 means attribute 2.
         int attRealIndex = skuBtn.index / 1000 ;
         String attRealIndexStr  = String.valueOf(attRealIndex);

        //点击同一个，取消选中
        if(skuBtn != null && skuBtn.equals(selectSkuBtns.get(attRealIndexStr ))){
            // Tapping the chosen value again clears it, except when the attribute has only one
            // value: that one always stays chosen.
            List<SKUBtn> attSkuBtnArray = skuBtnArrayContainers.get(attRealIndex);//获取某一属性的sku数组
            if ( attSkuBtnArray !=null && attSkuBtnArray.size() == 1) return;//这个属性只有一个值,已经选中，不再执行后续
            selectSkuBtns.remove( attRealIndexStr );

        } else {

            //这种方法，始终保证，同种属性值只能选定一个
            selectSkuBtns.put(attRealIndexStr , skuBtn);
        }

        // Redraws every attribute row, enabling only values that still lead to a SKU in stock with
        // the other choices, then tries to resolve a SKU.
        updateSKUBtn();//实现点击哪个，哪个选中
        //各种属性都有点到时匹配对应的sku对象，如果有一种目前还没有选到，则selectSkuObject为空
        tryUpdateSelectSkuItem();
    }

    /**
     * 1.所有属性都选中的情况,不同属性排列方式，每次计算都不同
     * 2.更新选中的sku商品
     **/
    private void tryUpdateSelectSkuItem() {
        // Starts from no SKU and looks for a match only when every attribute has a chosen value.
        selectSkuObject = null;
        if( skuBtnArrayContainers.size() > 0 && selectSkuBtns.size() == skuBtnArrayContainers.size() ){
            // getSkuIdText gives the sorted "attriId:valueId" pairs joined by "|". Ids 12 and 7
            // with values 40 and 3 give "12:40|7:3", because sorting is by text.
            String skuKey = getSkuIdText();//获取当前选中的key （一种属性只取一个值）
            for (int i = 0; productSKUList != null && i < productSKUList.length(); i++){
                //productSKUList 当所有属性都点到，要从这个数组来匹配selectSkuObject值
                JSONObject skuItem = productSKUList.optJSONObject(i);//获取某一个sku商品对象
                // The first SKU whose skuKey equals that text exactly is chosen; skuKey must use
                // the same sorted form.
                if( skuKey.equals(skuItem.optString("skuKey")) ){
                    selectSkuObject = skuItem;//每种属性都有点选,然后在productSKUList 中找到所对应的sku信息。
                    break;
                }
            }
        }

        // A match updates the whole sheet: choice label, voucher price, in-cart flag, stock limit,
        // price, image, quantity cap and guide hint.
        if (!AppUtil.isNull(selectSkuObject)){

            if (StringUtils.isNotBlank(selectSkuObject.optString("productSKUKeyShow"))){
                showViewById(R.id.select_product_sku_txt);
                addTextViewByIdAndStr(R.id.select_product_sku_txt, String.format("%s: %s", id2String(R.string.product_detail_selected), selectSkuObject.optString("productSKUKeyShow")));
            }else {
                hideViewId(R.id.select_product_sku_txt,true);
            }
            showViewById(R.id.trans_type_txt);
            if (StringUtils.isNotBlank(selectSkuObject.optString("afterDiscountValueShow"))){
                showViewById(R.id.price_use_voucher_txt);
                addTextViewByIdAndStr(R.id.price_use_voucher_txt, selectSkuObject.optString("afterDiscountValueShow"));
            }else {
                hideViewId(R.id.price_use_voucher_txt,true);
            }
            if(App.getInstance().getCartItemSkus() != null &&
                    App.getInstance().getCartItemSkus().contains(selectSkuObject.optString("id"))){
                showViewById(R.id.item_in_cart_txt);
            }else{
                hideViewId(R.id.item_in_cart_txt,true);
            }
            // The matched SKU's stock becomes the quantity limit.
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
            //显示sku对应的价格
            if ( AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject) ){

                // No attributes: the SKU's own price is shown directly.
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow") );
            } else {
                // Wholesale prices use the ladder at the smaller of stock and chosen quantity.
                // Stock 8 with "12" chosen looks up the price for 8.
                if ( data.optBoolean("isWholesale")) compareCountPrice( (int)selectSkuObjectQuantity  < Integer.parseInt(tvTxt(numTxt)) ? (int)selectSkuObjectQuantity : Integer.parseInt(tvTxt(numTxt)),popPriceTxt);
                else popPriceTxt.setText(selectSkuObject.optString("priceUnionShow") );
            }
            String thumbUrl = selectSkuObject.optString("skuImage");
            if(StringUtils.isNotBlank(thumbUrl)){
                displayGifWithGlide(this, productImg, thumbUrl);
            } else {
                setDefaultSkuPopImage();
            }
            popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));//库存数量显示

            // A quantity at or above the stock is set to the stock.
            if(Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity){
                numTxt.setText(""+selectSkuObjectQuantity);
            }


            // Guide step 3 shows the confirm hint until confirm has been used once.
            if (isShowNativeUserGuide(getUserGuideData()) &&
                    !getSp("SKUConfirmClicked",false)){
                isStep3 = true;
                showView(tagConfirmImg);
                displayGifWithGlide(this, tagConfirmImg, getUserGuideData().optString("skuConfirmImgUrl"));
            }else {
                hideView(tagConfirmImg,true);
            }
        }
        else {
            // With no match, the stock, labels and transport price are cleared, and the image goes
            // back to productImg0.
            popQuantityTxt.setText("");
            hideViewId(R.id.select_product_sku_txt,true);
            hideViewId(R.id.item_in_cart_txt,true);
            hideViewId(R.id.price_use_voucher_txt,true);
            hideViewId(R.id.trans_type_txt,true);

            // With attributes but no match, the price goes back to the text of the header price
            // view.
            if (!AppUtil.isNull(skuAttributeSet) && AppUtil.isNull(selectSkuObject)) popPriceTxt.setText(tvTxt(R.id.product_price_txt));
            setDefaultSkuPopImage();
        }
    }

    private void selectSkuBtnsIfOnlyOneAvaiableSku() {
        // Runs only for a product with exactly one SKU, and only when that SKU has stock.
        if (AppUtil.isNull(productSKUList) || productSKUList.length() != 1) {
            return;
        }
        JSONObject skuObject = productSKUList.optJSONObject(0);
        long quantity = skuObject.optLong("quantity");
        if (quantity <= 0) {
            return;
        }
        String skuKey = skuObject.optString("skuKey");
        // skuKey has the form "attrId:valueId|attrId:valueId". "5:20|9:31" becomes {5 → 20, 9 →
        // 31}.
        String[] skuSet = skuKey == null ? null : StringUtils.split(skuKey, "|");
        Map<String, String> attrValueId = new HashMap<>();

        for (int i = 0; skuSet != null && i < skuSet.length; i++) {
            String aSkuSet = skuSet[i];
            String[] attrValue = StringUtils.split(aSkuSet, ":");
            // Pieces without exactly one ":" are skipped.
            if (attrValue == null || attrValue.length != 2) {
                continue;
            }
            attrValueId.put(attrValue[0], attrValue[1]);
        }
        if (attrValueId.size() == 0) {
            return;
        }

        // The choice is built in a temporary map and kept only if every attribute found a matching
        // button. A partial match leaves the current choice untouched.
        Map<String, SKUBtn> selectSkuBtns4Temp = new HashMap<>();
        int skuContainerIndex = 0;
        for(List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
            String sKey = String.format("%d", skuContainerIndex);
            for (SKUBtn skuBtn : skuBtnArray) {
                JSONObject obj = skuBtn.obj;
                String skuAttributeId = obj.optString("skuAttributeId");
                String valueId = obj.optString("valueId");
                if (StringUtils.isNotBlank(valueId)) {
                    // A button matches when its valueId equals the value the SKU key gives for its
                    // skuAttributeId.
                    if (StringUtils.equals(attrValueId.get(skuAttributeId), valueId)) {
                        selectSkuBtns4Temp.put(sKey, skuBtn);
                        break;
                    }
                }
            }
            skuContainerIndex++;
        }

        // Complete match: the button map and selectSkuObject are both replaced.
        if(selectSkuBtns4Temp.size() == skuBtnArrayContainers.size()) {
            selectSkuBtns = selectSkuBtns4Temp;
            selectSkuObject = skuObject;
        }
    }

    private void updateSKUBtn() {
        /**
         * 根据选中按钮获得剩余的可能选中按钮值
         * */
        List<String> skuIds = new ArrayList<>();
        JSONObject skuObj;
        // A SKU counts as available when its stock reaches minimumQuantity (if that is above 1),
        // or is positive otherwise. With a minimum of 3, a stock of 2 is excluded.
        for(int i = 0; productSKUList != null && i < productSKUList.length(); i ++) {
            skuObj = productSKUList.optJSONObject(i);
            long stock = skuObj.optLong("quantity");

            // The minimum applies only when it is above 1; otherwise any positive stock is enough.
            if (data.optLong("minimumQuantity") > 1) {
                if(stock >= data.optLong("minimumQuantity")) {
                    skuIds.add(skuObj.optString("skuKey"));
                }
            }else if(stock > 0) {
                skuIds.add(skuObj.optString("skuKey"));
            }
        }

        // Finds size measurements for the first chosen value that has them in sizeData. Chosen
        // values without entries set noSelectSize.
        JSONArray remainderArray = null;
        Collection<SKUBtn> remainderValue = selectSkuBtns.values();
        if (remainderValue != null) {
            if (remainderValue.size() > 0) {
                for (SKUBtn skuBtn2 : remainderValue) {
                    String valueId = skuBtn2.obj.optString("valueId");
                    JSONArray remainders = sizeData == null ? null : sizeData.optJSONArray(valueId);
                    if (remainders == null) {
                        // 如果根据valueId没有找到对应的尺码则重置
                        noSelectSize = true;
                    } else {
                        remainderArray = remainders;
                        break;
                    }
                }
            } else {
                noSelectSize = true;
            }
        }
        // With no measurements and noSelectSize set, the size hint is shown once and noSelectSize
        // is cleared.
        int remainderCount = remainderArray == null ? 0 : remainderArray.length();
        TextView sizeGuideTxt = propertyLayout.findViewWithTag(String.valueOf(601));
        if (sizeGuideTxt != null) {
            // The hint shows only while no size values are known, and is hidden once measurements
            // are written.
            if (remainderCount == 0 && noSelectSize) {
                noSelectSize = false;
                showView(sizeGuideTxt);
            } else {
                hideView(sizeGuideTxt, true);
            }
        }
        JSONObject remainerObj;
        for (int j = 0; j < remainderCount; j++) {
            remainerObj = remainderArray.optJSONObject(j);
            if (remainerObj == null) {
                continue;
            }
            // The first measurement also writes the chart title line; every measurement fills its
            // column tagged "2000 + j".
            if (j == 0) {
                TextView textView = ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(501))).findViewById(R.id.size_txt);
                textView.setText(String.format("%s %s", id2String(R.string.cart_sizing_chart), remainerObj.optString("value")));
            }
            // Column tags come from initAttributes, one per sizeMetaData key. The measurement at
            // index j is written into column j.
            TextView textView = ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(j + 2000))).findViewById(R.id.size_value_txt);
            textView.setText("");
            textView.setText(remainerObj.optString("value"));
        }

        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        final ColorStateList lightGray = AppUtil.getColorStateList(R.color.lightgray);
        // For each attribute row, every button that is not chosen is tested by pretending it is
        // chosen together with the other rows' choices.
        int skuBtnIndex = 0;
        for (List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
            String sKey = String.valueOf(skuBtnIndex);
            SKUBtn selectSkuBtn = selectSkuBtns.get(sKey);
            // Copy of the current choices with this row's own choice removed, so each test swaps
            // only this row's value.
            Map<String, SKUBtn> selectSkuBtnMapTemp = new HashMap<>();
            selectSkuBtnMapTemp.putAll(selectSkuBtns);
            if (selectSkuBtn != null) {
                selectSkuBtnMapTemp.remove(sKey);
            }
            for (SKUBtn skuBtn2 : skuBtnArray) {
                // 将选中按钮重新可用
                if (selectSkuBtn != null && selectSkuBtn.equals(skuBtn2)) {
                    // The chosen button stays enabled and highlighted whatever the stock test
                    // would say.
                    skuBtn2.btn.setEnabled(true);
                    skuBtn2.btn.setTextColor(colorStateList);
                    skuBtn2.btn.getPaint().setFakeBoldText(true);
                    skuBtn2.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                }else {
                    skuBtn2.btn.setTextColor(colorStateList00);
                    skuBtn2.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                    skuBtn2.btn.getPaint().setFakeBoldText(false);
                    // Enabled only if some available SKU contains this value along with the other
                    // rows' choices. The trial entry is removed again after the test.
                    selectSkuBtnMapTemp.put(sKey, skuBtn2);
                    boolean haveSKU = haveProductWith(selectSkuBtnMapTemp, skuIds);
                    skuBtn2.btn.setEnabled(haveSKU);
                    selectSkuBtnMapTemp.remove(sKey);
                }
                // Disabled buttons are drawn light grey on top of the normal style.
                if (!skuBtn2.btn.isEnabled()) {
                    skuBtn2.btn.setTextColor(lightGray);
                }
            }
            skuBtnIndex++;
        }
    }

    private void updateTransportationTypeBtn(SKUBtn skuBtn) {
        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        // Null clears the highlight text from every button but leaves backgrounds as they are.
        // Otherwise only the given button is highlighted and shows its transport price.
        for (SKUBtn skuBtn2 : transportationTypeBtnArray) {
            if (skuBtn == null) {
                skuBtn2.btn.setTextColor(colorStateList00);
                skuBtn2.btn.getPaint().setFakeBoldText(false);
            }else if (selectTransportationType != null && skuBtn == skuBtn2) {
                skuBtn2.btn.setTextColor(colorStateList);
                skuBtn2.btn.getPaint().setFakeBoldText(true);
                skuBtn2.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                transTypeTxt.setText(skuBtn.obj.optString("transportationTypePriceShow"));
                // With a single transport, the selected button is disabled, so the only choice
                // cannot be tapped off.
                if (AppUtil.isNull(transportationTypeList) || transportationTypeList.length() != 1) {
                    skuBtn2.btn.setEnabled(true);
                }else {
                    skuBtn2.btn.setEnabled(false);
                }
            }else {
                skuBtn2.btn.setTextColor(colorStateList00);
                skuBtn2.btn.getPaint().setFakeBoldText(false);
                skuBtn2.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
            }
        }
    }

    private void updateNormalSKUBtn(SKUBtn skuBtn) {
        // With nothing chosen, the button keeps its inflated look.
        if (selectSkuBtns.size() <= 0) {
            return;
        }
        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        Collection<SKUBtn> remainderValue = selectSkuBtns.values();
        if (remainderValue != null) {
            if (remainderValue.size() > 0) {
                // Highlights the button if any chosen value shares its valueId, and stops at the
                // first match.
                for (SKUBtn skuBtn2 : remainderValue) {
                    String valueId = skuBtn2.obj.optString("valueId");
                    String valueId2 = skuBtn.obj.optString("valueId");
                    if (StringUtils.equals(valueId, valueId2)) {
                        skuBtn.btn.setTextColor(colorStateList);
                        skuBtn.btn.getPaint().setFakeBoldText(true);
                        skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                        break;
                    }else {
                        skuBtn.btn.setTextColor(colorStateList00);
                        skuBtn.btn.getPaint().setFakeBoldText(false);
                        skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                    }
                }
            }
        }
    }

    private void updateFBKSKUBtn(FbkSKUBtn skuBtn) {
        /**
         * 根据选中按钮获得剩余的可能选中按钮值
         * */
        List<String> skuIds = new ArrayList<>();
        JSONObject skuObj;
        // Same availability rule as updateSKUBtn: stock at or above minimumQuantity when that is
        // above 1, otherwise any positive stock.
        for(int i = 0; productSKUList != null && i < productSKUList.length(); i ++) {
            skuObj = productSKUList.optJSONObject(i);
            long stock = skuObj.optLong("quantity");

            if (data.optLong("minimumQuantity") > 1) {
                if(stock >= data.optLong("minimumQuantity")) {
                    skuIds.add(skuObj.optString("skuKey"));
                }
            }else if(stock > 0) {
                skuIds.add(skuObj.optString("skuKey"));
            }
        }

        JSONArray remainderArray = null;
        Collection<SKUBtn> remainderValue = selectSkuBtns.values();
        if (remainderValue != null) {
            if (remainderValue.size() > 0) {
                for (SKUBtn skuBtn2 : remainderValue) {
                    String valueId = skuBtn2.obj.optString("valueId");
                    // Looks up size measurements for each chosen attribute value, the same way as
                    // updateSKUBtn.
                    JSONArray remainders = sizeData.optJSONArray(valueId);
                    if (remainders == null) {
                        // 如果根据valueId没有找到对应的尺码则重置
                        noSelectSize = true;
                    } else {
                        remainderArray = remainders;
                        break;
                    }
                }
            } else {
                noSelectSize = true;
            }
        }
        int remainderCount = remainderArray == null ? 0 : remainderArray.length();

        TextView sizeGuideTxt = propertyLayout.findViewWithTag(String.valueOf(601));
        if (sizeGuideTxt != null) {
            if (remainderCount == 0 && noSelectSize) {
                noSelectSize = false;
                showView(sizeGuideTxt);
            } else {
                hideView(sizeGuideTxt, true);
            }
        }
        JSONObject remainerObj;
        for (int j = 0; j < remainderCount; j++) {
            remainerObj = remainderArray.optJSONObject(j);
            if (remainerObj == null) {
                continue;
            }
            if (j == 0) {
                TextView textView = ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(501))).findViewById(R.id.size_txt);
                textView.setText(String.format("%s %s", id2String(R.string.cart_sizing_chart), remainerObj.optString("value")));
            }
            TextView textView = ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(j + 2000))).findViewById(R.id.size_value_txt);
            textView.setText("");
            textView.setText(remainerObj.optString("value"));
        }
        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        final ColorStateList lightGray = AppUtil.getColorStateList(R.color.lightgray);


        // Null clears every highlight. Otherwise only the given button is highlighted, and only
        // while a SKU is chosen.
        for (FbkSKUBtn skuBtn2 : fbkSKUBtnArray) {
            if (skuBtn == null) {
                skuBtn2.btn.setTextColor(colorStateList00);
                skuBtn2.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                skuBtn2.btn.getPaint().setFakeBoldText(false);
            } else if (selectSkuObject != null && skuBtn == skuBtn2) {
                skuBtn2.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                skuBtn2.btn.setTextColor(colorStateList);
                skuBtn2.btn.getPaint().setFakeBoldText(true);
            }else {
                skuBtn2.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                skuBtn2.btn.setTextColor(colorStateList00);
                skuBtn2.btn.getPaint().setFakeBoldText(false);
            }
            // Each FBK button is enabled only when its own SKU is available. Disabled ones are
            // drawn light grey.
            boolean isEnable = skuIds.contains(skuBtn2.obj.optString("skuKey"));
            skuBtn2.mainLayout.setEnabled(isEnable);
            if (!skuBtn2.mainLayout.isEnabled()) {
                skuBtn2.btn.setTextColor(lightGray);
            }
        }
    }

    //判断当前选择属性是否有商品
    private boolean haveProductWith(Map<String, SKUBtn> selectSkuBtns, List<String> skuList) {
        // With one attribute, a SKU key must equal the first chosen pair exactly. With several,
        // the key's "|" parts must contain every chosen pair.
        int size = skuBtnArrayContainers.size();
        List<String> selectSkuList = new ArrayList<>();
        for (Map.Entry<String, SKUBtn> entry : selectSkuBtns.entrySet()) {
            SKUBtn value = entry.getValue();
            // Chosen buttons become "attrId:valueId" strings, the same form the SKU keys use.
            selectSkuList.add(String.format("%s:%s", value.obj.optString("skuAttributeId"), value.obj.optString("valueId")));
        }

        String str;
        String[] strArray;
        List<String> strList;
        for (String sku : skuList) {
            // One attribute: "5:20" matches only the key "5:20".
            if (size == 1) {
                if (selectSkuList.size() > 0 && sku.equals(selectSkuList.get(0))) {
                    return true;
                }
            } else {
                str = sku;
                // Several attributes: "5:20|9:31" contains the chosen set ["9:31"], so a value
                // that leads to it stays enabled.
                strArray = StringUtils.split(str, "|");
                strList = new ArrayList<>();
                for (int i = 0; strArray != null && i < strArray.length; i++) {
                    strList.add(strArray[i]);
                }
                if (strList.containsAll(selectSkuList)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void adjustHeadSize(ImageView image, int defaultImageWidth, int defaultImageHeight) {
        // Scales the image to screen width while keeping the source aspect ratio.
        int windowWidth = ScreenUtils.getScreenWidth();
        // A 750 × 200 source on a 1080-pixel screen gives a ratio of 1.44 and a height of 288.
        float ratioWidth = windowWidth * 1f / defaultImageWidth;
        int imageHeight = (int) (defaultImageHeight * ratioWidth);
        image.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, imageHeight));
    }

    private void setDefaultSkuPopImage() {
        // A blank productImg0 leaves the current image as it is.
        String productPic = product.optString("productImg0");
        if (StringUtils.isNotBlank(productPic)) {
            displayGifWithGlide(this, productImg , productPic);
        }
    }

    private String getSkuShowText() {
        // Builds "Color:Red Size:M" from the chosen buttons in attribute order, stopping at the
        // first attribute without a choice.
        StringBuffer skuShowText = new StringBuffer();
        int i = 0;
        do {
            String skuContainerKey = String.format("%d", i);
            SKUBtn skuBtn = selectSkuBtns.get(skuContainerKey);
            if (skuBtn == null) {
                break;
            }
            JSONObject skuArrtibuteObj = skuAttributeSet.optJSONObject(i);
            String attributeName = skuArrtibuteObj == null ? "" : skuArrtibuteObj.optString("attriName");
            skuShowText.append(String.format("%s:%s", attributeName, skuBtn.obj.optString("valueName"))).append(" ");
            i ++;
        }while (true);
        return StringUtils.removeEnd(skuShowText.toString(), " ");
    }

    private String getSkuIdText() {
        // Walks chosen attributes from index 0 and stops at the first gap, so it is only complete
        // when every attribute is chosen.
        List<String> skuList = new ArrayList<>();
        int i = 0;
        do {
            String key = String.format("%d", i);
            SKUBtn skuBtn = selectSkuBtns.get(key);
            if (skuBtn == null) {
                break;
            }
            // Uses the attribute's attriId from skuAttributeSet and the button's valueId.
            String attriId = skuAttributeSet.optJSONObject(i).optString("attriId");
            skuList.add(String.format("%s:%s", attriId, skuBtn.obj.optString("valueId")));
            i++;

        }while (true);
        // Sorted as text so the key does not depend on the order attributes were chosen.
        Collections.sort(skuList);
        StringBuffer skuStr = new StringBuffer();
        for (String str : skuList) {
            skuStr.append(str).append("|");
        }
        return StringUtils.removeEnd(skuStr.toString(), "|");
    }

    @Override
    public void updateQuantityShow(String str) {
        // Called by EnterQuantityAlert with the typed number. A wholesale ladder then reprices the
        // sheet for it.
        numTxt.setText(str);

        if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
            compareCountPrice(Integer.parseInt(tvTxt(numTxt)), popPriceTxt);
        }
    }

    private void updateData2Checkout(long stockSelected) {
        // Packs the choice for checkout: source and order origin from the intent, a map from SKU
        // id to quantity, and a one-item skuSelected list.
        Map<String, Object> arg = new HashMap<>();
        arg.put("sourceFrom", getIntentString("sourceFrom"));
        arg.put("orderFrom", getIntentString("orderFrom"));
        // One entry: the chosen SKU id mapped to the quantity to buy.
        Map<Long, Long> selectionInfo = new HashMap<>();
        if (selectSkuObject != null) {
            selectionInfo.put(selectSkuObject.optLong("id"), stockSelected);
        }
        arg.put("selectionInfo", map2String(selectionInfo));
        selectProductList.clear();
        // The JSON entry reads selectSkuObject directly; confirm reaches checkout only after a SKU
        // is chosen.
        JSONObject temp = new JSONObject();
        addKeyValue2JsonObject(temp ,"skuId", selectSkuObject.optString("id"));
        addKeyValue2JsonObject(temp ,"stockSelected", String.valueOf(stockSelected));

        if (!AppUtil.isNull(selectTransportationType)) {
            addKeyValue2JsonObject(temp ,"transportationType", selectTransportationType.optString("value"));
        }
        selectProductList.add(temp);
        String skuSelected = list2JSON(selectProductList);
        arg.put("skuSelected", skuSelected);
        // 1 for buy now and 2 for the cart path, set when the sheet was opened.
        arg.put("createOrderFrom", createOrderFrom);
        open(CartCheckOutT.class, arg);
    }

    private HashMap<String, Object> addProduct2CartArg() {
        // Body of the add-to-cart request (task 14): seller, product and SKU ids, displayed price,
        // quantity and transport. orderFrom and sourceFrom are added only when the intent carries
        // them.
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put("sellerId", product.optString("sellerId"));
        arg.put("productId", product.optLong("id"));
        arg.put("productSkuId", selectSkuObject.optLong("id"));
        if (!StringUtils.isEmpty(getIntentString("orderFrom"))) {
            arg.put("orderFrom", getIntentString("orderFrom"));
        }
        if (!StringUtils.isEmpty(getIntentString("sourceFrom"))) {
            arg.put("sourceFrom", getIntentString("sourceFrom"));
        }
        arg.put("displayedPrice", selectSkuObject.optString("price"));
        // A single-SKU product always adds 1; others add the number shown in the sheet.
        arg.put("quantity", isSingleSKU ? "1" : numTxt.getText().toString());
        if (!AppUtil.isNull(selectTransportationType)) {
            arg.put("transportationType",  selectTransportationType.optString("value"));
        }

        return arg;
    }

    private HashMap<String, Object> getProductDetailArg() {
        // Body of the details request (task 17). sourceFrom is always ""; fromKeyWord is added
        // only when not empty.
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("productId", getIntentString("selectedProductId"));
        arg.put("sourceFrom", "");
        arg.put("productDetailSource", getIntentString("source"));
        arg.put("productFrom", getIntentString("orderFrom"));
        if (StringUtils.isNotEmpty(fromKeyWord)) {
            arg.put("fromKeyWord", fromKeyWord);
        }
        return arg;
    }

    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        // Maps each task id to its request; unknown ids go to the superclass. 10 opens a product
        // by id, 11 and 12 collect and uncollect, 14 adds to cart, 15 and 21 load the
        // recommendation lists, 17, 22, 23 and 24 load details, SKUs, store and ratings, 25 the
        // floating tip, 26 a page of the recommendation grid, 27 pre-checkout and 28 chat.
        if (10 == taskId) {
            return HttpService.getProductDetail((String) args[0], (String) args[1], (String) args[2]);
        } else if (11 == taskId) {
            return HttpService.collectProduct(null == product ? 0 : product.optLong("id"), "ProductDetail");
        } else if (12 == taskId) {
            return HttpService.unCollectProduct(null == product ? 0 : product.optLong("id"));
        } else if (13 == taskId) {
            return HttpService.getStoreInfo(product.optString("sellerId"), "");
        } else if (14 == taskId) {
            return HttpService.addProductToCart(addProduct2CartArg());
        } else if (15 == taskId) {
            return HttpService.assumeLike(1, 1, null == product ? 0 : product.optLong("id"), 6);
        } else if (17 == taskId) {
            startTime1 = System.currentTimeMillis();
            return HttpService.getProductDetailInfo(getProductDetailArg());
        } else if (18 == taskId) {
            return HttpService.queryAllCoupons(storeId);
        } else if (19 == taskId) {
            return HttpService.fetchStoreCoupon((Long) args[0], "ProductDetailsL");
        } else if (20 == taskId) {
            HashMap<String, Object> paramters = new HashMap<String, Object>();
            paramters.put("storeId", storeId);
            // Calls the endpoint for the new follow state, since the tap flips isFollowed before
            // starting this task.
            return HttpService.doHttp(isFollowed ? "StorePortal/collectStore" : "StorePortal/unCollectStore", paramters);
        } else if (21 == taskId) {
            return HttpService.assumeLike(2, 1, null == product ? 0 : product.optLong("id"), 6);
        } else if (22 == taskId) {
            startTime2 = System.currentTimeMillis();
            return HttpService.getProductDetailSKU(getIntentString("selectedProductId"));
        } else if (23 == taskId) {
            startTime3 = System.currentTimeMillis();
            return HttpService.getProductDetailStoreInfo(getIntentString("selectedProductId"));
        } else if (24 == taskId) {
            startTime4 = System.currentTimeMillis();
            return HttpService.queryProductDetailRating(getIntentString("selectedProductId"));
        } else if (25 == taskId) {
            startTime5 = System.currentTimeMillis();
            return HttpService.getFloatingLayer(1);
        } else if (26 == taskId) {
            startTime6 = System.currentTimeMillis();
            // Page 1 unless this is a later page: 30 items held gives page 2, and 60 gives page 3.
            int page = 1;
            if (loadMore && haveMore && mightLikeDatas != null) {
                page = mightLikeDatas.length() / 30 + 1;
            }
            // Asks for 30 items per page, matching the page size used in the haveMore check.
            return HttpService.productDetailAssumeLike(11, page, product.optLong("storeId"), getIntentString("selectedProductId"), 30);
        } else if (27 == taskId) {
            return HttpService.preCheckOut();
        } else if (28 == taskId) {
            return HttpService.createChatFrame(storeId + "");
        }
        return super.doTask(taskId, args);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // Runs for every task. It clears the busy flag, removes the shimmer placeholder and marks
        // the footer as ended before looking at the result.
        taskRunning = false;
        hideViewId(R.id.shimmer_bg_img, true);
        hideViewId(R.id.shimmer_light_img, true);
        hideViewId(R.id.product_detail_bottom_mask, true);
        // The footer is set to TheEnd after every reply, so a later page load must set it to
        // Loading again itself.
        RecyclerViewStateUtils.setFooterViewState(ProductDTNew.this, mRecyclerView, 0, LoadingFooter.State.TheEnd, null);
        // No result at all shows the default HTTP error and skips the superclass handling.
        if (null == result) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            if (10 == taskId) {
                if (null == orderFrom) orderFrom = "";
                final Map<String, Object> intentData = new HashMap<>();
                intentData.put("data", (String) result.payload);
                intentData.put("orderFrom", orderFrom);
                open(ProductDTNew.class, intentData);
            } else if (13 == taskId) {
                setSp("STORE_INTENT_DATA", (String) result.payload);
                open(StoreDT.class);
            } else if (14 == taskId) {
                // After an add to cart, the reply's usdPrice is sent as an add-to-cart event to
                // the Facebook and Firebase loggers and to Sensors, all in USD.
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                Bundle parameters = new Bundle();
                parameters.putString("fb_currency", "USD");
                App.getInstance().getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, jsonObject.optDouble("usdPrice"), parameters);

                Bundle facebookParameters = new Bundle();
                facebookParameters.putDouble(FirebaseAnalytics.Param.VALUE, jsonObject.optDouble("usdPrice"));
                facebookParameters.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                App.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.ADD_TO_CART, facebookParameters);

                // Records the add to cart with the product id and USD amount for Sensors.
                HashMap<String, Object> map = new HashMap<>();
                map.put("ClientFacebookTransdata_Process", "addtocart");
                map.put("ClientFacebookTransdata_Productid", product.optLong("id"));
                map.put("ClientFacebookTransdata_Amount", jsonObject.optDouble("usdPrice"));
                SensorsUtil.track("ClientFacebookTransdata", map);
                hideView(tagConfirmImg, true);
                setSp("SKUConfirmClicked", true);
                // Guide step 4 happens once. It shows the cart hint until the cart has been
                // opened, with the server's message or a default toast; after that, the cart card
                // animates instead.
                if (isShowNativeUserGuide(getUserGuideData()) && !isStep4) {
                    isStep4 = true;
                    if (!getSp("productCartClicked", false)) {
                        showView(tagCartImg);
                        displayGifWithGlide(this, tagCartImg, getUserGuideData().optString("cartImgUrl"));
                    } else {
                        hideView(tagCartImg, true);
                    }
                    if (StringUtils.isNotBlank(getUserGuideData().optString("cartAlertMessage"))) {
                        toast2(getUserGuideData().optString("cartAlertMessage"), 3);
                    } else {
                        toast2(id2String(R.string.product_detail_item_added_to_cart), 3);
                    }
                } else {
                    hideView(tagCartImg, true);
                    rotateOnXCoordinate(false);
                }

                // The badge count is the number of cart items whose productState is not 3.
                JSONArray jsonArray = AppUtil.toJsonObject((String) result.payload).optJSONArray("shoppingCartGroup");
                setSp("SP_CART_COUNT", "" + calcCartCount(jsonArray));

                hasAdded2Cart = true;
                updateHasAdded2CartUI();
                // Each cart item whose skuId equals the chosen SKU id marks that id as in the cart
                // in the app-wide status data. The data is then saved to preferences.
                for (int i = 0; (null != jsonArray) && i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    for (int j = 0; j < jsonObject1.optJSONArray("items").length(); j++) {
                        if (jsonObject1.optJSONArray("items").optJSONObject(j).optLong("skuId")
                                == (AppUtil.isNull(selectSkuObject) ? 0 : selectSkuObject.optLong("id"))) {
                            addKeyValue2JsonObject(App.getInstance().getCartProductsStatusData(), selectSkuObject.optString("id"), true);
                        }
                    }
                }
                // Saved so the "in cart" flag survives across screens and restarts.
                setSp("SP_CART_PRODUCTS_STATUS_DATA", App.getInstance().getCartProductsStatusData().toString());
                String countText = getSp("SP_CART_COUNT", "0");
                if ("0".equals(countText)) {
                    hideView(cartAmountTxt, false);
                } else {
                    showView(cartAmountTxt);
                    cartAmountTxt.setText(countText);
                    if (Integer.parseInt(countText) > 9) {
                        cartAmountTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
                    } else {
                        cartAmountTxt.setBackgroundResource(R.drawable.red_circle);
                    }
                }
            } else if (15 == taskId) {
                hideViewWithHeaderById(mHeaderView, R.id.progress_round_img1, true);
                recommededProductList = AppUtil.toJsonArray((String) result.payload);
                updateMightLikeLayout();
            } else if (21 == taskId) {
                recommededProductFromStoreList = AppUtil.toJsonArray((String) result.payload);
                updateMightLikeLayout1();
            } else if (17 == taskId) {
                // Details reply: a product that cannot be delivered opens the search results
                // screen and returns before anything is filled.
                data = AppUtil.toJsonObject((String) result.payload);
                ALog.i("接口getProductDetailInfo访问的时间是: " + (System.currentTimeMillis() - startTime1));
                // isCanDistribution false opens the search results screen in its place.
                if (!data.optBoolean("isCanDistribution")) {
                    open(SearchResultT.class, "isCantDistribution", true, true);
                    return;
                }
                // Fills the header, the bottom buttons and the coupons, then starts the rating
                // request.
                initProductDT();
                updateBottomUI();
                initCouponsLayout();

                // Ratings are requested only after the details, because initDetailReviews reads
                // data as well as the rating reply.
                executeWeb(24, null);
                // The header guide shows only until the user first scrolls past 100 pixels on any
                // product page (productDtScrolled).
                if (isShowNativeUserGuide(getUserGuideData()) && !getSp("productDtScrolled", false)) {
                    showViewWithHeaderById(mHeaderView, R.id.guide_view_layout);
                    if (StringUtils.isNotBlank(getUserGuideData().optString("productImgUrl"))) {
                        showView(tagImg);
                        displayGifWithGlide(this, tagImg, getUserGuideData().optString("productImgUrl"));
                    } else {
                        hideView(tagImg, true);
                    }
                    if (StringUtils.isNotBlank(getUserGuideData().optString("productAlertMessage"))) {
                        showView(tagTxt);
                        tagTxt.setText(getUserGuideData().optString("productAlertMessage"));
                    } else {
                        hideView(tagTxt, true);
                    }
                } else {
                    hideViewWithHeaderById(mHeaderView, R.id.guide_view_layout, true);
                }
                // Then loads both recommendation lists, the floating tip and the first grid page.
                // Resetting loadMore makes that page replace the grid's contents.
                executeWeb(15, null);
                executeWeb(21, null);
                executeWeb(25, null);
                loadMore = false;
                executeWeb(26, null);
            } else if (18 == taskId) {

            } else if (19 == taskId) {
                addKeyValue2JsonObject(selectStoreCouponData, "fetched", true);
                if (null != mDialogCoupons) {
                    mDialogCoupons.refreshDialog();
                }
                toast(getResources().getString(R.string.success_coupon_txt));
            } else if (22 == taskId) {
                ALog.i("接口getProductDetailSKU访问的时间是: " + (System.currentTimeMillis() - startTime2));
                // SKU reply: the loading indicator goes away and the main button appears.
                hideViewId(R.id.progress_round_sku_img, true);
                showView(add2CartBtn1);

                // Splits the SKU reply into the SKU list, attributes, transport choices, default
                // transport and the transport-to-SKU map used by the sheet.
                productSkuData = AppUtil.toJsonObject((String) result.payload);
                productSKUList = productSkuData.optJSONArray("productSKU");
                skuAttributeSet = productSkuData.optJSONArray("skuAttributeSet");
                transportationTypeList = productSkuData.optJSONArray("transportationTypeSelect");
                defaultTransportationType = productSkuData.optString("defaultShowTransportationType");
                productSKUMapData = productSkuData.optJSONObject("productSkuMap");
                // A single transport is selected at once.
                if (!AppUtil.isNull(transportationTypeList) && transportationTypeList.length() == 1) {
                    selectTransportationType = transportationTypeList.optJSONObject(0);
                }
                // When a transport map exists, the SKU list is replaced by the one for the default
                // transport.
                if (!AppUtil.isNull(productSKUMapData)) {
                    productSKUList = productSKUMapData.optJSONArray(defaultTransportationType);
                }
                JSONArray array = productSkuData.optJSONArray("fbkSkuIdList");
                fbkSkuIdList.clear();
                for (int i = 0; null != array && i < array.length(); i++) {
                    fbkSkuIdList.add(array.optLong(i));
                }
                // Without attributes the first SKU is picked at once.
                if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList)) {//有可能只有一个sku
                    selectSkuObject = productSKUList.optJSONObject(0);
                }
                // The size columns come from the first key of sizeData.
                sizeData = productSkuData.optJSONObject("sizeData");
                if (sizeData != null && sizeData.length() > 0) {
                    Iterator<String> keys = sizeData.keys();
                    if (keys.hasNext()) {
                        String keyValue = keys.next();
                        sizeMetaData = sizeData.optJSONArray(keyValue);
                    }
                }
                // Reruns the colour and size row choice now that the SKU list is known.
                initFeaturesDetails();
                // After a country change (see onEvent), the buy sheet reopens automatically once,
                // and the flag is removed first.
                if (getSp("isCountryInfoDiff", false)) {
                    removeSp("isCountryInfoDiff");
                    add2CartBtn1.performClick();
                }
            } else if (23 == taskId) {
                ALog.i("接口getProductDetailStoreInfo访问的时间是: " + (System.currentTimeMillis() - startTime3));

                hideViewWithHeaderById(mHeaderView, R.id.progress_round_img, true);
                // Store reply: the store block is shown and filled, the free-shipping data is
                // kept, and the chat icons are set.
                showViewWithHeaderById(mHeaderView, R.id.store_introduce);

                storeProfileData = AppUtil.toJsonObject((String) result.payload);
                initStoreProfile();
                initFreeShipLayout();
                initStoreImIcon();
            } else if (24 == taskId) {
                ALog.i("接口queryProductDetailRating访问的时间是: " + (System.currentTimeMillis() - startTime4));

                // Rating reply: keeps the reply and its list, then rebuilds the feedback section.
                productRatingData = AppUtil.toJsonObject((String) result.payload);
                ratingDatas = productRatingData.optJSONArray("ratingList");
                initDetailReviews();
            } else if (25 == taskId) {
                ALog.i("接口getFloatingLayer访问的时间是: " + (System.currentTimeMillis() - startTime5));

                // Floating tip reply: an empty object leaves the tip hidden.
                tipsData = AppUtil.toJsonObject((String) result.payload);
                if (!AppUtil.isNull(tipsData)) {
                    openTips();
                }
            } else if (26 == taskId) {
                ALog.i("接口getFloatingLayer访问的时间是: " + (System.currentTimeMillis() - startTime6));

                // Grid page reply: the first load replaces the list and later loads append to it.
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                if (!loadMore) {
                    mightLikeDatas = datas;
                } else {
                    if (null == mightLikeDatas) {
                        mightLikeDatas = new JSONArray();
                    }
                    for (int i = 0; null != datas && i < datas.length(); i++) {
                        mightLikeDatas.put(datas.optJSONObject(i));
                    }
                }
                int size = mightLikeDatas == null ? 0 : mightLikeDatas.length();
                // A full page of 30 means more may follow. A shorter page stops further loads.
                haveMore = datas.length() >= 30;
                if (size == 0) {
                    hideViewWithHeaderById(mHeaderView, R.id.ll_hot_shop, true);
                } else {
                    showViewWithHeaderById(mHeaderView, R.id.ll_hot_shop);
                }
                loadMightLikeDatas();
                // Returns before the superclass handling, which runs for other successful tasks.
                return;
            } else if (taskId == 27) {
                // Pre-checkout passed: flag 1 checks out one unit, and flag 2 checks out the
                // number in the sheet (1 if empty).
                switch (selectSkuFlag) {
                    case 1:
                        updateData2Checkout(1);
                        break;
                    case 2:
                        if (null != numTxt) {
                            String s = numTxt.getText().toString();
                            updateData2Checkout(StringUtils.isNotEmpty(s) ? Long.parseLong(s) : 1);
                        }
                        break;
                }
            } else if (taskId == 28) {
                // Chat reply: opens the chat screen with the chat data and a summary of this
                // product (image, name, number and id).
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                if (!AppUtil.isNull(product)) {
                    JSONObject productData = new JSONObject();
                    addKeyValue2JsonObject(productData, "productImageUrl", product.optString("productImg0"));
                    addKeyValue2JsonObject(productData, "productName", product.optString("productName"));
                    addKeyValue2JsonObject(productData, "productNo", product.optString("productNo"));
                    addKeyValue2JsonObject(productData, "productId", getIntentString("selectedProductId"));
                    final Map<String, Object> intentData = new HashMap<>();
                    intentData.put("data", data);
                    intentData.put("productData", productData);
                    open(JaldalioChatT.class, intentData);
                }
            }
        } else {
            // Failed add to cart: the server message is shown unless failtype is "11".
            if (14 == taskId) {
                if (!AppUtil.isNull(result.rawJson)) {
                    if (!"11".equals(result.rawJson.optString("failtype"))) {
                        toast(result.returnMsg);
                    }
                }
            } else if (19 == taskId || 28 == taskId) {
                // Coupon and chat failures show the server message.
                toast(result.returnMsg);
            } else if (25 == taskId) {

            } else if (-199 == taskId || -1099 == taskId) {

            } else if (27 == taskId) {
                // A failed pre-checkout that carries a phone number opens phone verification with
                // request 10003. onActivityResult resumes checkout when it returns 200.
                if (null != result && !AppUtil.isNull(result.rawJson)) {
                    JSONObject obj = result.rawJson.optJSONObject("obj");
                    if (obj != null) {
                        open(VerifyMobileT.class, 10003, "phone", obj.optString("phone"));
                    }
                }
                // Returns before the superclass handling, as the verification screen takes over.
                return;
            } else {
                // A failed details or SKU request replaces the page with the retry image, then
                // shows the server message.
                if (17 == taskId || 22 == taskId) {
                    hideViewId(R.id.progress_round_sku_img, true);
                    hideViewId(R.id.product_main_layout, true);
                    showViewById(R.id.conn_failed_img);
                }
                toast(result.returnMsg);
            }
        }
        // Reached by every finished task except successful grid pages and failed pre-checks.
        super.taskDone(taskId, result);
    }

    private void rotateOnXCoordinate(boolean isRefresh) {
        // The first add to cart ever shows a special image and clears firstAddToCartTip in the
        // saved base data; later adds show the normal image.
        cartAddedImg.setOnClickListener(null);
        if (isRefresh) cartAddedImg.setImageResource(R.drawable.cart_full);
        else {
            if (App.getInstance().getBaseData().optBoolean("firstAddToCartTip")) {
                addKeyValue2JsonObject(App.getInstance().getBaseData(), "firstAddToCartTip", false);
                setSp("SP_APP_BASEDATA", App.getInstance().getBaseData().toString());
                cartAddedImg.setImageResource(R.drawable.cart_first_added1);
            } else
                cartAddedImg.setImageResource(R.drawable.cart_added1);
        }
        // The card rotates around its bottom edge on the X axis, from 90 degrees (edge-on) to 0
        // (flat), over 600 ms.
        float centerX = cartAddedImg.getWidth() / 2.0F;
        float fromDegrees = 90.0F;
        float toDegrees = 0.0F;
        float centerY = cartAddedImg.getHeight();
        Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, 0.0F, Rotate3dAnimation.ROTATE_X_AXIS, true);
        rotation.setDuration(600L);
        cartAddedImg.startAnimation(rotation);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showView(cartAddedImg);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The card is hidden again one second after the flip ends.
                cartAddedImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideView(cartAddedImg, true);
                    }
                }, 1000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private int calcCartCount(JSONArray data) {
        // Counts cart items across all groups, leaving out items whose productState is 3.
        int nCount = 0;
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject o = data.optJSONObject(i);
            for (int j = 0; o != null && j < o.optJSONArray("items").length(); j++) {
                if (o.optJSONArray("items").optJSONObject(j).optInt("productState") != 3)
                    nCount++;
            }
        }
        return nCount;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back after a login that asked to return here goes to the main screen, clears the app
        // cache once and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSp("LoginSuccessBackProduct", false)) {
            setSp("LoginSuccessBackProduct", false);
            App.INSTANCE.clearCache();
            goMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login result 2010 from request 500 sets the return flag and reloads the details.
        if (requestCode == 500) {
            if (resultCode == 2010) {
                setSp("LoginSuccessBackProduct", true);
                doTask(17);
            }
        } else if (requestCode == 800 && resultCode == 200) {
            // The zoom viewer's "view description" result scrolls to the details tab.
            headType = 3;
            updateContentUI();
            switchUI();
        } else if (requestCode == 10001 && resultCode == 2010) {
            // Login for the wishlist (10001) toggles it once login succeeds.
            updateAdd2Wishlist();
        } else if (requestCode == 10003 && resultCode == 200) {
            // Phone verification (10003) succeeded: checkout continues with the same quantity rule
            // as the pre-checkout reply.
            if (selectSkuFlag == 1)
                updateData2Checkout(1);
            else if (selectSkuFlag == 2 && numTxt != null)
                updateData2Checkout(numTxt.getText().toString().isEmpty() ? 1 : Long.parseLong(numTxt.getText().toString()));
        }
    }

    @Override
    public void touchLeft() {
        // A swipe slides the tip out to that side. isStartAnimator then keeps onTimer from
        // animating it again.
        startLeftAnimator(cvTip);
        isStartAnimator = true;
    }

    @Override
    public void touchRight() {
        startRightAnimator(cvTip);
        isStartAnimator = true;
    }

    @Override
    public void touchClick() {
        // A tap opens the tip's URL only when actionType is 2 and the URL is not empty.
        if (tipsData.optInt("actionType") == 2 && StringUtils.isNotEmpty(tipsData.optString("url"))) {
            Map<String, Object> map = new HashMap<>();
            map.put("url", tipsData.optString("url"));
            openWebView(map);
        }
    }

    @Override
    public void onTimer() {
        // Called on the timer thread, so the animation is posted to the UI thread. The tip closes
        // unless a swipe already did, and the timer is stopped after this first run.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isStartAnimator) startLeftAnimator(cvTip);
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
            }
        });
    }

    @Override
    public void onShopHotClick(JSONObject data, Object... obj) {
        // Opens a hot item as a new product page tagged as a description recommendation.
        Map<String, Object> map = new HashMap<>();
        map.put("orderFrom", "Recommend_FromProductDT_Desription");
        map.put("source", "Recommend");
        map.put("selectedProductId", "" + data.optLong("id"));
        goProductDetailTest(map);
    }

    @Override
    public String getScreenUrl() {
        // No screen URL is reported for auto-tracking.
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Names this screen "ProductDetail" for Sensors auto-tracking.
        JSONObject sensorsData = new JSONObject();
        sensorsData.put("$screen_name", "ProductDetail");
        return sensorsData;
    }

    @Override
    public void onItemViewInvisible(int position, long duration) {
        // Nothing is logged until the grid has data.
        if (AppUtil.isNull(mightLikeDatas)) return;
        JSONObject o = mightLikeDatas.optJSONObject(position - 1);
        if (o != null) {
            HashMap map = new HashMap<>();
            // Position 0 is the header view, so the list position is the item's 1-based number and
            // the first item is reported as "1".
            map.put("GetProductImp_position", "" + position);
            map.put("GetProductImp_browseFrom", "Recommend_FromProductDT_seller");
            map.put("GetProductImp_duration", "" + duration);
            map.put("GetProductImp_productId", o.optString("id"));
            map.put("GetProductImp_productNo", o.optString("productNo"));
            map.put("GetProductImp_storeId", o.optString("storeId"));
            LogServiceUtils.getInstance().send(map);
        }
    }

    @Override
    public void onItemViewVisible(int position) {
    }

    @Override
    protected int setStatusColorId() {
        // The status bar area is left transparent; onCreate places its own white spacer there.
        return R.color.transparent;
    }

    /**
     * The list-view scroll callbacks stay empty. Scrolling is handled by mOnScrollListener on the
     * recycler.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
