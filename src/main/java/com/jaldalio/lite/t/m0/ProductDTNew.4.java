package com.jaldalio.lite.t.m0;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.timer.BaseTimerTask;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomListView;
import com.android.widgets.CustomWebView;
import com.android.widgets.gesture.CustomGestureView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.m3.RecentlyViewedActivity;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.willy.ratingbar.BaseRatingBar;
import java.util.HashMap;
import java.util.Timer;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ProductDTNew extends SNSShareT
        implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener,
        DialogProductLogistic.ViewDestListener, ScreenAutoTracker,
        TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener,
        AbsListView.OnScrollListener, RecycleViewScrollListener {


    ImageView ivTip;
    TextView tvTip;
    private Timer mTimer;

    private boolean isStartAnimator;

    private View mHeaderView;

    private JSONObject data;

    private CustomWebView mDescWebView;

    private CustomGridView mightLikeGv;

    private CustomGridView mightLikeGv1;

    private CustomListView ratingLv;

    Button add2CartBtn1;

    private TextView buyerProtectionTxt, ratingCountTopTxt;

    private BaseRatingBar feedbackRb, feedbackTopRb;

    private TextView ratingCountTxt;

    private TextView feedbackReviewCountTxt;

    private LinearLayout feedbackAttrLayout;

    private LinearLayout feedbackLayout, feedbackLayoutTop, ll_product_tips;

    private LinearLayout productDetailLayout;

    private LinearLayout mightLikeLayout;

    private LinearLayout freeShippingLayout, freeShippingMainNew, freeShippingLayoutNew;

    private ImageView shipping_iv1, shipping_iv2, shipping_iv3;

    private TextView shipping_location_tv1, shipping_location_tv2, shipping_location_tv3;

    private TextView productSelectSkuTxt, productCommentsTxt, feedbackViewAllTxt, favCountNum, pdStoreCouponsTxt;

    private ImageView favBtn, ivFbkTag, fbkDetailImg, product_tips_img;

    private TextView dayTxt, hourTxt, minuteTxt, secondTxt, tagTxt, fbkDescTxt, disseminatePriceTxt, fbkRightDescTxt,
            product_tips_txt;

    private ImageView countDownImg, tagImg;

    private FrameLayout countDownFl;

    private LinearLayout timeLayout;
    LinearLayout llTips;
    private JSONObject tipsData;


    private TextView freeShippingTitleTxt;

    private TextView shipping_time_tv1, shipping_time_tv2;

    private LinearLayout shipping_time_layout1, shipping_time_layout2;

    private ImageView ivShipping, shipping_time_iv1, shipping_time_iv2;

    CardView cvTip;

    CustomGestureView gestureView;

    private CustomListView arrivalTimeListview;

    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;

    private int headType = 1;




    // Scrolls the list to the section selected by headType.
    private void switchUI() {
        // Only headType values 1 to 4 move the list; any other value leaves it where it is.
        if (headType == 1) {
            mStaggeredGridLayoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (headType == 2) {
            // The header is item 0. An offset of minus a section's top moves that section to the
            // top of the list; a top of 1200 px gives -1200. Before layout, getTop() is 0, and the
            // list stays at the header start.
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
        switch (which) {
            case 1:
                open(SearchT.class, "globalSearch", 1);
                break;
            case 2:
                // The register source is only tagged for guests. The login check then decides
                // whether the wish list opens.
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
                // The main screen is opened before the activity stack is cleared.
                tTaskManager.closeAllActivity();
                break;
        }
    }

    /**
     * Every header field is looked up in the inflated header. This must run before any method that
     * reads these views, or those fields stay null.
     */
    private void initHeadView() {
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
        // optString returns "" for a missing key, so an absent or empty server text falls back to
        // the bundled string.
        if (StringUtils.isNotEmpty(getCopywritingData().optString("productDetailStoreCoupon"))) {
            pdStoreCouponsTxt.setText(getCopywritingData().optString("productDetailStoreCoupon"));
        } else {
            pdStoreCouponsTxt.setText(id2String(R.string.product_detail_store_discounts));
        }
    }


    private void initTips() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cvTip.getLayoutParams();
        // Margins are 8 dp left and right and 80 dp from the top, converted to pixels for this
        // screen.
        layoutParams.setMargins(DensityUtil.dip2px(this, 8f), DensityUtil.dip2px(this, 80f), DensityUtil.dip2px(this, 8f), 0);
        int screenW = ScreenUtils.getScreenWidth();
        // The card spans the screen minus both side margins. On a 1080 px screen where 8 dp is 24
        // px, the width is 1080 - 48 = 1032 px.
        layoutParams.width = screenW - DensityUtil.dip2px(this, 8f) * 2;
        cvTip.setLayoutParams(layoutParams);

        // This activity receives the gesture callbacks for the tip card.
        gestureView.setTouchListener(this);
    }

    private void openTips() {
        // The content is filled before the card animates, so the text or image is in place when
        // the card appears.
        updateTipsInfo();

        openAnimator(cvTip);
        // A closeTime of -1 keeps the tip open
        if (tipsData.optInt("closeTime") != -1) {
            initTimers();
        }

    }


    private void updateTipsInfo() {
        // showType 1 shows text and 2 shows a GIF loaded from the value URL. Any other value
        // leaves both views as they were.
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
        // The Timer is created once and kept, so each call adds one more task to the same thread.
        // Timer.schedule throws IllegalStateException if this Timer has already been cancelled.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        BaseTimerTask baseTimerTask = new BaseTimerTask(this);
        // closeTime is in seconds and becomes the first delay in milliseconds; after that the task
        // fires every 1000 ms. For example, a closeTime of 5 gives a first tick after 5000 ms. A
        // missing closeTime reads as 0 and fires at once. Timer.schedule throws
        // IllegalArgumentException for a negative delay, so only -1 may be negative, and openTips
        // filters that out.
        mTimer.schedule(baseTimerTask, tipsData.optInt("closeTime") * 1000, 1000L);
        // This resets the flag each time a new close countdown is scheduled.
        isStartAnimator = false;
    }


    private void updateBottomUI() {
        // Without a buyBtn object the bottom bar keeps its current layout and state.
        if (!AppUtil.isNull(data.optJSONObject("buyBtn"))) {

            // The button is made clickable in every branch, including sold out, so clicks still
            // reach its handler.
            add2CartBtn1.setClickable(true);

            if (data.optJSONObject("buyBtn").optBoolean("canBuy")) {
                // buttonStyle 1 is a single Buy Now button and 2 is a single Add to Cart button,
                // both orange.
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
                // When the item cannot be bought, single-button styles turn into a grey Sold Out
                // button. Other styles still show two buttons.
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




}
