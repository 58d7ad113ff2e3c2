/*
 * Builds a horizontal tab strip from a JSONArray of categories and marks the tab at tabIndex with
 * dark text and an indicator under its title. In scroll mode each tab is sized by its text plus
 * side padding; otherwise each cell gets an explicit width with a minimum that depends on its
 * position. A tap goes through switchTabIndex, which updates tabIndex, notifies the listener and
 * redraws, after which getCurrentCategory and getCurrentCategoryKey read the selected entry. The
 * title comes from "deliveryNO" when the activity is a DeliveryTrackingT and from "value"
 * otherwise.
 */
package com.jaldalio.lite.t.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.m3.DeliveryTrackingT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab Category Adapter
 */
public class TabCategoryAdapter extends JsonArrayAdapter {
	
	public interface TabCategoryListener {
		void onCategoryClick();
	}

	private BaseT baseT;
	/**
	 * Must be non-null, since switchTabIndex calls it without a check.
	 */
	private TabCategoryListener mListener;

	/**
	 * 当前显示页面下标
	 */
	public int tabIndex;
	
	/**
	 * Text size in sp, chosen once from the screen width in pixels.
	 */
	private int fontSize;

	/**
	 * 是否可以滚动
	 */
	private boolean scrollMode;

	/**
	 * 创建一个TabCategory
	 *
	 * @param activity
	 * @param categorys
	 * @param listener
	 */
	public TabCategoryAdapter(Activity activity, JSONArray categorys, boolean scrollMode, TabCategoryListener listener) {
		// Starts with the first tab selected.
		this(activity, categorys, scrollMode, listener, 0);
	}

	/**
	 * 创建一个TabCategory
	 * 
	 * @param activity
	 * @param categorys
	 * @param listener
	 * @param tabIndex
	 */
	public TabCategoryAdapter(Activity activity, JSONArray categorys, boolean scrollMode, TabCategoryListener listener, int tabIndex) {
		super(activity, categorys);
		// The activity must be a BaseT, or the cast throws ClassCastException.
		this.baseT = (BaseT) activity;
		this.scrollMode = scrollMode;
		this.mListener = listener;
		this.tabIndex = tabIndex;
		int screenWidth = DeviceInfo.getScreenWidth(baseT);
		// A width under 500 px gives 12 sp, 500 to 999 px gives 13 sp, and 1000 px and up gives 14
		// sp; e.g. 1080 px uses 14.
		if (screenWidth < 500) {
			fontSize = 12;
		} else if(screenWidth < 1000) {
			fontSize = 13;
		} else {
			fontSize = 14;
		}
		
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.m0_category_cell, null);
		}
		TextView titleTxt = ViewHolder.get(convertView, R.id.category_title_txt);
		ImageView selectedImg = ViewHolder.get(convertView, R.id.category_selected_img);

		baseT.initViewFont(titleTxt);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

		JSONObject each = (JSONObject) getItem(position);
		String title = "";
		if (baseT instanceof DeliveryTrackingT) {
			title = each.optString("deliveryNO");
		} else {
			title = each.optString("value");
		}
		titleTxt.setText(title);

		// The same common_8 padding is used by both modes.
		int padding = (int) baseT.getResources().getDimension(R.dimen.common_8);
		if (scrollMode) {
			titleTxt.setPadding(padding, 0, padding, 0);
		} else {
			// Starts from the measured text width plus one padding, then raises it to a minimum
			// that depends on position.
			int width = (int) titleTxt.getPaint().measureText(title) + padding;
			int minWidth;
			// Because this minimum already contains width, the first tab always ends up three
			// paddings wider than its text plus padding.
			if (position == 0) {
				minWidth = padding * 3 + width;
			} else if (position == 1) {
				// For the second tab, 110/360 of the screen; e.g. 1080 px gives 330.
				minWidth = DeviceInfo.getScreenWidth(baseT) * 110 / 360;
			} else {
				// For the remaining tabs, one padding plus 250/1080 of the screen; e.g. 1080 px
				// with a padding of 8 gives 258.
				minWidth = padding + DeviceInfo.getScreenWidth(baseT) * 250 / 1080;
			}
			if (width < minWidth) width = minWidth;
			// Replaces whatever params the cell had; the height fills the strip.
			convertView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		
		// The indicator width is the measured width of the displayed title text, centred in the cell.
		selectedImg.setLayoutParams(new FrameLayout.LayoutParams((int) titleTxt.getPaint().measureText(title), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		selectedImg.setBackgroundResource(R.drawable.tab_indicator_selected);

		
		// Only the tab at tabIndex gets the dark colour and the visible indicator; INVISIBLE keeps
		// the indicator's space so the titles do not shift.
		if (position == tabIndex) {
			titleTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_33));
			selectedImg.setVisibility(View.VISIBLE);
		} else {
			titleTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_gray_99));
			selectedImg.setVisibility(View.INVISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the current tab only reaches analytics, because switchTabIndex ignores
				// an unchanged index.
				switchTabIndex(position);
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		return convertView;
	}

	/**
	 * The listener is told before notifyDataSetChanged redraws the strip; an unchanged index does
	 * nothing.
	 */
	public void switchTabIndex(int newTabIndex) {
		if (tabIndex != newTabIndex) {
			tabIndex = newTabIndex;
			mListener.onCategoryClick();
			notifyDataSetChanged();
		}
	}

	public JSONObject getCurrentCategory() {
		// When tabIndex is not below the count, including for an empty list, an empty JSONObject
		// is returned instead.
		if (getCount() > tabIndex) {
			return getDatas().optJSONObject(tabIndex);
		} else {
			return new JSONObject();
		}
	}

	public String getCurrentCategoryKey() {
		// Empty string when no category is in range or it has no "key".
		return getCurrentCategory().optString("key");
	}
}
