/*
 * Shows a popup where the shopper picks a product variant (SKU), a shipping method and a quantity,
 * and passes the result to a ConfirmSKUListener on confirm. The constructor loads the wholesale
 * price ladder. initDatas then picks the SKU list for the current shipping method and a
 * preselected SKU. initPop builds either one flat button per SKU (when fbkValue is 1) or one
 * button grid per attribute plus a shipping row. Attribute taps edit selectSkuBtns, recompute
 * which buttons still lead to a purchasable SKU, and resolve selectSkuObject once every attribute
 * has a value; shipping taps swap productSKUList and rebuild the grids. selectSkuObject,
 * selectSkuObjectQuantity, productSKUList and selectSkuBtns are shared by all these paths, so a
 * refresh reads whatever the previous step left there.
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
import android.view.WindowManager;
import android.widget.Button;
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
 * A PopupWindow that is also the click listener for its own close, confirm, plus, minus, quantity
 * and image views; onClick switches on the view id.
 */
public class CartSKUPop extends PopupWindow implements View.OnClickListener {

	/**
	 * Host screen. It is used to inflate rows, read dimensions and strings, load images, show
	 * toasts, open other screens and dim its own window.
	 */
	BaseT context;
	private View view;
	GifImageView productImg;
	TextView popPriceTxt, transTypeTxt, popQuantityTxt, amountTitleTxt, buyTxt,addTxt,reduceTxt,wholeSaleTpsTxt;
	/**
	 * Holds the chosen quantity as text. The watcher, the plus and minus handlers, stock clamping
	 * and price lookups all parse it with Integer.parseInt or Long.parseLong, so it is expected to
	 * contain digits only.
	 */
	TextView numTxt;
	LinearLayout propertyLayout;
	// 运送方式
	LinearLayout transportationLayout;
	Button closeBtn;

	/**
	 * Maps an attribute value id (valueId) to an array of size rows; updateSKUBtn looks rows up by
	 * the valueId of a selected button.
	 */
	private JSONObject sizeData;
	/**
	 * Rows taken from the first key of sizeData. Only their count and their "key" labels are used,
	 * to build the columns of the size table.
	 */
	private JSONArray sizeMetaData;
	/**
	 * skuAttributeSet lists the attributes the shopper must choose; when it is null the product is
	 * handled as a single SKU. transportationTypeList holds the shipping options, each read for
	 * "name", "value" and "transportationTypePriceShow".
	 */
	private JSONArray skuAttributeSet, transportationTypeList;
	// 选择的是哪个种SKU
	private JSONObject selectSkuObject;
	// 选择的运送方式详情
	private JSONObject selectTransportationType, selectedProduct;
	/**
	 * SKUs of the current shipping method, each read for "id", "skuKey", "quantity" and display
	 * fields. It is replaced from productSKUMapData when the shipping method changes.
	 */
	private JSONArray productSKUList;
	/**
	 * Maps a shipping method value to the array of SKUs offered with that method.
	 */
	private JSONObject productSKUMapData;
	/**
	 * One list of attribute buttons per entry of skuAttributeSet, in the same order. Its size is
	 * the number of choices needed before a SKU can be resolved.
	 */
	private List<List<SKUBtn>> skuBtnArrayContainers = new ArrayList<>();
	// 记录哪些SKU 配置被选 key = 第几种配置分类 eg.颜色 尺寸
	private Map<String, SKUBtn> selectSkuBtns = new HashMap<>();
	// 选择的SKU库存
	private long selectSkuObjectQuantity;
	private ConfirmSKUListener selectListener;
	/**
	 * One-shot flag for the "select size" hint. Showing the hint sets it to false, and
	 * updateSKUBtn sets it back to true when no selected value has size rows.
	 */
	private boolean noSelectSize = true;
	// 运送方式的按钮SKUBtn集合
	private List<SKUBtn> transportationTypeBtnArray = new ArrayList<>();
	// 默认展示的运送方式
	private String defaultTransportationType;
	// 默认展示的运送方式的SKUBtn
	private SKUBtn defaultSelectTransportationTypeBtn;
	// FBK SKUID 集合
	private List<Long> fbkSkuIdList;
	// FBK sku按钮集合
	private List<FbkSKUBtn> fbkSKUBtnArray;
	// 产品SKU数据
	private JSONObject productSkuData;
	// 默认展示的FBK按钮的SKUBtn
	private FbkSKUBtn defaultSelectFbkBtn;

	/**
	 * Call order matters here. The ladder must be loaded before initPop, whose price refresh calls
	 * compareCountPrice, and initDatas must run before initPop, which reads productSKUList and
	 * selectSkuObject. selectedProduct is read directly in many places, so it must not be null.
	 */
	public CartSKUPop(BaseT context, JSONObject productSkuData, JSONObject selectedProduct,
			ConfirmSKUListener selectListener) {
		super(context);
		this.context = context;
		this.selectListener = selectListener;
		this.selectedProduct = selectedProduct;
		fbkSKUBtnArray = new ArrayList<>();
		fbkSkuIdList = new ArrayList<>();
		this.productSkuData = productSkuData;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.cart_sku_pop_view, null);
		setContentView(view);

