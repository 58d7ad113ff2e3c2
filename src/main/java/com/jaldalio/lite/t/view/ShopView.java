/*
 * Binds a JSON array of products into list rows that each show two product cells side by side.
 * setupDatas stores the array, then setupShopCellView is called once per row: it looks up both
 * cells' views through ViewHolder and passes each, with data index 2·row or 2·row+1, to
 * fillShopCellView, which fills the images, prices, labels, sold-out mask, prime block, one
 * summary line and the tag icon rows, and sets the click handler. Screen width and padding are
 * read once in the constructor and drive every size computed later.
 */
package com.jaldalio.lite.t.view;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.willy.ratingbar.BaseRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ShopView{
	private BaseT baseT;
	private int screenWidth;
	private int imgW,imgH;
	/**
	 * Held by reference, so later changes to the array show up on the next bind; null is read as
	 * empty through getDatas.
	 */
	private JSONArray datas;
	private int padding;
	/**
	 * Read when a cell is tapped, not when it is bound, so it can be set or replaced after rows
	 * already exist.
	 */
	private ShopItemClickListener mClickListener;
	/**
	 * The activity must be a BaseT, or the cast throws; it supplies image URLs, money formatting,
	 * show/hide helpers and the Glide context for all cells.
	 */
	public ShopView(Activity activity) {
		this.baseT=(BaseT) activity;
		padding=(int)activity.getResources().getDimension(R.dimen.common_6);
		screenWidth=DeviceInfo.getScreenWidth(activity);
		// Half the screen width less the row's left and right padding, with imgH equal to it for a
		// square; e.g. 1080 px and 18 px padding give (1080 - 36) / 2 = 522.
		imgW=(screenWidth-padding*2)/2;
		imgH=(int)(imgW*1f);
	}

	public void setupDatas(JSONArray jdatas){
		this.datas=jdatas;
	}
	/**
	 * With no data set, every length check sees an empty array, so all cells hide.
	 */
	private JSONArray getDatas(){
		return datas==null ? new JSONArray() : datas;
	}
	/**
	 * Row position p covers items 2p and 2p+1, e.g. row 3 shows items 6 and 7; convertView must
	 * hold both the left and the right id sets looked up below.
	 */
	public void setupShopCellView(View convertView,int position, boolean isNeedTopPadding) {
		FrameLayout leftShopItem = (FrameLayout) ViewHolder.get(convertView, R.id.shop_left_layout);
		FrameLayout leftImgLayout = (FrameLayout) ViewHolder.get(convertView, R.id.shop_left_image_layout);
		ProgressBar leftProgressBar; //进度条
		leftProgressBar = (ProgressBar) ViewHolder.get(convertView, R.id.shop_left_progress_bar);
		GifImageView productImageView = (GifImageView) ViewHolder.get(convertView, R.id.shop_left_img); //动画图片
		View leftLineView = ViewHolder.get(convertView, R.id.left_line_view);
		ImageView topTagImg = (ImageView) ViewHolder.get(convertView, R.id.shop_left_tag_img); //黑色标签
		TextView discountTv = (TextView) ViewHolder.get(convertView, R.id.shop_left_tag_txt); //橙色折扣label
		TextView fbkTagTv = (TextView) ViewHolder.get(convertView, R.id.shop_left_fbk_tag_txt); //绿色的返现
		TextView leftTipTxt = (TextView) ViewHolder.get(convertView, R.id.shop_left_discount_txt);
		TextView leftPromotionBottomTipTxt = (TextView) ViewHolder.get(convertView, R.id.shop_left_from_txt);
		ImageView leftMask = (ImageView) ViewHolder.get(convertView, R.id.shop_left_sold_out_img); //售罄图
		ImageView topImg = (ImageView) ViewHolder.get(convertView, R.id.shop_left_from_img);
		BaseRatingBar ratingBar = (BaseRatingBar) ViewHolder.get(convertView, R.id.shop_left_rb_average);
		TextView rating = (TextView) ViewHolder.get(convertView, R.id.shop_left_rating_txt);
		TextView estimatedDelivery = (TextView) ViewHolder.get(convertView, R.id.shop_left_order_count_txt);
		ImageView discountImg = (ImageView) ViewHolder.get(convertView, R.id.shop_left_discount_img);
		// prime
		LinearLayout primeLl = (LinearLayout) ViewHolder.get(convertView, R.id.left_prime_layout);
		ImageView primeImg = (ImageView) ViewHolder.get(convertView, R.id.left_prime_img);
		TextView productRawPriceText = (TextView) ViewHolder.get(convertView, R.id.left_product_raw_price_txt);
		LinearLayout ratingBarLl = (LinearLayout) ViewHolder.get(convertView, R.id.rating_left_layout);


		TextView leftOriginPrice = (TextView) ViewHolder.get(convertView, R.id.shop_left_raw_price_txt);
		TextView leftProductName = (TextView) ViewHolder.get(convertView, R.id.shop_left_desc_txt);
		TextView leftSoldPrice = (TextView) ViewHolder.get(convertView, R.id.shop_left_new_price_txt);
		TextView leftFreeShipTxt = (TextView) ViewHolder.get(convertView, R.id.shop_left_free_shipping_txt);
		LinearLayout leftIconsLayout1 = (LinearLayout) ViewHolder.get(convertView, R.id.icons_left_layout1);
		LinearLayout leftIconsLayout = (LinearLayout) ViewHolder.get(convertView, R.id.icons_left_layout);
		LinearLayout leftIconsLayout2 = (LinearLayout) ViewHolder.get(convertView, R.id.icons_left_layout2);

		fillShopCellView(position * 2,
				leftShopItem,
				leftImgLayout,
				leftProgressBar,
				productImageView,
				topTagImg,
				discountTv,
				fbkTagTv,
				leftLineView,
				leftTipTxt,
				leftPromotionBottomTipTxt,
				leftMask,
				topImg,
				leftOriginPrice,
				leftProductName,
				leftSoldPrice,
				leftFreeShipTxt,
				leftIconsLayout1,
				leftIconsLayout,
				leftIconsLayout2,
				ratingBar,
				rating,
				estimatedDelivery,
				discountImg,
				primeLl,
				primeImg,
				productRawPriceText,
				ratingBarLl
				);



		FrameLayout rightShopItem = (FrameLayout) ViewHolder.get(convertView, R.id.shop_right_layout);
		FrameLayout rightImgLayout = (FrameLayout) ViewHolder.get(convertView, R.id.shop_right_image_layout);
		ProgressBar rightProgressBar = (ProgressBar) ViewHolder.get(convertView, R.id.shop_right_progress_bar);
		GifImageView rightProductImage = (GifImageView) ViewHolder.get(convertView, R.id.shop_right_img);
		View rightLineView = ViewHolder.get(convertView, R.id.right_line_view);
		ImageView rightTopTagImg = (ImageView) ViewHolder.get(convertView, R.id.shop_right_tag_img);
		TextView rightDiscountTv = (TextView) ViewHolder.get(convertView, R.id.shop_right_tag_txt); //橙色折扣label
		TextView rightFbkTagTv = (TextView) ViewHolder.get(convertView, R.id.shop_right_fbk_tag_txt); //绿色的返现
		TextView rightTopTipTxt = (TextView) ViewHolder.get(convertView, R.id.shop_right_discount_txt);
		TextView rightBottomTipTxt = (TextView) ViewHolder.get(convertView, R.id.shop_right_from_txt);
		ImageView rightMask = (ImageView) ViewHolder.get(convertView, R.id.shop_right_sold_out_img); //售罄图
		ImageView rightTopImg = (ImageView) ViewHolder.get(convertView, R.id.shop_right_from_img);
		BaseRatingBar rightRatingBar = (BaseRatingBar) ViewHolder.get(convertView, R.id.shop_right_rb_average);
		TextView rightRatingTxt = (TextView) ViewHolder.get(convertView, R.id.shop_right_rating_txt);
		TextView rightEstimatedTxt = (TextView) ViewHolder.get(convertView, R.id.shop_right_order_count_txt);
		ImageView rightDiscountImg = (ImageView) ViewHolder.get(convertView, R.id.shop_right_discount_img);
		// prime
		LinearLayout rightPrimeLayout = (LinearLayout) ViewHolder.get(convertView, R.id.right_prime_layout);
		ImageView rightPrimeImg = (ImageView) ViewHolder.get(convertView, R.id.right_prime_img);
		TextView rightRawPriceText = (TextView) ViewHolder.get(convertView, R.id.right_product_raw_price_txt);
		LinearLayout rightRatingLayout = (LinearLayout) ViewHolder.get(convertView, R.id.rating_right_layout);

		TextView rightOriginPrice = (TextView) ViewHolder.get(convertView, R.id.shop_right_raw_price_txt);
		TextView rightProductName = (TextView) ViewHolder.get(convertView, R.id.shop_right_desc_txt);
		TextView rightSoldPrice = (TextView) ViewHolder.get(convertView, R.id.shop_right_new_price_txt);
		TextView rightFreeShipTxt = (TextView) ViewHolder.get(convertView, R.id.shop_right_free_shipping_txt);

		LinearLayout rightIconsLayout1 = (LinearLayout) ViewHolder.get(convertView, R.id.icons_right_layout1);
		LinearLayout rightIconsLayout = (LinearLayout) ViewHolder.get(convertView, R.id.icons_right_layout);
		LinearLayout rightIconsLayout2 = (LinearLayout) ViewHolder.get(convertView, R.id.icons_right_layout2);

		// Past the end of the data, e.g. an odd-length array's last row, this right cell is
		// hidden.
		fillShopCellView((position * 2) + 1,
				rightShopItem,
				rightImgLayout,
				rightProgressBar,
				rightProductImage,
				rightTopTagImg,
				rightDiscountTv,
				rightFbkTagTv,
				rightLineView,
				rightTopTipTxt,
				rightBottomTipTxt,
				rightMask,
				rightTopImg,
				rightOriginPrice,
				rightProductName,
				rightSoldPrice,
				rightFreeShipTxt,
				rightIconsLayout1,
				rightIconsLayout,
				rightIconsLayout2,
				rightRatingBar,
				rightRatingTxt,
				rightEstimatedTxt,
				rightDiscountImg,
				rightPrimeLayout,
				rightPrimeImg,
				rightRawPriceText,
				rightRatingLayout
				);


		// Both branches set the same padding, so only isNeedTopPadding matters: true pads all four
		// sides, false sets the bottom padding to 0 while top, left and right keep it.
		if (position == 0) {
			if (isNeedTopPadding) {
				convertView.setPadding(padding, padding, padding, padding);
			} else {
				convertView.setPadding(padding, padding, padding, 0);
			}
		} else {
			if (isNeedTopPadding) {
				convertView.setPadding(padding, padding, padding, padding);
			} else {
				convertView.setPadding(padding, padding, padding, 0);
			}
		}
	}
	
	/**
	 * Each view is set or reset on every call because cells are reused across rows, and state from
	 * a previous item would otherwise stay on screen.
	 */
	private void fillShopCellView(int dataPosition,
								  FrameLayout shopItem, // 容器
								  FrameLayout leftImgLayout, // 图片
	      ProgressBar leftProgressBar, // 进度条
      GifImageView leftProductImage,
      ImageView topTagsImg,
      TextView discountTv, // 百分比折扣类型
      TextView fbkTagTv, // 百分比折扣的底层类型
      View leftLineView, // 竖线

      TextView leftTipTxt, // 上方促销提示
      TextView leftPromotionBottomTipTxt, // 下方促销提示
      ImageView leftMask, // 售罄标记
      ImageView leftTopImg,
      TextView rawPrice, // 价格
      TextView leftProductName,
      TextView leftSoldPrice,
      TextView leftFreeShipTxt, // 商品提示
      LinearLayout leftIcons1,
      LinearLayout leftIcons,
      LinearLayout leftIcons2,
      BaseRatingBar leftRatingBar,
      TextView leftRatingTxt,
      TextView leftEstimatedDelivery,
	   ImageView leftDiscountImg,
	   LinearLayout leftPrimeLayout,
	   ImageView leftPrimeImg,
	   TextView leftPrimeProductRawPrice,
	   LinearLayout leftRatingLayout
	){
		// Shown first so a cell hidden for a past-the-end index comes back when its recycled view
		// is bound to an index that has data; e.g. with 5 items, index 5 is hidden.
		shopItem.setVisibility(View.VISIBLE);
		if (getDatas().length() <= dataPosition) {
			shopItem.setVisibility(View.GONE);
			return;
		}
		leftProductName.setVisibility(View.GONE);
		leftSoldPrice.getPaint().setFakeBoldText(true);
		// Square image area from the screen width less three paddings (both row edges and the
		// gap), split in two: 1080 px and 18 px give (1080 - 54) / 2 = 513. The image layout's
		// parent must be a LinearLayout for these params.
		int imgWidth = (int) (1f * (screenWidth - padding * 3) / 2);
		leftImgLayout.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgWidth));

		// The entry must be a JSON object; fields below are read with opt calls, so a missing key
		// gives an empty string, 0 or NaN instead of throwing.
		JSONObject item = getDatas().optJSONObject(dataPosition);
		String mainImg = item.optString("productImg0");
		if (!StringUtils.isNotBlank(mainImg)) {
			mainImg = item.optString("productImg");
		}
		mainImg = baseT.getImageUrl(mainImg, "_152_111");
		leftProgressBar.setVisibility(View.GONE);

		// The placeholder shows until the new image arrives, replacing any picture left from the
		// cell's previous item.
		Glide.with(baseT)
				.load(mainImg)
				.placeholder(R.drawable.product_detail_default_bg2)
				.dontAnimate()
				.into(leftProductImage)
		;
		// 黑色的标签
		Glide.with(baseT).load(item.optString("imgTip")).into(topTagsImg);
		topTagsImg.setVisibility(View.GONE);

		// 橙色折扣标签
		if (StringUtils.isBlank(item.optString("discountShow"))) {
				baseT.hideView(discountTv, true);
		} else {
			baseT.showView(discountTv);
			discountTv.getPaint().setFakeBoldText(true);
			discountTv.setText(item.optString("discountShow"));
		}
		// The cashback tag needs both fbkValue equal to 1 and non-blank text; either missing hides
		// it.
		if (item.optInt("fbkValue") == 1 && StringUtils.isNotBlank(item.optString("fbkTextShow"))) {
			baseT.showView(fbkTagTv);
			fbkTagTv.setText(item.optString("fbkTextShow"));
		} else {
			baseT.hideView(fbkTagTv, true);
		}

		leftProductName.setText(item.optString("productName"));
		String unit = baseT.getBaseDataValue("priceUnit",item.optLong("priceUnit"));
		// setFlags replaces all paint flags, so anti-aliasing is set again alongside the
		// strike-through.
		rawPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// Blank highestReversePrice clears the text so no earlier item's price remains; otherwise
		// showMoney's output is followed by a space and the unit.
		if (StringUtils.isBlank(item.optString("highestReversePrice"))) {
			rawPrice.setText("");
		} else {
			rawPrice.setText(String.format("%s %s", baseT.showMoney(item.optDouble("highestReversePrice")), unit));
		}

		leftSoldPrice.setText(item.optString("priceUnionShow"));
		leftMask.setVisibility(99L==item.optLong("status")?View.VISIBLE:View.GONE);
		leftMask.setImageResource(baseT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));
		String tips = item.optString("commodityTips");
		String soldCountShow = item.optString("soldCountShow");
		double productScore = item.optDouble("productScore");


		// 显示的划线价格
		String originalSellingPriceUnionShow = item.optString("originalSellingPriceUnionShow");
		// prime
		String primeIcon = item.optString("primeIcon");

		// The struck-through original price is set in every case; the branches below only decide
		// whether the block and the icon are visible.
		leftPrimeProductRawPrice.setText(originalSellingPriceUnionShow);
		leftPrimeProductRawPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

		// The block hides only when both the original price and primeIcon are blank; the icon is
		// shown and loaded whenever primeIcon is present and hidden when only the price is.
		if (StringUtils.isBlank(originalSellingPriceUnionShow) && StringUtils.isBlank(primeIcon)) {
			baseT.hideView(leftPrimeLayout, true);
		} else if (StringUtils.isBlank(originalSellingPriceUnionShow) && StringUtils.isNotBlank(primeIcon)) {
			baseT.showView(leftPrimeLayout);
			baseT.showView(leftPrimeImg);
			Glide.with(baseT).load(primeIcon).into(leftPrimeImg);
		} else if (StringUtils.isNotBlank(originalSellingPriceUnionShow) && StringUtils.isBlank(primeIcon)) {
			baseT.showView(leftPrimeLayout);
			baseT.hideView(leftPrimeImg, true);
		} else {
			baseT.showView(leftPrimeLayout);
			baseT.showView(leftPrimeImg);
			Glide.with(baseT).load(primeIcon).into(leftPrimeImg);
		}

		// step 1. 优先显示tips
		int retChooseFlag = 0;
		if (StringUtils.isNotBlank(tips)){
			retChooseFlag = 1;
			baseT.showView(leftFreeShipTxt);
			leftFreeShipTxt.setText(tips);
		} else {
			baseT.hideView(leftFreeShipTxt, true);
		}
		// step 2. 出售量
		if (StringUtils.isNotBlank(soldCountShow)) {
			retChooseFlag = 2;
			baseT.showView(leftEstimatedDelivery);
			leftEstimatedDelivery.setText(soldCountShow);
		} else {
			baseT.hideView(leftEstimatedDelivery, true);
		}
		// step 3. 评分
		if (productScore != 0 && !("" + productScore).equals(("NaN"))) {
			retChooseFlag = 3;
			baseT.showView(leftRatingLayout);
			leftRatingBar.setRating((float) item.optDouble("productScore"));
			leftRatingTxt.setText("" + productScore);
		} else {
			baseT.hideView(leftRatingLayout, true);
		}

		// Reset to hidden on each bind; only the bottom tip can be turned back on below.
		leftLineView.setVisibility(View.GONE);
		leftPromotionBottomTipTxt.setVisibility(View.GONE);


		String promoTopTip = item.optString("promotionTopTip");
		// Only the top tip's text changes here; its visibility stays as the layout or an earlier
		// bind left it.
		if (StringUtils.isNotBlank(promoTopTip)) {
			leftTipTxt.setText(String.format("%s", promoTopTip));
		} else {
			leftTipTxt.setText("");
		}

		String promoBottomTipTxt = item.optString("promotionBottomTip");
		if (StringUtils.isNotBlank(promoBottomTipTxt)) {
			leftPromotionBottomTipTxt.setVisibility(View.VISIBLE);
			leftPromotionBottomTipTxt.setText(promoBottomTipTxt);
		}

		setTagIcons(item, leftIcons1);
		setTagIcons(item, leftIcons);
		setTagIcons(item, leftIcons2);

		// With flag 0 (no tips, sold count or score) the three icon rows keep whatever visibility
		// they had before.
		if (1 == retChooseFlag) {
			baseT.showView(leftIcons1);
			baseT.hideView(leftIcons, true);
			baseT.hideView(leftIcons2, true);
		} else if (2 == retChooseFlag) {
			baseT.showView(leftIcons);

			baseT.hideView(leftIcons1, true);
			baseT.hideView(leftIcons2, true);
		} else if (3 == retChooseFlag) {
			baseT.showView(leftIcons2);

			baseT.hideView(leftIcons1, true);
			baseT.hideView(leftIcons, true);
		}


		// A new listener replaces the old one on each bind, so a reused cell reports its current
		// item and dataPosition; the callback runs before the analytics call.
		shopItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mClickListener != null) {
					mClickListener.onShopItemClick(item, dataPosition);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
	}

	/**
	 * removeAllViews comes first so rebinding does not pile up icons from earlier items; a missing
	 * imgTips array leaves the row empty.
	 */
	private void setTagIcons(JSONObject item, LinearLayout leftIcons1) {
		JSONArray tagsImgs = item.optJSONArray("imgTips");
		leftIcons1.removeAllViews();
		for(int i=0;tagsImgs!=null&&i<tagsImgs.length();i++){
			// Entries must be strings, or the cast throws.
			String imgS=(String)tagsImgs.opt(i);
			ImageView view = new ImageView(baseT);
			int iiSpace = 5;
			// Square icon one twentieth of the screen width, e.g. 54 px on a 1080 px screen, with
			// a 5 px right margin in raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth /  20, screenWidth /  20);
			params.setMargins(0, 0, iiSpace, 0);
			view.setLayoutParams(params);
			Glide.with(baseT).load(imgS).into(view);
			leftIcons1.addView(view);
		}
	}

	public void setShopItemClickListener(ShopItemClickListener shopViewListener){
		this.mClickListener=shopViewListener;
	}
}
