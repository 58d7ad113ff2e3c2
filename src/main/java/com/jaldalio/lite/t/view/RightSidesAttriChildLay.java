/*
 * Builds a panel listing the values of one filter attribute, taken from the searchValue array of
 * the JSONObject passed in, inside an inflated layout whose content is shifted right.
 * RightSlideslipAttriLayAdapter holds the list and its selection. When the back image is tapped,
 * the adapter's current selection and the position given at construction go to the OnMeanCallBack2
 * listener, so the caller can tell which attribute the selection belongs to.
 */
package com.jaldalio.lite.t.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.RightSlideslipAttriLayAdapter;
import com.jaldalio.lite.t.adapter.SlideCategoryAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightSidesAttriChildLay extends FrameLayout implements SlideCategoryAdapter.SelectCategoryInterface{

	private BaseT baseT;

	private ListView mBrandList;
	private JSONObject selectAttri;

	private RightSlideslipAttriLayAdapter mAdapter;

	private LinearLayout mainLayout;
	/**
	 * Index supplied by the caller and handed back unchanged in goBack2.
	 */
	private int position;


	private OnMeanCallBack2 meanCallBack;

	public interface OnMeanCallBack2 {
		void goBack2(JSONArray selectAttri, int position);
	}

	private ImageView meunBackIm;

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// setOnMeanCallBack2 must have been called before the back image is tapped, because
			// the listener is used without a check.
			if (v.getId() == R.id.select_brand_back_im) {
				meanCallBack.goBack2(mAdapter.getSellectAttri(),position);
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * The fields are stored before initView runs, because initView reads selectAttri to fill the
	 * adapter.
	 */
	public RightSidesAttriChildLay(BaseT context, JSONObject selectAttri, int position) {
		super(context);
		this.baseT = context;
		this.selectAttri = selectAttri;
		this.position = position;
		initView();
	}



	private void initView() {
		View.inflate(getContext(), R.layout.include_right_attri_child_layout, this);
		mainLayout = (LinearLayout)findViewById(R.id.main_content);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mainLayout.getLayoutParams();
		// The indent is a fifth of the screen width less common_5, for example 216 px less that
		// dimension on a 1080 px wide screen.
		lp.leftMargin = DeviceInfo.getScreenWidth(baseT)/5 - baseT.getDimen(R.dimen.common_5);
		mainLayout.setLayoutParams(lp);
		mBrandList = (ListView) findViewById(R.id.select_brand_list);
		meunBackIm = (ImageView) findViewById(R.id.select_brand_back_im);
		meunBackIm.setOnClickListener(mClickListener);
		TextView textView =(TextView)findViewById(R.id.title_txt1);
		baseT.initViewFont(textView);

		mAdapter = new RightSlideslipAttriLayAdapter(baseT);
		mBrandList.setAdapter(mAdapter);
		mAdapter.fillNewData(selectAttri.optJSONArray("searchValue"));
	}

	public void setOnMeanCallBack2(OnMeanCallBack2 meanCallBack) {
		this.meanCallBack = meanCallBack;
	}

	@Override
	public void doSelectCategory(JSONObject groupObj, JSONObject selectCategory) {

	}


}
