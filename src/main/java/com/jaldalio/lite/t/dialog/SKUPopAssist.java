/*
 * Shows a bottom popup where the shopper picks a product variant, a logistics method and a
 * quantity, then passes the choice to a ConfirmSKUListener. The constructor first reads the
 * wholesale price ladder, the SKU data and the product's default logistics method. It then builds
 * one of two pickers, depending on productSkuData's fbkValue. The first is a grid of
 * attribute-value buttons: picks are kept per attribute row in selectSkuBtns and matched against
 * each SKU's skuKey. The second is a flat list with one button per SKU. Attribute and SKU taps
 * update shared state (selectSkuObject, selectSkuObjectQuantity, productSKUList), which drives the
 * price, stock, image and size-table texts. Choosing a logistics method swaps productSKUList for
 * that method's SKUs and rebuilds the picker, and the host window stays dimmed until the popup is
 * dismissed.
 */
package com.jaldalio.lite.t.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.ViewHolder;
import com.blankj.utilcode.util.ScreenUtils;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.mode.FbkSKUBtn;
import com.jaldalio.lite.mode.SKUBtn;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.sub.PhotoZoomPagerT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The popup is its own click listener for the fixed controls: minus, plus, count field, confirm,
 * close and product image. Attribute, SKU and logistics buttons get their own listeners when they
 * are built.
 */
public class SKUPopAssist extends PopupWindow implements View.OnClickListener
{

    GifImageView productImg;
    /**
     * numTxt holds the purchase count as plain digits. The price and stock code reads it back with
     * Integer.parseInt or Long.parseLong.
     */
    TextView popPriceTxt, transTypeTxt, popQuantityTxt, buyTxt,addTxt, reduceTxt, wholeSaleTpsTxt,numTxt;
    LinearLayout propertyLayout,transportationLayout;

    /**
     * Maps an attribute valueId to an array of size entries, each with a value field. updateSKUBtn
     * looks up the selected values here to fill the size table.
     */
    private JSONObject sizeData;
    /**
     * Column headings for the size table, taken from the first key that sizeData.keys() yields.
     * The key field of each entry labels one column.
     */
    private JSONArray sizeMetaData;
    private JSONArray skuAttributeSet;
    /**
     * SKUs offered for the current logistics method, read from productSKUMapData under that
     * method's value. Each entry carries id, skuKey, quantity and display strings.
     */
    private JSONArray productSKUList;
    private JSONArray transportationTypeList;
    /**
     * Maps a logistics method's value string to the SKU array for that method.
     */
    private JSONObject productSKUMapData;

    /**
     * One list of SKUBtn per attribute row, in skuAttributeSet order. A row's position in this
     * list is also its key in selectSkuBtns and the row part of each button's index.
     */
    private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<>();
    /**
     * Chosen button per attribute row, keyed by the row index as a decimal string ("0", "1", ...).
     * A row without a pick has no entry, so a complete pick has as many entries as
     * skuBtnArrayContainers.
     */
    private Map<String, SKUBtn> selectSkuBtns = new HashMap<>();
    /**
     * Wholesale price text keyed by the minimum count it applies from. Filled by
     * initWholeSalePrice and read by compareCountPrice.
     */
    private Map<Integer, String> priceMap = new LinkedHashMap<>();

    /**
     * Thresholds of the wholesale ladder. compareCountPrice searches them for the largest one not
     * above the count.
     */
    private List<Integer> numberList = new ArrayList<>();

    BaseT context;
    private ConfirmSKUListener selectListener;
    private JSONObject selectedProduct;
    private JSONObject productSkuData;
    /**
     * SKU currently chosen, or null while the pick is incomplete or matches no SKU. Confirm does
     * not reach the listener while this is null.
     */
    private JSONObject selectSkuObject;
    /**
     * Stock of selectSkuObject. It caps the plus button, pulls the count down, and limits the
     * count used for wholesale pricing.
     */
    private long selectSkuObjectQuantity;
    /**
     * Logistics method handed to the listener on confirm. Its value field selects the SKU array in
     * productSKUMapData.
     */
    private JSONObject selectTransportationType;
    private View view;
    /**
     * Gates the size-table title in updateSKUBtn and updateFBKSKUBtn. It is set when nothing
     * selected has size data, and cleared once the title has been shown.
     */
    private boolean noSelectSize = true;

    /**
     * Logistics buttons in display order, repainted together by updateTransportationTypeBtn.
     */
    private List<SKUBtn> transportationTypeBtnArray=new ArrayList<>();
    /**
     * Flat SKU buttons of the FBK picker in productSKUList order, restyled together by
     * updateFBKSKUBtn.
     */
    private List<FbkSKUBtn> fbkSKUBtnArray=new ArrayList<>();

    /**
     * The transportationType of selectedProduct. It is matched against each method's value to
     * preselect a logistics button and, at start-up, to choose the SKU array.
     */
    private String defaultTransportationType;
    /**
     * Logistics button currently highlighted: set to the default match while building, then to
     * whichever button is tapped.
     */
    private SKUBtn defaultSelectTransportationTypeBtn;
    /**
     * FBK button highlighted on first display: the only SKU, or the one whose id matches
     * selectSkuObject.
     */
    private FbkSKUBtn defaultSelectFbkBtn;
    /**
     * Ids of SKUs that show the FBK flag label in the flat SKU list, read once from
     * productSkuData.
     */
    private List<Long> fbkSkuIdList=new ArrayList<>();

