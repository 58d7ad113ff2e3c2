package com.jaldalio.lite.t.m0;

import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.ViewHolder;
import com.android.util.timer.ITimerListener;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.mode.SKUBtn;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener,
        ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener,
        AbsListView.OnScrollListener, RecycleViewScrollListener {

    private JSONObject data;
    private JSONArray transportationTypeList;
    private String defaultTransportationType;
    private JSONObject selectTransportationType;

    private long selectSkuObjectQuantity;

    private JSONArray productSKUList;

    private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<>();
    /**
     * Keyed by attribute position as a string, with at most one button per key.
     * tryUpdateSelectSkuItem counts these keys against skuBtnArrayContainers to decide whether
     * every attribute is chosen.
     */
    private Map<String, SKUBtn> selectSkuBtns = new HashMap<>();
    private JSONArray sizeMetaData;
    private JSONArray skuAttributeSet;
    private List<SKUBtn> transportationTypeBtnArray = new ArrayList<>();
    private JSONObject selectSkuObject;
    private JSONObject productSkuData;
    private SKUBtn defaultSelectTransportationTypeBtn;



    private TextView popPriceTxt,popQuantityTxt;
    private GifImageView productImg;
    private View view;
    private LinearLayout transportationLayout;
    private LinearLayout propertyLayout;
    private TextView numTxt;
    ImageView tagConfirmImg;

    private boolean isStep3;

    /**
     * Fills the SKU pop-up from the given SKU object. A null object clears stock, the selection
     * labels, the voucher price and the in-cart mark, and shows the page price and the default
     * image.
     */
    private void updateFbkSkuInfo( JSONObject selectSkuObject){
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
            // The in-cart mark shows only when the app's cart SKU list contains this SKU's id.
            if(App.getInstance().getCartItemSkus() != null &&
                    App.getInstance().getCartItemSkus().contains(selectSkuObject.optString("id"))){
                showViewById(R.id.item_in_cart_txt);
            }else{
                hideViewId(R.id.item_in_cart_txt,true);
            }

            // The stock is read before the quantity cap below uses it.
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
            if (!AppUtil.isNull(selectSkuObject)){
                //显示sku对应的价格
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow") );
            } else {
                if ( data.optBoolean("isWholesale")) compareCountPrice( (int)selectSkuObjectQuantity  < Integer.parseInt(tvTxt(numTxt)) ? (int)selectSkuObjectQuantity : Integer.parseInt(tvTxt(numTxt)),popPriceTxt);
                else popPriceTxt.setText(selectSkuObject.optString("priceUnionShow") );
            }
            String thumbUrl = selectSkuObject.optString("skuImage");
            if(StringUtils.isNotBlank(thumbUrl)){
                // A blank skuImage falls back to the default pop-up image.
                displayGifWithGlide(this, productImg, thumbUrl);
            } else {
                setDefaultSkuPopImage();
            }
            popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));//库存数量显示

            if(Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity){
                numTxt.setText(""+selectSkuObjectQuantity);
            }

            if (isShowNativeUserGuide(getUserGuideData()) &&
                    !getSp("SKUConfirmClicked",false)){
                isStep3 = true;
                showView(tagConfirmImg);
                displayGifWithGlide(this, tagConfirmImg, getUserGuideData().optString("skuConfirmImgUrl"));
            }else {
                hideView(tagConfirmImg,true);
            }
        } else {
            popQuantityTxt.setText("");
            hideViewId(R.id.select_product_sku_txt,true);
            hideViewId(R.id.item_in_cart_txt,true);
            hideViewId(R.id.price_use_voucher_txt,true);

            if (AppUtil.isNull(selectSkuObject)) popPriceTxt.setText(tvTxt(R.id.product_price_txt));
            setDefaultSkuPopImage();
        }
    }

    /**
     * Rebuilds the logistics section from transportationTypeList. It replaces all earlier views
     * and buttons, so it is safe to call again after the list changes.
     */
    private void initTransportationType() {
        transportationLayout.removeAllViews();
        int propertyPadding = getDimen(R.dimen.common_15);
        int allSizeW = ScreenUtils.getScreenWidth() - propertyPadding;
        getDimen(R.dimen.common_10);
        int tagItemHeight = getDimen(R.dimen.search_item_height);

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

            // A single logistics type flagged with isShow false hides the whole section, and no
            // buttons are built.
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
        int maxIdx = transportationTypeList.length();
        int locationX = propertyPadding;
        int locationY = propertyPadding;

        for(int x=0; x<maxIdx; x++){
            TextView tv = (TextView) inflateView(R.layout.m0_product_detail_sku_btn);
            final JSONObject eachChild = transportationTypeList.optJSONObject(x);

            final String name = eachChild.optString("name");
            final  String value = eachChild.optString("value");
            tv.setText(name);

            // The 10000 offset keeps logistics button indices apart from attribute button indices,
            // which are attribute*1000 + value.
            final SKUBtn skuBtn = new SKUBtn(x + 10000, tv, eachChild);
            transportationTypeBtnArray.add(skuBtn);

            //打标签
            if (StringUtils.equals(value , defaultTransportationType)){
                defaultSelectTransportationTypeBtn = skuBtn;
                selectTransportationType = eachChild;
                updateTransportationTypeBtn(skuBtn);
            }

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Both branches assign eachChild, so after a tap the tapped type is always the
                    // selected one.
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
            // A tag is as wide as its text plus padding on both sides, capped at the row width
            // minus two paddings, so one long name still fits on a line.
            int TagW = Math.min(allSizeW- propertyPadding *2, (int)tv.getPaint().measureText(name) + propertyPadding*2);
            // Manual flow layout. For example, with padding 40 and screen width 1080, allSizeW is
            // 1040. A 400 px tag at x 700 would reach 1100, so it wraps to x 40 and y grows by
            // padding plus tag height.
            if( locationX + TagW >  allSizeW)
            {
                locationX = propertyPadding;
                locationY = locationY + propertyPadding + tagItemHeight;
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(TagW, tagItemHeight);
            lp.leftMargin = locationX;
            lp.topMargin = locationY;
            flowLayout.addView(tv, lp);
            locationX = locationX + TagW + propertyPadding;

            //默认选中
            if (1 == maxIdx) selectSkuBtns.put(String.valueOf(x),skuBtn);
        }
        transportationLayout.addView(view);

    }

    /**
     * Rebuilds one block per entry of skuAttributeSet. An empty or null set builds nothing and
     * leaves skuBtnArrayContainers empty, so no SKU can be matched.
     */
    private void initAttributes(){
        propertyLayout.removeAllViews();
        int propertyPadding = getDimen(R.dimen.common_15);
        int allSizeW = ScreenUtils.getScreenWidth() - propertyPadding ;
        getDimen(R.dimen.common_10);
        int tagItemHeight = getDimen(R.dimen.search_item_height);

        skuBtnArrayContainers.clear();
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
            // Only the first attribute uses the localized "select" label. The others use a fixed
            // English prefix.
            if (0 == i) {
                attributeNameTxt.setText(String.format("%s %s", id2String(R.string.product_detail_select), attriObject.optString("attriName")));
            } else {
                String attriNameStr = String.format("Select %s", attriObject.optString("attriName"));
                attributeNameTxt.setText(attriNameStr);
            }
            descTxt.setText(StringUtils.isNotEmpty(attriObject.optString("attriDesc")) ? String.format(" - %s", attriObject.optString("attriDesc")) : "");

            JSONArray skuAttributeValues = attriObject.optJSONArray("skuAttributeValues");
            flowLayout.removeAllViews();//清除所有控件
            final int maxIdx = skuAttributeValues.length();//获取值个数
            final List<SKUBtn> skuBtnArrayContainer = new ArrayList<>();
            // The container is added in attribute order, so its position matches the attribute
            // index that skuBtnTap decodes.
            skuBtnArrayContainers.add(skuBtnArrayContainer);
            int locationX = propertyPadding;
            int locationY = propertyPadding;

            //一个属性循环处理
            for(int x=0; x<maxIdx; x++) {
                TextView tv = (TextView) inflateView(R.layout.m0_product_detail_sku_btn);

                final JSONObject eachChild = skuAttributeValues.optJSONObject(x);
                final String name = eachChild.optString("valueName");
                tv.setText(name);

               // The index packs the attribute position and the value position together, for
               // example attribute 2, value 5 gives 2005. skuBtnTap decodes it by dividing by
               // 1000.
               final SKUBtn skuBtn = new SKUBtn(i * 1000 + x, tv, eachChild);

                skuBtnArrayContainer.add(skuBtn);//skuBtnArrayContainer中装skBtn
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        skuBtnTap(skuBtn);//每次展示哪个选中，都是按钮点击引起的

                        SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
                    }
                });
                int TagW = Math.min(allSizeW- propertyPadding *2, (int)tv.getPaint().measureText(name) + propertyPadding*2);

                // 确定Tag的位置
                if (locationX + TagW > allSizeW) {
                    locationX = propertyPadding;
                    locationY = locationY + propertyPadding + tagItemHeight;
                }
                //把tag放置到指定位置 (addView方法接受LayoutParams类型参数，这里这个参数可以设置控件的位置，高度等等)
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(TagW, tagItemHeight);
                lp.leftMargin = locationX;//x位置
                lp.topMargin = locationY;//y位置
                flowLayout.addView(tv, lp);
                locationX = locationX + TagW + propertyPadding;
                //默认选中(某种属性只有一个的情况)
                if (1 == maxIdx) selectSkuBtns.put(String.valueOf(i),skuBtn);
                updateNormalSKUBtn(skuBtn);
            }

            if (hasChart) {

                sizeDataLayout.setVisibility(View.VISIBLE);
                // The fixed tags 501, 601 and 2000+column mark the size views so they can be found
                // by tag once a size is picked.
                view.setTag(String.valueOf(501));
                selectSizeTxt.setTag(String.valueOf(601));
                sizeDataLayout1.removeAllViews();

                int maxIdx1 = sizeMetaData == null ? 0 : sizeMetaData.length();

                if (maxIdx1>0){
                    // The size chart columns share the row width evenly. For example, (1040 -
                    // 2*40) / 4 keys gives 240 px per column.
                    float singleLineSize = (allSizeW - propertyPadding*2)*1.0f/maxIdx1;

                    for (int x = 0; x < maxIdx1; x++) {
                        LinearLayout sizeValueLayout = (LinearLayout) inflateView(R.layout.m0_product_detail_size_item);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) singleLineSize, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params1.gravity = Gravity.CENTER;
                        sizeValueLayout.setLayoutParams(params1);

                        TextView sizeKeyTxt = ViewHolder.get(sizeValueLayout, R.id.size_key_txt);
                        TextView sizeValueTxt = ViewHolder.get(sizeValueLayout, R.id.size_value_txt);

                        sizeValueLayout.setTag(String.valueOf(2000 + x));

                        sizeKeyTxt.setText(sizeMetaData.optJSONObject(x).optString("key"));
                        // Values start empty. Only the keys from sizeMetaData are shown at build
                        // time.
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
        // This puts a line break before every "(", for example "XL(42)(B)" becomes
        // "XL\n(42)\n(B)". In the replacement string "\\(" yields a literal "(".
        return text.contains("(") ? text.replaceAll("\\(", "\n\\(") : text;
    }

    /**
     * A tap on the selected value of an attribute clears it, and a tap on any other value replaces
     * the selection. The SKU match is then recomputed.
     */
    private void skuBtnTap(SKUBtn skuBtn) {
         // Buttons from initAttributes carry index attribute*1000 + value, so dividing by 1000
         // recovers the attribute position; for example, 2005 gives attribute 2. This only holds
         // while an attribute has fewer than 1000 values.
         int attRealIndex = skuBtn.index / 1000 ;
         String attRealIndexStr  = String.valueOf(attRealIndex);

        //点击同一个，取消选中
        if(skuBtn != null && skuBtn.equals(selectSkuBtns.get(attRealIndexStr ))){
            List<SKUBtn> attSkuBtnArray = skuBtnArrayContainers.get(attRealIndex);//获取某一属性的sku数组
            // An attribute with a single value stays selected. Tapping it again does not clear it.
            if ( attSkuBtnArray !=null && attSkuBtnArray.size() == 1) return;//这个属性只有一个值,已经选中，不再执行后续
            selectSkuBtns.remove( attRealIndexStr );

        } else {

            //这种方法，始终保证，同种属性值只能选定一个
            selectSkuBtns.put(attRealIndexStr , skuBtn);
        }

        updateSKUBtn();//实现点击哪个，哪个选中
        //各种属性都有点到时匹配对应的sku对象，如果有一种目前还没有选到，则selectSkuObject为空
        tryUpdateSelectSkuItem();
    }

    /**
     * 1.所有属性都选中的情况,不同属性排列方式，每次计算都不同
     * 2.更新选中的sku商品
     **/
    private void tryUpdateSelectSkuItem() {
        // Cleared first so that an incomplete selection, or a key with no match in productSKUList,
        // leaves no SKU selected.
        selectSkuObject = null;
        // A SKU is looked up only when every attribute has a selection. The first item whose
        // skuKey equals the built key exactly wins.
        if( skuBtnArrayContainers.size() > 0 && selectSkuBtns.size() == skuBtnArrayContainers.size() ){
            String skuKey = getSkuIdText();//获取当前选中的key （一种属性只取一个值）
            for (int i = 0; productSKUList != null && i < productSKUList.length(); i++){
                //productSKUList 当所有属性都点到，要从这个数组来匹配selectSkuObject值
                JSONObject skuItem = productSKUList.optJSONObject(i);//获取某一个sku商品对象
                if( skuKey.equals(skuItem.optString("skuKey")) ){
                    selectSkuObject = skuItem;//每种属性都有点选,然后在productSKUList 中找到所对应的sku信息。
                    break;
                }
            }
        }

        if (!AppUtil.isNull(selectSkuObject)){

            if (StringUtils.isNotBlank(selectSkuObject.optString("productSKUKeyShow"))){
                showViewById(R.id.select_product_sku_txt);
                addTextViewByIdAndStr(R.id.select_product_sku_txt, String.format("%s: %s", id2String(R.string.product_detail_selected), selectSkuObject.optString("productSKUKeyShow")));
            }else {
                hideViewId(R.id.select_product_sku_txt,true);
            }
            // The logistics type label is shown only while a full SKU is matched. The else branch
            // below hides it.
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
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
            //显示sku对应的价格
            if ( AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject) ){

                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow") );
            } else {
                // Wholesale pricing uses the smaller of the stock and the entered count. For
                // example, stock 3 with 5 entered prices for 3. numTxt must hold a plain integer
                // or parseInt throws.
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

            // Caps the entered quantity at the stock. For example, stock 4 with 7 entered becomes
            // 4, and stock 0 sets "0". An equal value is rewritten unchanged.
            if(Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity){
                numTxt.setText(""+selectSkuObjectQuantity);
            }


            // The confirm guide image keeps showing on each full selection until the
            // "SKUConfirmClicked" preference is set.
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
            popQuantityTxt.setText("");
            hideViewId(R.id.select_product_sku_txt,true);
            hideViewId(R.id.item_in_cart_txt,true);
            hideViewId(R.id.price_use_voucher_txt,true);
            hideViewId(R.id.trans_type_txt,true);

            // With attributes present but no matched SKU, the pop-up falls back to the price shown
            // on the main page.
            if (!AppUtil.isNull(skuAttributeSet) && AppUtil.isNull(selectSkuObject)) popPriceTxt.setText(tvTxt(R.id.product_price_txt));
            setDefaultSkuPopImage();
        }
    }

}
