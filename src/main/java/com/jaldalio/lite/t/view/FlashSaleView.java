/*
 * Builds and runs the home-screen flash sale block: initView binds header views from a home data
 * JSON, fills a horizontal product list with a trailing "see more" footer, and starts a one-second
 * countdown. A Timer thread decides each second whether time remains and posts message 1 or 2 to a
 * Handler; the Handler decrements and redraws the clock, or calls release and then the listener's
 * onTimeOut. release must run when the view goes away, because the Timer otherwise keeps ticking.
 */
package com.jaldalio.lite.t.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m0.FlashSaleT;
import com.jaldalio.lite.t.sub.WebViewT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSaleView {

	private BaseT baseT;
	private int padding;
	private int screenWidth;
	private int imgW;
	private int imgH;
	/**
	 * endTime is the remaining time in milliseconds, counted down by fillDateTime; tempEndTime
	 * only stages the fresh value read in initView.
	 */
	private long endTime, tempEndTime;
	/**
	 * Serves as both the Timer period and the amount fillDateTime subtracts, so each tick removes
	 * one second of displayed time.
	 */
	private final int timeLoopTs = 1000;
	private Timer mTimeTimer;
	private TimerTask mTimeTask;
	private FlashSaleItemAdapter mFlashSaleItemAdapter;
	TextView titleTxt;
	ImageView flashSaleBg;
	TextView discountTxt;
	TextView hourTxt;
	TextView minuteTxt;
	TextView secondTxt;
	LinearLayout timeLayout;
	RecyclerView mRecyclerView;
	LinearLayout flashHeaderLayout;

	private FlashSaleListener flashSaleListener;

	/**
	 * imgW splits the screen minus two paddings into two columns, and imgH makes the image square;
	 * a 1080 px screen with 18 px padding gives 522 by 522.
	 */
	public FlashSaleView(BaseT baseT, FlashSaleListener flashSaleListener) {
		this.baseT = baseT;
		padding = (int) baseT.getResources().getDimension(R.dimen.common_6);
		screenWidth = DeviceInfo.getScreenWidth(baseT);
		imgW = (screenWidth - padding * 2) / 2;
		imgH = (int) (imgW * 1.0f);
		this.flashSaleListener = flashSaleListener;
	}

	/**
	 * Nulling both fields is what lets a later initView pass its null check and schedule a fresh
	 * Timer; the timeout path in the Handler also calls this.
	 */
	public void release() {
		if (mTimeTask != null){
			mTimeTask.cancel();
			mTimeTask = null;
		}

		if (mTimeTimer != null){
			mTimeTimer.cancel();
			mTimeTimer = null;
		}
	}

	public void initView(View view, final JSONObject gHomeData) {
		titleTxt = com.android.util.ViewHolder.get(view, R.id.flash_sale_title_txt);
		mRecyclerView = com.android.util.ViewHolder.get(view, R.id.home_flash_sale_viewpager);
		discountTxt = com.android.util.ViewHolder.get(view, R.id.flash_sale_discount_txt);
		hourTxt = com.android.util.ViewHolder.get(view, R.id.home_flash_clock_hour_txt);
		minuteTxt = com.android.util.ViewHolder.get(view, R.id.home_flash_clock_minute_txt);
		secondTxt = com.android.util.ViewHolder.get(view, R.id.home_flash_clock_second_txt);
		timeLayout = com.android.util.ViewHolder.get(view, R.id.time_layout);
		flashHeaderLayout = com.android.util.ViewHolder.get(view, R.id.flash_header_layout);
		flashSaleBg = com.android.util.ViewHolder.get(view, R.id.flash_sale_top_bg);
		// optString returns an empty string for a missing key, so the title is blank rather than
		// failing, and the blank checks below treat missing keys as absent.
		titleTxt.setText(gHomeData.optString("flashSaleTitle"));
		if (StringUtils.isNotBlank(gHomeData.optString("flashSaleTitleColor"))){
			// Color.parseColor throws on a value it cannot parse; such a value keeps the default
			// color.
			try {
				titleTxt.setTextColor(Color.parseColor(gHomeData.optString("flashSaleTitleColor")));
			} catch (IllegalArgumentException e) {
				// keep the layout's text color
			}
		}

		if (StringUtils.isNotBlank(gHomeData.optString("flashSaleBackground"))){
			baseT.showView(flashSaleBg);
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) flashSaleBg.getLayoutParams();
			layoutParams.width = screenWidth;
			// Multiplied before dividing: width 1080 gives 585, and 1000 gives 541.
			layoutParams.height = Math.max(baseT.getDimen(R.dimen.common_50) + baseT.getDimen(R.dimen.common_12) + baseT.getDimen(R.dimen.common_8) + baseT.getDimen(R.dimen.home_flash_sale_item_img_width) + baseT.getDimen(R.dimen.common_28), screenWidth*195/360);
			flashSaleBg.setLayoutParams(layoutParams);
			baseT.displayGifWithGlide(baseT, flashSaleBg, gHomeData.optString("flashSaleBackground"));
		} else {
			baseT.hideView(flashSaleBg, true);
		}

		if (StringUtils.isNotBlank(gHomeData.optString("flashSaleDiscount"))) {
			baseT.showView(discountTxt);
			discountTxt.setText(gHomeData.optString("flashSaleDiscount"));
		} else {
			baseT.hideView(discountTxt, true);
		}

		// The clock row is shown whether or not an end time is present; a zero end time still ends
		// in the timeout path on the first tick.
		baseT.showView(timeLayout);

		// The header tracks position part30_0, then opens flashSaleTarget in a web view when it is
		// set, or the flash sale screen otherwise.
		flashHeaderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String, Object> properties = new HashMap<>();
				properties.put("clickPosition", "part30_0");
				properties.put("clickPositionName", "Flash Sale");
				SensorsUtil.track("HomeClick", properties);
				if (gHomeData != null) {
					Map<String, Object> p = new HashMap<>();
					p.put("title", gHomeData.optString("flashSaleTitle"));
					p.put("orderFrom","Home_Navi_navi1");
					if(StringUtils.isNotBlank(gHomeData.optString("flashSaleTarget"))) {
						p.put("url", gHomeData.optString("flashSaleTarget"));
						baseT.openWebView(p);
					} else {
						baseT.open(FlashSaleT.class, p);
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(baseT);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mFlashSaleItemAdapter = new FlashSaleItemAdapter(baseT);

		mRecyclerView.setAdapter(mFlashSaleItemAdapter);
		// Inflated against the RecyclerView for layout params but not attached, since the adapter
		// hands it out as the footer item.
		View footView = LayoutInflater.from(baseT).inflate(R.layout.home_flash_recycle_footer, mRecyclerView, false);
		LinearLayout linearLayout = footView.findViewById(R.id.ll_see_more);
		mFlashSaleItemAdapter.setFooterView(footView);
		// The footer must be set before the data so that getItemCount already counts the extra
		// slot.
		mFlashSaleItemAdapter.refreshDatas(App.getHomeDatas("flashSaleProduct"));
		// The end time comes from App.gHomeData, not the gHomeData argument, so both must describe
		// the same sale.
		tempEndTime = App.gHomeData.optLong("flashSaleEndTime");
		if (tempEndTime != endTime){
			endTime = tempEndTime;
		}
		// Only one Timer runs at a time; calling initView again only updates endTime, and the
		// running Timer counts down the new value.
		if (mTimeTimer == null && mTimeTask == null){
			mTimeTimer = new Timer();
			// run executes on the Timer's own thread, so it touches no views and only posts a
			// message code to the Handler.
			mTimeTask = new TimerTask() {
				@Override
				public void run() {
					if (endTime > 0) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				}
			};
			// The first tick comes one second after scheduling, so the clock text stays as laid
			// out until then.
			mTimeTimer.schedule(mTimeTask, timeLoopTs, timeLoopTs);
		}

	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that builds this object, where the views can be updated.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				fillDateTime();
			} else if (msg.what == 2){
				release();
				if (flashSaleListener != null){
					flashSaleListener.onTimeOut();
				}
			}
		}
	};

	/**
	 * With endTime 3,726,000 the tick leaves 3,725,000 ms, which is 3725 s, shown as 01:02:05. At
	 * 500 ms it shows 00:00:00; the next tick drops it to -500, and the tick after that sends
	 * message 2.
	 */
	public void fillDateTime() {
		endTime -= timeLoopTs;
		if (endTime <= 0){
			updateTime(0, 0, 0);
			return;
		}
		long time = endTime / 1000;
		int hour = (int) (time / 3600);
		// Caps the hour at 99 so it fits two digits; 400,000 s is 111 h and shows as 99.
		if (hour > 99){
			hour = 99;
		}
		int minute = (int) (time % 3600 / 60);
		int second =  (int)(time % 3600 % 60);
		updateTime(hour, minute, second);
	}

	/**
	 * Pads single digits with a leading zero, so 5 becomes "05" and 12 stays "12".
	 */
	private void updateTime(int hour, int minute, int second) {
		hourTxt.setText(hour > 9 ? String.format("%d", hour) : String.format("0%d", hour));
		minuteTxt.setText(minute > 9 ? String.format("%d", minute) : String.format("0%d", minute));
		secondTxt.setText(second > 9 ? String.format("%d", second) : String.format("0%d", second));
	}

	/**
	 * Lists one card per product in fSProductDatas, plus a footer slot when a footer view is set;
	 * no header view is ever assigned in this code.
	 */
	private class FlashSaleItemAdapter extends RecyclerView.Adapter<FlashSaleItemAdapter.ViewHolder> {

		private LayoutInflater mInflater;
		public static final int TYPE_HEADER = 0x14;
		public static final int TYPE_FOOTER = 0x15;
		public static final int TYPE_NORMAL = 0x16;

		private View mHeaderView;
		private View mFooterView;
		private JSONArray fSProductDatas;

		public FlashSaleItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the array and redraws everything; null data makes the list empty, footer
		 * included.
		 */
		public void refreshDatas(JSONArray dataArr) {
			fSProductDatas = dataArr;
			notifyDataSetChanged();
		}

		public View getFooterView() {
			return mFooterView;
		}

		public void setFooterView(View footerView) {
			mFooterView = footerView;
			notifyDataSetChanged();
		}
		@Override
		public int getItemViewType(int position) {
			// With a footer set, the last position is the footer; three products and a footer give
			// four items, with index 3 as TYPE_FOOTER.
			if (mHeaderView == null && mFooterView == null) {
				return TYPE_NORMAL;
			}
			if (position == getItemCount()-1) {
				//最后一个,应该加載Footer
				return TYPE_FOOTER;
			}
			return TYPE_NORMAL;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Header and footer holders wrap the stored views instead of inflating new ones.
			if (mHeaderView != null && viewType == TYPE_HEADER) {
				return new ViewHolder(mHeaderView);
			}
			if (mFooterView != null && viewType == TYPE_FOOTER) {
				return new ViewHolder(mFooterView);
			}
			View itemView = mInflater.inflate(R.layout.item_home_new_product, parent,false);
			ViewHolder holder = new ViewHolder(itemView);
			return holder;
		}

		class ViewHolder extends RecyclerView.ViewHolder {
			View itemView;
			ImageView productImg;
			TextView shopTagTxt;
			TextView tagFbkTxt;
			TextView productPrice;
			TextView productPriceType;

			ViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				// Header and footer views have none of the product child views, so the lookups are
				// skipped for them.
				if (itemView == mHeaderView) {
					return;
				}
				if (itemView == mFooterView) {
					return;
				}
				productImg = itemView.findViewById(R.id.sdv_product);
				productPrice = itemView.findViewById(R.id.tv_money);
				productPriceType = itemView.findViewById(R.id.tv_price_type);
				shopTagTxt = itemView.findViewById(R.id.shop_tag_txt);
				tagFbkTxt = itemView.findViewById(R.id.shop_fbk_tag_txt);
			}
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			if (getItemViewType(position) == TYPE_NORMAL) {
				// A missing array or a non-object entry leaves the holder without new data or
				// click handling.
				if (AppUtil.isNull(fSProductDatas) || AppUtil.isNull(fSProductDatas.optJSONObject(position))) {
					return;
				}
				final JSONObject each = fSProductDatas.optJSONObject(position);
				Glide.with(baseT).load(each.optString("productImg")).
						transform(new RoundedCornersTransformation(20,0,RoundedCornersTransformation.CornerType.ALL)).placeholder(R.drawable.product_detail_default_bg2).into(holder.productImg);
				if(StringUtils.isBlank(each.optString("discountShow"))) {
					baseT.hideView(holder.shopTagTxt, true);
				} else {
					baseT.showView(holder.shopTagTxt);
					holder.shopTagTxt.getPaint().setFakeBoldText(true);
					holder.shopTagTxt.setText(each.optString("discountShow"));
				}

				if (each.optInt("fbkValue") == 1 && StringUtils.isNotBlank(each.optString("fbkTextShow"))) {
					baseT.showView(holder.tagFbkTxt);
					holder.tagFbkTxt.setText(each.optString("fbkTextShow"));
				} else {
					baseT.hideView(holder.tagFbkTxt, true);
				}
				holder.productPrice.setText(each.optString("price4Show"));
				holder.productPriceType.setVisibility(View.GONE);
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						HashMap<String, Object> properties = new HashMap<>();
						// Product positions are tracked from 1, so the first card is part30_1 and
						// the header keeps part30_0.
						properties.put("clickPosition", "part30_" + (position + 1));
						properties.put("clickPositionName", each.optString("productName"));
						properties.put("clickPositionID", each.optString("productId"));
						SensorsUtil.track("HomeClick", properties);
						// Product taps read the target from App.gHomeData and open WebViewT
						// directly, unlike the header, which calls openWebView.
						if (App.gHomeData != null) {
							Map<String, Object> p = new HashMap<>();
							p.put("title", App.gHomeData.optString("flashSaleTitle"));
							p.put("orderFrom","Home_Navi_navi1");
							if(StringUtils.isNotBlank(App.gHomeData.optString("flashSaleTarget"))) {
								p.put("url", App.gHomeData.optString("flashSaleTarget"));
								baseT.open(WebViewT.class, p);
							} else {
								baseT.open(FlashSaleT.class, p);
							}
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			} else if (getItemViewType(position) == TYPE_FOOTER) {
				// The footer opens the same destination as a product tap but sends no HomeClick
				// event.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (App.gHomeData != null) {
							Map<String, Object> p = new HashMap<>();
							p.put("title", App.gHomeData.optString("flashSaleTitle"));
							p.put("orderFrom","Home_Navi_navi1");
							if(StringUtils.isNotBlank(App.gHomeData.optString("flashSaleTarget"))) {
								p.put("url", App.gHomeData.optString("flashSaleTarget"));
								baseT.open(WebViewT.class, p);
							} else {
								baseT.open(FlashSaleT.class, p);
							}
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			}
		}

		@Override
		public int getItemCount() {
			// Each view that is set adds one slot to the product count, so with only the footer,
			// three products give four.
			if (AppUtil.isNull(fSProductDatas)) {
				return 0;
			}
			if (mHeaderView == null && mFooterView == null){
				return fSProductDatas.length();
			}else if (mHeaderView == null && mFooterView != null){
				return fSProductDatas.length() + 1;
			}else if (mHeaderView != null && mFooterView == null){
				return fSProductDatas.length() + 1;
			}
			else {
				return fSProductDatas.length() + 2;
			}
		}
	}

	public interface FlashSaleListener {
		void onTimeOut();
	}
}