    /**
     * selectedProduct must be non-null, because its fields are read throughout without a null
     * check. The listener may be null, in which case confirm only dismisses.
     */
    public SKUPopAssist(final BaseT context, final JSONObject productSkuData, JSONObject selectedProduct, ConfirmSKUListener selectListener)
    {
        super(context);
        this.context = context;
        this.selectListener = selectListener;
        this.selectedProduct = selectedProduct;
        this.productSkuData = productSkuData;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.sku_pop_assist_view, null);
        setContentView(view);
        productImg = view.findViewById(R.id.product_img);
        popPriceTxt = view.findViewById(R.id.product_price_txt);
        transTypeTxt = view.findViewById(R.id.trans_type_txt);
        popQuantityTxt = view.findViewById(R.id.product_quantity_txt);
        buyTxt = view.findViewById(R.id.product_confirm_buy_btn);
        addTxt = view.findViewById(R.id.tv_add);
        reduceTxt = view.findViewById(R.id.tv_reduce);
        wholeSaleTpsTxt = view.findViewById(R.id.whole_sale_tips_txt);
        numTxt = view.findViewById(R.id.tv_num);
        propertyLayout = view.findViewById(R.id.product_property_layout);
        transportationLayout=view.findViewById(R.id.product_transportation_layout);
        view.findViewById(R.id.product_confirm_buy_btn).setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);
        view.findViewById(R.id.tv_add).setOnClickListener(this);
        view.findViewById(R.id.tv_reduce).setOnClickListener(this);
        view.findViewById(R.id.tv_num).setOnClickListener(this);
        view.findViewById(R.id.product_img).setOnClickListener(this);
        // Full screen width, focusable and outside-touchable. The ColorDrawable of 0x000000 has
        // zero alpha, so the popup's own background is transparent.
        this.setWidth(ScreenUtils.getScreenWidth());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(0x000000));
        // Makes the host window 30% opaque while the popup is up. The dismiss listener below sets
        // it back to 1 however the popup closes.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = 0.3f;
        context.getWindow().setAttributes(lp);
        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
        // fbkSkuIdList is filled before initPop because initFBKAttributes reads it. optLong stores
        // each id as a long, so contains() can compare it with eachChild.optLong("id").
        if(!AppUtil.isNull(productSkuData)){
            JSONArray jsonArray=productSkuData.optJSONArray("fbkSkuIdList");
            fbkSkuIdList.clear();
            for(int i=0;jsonArray!=null&&i<jsonArray.length();i++){
                fbkSkuIdList.add(jsonArray.optLong(i));
            }
        }

        // Order matters. The ladder must exist before any price is shown, and initDatas must set
        // productSKUList and selectSkuObject before initPop builds buttons and preselects from
        // them.
        initWholeSalePrice();
        initDatas();
        initPop();
    }

    /**
     * Loads attribute rows, logistics methods and the SKU list for the current method, then picks
     * the starting SKU and the size-table headings.
     */
    private void initDatas(){
        if(!AppUtil.isNull(productSkuData)){
            skuAttributeSet = productSkuData.optJSONArray("skuAttributeSet");
            transportationTypeList=productSkuData.optJSONArray("transportationTypeSelect");

            defaultTransportationType=selectedProduct.optString("transportationType");

            productSKUMapData = productSkuData.optJSONObject("productSkuMap");
            // selectTransportationType is still null during construction, so the SKU list comes
            // from the product's own transportationType value. A later call would follow the
            // chosen method instead.
            productSKUList = productSKUMapData.optJSONArray(AppUtil.isNull(selectTransportationType)?defaultTransportationType:selectTransportationType.optString("value"));
        }

        // With no attribute rows there is nothing to tap, so the first SKU starts as the chosen
        // one.
        if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList))
        {
            selectSkuObject = productSKUList.optJSONObject(0);
        }


        sizeData = productSkuData.optJSONObject("sizeData");
        if (sizeData != null && sizeData.length() > 0)
        {
            // Only the array under the first key returned by keys() becomes the size-table
            // heading. Any further keys are ignored here.
            Iterator<String> it = sizeData.keys();
            if (it.hasNext())
            {
                String next = it.next();
                sizeMetaData = sizeData.optJSONArray(next);
            }
        }

        // A SKU whose id equals selectedProduct's skuId replaces the default pick. The loop does
        // not stop, so if several ids match, the last one wins.
        for (int i = 0; productSKUList != null && i < productSKUList.length(); i++)
        {
            JSONObject sku = productSKUList.optJSONObject(i);
            String skuId = sku.optString("id");
            if (skuId.equals(selectedProduct.optString("skuId")))
            {
                selectSkuObject = sku;
            }
        }
    }


    /**
     * Shows the chosen SKU's image, or the product image, then builds the picker. Without fbkValue
     * 1 it builds the attribute grid plus logistics buttons. With fbkValue 1 it builds the flat
     * FBK list, highlights its default and, if a SKU is chosen, shows that SKU's price and stock.
     */
    private void initPop(){
        if (selectSkuObject != null)
        {
            String skuImage = selectSkuObject.optString("skuImage");
            if (StringUtils.isNotBlank(skuImage))
            {
                context.displayGifWithGlide(context, productImg, skuImage);
            }else {
                setDefaultSkuPopImage();
            }
        } else
        {
            setDefaultSkuPopImage();
        }
        // The attribute grid is built before the logistics row. initTransportationType only sets
        // the current method and does not reload productSKUList, so the grid uses the list chosen
        // in initDatas.
        if(AppUtil.isNull(productSkuData)||productSkuData.optInt("fbkValue")!=1){
            initAttributes();

            initTransportationType();
        }else {
            initFBKAttributes();

            updateFBKSKUBtn(defaultSelectFbkBtn);
            if(selectSkuObject!=null){
                updateFbkSkuInfo(selectSkuObject);
            }
        }


    }

    /**
     * Colours the minus button white at a count of 1 and the plus button white at the stock limit,
     * giving each the selector drawable otherwise. The count starts at stockSelected, or at 1 when
     * that is blank.
     */
    private void initPop2(){

        numTxt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                if (1 == Integer.parseInt(editable.toString()))
                {
                    reduceTxt.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else
                {
                    reduceTxt.setBackgroundResource(R.drawable.btn_minus_selector);

                }
                if (selectSkuObjectQuantity == Integer.parseInt(editable.toString()))
                {
                    addTxt.setBackgroundColor(context.getResources().getColor(R.color.white));
                } else
                {
                    addTxt.setBackgroundResource(R.drawable.btn_minus_selector);
                }
            }
        });

        numTxt.setText(StringUtils.isNotBlank(selectedProduct.optString("stockSelected"))?selectedProduct.optString("stockSelected"):"1");


        if (selectSkuObject != null)
        {
            String skuImage = selectSkuObject.optString("skuImage");
            if (StringUtils.isNotBlank(skuImage))
            {
                context.displayGifWithGlide(context, productImg, skuImage);
            }else {
                setDefaultSkuPopImage();
            }
        } else
        {
            setDefaultSkuPopImage();
        }

        initAttributes();
    }

    /**
     * Builds one row per attribute in skuAttributeSet. Each row has a wrapped grid of value
     * buttons, an optional size-chart link and an optional size table; initSKUInfo then refreshes
     * button states and price. propertyLayout and skuBtnArrayContainers are cleared, but
     * selectSkuBtns is kept across rebuilds.
     */
    private void initAttributes()
    {
        propertyLayout.removeAllViews();
        // containerWidthMinus is used both as the gap between buttons and as the inset from the
        // left. The usable width is the screen width minus one such gap.
        int containerWidthMinus = context.getDimen(R.dimen.common_15);
        int containerWidth = ScreenUtils.getScreenWidth() - containerWidthMinus;
        float itemHeightMinus = context.getResources().getDimension(R.dimen.common_10);
        int itemHeight = context.getDimen(R.dimen.search_item_height);

        skuBtnArrayContainers.clear();
        int skuAttributeSetSize = skuAttributeSet != null ? skuAttributeSet.length() : 0;
        View view;
        TextView keyTV, sizeKeyTV;
        FrameLayout cellContainer;
        LinearLayout sizeItem, sizeDataLayout,sizeDataLayout1;
        TextView descTxt, compBtn,sizeTitleTxt,sizeTxt;
        for (int size = 0; size < skuAttributeSetSize; size++)
        {
            view = context.inflateView(R.layout.m0_product_detail_property);
            keyTV = ViewHolder.get(view, R.id.product_property_name_txt);
            descTxt = ViewHolder.get(view, R.id.product_property_desc_txt);
            compBtn = ViewHolder.get(view, R.id.product_size_comp_btn);
            cellContainer = ViewHolder.get(view, R.id.product_property_cell_layout);
            sizeDataLayout = ViewHolder.get(view, R.id.product_size_data_layout);
            sizeDataLayout1 = ViewHolder.get(view, R.id.product_size_data_layout1);
            sizeTitleTxt=ViewHolder.get(view, R.id.select_size_txt);
            sizeTxt=ViewHolder.get(view, R.id.size_txt);
            keyTV.getPaint().setFakeBoldText(true);

            compBtn.setVisibility(View.GONE);
            sizeDataLayout.setVisibility(View.GONE);

            // Each attribute object supplies attriName, attriDesc, containSizeData and its
            // skuAttributeValues array.
            JSONObject attributesKey = skuAttributeSet.optJSONObject(size);
            boolean containSizeData = attributesKey.optBoolean("containSizeData");
            if (containSizeData)
            {
                compBtn.setVisibility(View.VISIBLE);
                // The chart link opens the product's sizeDescTarget in the app's web view, titled
                // with the sizing-chart string.
                compBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Map<String, Object> dataMap = new HashMap<>();
                        dataMap.put("title", context.id2String(R.string.cart_sizing_chart));
                        dataMap.put("url", productSkuData.optString("sizeDescTarget"));
                        dataMap.put("moreType", 2);
                        context.openWebView(dataMap);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            keyTV.setText(String.format("Select %s", attributesKey.optString("attriName")));
            // The description is appended after " - " when present; an empty attriDesc leaves the
            // field blank.
            descTxt.setText(StringUtils.isNotEmpty(attributesKey.optString("attriDesc")) ? String.format(" - %s", attributesKey.optString("attriDesc")) : "");

            JSONArray attributeValues = attributesKey.optJSONArray("skuAttributeValues");

            cellContainer.removeAllViews();
            int length = attributeValues.length();
            float offsetWidth = 0;
            List<SKUBtn> skuBtnArray = new ArrayList<>();
            // The row list is registered before its buttons are made, so its position equals size,
            // the same row number encoded in each button's index.
            skuBtnArrayContainers.add(skuBtnArray);
            int leftMargin = containerWidthMinus;
            int topMargin = leftMargin;

            for (int i = 0; i < length; i++)
            {
                TextView skuBtnTxt = (TextView) context.inflateView(R.layout.m0_product_detail_sku_btn);

                final JSONObject attributeValue = attributeValues.optJSONObject(i);
                String valueName = attributeValue.optString("valueName");
                skuBtnTxt.setText(valueName);
                // The index packs row and position as row*1000 + position; for example, the third
                // value of row 2 gets 2002. Dividing by 1000 gives back the row (2), which holds
                // only while a row has fewer than 1000 values.
                final SKUBtn skuBtn = new SKUBtn(size * 1000 + i, skuBtnTxt, attributeValue);
                skuBtnArray.add(skuBtn);

                // Preselects the value named for this attribute in selectSkuObject's skuKey.
                // parseSkuKey2Id maps attribute id to value id, and a match toggles the button
                // into selectSkuBtns the same way skuBtnTap does.
                if (selectSkuObject != null)
                {
                    JSONObject idMapOfSKUKey = parseSkuKey2Id(selectSkuObject.optString("skuKey"));
                    if (idMapOfSKUKey.optString(attributeValue.optString("skuAttributeId")).equals(attributeValue.optString("valueId")))
                    {
                        //click
                        int index = skuBtn.index / 1000;
                        String key = String.valueOf(index);
                        if (skuBtn.equals(selectSkuBtns.get(key)))
                        {
                            List<SKUBtn> skuBtns = skuBtnArrayContainers.get(index);
                            if (skuBtns != null && skuBtns.size() == 1)
                            {
                                return;//One property each node
                            }
                            selectSkuBtns.remove(key);
                        } else
                        {
                            selectSkuBtns.put(key, skuBtn);
                        }
                    }
                }

                skuBtnTxt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        skuBtnTap(skuBtn);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // Width is the text width plus a gap on each side, capped at the usable width
                // minus two gaps. With a 45 px gap on a 1080 px screen (usable 1035), a 100 px
                // label gives 190, and a very long label is capped at 945.
                offsetWidth = (int) skuBtnTxt.getPaint().measureText(valueName);

                offsetWidth = Math.min(containerWidth - containerWidthMinus * 2, offsetWidth + containerWidthMinus * 2);

                // Wrap step. If a button would pass the usable width, the next line starts one
                // button height plus a gap lower, at the left inset. Continuing the example, 190
                // px buttons sit at 45, 280, 515 and 750; the next would start at 985 and end at
                // 1175, past 1035, so it wraps.
                if (leftMargin + offsetWidth > containerWidth)
                {
                    topMargin += itemHeight + containerWidthMinus;
                    leftMargin = containerWidthMinus;
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) offsetWidth, itemHeight);
                params.leftMargin = leftMargin;
                params.topMargin = topMargin;
                cellContainer.addView(skuBtnTxt, params);

                leftMargin += offsetWidth + containerWidthMinus;

                //one item
                if (1 == length)
                {
                    // A row with a single value is selected automatically. skuBtnTap then refuses
                    // to clear it, so that row always counts toward a complete pick.
                    selectSkuBtns.put(String.valueOf(size), skuBtn);
                }
            }
            // Rows with size data also get a size table with one column per sizeMetaData entry.
            // Each column shows its heading key, and its value stays empty until updateSKUBtn
            // fills it.
            if (containSizeData)
            {
                sizeDataLayout.setVisibility(View.VISIBLE);
                // These string tags let updateSKUBtn and updateFBKSKUBtn find the row and its
                // title through propertyLayout.findViewWithTag. Columns get tags from 2000 upward
                // by position.
                view.setTag(String.valueOf(501));
                sizeTitleTxt.setTag(String.valueOf(601));
                sizeDataLayout1.removeAllViews();

                int sizeDataLength = 0;
                if (sizeMetaData != null)
                {
                    sizeDataLength = sizeMetaData.length();
                }
                if (sizeDataLength > 0)
                {
                    // The columns split the usable width minus two gaps evenly; for example, 945
                    // px over 5 columns gives 189 px each.
                    float oS = (containerWidth - containerWidthMinus * 2) * 1.0f / sizeDataLength;
                    for (int i = 0; i < sizeDataLength; i++)
                    {
                        sizeItem = (LinearLayout) context.inflateView(R.layout.m0_product_detail_size_item);
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) oS, ViewGroup.LayoutParams.WRAP_CONTENT);
                        p.gravity = Gravity.CENTER;
                        sizeItem.setLayoutParams(p);
                        sizeKeyTV = ViewHolder.get(sizeItem, R.id.size_key_txt);
                        keyTV = ViewHolder.get(sizeItem, R.id.size_value_txt);
                        sizeItem.setTag(String.valueOf(i + 2000));
                        sizeKeyTV.setText(sizeMetaData.optJSONObject(i).optString("key"));
                        keyTV.setText("");
                        sizeDataLayout1.addView(sizeItem);
                    }
                }
            }
            propertyLayout.addView(view);

        }

        // Runs last because updateSKUBtn styles the buttons just stored in skuBtnArrayContainers
        // and looks up the tagged size views added above.
        initSKUInfo();

    }

    /**
     * Refreshes button states. When a SKU is chosen, it also records the SKU's stock and fills the
     * selected-variant line, the voucher price line, the in-cart marker and the price.
     */
    private void initSKUInfo()
    {
        updateSKUBtn();

        JSONObject sku = selectSkuObject;
        if (!AppUtil.isNull(sku))
        {
            selectSkuObjectQuantity = sku.optLong("quantity");
            if (StringUtils.isNotBlank(sku.optString("transeSkuKeyShow")))
            {
                this.context.showViewWithHeaderById(view, R.id.select_product_sku_txt);
                context.addTextViewByIdAndStr(view, R.id.select_product_sku_txt, String.format("%s: %s", context.id2String(R.string.product_detail_selected), sku.optString("transeSkuKeyShow")));
            } else
            {
                context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
            }
            if(StringUtils.isNotBlank(sku.optString("afterDiscountValueShow"))){
                this.context.showViewWithHeaderById(view,R.id.price_use_voucher_txt);
                context.addTextViewByIdAndStr(view,R.id.price_use_voucher_txt,sku.optString("afterDiscountValueShow"));
            }else{
                context.hideViewWithHeaderById(view,R.id.price_use_voucher_txt,true);
            }
            // The in-cart marker shows when the app-wide cart SKU collection contains this SKU's
            // id string; otherwise it is hidden.
            if(App.getInstance().getCartItemSkus()!=null&&App.getInstance().getCartItemSkus().contains(sku.optString("id"))){
                this.context.showViewWithHeaderById(view,R.id.item_in_cart_txt);
            }else{
                context.hideViewWithHeaderById(view,R.id.item_in_cart_txt,true);
            }

            // Price rule. With no attribute rows, show the SKU's priceUnionShow. For a wholesale
            // product, use the ladder price for the smaller of stock and current count; for
            // example, stock 8 and count 12 looks up the ladder at 8. Otherwise show the SKU's
            // priceUnionShow.
            if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject))
            {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
            } else if (selectedProduct.optBoolean("isWholesale"))
            {
                if ((int) (selectSkuObjectQuantity) < Integer.parseInt(context.tvTxt(numTxt)))
                {
                    compareCountPrice((int) (selectSkuObjectQuantity), popPriceTxt);
                } else
                {
                    compareCountPrice(Integer.parseInt(context.tvTxt(numTxt)), popPriceTxt);
                }

            } else
            {
                popPriceTxt.setText(sku.optString("priceUnionShow"));
            }
        }
    }

    /**
     * Turns a skuKey such as "1:10|2:21" into {"1":"10","2":"21"}. Pieces that do not split into
     * exactly two parts on ':' are skipped, and a null or empty key yields an empty object.
     */
    private JSONObject parseSkuKey2Id(String skuKey)
    {
        String[] keys = StringUtils.split(skuKey, "|");
        JSONObject idMapOfSKUKey = new JSONObject();
        if (keys != null && keys.length > 0)
        {
            String[] strings;
            for (int i = 0; i < keys.length; i++)
            {
                strings = keys[i].split(":");
                if (strings != null && strings.length == 2)
                {
                    AppUtil.addKeyValue2JsonObject(idMapOfSKUKey, strings[0], strings[1]);
                }
            }
        }

        return idMapOfSKUKey;
    }


    /**
     * Toggles a value within its row. Tapping the chosen value clears the row unless it is the
     * row's only value; tapping another value replaces the row's pick. Afterwards the buttons are
     * restyled and the full pick is resolved to a SKU if possible.
     */
    private void skuBtnTap(SKUBtn skuBtn)
    {

        // Recovers the row from the packed index; for example, 1003 gives row 1 and key "1".
        int index = skuBtn.index / 1000;
        String key = String.valueOf(index);
        if (skuBtn != null && skuBtn.equals(selectSkuBtns.get(key)))
        {
            List<SKUBtn> skuBtns = skuBtnArrayContainers.get(index);
            if (skuBtns != null && skuBtns.size() == 1)
            {
                return;//One property each node
            }
            selectSkuBtns.remove(key);
        } else
        {
            selectSkuBtns.put(key, skuBtn);
        }

        updateSKUBtn();

        tryUpdateSelectSkuItem();
    }

    /**
     * Works out which attribute buttons can still be chosen given stock and the other rows' picks.
     * It also fills the size table for a selected value that has size data, and restyles every
     * attribute button.
     */
    private void updateSKUBtn()
    {

        // A SKU counts as in stock when its quantity reaches minimumQuantity, if that is above 1;
        // otherwise it needs any positive quantity. With minimumQuantity 3, a SKU holding 2 is
        // left out.
        List<String> quantitySKUs = new ArrayList<>();//有在架商品的SKU列表
        for (int i = 0; productSKUList != null && i < productSKUList.length(); i++)
        {
            JSONObject productSKU = productSKUList.optJSONObject(i);
            long quantity = productSKU.optLong("quantity");
            if (selectedProduct.optLong("minimumQuantity") > 1)
            {
                if (quantity >= selectedProduct.optLong("minimumQuantity"))
                {
                    quantitySKUs.add(productSKU.optString("skuKey"));
                }
            } else
            {
                if (quantity > 0)
                {
                    quantitySKUs.add(productSKU.optString("skuKey"));
                }
            }
        }
        int len = 0;
        // The first selected value found in sizeData supplies the table and the search stops
        // there. HashMap values come in no defined order, so with several such values the winner
        // is not fixed.
        Collection<SKUBtn> btns = selectSkuBtns.values();
        JSONArray sizeData = null;
        if (btns != null)
        {
            if (btns.size() > 0)
            {
                for (Iterator<SKUBtn> iter = btns.iterator(); iter.hasNext(); )
                {
                    SKUBtn selectedValueBtn = iter.next();
                    String key = selectedValueBtn.obj.optString("valueId");
                    JSONArray array = this.sizeData != null ? this.sizeData.optJSONArray(key) : null;
                    if (array == null)
                    {
                        noSelectSize = true;
                        continue;
                    } else
                    {
                        sizeData = array;
                        break;
                    }
                }
            } else
            {
                noSelectSize = true;
            }
        }

        if (sizeData != null)
        {
            len = sizeData.length();
        }

        // The size title shows only when no size data applies and the flag is set, and showing it
        // clears the flag. Any other case hides it.
        TextView sizeTitleTxt = propertyLayout.findViewWithTag(String.valueOf(601));
        if (sizeTitleTxt != null)
        {
            if (len == 0 && noSelectSize)
            {
                noSelectSize = false;
                context.showView(sizeTitleTxt);
            } else
            {
                context.hideView(sizeTitleTxt, true);
            }
        }

        LinearLayout sizeDataLayout = null;

        TextView valueTV = null;
        // Fills one column per size entry, with entry i going to the column tagged 2000 + i. The
        // first entry's value also goes into the row's heading after the sizing-chart label.
        for (int i = 0; i < len; i++)
        {
            JSONObject jsonObject = sizeData.optJSONObject(i);
            if (jsonObject != null)
            {
                if (i == 0)
                {
                    sizeDataLayout = propertyLayout.findViewWithTag(String.valueOf(501));
                    TextView sizeTxt = sizeDataLayout.findViewById(R.id.size_txt);
                    sizeTxt.setText(String.format("%s %s", context.id2String(R.string.cart_sizing_chart), jsonObject.optString("value")));
                }
                sizeDataLayout = propertyLayout.findViewWithTag(String.valueOf(i + 2000));
                valueTV = sizeDataLayout.findViewById(R.id.size_value_txt);
                valueTV.setText("");
                valueTV.setText(jsonObject.optString("value"));
            }
        }


        ColorStateList orange = AppUtil.getColorStateList(R.color.orange);
        ColorStateList white = AppUtil.getColorStateList(R.color.white);
        ColorStateList dark = AppUtil.getColorStateList(R.color.color_33);
        ColorStateList litght = AppUtil.getColorStateList(R.color.lightgray);

        int size = 0;
        // For each row, the picked button is drawn selected and enabled. Every other button is
        // enabled only if putting it in this row's slot, with the other rows' picks unchanged,
        // still matches an in-stock SKU. Disabled buttons get light grey text.
        for (Iterator<List<SKUBtn>> iter = skuBtnArrayContainers.iterator(); iter.hasNext(); )
        {
            List<SKUBtn> array = iter.next();
            String key = String.valueOf(size);
            SKUBtn selectBtn = selectSkuBtns.get(key);
            Map<String, SKUBtn> otherSelectedBtns = new HashMap<>();
            otherSelectedBtns.putAll(selectSkuBtns);
            if (selectBtn != null)
            {
                otherSelectedBtns.remove(key);
            }
            for (Iterator<SKUBtn> iter2 = array.iterator(); iter2.hasNext(); )
            {
                SKUBtn skuBtn = iter2.next();

                if (selectBtn != null && selectBtn.equals(skuBtn))
                {
                    skuBtn.btn.setEnabled(true);
                    skuBtn.btn.setTextColor(white);
                    skuBtn.btn.getPaint().setFakeBoldText(true);
                    skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                } else
                {
                    skuBtn.btn.setTextColor(dark);
                    skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                    skuBtn.btn.getPaint().setFakeBoldText(false);
                    // The candidate takes the row's slot only for the haveProductWith check and is
                    // removed afterwards, so otherSelectedBtns can be reused for every button in
                    // the row.
                    otherSelectedBtns.put(key, skuBtn);
                    boolean haveProductWith = haveProductWith(otherSelectedBtns, quantitySKUs);//库存中有这个商品
                    skuBtn.btn.setEnabled(haveProductWith);
                    otherSelectedBtns.remove(key);
                }


                if (!skuBtn.btn.isEnabled())
                {
                    skuBtn.btn.setTextColor(litght);
                }
            }

            size++;
        }
    }

    /**
     * 仓库中有这个商品
     */
    private boolean haveProductWith(Map<String, SKUBtn> selectedBtns, List<String> quantitySKUs)
    {
        // Builds "attributeId:valueId" strings from the given picks and looks for an in-stock
        // skuKey that contains them all. For example, picks "1:10" and "2:21" match the key
        // "1:10|2:21" but not "1:10|2:22".
        int selectSKUBtnSize = skuBtnArrayContainers.size();
        List<String> selectedKeys = new ArrayList<>();
        SKUBtn skuBtn;
        Map.Entry<String, SKUBtn> item;
        for (Iterator<Map.Entry<String, SKUBtn>> iter = selectedBtns.entrySet().iterator(); iter.hasNext(); )
        {
            item = iter.next();
            skuBtn = item.getValue();
            selectedKeys.add(String.format("%s:%s", skuBtn.obj.optString("skuAttributeId"), skuBtn.obj.optString("valueId")));
        }
        for (Iterator<String> iter = quantitySKUs.iterator(); iter.hasNext(); )
        {
            String skuKey = iter.next();
            // With a single attribute row, the skuKey must equal the one picked pair exactly
            // rather than merely contain it.
            if (selectSKUBtnSize == 1)
            {
                if (selectedKeys.size() > 0 && skuKey.equals(selectedKeys.get(0)))
                {
                    return true;
                }
                continue;
            }
            // The skuKey is split on '|' into its pairs, so a match needs whole pairs; "1:10" does
            // not match inside "1:100".
            String[] keys = StringUtils.split(skuKey, "|");
            List<String> arrayKeys = new ArrayList<>();
            for (int i = 0; keys != null && i < keys.length; i++)
            {
                arrayKeys.add(keys[i]);
            }

            if (arrayKeys.containsAll(selectedKeys))
            {
                return true;
            }
        }
        return false;
    }


    private void tryUpdateSelectSkuItem()
    {
        // Starts from no SKU and resolves one only when every row has a pick. The sorted key from
        // getSkuIdText must equal a SKU's skuKey exactly.
        selectSkuObject = null;
        if (skuBtnArrayContainers.size() > 0 && selectSkuBtns.size() == skuBtnArrayContainers.size())
        {
            String skuKey = getSkuIdText();
            for (int i = 0; productSKUList != null && i < productSKUList.length(); i++)
            {
                JSONObject item = productSKUList.optJSONObject(i);
                if (skuKey.equals(item.optString("skuKey")))
                {
                    selectSkuObject = item;
                    break;
                }
            }
        }

        // With a SKU resolved, its stock, price, image and stock text are shown, using the same
        // price rule as initSKUInfo.
        if (!AppUtil.isNull(selectSkuObject))
        {
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
            if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject))
            {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
            } else if (selectedProduct.optBoolean("isWholesale"))
            {
                if ((int) (selectSkuObjectQuantity) < Integer.parseInt(context.tvTxt(numTxt)))
                {
                    compareCountPrice((int) (selectSkuObjectQuantity), popPriceTxt);
                } else
                {
                    compareCountPrice(Integer.parseInt(context.tvTxt(numTxt)), popPriceTxt);
                }

            } else
            {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
            }
            String skuImage = selectSkuObject.optString("skuImage");
            if (StringUtils.isNotBlank(skuImage))
            {
                context.displayGifWithGlide(context, productImg, skuImage);
            }else {
                setDefaultSkuPopImage();
            }
            popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
            // Pulls the count down to the stock when it reaches or exceeds it; for example, a
            // count of 10 with stock 6 becomes 6.
            if (Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity)
            {
                numTxt.setText(selectSkuObjectQuantity + "");
            }
        } else
        {
            // Without a resolved SKU, the stock text and the SKU-specific lines are cleared and
            // the product image comes back.
            popQuantityTxt.setText("");
            this.context.hideViewWithHeaderById(view, R.id.select_product_sku_txt,true);
            this.context.hideViewWithHeaderById(view, R.id.item_in_cart_txt,true);
            this.context.hideViewWithHeaderById(view, R.id.price_use_voucher_txt,true);
            if (!AppUtil.isNull(skuAttributeSet) && AppUtil.isNull(selectSkuObject))
            {
                popPriceTxt.setText(context.tvTxt(R.id.product_price_txt));
            }
            setDefaultSkuPopImage();
        }
    }


    /**
     * Reads the ladder in reverse into priceMap and numberList. If a number repeats, the entry
     * nearer the start of the array keeps its price, because it is written last. A missing ladder
     * leaves both collections as they were.
     */
    private void initWholeSalePrice()
    {
        final JSONArray array = selectedProduct.optJSONArray("wholesalePriceLadder");
        if (AppUtil.isNull(array))
        {
            return;
        }

        priceMap.clear();
        numberList.clear();
        for (int i = array.length() - 1; i >= 0; i--)
        {
            JSONObject object = array.optJSONObject(i);
            priceMap.put(object.optInt("number"), object.optString("price"));
            numberList.add(object.optInt("number"));
        }
    }

    /**
     * Shows the price of the largest threshold not above count. With thresholds 1, 10 and 50, a
     * count of 12 qualifies 1 and 10 and shows the price for 10. An empty ladder leaves the text
     * unchanged.
     */
    private void compareCountPrice(int count, TextView tv)
    {
        if (priceMap.size() == 0 || numberList.size() == 0)
        {
            return;
        }

        List<Integer> intercepts = new ArrayList<>();
        for (Integer i : numberList)
        {
            if ((count - i) >= 0)
            {
                intercepts.add(i);
            }
        }
        // When the count is below every threshold, the SKU's own price is shown; if no SKU is
        // chosen, the text stays as it was.
        if (intercepts.size() == 0)
        {
            if (!AppUtil.isNull(selectSkuObject))
            {
                tv.setText(selectSkuObject.optString("priceUnionShow"));
            }
        } else
        {
            tv.setText(priceMap.get(Collections.max(intercepts)));
        }
    }

    private void setDefaultSkuPopImage()
    {
        // Falls back to productImg0 when productImg is blank.
        String image = selectedProduct.optString("productImg");
        // 有些商品没有productImg字段？
        if (StringUtils.isNotBlank(image))
        {
            context.displayGifWithGlide(context, productImg, image);
        } else
        {
            context.displayGifWithGlide(context, productImg, selectedProduct.optString("productImg0"));
        }
    }

    private String getSkuIdText()
    {
        List<String> ids = new ArrayList<>();

        SKUBtn skuBtn;
        int i = 0;
        while (true)
        {
            // Collects picks from row 0 upward and stops at the first row without one.
            // tryUpdateSelectSkuItem calls this only when every row has a pick.
            skuBtn = selectSkuBtns.get(String.format("%d", i));
            if (skuBtn != null)
            {
                ids.add(String.format("%s:%s", skuAttributeSet.optJSONObject(i).optString("attriId"), skuBtn.obj.optString("valueId")));
                i++;
                continue;
            } else
            {
                break;
            }
        }

        // Pairs are sorted as strings and joined with '|'; for example, "2:21" and "1:10" become
        // "1:10|2:21". A SKU is found only if its skuKey lists its pairs in this same string
        // order, where "10:5" sorts before "9:1".
        Collections.sort(ids);
        StringBuffer sb = new StringBuffer();
        for (Iterator<String> iter = ids.iterator(); iter.hasNext(); )
        {
            sb.append(iter.next()).append("|");
        }
        return StringUtils.removeEnd(sb.toString(), "|");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_reduce:
                // Minus lowers the count by one, down to the larger of 1 and minimumQuantity. An
                // empty field is ignored.
                String numText = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numText))
                {
                    long num = Long.parseLong(numText);

                    // The count never goes below minimumQuantity, nor below 1; optLong gives 0
                    // when that field is absent.
                    if (num <= Math.max(1L, selectedProduct.optLong("minimumQuantity")))
                    {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    numTxt.setText(--num + "");

                    // After the count changes, the wholesale price is recalculated only for
                    // products that have a ladder.
                    if (!AppUtil.isNull(selectedProduct.optJSONArray("wholesalePriceLadder")))
                    {
                        compareCountPrice((int) num, popPriceTxt);
                    }
                }
                break;
            case R.id.tv_add:
                String numText1 = numTxt.getText().toString();
                if (StringUtils.isNotEmpty(numText1))
                {
                    long num = Long.parseLong(numText1);
                    // Plus stops once the count equals the stock of the chosen SKU, as held in
                    // selectSkuObjectQuantity.
                    if (num == selectSkuObjectQuantity)
                    {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    numTxt.setText(++num + "");

                    if (!AppUtil.isNull(selectedProduct.optJSONArray("wholesalePriceLadder")))
                    {
                        compareCountPrice(Integer.parseInt(context.tvTxt(numTxt)), popPriceTxt);
                    }
                }
                break;
            case R.id.product_confirm_buy_btn:
                // Confirm may proceed when there are no attribute rows or every row has a pick,
                // and even then only with a resolved SKU. Otherwise a toast names what is missing
                // and the popup stays open.
                if (!(skuBtnArrayContainers.size() > 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()))
                {
                    if (AppUtil.isNull(selectSkuObject))
                    {
                        context.toast(context.id2String(R.string.product_detail_please_select_sku));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                } else
                {
                    List<String> sku = new ArrayList<>();
                    // With no pick at all, every attribute name is listed. Otherwise only the rows
                    // lacking a key in selectSkuBtns are listed.
                    if (!(selectSkuBtns.size() == 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()))
                    {
                        for (int i = 0; i < skuAttributeSet.length(); i++)
                        {
                            if (!selectSkuBtns.containsKey(String.valueOf(i)))
                            {
                                sku.add(skuAttributeSet.optJSONObject(i).optString("attriName"));
                            }
                        }
                    } else
                    {
                        for (int i = 0; i < skuAttributeSet.length(); i++)
                        {
                            sku.add(skuAttributeSet.optJSONObject(i).optString("attriName"));
                        }
                    }
                    if (sku.size() != 0)
                    {
                        // The toast names up to three attributes as "A", "A & B" or "A,B & C";
                        // names beyond the third are left out.
                        if (sku.size() == 1)
                        {
                            context.toast(String.format("%s %s", context.id2String(R.string.product_detail_please_select), sku.get(0)));
                        } else if (sku.size() == 2)
                        {
                            context.toast(String.format("%s %s & %s", context.id2String(R.string.product_detail_please_select), sku.get(0), sku.get(1)));
                        } else
                        {
                            context.toast(String.format("%s %s,%s & %s", context.id2String(R.string.product_detail_please_select), sku.get(0), sku.get(1), sku.get(2)));
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The count goes to the listener as the field's text. dismiss() then also restores
                // the host window's opacity.
                if (selectListener != null)
                {
                    selectListener.confirmSKU(selectedProduct, selectSkuObject, selectTransportationType,numTxt.getText().toString());
                }
                dismiss();
                break;
            case R.id.close_btn:
                dismiss();
                break;
            case R.id.product_img:
                // The zoom viewer gets the first non-blank of the SKU's large image, the SKU image
                // and the product image. With no SKU chosen, it gets the product image.
                if (!AppUtil.isNull(selectSkuObject))
                {
                    String skuImageBig = selectSkuObject.optString("skuImageBig");
                    String skuImage = selectSkuObject.optString("skuImage");

                    Map<String, Object> dataMap1 = new HashMap<>();
                    if (StringUtils.isNotBlank(skuImageBig))
                    {
                        dataMap1.put("data", skuImageBig);
                        dataMap1.put("selectedIndex", 0);
                    } else if (StringUtils.isNotBlank(skuImage))
                    {
                        dataMap1.put("data", skuImage);
                        dataMap1.put("selectedIndex", 0);
                    } else
                    {
                        dataMap1.put("data", selectedProduct.optString("productImg"));
                        dataMap1.put("selectedIndex", 0);
                    }
                    context.open(PhotoZoomPagerT.class, dataMap1);
                } else
                {
                    String productImg = selectedProduct.optString("productImg");
                    Map<String, Object> dataMap2 = new HashMap<>();
                    dataMap2.put("data", productImg);
                    dataMap2.put("selectedIndex", 0);
                    context.open(PhotoZoomPagerT.class, dataMap2);
                }

                break;
        }


        // Every case that reaches the end is tracked here; the early returns above track before
        // returning.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Receives the product, the chosen SKU, the logistics method and the count text. The method is
     * null when none matched the default and none was tapped, which includes the FBK picker, where
     * no logistics row is built.
     */
    public interface ConfirmSKUListener
    {
        public void confirmSKU(JSONObject selectedProduct, JSONObject productSKU, JSONObject transportationType,String cartNum);
    }

    /**
     * Builds a single row titled with the logistics-methods string, with one button per entry of
     * transportationTypeList. It uses the same wrapping layout as the attribute grid, and the
     * button whose value equals the product's default becomes current.
     */
    private void initTransportationType(){
        transportationLayout.removeAllViews();
        int containerWidthMinus = context.getDimen(R.dimen.common_15);
        int containerWidth = ScreenUtils.getScreenWidth() - containerWidthMinus;
        float itemHeightMinus = context.getDimen(R.dimen.common_10);
        int itemHeight = context.getDimen(R.dimen.search_item_height);

        transportationTypeBtnArray.clear();
        TextView keyTV;
        FrameLayout cellContainer;
        LinearLayout sizeDataLayout,sizeDataLayout1;
        TextView descTxt, compBtn,sizeTitleTxt,sizeTxt;

        View view = context.inflateView(R.layout.m0_product_detail_property);
        keyTV = ViewHolder.get(view, R.id.product_property_name_txt);
        descTxt = ViewHolder.get(view, R.id.product_property_desc_txt);
        compBtn = ViewHolder.get(view, R.id.product_size_comp_btn);
        cellContainer = ViewHolder.get(view, R.id.product_property_cell_layout);
        sizeDataLayout = ViewHolder.get(view, R.id.product_size_data_layout);
        sizeDataLayout1 = ViewHolder.get(view, R.id.product_size_data_layout1);
        sizeTitleTxt=ViewHolder.get(view, R.id.select_size_txt);
        sizeTxt=ViewHolder.get(view, R.id.size_txt);
        keyTV.getPaint().setFakeBoldText(true);

        compBtn.setVisibility(View.GONE);
        sizeDataLayout.setVisibility(View.GONE);
        descTxt.setVisibility(View.GONE);


        keyTV.setText(context.id2String(R.string.product_detail_logistics_methods));


        cellContainer.removeAllViews();
        int length = transportationTypeList.length();
        float offsetWidth = 0;
        int leftMargin = containerWidthMinus;
        int topMargin = leftMargin;

        for (int i = 0; i < length; i++)
        {
            TextView skuTxt = (TextView) context.inflateView(R.layout.m0_product_detail_sku_btn);

            final JSONObject eachChild = transportationTypeList.optJSONObject(i);
            final String valueName = eachChild.optString("name");
            final String value=eachChild.optString("value");
            skuTxt.setText(valueName);
            // Logistics buttons are indexed position + 10000. Only attribute buttons go through
            // skuBtnTap, so the row decoding there is not applied to these.
            final SKUBtn skuBtn = new SKUBtn(i + 10000, skuTxt, eachChild);
            transportationTypeBtnArray.add(skuBtn);
            if(StringUtils.equals(value,defaultTransportationType)){
                defaultSelectTransportationTypeBtn=skuBtn;
                selectTransportationType = eachChild;
            }

            // Called on every pass, so the buttons built so far are repainted each time. Until the
            // default is reached the argument is null, and they get plain dark, non-bold text.
            updateTransportationTypeBtn(defaultSelectTransportationTypeBtn);


            skuTxt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping a method makes it current; tapping the current one keeps it. The SKU
                    // list is then reloaded for it and the tapped button is highlighted.
                    if (selectTransportationType == null)
                    {
                        selectTransportationType=eachChild;
                    } else
                    {
                        if(!StringUtils.equals(selectTransportationType.optString("value"),eachChild.optString("value"))){
                            selectTransportationType=eachChild;
                        }
                    }
                    defaultSelectTransportationTypeBtn=skuBtn;
                    ALog.i("选择的运送方式是:null");
                    updateTransportationTypeSkuInfo(selectTransportationType);
                    transportationTypeBtnTap(skuBtn);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            offsetWidth = (int) skuTxt.getPaint().measureText(valueName);

            offsetWidth = Math.min(containerWidth - containerWidthMinus * 2, offsetWidth + containerWidthMinus * 2);

            if (leftMargin + offsetWidth > containerWidth)
            {
                topMargin += itemHeight + containerWidthMinus;
                leftMargin = containerWidthMinus;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) offsetWidth, itemHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            cellContainer.addView(skuTxt, params);

            leftMargin += offsetWidth + containerWidthMinus;

            //one item
            if (1 == length && AppUtil.isNull(skuAttributeSet))
            {
                // With one method and no attribute rows, the button is stored under key "0" in
                // selectSkuBtns. skuBtnArrayContainers stays empty, so confirm still depends on
                // selectSkuObject.
                selectSkuBtns.put(String.valueOf(i), skuBtn);
            }
        }
        transportationLayout.addView(view);
    }

    /**
     * Switches productSKUList to the chosen method's SKUs and drops the current SKU, picking the
     * only one when there are no attribute rows. It then rebuilds the picker through
     * updatePopViewData and shows the method's price text. A null-like method only clears that
     * text.
     */
    private void updateTransportationTypeSkuInfo(JSONObject transportationType){
        if(!AppUtil.isNull(transportationType)){
            selectTransportationType=transportationType;
            productSKUList = productSKUMapData.optJSONArray(transportationType.optString("value"));


            selectSkuObject = null;

            if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList)&&productSKUList.length()==1)
            {
                selectSkuObject = productSKUList.optJSONObject(0);
            }

            updatePopViewData();
            transTypeTxt.setText(selectTransportationType.optString("transportationTypePriceShow"));
        }else {
            transTypeTxt.setText("");
        }
    }


    private void transportationTypeBtnTap(SKUBtn skuBtn)
    {
        updateTransportationTypeBtn(skuBtn);
    }

    /**
     * A null argument makes every button dark and non-bold without touching backgrounds. Otherwise
     * the given button is highlighted and the rest are drawn plain.
     */
    private void updateTransportationTypeBtn(SKUBtn skuBtn){
        ColorStateList orange = AppUtil.getColorStateList(R.color.orange);
        ColorStateList white = AppUtil.getColorStateList(R.color.white);
        ColorStateList dark = AppUtil.getColorStateList(R.color.color_33);
        ColorStateList litght = AppUtil.getColorStateList(R.color.lightgray);

        for(SKUBtn item:transportationTypeBtnArray){
            if(skuBtn==null){
                item.btn.setTextColor(dark);
                item.btn.getPaint().setFakeBoldText(false);
            }else {
                // Highlighting needs both a current method and the very same button object. The
                // highlighted button's price text is also copied to transTypeTxt.
                if(selectTransportationType!=null&&skuBtn==item){
                    item.btn.setTextColor(white);
                    item.btn.getPaint().setFakeBoldText(true);
                    item.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                    transTypeTxt.setText(skuBtn.obj.optString("transportationTypePriceShow"));
                }else {
                    item.btn.setTextColor(dark);
                    item.btn.getPaint().setFakeBoldText(false);
                    item.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                }
            }
        }

    }



    /**
     * Sets the price for the new SKU list. A wholesale product shows the SKU price when there are
     * no attribute rows and a SKU is chosen, and the product price otherwise. A non-wholesale
     * product shows the chosen SKU's price and variant line. The picker matching fbkValue is then
     * rebuilt.
     */
    private void updateSkuInfo2(){
        if(selectedProduct.optBoolean("isWholesale")){
            if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject))
            {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
            }else {
                popPriceTxt.setText(selectedProduct.optString("priceUnionShow"));
            }
        }else {
            if (!AppUtil.isNull(selectSkuObject))
            {
                popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
                if (StringUtils.isNotBlank(selectSkuObject.optString("transeSkuKeyShow")))
                {
                    this.context.showViewWithHeaderById(view, R.id.select_product_sku_txt);
                    context.addTextViewByIdAndStr(view, R.id.select_product_sku_txt, String.format("%s: %s", context.id2String(R.string.product_detail_selected), selectSkuObject.optString("transeSkuKeyShow")));
                } else
                {
                    context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
                }
            }
        }

        if(AppUtil.isNull(productSkuData)||productSkuData.optInt("fbkValue")!=1){
            initAttributes();
        }else {
            initFBKAttributes();
        }
    }

    /**
     * Builds the FBK picker: one wrapped button per SKU in productSKUList, labelled with
     * transeSkuKeyShow and flagged when its id is in fbkSkuIdList. It uses the same width and
     * wrapping rules as the attribute grid.
     */
    private void initFBKAttributes(){
        propertyLayout.removeAllViews();
        int containerWidthMinus = context.getDimen(R.dimen.common_15);
        int containerWidth = ScreenUtils.getScreenWidth() - containerWidthMinus;
        int itemHeight = context.getDimen(R.dimen.search_item_height);

        fbkSKUBtnArray.clear();
        TextView keyTV;
        FrameLayout cellContainer;
        LinearLayout sizeDataLayout,sizeDataLayout1;
        TextView descTxt,sizeTitleTxt,sizeTxt,compBtn;

        View view = context.inflateView(R.layout.m0_product_detail_fbk_property);
        keyTV = ViewHolder.get(view, R.id.product_property_name_txt);
        descTxt = ViewHolder.get(view, R.id.product_property_desc_txt);
        compBtn = ViewHolder.get(view, R.id.product_size_comp_btn);
        cellContainer = ViewHolder.get(view, R.id.product_property_cell_layout);
        sizeDataLayout = ViewHolder.get(view, R.id.product_size_data_layout);
        sizeDataLayout1 = ViewHolder.get(view, R.id.product_size_data_layout1);
        sizeTitleTxt=ViewHolder.get(view, R.id.select_size_txt);
        sizeTxt=ViewHolder.get(view, R.id.size_txt);

        keyTV.getPaint().setFakeBoldText(true);

        compBtn.setVisibility(View.GONE);
        sizeDataLayout.setVisibility(View.GONE);

        cellContainer.removeAllViews();

        float offsetWidth = 0;
        int leftMargin = containerWidthMinus;
        int topMargin = leftMargin;

        for(int i=0;!AppUtil.isNull(productSKUList)&&i<productSKUList.length();i++){
            View skuItemView = context.inflateView(R.layout.m0_product_detail_fbk_sku_btn);
            TextView skuNameTxt = ViewHolder.get(skuItemView, R.id.sku_name_txt);
            TextView fbkFlagTxt = ViewHolder.get(skuItemView, R.id.fbk_flag_txt);

            final JSONObject eachChild = productSKUList.optJSONObject(i);
            String valueName = eachChild.optString("transeSkuKeyShow");
            skuNameTxt.setText(valueName);
            final FbkSKUBtn skuBtn = new FbkSKUBtn( i, skuItemView, skuNameTxt, eachChild);
            fbkSKUBtnArray.add(skuBtn);
            // The default highlight goes to the only SKU, or to the SKU whose id matches
            // selectSkuObject.
            if(productSKUList.length()==1||(selectSkuObject!=null&&StringUtils.equals(eachChild.optString("id"),selectSkuObject.optString("id")))){
                defaultSelectFbkBtn=skuBtn;
            }

            if(fbkSkuIdList.contains(eachChild.optLong("id"))){
                context.showView(fbkFlagTxt);
            }else {
                context.hideView(fbkFlagTxt,true);
            }

            skuItemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the chosen SKU (same numeric id) clears the choice, and tapping
                    // another selects it. Info and styling are then refreshed in that order,
                    // because the styling reads selectSkuObject.
                    if (selectSkuObject == null)
                    {
                        selectSkuObject=eachChild;
                    } else
                    {
                        if(selectSkuObject.optLong("id")==eachChild.optLong("id")){
                            selectSkuObject=null;
                        }else {
                            selectSkuObject=eachChild;
                        }
                    }
                    updateFbkSkuInfo(selectSkuObject);
                    skuFbkBtnTap(skuBtn);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            offsetWidth = (int) skuNameTxt.getPaint().measureText(valueName);

            offsetWidth = Math.min(containerWidth - containerWidthMinus * 2, offsetWidth + containerWidthMinus * 2);

            if (leftMargin + offsetWidth > containerWidth)
            {
                topMargin += itemHeight + containerWidthMinus;
                leftMargin = containerWidthMinus;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) offsetWidth, itemHeight);
            params.leftMargin = leftMargin;
            params.topMargin = topMargin;
            cellContainer.addView(skuItemView, params);

            leftMargin += offsetWidth + containerWidthMinus;

        }

        propertyLayout.addView(view);
    }

    /**
     * Shows the given SKU's variant line, voucher line, in-cart marker, price, image and stock
     * text, and pulls the count down to its stock. A null-like item clears those texts and
     * restores the product image.
     */
    private void updateFbkSkuInfo(JSONObject item)
    {
        if (!AppUtil.isNull(item))
        {
            if (StringUtils.isNotBlank(item.optString("transeSkuKeyShow")))
            {
                this.context.showViewWithHeaderById(view, R.id.select_product_sku_txt);
                context.addTextViewByIdAndStr(view, R.id.select_product_sku_txt, String.format("%s: %s", context.id2String(R.string.product_detail_selected), item.optString("transeSkuKeyShow")));
            } else
            {
                context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
            }

            if(StringUtils.isNotBlank(item.optString("afterDiscountValueShow"))){
                this.context.showViewWithHeaderById(view,R.id.price_use_voucher_txt);
                context.addTextViewByIdAndStr(view,R.id.price_use_voucher_txt,item.optString("afterDiscountValueShow"));
            }else{
                context.hideViewWithHeaderById(view,R.id.price_use_voucher_txt,true);
            }
            if(App.getInstance().getCartItemSkus()!=null&&App.getInstance().getCartItemSkus().contains(item.optString("id"))){
                this.context.showViewWithHeaderById(view,R.id.item_in_cart_txt);
            }else{
                context.hideViewWithHeaderById(view,R.id.item_in_cart_txt,true);
            }
            selectSkuObjectQuantity = item.optLong("quantity");

            // A non-wholesale product shows the SKU price. A wholesale one uses the ladder at the
            // smaller of stock and count; for example, stock 5 and count 7 looks up 5.
            if (!selectedProduct.optBoolean("isWholesale"))
            {
                popPriceTxt.setText(item.optString("priceUnionShow"));
            } else if (selectedProduct.optBoolean("isWholesale"))
            {
                if ((int) (selectSkuObjectQuantity) < Integer.parseInt(context.tvTxt(numTxt)))
                {
                    compareCountPrice((int) (selectSkuObjectQuantity), popPriceTxt);
                } else
                {
                    compareCountPrice(Integer.parseInt(context.tvTxt(numTxt)), popPriceTxt);
                }

            } else
            {
                popPriceTxt.setText(item.optString("priceUnionShow"));
            }
            String skuImage = item.optString("skuImage");
            if (StringUtils.isNotBlank(skuImage))
            {
                context.displayGifWithGlide(context, productImg, skuImage);
            }else {
                setDefaultSkuPopImage();
            }
            popQuantityTxt.setText(item.optString("quantityShow"));
            // The count is capped at the SKU's stock; for example, 9 with stock 4 becomes 4.
            if (Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity)
            {
                numTxt.setText(selectSkuObjectQuantity + "");
            }
        } else
        {
            popQuantityTxt.setText("");
            this.context.hideViewWithHeaderById(view, R.id.select_product_sku_txt,true);
            this.context.hideViewWithHeaderById(view, R.id.item_in_cart_txt,true);
            this.context.hideViewWithHeaderById(view, R.id.price_use_voucher_txt,true);
            if (AppUtil.isNull(item))
            {
                popPriceTxt.setText(context.tvTxt(R.id.product_price_txt));
            }
            setDefaultSkuPopImage();
        }
    }

    private void skuFbkBtnTap(FbkSKUBtn skuBtn)
    {
        updateFBKSKUBtn(skuBtn);
    }

    /**
     * Restyles the FBK buttons, using the same stock rule and size-table handling as updateSKUBtn.
     * A button is enabled only when its own skuKey is in the in-stock list, and disabled ones get
     * light grey text.
     */
    private void updateFBKSKUBtn(FbkSKUBtn selectBtn){
        List<String> quantitySKUs = new ArrayList<>();//有在架商品的SKU列表
        for (int i = 0; productSKUList != null && i < productSKUList.length(); i++)
        {
            JSONObject productSKU = productSKUList.optJSONObject(i);
            long quantity = productSKU.optLong("quantity");
            if (selectedProduct.optLong("minimumQuantity") > 1)
            {
                if (quantity >= selectedProduct.optLong("minimumQuantity"))
                {
                    quantitySKUs.add(productSKU.optString("skuKey"));
                }
            } else
            {
                if (quantity > 0)
                {
                    quantitySKUs.add(productSKU.optString("skuKey"));
                }
            }
        }
        int len = 0;
        Collection<SKUBtn> btns = selectSkuBtns.values();
        JSONArray sizeData = null;
        if (btns != null)
        {
            if (btns.size() > 0)
            {
                for (Iterator<SKUBtn> iter = btns.iterator(); iter.hasNext(); )
                {
                    SKUBtn selectedValueBtn = iter.next();
                    String key = selectedValueBtn.obj.optString("valueId");
                    JSONArray array = this.sizeData.optJSONArray(key);
                    if (array == null)
                    {
                        noSelectSize = true;
                        continue;
                    } else
                    {
                        sizeData = array;
                        break;
                    }
                }
            } else
            {
                noSelectSize = true;
            }
        }

        if (sizeData != null)
        {
            len = sizeData.length();
        }

        TextView sizeTitleTxt = propertyLayout.findViewWithTag(String.valueOf(601));
        if (sizeTitleTxt != null)
        {
            if (len == 0 && noSelectSize)
            {
                noSelectSize = false;
                context.showView(sizeTitleTxt);
            } else
            {
                context.hideView(sizeTitleTxt, true);
            }
        }

        LinearLayout sizeDataLayout = null;

        TextView valueTV = null;
        for (int i = 0; i < len; i++)
        {
            JSONObject jsonObject = sizeData.optJSONObject(i);
            if (jsonObject != null)
            {
                if (i == 0)
                {
                    sizeDataLayout = propertyLayout.findViewWithTag(String.valueOf(501));
                    TextView sizeTxt = sizeDataLayout.findViewById(R.id.size_txt);
                    sizeTxt.setText(String.format("%s %s", context.id2String(R.string.cart_sizing_chart), jsonObject.optString("value")));
                }
                sizeDataLayout = propertyLayout.findViewWithTag(String.valueOf(i + 2000));
                valueTV = sizeDataLayout.findViewById(R.id.size_value_txt);
                valueTV.setText("");
                valueTV.setText(jsonObject.optString("value"));
            }
        }


        ColorStateList orange = AppUtil.getColorStateList(R.color.orange);
        ColorStateList white = AppUtil.getColorStateList(R.color.white);
        ColorStateList dark = AppUtil.getColorStateList(R.color.color_33);
        ColorStateList litght = AppUtil.getColorStateList(R.color.lightgray);

        for(FbkSKUBtn skuBtn:fbkSKUBtnArray){
            // With no button passed, every SKU is drawn unselected.
            if(selectBtn==null){
                skuBtn.btn.setTextColor(dark);
                skuBtn.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                skuBtn.btn.getPaint().setFakeBoldText(false);
            }else {

                // A button is drawn selected only when a SKU is chosen and it is the very same
                // button object that was passed in.
                if(selectSkuObject!=null&&selectBtn==skuBtn){
                    skuBtn.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                    skuBtn.btn.setTextColor(white);
                    skuBtn.btn.getPaint().setFakeBoldText(true);
                }else {
                    skuBtn.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                    skuBtn.btn.setTextColor(dark);
                    skuBtn.btn.getPaint().setFakeBoldText(false);
                }
            }

            boolean haveProductWith = quantitySKUs.contains(skuBtn.obj.optString("skuKey"));//库存中有这个商品

            skuBtn.mainLayout.setEnabled(haveProductWith);

            if (!skuBtn.mainLayout.isEnabled())
            {
                skuBtn.btn.setTextColor(litght);
            }
        }
    }

    /**
     * Refreshes price and picker for a new SKU list. Without attribute rows and with a SKU chosen,
     * only its stock is shown. Otherwise a lone in-stock SKU is auto-picked, the FBK buttons are
     * reset, and the pick is resolved again.
     */
    private void updatePopViewData(){
        updateSkuInfo2();
        if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject))
        {
            //无SKU属性
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
            popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
        } else
        {
            if (!AppUtil.isNull(productSkuData))
            {
                selectSkuBtnsIfOnlyOneAvaiableSku();
                if(productSkuData.optInt("fbkValue")==1){
                    updateFBKSKUBtn(null);
                }
                tryUpdateSelectSkuItem();
            }
        }
    }

    /**
     * 如果只有一个可购的SKU, 就自动选取该SKU
     */
    private void selectSkuBtnsIfOnlyOneAvaiableSku()
    {
        // Auto-picks only when the list holds exactly one SKU and its quantity is positive;
        // minimumQuantity is not consulted here. Its skuKey pairs are mapped attribute id to value
        // id.
        if (AppUtil.isNull(productSKUList))
        {
            return;
        }
        if (!(productSKUList.length() == 1))
        {
            return;
        }

        JSONObject firstSKU = productSKUList.optJSONObject(0);
        if (firstSKU.optLong("quantity") <= 0)
        {
            return;
        }

        String skuKey = firstSKU.optString("skuKey");
        String[] sKs = StringUtils.split(skuKey, "|");
        String[] ss;
        Map<String, String> skuKey2Ids = new HashMap<>();
        for (int i = 0; sKs != null && i < sKs.length; i++)
        {
            ss = StringUtils.split(sKs[i], ":");
            if (ss != null && ss.length == 2)
            {
                skuKey2Ids.put(ss[0], ss[1]);
            }
        }

        if (skuKey2Ids.size() == 0)
        {
            return;
        }

        Map<String, SKUBtn> containerId2BtnsOfFirstSKU = new HashMap<>();
        {
            int containerId = 0;
            String skuAttributeId, valueId;
            // For each attribute row, the button whose skuAttributeId maps to its own valueId in
            // that SKU's key is stored under the row's key.
            for (Iterator<List<SKUBtn>> iter = skuBtnArrayContainers.iterator(); iter.hasNext(); )
            {
                List<SKUBtn> container = iter.next();
                String containerIdStr = String.format("%d", containerId);
                for (Iterator<SKUBtn> iter2 = container.iterator(); iter2.hasNext(); )
                {
                    SKUBtn skuBtn = iter2.next();
                    skuAttributeId = skuBtn.obj.optString("skuAttributeId");
                    valueId = skuBtn.obj.optString("valueId");
                    if (StringUtils.isNotBlank(valueId) && StringUtils.equals(skuKey2Ids.get(skuAttributeId), valueId))
                    {
                        containerId2BtnsOfFirstSKU.put(containerIdStr, skuBtn);
                        break;
                    }
                }
                containerId++;
            }

            // Only when every row found its button is the pick map replaced by the new map and the
            // SKU made current. A partial match leaves the existing picks untouched.
            if (containerId2BtnsOfFirstSKU.size() == skuBtnArrayContainers.size())
            {
                selectSkuBtns = containerId2BtnsOfFirstSKU;
                selectSkuObject = firstSKU;
            }
        }
    }

    /**
     * Draws the given button selected if any picked button shares its valueId, and plain
     * otherwise. With no picks it does nothing.
     */
    private void updateNormalSKUBtn(SKUBtn selectBtn)
    {
        if (selectSkuBtns.size() <= 0)
        {
            return;
        }
        ColorStateList orange = AppUtil.getColorStateList(R.color.orange);
        ColorStateList white = AppUtil.getColorStateList(R.color.white);
        ColorStateList dark = AppUtil.getColorStateList(R.color.color_33);
        ColorStateList litght = AppUtil.getColorStateList(R.color.lightgray);
        Collection<SKUBtn> selectedBtns = selectSkuBtns.values();

        if (selectedBtns != null && selectedBtns.size() > 0)
        {
            SKUBtn skuBtnItem = null;
            Iterator<SKUBtn> iter = selectedBtns.iterator();
            while (iter.hasNext())
            {
                skuBtnItem = iter.next();

                if (StringUtils.equals(skuBtnItem.obj.optString("valueId"), selectBtn.obj.optString("valueId")))
                {
                    selectBtn.btn.setTextColor(white);
                    selectBtn.btn.getPaint().setFakeBoldText(true);
                    selectBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
                    break;
                } else
                {
                    selectBtn.btn.setTextColor(dark);
                    selectBtn.btn.getPaint().setFakeBoldText(false);
                    selectBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
                }
            }
        }
    }
}