		productImg = view.findViewById(R.id.product_img);
		popPriceTxt = view.findViewById(R.id.product_price_txt);
		transTypeTxt = view.findViewById(R.id.trans_type_txt);
		popQuantityTxt = view.findViewById(R.id.product_quantity_txt);
		amountTitleTxt = view.findViewById(R.id.amount_title_txt);
		buyTxt = view.findViewById(R.id.product_confirm_buy_btn);
		addTxt = view.findViewById(R.id.tv_add);
		reduceTxt = view.findViewById(R.id.tv_reduce);
		wholeSaleTpsTxt = view.findViewById(R.id.whole_sale_tips_txt);
		numTxt = view.findViewById(R.id.tv_num);
		propertyLayout = view.findViewById(R.id.product_property_layout);
		transportationLayout = view.findViewById(R.id.product_transportation_layout);
		closeBtn = view.findViewById(R.id.close_btn);
		closeBtn.setOnClickListener(this);
		buyTxt.setOnClickListener(this);
		addTxt.setOnClickListener(this);
		reduceTxt.setOnClickListener(this);
		numTxt.setOnClickListener(this);
		productImg.setOnClickListener(this);
		setWidth(ScreenUtils.getScreenWidth());
		// The popup is focusable so its buttons and quantity get input, and touches outside it
		// dismiss it. A background drawable is set alongside outside-touch dismissal, and color 0
		// keeps that background fully transparent.
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(0));
		// The host window is dimmed to 30% opacity here, at construction rather than when the
		// popup is shown; the dismiss listener restores alpha 1.
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.3f;
		context.getWindow().setAttributes(lp);
		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = context.getWindow().getAttributes();
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
			}
		});
		// FBK SKU ids are parsed as longs. initFBKAttributes compares each SKU's numeric id
		// against this list to decide whether to show the FBK flag; optLong turns a non-numeric
		// entry into 0.
		if (!AppUtil.isNull(productSkuData)) {
			JSONArray fbkSkuIdArray = productSkuData.optJSONArray("fbkSkuIdList");
			fbkSkuIdList.clear();
			for (int i = 0; fbkSkuIdArray != null && i < fbkSkuIdArray.length(); i++) {
				fbkSkuIdList.add(fbkSkuIdArray.optLong(i));
			}
		}
		initWholeSalePrice();
		initDatas();
		initPop();
	}

	/**
	 * 处理SKU 数据
	 */
	private void initDatas() {
		// Shipping method precedence: the product's saved transportationType, otherwise the data's
		// defaultShowTransportationType. The SKU list is chosen by selectTransportationType's
		// value when one is set, otherwise by this default, and in the constructor it is not yet
		// set. productSkuMap must be present whenever productSkuData is.
		if (!AppUtil.isNull(productSkuData)) {
			// skuAttributeSet
			skuAttributeSet = productSkuData.optJSONArray("skuAttributeSet");
			// 运送方式
			transportationTypeList = productSkuData.optJSONArray("transportationTypeSelect");
			defaultTransportationType = selectedProduct.optString("transportationType");
			if (StringUtils.isBlank(defaultTransportationType)) {
				defaultTransportationType = productSkuData.optString("defaultShowTransportationType");
			}
			productSKUMapData = productSkuData.optJSONObject("productSkuMap");
			productSKUList = productSKUMapData.optJSONArray(
					!AppUtil.isNull(selectTransportationType) ? selectTransportationType.optString("value")
							: defaultTransportationType);
		}
		// With no attributes there is nothing to choose, so the first SKU is preselected; the
		// skuId match below can still replace it.
		if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList)) {
			// 单一SKU 返回数据的第一个就是有效的SKU
			selectSkuObject = productSKUList.optJSONObject(0);
		}
		// Only the first key of sizeData is read here, to learn the size table's columns. The rows
		// for each value are looked up later by valueId in updateSKUBtn.
		sizeData = productSkuData.optJSONObject("sizeData");
		if (sizeData != null && sizeData.length() > 0) {
			Iterator<String> keys = sizeData.keys();
			if (keys.hasNext()) {
				String key = keys.next();
				sizeMetaData = sizeData.optJSONArray(key);
			}
		}
		// The SKU whose id equals the product's skuId becomes the preselection and overrides the
		// first-SKU fallback. If several SKUs match, the last one wins.
		for (int i = 0; productSKUList != null && i < productSKUList.length(); i++) {
			JSONObject skuObject = productSKUList.optJSONObject(i);
			if (skuObject.optString("id").equals(selectedProduct.optString("skuId"))) {
				selectSkuObject = skuObject;
			}
		}
	}

	/**
	 * 初始化弹窗
	 */
	private void initPop() {
		// The watcher styles the stepper. Minus turns plain white at quantity 1 and plus turns
		// plain white at a quantity equal to selectSkuObjectQuantity; otherwise both use the
		// selector drawable. Example: with stock 5, the text "5" whitens plus, while "3" leaves
		// both active. It fires on each text change, including the setText just below, when
		// selectSkuObjectQuantity is still 0.
		numTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (1 == Integer.parseInt(s.toString())) {
					reduceTxt.setBackgroundColor(context.getResources().getColor(R.color.white));
				} else {
					reduceTxt.setBackgroundResource(R.drawable.btn_minus_selector);
				}
				if (selectSkuObjectQuantity == Integer.parseInt(s.toString())) {
					addTxt.setBackgroundColor(context.getResources().getColor(R.color.white));
				} else {
					addTxt.setBackgroundResource(R.drawable.btn_minus_selector);
				}
			}
		});
		// Starts from the quantity saved on the product (stockSelected), or 1 when that is blank.
		numTxt.setText(StringUtils.isNotBlank(selectedProduct.optString("stockSelected"))?selectedProduct.optString("stockSelected"):"1");
		// Image choice: the preselected SKU's skuImage, otherwise the product images via
		// setDefaultSkuPopImage.
		if (selectSkuObject != null) {
			String productImage = selectSkuObject.optString("skuImage");
			if (StringUtils.isNotBlank(productImage)) {
				context.displayGifWithGlide(context, productImg, productImage);

			} else {
				setDefaultSkuPopImage();
			}
		} else {
			setDefaultSkuPopImage();
		}
		// fbkValue 1 switches to a flat list in which each button is a whole SKU; here the default
		// button is highlighted and the header is filled from the preselected SKU. Other products
		// get one grid per attribute, whose refresh fills the header through initSKUInfo, followed
		// by the shipping-method row.
		if (!AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") == 1) {
			initFBKAttributes();
			updateFBKSKUBtn(defaultSelectFbkBtn);
			if (selectSkuObject != null) {
				updateFbkSkuInfo(selectSkuObject);
			}
		} else {
			initAttributes();
			initTransportationType();
		}
	}

	/**
	 * 初始化弹窗
	 */
	private void initPop2() {
		numTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (1 == Integer.parseInt(s.toString())) {
					reduceTxt.setBackgroundColor(context.getResources().getColor(R.color.white));
				} else {
					reduceTxt.setBackgroundResource(R.drawable.btn_minus_selector);
				}
				if (selectSkuObjectQuantity == Integer.parseInt(s.toString())) {
					addTxt.setBackgroundColor(context.getResources().getColor(R.color.white));
				} else {
					addTxt.setBackgroundResource(R.drawable.btn_minus_selector);
				}
			}
		});
		numTxt.setText(StringUtils.isNotBlank(selectedProduct.optString("stockSelected"))?selectedProduct.optString("stockSelected"):"1");
		if (selectSkuObject != null) {
			String productImage = selectSkuObject.optString("skuImage");
			if (StringUtils.isNotBlank(productImage)) {
				context.displayGifWithGlide(context, productImg, productImage);

			} else {
				setDefaultSkuPopImage();
			}
		} else {
			setDefaultSkuPopImage();
		}
		initAttributes();
	}

	/**
	 * 初始化属性 不包括fbk
	 */
	private void initAttributes() {
		// Rebuilds one property row per attribute. Buttons are placed by hand in a FrameLayout as
		// a wrapping flow: w serves as both outer margin and gap, h as button height, and maxWidth
		// is the screen width minus w.
		propertyLayout.removeAllViews();
		int len = 0;
		int w = context.getDimen(R.dimen.common_15);
		int maxWidth = ScreenUtils.getScreenWidth() - w;
		int sp = (int) context.getResources().getDimension(R.dimen.common_10);
		int h = context.getDimen(R.dimen.search_item_height);
		skuBtnArrayContainers.clear();
		len = skuAttributeSet != null ? skuAttributeSet.length() : 0;
		for (int i = 0; i < len; i++) {
			View nView = context.inflateView(R.layout.m0_product_detail_property);
			TextView attriNameTxt = (TextView) ViewHolder.get(nView, R.id.product_property_name_txt);
			TextView attriDescTxt = (TextView) ViewHolder.get(nView, R.id.product_property_desc_txt);
			TextView sizeCompBtn = (TextView) ViewHolder.get(nView, R.id.product_size_comp_btn);
			FrameLayout mainLayout = (FrameLayout) ViewHolder.get(nView, R.id.product_property_cell_layout);
			LinearLayout sizeDataLayout = (LinearLayout) ViewHolder.get(nView, R.id.product_size_data_layout);
			LinearLayout sizeDataLayout1 = (LinearLayout) ViewHolder.get(nView, R.id.product_size_data_layout1);
			TextView selectSizeTxt = (TextView) ViewHolder.get(nView, R.id.select_size_txt);
			TextView sizeTxt = (TextView) ViewHolder.get(nView, R.id.size_txt);
			attriNameTxt.getPaint().setFakeBoldText(true);
			sizeCompBtn.setVisibility(View.GONE);
			sizeDataLayout.setVisibility(View.GONE);
			JSONObject attriObject = skuAttributeSet.optJSONObject(i);
			boolean containSizeData = attriObject.optBoolean("containSizeData");
			if (containSizeData) {
				sizeCompBtn.setVisibility(View.VISIBLE);
				sizeCompBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Map<String, Object> data = new HashMap<>();
						data.put("title", context.id2String(R.string.cart_sizing_chart));
						data.put("url", productSkuData.optString("sizeDescTarget"));
						data.put("moreType", 2);
						context.openWebView(data);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			}
			attriNameTxt.setText(String.format("Select %s", attriObject.optString("attriName")));
			attriDescTxt.setText(StringUtils.isNotEmpty(attriObject.optString("attriDesc"))
					? String.format(" - %s", attriObject.optString("attriDesc")) : "");
			JSONArray skuValueArray = attriObject.optJSONArray("skuAttributeValues");
			int start_h = w, start_x = w;
			mainLayout.removeAllViews();
			int skuCount = skuValueArray.length();
			List<SKUBtn> skuBtnArray = new ArrayList<>();
			skuBtnArrayContainers.add(skuBtnArray);
			for (int j = 0; j < skuCount; j++) {
				TextView skuBtnTxt = (TextView) context.inflateView(R.layout.m0_product_detail_sku_btn);
				final JSONObject skuObject = skuValueArray.optJSONObject(j);
				String desc = skuObject.optString("valueName");
				skuBtnTxt.setText(desc);
				// The index packs attribute and value as i * 1000 + j, so index / 1000 gives back
				// the attribute. Example: attribute 2, value 5 gives 2005, and 2005 / 1000 = 2.
				// This holds while an attribute has fewer than 1000 values.
				final SKUBtn skuBtn = new SKUBtn(i * 1000 + j, skuBtnTxt, skuObject);
				skuBtnArray.add(skuBtn);
				// Preselection: the chosen SKU's skuKey is parsed into a map from attribute id to
				// value id. A button whose valueId matches is recorded in selectSkuBtns under its
				// attribute index.
				if (selectSkuObject != null) {
					JSONObject skuKeyObject = parseSkuKey2Id(selectSkuObject.optString("skuKey"));
					String attriId = skuKeyObject.optString(skuObject.optString("skuAttributeId"));
					if (attriId.equals(skuObject.optString("valueId"))) {
						int skuDescIndex = skuBtn.index / 1000;// 获取第几种SKU配置分类
						String skuDescIndexStr = String.valueOf(skuDescIndex);
						SKUBtn selectedSKUBtn = selectSkuBtns.get(skuDescIndexStr);
						if (skuBtn.equals(selectedSKUBtn)) {
							List<SKUBtn> btns = skuBtnArrayContainers.get(skuDescIndex);
							if (btns != null && btns.size() == 1) {
								return;
							}
							selectSkuBtns.remove(skuDescIndexStr);
						} else {
							selectSkuBtns.put(skuDescIndexStr, skuBtn);
						}
					}
				}
				skuBtnTxt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						skuBtnTap(skuBtn);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				// Button width is the text width plus w on each side, capped at maxWidth - 2w.
				// Example with screen 1080 and w 45: maxWidth is 1035, and three 290 px buttons
				// start at x 45, 380 and 715. A fourth would end at 1340, which is past 1035, so
				// it wraps to x 45 and y 45 + h + 45.
				int skuOneStringWidth = Math.min(maxWidth - 2 * w, (int) skuBtnTxt.getPaint().measureText(desc) + 2 * w);
				if (start_x + skuOneStringWidth > maxWidth) {
					start_x = w;
					start_h = start_h + h + w;
				}
				android.widget.FrameLayout.LayoutParams param = new android.widget.FrameLayout.LayoutParams(
						skuOneStringWidth, h);
				param.leftMargin = start_x;
				param.topMargin = start_h;
				mainLayout.addView(skuBtnTxt, param);
				start_x = start_x + skuOneStringWidth + w;
				// An attribute with a single value is selected automatically, so the shopper does
				// not have to tap it; skuBtnTap also refuses to deselect it.
				if (1 == skuCount) {
					selectSkuBtns.put(String.valueOf(i), skuBtn);
				}
				// Styles this button against the selections known so far; initSKUInfo later
				// restyles every button through updateSKUBtn once all rows exist.
				updateNormalSKUBtn(skuBtn);
			}
			// The size table is found later through view tags: 501 on the row, 601 on the hint,
			// and 2000 + column on each cell. findViewWithTag returns the first match, so these
			// lookups reach the first attribute that carries size data.
			if (containSizeData) {// SKUSIZE
				sizeDataLayout.setVisibility(View.VISIBLE);
				nView.setTag(String.valueOf(501));
				selectSizeTxt.setTag(String.valueOf(601));
				sizeDataLayout1.removeAllViews();
				int sizeDataLenght = sizeMetaData != null ? sizeMetaData.length() : 0;
				if (sizeDataLenght > 0) {
					// Columns share the row width evenly. Example: with maxWidth 1035, w 45 and 3
					// size rows, each column is (1035 - 90) / 3 = 315 px. Cells start with only
					// their key label, and updateSKUBtn fills in the values.
					float width = (maxWidth - w * 2) * 1.0f / sizeDataLenght;
					for (int j = 0; j < sizeDataLenght; j++) {
						LinearLayout sizeValueView = (LinearLayout) context
								.inflateView(R.layout.m0_product_detail_size_item);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) width, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.CENTER;
						sizeValueView.setLayoutParams(lp);
						TextView sizeKeyTxt = (TextView) ViewHolder.get(sizeValueView, R.id.size_key_txt);
						TextView sizeValueTxt = (TextView) ViewHolder.get(sizeValueView, R.id.size_value_txt);
						sizeValueView.setTag(String.valueOf(2000 + j));
						JSONObject sizeObject = sizeMetaData.optJSONObject(j);
						sizeKeyTxt.setText(sizeObject.optString("key"));
						sizeValueTxt.setText("");
						sizeDataLayout1.addView(sizeValueView);
					}
				}
			}
			propertyLayout.addView(nView);
		}
		// Runs after every row exists, because it restyles all buttons and fills the header from
		// selectSkuObject.
		initSKUInfo();
	}

	/**
	 * Refreshes the button states. When a SKU is preselected, it records the SKU's stock and fills
	 * the selected-variant label, the voucher price and the in-cart marker. The label and voucher
	 * price are hidden when their text is blank; the marker is hidden when the SKU id is not in
	 * the app's cart SKU collection.
	 */
	private void initSKUInfo() {
		updateSKUBtn();
		if (!AppUtil.isNull(selectSkuObject)) {
			selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
			if (StringUtils.isNotBlank(selectSkuObject.optString("transeSkuKeyShow"))) {
				context.showViewWithHeaderById(view, R.id.select_product_sku_txt);
				context.addTextViewByIdAndStr(view, R.id.select_product_sku_txt,
						String.format("%s: %s", context.id2String(R.string.product_detail_selected),
								selectSkuObject.optString("transeSkuKeyShow")));
			} else {
				context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
			}

			if (StringUtils.isNotBlank(selectSkuObject.optString("afterDiscountValueShow"))) {
				context.showViewWithHeaderById(view, R.id.price_use_voucher_txt);
				context.addTextViewByIdAndStr(view, R.id.price_use_voucher_txt,
						selectSkuObject.optString("afterDiscountValueShow"));
			} else {
				context.hideViewWithHeaderById(view, R.id.price_use_voucher_txt, true);
			}
			if (App.getInstance().getCartItemSkus() != null
					&& App.getInstance().getCartItemSkus().contains(selectSkuObject.optString("id"))) {
				context.showViewWithHeaderById(view, R.id.item_in_cart_txt);
			} else {
				context.hideViewWithHeaderById(view, R.id.item_in_cart_txt, true);
			}

			// Products without attributes and non-wholesale products show the SKU's
			// priceUnionShow. Wholesale products look up the ladder with the smaller of stock and
			// entered quantity, so stock 3 with quantity 5 uses count 3.
			if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
			} else {
				if(selectedProduct.optBoolean("isWholesale")){
					compareCountPrice((int)selectSkuObjectQuantity < Integer.parseInt(context.tvTxt(numTxt)) ? (int)selectSkuObjectQuantity : Integer.parseInt(context.tvTxt(numTxt)),popPriceTxt);
				}else {
					popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
				}
			}
			}
	}

	/**
	 * Turns a skuKey such as "12:34|56:78" into {"12":"34","56":"78"}. Segments that do not split
	 * into exactly two parts on ':' are dropped, and a null or empty key yields an empty object.
	 */
	private JSONObject parseSkuKey2Id(String skuKey) {
		String[] parseArray = StringUtils.split(skuKey, "|");
		JSONObject skuKeyObject = new JSONObject();
		if (parseArray != null && parseArray.length > 0) {
			for (int i = 0; i < parseArray.length; i++) {
				String[] keyValue = parseArray[i].split(":");
				if (keyValue != null && keyValue.length == 2) {
					AppUtil.addKeyValue2JsonObject(skuKeyObject, keyValue[0], keyValue[1]);
				}
			}
		}
		return skuKeyObject;
	}

	/**
	 * Tapping the selected value of an attribute clears it, unless that attribute has only one
	 * value; tapping another value replaces the choice. Availability is recomputed before the SKU
	 * is resolved, so both steps see the new selectSkuBtns.
	 */
	private void skuBtnTap(SKUBtn skuBtn) {
		int skuDescIndex = skuBtn.index / 1000;// 获取第几种SKU配置分类
		String skuDescIndexStr = String.valueOf(skuDescIndex);
		SKUBtn selectedSKUBtn = selectSkuBtns.get(skuDescIndexStr);
		if (skuBtn != null && skuBtn.equals(selectedSKUBtn)) {
			List<SKUBtn> btns = skuBtnArrayContainers.get(skuDescIndex);
			if (btns != null && btns.size() == 1) {
				return;
			}
			selectSkuBtns.remove(skuDescIndexStr);
		} else {
			selectSkuBtns.put(skuDescIndexStr, skuBtn);
		}
		updateSKUBtn();
		tryUpdateSelectSkuItem();
	}

	/**
	 * Step one collects the skuKeys that can be bought. When minimumQuantity is above 1, a SKU
	 * needs at least that much stock; otherwise any positive stock will do. Example: with minimum
	 * 3, stock 2 is excluded; with minimum 0 or 1, stock 1 is included.
	 */
	private void updateSKUBtn() {
		List<String> canUseSkuKeyArray = new ArrayList<>();
		for (int i = 0; productSKUList != null && i < productSKUList.length(); i++) {
			JSONObject skuObject = productSKUList.optJSONObject(i);
			long quantity = skuObject.optLong("quantity");
			if (selectedProduct.optLong("minimumQuantity") > 1) {
				if (quantity >= selectedProduct.optLong("minimumQuantity"))
					canUseSkuKeyArray.add(skuObject.optString("skuKey"));
			} else {
				if (quantity > 0) {
					canUseSkuKeyArray.add(skuObject.optString("skuKey"));
				}
			}
		}

		// Picks the size rows of the first selected value that has any in sizeData. selectSkuBtns
		// is a HashMap, so when several selected values have rows, the one used depends on its
		// iteration order.
		JSONArray sizeMetaDataArray = null;
		Collection<SKUBtn> selectSKUBtnvalues = selectSkuBtns.values();
		if (selectSKUBtnvalues != null) {
			if (selectSKUBtnvalues.size() > 0) {
				for (SKUBtn skuBtn : selectSKUBtnvalues) {
					final String sizeDataKey = skuBtn.obj.optString("valueId");// sizeData
					sizeMetaDataArray = sizeData != null ? sizeData.optJSONArray(sizeDataKey) : null;
					if (sizeMetaDataArray != null)
						break;
					noSelectSize = true;
				}
			} else
				noSelectSize = true;
		}
		int sizeMetaDataArrayLen = sizeMetaDataArray == null ? 0 : sizeMetaDataArray.length();
		// The hint (tag 601) is shown when no rows were found and the flag allows it. Showing it
		// clears the flag, so the next refresh hides the hint unless the loop above has reset the
		// flag.
		TextView selectSizeTxt = (TextView) propertyLayout.findViewWithTag(String.valueOf(601));
		if (selectSizeTxt != null) {
			if (sizeMetaDataArrayLen == 0 && noSelectSize) {
				noSelectSize = false;
				context.showView(selectSizeTxt);
			} else {
				context.hideView(selectSizeTxt, true);
			}
		}
		// Row values go into the cells tagged 2000 + i, and the first row's value is also added to
		// the sizing-chart label. Each index needs its own cell, so a value's row array should not
		// be longer than the number of columns built from sizeMetaData.
		for (int i = 0; i < sizeMetaDataArrayLen; i++) {
			JSONObject skuObject = sizeMetaDataArray.optJSONObject(i);
			if (skuObject != null) {
				if (i == 0) {
					LinearLayout topLayout = (LinearLayout) propertyLayout.findViewWithTag(String.valueOf(501));
					TextView sizeTxt = (TextView) topLayout.findViewById(R.id.size_txt);
					sizeTxt.setText(
							String.format("%s %s", context.id2String(R.string.cart_sizing_chart), skuObject.optString("value")));
				}
				LinearLayout layout = (LinearLayout) propertyLayout.findViewWithTag(String.valueOf((2000 + i)));
				TextView sizeValueTxt = (TextView) layout.findViewById(R.id.size_value_txt);
				sizeValueTxt.setText("");
				sizeValueTxt.setText(skuObject.optString("value"));
			}
		}
		ColorStateList orangeClr = AppUtil.getColorStateList(R.color.orange);
		ColorStateList enableBtnTextClr = AppUtil.getColorStateList(R.color.white);
		ColorStateList unselectedBtnTextClr = AppUtil.getColorStateList(R.color.color_33);
		ColorStateList disabledBtnClr = AppUtil.getColorStateList(R.color.lightgray);
		int index = 0;
		// Step three restyles every attribute. For an unselected button, the copy selectSkuBtns_
		// holds the other attributes' choices plus this button, and the button stays enabled only
		// if some purchasable skuKey contains all of them. Example: with Red chosen for attribute
		// 0, button L of attribute 1 is tested as {Red, L}; if no in-stock skuKey has both pairs,
		// L is greyed out.
		for (List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
			String skuDescIndex = String.valueOf(index);
			SKUBtn selectedSKUBtn = selectSkuBtns.get(skuDescIndex);
			Map<String, SKUBtn> selectSkuBtns_ = new HashMap<>();
			selectSkuBtns_.putAll(selectSkuBtns);
			if (selectedSKUBtn != null) {
				selectSkuBtns_.remove(skuDescIndex);
			}
			for (SKUBtn skuBtn : skuBtnArray) {
				// The selected button is enabled and highlighted without a stock check, so the
				// shopper can still tap it to deselect it.
				if (selectedSKUBtn != null && selectedSKUBtn.equals(skuBtn)) {
					skuBtn.btn.setEnabled(true);
					skuBtn.btn.setTextColor(enableBtnTextClr);
					skuBtn.btn.getPaint().setFakeBoldText(true);
					skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
				} else {
					skuBtn.btn.setTextColor(unselectedBtnTextClr);
					skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
					skuBtn.btn.getPaint().setFakeBoldText(false);
					// 与其他已选配置组合后无可用库存的按钮置灰
					selectSkuBtns_.put(skuDescIndex, skuBtn);
					skuBtn.btn.setEnabled(haveProductWith(selectSkuBtns_, canUseSkuKeyArray));
					selectSkuBtns_.remove(skuDescIndex);
				}
				if (!skuBtn.btn.isEnabled())
					skuBtn.btn.setTextColor(disabledBtnClr);
			}
			index++;
		}
	}

	/**
	 * Each chosen button becomes "attributeId:valueId". With one attribute, the skuKey must equal
	 * the first pair exactly. With several attributes, the skuKey is split on '|' and must contain
	 * every pair: key "1:10|2:20" matches ["2:20"] but not ["1:11"]. With no attributes this
	 * returns false. The buttons' skuAttributeId values must use the same ids that appear in
	 * skuKey.
	 */
	private boolean haveProductWith(Map<String, SKUBtn> selectSkuBtns, List<String> canSkuKeyArray) {
		int skuTypeNumber = skuBtnArrayContainers.size();
		List<String> selectSkuIdKeyArray = new ArrayList<>();
		for (Map.Entry<String, SKUBtn> entry : selectSkuBtns.entrySet()) {
			SKUBtn value = entry.getValue();
			selectSkuIdKeyArray
					.add(String.format("%s:%s", value.obj.optString("skuAttributeId"), value.obj.optString("valueId")));
		}
		for (String skuKey : canSkuKeyArray) {
			boolean b;
			if (skuTypeNumber == 1 && selectSkuIdKeyArray.size() > 0) {
				b = (skuKey+"").equals((selectSkuIdKeyArray.get(0)+""));
				if (b) {
					return true;
				}
			} else if (skuTypeNumber > 1) {
				String[] parseArray = StringUtils.split(skuKey, "|");
				List<String> keyIdArray = new ArrayList<>();
				for (int i = 0; parseArray != null && i < parseArray.length; i++) {
					keyIdArray.add(parseArray[i]);
				}
				if (keyIdArray.containsAll(selectSkuIdKeyArray)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears the SKU first, then resolves one only when every attribute has a choice, by an exact
	 * match of getSkuIdText against skuKey. A partial choice leaves selectSkuObject null and takes
	 * the reset branch below. The skuKey from the data must therefore use the same sorted order
	 * that getSkuIdText produces.
	 */
	private void tryUpdateSelectSkuItem() {
		selectSkuObject = null;
		if (skuBtnArrayContainers.size() > 0 && selectSkuBtns.size() == skuBtnArrayContainers.size()) {
			String skuIdText = getSkuIdText();
			for (int i = 0; productSKUList != null && i < productSKUList.length(); i++) {
				JSONObject sku2Object = productSKUList.optJSONObject(i);
				if (skuIdText.equals(sku2Object.optString("skuKey"))) {
					selectSkuObject = sku2Object;
					break;
				}
			}
		}
		if (!AppUtil.isNull(selectSkuObject)) {
			context.showViewWithHeaderById(view, R.id.select_product_sku_txt);
			context.addTextViewByIdAndStr(view, R.id.select_product_sku_txt,
					String.format("%s: %s", context.id2String(R.string.product_detail_selected),
							selectSkuObject.optString("transeSkuKeyShow")));

			if (StringUtils.isNotBlank(selectSkuObject.optString("afterDiscountValueShow"))) {
				context.showViewWithHeaderById(view, R.id.price_use_voucher_txt);
				context.addTextViewByIdAndStr(view, R.id.price_use_voucher_txt,
						selectSkuObject.optString("afterDiscountValueShow"));
			} else {
				context.hideViewWithHeaderById(view, R.id.price_use_voucher_txt, true);
			}
			if (App.getInstance().getCartItemSkus() != null
					&& App.getInstance().getCartItemSkus().contains(selectSkuObject.optString("id"))) {
				context.showViewWithHeaderById(view, R.id.item_in_cart_txt);
			} else {
				context.hideViewWithHeaderById(view, R.id.item_in_cart_txt, true);
			}

			// Stock is stored here, before the price and stepper logic below read it.
			selectSkuObjectQuantity = selectSkuObject.optLong("quantity");

			if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
			} else {
				if(selectedProduct.optBoolean("isWholesale")){
					compareCountPrice((int)selectSkuObjectQuantity < Integer.parseInt(context.tvTxt(numTxt)) ? (int)selectSkuObjectQuantity : Integer.parseInt(context.tvTxt(numTxt)),popPriceTxt);
				}else {
					popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
				}
			}

			String productImage = selectSkuObject.optString("skuImage");
			if (StringUtils.isNotBlank(productImage)) {
				context.displayGifWithGlide(context, productImg, productImage);
			} else {
				setDefaultSkuPopImage();
			}
			popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));

			// Clamps the entered quantity to the new SKU's stock, so quantity 5 with stock 3
			// becomes 3.
			if (Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity) {
				numTxt.setText("" + selectSkuObjectQuantity);
			}
		} else {
			// With no resolved SKU, the stock text and the selected, in-cart and voucher labels
			// are cleared, and the product's default image returns.
			popQuantityTxt.setText("");
			context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
			context.hideViewWithHeaderById(view, R.id.item_in_cart_txt, true);
			context.hideViewWithHeaderById(view, R.id.price_use_voucher_txt, true);
			if (!AppUtil.isNull(skuAttributeSet) && AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(context.tvTxt(R.id.product_price_txt));
			}
			setDefaultSkuPopImage();
		}
	}

	/**
	 * Wholesale ladder: maps the minimum quantity of each tier to its display price. numberList
	 * keeps the same thresholds for compareCountPrice.
	 */
	private Map<Integer,String> priceMap = new LinkedHashMap<Integer, String>();
	private List<Integer> numberList = new ArrayList<>();
	/***
	 * 保存阶梯价
	 */
	private void initWholeSalePrice(){
		// The ladder is read from the last entry to the first, so when two tiers share a
		// threshold, the entry nearer the start of the array keeps its price in priceMap. Order
		// does not matter to compareCountPrice, which takes the largest qualifying threshold.
		JSONArray wholeSaleAry = selectedProduct.optJSONArray("wholesalePriceLadder");
		if(AppUtil.isNull(wholeSaleAry))
			return;
		priceMap.clear();
		numberList.clear();
		for(int i=wholeSaleAry.length()-1;i>=0;i--){
			JSONObject item = wholeSaleAry.optJSONObject(i);
			priceMap.put(item.optInt("number"), item.optString("price"));
			numberList.add(item.optInt("number"));
		}
	}

	/***
	 * 比较数量大小
	 * @param count
	 * @param priceTxt 价格控件对象
	 */
	private void compareCountPrice(int count , TextView priceTxt){
		// Shows the price of the highest tier whose threshold is at most count. Example: tiers 1 →
		// "$5", 10 → "$4" and 50 → "$3" with count 12 give candidates 1 and 10, so "$4" is shown.
		// If no tier qualifies, as with count 0, the SKU's own price is shown, or nothing changes
		// when no SKU is chosen. An empty ladder leaves the text as it is.
		if(priceMap.size()==0||numberList.size()==0)
			return;
		List<Integer> tempList = new ArrayList<>();
		for(Integer num : numberList){
			int temp = count - num;
			if(temp >= 0)
				tempList.add(num);
		}
		if(tempList.size() == 0){
			if(!AppUtil.isNull(selectSkuObject))
				priceTxt.setText(selectSkuObject.optString("priceUnionShow"));

		}else{
			priceTxt.setText(priceMap.get(Collections.max(tempList)));
		}
	}


	/**
	 * 默认SKU DESC 图片
	 */
	private void setDefaultSkuPopImage() {
		// Fallback image: productImg, or productImg0 when productImg is blank.
		String productImage = selectedProduct.optString("productImg");
		if (StringUtils.isNotBlank(productImage)) {
			context.displayGifWithGlide(context, productImg, productImage);
		} else {
			context.displayGifWithGlide(context, productImg, selectedProduct.optString("productImg0"));
		}
	}

	/**
	 * Builds the lookup key from selectSkuBtns under the keys "0", "1" and so on, and stops at the
	 * first gap, so only a run of choices starting at attribute 0 is used. Pairs use the
	 * attribute's attriId and are sorted as strings before joining: ["5:9", "12:3"] gives
	 * "12:3|5:9", because '1' sorts before '5'.
	 */
	private String getSkuIdText() {
		int i = 0;
		List<String> skuKeyArray = new ArrayList<>();
		while (true) {
			SKUBtn skuDescBtn = selectSkuBtns.get(String.format("%d", i));
			if (skuDescBtn == null) {
				break;
			}
			JSONObject attriObject = skuAttributeSet.optJSONObject(i);
			skuKeyArray.add(String.format("%s:%s", attriObject.optString("attriId"), skuDescBtn.obj.optString("valueId")));
			i++;
		}
		Collections.sort(skuKeyArray);
		StringBuffer buffer = new StringBuffer();
		for (String string : skuKeyArray) {
			buffer.append(string).append("|");
		}
		return StringUtils.removeEnd(buffer.toString(), "|");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_btn:
			this.dismiss();
			break;
		case R.id.product_confirm_buy_btn:
			// Confirm needs a value for every attribute; otherwise it toasts the missing attribute
			// names and stops. A product without attributes skips this check.
			if (skuBtnArrayContainers.size() > 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
				List<String> errorSkuAttribute = new ArrayList<>();

				// With no selections at all, every attribute is reported. Otherwise an attribute
				// counts as chosen when some selected button's skuAttributeId equals its attriId.
				if (selectSkuBtns.size() == 0 && skuBtnArrayContainers.size() != selectSkuBtns.size()) {
					for (int i = 0; skuAttributeSet != null && i < skuAttributeSet.length(); i++) {
						errorSkuAttribute.add(skuAttributeSet.optJSONObject(i).optString("attriName"));

					}
				} else {
					for (int i = 0; skuAttributeSet != null && i < skuAttributeSet.length(); i++) {
						boolean selected = false;
						for (String key : selectSkuBtns.keySet()) {
							if (selectSkuBtns.get(key).obj.optString("skuAttributeId")
									.equals(skuAttributeSet.optJSONObject(i).optString("attriId"))) {
								selected = true;
								break;
							}
						}
						if (!selected) {
							errorSkuAttribute.add(skuAttributeSet.optJSONObject(i).optString("attriName"));
						}
					}
				}
				// The toast names at most three attributes: "A", "A & B" or "A,B & C"; any further
				// missing attribute is left out of the text.
				if (errorSkuAttribute.size() != 0) {
					if (errorSkuAttribute.size() == 1) {
						context.toast(String.format("%s %s", context.id2String(R.string.product_detail_please_select),
								errorSkuAttribute.get(0)));
					} else if (errorSkuAttribute.size() == 2) {
						context.toast(String.format("%s %s & %s", context.id2String(R.string.product_detail_please_select),
								errorSkuAttribute.get(0), errorSkuAttribute.get(1)));
					} else {
						context.toast(String.format("%s %s,%s & %s", context.id2String(R.string.product_detail_please_select),
								errorSkuAttribute.get(0), errorSkuAttribute.get(1), errorSkuAttribute.get(2)));
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// Even with every attribute chosen, the combination may match no SKU in the current
			// shipping list, which leaves selectSkuObject null.
			if (AppUtil.isNull(selectSkuObject)) {
				context.toast(context.id2String(R.string.product_detail_please_select_sku));
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			if (AppUtil.isNull(productSkuData)) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// The quantity is passed as the raw text shown in numTxt.
			if (selectListener != null) {
				selectListener.confirmSKU(selectedProduct, selectSkuObject, selectTransportationType, numTxt.getText().toString());
			}
			this.dismiss();
			break;
		// Opens the zoom viewer on a single image. With no SKU it shows the product image;
		// otherwise it tries the large SKU image, then the regular SKU image, then the product
		// image.
		case R.id.product_img:
			if(AppUtil.isNull(selectSkuObject)){
				String imgUrl = selectedProduct.optString("productImg");
				Map<String, Object> datas = new HashMap<>();
				datas.put("data", imgUrl);
				datas.put("selectedIndex", 0);
				context.open(PhotoZoomPagerT.class, datas);
			}else {
				String bigImgUrl = selectSkuObject.optString("skuImageBig");
				String mediumImgU = selectSkuObject.optString("skuImage");
				Map<String, Object> datas = new HashMap<>();
				if (StringUtils.isNotBlank(bigImgUrl)) {
					datas.put("data", bigImgUrl);
					datas.put("selectedIndex", 0);
				} else if (StringUtils.isNotBlank(mediumImgU)) {
					datas.put("data", mediumImgU);
					datas.put("selectedIndex", 0);
				}else {
					datas.put("data", selectedProduct.optString("productImg"));
					datas.put("selectedIndex", 0);
				}
				context.open(PhotoZoomPagerT.class, datas);
			}
			break;
		// Plus stops when the quantity already equals the SKU's stock; otherwise it adds 1 and,
		// for products with a wholesale ladder, reprices with the new count. Example: stock 5 and
		// quantity 4 go to 5, and the next tap does nothing.
		case R.id.tv_add:
			String addNum = numTxt.getText().toString();
			if(StringUtils.isNotEmpty(addNum)){
				long sn = Long.parseLong(addNum);
				if(sn==selectSkuObjectQuantity){
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				sn +=1;
				numTxt.setText(sn+"");
				if(!AppUtil.isNull(selectedProduct.optJSONArray("wholesalePriceLadder")))
					compareCountPrice(Integer.parseInt(context.tvTxt(numTxt)),popPriceTxt);
			}
			break;
		case R.id.tv_reduce:
			String reduceNum = numTxt.getText().toString();
			if(StringUtils.isNotEmpty(reduceNum)){
				long sn = Long.parseLong(reduceNum);
				// Reducing stops once the quantity equals minimumQuantity, and never goes below 1.
				if(sn<=1||sn==selectedProduct.optLong("minimumQuantity")){
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				sn-=1;
				numTxt.setText(sn+"");
				// The ladder is consulted with the reduced count, so dropping below a tier
				// threshold switches to the price of the next lower tier.
				if(!AppUtil.isNull(selectedProduct.optJSONArray("wholesalePriceLadder")))
					compareCountPrice((int)sn,popPriceTxt);
			}
			break;
		}
		// Click tracking for the cases that end with break; the early returns above record their
		// own click.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	/**
	 * 改变物流方式按钮背景和价格
	 * 
	 * @param skuBtn
	 */
	private void updateTransportationTypeBtn(SKUBtn skuBtn) {
		// Restyles every shipping button for skuBtn. A null argument resets text colour and weight
		// but leaves backgrounds as they are. A button is highlighted only when it is skuBtn by
		// identity and selectTransportationType is set, and the highlighted button also writes its
		// price to transTypeTxt.
		ColorStateList orangeClr = AppUtil.getColorStateList(R.color.orange);
		ColorStateList enableBtnTextClr = AppUtil.getColorStateList(R.color.white);
		ColorStateList unselectedBtnTextClr = AppUtil.getColorStateList(R.color.color_33);
		ColorStateList disabledBtnClr = AppUtil.getColorStateList(R.color.lightgray);
		for (SKUBtn transportationTypeBtn : transportationTypeBtnArray) {
			if (skuBtn == null) {
				transportationTypeBtn.btn.setTextColor(unselectedBtnTextClr);
				transportationTypeBtn.btn.getPaint().setFakeBoldText(false);
			} else {
				if (selectTransportationType != null && skuBtn == transportationTypeBtn) {
					transportationTypeBtn.btn.setTextColor(enableBtnTextClr);
					transportationTypeBtn.btn.getPaint().setFakeBoldText(true);
					transportationTypeBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
					transTypeTxt.setText(skuBtn.obj.optString("transportationTypePriceShow"));
				} else {
					transportationTypeBtn.btn.setTextColor(unselectedBtnTextClr);
					transportationTypeBtn.btn.getPaint().setFakeBoldText(false);
					transportationTypeBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
				}
			}
		}
	}

	/**
	 * 初始化 运送方式
	 */
	private void initTransportationType() {
		// Builds the shipping row with the same wrapping flow layout as the attribute rows.
		// transportationTypeList is read directly here, so the non-FBK path needs
		// transportationTypeSelect in the data.
		transportationLayout.removeAllViews();
		int len = 0;
		int w = context.getDimen(R.dimen.common_15);
		int maxWidth = ScreenUtils.getScreenWidth() - w;
		int sp = context.getDimen(R.dimen.common_10);
		int h = context.getDimen(R.dimen.search_item_height);
		transportationTypeBtnArray.clear();
		View nView = context.inflateView(R.layout.m0_product_detail_property);
		TextView attriNameTxt = (TextView) ViewHolder.get(nView, R.id.product_property_name_txt);
		TextView attriDescTxt = (TextView) ViewHolder.get(nView, R.id.product_property_desc_txt);
		TextView sizeCompBtn = (TextView) ViewHolder.get(nView, R.id.product_size_comp_btn);
		FrameLayout mainLayout = (FrameLayout) ViewHolder.get(nView, R.id.product_property_cell_layout);
		LinearLayout sizeDataLayout = (LinearLayout) ViewHolder.get(nView, R.id.product_size_data_layout);
		LinearLayout sizeDataLayout1 = (LinearLayout) ViewHolder.get(nView, R.id.product_size_data_layout1);
		TextView selectSizeTxt = (TextView) ViewHolder.get(nView, R.id.select_size_txt);
		TextView sizeTxt = (TextView) ViewHolder.get(nView, R.id.size_txt);
		attriNameTxt.getPaint().setFakeBoldText(true);
		sizeCompBtn.setVisibility(View.GONE);
		sizeDataLayout.setVisibility(View.GONE);
		attriDescTxt.setVisibility(View.GONE);
		attriNameTxt.setText(context.id2String(R.string.product_detail_logistics_methods));
		int start_h = w, start_x = w;
		mainLayout.removeAllViews();
		len = transportationTypeList.length();
		for (int j = 0; j < len; j++) {
			TextView skuBtnTxt = (TextView) context.inflateView(R.layout.m0_product_detail_sku_btn);
			final JSONObject skuValueObject = transportationTypeList.optJSONObject(j);
			String desc = skuValueObject.optString("name");
			String valueDesc = skuValueObject.optString("value");
			skuBtnTxt.setText(desc);
			final SKUBtn skuBtn = new SKUBtn(j + 10000, skuBtnTxt, skuValueObject);
			transportationTypeBtnArray.add(skuBtn);
			// The option whose value equals the default method becomes both the highlighted button
			// and selectTransportationType, which confirmSKU later receives.
			if (StringUtils.equals(valueDesc, defaultTransportationType)) {
				defaultSelectTransportationTypeBtn = skuBtn;
				selectTransportationType = skuValueObject;
			}
			// Restyles inside the loop, so each pass covers the buttons created so far, and after
			// the last pass every button reflects the default. While no default has matched yet,
			// the null argument only resets the text style.
			updateTransportationTypeBtn(defaultSelectTransportationTypeBtn);
			skuBtnTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a method makes it selectTransportationType; tapping the current one
					// keeps it, so a method cannot be deselected. The SKU list is swapped before
					// the buttons are restyled.
					if (selectTransportationType == null) {
						selectTransportationType = skuValueObject;
					} else {
						if (!StringUtils.equals(selectTransportationType.optString("value"),
								skuValueObject.optString("value"))) {
							selectTransportationType = skuValueObject;
						}
					}
					ALog.i("选择的运送方式是:null");
					updateTransportationTypeSkuInfo(selectTransportationType);
					transportationTypeBtnTap(skuBtn);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			int skuOneStringWidth = Math.min(maxWidth - 2 * w, (int) skuBtnTxt.getPaint().measureText(desc) + 2 * w);
			if (start_x + skuOneStringWidth > maxWidth) {
				start_x = w;
				start_h = start_h + h + w;
			}
			android.widget.FrameLayout.LayoutParams param = new android.widget.FrameLayout.LayoutParams(
					skuOneStringWidth, h);
			param.leftMargin = start_x;
			param.topMargin = start_h;
			mainLayout.addView(skuBtnTxt, param);
			start_x = start_x + skuOneStringWidth + w;
			// With one shipping method and no attributes, that button is also stored in
			// selectSkuBtns under "0".
			if (1 == len && AppUtil.isNull(skuAttributeSet)) {
				selectSkuBtns.put(String.valueOf(j), skuBtn);
			}
		}
		transportationLayout.addView(nView);
	}

	/**
	 * 根据运送方式切换Sku
	 * 
	 * @param transportationType
	 */
	private void updateTransportationTypeSkuInfo(JSONObject transportationType) {

		// Switches productSKUList to the chosen method's SKUs and drops the old SKU first, so no
		// SKU from another method survives. A product without attributes whose new list has
		// exactly one SKU gets that SKU selected. The popup is then rebuilt and shows the method's
		// price; a null method only clears the price text.
		if (!AppUtil.isNull(transportationType)) {
			this.selectTransportationType = transportationType;
			productSKUList = productSKUMapData.optJSONArray(transportationType.optString("value"));
			selectSkuObject = null;
			if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList) && productSKUList.length() == 1) {
				selectSkuObject = productSKUList.optJSONObject(0);
			}
			updatePopViewData();
			transTypeTxt.setText(transportationType.optString("transportationTypePriceShow"));
		} else {
			transTypeTxt.setText("");
		}
	}

	private void transportationTypeBtnTap(SKUBtn skuBtn) {
		updateTransportationTypeBtn(skuBtn);
	}

	/**
	 * 刷新 sku 弹窗信息
	 */
	private void updateSkuInfo2() {
		// Wholesale products show the single SKU's price when there are no attributes, otherwise
		// the product's price; other products show the selected SKU's price and label. The rows
		// are then rebuilt. selectSkuBtns is not cleared, so earlier choices stay in the map under
		// their attribute index.
		if(selectedProduct.optBoolean("isWholesale")){
			if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
			} else {
				popPriceTxt.setText(selectedProduct.optString("priceUnionShow"));
			}
		}else {
			if (!AppUtil.isNull(selectSkuObject)) {
				popPriceTxt.setText(selectSkuObject.optString("priceUnionShow"));
				if (StringUtils.isNotBlank(selectSkuObject.optString("transeSkuKeyShow"))) {
					context.showViewWithHeaderById(view, R.id.select_product_sku_txt);
					context.addTextViewByIdAndStr(view, R.id.select_product_sku_txt,
							String.format("%s: %s", context.id2String(R.string.product_detail_selected),
									selectSkuObject.optString("transeSkuKeyShow")));
				} else {
					context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
				}
			}
		}
		if (!AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") == 1) {
			initFBKAttributes();
		} else {
			initAttributes();
		}
	}

	/**
	 * 初始化FBK属性
	 */
	private void initFBKAttributes() {
		// Builds one button per SKU in the current list, labelled with its transeSkuKeyShow, using
		// the same wrapping flow layout as the attribute rows. The default button is the only SKU,
		// or the one whose id matches selectSkuObject.
		propertyLayout.removeAllViews();
		int w = context.getDimen(R.dimen.common_15);
		int maxWidth = ScreenUtils.getScreenWidth() - w;
		int h = context.getDimen(R.dimen.search_item_height);
		fbkSKUBtnArray.clear();
		View nView = context.inflateView(R.layout.m0_product_detail_fbk_property);
		TextView attriNameTxt = (TextView) ViewHolder.get(nView, R.id.product_property_name_txt);
		TextView attriDescTxt = (TextView) ViewHolder.get(nView, R.id.product_property_desc_txt);
		TextView sizeCompBtn = (TextView) ViewHolder.get(nView, R.id.product_size_comp_btn);
		FrameLayout mainLayout = (FrameLayout) ViewHolder.get(nView, R.id.product_property_cell_layout);
		LinearLayout sizeDataLayout = (LinearLayout) ViewHolder.get(nView, R.id.product_size_data_layout);
		LinearLayout sizeDataLayout1 = (LinearLayout) ViewHolder.get(nView, R.id.product_size_data_layout1);
		TextView selectSizeTxt = (TextView) ViewHolder.get(nView, R.id.select_size_txt);
		TextView sizeTxt = (TextView) ViewHolder.get(nView, R.id.size_txt);
		attriNameTxt.getPaint().setFakeBoldText(true);
		sizeCompBtn.setVisibility(View.GONE);
		sizeDataLayout.setVisibility(View.GONE);
		int start_h = w, start_x = w;
		mainLayout.removeAllViews();
		for (int j = 0; !AppUtil.isNull(productSKUList) && j < productSKUList.length(); j++) {
			View skuBtnview = context.inflateView(R.layout.m0_product_detail_fbk_sku_btn);
			TextView skuNameTxt = (TextView) ViewHolder.get(skuBtnview, R.id.sku_name_txt);
			TextView fbkFlagTxt = (TextView) ViewHolder.get(skuBtnview, R.id.fbk_flag_txt);
			final JSONObject skuValueObject = productSKUList.optJSONObject(j);
			String desc = skuValueObject.optString("transeSkuKeyShow");
			skuNameTxt.setText(desc);
			final FbkSKUBtn skuBtn = new FbkSKUBtn(j, skuBtnview, skuNameTxt, skuValueObject);
			fbkSKUBtnArray.add(skuBtn);
			if (productSKUList.length() == 1 || (selectSkuObject != null
					&& StringUtils.equals(skuValueObject.optString("id"), selectSkuObject.optString("id")))) {
				defaultSelectFbkBtn = skuBtn;
			}
			// Shows the FBK flag when the SKU's numeric id appears in fbkSkuIdList.
			if (fbkSkuIdList.contains(skuValueObject.optLong("id"))) {
				context.showView(fbkFlagTxt);
			} else {
				context.hideView(fbkFlagTxt, true);
			}
			skuBtnview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping selects the SKU, or clears it when it is already selected (compared
					// by numeric id). The header is updated before the buttons, and
					// updateFBKSKUBtn highlights the tapped button only while selectSkuObject is
					// set, so a cleared SKU appears unhighlighted.
					if (selectSkuObject == null) {
						selectSkuObject = skuValueObject;
					} else {
						if (selectSkuObject.optLong("id") == skuValueObject.optLong("id")) {
							selectSkuObject = null;
						} else {
							selectSkuObject = skuValueObject;
						}
					}
					updateFbkSkuInfo(selectSkuObject);
					skuFbkBtnTap(skuBtn);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			int skuOneStringWidth = Math.min(maxWidth - 2 * w, (int) skuNameTxt.getPaint().measureText(desc) + 2 * w);
			if (start_x + skuOneStringWidth > maxWidth) {
				start_x = w;
				start_h = start_h + h + w;
			}
			android.widget.FrameLayout.LayoutParams param = new android.widget.FrameLayout.LayoutParams(
					skuOneStringWidth, h);
			param.leftMargin = start_x;
			param.topMargin = start_h;
			mainLayout.addView(skuBtnview, param);
			start_x = start_x + skuOneStringWidth + w;
		}
		propertyLayout.addView(nView);
	}

	/**
	 * 根据SKU更新商品详情
	 * 
	 * @param skuObject
	 */
	private void updateFbkSkuInfo(JSONObject skuObject) {

		// Fills the header from one SKU: the selected label, voucher price, in-cart marker, stock,
		// price, image and stock text. It then clamps the quantity to stock, so quantity 5 with
		// stock 3 becomes 3. A null SKU clears these fields and restores the product image.
		if (!AppUtil.isNull(skuObject)) {
			if (StringUtils.isNotBlank(skuObject.optString("transeSkuKeyShow"))) {
				context.showViewWithHeaderById(view, R.id.select_product_sku_txt);
				context.addTextViewByIdAndStr(view, R.id.select_product_sku_txt,
						String.format("%s: %s", context.id2String(R.string.product_detail_selected),
								skuObject.optString("transeSkuKeyShow")));
			} else {
				context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
			}

			if (StringUtils.isNotBlank(skuObject.optString("afterDiscountValueShow"))) {
				context.showViewWithHeaderById(view, R.id.price_use_voucher_txt);
				context.addTextViewByIdAndStr(view, R.id.price_use_voucher_txt,
						skuObject.optString("afterDiscountValueShow"));
			} else {
				context.hideViewWithHeaderById(view, R.id.price_use_voucher_txt, true);
			}
			if (App.getInstance().getCartItemSkus() != null
					&& App.getInstance().getCartItemSkus().contains(skuObject.optString("id"))) {
				context.showViewWithHeaderById(view, R.id.item_in_cart_txt);
			} else {
				context.hideViewWithHeaderById(view, R.id.item_in_cart_txt, true);
			}

			selectSkuObjectQuantity = skuObject.optLong("quantity");

			// Non-wholesale products show the SKU's price; wholesale products use the ladder with
			// the smaller of stock and entered quantity.
			if (!selectedProduct.optBoolean("isWholesale")) {
				popPriceTxt.setText(skuObject.optString("priceUnionShow"));
			}else {
				if(selectedProduct.optBoolean("isWholesale")){
					compareCountPrice((int)selectSkuObjectQuantity < Integer.parseInt(context.tvTxt(numTxt)) ? (int)selectSkuObjectQuantity : Integer.parseInt(context.tvTxt(numTxt)),popPriceTxt);
				}else {
					popPriceTxt.setText(skuObject.optString("priceUnionShow"));
				}
			}

			String productImage = skuObject.optString("skuImage");
			if (StringUtils.isNotBlank(productImage)) {
				context.displayGifWithGlide(context, productImg, productImage);
			} else {
				setDefaultSkuPopImage();
			}
			popQuantityTxt.setText(skuObject.optString("quantityShow"));

			if (Long.parseLong(numTxt.getText().toString()) >= selectSkuObjectQuantity) {
				numTxt.setText("" + selectSkuObjectQuantity);
			}
		} else {
			popQuantityTxt.setText("");
			context.hideViewWithHeaderById(view, R.id.select_product_sku_txt, true);
			context.hideViewWithHeaderById(view, R.id.item_in_cart_txt, true);
			context.hideViewWithHeaderById(view, R.id.price_use_voucher_txt, true);
			if (AppUtil.isNull(skuObject)) {
				popPriceTxt.setText(context.tvTxt(R.id.product_price_txt));
			}
			setDefaultSkuPopImage();
		}
	}

	/**
	 * fbk按钮点击后整体sku信息更新
	 * 
	 * @param fbkBtn
	 */
	private void skuFbkBtnTap(FbkSKUBtn fbkBtn) {
		updateFBKSKUBtn(fbkBtn);
	}

	/**
	 * 更新FBK SKU按钮内容
	 * 
	 * @param defaultSelectFbkBtn
	 */
	private void updateFBKSKUBtn(FbkSKUBtn defaultSelectFbkBtn) {
		// Purchasable keys follow the same stock rule as updateSKUBtn: stock of at least
		// minimumQuantity when that is above 1, otherwise stock above 0. The parameter hides the
		// field of the same name, so the field is not read in this method.
		List<String> canUseSkuKeyArray = new ArrayList<>();
		for (int i = 0; productSKUList != null && i < productSKUList.length(); i++) {
			JSONObject skuObject = productSKUList.optJSONObject(i);
			long quantity = skuObject.optLong("quantity");
			if (selectedProduct.optLong("minimumQuantity") > 1) {
				if (quantity >= selectedProduct.optLong("minimumQuantity"))
					canUseSkuKeyArray.add(skuObject.optString("skuKey"));
			} else {
				if (quantity > 0) {
					canUseSkuKeyArray.add(skuObject.optString("skuKey"));
				}
			}
		}

		// The size-table part follows updateSKUBtn: it works from selectSkuBtns and looks views up
		// by the tags 501, 601 and 2000 + i.
		JSONArray sizeMetaDataArray = null;
		Collection<SKUBtn> selectSKUBtnvalues = selectSkuBtns.values();
		if (selectSKUBtnvalues != null) {
			if (selectSKUBtnvalues.size() > 0) {
				for (SKUBtn skuBtn : selectSKUBtnvalues) {
					final String sizeDataKey = skuBtn.obj.optString("valueId");// sizeData
					sizeMetaDataArray = sizeData != null ? sizeData.optJSONArray(sizeDataKey) : null;
					if (sizeMetaDataArray != null)
						break;
					noSelectSize = true;
				}
			} else
				noSelectSize = true;
		}
		int sizeMetaDataArrayLen = sizeMetaDataArray == null ? 0 : sizeMetaDataArray.length();
		TextView selectSizeTxt = (TextView) propertyLayout.findViewWithTag(String.valueOf(601));
		if (selectSizeTxt != null) {
			if (sizeMetaDataArrayLen == 0 && noSelectSize) {
				noSelectSize = false;
				context.showView(selectSizeTxt);
			} else {
				context.hideView(selectSizeTxt, true);
			}
		}
		for (int i = 0; i < sizeMetaDataArrayLen; i++) {
			JSONObject skuObject = sizeMetaDataArray.optJSONObject(i);
			if (skuObject != null) {
				if (i == 0) {
					LinearLayout topLayout = (LinearLayout) propertyLayout.findViewWithTag(String.valueOf(501));
					TextView sizeTxt = (TextView) topLayout.findViewById(R.id.size_txt);
					sizeTxt.setText(
							String.format("%s %s", context.id2String(R.string.cart_sizing_chart), skuObject.optString("value")));
				}
				LinearLayout layout = (LinearLayout) propertyLayout.findViewWithTag(String.valueOf((2000 + i)));
				TextView sizeValueTxt = (TextView) layout.findViewById(R.id.size_value_txt);
				sizeValueTxt.setText("");
				sizeValueTxt.setText(skuObject.optString("value"));
			}
		}
		ColorStateList orangeClr = AppUtil.getColorStateList(R.color.orange);
		ColorStateList enableBtnTextClr = AppUtil.getColorStateList(R.color.white);
		ColorStateList unselectedBtnTextClr = AppUtil.getColorStateList(R.color.color_33);
		ColorStateList disabledBtnClr = AppUtil.getColorStateList(R.color.lightgray);
		// A button is highlighted only when it is the given button and a SKU is selected; a null
		// argument shows every button as unselected. Each button is enabled only when its skuKey
		// is purchasable, and a disabled one gets grey text over whatever style it had.
		for (FbkSKUBtn fbkbtn : fbkSKUBtnArray) {

			if (defaultSelectFbkBtn == null) {
				fbkbtn.btn.setTextColor(unselectedBtnTextClr);
				fbkbtn.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
				fbkbtn.btn.getPaint().setFakeBoldText(false);
			} else if (selectSkuObject != null && defaultSelectFbkBtn == fbkbtn) {
				fbkbtn.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);

				fbkbtn.btn.setTextColor(enableBtnTextClr);
				fbkbtn.btn.getPaint().setFakeBoldText(true);
			} else {
				fbkbtn.mainLayout.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);

				fbkbtn.btn.setTextColor(unselectedBtnTextClr);
				fbkbtn.btn.getPaint().setFakeBoldText(false);
			}

			fbkbtn.mainLayout.setEnabled(canUseSkuKeyArray.contains(fbkbtn.obj.optString("skuKey")));
			if (!fbkbtn.mainLayout.isEnabled())
				fbkbtn.btn.setTextColor(disabledBtnClr);
		}
	}

	/**
	 * 更新弹窗数据
	 */
	private void updatePopViewData() {
		// Runs after a shipping change. A product without attributes whose SKU is set just takes
		// that SKU's stock and stock text. Other products try the one-SKU auto-selection, reset
		// the FBK highlighting with a null button, and resolve the SKU from the current
		// selections.
		updateSkuInfo2();
		if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
			selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
			popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
		} else {
			if (!AppUtil.isNull(productSkuData)) {
				selectSkuBtnsIfOnlyOneAvaiableSku();
				if (productSkuData.optInt("fbkValue") == 1) {
					updateFBKSKUBtn(null);
				}
				tryUpdateSelectSkuItem();
			}
		}
	}

	/**
	 * 运送方式改变 一些状态要改变 所以会用到这个方法
	 */
	private void selectSkuBtnsIfOnlyOneAvaiableSku() {
		// Acts only when the list holds exactly one SKU and its stock is above 0. The SKU's skuKey
		// is parsed into a map from attribute id to value id, and for each attribute the first
		// button with a non-blank matching valueId is picked. Example: key "1:10|2:20" picks value
		// 10 for attribute 1 and value 20 for attribute 2.
		if (!AppUtil.isNull(productSKUList) && productSKUList.length() == 1) {
			JSONObject skuInfoObject = productSKUList.optJSONObject(0);
			long quantity = skuInfoObject.optLong("quantity");
			if (quantity <= 0)
				return;
			String skuKey = skuInfoObject.optString("skuKey");
			String[] parseArray = skuKey == null ? null : StringUtils.split(skuKey, "|");
			Map<String, String> skuIdKeyValueDic = new HashMap<>();
			for (int i = 0; parseArray != null && i < parseArray.length; i++) {
				String[] keyValue = StringUtils.split(parseArray[i], ":");
				if (keyValue != null && keyValue.length == 2) {
					skuIdKeyValueDic.put(keyValue[0], keyValue[1]);
				}
			}
			if (skuIdKeyValueDic.size() == 0) {
				return;
			}
			Map<String, SKUBtn> selectSkuBtns_ = new HashMap<>();
			{
				int index = 0;
				for (List<SKUBtn> skuBtnArray : skuBtnArrayContainers) {
					String skuDescIndex = String.format("%d", index);
					for (SKUBtn skuBtn : skuBtnArray) {
						JSONObject skuObject = skuBtn.obj;
						String skuAttributeId = skuObject.optString("skuAttributeId");
						String valueId = skuObject.optString("valueId");
						if (StringUtils.isNotBlank(valueId) && StringUtils.equals(skuIdKeyValueDic.get(skuAttributeId), valueId)) {
							selectSkuBtns_.put(skuDescIndex, skuBtn);
							break;
						}
					}
					index++;
				}
				// Only when every attribute found a button is selectSkuBtns replaced with the new
				// map and the SKU selected. A partial match leaves the previous selections and SKU
				// untouched.
				if (selectSkuBtns_.size() == skuBtnArrayContainers.size()) {
					selectSkuBtns = selectSkuBtns_;
					selectSkuObject = skuInfoObject;
				}
			}
		}
	}


	/**
	 * Called while buttons are being created. With no selections, the button keeps the layout's
	 * style. Otherwise it is highlighted when any selected button has the same valueId, compared
	 * across all attributes, and given the unselected style when none does.
	 */
	private void updateNormalSKUBtn(SKUBtn skuBtn) {
		if (selectSkuBtns.size() <= 0) {
			return;
		}
		ColorStateList orangeClr = AppUtil.getColorStateList(R.color.orange);
		ColorStateList enableBtnTextClr = AppUtil.getColorStateList(R.color.white);
		ColorStateList unselectedBtnTextClr = AppUtil.getColorStateList(R.color.color_33);
		ColorStateList disabledBtnClr = AppUtil.getColorStateList(R.color.lightgray);
		Collection<SKUBtn>  values = selectSkuBtns.values();
		if(values!=null){
			if(values.size()>0){
				for(SKUBtn selectedBtn:values){
					if(StringUtils.equals(selectedBtn.obj.optString("valueId"), skuBtn.obj.optString("valueId"))){
						skuBtn.btn.setTextColor(enableBtnTextClr);
						skuBtn.btn.getPaint().setFakeBoldText(true);
						skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_sku);
						return;
					}
					skuBtn.btn.setTextColor(unselectedBtnTextClr);
					skuBtn.btn.getPaint().setFakeBoldText(false);
					skuBtn.btn.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
				}
			}
		}

	}

	/**
	 * Receives the product, the resolved SKU, the chosen shipping method (null when none matched
	 * or was picked) and the quantity as its displayed text.
	 */
	public interface ConfirmSKUListener {
		void confirmSKU(JSONObject productObject, JSONObject skuObject, JSONObject selectTransportationType,
				String quantity);
	}
}
