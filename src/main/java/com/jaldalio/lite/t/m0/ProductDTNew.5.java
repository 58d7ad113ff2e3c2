package com.jaldalio.lite.t.m0;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.util.AppUtil;
import com.android.util.ViewHolder;
import com.android.util.timer.ITimerListener;
import com.android.widgets.CustomListView;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.adapter.ArrivalTimeAdapter;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.DialogProductLogisticNew;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.willy.ratingbar.BaseRatingBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product detail screen. initProductDT fills the list header (mHeaderView) from the page JSON held
 * in data. Each section shows or hides its own views depending on which keys are present.
 */
public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {

    private boolean hasAdded2Cart;
    private boolean isCollected;
    TextView mBuyBtn;

    TextView mAdd2CartBtn;

    ImageView shareBtn;

    private JSONObject data;

    private View mHeaderView;

    private View mViewPagerHintView;

    private ImageView mViewPagerHintImg;

    private TextView mViewPagerHintTxt;

    //折扣
    private LinearLayout mProductDescLayout;
    private TextView productFeaturesDetailsTxt;

    //物流信息
    private DialogProductLogisticNew mDialogProductLogisticNew;
    private CustomListView arrivalTimeListview;
    private ArrivalTimeAdapter mArrivalTimeAdapter;
    private TextView freeShippingTitleTxt;
    private TextView subTitleTxt;
    private LinearLayout ll_product_tips;
    private ImageView product_tips_img;
    private TextView product_tips_txt;

    private TextView favCountNum;
    private LinearLayout feedbackLayoutTop;
    private BaseRatingBar feedbackTopRb;
    private TextView ratingCountTopTxt;

    private TextView fbkDescTxt;
    private ImageView fbkDetailImg;
    private TextView fbkRightDescTxt;
    private ImageView ivFbkTag;


    /**
     * Wholesale quantity-to-price ladder, kept in the order initWholeSalePrice inserts it.
     * numberList holds the same quantities in the same order.
     */
    private Map<Integer, String> priceMap = new LinkedHashMap<>();
    private List<Integer> numberList = new ArrayList<>();

    private View view;
    private JSONObject product;
    /**
     * Expects data, mHeaderView and the bound views (shareBtn, mBuyBtn, mAdd2CartBtn, subTitleTxt
     * and the others) to be set already. data itself is dereferenced without a check.
     */
    private void initProductDT() {
        mViewPagerHintView = inflateView(R.layout.m0_product_detail_viewpager_hint_view);
        mViewPagerHintImg = mViewPagerHintView.findViewWithTag("90");
        mViewPagerHintTxt = mViewPagerHintView.findViewWithTag("100");
        mViewPagerHintImg.setRotation(90);

        TextView productDisCountTxt = mHeaderView.findViewById(R.id.product_discount_txt);//折扣
        product = data.optJSONObject("product");
        // An empty object stands in for a missing "product", so every later product.opt* call
        // yields "", false or 0 instead of throwing.
        product = product == null ? new JSONObject() : product;

        isCollected = data.optBoolean("isCollected");
        if (data.optJSONObject("shareButton") != null) {
            displayGifWithGlide(this, shareBtn, data.optJSONObject("shareButton").optString("buttonImg1"));
        }
        //价格浮动或商品提示任一存在时显示折扣区域
        if (StringUtils.isNotBlank(data.optString("priceFluctuation"))||StringUtils.isNotBlank(data.optString("commodityTips"))){
            showViewWithHeaderById(mHeaderView,R.id.discount_layout);

            // For isUsePrime the discount text stays hidden even when disCountString is set. The
            // prime-off row in the price section is used instead.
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

        // Must be assigned before updateHasAdded2CartUI runs in the add-to-cart branch below.
        hasAdded2Cart = data.optBoolean("hasAdded2Cart");
        if(isLogin()) {
            // Logged in but not canBuy: only the colour and text change. The enabled state is left
            // as it was.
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
            // canAdd2Cart is read from data, not from product as canBuy is. The added-to-cart
            // state is refreshed only when adding is allowed.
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

        String subTitle = product.optString("subTitle");
        if (StringUtils.isNotBlank(subTitle)) {
            showView(subTitleTxt);
            subTitleTxt.setText(subTitle);
            if (StringUtils.isNotBlank(product.optString("subTitleTarget"))) {
                // setFlags replaces the whole flag set, so anti-alias is switched back on on the
                // next line.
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
        // Both flags are passed together because setFlags overwrites any flags already on the
        // paint.
        productRawPriceTxt.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        TextView primeOff = mHeaderView.findViewById(R.id.product_prime_off_txt);//省了
        JSONArray priceList = product.optJSONArray("priceList");

        if (!AppUtil.isNull(priceList)) {
            // A single price entry fills the fixed header views in place. Several entries each get
            // an inflated cell in trans_price_layout instead.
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

                // In prime mode the saved amount comes from product.discountShow, not from the
                // entry's own discountShow as in the multi-price cells.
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
                LinearLayout priceLayout = mHeaderView.findViewById(R.id.trans_price_layout);
                // Clearing first keeps repeated calls from stacking duplicate cells.
                priceLayout.removeAllViews();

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

                    // Two cells share a row: screen width minus three common_16 gutters, halved.
                    // Example: a 1080 px screen with common_16 = 48 px gives (1080 - 144) / 2 =
                    // 468 px per cell.
                    int itemWidth = (ScreenUtils.getScreenWidth() - 3 * getDimen(R.dimen.common_16)) / 2;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Index 0 gets the right margin and every later cell the left one, so the
                    // first pair has 2 × common_8 between them.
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

        initFBKDescLayout();//初始化 FBK 描述
        initProductTips();//初始化 商品提示

        //QA的显示条件控制
        if (product.optBoolean("productQaSwitch")){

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
        // The tips row is shown once productTipsVO exists, even if both icon and tips are blank.
        // Each child is toggled separately.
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
        // The selector needs buyBtn.canBuy and more than one SKU. Dereferences
        // data.optJSONObject("buyBtn") directly.
        if (!AppUtil.isNull(data) && data.optJSONObject("buyBtn").optBoolean("canBuy") && productSKUList != null && productSKUList.length() > 1) {
            // isShowNewShippingInfo chooses which of the two selector layouts to show. The other
            // is always hidden, so at most one is visible.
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

    /**
     * 有弹扣的品需要显示弹扣信息
     */
    private JSONObject mocCutInfo;
    private void initMoreDiscount(){
        mocCutInfo = data.optJSONObject("mocCutInfo");
        // The divider line is tied to the extra-discount row and hides with it.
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

    //颜色、尺寸
    private JSONArray productSKUList;

    //描述信息
    private void initFeaturesDetails() {

        //颜色 尺寸
        showColorAndSize();

        //描述信息"产品特征和细节"
        mProductDescLayout = mHeaderView.findViewById(R.id.product_desc_layout);
        productFeaturesDetailsTxt = mHeaderView.findViewById(R.id.product_features_details_txt);

    }

    //预计到达时间
    private void initEstimateTime() {
        // The whole estimated-arrival block hides when shippingInfo292 is absent.
        if(AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingInfo292"))) {
            hideViewWithHeaderById(mHeaderView,R.id.shipping_main_layout,true);
            return;
        }

        JSONObject shippingInfo = data.optJSONObject("shippingInfo292");
        if(AppUtil.isNull(shippingInfo)) return;

        JSONArray shippingInfoList = shippingInfo.optJSONArray("shippingInfoList");

        mArrivalTimeAdapter = new ArrivalTimeAdapter(this,data,1);
        arrivalTimeListview.setAdapter(mArrivalTimeAdapter);
        mArrivalTimeAdapter.fillNewData(shippingInfoList);

        // The clicked row's data is not used. The dialog is always built from the full
        // shippingInfo292 and its viewDest.value.
        mArrivalTimeAdapter.setOnShopItemClickListener(new ShopItemClickListener() {
            @Override
            public void onShopItemClick(JSONObject data, Object... viewInfo) {
                // A new dialog is created on every click and replaces the previous reference.
                mDialogProductLogisticNew = new DialogProductLogisticNew(ProductDTNew.this,ProductDTNew.this.data,ProductDTNew.this.data.optJSONObject("shippingInfo292"),
                        ProductDTNew.this.data.optJSONObject("shippingInfo292").optJSONObject("viewDest").optString("value"));

                // show() is skipped when isValidContext fails for this screen.
                if (isValidContext(ProductDTNew.this)) {
                    mDialogProductLogisticNew.show();
                }
            }
        });
        showViewWithHeaderById(mHeaderView,R.id.shipping_main_layout);
        freeShippingTitleTxt.setText(shippingInfo.optString("title"));



    }

    //运费/到达时间提示
    private void initShippingFeeLayout() {
        if(AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("shippingFeeTip"))) {
            hideViewWithHeaderById(mHeaderView,R.id.shipping_fee_layout, true);
            return;
        }

        showViewWithHeaderById(mHeaderView,R.id.shipping_fee_layout);
        addTextViewByIdAndStr(R.id.shipping_fee_title_txt, data.optJSONObject("shippingFeeTip").optString("arrivedLabel"));
        addTextViewByIdAndStr(R.id.shipping_fee_content_txt, data.optJSONObject("shippingFeeTip").optString("arrivedDateShow"));
    }

    private void initFBKDescLayout(){
        // The FBK row needs descLink present and fbkValue exactly 1. Any other value hides it.
        if (AppUtil.isNull(data) || AppUtil.isNull(data.optJSONObject("descLink")) || data.optInt("fbkValue") != 1){
            hideViewWithHeaderById(mHeaderView,R.id.fbk_layout, true);
        }else{
            showViewWithHeaderById(mHeaderView,R.id.fbk_layout);
            if (data.optJSONObject("descLink") != null){
                displayGifWithGlide(this, ivFbkTag, data.optJSONObject("descLink").optString("icon"));
                fbkDescTxt.setText(data.optJSONObject("descLink").optString("descTitleLeft"));
                fbkRightDescTxt.setText(data.optJSONObject("descLink").optString("descTitleRight"));
                if (StringUtils.isNotBlank(data.optJSONObject("descLink").optString("rightColor"))){
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse. Blank falls back to the fixed default below.
                    fbkRightDescTxt.setTextColor(Color.parseColor(data.optJSONObject("descLink").optString("rightColor")));
                }else{
                    fbkRightDescTxt.setTextColor(Color.parseColor("#FF540D"));
                }
                fbkRightDescTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String,Object> params = new HashMap<>();
                        // The link is read at click time from the current data, not captured when
                        // the row was built.
                        params.put("url", data.optJSONObject("descLink").optString("descLink"));
                        openWebView(params);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        // The detail icon depends only on fbkValue == 1, so it loads even when descLink is
        // missing.
        if (!AppUtil.isNull(data) && data.optInt("fbkValue") == 1){
            displayGifWithGlide(this, fbkDetailImg, data.optString("fbkProDetailIconShow"));
        }
    }

    //批发
    private void initWholeSaleTipsLayout() {
        LinearLayout wholeSaleTipsLayout = mHeaderView.findViewById(R.id.whole_sale_tips_layout);
        // Cleared before refilling so repeated calls do not duplicate rows. With no wsInfo the
        // layout is left empty.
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
        JSONArray wholesalePriceLadder = data.optJSONArray("wholesalePriceLadder");

        // Returns before clearing, so a missing ladder keeps whatever priceMap and numberList held
        // before.
        if(AppUtil.isNull(wholesalePriceLadder)) return;
        priceMap.clear();
        numberList.clear();
        // Walks the ladder from the end, so insertion order is the reverse of the array. Example:
        // numbers [1, 10, 50] give numberList [50, 10, 1] and priceMap keys in that same order.
        for (int i = wholesalePriceLadder.length() - 1; i >= 0; i--) {
            JSONObject jsonObject = wholesalePriceLadder.optJSONObject(i);
            // With a repeated number, the map keeps the price of the earlier array entry (written
            // last) at the first insertion position, while numberList keeps both copies.
            priceMap.put(jsonObject.optInt("number"), jsonObject.optString("price"));
            numberList.add(jsonObject.optInt("number"));
        }
    }

}
