/*
 * Shows the user's point balance in a list header and a paged history of point changes below it,
 * in a pull-to-refresh list. A pull always asks for page 1 and replaces the rows. Reaching the
 * last row asks for the next page and appends it, but only while haveMore is true. The taskRunning
 * flag stops a second request from starting while one is out. The loadMore flag tells doTask which
 * page to build and tells taskDone whether to replace or append the rows.
 */
package com.jaldalio.lite.t.m3;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPointT extends BaseT implements ScreenAutoTracker {

	private View mHeaderView;
	private TextView totalValueTxt;
	private KpointAdapter mAdapter;
	PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ListProgressView mFooterView;
	/**
	 * loadMore is set to true only by the last-item listener and to false only by a pull. haveMore
	 * starts false, so no page is appended until a successful response has set it.
	 */
	private boolean loadMore,haveMore;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt, gl("K-points","K-points"));
		showViewById(R.id.navi_right_layout);
		setImageResByResId(R.id.navi_right_img, R.drawable.kpoint_hint);
	}
	
	@Override
	public void onNaviRightClick(View v) {
		super.onNaviRightClick(v);
		// The "kpointQA" entry of the base data is passed as both the web view's URL and its
		// title. A blank or missing entry means the button does nothing.
		String kPointQA = App.getInstance().getBaseData().optString("kpointQA");
		if(StringUtils.isNotBlank(kPointQA)) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("url", kPointQA);
			data.put("title", kPointQA);
			openWebView(data);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signle_pull_to_refresh_listview);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		initNaviHeadView();
		mHeaderView = inflateView(R.layout.kpoint_header);
		setupFonts();
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// onRefreshComplete is still called when the request is skipped, so the pull
				// indicator does not stay in its refreshing state.
				if(taskRunning||!isNetOk()) {
					mPullToRefreshListView.onRefreshComplete();
					return;
				}
				taskRunning = true;
				loadMore = false;
				executeWeb(0, null);
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// All three conditions must hold. A busy request, no more pages, or no network
				// each leave the list as it is.
				if(!taskRunning&&haveMore&&isNetOk()) {
					loadMore = true;
					taskRunning = true;
					if(mFooterView != null){
						mFooterView.setFooterViewStatus(ListProgressView.Status.Loading);
						// Scrolling by the footer's height brings the loading indicator into view
						// below the last row.
						mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
					}
					executeWeb(0, null);
				}
			}
		});
		
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setBackgroundColor(getResources().getColor(R.color.white));
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		mListView.addHeaderView(mHeaderView);
		
		mFooterView = new ListProgressView(this);
		mFooterView.setPageType(ListProgressView.PageType.Both);
		mListView.addFooterView(mFooterView);
		
		mAdapter = new KpointAdapter(INSTANCE);
		mListView.setAdapter(mAdapter);
		
		// Puts the list into its refreshing state 300 ms after creation. No other code in this
		// class asks for the first page, so the first load depends on this step.
		mPullToRefreshListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 300);
	}

	private void setupFonts() {
		totalValueTxt = (TextView) mHeaderView.findViewById(R.id.kpoint_total_value_txt);
		initViewFont(totalValueTxt);
		initTextFont(mHeaderView,R.id.kpoint_hint_txt);
		initTextFont(mHeaderView,R.id.kpoint_transaction_records_switch_btn);
		initTextFont(mHeaderView,R.id.kpoint_transaction_records_txt);
		// The total comes from the cached account data's "point" field, not from the history
		// response, and nothing in this class updates it after a load.
		totalValueTxt.setText(getMyJaldalioData().optString("point"));
	}
	
	@Override
	public HttpResult doTask(int taskId, Object... params) throws Exception {
		int page = 1;
		// A pull always gets page 1. For a load-more with 40 held rows, the page is 1 + 40/20 = 3.
		// The division is integer division, so 45 rows would also give page 3.
		if(loadMore&&haveMore) {
			JSONArray data = mAdapter.getDatas();
			if(data!=null) {
				// 20 records per page
				page += data.length()/20;
			}
		}
		return HttpService.queryKPointHis(page);
	}
	
	@Override
	public void taskDone(int taskId, HttpResult result) {
		super.taskDone(taskId, result);
		// The busy flag and the indicators are reset before the result is checked, so a new
		// request can start even after an error.
		taskRunning = false;
		mPullToRefreshListView.onRefreshComplete();
		if (mFooterView != null) {
			mFooterView.setFooterViewStatus(ListProgressView.Status.Loaded);
		}
		if (null == result) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if(result.isSuccess()) {
			JSONArray pointDatas = AppUtil.toJsonArray((String) result.payload);
			// A pull replaces every row with the first page.
			if(!loadMore) {
				mAdapter.fillNewData(pointDatas);
			}else {
				// On load-more, the new rows are appended to the array the adapter already holds.
				// If it holds none, a new array is started. A null response array appends nothing.
				JSONArray held = mAdapter.getDatas();
				if (null == held) {
					held = new JSONArray();
				}
				for (int h = 0; pointDatas != null && h < pointDatas.length(); h++) {
					held.put(pointDatas.optJSONObject(h));
				}
				pointDatas = held;
			}
			mAdapter.fillNewData(pointDatas);
			// Paging stops once the row count equals the server's total. For example, 40 rows
			// against a pageTotalCount of 40 sets haveMore to false.
			haveMore = mAdapter.getCount()!=result.pageTotalCount;
		}else {
			toast(result.returnMsg);
		}
	}
	
	private class KpointAdapter extends JsonArrayAdapter {

		public KpointAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				// A recycled row view is reused as it is. A new one is inflated only when none is
				// given.
				convertView = mInflater.inflate(R.layout.adapter_kpoint_cell, null);
			}
			TextView timeTxt = (TextView) ViewHolder.get(convertView, R.id.kpoint_time_txt);
			TextView titleTxt = (TextView) ViewHolder.get(convertView,R.id.kpoint_title_txt);
			TextView valueTxt = (TextView) ViewHolder.get(convertView,R.id.kpoint_value_txt);
			initViewFont(timeTxt);
			initViewFont(titleTxt);
			initViewFont(valueTxt);
			// Each field is read with optString, so a missing key shows as empty text.
			JSONObject data = (JSONObject) getItem(position);
			timeTxt.setText(data.optString("gmtCreateShowMan"));
			titleTxt.setText(data.optString("changeReason"));
			valueTxt.setText(data.optString("changeShow"));
			return convertView;
		}
	}

	@Override
	public String getScreenUrl() {
		return "";
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// The screen name reported by the analytics auto-tracker for this page.
		jsonObject.put("$screen_name", "KPoint");
		return jsonObject;
	}
}
