package com.jaldalio.lite.t.m0;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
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
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ProductDTNew extends SNSShareT implements ShopItemClickListener, ProductDTPop.GoWhereListener, EnterQuantityAlert.UpdateQuantityListener, DialogProductLogistic.ViewDestListener, ScreenAutoTracker, TouchListener, ITimerListener, RecycleViewExposureTrack.ItemExposeListener, ShopHotClickListener, AbsListView.OnScrollListener, RecycleViewScrollListener {

	private JSONObject data;
	private JSONObject product;
	private JSONObject productSkuData;
	private JSONArray productSKUList;
	private JSONArray skuAttributeSet;
	private JSONObject productSKUMapData;
	private View popView;
	private JSONObject selectSkuObject;
	private long selectSkuObjectQuantity;

	private GifImageView productImg;
	private TextView popPriceTxt;
	private TextView transTypeTxt;
	private TextView popQuantityTxt;
	private TextView numTxt;
	private LinearLayout propertyLayout;
	private LinearLayout transportationLayout;
	private boolean showPopView;
	private TextView favCountNum;
	private boolean isCollected;


	private TextView amountTitleTxt;
	private View productPopBlankView;

	private SKUBtn defaultSelectTransportationTypeBtn;
	private String defaultTransportationType;
	private JSONObject selectTransportationType;
	private List<FbkSKUBtn> fbkSKUBtnArray = new ArrayList<>();
	private FbkSKUBtn defaultSelectFbkBtn;
	private List<Long> fbkSkuIdList = new ArrayList<>();

	private void updateAdd2Wishlist() {
		try {
            JSONObject spm = new JSONObject();
            spm.put("ProductDetailsButtonClick_ClickPosition", "Wishlist");
			isCollected = !isCollected;
			updateAdd2wishListUI();
			if (isCollected) {
				spm.put("Wishlisticon_Type", "收藏");
				// The count is rebuilt from the stored collectionCount, not from the shown text,
				// so toggling alternates between N+1 and N instead of drifting.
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
		// Runs even if building the tracking JSON throws; picks 11 when the toggle just set
		// isCollected and 12 when it cleared it.
		executeWeb(!isCollected ? 12 : 11, null);
	}

	@Override
	public void goViewDest(JSONObject destObject) {
		// Nothing opens without both a destination object and its viewDest entry.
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

        Map<String, Object> params = new HashMap<>();
		params.put("orderFrom", "Recommend_FromProductDT_store");
		params.put("source", "Recommend");
		// optLong yields 0 for a missing id, so the string "0" is passed on.
		params.put("selectedProductId", "" + info.optLong("id"));
		goProductDetailTest(params);
	}

	private void openViewStore() {
	    Map<String, Object> params = new HashMap<>();
		params.put("sellerId", product.optString("sellerId"));
		params.put("goStoreTag", 1);
		params.put("browseStoreFrom", "ProductDT");
		open(StoreDT.class, params);
	}

	/**
	 * Does nothing until SKU data has been loaded.
	 */
	private void showBuyPopView() {
		if (AppUtil.isNull(productSkuData)) {
            return;
        }

		if (showPopView) {
			if (popView == null) {
				// A ViewStub can be inflated only once, so the inflated view is cached in popView
				// and wired up only on the first show.
				popView = ((ViewStub) findViewById(R.id.product_pop_view_stub)).inflate();
				updatePopView();
                updateSkuInfo();
			}
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
            popView.setAnimation(animation);
            popView.setVisibility(View.VISIBLE);

            // The blank backdrop fades in 200 ms after the panel starts sliding up.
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

			// Fast path: a logged-in user, no attribute set, an SKU already chosen and not FBK
			// only needs that SKU's quantity shown; otherwise defaults are selected.
			if (checkLoginAndRegStateFinsh() && AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject) && !AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") != 1) {
                selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
				popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
			} else {
                if (!AppUtil.isNull(productSkuData)) {
                    selectSkuBtnsIfOnlyOneAvaiableSku();
					if (productSkuData.optInt("fbkValue") == 1) {
						updateFBKSKUBtn(defaultSelectFbkBtn);
						// For FBK, once there is a default button or a selection, the pop view is
						// filled from it and tryUpdateSelectSkuItem is skipped.
						if (defaultSelectFbkBtn != null || !AppUtil.isNull(selectSkuObject)) {
							updateFbkSkuInfo(selectSkuObject);
							return;
						}
					} else {
						updateSKUBtn();
						updateTransportationTypeBtn(defaultSelectTransportationTypeBtn);
					}
	                tryUpdateSelectSkuItem();
				}
			}
		} else {
			// Hiding relies on an earlier show having inflated popView; it stays null until then.
			popView.setVisibility(View.GONE);
		}
	}

	private void updatePopView() {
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
        numTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The count text must always hold an integer; parseInt throws on anything else,
                // including empty text.
                if (1 == Integer.parseInt(s.toString())) {
                    subTxte.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    subTxte.setBackgroundResource(R.drawable.btn_minus_selector);
                }

                // The plus button goes flat once the count reaches the selected SKU's quantity;
                // the minus button goes flat at 1.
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
		// The counter starts at minimumQuantity, which optLong turns into 0 when the key is
		// absent.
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
		// Wholesale products show the selected SKU's price only when there are no attributes;
		// otherwise the product-wide price.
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
		// FBK products get one button per SKU; others get the attribute grid plus transportation
		// types.
		if (!AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") == 1) {
			initFBKAttributes();
		} else {
			initAttributes();
			initTransportationType();
		}
	}

	/**
	 * Same as updateSkuInfo except it leaves the transportation type row alone, since it runs
	 * after a type has just been picked from that row.
	 */
	private void updateSkuInfo2() {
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
		if (!AppUtil.isNull(productSkuData) && productSkuData.optInt("fbkValue") == 1) {
			initFBKAttributes();
		} else {
			initAttributes();
		}
	}

	/**
	 * Lays SKU buttons out by hand in a FrameLayout, wrapping like text. With screen 720 and
	 * margin 30, total_width is 690 and no button is wider than 630; a 200-wide title gives a 260
	 * button at x 30, and the next starts at x 320.
	 */
	private void initFBKAttributes() {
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
		int itemCount = !AppUtil.isNull(productSKUList) ? productSKUList.length() : 0;
		// Without an attribute set or SKU list no buttons are built, but the empty property panel
		// is still added below.
		for (int i = 0; !AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList) && i < itemCount; i++) {
			View buttonView = inflateView(R.layout.m0_product_detail_fbk_sku_btn);
			TextView titleTxt1 = ViewHolder.get(buttonView, R.id.sku_name_txt);
			TextView selectFlagTxt = ViewHolder.get(buttonView, R.id.fbk_flag_txt);
			final JSONObject object = productSKUList.optJSONObject(i);
			String title = object.optString("productSKUKeyShow");
			titleTxt1.setText(title);
			final FbkSKUBtn skuBtn = new FbkSKUBtn(i, buttonView, titleTxt1, object);
			fbkSKUBtnArray.add(skuBtn);
			// Only a product with exactly one SKU gets a default FBK button.
			if (productSKUList.length() == 1) {
                defaultSelectFbkBtn = skuBtn;
            }

			// The flag marks SKUs whose id is listed in fbkSkuIdList.
			if (fbkSkuIdList.contains(object.optLong("id"))) {
				showView(selectFlagTxt);
			} else {
				hideView(selectFlagTxt, true);
			}
			buttonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the button of the SKU already selected clears the selection; any
					// other button selects its SKU.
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
			// Capping at total_width minus both margins keeps a long title inside one row instead
			// of running off screen.
			int width = Math.min(total_width - 2 * margin, (int) titleTxt1.getPaint().measureText(title) + 2 * margin);
			// 如果按钮无法在一行中横向排完，就拉到下一行重新开始
			if (j + width > total_width) {
				j = margin;
				y += itemHeight + margin;
			}
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, itemHeight);
			param.leftMargin = j;
			param.topMargin = y;
			cellLayout.addView(buttonView, param);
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

		updateSkuInfo2();

		// Unlike showBuyPopView, this fast path does not check fbkValue.
		if (checkLoginAndRegStateFinsh() && AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(selectSkuObject)) {
            selectSkuObjectQuantity = selectSkuObject.optLong("quantity");
			popQuantityTxt.setText(selectSkuObject.optString("quantityShow"));
        } else {
			if (!AppUtil.isNull(productSkuData)) {
                selectSkuBtnsIfOnlyOneAvaiableSku();
				if (productSkuData.optInt("fbkValue") == 1) {
					// FBK products are refreshed with no button passed in.
					updateFBKSKUBtn(null);
				}
                tryUpdateSelectSkuItem();
			}
		}
	}

	private void updateTransportationTypeSkuInfo(JSONObject object) {
		// With no type or no SKU map, the type text is cleared and nothing else changes.
		if (AppUtil.isNull(object) || AppUtil.isNull(productSKUMapData)) {
			transTypeTxt.setText("");
			return;
		}

		// The SKU list shown is swapped for the one keyed by the chosen type's value, and any
		// earlier SKU choice is dropped.
		productSKUList = productSKUMapData.optJSONArray(object.optString("value"));
		selectSkuObject = null;
		// With no attributes to choose from, a single remaining SKU is selected automatically.
		if (AppUtil.isNull(skuAttributeSet) && !AppUtil.isNull(productSKUList) && productSKUList.length() == 1) {
            selectSkuObject = productSKUList.optJSONObject(0);
        }

		// Order matters: the previous type's value is saved as defaultTransportationType before
		// the new object replaces it, so selectTransportationType must already be non-null when
		// this runs.
		defaultTransportationType = selectTransportationType.optString("value");
		selectTransportationType = object;

		updatePopViewData();
		transTypeTxt.setText(selectTransportationType.optString("transportationTypePriceShow"));
	}

}
