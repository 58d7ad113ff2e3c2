package com.jaldalio.lite.t.m0;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.android.http.HttpRequest;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.ViewHolder;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CirclePageIndicator;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomWebView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.ProductDetailMightLikeAdapter2;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.jaldalio.lite.t.view.RoundImageView;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情页新版
 */
public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener,
        EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker,
        TouchListener, ITimerListener,
        RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {

    private View view;
    private JSONObject data;//商品详情的数据
    private JSONObject product;//商品信息
    private JSONObject storeProfileData;//店铺信息

    private FrameLayout countDownFl;
    private ImageView countDownImg;
    private TextView disseminatePriceTxt;
    private LinearLayout timeLayout;
    private long endTime;

    private View mHeaderView;
    private com.android.widgets.CirclePageIndicator mImagePageIndicator;
    private ViewPager mImagePager;
    private ImageView productDefaultImg, ivIm;
    private TextView subTitleTxt;
    private JSONArray serviceTipList;
    private FrameLayout mServiceTipsLayout;
    private JSONArray buyerProtectionList;
    private TextView buyerProtectionTxt;
    private FrameLayout mBuyerProtectionTipsLayout;


    private JSONObject selectSkuObject;

    private JSONArray recommededProductList;
    private ProductDetailMightLikeAdapter2 mProductDetailMightLikeAdapter;
    private CustomGridView mightLikeGv;
    private LinearLayout mightLikeLayout;

    private JSONArray recommededProductFromStoreList;
    private ProductDetailMightLikeAdapter2 mProductDetailMightLikeAdapter1;
    private CustomGridView mightLikeGv1;

    ImageView ivBottomIm;
    TextView cartTxt, cartAmountTxt;

    private CustomWebView mDescWebView;

    private boolean isFollowed;//是否关注了店铺
    private long storeId;//店铺ID


    private Map<Integer, String> priceMap = new LinkedHashMap<>();//阶梯价格map
    private List<Integer> numberList = new ArrayList<>();//阶梯价格数量

    private Timer mTimeTimer;
    private TimerTask mTimeTask;

    /**
     * Created with the activity, so it runs on that thread. The timer thread posts here instead of
     * touching views itself. What 1 redraws the countdown and what 2 means the countdown has run
     * out.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                fillDateTime();
            } else if (msg.what == 2) {
                release();
                executeWeb(17, null);
            }
        }
    };


    /**
     * @param count 数量
     * @param tv    显示阶梯价格的控件
     */
    private void compareCountPrice(int count, TextView tv) {
        // With no tier data the text view is left exactly as it was, not even set to the SKU
        // price.
        if (priceMap.size() == 0 || numberList.size() == 0) {
            return;
        }
        // Collects every tier threshold the count has reached, and the largest of them picks the
        // price. Example: thresholds 1, 10 and 50 with a count of 12 keep 1 and 10, so the price
        // stored for 10 is shown.
        List<Integer> list = new ArrayList<>();
        for (Integer number : numberList) {
            int differ = count - number;
            if (differ >= 0) {
                list.add(number);//添加在购买范围的数量
            }
        }
        // A count below every threshold, such as 0 against a first tier of 1, falls back to the
        // selected SKU's own price text. With no selected SKU the view keeps its old text.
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
        // This must run before the tip builders, which add cells to the two tip layouts found
        // here.
        mImagePager = (ViewPager) mHeaderView.findViewById(R.id.product_images_viewpager);
        mImagePageIndicator = (com.android.widgets.CirclePageIndicator) mHeaderView.findViewById(R.id.product_images_pageindicator);
        productDefaultImg = (ImageView) mHeaderView.findViewById(R.id.product_default_img);
        subTitleTxt = (TextView) mHeaderView.findViewById(R.id.product_sub_title_txt);
        mServiceTipsLayout = (FrameLayout) mHeaderView.findViewById(R.id.product_service_tip_layout);
        mBuyerProtectionTipsLayout = (FrameLayout) mHeaderView.findViewById(R.id.buyer_protection_tip_layout);
    }

    private void updateMightLikeLayout() {
        if (AppUtil.isNull(recommededProductList)) {
            hideView(mightLikeLayout, true);
            hideViewWithHeaderById(mHeaderView, R.id.see_more_txt, true);
        } else {
            /* 显示猜你喜欢 */
            showView(mightLikeLayout);
            showViewWithHeaderById(mHeaderView, R.id.see_more_txt);
            // A new adapter is made on every call, so a second call replaces the list rather than
            // appending to it. Type 1 is used here and type 2 for the store list.
            mProductDetailMightLikeAdapter = new ProductDetailMightLikeAdapter2(this, 1);
            mightLikeGv.setAdapter(mProductDetailMightLikeAdapter);
            mProductDetailMightLikeAdapter.fillNewData(recommededProductList);
        }

    }

    private void updateMightLikeLayout1() {
        // Unlike the first list, an empty store list also hides the grid itself.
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

        // When productDetailUrl is blank, the page is built from the fresh host with product id,
        // language, user, app version and country. Country comes from the user profile when logged
        // in, otherwise from the saved selection.
        if (StringUtils.isBlank(data.optString("productDetailUrl"))) {
            String url = String.format("%sTradePortal/productDetail?productId=%s&lang=%s&currentUserId=%d&appVersion=%s&osType=%s&countryId=%s",
                    HttpRequest.getFreshHost(),
                    product.optString("id"),
                    App.getInstance().gl("en", "fr"),
                    App.getUserId_2(),
                    AppUtil.getAppVersion(),
                    "android",
                    App.isLogin() ? App.getUserInfo().optString("country") : getSp("SP_SELECT_COUNTRY", ""));
            JSHookAop.loadUrl(mDescWebView, url);
            mDescWebView.loadUrl(url);
        } else {
            String url = data.optString("productDetailUrl");
            JSHookAop.loadUrl(mDescWebView, url);
            mDescWebView.loadUrl(url);
        }


        mDescWebView.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the dialog is shown, so one share click gives at most one
        // success dialog on returning here.
        if (shareCommonDialog != null) {
            if (shareCommonDialog.isClickShareImg()) {
                showShareSuccessDialog(shareCommonDialog.getShareType());
                shareCommonDialog.setClickShareImg(false);
            }
        }
        SensorsDataAPI.sharedInstance().trackTimerStart("BrowseProductDetail");

        // SP_CART_COUNT must hold an integer string, because any value other than "0" goes through
        // Integer.parseInt. Counts above 9 have two or more digits and get the oval background.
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

    private void initBuyerAndServiceLayout() {
        // This reads the fields set by initBuyerProtectionLayout and initServiceTipsLayout, so it
        // must run after both. The shared block is hidden only when both lists are empty.
        if (AppUtil.isNull(buyerProtectionList) && AppUtil.isNull(serviceTipList)) {
            hideViewWithHeaderById(mHeaderView, R.id.buyer_and_protection_main_layout, true);
        } else {
            showViewWithHeaderById(mHeaderView, R.id.buyer_and_protection_main_layout);
        }
    }

    private void initBuyerProtectionLayout() {//买家保障
        // Kept in a field for initBuyerAndServiceLayout.
        buyerProtectionList = data.optJSONArray("buyerServiceList");
        // Hidden first so that a missing or empty list leaves the section hidden. It is shown
        // again only when there are items.
        hideViewWithHeaderById(mHeaderView, R.id.buyer_protection_main_layout, true);
        if (!AppUtil.isNull(buyerProtectionList)) {
            showViewWithHeaderById(mHeaderView, R.id.buyer_protection_main_layout);
            addTextViewWithStringId(buyerProtectionTxt, R.string.product_detail_buyer_protection);
            // Cleared so that a rebuild does not stack new cells on top of earlier ones.
            mBuyerProtectionTipsLayout.removeAllViews();
            int length = buyerProtectionList.length();
            // This is a flow layout with absolute margins. Cells go left to right and wrap when
            // the next one would pass the screen width minus two margins and common_40.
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

                // Cell width is the text width plus two margins plus common_20. For example, text
                // of 120 px with a 10 px margin and common_20 of 30 px gives 120 + 20 + 30 = 170
                // px.
                int itemWidth = (int) name_txt.getPaint().measureText(content) + childHorizontalMargin * 2 + getDimen(R.dimen.common_20);//cell的width
                if ((leftPadding + itemWidth) > (mScreenWidth - childHorizontalMargin * 2) - getDimen(R.dimen.common_40)) {
                    leftPadding = childHorizontalMargin;
                    lineIndex++;
                    // Each wrap moves down one cell height plus two margins, and the new line
                    // starts one margin from the left.
                    topPadding = topPadding + itemHeight + childHorizontalMargin * 2;
                }
                // 最多展示三行tips，多出的不显示
                if (lineIndex >= 3) {
                    break;
                }
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
                layoutParams.leftMargin = leftPadding;
                layoutParams.topMargin = topPadding;
                mBuyerProtectionTipsLayout.addView(itemView, layoutParams);

                // The next cell starts one margin after this one.
                leftPadding = leftPadding + itemWidth + childHorizontalMargin;
            }
        }
    }

    private void initServiceTipsLayout() {//卖家市场服务
        // Stored for initBuyerAndServiceLayout. The cells below follow the same wrapping and
        // three-line rules as the buyer protection tips.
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

                leftPadding = leftPadding + itemWidth + childHorizontalMargin;
            }
        }
    }

    /**
     * 初始化店铺信息
     */
    private void initStoreProfile() {
        // Both fields must be set before updateFollowBtn, which reads isFollowed. initStoreImIcon
        // uses the ivIm found here, so it has to run after this method.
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

        storeNameTxt.setText(String.format("%s %s", storeProfileData.optString("shopNamePref"), storeProfileData.optString("storeName")));
        // optLong gives 0 for a missing count, so these show "0". followerCount is shown as the
        // server's string.
        storeGoodsCountTxt.setText(storeProfileData.optLong("totalItem") + "");
        storeNewGoodsCountTxt.setText(storeProfileData.optLong("totalNewItem") + "");
        storeFollowCountTxt.setText(storeProfileData.optLong("totalFollower") + "");
        storeFollowerCountTxt.setText(storeProfileData.optString("followerCount"));

    }

    private void updateFollowBtn() {
        ((ImageView) mHeaderView.findViewById(R.id.store_follow_btn))
                .setImageResource(isFollowed ? gl(R.drawable.store_followed, R.drawable.store_followed_fr) :
                        gl(R.drawable.store_follow, R.drawable.store_follow_fr));
    }

    /**
     * 初始化店铺优惠券
     */
    private void initCouponsLayout() {
        LinearLayout cl = (LinearLayout) mHeaderView.findViewById(R.id.coupon_layout_all);
        FrameLayout couponLayout = (FrameLayout) mHeaderView.findViewById(R.id.coupon_layout);
        if (data != null) {
            JSONArray array = data.optJSONArray("storeCouponShowList");
            if (AppUtil.isNull(array)) {
                hideView(cl, true);
                return;
            }
            showView(cl);
            // This is a flow of coupon amounts limited to two lines. A coupon wraps when the
            // current line width plus the coupon would pass the screen width minus six margins.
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
                // Width is five margins plus the text. For example, a 5 px margin and 40 px of
                // text give 65 px.
                int tempCouponWidth = margin + margin * 4 + (int) couponMoneyTv.getPaint().measureText(couponMoney);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(tempCouponWidth, couponHeight);
                if (currentLineTotalWidth + tempCouponWidth > mScreenWidth - (margin * 6)) {
                    // A wrapped coupon starts at the left edge of the new line, one coupon height
                    // plus one margin lower.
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
                // A third line would start here, so this coupon and all remaining ones are not
                // shown.
                if (currentLineIndex >= 2) {
                    break;
                }
                // On the second line, a coupon that would reach past three quarters of the screen
                // width is replaced by a "···" cell at the same left position.
                if (currentLineIndex != 1) {
                    couponLayout.addView(couponItemView, lp);
                } else if (currentLineTotalWidth + tempCouponWidth > mScreenWidth * 3 / 4) {//优惠券第二行展示太多靠下可以用。。。代替
                    moreTv.setText("···");
                    int tempCouponWidth1 = margin + margin * 2 + (int) moreTv.getPaint().measureText("···");
                    FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(tempCouponWidth1, couponHeight);
                    lp1.leftMargin = currentLineTotalWidth;
                    lp1.topMargin = currentLineTop;
                    couponLayout.addView(moreItemView, lp1);
                } else {
                    couponLayout.addView(couponItemView, lp);
                }
                // The line width advances by the coupon's width plus one margin, even when "···"
                // was placed instead.
                currentLineTotalWidth = currentLineTotalWidth + tempCouponWidth + margin;
            }
            addClickListener(mHeaderView, new int[]{R.id.coupon_layout_all});
        }
    }

    /**
     * 限时抢购倒计时
     */
    private void initFlashSaleCountDown() {

        // endTime is assigned only when promotionalTips is present. Otherwise its current value
        // decides whether the timer starts.
        if (!AppUtil.isNull(data.optJSONObject("promotionalTips"))) {
            endTime = data.optJSONObject("promotionalTips").optLong("timeCount");

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only outWidth and outHeight of the bundled background are used here. They are passed
            // to adjustHeadSize before the remote bgImg is loaded.
            BitmapFactory.decodeResource(getResources(), R.drawable.count_down_bg, options);
            adjustHeadSize(countDownImg, options.outWidth, options.outHeight);

            Glide.with(this).load(data.optJSONObject("promotionalTips").optString("bgImg")).into(countDownImg);
            disseminatePriceTxt.setText(data.optJSONObject("promotionalTips").optString("disseminatePriceShow"));

            showView(countDownFl);
        } else {
            hideView(countDownFl, true);
        }
        // A zero, negative or missing timeCount (optLong gives 0) hides the clock and starts no
        // timer.
        if (endTime <= 0) {
            hideView(timeLayout, true);
            return;
        } else {
            showView(timeLayout);
        }

        mTimeTimer = new Timer();
        mTimeTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread. It only reads endTime and hands the view work to
                // handler. The first tick comes after one second, then one every second.
                if (endTime > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);//表示已过期
                }
            }
        };
        mTimeTimer.schedule(mTimeTask, 1000, 1000);

    }

    private void initStoreImIcon() {
        // optInt gives 0 for a missing chatType, which falls through to the default IM icons. Type
        // 1 also greys the bottom label.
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
        // Only pending redraw messages are dropped here. A queued expiry message with what 2 stays
        // in the queue.
        handler.removeMessages(1);
        release();
    }

}
