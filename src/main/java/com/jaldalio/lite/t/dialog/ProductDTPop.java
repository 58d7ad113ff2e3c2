/*
 * A small popup menu with four navigation choices. Each tap on a choice is turned into an integer
 * code and passed to the GoWhereListener given at construction. The popup then closes itself and
 * reports the click to Sensors analytics. The constructor inflates the layout, sizes the window to
 * its content and wires the item listeners, so the popup can be shown as soon as it is built.
 */
package com.jaldalio.lite.t.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class ProductDTPop extends PopupWindow implements View.OnClickListener{

	BaseT context;
	private View view;
	private GoWhereListener mGoWhereListener;

	public ProductDTPop(BaseT context,GoWhereListener mGoWhereListener) {
		super(context);
		this.context = context;
		this.mGoWhereListener = mGoWhereListener;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.product_detail_pop_view, null);
		setContentView(view);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Focusable together with a non-null background drawable lets a PopupWindow be dismissed
		// by an outside touch or the back key.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initView();
	}

	private void initView(){
		view.findViewById(R.id.home_txt).setOnClickListener(this);
		view.findViewById(R.id.search_txt).setOnClickListener(this);
		view.findViewById(R.id.wishlist_txt).setOnClickListener(this);
		view.findViewById(R.id.recently_viewed_txt).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Maps each item to a fixed code: home 4, search 1, wishlist 2, recently viewed 3. With a
		// null listener nothing navigates, but the popup still closes.
		switch (v.getId()){
			case R.id.home_txt:{
				if (mGoWhereListener != null){
					mGoWhereListener.goWhere(4);
				}
				break;
			}
			case R.id.recently_viewed_txt:{
				if (mGoWhereListener != null){
					mGoWhereListener.goWhere(3);
				}
				break;
			}
			case R.id.search_txt:{
				if (mGoWhereListener != null){
					mGoWhereListener.goWhere(1);
				}
				break;
			}
			case R.id.wishlist_txt:{
				if (mGoWhereListener != null){
					mGoWhereListener.goWhere(2);
				}
				break;
			}
		}
		// Dismiss runs after every click, including ids the switch does not match.
		dismiss();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	public interface GoWhereListener{
		/**
		 * fragmentFlag is one of the four codes chosen in onClick.
		 */
		void goWhere(int fragmentFlag);
	}
}
