/*
 * Builds a two-level category picker. The groups come from a JSONArray and their children from a
 * map keyed by each group's categoryId, shown in an ExpandableListView through
 * SlideCategoryAdapter. A header row above the groups stands for no selection and is checked when
 * no category is currently selected, and at start the group holding the current selection is
 * expanded while the others are collapsed. Choices are reported through onMeanCallBack.isDisMess,
 * with a null category and parent for the header and with the child and its group for an adapter
 * pick. The back image calls goBack.
 */
package com.jaldalio.lite.t.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.SlideCategoryAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RightSideslipChildLay extends FrameLayout implements SlideCategoryAdapter.SelectCategoryInterface{
	private JSONObject selectCategry;

	private BaseT baseT;

	private ExpandableListView mBrandList;

	private JSONArray mStoreGroups;
	/**
	 * Children of each group, looked up by the group's categoryId. Every group needs an entry
	 * here, or findGroupPosByChild fails on the null array.
	 */
	private Map<Long, JSONArray> mGoodsChildren;

	private SlideCategoryAdapter mAdapter;

	private LinearLayout mainLayout;

	private View mHeaderView;
	private CheckBox groupCb;

	private onMeanCallBack meanCallBack;

	public interface onMeanCallBack {
		void goBack();
		void isDisMess(boolean isDismess, JSONObject category, JSONObject categoryParent);
	}

	private ImageView meunBackIm;
	private TextView meunOkTv;
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// setOnMeanCallBack must have been called before the back image is tapped.
			if (v.getId() == R.id.select_brand_back_im) {
				meanCallBack.goBack();
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	public RightSideslipChildLay(BaseT context, JSONArray mStoreGroups, Map<Long, JSONArray> mGoodsChildren, JSONObject selectCategry) {
		super(context);
		this.baseT = context;
		this.mStoreGroups = mStoreGroups;
		this.mGoodsChildren = mGoodsChildren;
		this.selectCategry = selectCategry;

		initView();
	}

	/**
	 * Returns -1 when there is no selection, the index of the first group holding a child with the
	 * same categoryId, or 0 when no group matches. Example: a selection found among the third
	 * group's children gives 2, and an unknown categoryId gives 0, so group 0 opens.
	 */
	private int findGroupPosByChild(JSONObject child){
		if(AppUtil.isNull(child)) return -1;
		for(int i =0;i<mStoreGroups.length();i++) {
			JSONArray children = mGoodsChildren.get(mStoreGroups.optJSONObject(i).optLong("categoryId"));
			for(int j = 0; j<children.length();j++){
				if(children.optJSONObject(j).optLong("categoryId") == child.optLong("categoryId"))
					return i;
			}
		}
		return 0;
	}

	private void initView() {
		View.inflate(getContext(), R.layout.include_right_sideslip_child_layout, this);
		mainLayout = (LinearLayout)findViewById(R.id.main_content);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mainLayout.getLayoutParams();
		// The indent is a fifth of the screen width less common_6.
		lp.leftMargin = DeviceInfo.getScreenWidth(baseT)/5 - baseT.getDimen(R.dimen.common_6);
		mainLayout.setLayoutParams(lp);
		mBrandList = (ExpandableListView) findViewById(R.id.select_brand_list);
		meunBackIm = (ImageView) findViewById(R.id.select_brand_back_im);
		meunOkTv = (TextView) findViewById(R.id.select_brand_ok_tv);
		meunBackIm.setOnClickListener(mClickListener);
		TextView textView =(TextView)findViewById(R.id.title_txt1);
		baseT.initViewFont(textView);

		mAdapter = new SlideCategoryAdapter(baseT);
		mHeaderView = View.inflate(getContext(), R.layout.item_right_sideslip_category_group, null);
		baseT.initTextFont(mHeaderView,R.id.category_group_txt);
		groupCb = (CheckBox) mHeaderView.findViewById(R.id.group_check_box);
		// The header checkbox only shows state, and taps are handled by the header row itself.
		groupCb.setClickable(false);
		baseT.hideView(mHeaderView.findViewById(R.id.navi_img),true);
		baseT.showView(groupCb);
		if(AppUtil.isNull(selectCategry))
			groupCb.setChecked(true);
		else
			groupCb.setChecked(false);
		// A header tap reports a null category and a null parent, meaning no category is chosen.
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				meanCallBack.isDisMess(true,null,null);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		// The header is added before setAdapter, which older ListView versions require.
		mBrandList.addHeaderView(mHeaderView);
		mBrandList.setAdapter(mAdapter);
		mBrandList.setGroupIndicator(null);
		mAdapter.fillNewData(mStoreGroups, mGoodsChildren);
		mAdapter.setSelectCategoryInterface(this);
		// With a selection, every group except the matched one is collapsed and that one is
		// expanded. With none, the loop returns at once and leaves the list's default expansion.
		// findGroupPosByChild is recomputed on each pass, walking all the groups every time.
		for(int i = 0; i< mStoreGroups.length();i++){
			if(findGroupPosByChild(selectCategry) == -1) return;
			if(findGroupPosByChild(selectCategry) != i){
				mBrandList.collapseGroup(i);
			}else {
				mBrandList.expandGroup(findGroupPosByChild(selectCategry));
			}
		}
	}



	/**
	 * Forwards an adapter pick as the category followed by its parent group, with true as the
	 * first argument, the same value the header passes.
	 */
	@Override
	public void doSelectCategory(JSONObject selectCategory, JSONObject groupObj) {
		meanCallBack.isDisMess(true,selectCategory,groupObj);
	}

	public void setOnMeanCallBack(onMeanCallBack meanCallBack) {
		this.meanCallBack = meanCallBack;
	}


}
