/*
 * Shows a full-screen popup listing orders for the user to pick, with a shared-order toggle, a
 * close button and an empty-state image. The constructor inflates the layout, wires the three
 * controls to onClick and builds the list and its adapter in initDateView. initDateView does not
 * fill the adapter, so rows come from refreshData, which also toggles the empty image. Each row is
 * bound by fillConvertView, which disables rows marked as already shared; other rows report the
 * order through selectOrder and close the popup. The shared text and the checkbox both ask the
 * listener to fetchSharedOrder, and setSharedStatus swaps the checkbox icon.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("deprecation")
public class OrderSelectPicker extends PopupWindow implements
		OnClickListener {
	private ListView couponLv_;
	private View view;
	BaseT context;
	private JSONArray datas;
	private OrderSelectListener selectListener;
	private OrderAdapter mAdapter;
	private ImageView noDatasImg;

	/**
	 * Callbacks to the host: selectOrder gets the tapped row's JSON, and fetchSharedOrder fires
	 * when the shared text or the checkbox is tapped.
	 */
	public interface OrderSelectListener{  
        public void selectOrder(JSONObject json);
        public void fetchSharedOrder();
    }

	@SuppressWarnings("deprecation")
	public OrderSelectPicker(BaseT context, OrderSelectListener selectListener,JSONArray datas) {

		super(context);
		this.context = context;
		this.selectListener = selectListener;
		this.datas = datas;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.select_order_pop_view, null);
		context.initTextFont(view, R.id.shared_txt);
		context.initTextFont(view, R.id.select_order_title);
		view.findViewById(R.id.shared_txt).setOnClickListener(this);
		view.findViewById(R.id.checkbox).setOnClickListener(this);
		view.findViewById(R.id.close_btn).setOnClickListener(this);
		initDateView(context);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The text and the checkbox act as one control, and neither of them closes the popup.
		if (id == R.id.shared_txt
				|| id == R.id.checkbox) {
			if(selectListener != null){
				selectListener.fetchSharedOrder();
			}
		}else if (id == R.id.close_btn) {
			dismiss();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
	
	public void setSharedStatus(boolean status){
		// Only swaps the checkbox icon and keeps no flag here, so the icon shown reflects whatever
		// was last passed in.
		ImageView checkImg = (ImageView) view.findViewById(R.id.checkbox);
		if(status){
			checkImg.setImageResource(R.drawable.icon_choosed);
		}else{
			checkImg.setImageResource(R.drawable.icon_choose);
		}
	}
	
	public void refreshData(JSONArray datas){
		// Must run after construction, since mAdapter and noDatasImg are set in initDateView. With
		// an empty array the count is 0 and the image becomes VISIBLE; with 3 orders it becomes
		// GONE.
		mAdapter.fillNewData(datas);
		noDatasImg.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	protected void initDateView(Activity activity) {
		couponLv_ = (ListView) view.findViewById(R.id.order_list);
		noDatasImg = (ImageView) view.findViewById(R.id.no_data_hint_img);
		couponLv_.setDivider(null);
		couponLv_.setDividerHeight(0);
		mAdapter = new OrderAdapter(activity);

		couponLv_.setAdapter(mAdapter);
		context.hideView(noDatasImg, true);
		// The empty-state picture URL comes from the app-wide base data under "noOrderImage"; a
		// missing key hands an empty string to Glide.
		String noDataImg = App.INSTANCE.getBaseData().optString("noOrderImage");
		Glide.with(context).load(noDataImg).into(noDatasImg);
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	private class OrderAdapter extends JsonArrayAdapter {

		public OrderAdapter(Activity context) {
			super(context);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			if (convertView == null) {
				// Cells are inflated only when nothing is recycled, and binding is delegated to
				// fillConvertView, which sets every field on each call.
				convertView = mInflater.inflate(R.layout.item_select_order, null);
			}
			JSONObject each = (JSONObject) getItem(position);
			fillConvertView(convertView, each);
			return convertView;
		}

	}
	
	public void fillConvertView(View convertView, final JSONObject each) {
		GifImageView orderImageImg = (GifImageView) ViewHolder.get(convertView, R.id.product_img);
		TextView orderNameTxt = (TextView) ViewHolder.get(convertView, R.id.product_name_txt);
		TextView priceTxt = (TextView) ViewHolder.get(convertView, R.id.product_price_txt);
		TextView rawPriceTxt = (TextView) ViewHolder.get(convertView, R.id.product_raw_price_txt);
		context.hideView(rawPriceTxt, true);
		ImageView haveSharedImg = (ImageView) ViewHolder.get(convertView, R.id.have_shared_img);
		context.initViewFont(orderNameTxt);
		context.initViewFont(priceTxt);
		context.initViewFont(rawPriceTxt);

		Glide.with(context).load(each.optString("productPhoto")).into(orderImageImg);
		orderNameTxt.setText(each.optString("productName"));
		priceTxt.setText(each.optString("priceShow"));

		// Already-shared orders are disabled and show the shared badge, while others are enabled
		// with the badge hidden. Both branches set the state, so recycled rows don't keep the
		// previous order's look.
		if(each.optBoolean("hasShared")){
			initViewClickState(convertView,false);
			haveSharedImg.setVisibility(View.VISIBLE);
		}else{
			initViewClickState(convertView,true);
			haveSharedImg.setVisibility(View.GONE);
		}
		
		// A new listener is bound on each pass because recycled views may carry an earlier order's
		// handler. For shared rows, setOnClickListener marks the view clickable again, so it is
		// setEnabled(false) that stops the click.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectListener != null){
					selectListener.selectOrder(each);
				}
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}
	
	/**
	 * Sets clickable and enabled together to the same flag.
	 */
	private void initViewClickState(View convertView,boolean clickable){
		convertView.setClickable(clickable);
		convertView.setEnabled(clickable);
	}
}
