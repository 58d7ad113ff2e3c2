package com.jaldalio.lite.t.m0;

import android.content.res.ColorStateList;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.util.AppUtil;
import com.android.util.timer.ITimerListener;
import com.android.widgets.gesture.TouchListener;
import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.mode.FbkSKUBtn;
import com.jaldalio.lite.mode.SKUBtn;
import com.jaldalio.lite.t.dialog.DialogProductLogistic;
import com.jaldalio.lite.t.dialog.EnterQuantityAlert;
import com.jaldalio.lite.t.dialog.ProductDTPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker , TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener , ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {
    private String fromKeyWord;
    private GifImageView productImg;
    private TextView popPriceTxt;
    private int createOrderFrom;
    private TextView numTxt;
    private JSONArray productSKUList;
    private TextView transTypeTxt;
    private JSONObject data;
    private JSONObject product;
    private JSONObject sizeData;
    private JSONArray skuAttributeSet;
    private LinearLayout propertyLayout;
    private JSONArray transportationTypeList;
    private boolean isSingleSKU;
    private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<>();
    private Map<String, SKUBtn> selectSkuBtns = new HashMap<>();
    private JSONObject selectSkuObject;
    private boolean noSelectSize = true;
    private List<FbkSKUBtn> fbkSKUBtnArray = new ArrayList<>();

    private List<SKUBtn> transportationTypeBtnArray = new ArrayList<>();
    private JSONObject selectTransportationType;
    private List<JSONObject> selectProductList = new ArrayList<>();

    /**
     * Preselect buttons only when the product has exactly one SKU and that SKU has stock above
     * zero. The skuKey is read as "attrId:valueId" pairs joined by "|", and pairs without exactly
     * two parts are skipped. An empty or fully malformed key selects nothing.
     */
    private void selectSkuBtnsIfOnlyOneAvaiableSku() {
        if (AppUtil.isNull(productSKUList) || productSKUList.length() != 1) {
            return;
        }
        JSONObject skuObject = productSKUList.optJSONObject(0);
        long quantity = skuObject.optLong("quantity");
        if (quantity <= 0) {
            return;
        }
        String skuKey = skuObject.optString("skuKey");
        String[] skuSet = skuKey == null ? null : StringUtils.split(skuKey, "|");
        Map<String, String> attrValueId = new HashMap<>();

        for (int i = 0; skuSet != null && i < skuSet.length; i++) {
            String aSkuSet = skuSet[i];
            String[] attrValue = StringUtils.split(aSkuSet, ":");
            if (attrValue == null || attrValue.length != 2) {
                continue;
            }
            attrValueId.put(attrValue[0], attrValue[1]);
        }
        if (attrValueId.size() == 0) {
            return;
        }

        Map<String, SKUBtn> selectSkuBtns4Temp = new HashMap<>();
        int skuContainerIndex = 0;
        for(List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
            // Selections are keyed by the row index as a decimal string ("0", "1", ...).
            // getSkuShowText and getSkuIdText walk the same keys in order.
            String sKey = String.format("%d", skuContainerIndex);
            for (SKUBtn skuBtn : skuBtnArray) {
                JSONObject obj = skuBtn.obj;
                String skuAttributeId = obj.optString("skuAttributeId");
                String valueId = obj.optString("valueId");
                if (StringUtils.isNotBlank(valueId)) {
                    // The lookup is by attribute id, so a button is picked only if its valueId is
                    // the one paired with its own skuAttributeId in the SKU key.
                    if (StringUtils.equals(attrValueId.get(skuAttributeId), valueId)) {
                        selectSkuBtns4Temp.put(sKey, skuBtn);
                        break;
                    }
                }
            }
            skuContainerIndex++;
        }

        // Commit only when every attribute row found its button. A partial match leaves both the
        // current selection and selectSkuObject as they were.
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
        for(int i = 0; productSKUList != null && i < productSKUList.length(); i ++) {
            skuObj = productSKUList.optJSONObject(i);
            long stock = skuObj.optLong("quantity");

            // A SKU counts as buyable only if its stock covers the minimum order. With
            // minimumQuantity 3, a SKU with stock 2 is left out. With a minimum of 0 or 1, any
            // stock above zero is enough.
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
                // Use the size table of the first selected value that has one in sizeData. The
                // map's values come in no fixed order, so with several matches which one wins is
                // not defined. Each miss marks the size as unselected.
                for (SKUBtn skuBtn2 : remainderValue) {
                    String valueId = skuBtn2.obj.optString("valueId");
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
            // The size guide is shown only when no size rows apply and the flag is set. The flag
            // is then cleared, so a later pass hides the guide until something sets the flag
            // again.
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
                // The first size row (tag 501) gets the sizing-chart title followed by the first
                // size value. Each size value goes into the row tagged 2000 + j, so the layout
                // needs one such row for every entry in the array.
                TextView textView = ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(501))).findViewById(R.id.size_txt);
                textView.setText(String.format("%s %s", id2String(R.string.cart_sizing_chart), remainerObj.optString("value")));
            }
            TextView textView = ((LinearLayout) propertyLayout.findViewWithTag(String.valueOf(j + 2000))).findViewById(R.id.size_value_txt);
            textView.setText("");
            textView.setText(remainerObj.optString("value"));
        }

        AppUtil.getColorStateList(R.color.orange);
        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        final ColorStateList lightGray = AppUtil.getColorStateList(R.color.lightgray);
        int skuBtnIndex = 0;
        for (List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
            String sKey = String.valueOf(skuBtnIndex);
            SKUBtn selectSkuBtn = selectSkuBtns.get(sKey);
            // Each row is tested against the selections of the other rows only. Its own selection
            // is taken out, so the buttons in that row can be swapped freely.
            Map<String, SKUBtn> selectSkuBtnMapTemp = new HashMap<>();
            selectSkuBtnMapTemp.putAll(selectSkuBtns);
            if (selectSkuBtn != null) {
                selectSkuBtnMapTemp.remove(sKey);
            }
            for (SKUBtn skuBtn2 : skuBtnArray) {
                // 将选中按钮重新可用
                if (selectSkuBtn != null && selectSkuBtn.equals(skuBtn2)) {
                    skuBtn2.btn.setEnabled(true);
                    skuBtn2.btn.setTextColor(colorStateList);
                    skuBtn2.btn.getPaint().setFakeBoldText(true);
                    skuBtn2.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                }else {
                    skuBtn2.btn.setTextColor(colorStateList00);
                    skuBtn2.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                    skuBtn2.btn.getPaint().setFakeBoldText(false);
                    // Try this button in the row's slot, check that some buyable SKU holds the
                    // whole combination, then take it out again so the next button is tested
                    // alone.
                    selectSkuBtnMapTemp.put(sKey, skuBtn2);
                    boolean haveSKU = haveProductWith(selectSkuBtnMapTemp, skuIds);
                    skuBtn2.btn.setEnabled(haveSKU);
                    selectSkuBtnMapTemp.remove(sKey);
                }
                // Disabled buttons get the light gray text after the enabled state is set, which
                // overrides the color chosen above.
                if (!skuBtn2.btn.isEnabled()) {
                    skuBtn2.btn.setTextColor(lightGray);
                }
            }
            skuBtnIndex++;
        }
    }

    private void updateTransportationTypeBtn(SKUBtn skuBtn) {
        AppUtil.getColorStateList(R.color.orange);
        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        AppUtil.getColorStateList(R.color.lightgray);
        for (SKUBtn skuBtn2 : transportationTypeBtnArray) {
            // A null argument resets text color and weight only. The background is left as it was.
            if (skuBtn == null) {
                skuBtn2.btn.setTextColor(colorStateList00);
                skuBtn2.btn.getPaint().setFakeBoldText(false);
            }else if (selectTransportationType != null && skuBtn == skuBtn2) {
                skuBtn2.btn.setTextColor(colorStateList);
                skuBtn2.btn.getPaint().setFakeBoldText(true);
                skuBtn2.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                transTypeTxt.setText(skuBtn.obj.optString("transportationTypePriceShow"));
                // When there is exactly one transportation type, the selected button is disabled,
                // so it cannot be toggled.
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
        // Nothing to style until at least one SKU button is selected.
        if (selectSkuBtns.size() <= 0) {
            return;
        }
        AppUtil.getColorStateList(R.color.orange);
        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        AppUtil.getColorStateList(R.color.lightgray);
        Collection<SKUBtn> remainderValue = selectSkuBtns.values();
        if (remainderValue != null) {
            if (remainderValue.size() > 0) {
                for (SKUBtn skuBtn2 : remainderValue) {
                    String valueId = skuBtn2.obj.optString("valueId");
                    String valueId2 = skuBtn.obj.optString("valueId");
                    // The button is highlighted if its valueId matches any selected value. The
                    // loop stops at the first match, so a match overrides the plain styling set by
                    // earlier misses.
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
        AppUtil.getColorStateList(R.color.orange);
        final ColorStateList colorStateList = AppUtil.getColorStateList(R.color.white);
        final ColorStateList colorStateList00 = AppUtil.getColorStateList(R.color.color_33);
        final ColorStateList lightGray = AppUtil.getColorStateList(R.color.lightgray);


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
            // An FBK button stands for one whole SKU. It is enabled only if its full skuKey is in
            // the buyable list.
            boolean isEnable = skuIds.contains(skuBtn2.obj.optString("skuKey"));
            skuBtn2.mainLayout.setEnabled(isEnable);
            if (!skuBtn2.mainLayout.isEnabled()) {
                skuBtn2.btn.setTextColor(lightGray);
            }
        }
    }

    //判断当前选择属性是否有商品
    private boolean haveProductWith(Map<String, SKUBtn> selectSkuBtns, List<String> skuList) {
        int size = skuBtnArrayContainers.size();
        List<String> selectSkuList = new ArrayList<>();
        for (Map.Entry<String, SKUBtn> entry : selectSkuBtns.entrySet()) {
            SKUBtn value = entry.getValue();
            selectSkuList.add(String.format("%s:%s", value.obj.optString("skuAttributeId"), value.obj.optString("valueId")));
        }

        String str;
        String[] strArray;
        List<String> strList;
        for (String sku : skuList) {
            // With a single attribute row, the SKU key must equal the one selected
            // "attrId:valueId" pair exactly. An empty selection matches nothing here.
            if (size == 1) {
                if (selectSkuList.size() > 0 && sku.equals(selectSkuList.get(0))) {
                    return true;
                }
            } else {
                str = sku;
                // With several rows, the SKU key is split on "|" and must contain every selected
                // pair. For example, "1:10|2:20" matches the selection {"2:20"}. An empty
                // selection matches any buyable SKU.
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

    /**
     * Scales the image to the full screen width and keeps its aspect ratio. A 750x1000 default on
     * a 1080-wide screen gives a ratio of 1.44 and a height of 1440. defaultImageWidth must not be
     * zero.
     */
    private void adjustHeadSize(ImageView image, int defaultImageWidth, int defaultImageHeight) {
        int windowWidth = ScreenUtils.getScreenWidth();
        float ratioWidth = windowWidth * 1f / defaultImageWidth;
        int imageHeight = (int) (defaultImageHeight * ratioWidth);
        image.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, imageHeight));
    }

    private void setDefaultSkuPopImage() {
        String productPic = product.optString("productImg0");
        if (StringUtils.isNotBlank(productPic)) {
            displayGifWithGlide(this, productImg , productPic);
        }
    }

    private String getSkuShowText() {
        StringBuffer skuShowText = new StringBuffer();
        int i = 0;
        // Walk rows "0", "1", ... and stop at the first row without a selection, so rows after a
        // gap are left out. Each entry is paired with skuAttributeSet at the same index, giving
        // text like "Color:Red Size:M".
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
        List<String> skuList = new ArrayList<>();
        int i = 0;
        // Build "attriId:valueId" for each selected row, stopping at the first gap.
        // skuAttributeSet must have an entry at every selected index.
        do {
            String key = String.format("%d", i);
            SKUBtn skuBtn = selectSkuBtns.get(key);
            if (skuBtn == null) {
                break;
            }
            String attriId = skuAttributeSet.optJSONObject(i).optString("attriId");
            skuList.add(String.format("%s:%s", attriId, skuBtn.obj.optString("valueId")));
            i++;

        }while (true);
        // The pairs are sorted as strings, not numbers, so "10:5" comes before "2:7". The result
        // is joined with "|" and has no trailing separator.
        Collections.sort(skuList);
        StringBuffer skuStr = new StringBuffer();
        for (String str : skuList) {
            skuStr.append(str).append("|");
        }
        return StringUtils.removeEnd(skuStr.toString(), "|");
    }

    @Override
    public void updateQuantityShow(String str) {
        numTxt.setText(str);

        if (!AppUtil.isNull(data.optJSONArray("wholesalePriceLadder"))) {
            // The quantity text is parsed as an int for the wholesale price ladder. This runs only
            // when the product has a ladder, and the text must be a plain integer.
            compareCountPrice(Integer.parseInt(tvTxt(numTxt)), popPriceTxt);
        }
    }

    private void updateData2Checkout(long stockSelected) {
        Map<String, Object> arg = new HashMap<>();
        arg.put("sourceFrom", getIntentString("sourceFrom"));
        arg.put("orderFrom", getIntentString("orderFrom"));
        // The selection map is keyed by SKU id with the chosen quantity. It stays empty when no
        // SKU object is selected.
        Map<Long, Long> selectionInfo = new HashMap<>();
        if (selectSkuObject != null) {
            selectionInfo.put(selectSkuObject.optLong("id"), stockSelected);
        }
        arg.put("selectionInfo", map2String(selectionInfo));
        // The list is cleared first, so checkout always gets exactly one SKU entry.
        selectProductList.clear();
        JSONObject temp = new JSONObject();
        addKeyValue2JsonObject(temp ,"skuId", selectSkuObject.optString("id"));
        addKeyValue2JsonObject(temp ,"stockSelected", String.valueOf(stockSelected));

        // The transportation type is sent only when one has been chosen.
        if (!AppUtil.isNull(selectTransportationType)) {
            addKeyValue2JsonObject(temp ,"transportationType", selectTransportationType.optString("value"));
        }
        selectProductList.add(temp);
        JSONArray skuSelected = list2JSON(selectProductList);
        arg.put("skuSelected", skuSelected);
        arg.put("createOrderFrom", createOrderFrom);
        open(CartCheckOutT.class, arg);
    }
    private HashMap<String, Object> addProduct2CartArg() {
        HashMap<String, Object> arg = new HashMap<String, Object>();
        arg.put("sellerId", product.optString("sellerId"));
        arg.put("productId", product.optLong("id"));
        arg.put("productSkuId", selectSkuObject.optLong("id"));
        // The order and source origin are added only when the intent carries a non-empty value.
        if (!StringUtils.isEmpty(getIntentString("orderFrom"))) {
            arg.put("orderFrom", getIntentString("orderFrom"));
        }
        if (!StringUtils.isEmpty(getIntentString("sourceFrom"))) {
            arg.put("sourceFrom", getIntentString("sourceFrom"));
        }
        arg.put("displayedPrice", selectSkuObject.optString("price"));
        // A single-SKU product always adds quantity "1" and ignores the quantity field.
        arg.put("quantity", isSingleSKU ? "1" : numTxt.getText().toString());
        if (!AppUtil.isNull(selectTransportationType)) {
            arg.put("transportationType",  selectTransportationType.optString("value"));
        }

        return arg;
    }

    private HashMap<String, Object> getProductDetailArg() {
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("productId", getIntentString("selectedProductId"));
        // sourceFrom is always sent as an empty string. The intent's orderFrom goes out as
        // productFrom.
        arg.put("sourceFrom", "");
        arg.put("productDetailSource", getIntentString("source"));
        arg.put("productFrom", getIntentString("orderFrom"));
        if (StringUtils.isNotEmpty(fromKeyWord)) {
            arg.put("fromKeyWord", fromKeyWord);
        }
        return arg;
    }


}
