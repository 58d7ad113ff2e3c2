/*
 * Binds a JSONArray of product objects to RecyclerView cells, each showing an image, a name and an
 * optional tag, with the cell size worked out from the screen width. refreshDatas swaps the array
 * and redraws, and onBindViewHolder reads each object by position. A tap hands that object to the
 * listener set through setShopItemClickListener. Items are laid out as pairs: even positions take
 * the left-hand margins and odd positions the right-hand ones.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InviteAssistAdapter extends RecyclerView.Adapter<InviteAssistAdapter.ViewHolder> {

	private LayoutInflater mInflater;
	private JSONArray datas;
	private BaseT baseT;
	private ShopItemClickListener mClickListener;

	private int padding, screenWidth, imgW, imgH;

	/**
	 * The activity must be a BaseT, because it is cast here and used for Glide and for dimension
	 * lookups.
	 */
	public InviteAssistAdapter(Activity activity) {
		this.mInflater = LayoutInflater.from(activity);
		this.baseT = (BaseT) activity;
		this.padding = (int) activity.getResources().getDimension(R.dimen.common_6);
		this.screenWidth = DeviceInfo.getScreenWidth(activity);
		this.imgW = (screenWidth - 2 * padding)/2;//宽
		this.imgH = (int) (imgW * 1.0f);//高
	}

	@Override
	public InviteAssistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_assist_product, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(InviteAssistAdapter.ViewHolder holder, final int i) {
		final JSONObject each = getDatas().optJSONObject(i);

		// This local 16dp padding, not the field, sets the cell size. With a 1080px screen and
		// 48px padding, width is (1080 - 144) / 2 = 468px and height is 468 * 1.43 = 669px.
		int padding = DensityUtil.dip2px(baseT,16);
		int parentWidth = (screenWidth - padding * 3) / 2;
		int parentHeight = (int) (parentWidth * 1.43f);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
		// Even positions get a full left margin and a half right margin, and odd positions the
		// reverse. Two neighbours therefore leave half + half = one padding between them, and a
		// full padding at each outer edge.
		if(i % 2 == 0) {
			params.setMargins(padding, padding / 2, padding / 2, padding / 2);
		}else {
			params.setMargins(padding / 2, padding / 2, padding, padding / 2);
		}
		params.width = parentWidth;
		params.height = parentHeight;
		holder.itemLayout.setLayoutParams(params);

		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams();
		// The image frame is square: the cell width minus twice common_10, on both sides.
		params2.width = parentWidth - baseT.getDimen(R.dimen.common_10) * 2;
		params2.height = parentWidth - baseT.getDimen(R.dimen.common_10) * 2;
		holder.imageLayout.setLayoutParams(params2);

		// Uses productImg0 unless it is blank, and falls back to productImg otherwise.
		String imgUrl = each.optString(!StringUtils.isNotBlank(each.optString("productImg0"))?"productImg":"productImg0");

		Glide.with(baseT).load(imgUrl).placeholder(R.drawable.product_detail_default_bg2).into(holder.productImg);

		holder.productNameTxt.setText(each.optString("productName"));
		// Visibility is set in both branches because holders are recycled and would otherwise keep
		// a previous item's tag.
		if(StringUtils.isNotBlank(each.optString("productIcon"))) {
			holder.tagTxt.setVisibility(View.VISIBLE);
			holder.tagTxt.setText(each.optString("productIcon"));
		}else {
			holder.tagTxt.setVisibility(View.GONE);
		}

		holder.convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When no listener is set, a tap is only tracked.
				if (mClickListener != null) {
					mClickListener.onShopItemClick(each);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Returns 0 when AppUtil.isNull reports the array.
		return !AppUtil.isNull(datas) ? datas.length() : 0;
	}

	/**
	 * Returns an empty array when no data has been set, so optJSONObject is always called on a
	 * non-null array.
	 */
	private JSONArray getDatas() {
		return datas == null ? new JSONArray() : datas;
	}

	public void refreshDatas(JSONArray datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void setShopItemClickListener(ShopItemClickListener shopItemClickListener) {
		this.mClickListener = shopItemClickListener;
	}

	/**
	 * Looks up the cell's subviews once per inflated view, so binding does no lookups.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		View convertView;
		LinearLayout itemLayout;
		FrameLayout imageLayout;
		ImageView productImg;
		TextView productNameTxt;
		TextView tagTxt;
		TextView buyNowTxt;

		public ViewHolder(View convertView) {
			super(convertView);
			this.convertView = convertView;

			this.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_main_content);
			this.imageLayout = (FrameLayout) convertView.findViewById(R.id.image_layout);
			this.productImg = (ImageView) convertView.findViewById(R.id.product_img);
			this.productNameTxt = (TextView) convertView.findViewById(R.id.product_name_txt);
			this.tagTxt = (TextView) convertView.findViewById(R.id.tag_txt);
			this.buyNowTxt = (TextView) convertView.findViewById(R.id.buy_now_txt);

		}
	}
}
