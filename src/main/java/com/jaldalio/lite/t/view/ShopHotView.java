/*
 * Binds one row of a three-column product grid from a shared JSONArray. setupDatas stores the
 * array, and each setupShopCellView call maps a row position to three consecutive items, filling
 * the left, middle and right cells through fillShopCellView. Sizes are computed once in the
 * constructor from the screen width and padding, so one instance serves every row. A click on a
 * filled cell passes that item's JSONObject to the listener last set, then reports the click to
 * Sensors Data auto-tracking.
 */
package com.jaldalio.lite.t.view;

import android.app.Activity;
import android.content.res.Resources;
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
import com.jaldalio.lite.core.ShopHotClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ShopHotView {

	private BaseT baseT;
	private int screenWidth;
	private int padding;
	private int imgW;
	private int imgH;
	private JSONArray datas;

	/**
	 * The activity must be a BaseT, or the cast throws. For a 1080 px screen and 48 px padding,
	 * imgW = (1080 - 144) / 3 = 312, and imgH equals it because the factor is 1.0.
	 */
	public ShopHotView(Activity activity) {
		baseT = (BaseT) activity;
		final Resources mRes = activity.getResources();
		padding = (int) mRes.getDimension(R.dimen.common_16);

		screenWidth = DeviceInfo.getScreenWidth(activity);
		imgW = (screenWidth - padding * 3) / 3;
		imgH = (int) (imgW * (1.0f));
	}

	/**
	 * Keeps the reference as given; null is allowed and reads as empty.
	 */
	public void setupDatas(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * An unset array reads as empty, so every cell hides instead of throwing.
	 */
	private JSONArray getDatas() {
		return datas == null ? new JSONArray() : datas;
	}


	/**
	 * Row position p covers items 3p, 3p+1 and 3p+2, so row 2 shows items 6, 7 and 8.
	 */
	public void setupShopCellView(View view, int position, boolean merge) {
		final FrameLayout left = (FrameLayout) ViewHolder.get(view, R.id.shop_left_layout);// 左
		final FrameLayout leftImgLayout = (FrameLayout) ViewHolder.get(view, R.id.shop_left_image_layout);
		final ProgressBar leftPb = (ProgressBar) ViewHolder.get(view, R.id.shop_left_progress_bar);
		final GifImageView leftImg = (GifImageView ) ViewHolder.get(view, R.id.shop_left_img);// 图标
		final ImageView leftTagImg = (ImageView) ViewHolder.get(view, R.id.shop_left_tag_img);// 标签
		final TextView leftTagTxt = (TextView) ViewHolder.get(view, R.id.shop_left_tag_txt);// 文本
		final ImageView leftSoldOutImg = (ImageView) ViewHolder.get(view, R.id.shop_left_sold_out_img);// 字样
		final TextView leftNewPriceTxt = (TextView) ViewHolder.get(view, R.id.shop_left_new_price_txt);// 金额
		fillShopCellView(position * 3, left, leftImgLayout, leftPb, leftImg, leftTagImg, leftTagTxt, leftSoldOutImg, leftNewPriceTxt);

		final FrameLayout middle = (FrameLayout) ViewHolder.get(view, R.id.shop_middle_layout);// 中
		final FrameLayout middleImgLayout = (FrameLayout) ViewHolder.get(view, R.id.shop_middle_image_layout);
		final ProgressBar middlePb = (ProgressBar) ViewHolder.get(view, R.id.shop_middle_progress_bar);
		final GifImageView middleImg = (GifImageView ) ViewHolder.get(view, R.id.shop_middle_img);// 图标
		final ImageView middleTagImg = (ImageView) ViewHolder.get(view, R.id.shop_middle_tag_img);// 标签
		final TextView middleTagTxt = (TextView) ViewHolder.get(view, R.id.shop_middle_tag_txt);// 文本
		final ImageView middleSoldOutImg = (ImageView) ViewHolder.get(view, R.id.shop_middle_sold_out_img);// 字样
		final TextView middleNewPriceTxt = (TextView) ViewHolder.get(view, R.id.shop_middle_new_price_txt);// 金额
		fillShopCellView(position * 3 + 1, middle, middleImgLayout, middlePb, middleImg, middleTagImg, middleTagTxt, middleSoldOutImg, middleNewPriceTxt);

		final FrameLayout right = (FrameLayout) ViewHolder.get(view, R.id.shop_right_layout);// 右
		final FrameLayout rightImgLayout = (FrameLayout) ViewHolder.get(view, R.id.shop_right_image_layout);
		final ProgressBar rightPb = (ProgressBar) ViewHolder.get(view, R.id.shop_right_progress_bar);
		final GifImageView rightImg = (GifImageView ) ViewHolder.get(view, R.id.shop_right_img);// 图标
		final ImageView rightTagImg = (ImageView) ViewHolder.get(view, R.id.shop_right_tag_img);// 标签
		final TextView rightTagTxt = (TextView) ViewHolder.get(view, R.id.shop_right_tag_txt);// 文本
		final ImageView rightSoldOutImg = (ImageView) ViewHolder.get(view, R.id.shop_right_sold_out_img);// 字样
		final TextView rightNewPriceTxt = (TextView) ViewHolder.get(view, R.id.shop_right_new_price_txt);// 金额
		fillShopCellView(position * 3 + 2, right, rightImgLayout, rightPb, rightImg, rightTagImg, rightTagTxt, rightSoldOutImg, rightNewPriceTxt);


		view.setPadding(padding, 0, padding, 0);
	}

	/**
	 * The cell is made visible first because a row view can be rebound after an earlier bind hid
	 * it. An index at or past the array length hides the cell: with 7 items, row 2 shows index 6
	 * and hides 7 and 8.
	 */
	private void fillShopCellView(final int index, FrameLayout cell, FrameLayout cellImgLayout, ProgressBar cellPb, GifImageView cellImg, ImageView cellTagImg, TextView cellTagTxt, ImageView cellSoldOutImg, TextView cellNewPriceTxt) {
		cell.setVisibility(View.VISIBLE);
		if (getDatas().length() <= index) {
			cell.setVisibility(View.GONE);
			return;
		}

		// The image size uses two paddings, not three: for 1080 px and 48 px, w = (1080 - 96) / 3
		// = 328, set inside a 312 px container.
		int w = (screenWidth - padding * 2) / 3;
		cellImg.setLayoutParams(new FrameLayout.LayoutParams(w, w));
		cellImgLayout.setLayoutParams(new LinearLayout.LayoutParams(imgW, imgH));

		final JSONObject item = getDatas().optJSONObject(index);

		// ---图标
		final String imgKey = StringUtils.isNotBlank(item.optString("productImg0")) ? "productImg0" : "productImg";
		// imgKey is productImg0 when its text is non-blank, else productImg; that value plus the
		// _152_111 suffix goes through baseT.getImageUrl.
		final String imgUrl = baseT.getImageUrl(item.optString(imgKey), "_152_111");
		cellPb.setVisibility(View.GONE);
		Glide.with(baseT).load(imgUrl).placeholder(R.drawable.product_detail_default_bg2).into(cellImg);
		// ---标签
		Glide.with(baseT).load(item.optString("imgTip")).into(cellTagImg);
		cellTagImg.setVisibility(View.GONE);
		// A blank or missing discountShow hides the text tag; otherwise it shows that text in fake
		// bold.
		if(StringUtils.isBlank(item.optString("discountShow"))){
			baseT.hideView(cellTagTxt,true);
		} else{
			baseT.showView(cellTagTxt);
			cellTagTxt.getPaint().setFakeBoldText(true);
			cellTagTxt.setText(item.optString("discountShow"));
		}
		// ---金额
		cellNewPriceTxt.setText(item.optString("priceUnionShow"));
		// status 99 shows the sold-out badge
		cellSoldOutImg.setVisibility(99 == item.optLong("status") ? View.VISIBLE : View.GONE);
		cellSoldOutImg.setImageResource(baseT.gl(R.drawable.sold_out, R.drawable.sold_out_fr));

		// mClickListener is read at click time, so a listener set after binding still gets clicks
		// with the item captured at bind time.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null)
					mClickListener.onShopHotClick(item);

				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}


	private ShopHotClickListener mClickListener;

	public void setShopItemClickListener(ShopHotClickListener l) {
		mClickListener = l;
	}

}
