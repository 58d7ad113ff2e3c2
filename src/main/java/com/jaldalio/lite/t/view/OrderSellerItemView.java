/*
 * Binds one seller order row of a list: the store header, a nested list of order items, an
 * optional feedback coupon banner and up to four action buttons. The owning Activity must be a
 * BaseT, which supplies the string, dimension and show/hide helpers. setupView looks up the row's
 * child views through ViewHolder and hands them to fillCellView, which fills everything from the
 * row's JSONObject. Item taps and button taps are routed to the OperateOrderInterface given to
 * setOperateOrderInterface, each passing the whole row object back.
 */
package com.jaldalio.lite.t.view;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.MyOrdersItemsAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderSellerItemView {

	private LayoutInflater mInflater;
	private BaseT baseT;
	private JSONArray datas;
	private int btnWidth;
	/**
	 * Height shared by every action button, fixed once in the constructor.
	 */
	private int btnHeight;
	private int margin;
	private OperateOrderInterface mOperateOrderInterface;
	
	public void setOperateOrderInterface(OperateOrderInterface mOperateOrderInterface) {
		this.mOperateOrderInterface = mOperateOrderInterface;
	}

	/**
	 * The Activity is cast to BaseT, so any other Activity throws ClassCastException. Button sizes
	 * are measured once here from the buy_btn drawable and reused for every row.
	 */
	public OrderSellerItemView(Activity activity) {
		this.mInflater = LayoutInflater.from(activity);
		this.baseT = (BaseT) activity;
		Drawable drawable = activity.getResources().getDrawable(R.drawable.buy_btn);
		btnWidth = drawable.getIntrinsicWidth() + baseT.getDimen(R.dimen.common_5);
		btnHeight = drawable.getIntrinsicHeight() + baseT.getDimen(R.dimen.common_4);
		// Gap between action buttons is one fortieth of the screen width, for example 27 px on a
		// 1080 px wide screen.
		margin = DeviceInfo.getScreenWidth(activity)/40;
	}

	/**
	 * convertView must contain every id looked up here, plus the four operate button ids used in
	 * fillCellView.
	 */
	public void setupView(View convertView, JSONObject itemData) {
		LinearLayout OrderDetailItemLayout = ViewHolder.get(convertView, R.id.order_detail_item_layout);
		ImageView StoreLogoImg = ViewHolder.get(convertView, R.id.store_logo_img);
		TextView StoreNameTxt = ViewHolder.get(convertView, R.id.store_name_txt);
		TextView OrderStatusTxt = ViewHolder.get(convertView, R.id.order_status_txt);
		LinearLayout BtnsLayout = ViewHolder.get(convertView, R.id.btns_layout);
		View PartLine1 = ViewHolder.get(convertView, R.id.line_view);
		CustomListView orderList = ViewHolder.get(convertView,R.id.orders_layout);
		LinearLayout FeedbackLayout = ViewHolder.get(convertView,R.id.feedback_coupon_layout);
		ImageView FeedbackImg = ViewHolder.get(convertView, R.id.feedback_coupon_img);
		TextView FeedbackTxt = ViewHolder.get(convertView, R.id.feedback_coupon_txt);
		
		fillCellView(itemData,OrderDetailItemLayout,StoreLogoImg,StoreNameTxt,OrderStatusTxt,BtnsLayout,PartLine1,orderList,FeedbackLayout,FeedbackImg,FeedbackTxt,convertView);
	}
	
	private void fillCellView(final JSONObject itemData, LinearLayout OrderDetailItemLayout, ImageView StoreLogoImg,
			TextView StoreNameTxt, TextView OrderStatusTxt, LinearLayout BtnsLayout,View PartLine1, CustomListView orderList,
			LinearLayout FeedbackLayout, ImageView FeedbackImg, TextView FeedbackTxt,final View convertView) {
		//初始化数据
		{
			// The opt getters are used throughout, so missing keys give empty text or false
			// instead of throwing.
			StoreNameTxt.setText(String.format("%s %s",itemData.optString("shopNamePref"),itemData.optString("storeName")));
			OrderStatusTxt.setText(itemData.optString("statusShowEn"));
			
			// The store_logo placeholder shows while loading, and the image is bound to this row's
			// ImageView, so a recycled row gets the new store's logo.
			Glide.with(baseT).load(itemData.optString("storeHeadPhoto")).placeholder(R.drawable.store_logo).into(StoreLogoImg);
		}
		//order items data
		{
			// A new adapter is built on every bind, so the nested list never keeps items from the
			// row this view showed before.
			MyOrdersItemsAdapter adapter = new MyOrdersItemsAdapter(baseT);
			orderList.setDivider(null);
			orderList.setDividerHeight(0);
			orderList.setAdapter(adapter);
			// Tapping any order item fires doRefresh with the whole row, the same callback the
			// rate button uses. The interface must be set before rows can be tapped.
			orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int postion, long id) {
					mOperateOrderInterface.doRefresh(itemData);
					SensorsDataAutoTrackHelper.trackListView(adapter,view,postion);
				}
			});
			adapter.fillData(itemData.optJSONArray("orderItems"));
		}
		//feedback coupon data
		{
			JSONObject feedBackCouponVO = itemData.optJSONObject("feedBackCouponVO");
			// Without a feedBackCouponVO object the banner is hidden. Otherwise its icon and tip
			// text come from that object.
			if(AppUtil.isNull(feedBackCouponVO)){
				baseT.hideView(FeedbackLayout, true);
			}else{
				baseT.showView(FeedbackLayout);
				Glide.with(baseT).load(feedBackCouponVO.optString("feedBackCouponIcon")).into(FeedbackImg);
				FeedbackTxt.setText(feedBackCouponVO.optString("feedBackCouponTips"));
			}
		}
		//btn data
		{
			// Labels are collected in a fixed order (delete, cancel, track, rate), and that
			// position decides which button slot each label lands in.
			JSONArray btnDatas = new JSONArray();
			if(itemData.optBoolean("canDelete")){
				btnDatas.put(baseT.id2String(R.string.delete_txt));
			}
			if(itemData.optBoolean("canCancel")){
				btnDatas.put(baseT.id2String(R.string.cancel_txt));
			}
			if(itemData.optBoolean("canTracking")){
				btnDatas.put(baseT.id2String(R.string.order_detail_track));
			}
			if(itemData.optBoolean("canRate")){
				btnDatas.put(baseT.id2String(R.string.product_detail_feedback_txt));
			}
			
			if(btnDatas.length() > 0){
				baseT.showView(BtnsLayout);
			}else{
				baseT.hideView(BtnsLayout, true);
			}
			ColorStateList normalColor = AppUtil.getColorStateList(R.color.lightgray);
			ColorStateList pressColor = AppUtil.getColorStateList(R.color.orange);
			ColorStateList focusColor = AppUtil.getColorStateList(R.color.color_gray_66);
			// Slots run from 03 down to 00, so label i goes to slot 03 minus i. Example: with only
			// canDelete and canTracking the labels are [delete, track], so operate03 shows delete,
			// operate02 shows track, and operate01 and operate00 become INVISIBLE, keeping their
			// space in the layout.
			int[] btnIds = {R.id.order_operate03_btn,R.id.order_operate02_btn,R.id.order_operate01_btn,R.id.order_operate00_btn};
			for (int i = 0; i < btnIds.length;i++) {
				final TextView btn = ViewHolder.get(convertView, btnIds[i]);
				if (i >= btnDatas.length()) {
					btn.setVisibility(View.INVISIBLE);
				} else {
					// Visibility, text, colour, background and layout params are all set again
					// here, because convertView may be recycled from a row that had other buttons.
					btn.setVisibility(View.VISIBLE);
					final String title = btnDatas.optString(i);
					btn.setText(title);
					btn.setEnabled(true);
					btn.setClickable(true);
					btn.setTextColor(pressColor);
					// Width is the measured label text plus common_10 of padding on each side,
					// while the height is the fixed btnHeight.
					int width = (int) btn.getPaint().measureText(title) + baseT.getDimen(R.dimen.common_10) * 2;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, btnHeight);
					// Every slot gets the screen-based left margin except operate00, the last
					// entry in btnIds.
					params.leftMargin = i==btnIds.length-1?0:margin;
					btn.setBackgroundResource(R.drawable.round_orange);
					btn.setLayoutParams(params);
					// Delete is restyled with gray text and its own background after the orange
					// defaults have been applied.
					if (baseT.id2String(R.string.delete_txt).equals(title)) {
						btn.setTextColor(focusColor);
						btn.setBackgroundResource(R.drawable.round_corner_sale_btn_bg);
					}
					// The handler matches the captured title against each label string, so the
					// callback chosen depends on the text and not on which slot holds it. Each
					// branch does nothing when no interface was set.
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (baseT.id2String(R.string.cancel_txt).equals(title)) {
								if(mOperateOrderInterface != null){
									mOperateOrderInterface.doCancel(itemData);
								}
							}
							if (baseT.id2String(R.string.product_detail_feedback_txt).equals(title)) {
								if(mOperateOrderInterface != null){
									mOperateOrderInterface.doRefresh(itemData);
								}
							}
							if (baseT.id2String(R.string.order_detail_track).equals(title)) {
								if(mOperateOrderInterface != null){
									mOperateOrderInterface.doTrack(itemData);
								}
							}
							if (baseT.id2String(R.string.delete_txt).equals(title)) {
								if(mOperateOrderInterface != null){
									mOperateOrderInterface.doDelete(itemData);
								}
							}
							SensorsDataAutoTrackHelper.trackViewOnClick(view);
						}
					});
				}
			}
		}
	}
	
	
	
	/**
	 * Row actions, each receiving the full row JSONObject. doRefresh is fired both by the rate
	 * button and by tapping an order item.
	 */
	public interface OperateOrderInterface {
		public void doCancel(JSONObject itemData);
		public void doRefresh(JSONObject itemData);
		public void doTrack(JSONObject itemData);
		public void doDelete(JSONObject itemData);
	}

}
