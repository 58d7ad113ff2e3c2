/*
 * Shows the user's messages under four tabs, chosen by messageFlag: 3 notice, 4 logistics, 5 order
 * and 7 feedback. Tab 7 reads messages stored locally through GreenDao, while the other three
 * fetch pages from the server. Each server tab keeps its own DataMode (page, cached JSON array,
 * haveMore) in allMessageDatas. Pull-to-refresh, reaching the last row or a first visit sends task
 * 0 through executeWeb; doTask picks the page and records the reply's tab in replyFlags; taskDone
 * stores the page in that tab's cache and redraws through loadDatas only if that tab is still
 * shown. Other task indices open order, share and product screens, delete messages, send a request
 * for a tapped unread message, load a banner and load the account binding state behind the verify
 * prompt.
 */
package com.jaldalio.lite.t.m0;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.bean.MessageBean;
import com.jaldalio.lite.bean.greendao.MessageBeanDao;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.mode.DataMode;
import com.jaldalio.lite.t.adapter.MultiMessageAdapter;
import com.jaldalio.lite.t.m3.AddressDT;
import com.jaldalio.lite.t.m3.CartOrderDetail;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.m3.DeliveryTrackingT;
import com.jaldalio.lite.t.m3.PaymentTrackingT;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.user.Profile2T;
import com.jaldalio.lite.t.user.SetPwdT;
import com.jaldalio.lite.t.util.greendao.GreenDaoUtils;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListT extends SNSShareT implements
		AdapterView.OnItemClickListener, MultiMessageAdapter.MsgListener, ScreenAutoTracker, View.OnClickListener {

	PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MultiMessageAdapter mMsgAdapter;
	private ListProgressView mFooterView;

	/**
	 * Tab shown now: 3, 4, 5 or 7. onCreate replaces the initial 7 with the intent's messageFlag
	 * value before anything reads it.
	 */
	private int messageFlag = 7;
	/**
	 * Per-tab state for the server tabs, keyed by tab value. Entries are created only by
	 * getCurrentData, and doTask and taskDone read them without a null check, so getCurrentData
	 * must have run for a tab before its list request is sent.
	 */
	private Map<Integer, DataMode> allMessageDatas = new HashMap<>();
	// The tab each list reply was asked for (executeWeb passes it to doTask), so a reply that
	// arrives after a tab switch is kept under its own tab.
	private Map<HttpResult, Integer> replyFlags = Collections.synchronizedMap(new WeakHashMap<HttpResult, Integer>());
	private boolean haveMore;
	/**
	 * True when the pending list request asks for the next page; doTask reads it to decide whether
	 * the tab's page advances.
	 */
	private boolean loadMore;
	LinearLayout noDatasLayout;
	ImageView noDatasImg;

	TextView noticeCount;
	ImageView noticeImg;
	TextView noticeTxt;
	TextView logisticsCount;
	ImageView logisticsImg;
	TextView logisticsTxt;
	ImageView bannerImg;
	TextView orderCount;
	ImageView orderImg;
	TextView orderTxt;
	TextView feedbackCount;
	ImageView feedbackImg;
	TextView feedbackTxt;
	TextView verifyContentTxt;
	TextView verifyBtn;

	/**
	 * Beans from the last local query; onItemClick searches it by id to mark a feedback message
	 * read in the store.
	 */
	private List<MessageBean> list;

	@Override
	protected void initNaviHeadView() {
		super.initNaviHeadView();
		addTextViewByIdAndStr(R.id.navi_title_txt,
				id2String(R.string.messages_title));

		hideViewId(R.id.navi_top_bottom_line, true);
		hideViewId(R.id.tab_layout, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.m3);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		noDatasLayout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		noDatasImg = (ImageView) findViewById(R.id.no_data_hint_img);
		noticeCount = (TextView) findViewById(R.id.notice_count);
		logisticsCount = (TextView) findViewById(R.id.logistics_count);
		orderCount = (TextView) findViewById(R.id.order_count);
		feedbackCount = (TextView) findViewById(R.id.feedback_count);
		noticeTxt = (TextView) findViewById(R.id.notice_txt);
		logisticsTxt = (TextView) findViewById(R.id.logistics_txt);
		orderTxt = (TextView) findViewById(R.id.order_txt);
		feedbackTxt = (TextView) findViewById(R.id.feedback_txt);
		noticeImg = (ImageView) findViewById(R.id.notice_img);
		logisticsImg = (ImageView) findViewById(R.id.logistics_img);
		bannerImg = (ImageView) findViewById(R.id.banner_img);
		orderImg = (ImageView) findViewById(R.id.order_img);
		feedbackImg = (ImageView) findViewById(R.id.feedback_img);
		verifyContentTxt = (TextView) findViewById(R.id.verify_content_txt);
		verifyBtn = (TextView) findViewById(R.id.verify_btn);
		findViewById(R.id.notice_layout).setOnClickListener(this);
		findViewById(R.id.logistics_layout).setOnClickListener(this);
		findViewById(R.id.order_layout).setOnClickListener(this);
		findViewById(R.id.feedback_layout).setOnClickListener(this);
		findViewById(R.id.verify_btn).setOnClickListener(this);
		messageFlag = getIntentInt("messageFlag");
		noDatasImg.setImageResource(R.drawable.empty_image);
		initNaviHeadView();
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Tab 7 has no server pages, so on it, while a request is running, or
						// without network, the pull only ends the refresh animation.
						if (taskRunning || !isNetOk()||messageFlag==7) {
							mPullToRefreshListView.onRefreshComplete();
							return;
						}
						loadMore = false;
						taskRunning = true;
						// A refresh restarts the tab at page 1, and taskDone replaces the tab's cached
						// list with page 1 instead of appending to it.
						getCurrentData().page = 1;
						executeWeb(0, null, messageFlag);
					}
				});
		mPullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Load-more is skipped while a request runs, after the tab's last page
						// came back empty, without network, or on the local tab 7.
						if (taskRunning || !getCurrentData().haveMore
								|| !isNetOk()||messageFlag==7) {
							return;
						}
						// loadMore true makes doTask advance this tab's page before sending the
						// request.
						loadMore = true;
						taskRunning = true;
						if (mFooterView != null) {
							mFooterView
									.setFooterViewStatus(ListProgressView.Status.Loading);
							// Scrolling by the footer's height over 300 ms brings the loading
							// footer into view.
							mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
						}
						executeWeb(0, null, messageFlag);
					}
				});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		mFooterView = new ListProgressView(INSTANCE);
		mFooterView.setPageType(ListProgressView.PageType.Both);
		mListView.addFooterView(mFooterView);
		// Marks the starting tab, removes the notice badge count, and shows the stored push counts
		// for logistics and order.
		iniBtnStatus(messageFlag);
		removeSp("SP_PUSH_MESSAGE_COUNT_TYPE3");
		initMsgCount(logisticsCount,getSp("SP_PUSH_MESSAGE_COUNT_TYPE4",0));
		initMsgCount(orderCount,getSp("SP_PUSH_MESSAGE_COUNT_TYPE5",0));
		mMsgAdapter = new MultiMessageAdapter(this, 3);
		mMsgAdapter.setMsgListener(this);
		mListView.setAdapter(mMsgAdapter);
		// First content: the stored messages on tab 7, otherwise the tab's cached pages or a
		// request for page 1.
		if(messageFlag==7){
			loadDatasFromDB();
		}else {
			loadDatas();
		}
		// Task 9 loads the account binding state; its reply fills in the verify prompt and shows
		// it where it applies.
		executeWeb(9,null);
		
	}

	/**
	 * The badge starts hidden and stays hidden for counts below 1. Counts 1 to 9 get the red
	 * circle and larger counts the orange oval: 4 shows "4" on red, 12 shows "12" on orange.
	 */
	private void initMsgCount(TextView countTxt, int count){
		hideView(countTxt,true);
		if(count>9){			
			showView(countTxt);
			countTxt.setText(""+count);
			countTxt.setBackgroundResource(R.drawable.btn_shape_oval_orange);
		}else if(count>=1){			
			showView(countTxt);
			countTxt.setText(""+count);
			countTxt.setBackgroundResource(R.drawable.red_circle);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showNoDataHint(boolean show) {
		noDatasLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the shown tab's state, creating and storing an empty DataMode on first access so
	 * callers can set its page before a request.
	 */
	private DataMode getCurrentData() {
		DataMode single = allMessageDatas.get(messageFlag);
		if (single == null) {
			single = new DataMode();
			allMessageDatas.put(messageFlag, single);
		}
		return single;
	}

	public void refreshDatas() {
		// After 300 ms the list is put into its refreshing state.
		mPullToRefreshListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshListView.setRefreshing(true);
			}
		}, 300);
	}

	@Override
	public void refreshData(Object... data) {
		super.refreshData(data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Clicking the tab already shown only records the click and returns, so its list is not
		// rebuilt. Switching tabs sends an analytics event, removes that tab's stored push count
		// and redraws its badge from the store.
		case R.id.notice_layout:
			if (messageFlag == 3) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// 神策埋点
			try {
				JSONObject object = new JSONObject();
				object.put("MessagesPageClick_ButtonName", "Notice");
				SensorsDataAPI.sharedInstance(this).track("MessagesPageClick",
						object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 神策埋点
			removeSp("SP_PUSH_MESSAGE_COUNT_TYPE3");
			initMsgCount(noticeCount, getSp("SP_PUSH_MESSAGE_COUNT_TYPE3",0));
			messageFlag = 3;
			break;
		case R.id.logistics_layout:
			if (messageFlag == 4) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// 神策埋点
			try {
				JSONObject object = new JSONObject();
				object.put("MessagesPageClick_ButtonName", "Logistics");
				SensorsDataAPI.sharedInstance(this).track("MessagesPageClick",
						object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 神策埋点
			removeSp("SP_PUSH_MESSAGE_COUNT_TYPE4");
			initMsgCount(logisticsCount, getSp("SP_PUSH_MESSAGE_COUNT_TYPE4",0));
			messageFlag = 4;
			break;
		case R.id.order_layout:
			if (messageFlag == 5) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// 神策埋点
			try {
				JSONObject object = new JSONObject();
				object.put("MessagesPageClick_ButtonName", "Order");
				SensorsDataAPI.sharedInstance(this).track("MessagesPageClick",
						object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 神策埋点
			removeSp("SP_PUSH_MESSAGE_COUNT_TYPE5");
			initMsgCount(orderCount, getSp("SP_PUSH_MESSAGE_COUNT_TYPE5",0));
			messageFlag = 5;
			break;
		case R.id.feedback_layout:
			if (messageFlag == 7) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}
			// 神策埋点
			try {
				JSONObject object = new JSONObject();
				object.put("MessagesPageClick_ButtonName", "Feedback");
				SensorsDataAPI.sharedInstance(this).track("MessagesPageClick",
						object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 神策埋点
			removeSp("SP_PUSH_MESSAGE_COUNT_TYPE6");
			initMsgCount(feedbackCount, getSp("SP_PUSH_MESSAGE_COUNT_TYPE6",0));
			messageFlag = 7;
			break;
		// Nothing happens until task 9 has filled verifyData. The steps are checked in the same
		// order task 9 uses for the prompt text: phone binding, then email binding, then email
		// subscription.
		case R.id.verify_btn:
			if(verifyData==null){
				SensorsDataAutoTrackHelper.trackViewOnClick(v);				
				return;
			}
			if(!verifyData.optBoolean("isBindingPhone")){
				// 神策埋点
				try {
					JSONObject object = new JSONObject();
					object.put("VerifyClick_Position", "MsgLogisticsPage");
					object.put("VerifyClick_Type", "VerifyPhoneClick");
					SensorsDataAPI.sharedInstance(this).track("VerifyClick",
							object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 神策埋点
				if(App.getUserInfo().optBoolean("isPasswordEmpty")&&isValidContext(this)){
					AlertDialog dialog = new AlertDialog.Builder(INSTANCE).setMessage(id2String(R.string.order_list_account_safety_concern)).setNegativeButton(getString(R.string.cancel1_txt), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					}).setPositiveButton(getString(R.string.setting_txt), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							open(SetPwdT.class);
							SensorsDataAutoTrackHelper.trackDialog(dialog, which);
						}
					}).create();
					dialog.show();

					// getButton returns the buttons only after show(), so these calls must stay after it.
					dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_88));
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				// Without a non-blank url in the binding page object, only the click is recorded.
				JSONObject json = verifyData.optJSONObject("phoneBindingPage");
				if(json!=null&&StringUtils.isNotBlank(json.optString("url"))){
					HashMap<String, Object> map = new HashMap<>();
					map.put("url", json.optString("url"));
					openWebView(map);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}else if(!verifyData.optBoolean("isBindingEmail")){
				// 神策埋点
				try {
					JSONObject object = new JSONObject();
					object.put("VerifyClick_Position", "MsgLogisticsPage");
					object.put("VerifyClick_Type", "VerifyEmailClick");
					SensorsDataAPI.sharedInstance(this).track("VerifyClick",
							object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 神策埋点
				JSONObject json = verifyData.optJSONObject("emailBindingPage");
				if(json!=null&&StringUtils.isNotBlank(json.optString("url"))){
					HashMap<String, Object> map = new HashMap<>();
					map.put("url", json.optString("url"));
					openWebView(map);
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
				return;
			}else if (!verifyData.optBoolean("isSubscribeEmail")) {
				// 神策埋点
				try {
					JSONObject object = new JSONObject();
					object.put("VerifyClick_Position", "MsgLogisticsPage");
					object.put("VerifyClick_Type", "SubscribeClick");
					SensorsDataAPI.sharedInstance(this).track("VerifyClick",
							object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 神策埋点
				open(Profile2T.class);
			}
			// This break, reached after the subscription step or when all three flags are set,
			// runs the shared tail below, which also redraws the tabs and reloads the current tab.
			break;
		}
		// The chosen tab is marked and its messages shown: the stored ones for 7, the cached or
		// loaded pages for the others.
		iniBtnStatus(messageFlag);
		showVerifyLayout(verifyData);
		if (messageFlag == 7) {
			loadDatasFromDB();
		} else {
			loadDatas();
		}

		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * The verify prompt is shown only on the logistics tab and only while phone binding, email
	 * binding or email subscription is missing; a null json, before task 9 has answered, hides it.
	 */
	private void showVerifyLayout(JSONObject json) {
		if(json==null){
			hideViewId(R.id.verify_email_layout, true);
			return;
		}
		if(messageFlag==4){
			if (json.optBoolean("isBindingPhone")
					&& json.optBoolean("isBindingEmail")
					&& json.optBoolean("isSubscribeEmail")) {
				hideViewId(R.id.verify_email_layout, true);
			} else {
				showViewById(R.id.verify_email_layout);
			}
		}else {
			hideViewId(R.id.verify_email_layout, true);
		}
	}

	private JSONObject verifyData;

	/**
	 * Highlights the tab whose value is given: its label gets color_52 and its blue icon, the
	 * other three get color_af and their dark icons. The parameter shadows the field of the same
	 * name.
	 */
	private void iniBtnStatus(int messageFlag) {
		noticeTxt.setTextColor(messageFlag == 3 ? getResources().getColor(
				R.color.color_52) : getResources().getColor(R.color.color_af));
		noticeImg.setImageResource(messageFlag == 3 ? R.drawable.notice_blue
				: R.drawable.notice_dark);
		logisticsTxt.setTextColor(messageFlag == 4 ? getResources().getColor(
				R.color.color_52) : getResources().getColor(R.color.color_af));
		logisticsImg
				.setImageResource(messageFlag == 4 ? R.drawable.logistics_blue
						: R.drawable.logistics_dark);
		orderTxt.setTextColor(messageFlag == 5 ? getResources().getColor(
				R.color.color_52) : getResources().getColor(R.color.color_af));
		orderImg.setImageResource(messageFlag == 5 ? R.drawable.order_blue
				: R.drawable.order_dark);
		feedbackTxt.setTextColor(messageFlag == 7 ? getResources().getColor(
				R.color.color_52) : getResources().getColor(R.color.color_af));
		feedbackImg.setImageResource(messageFlag == 7 ? R.drawable.proms_blue
				: R.drawable.proms_dark);
	}

	private void loadDatasFromDB() {
		showNoDataHint(false);
		// Reads every stored message, newest time first, and rebuilds each as a JSON object with
		// the keys server messages use, so the one adapter draws both. The footer status is not
		// changed on this path.
		list = GreenDaoUtils.getmDaoSession().getMessageBeanDao().queryBuilder().orderDesc(MessageBeanDao.Properties.Time).build()
				.list();
		
	        JSONArray mJsonArray = new JSONArray();
			if (list != null) {				
				for (MessageBean bean : list) {
					JSONObject object = new JSONObject();
					addKeyValue2JsonObject(object, "followAccountHeadPhoto",
							bean.getFollowAccountHeadPhoto());
					addKeyValue2JsonObject(object, "followAccountNick",
							bean.getFollowAccountNick());
					addKeyValue2JsonObject(object, "followAccountGradeIcon",
							bean.getFollowAccountGradeIcon());
					addKeyValue2JsonObject(object, "followStoreHeadPhoto",
							bean.getFollowStoreHeadPhoto());
					addKeyValue2JsonObject(object, "followStoreName",
							bean.getFollowStoreName());
					addKeyValue2JsonObject(object, "followStoreGradeIcon",
							bean.getFollowStoreGradeIcon());
					addKeyValue2JsonObject(object, "followStoreId",
							bean.getFollowStoreId());
					addKeyValue2JsonObject(object, "msgImage",
							bean.getMsgImage());
					addKeyValue2JsonObject(object, "isRead",
							bean.getIsRead());
					addKeyValue2JsonObject(object, "title", bean.getTitle());
					addKeyValue2JsonObject(object, "gmtCreateShowMan",
							bean.getGmtCreateShowMan());
					addKeyValue2JsonObject(object, "content",
							bean.getContent());
					addKeyValue2JsonObject(object, "actionType",
							bean.getActionType());
					addKeyValue2JsonObject(object, "actionParam",
							bean.getActionParam());
					// The id is stored as a string; onItemClick compares it with String.valueOf of
					// each bean's id to find the bean to mark read.
					addKeyValue2JsonObject(object, "id", ""+bean.getId());
					mJsonArray.put(object);
				}	
			}
			mMsgAdapter.fillDatas(mJsonArray);
			// The empty hint appears only when the store held no messages.
			if(mMsgAdapter.getCount()==0){
				showNoDataHint(true);
			}
	}
	/**
	 * With a cached list the tab is redrawn from memory and nothing is requested; otherwise page 1
	 * is requested with the progress text, and the banner is requested as well.
	 */
	private void loadDatas() {
		showNoDataHint(false);
		if (getCurrentData().datas != null) {
			DataMode single = getCurrentData();
			mMsgAdapter.fillDatas(single.datas);
			if (mFooterView != null) {
				// The footer shows Nothing while more pages may follow or the list is empty, and
				// NoData once a page came back empty after items had been loaded.
				if (single.haveMore || mMsgAdapter.getCount() == 0) {
					mFooterView
							.setFooterViewStatus(ListProgressView.Status.Nothing);
				} else {
					mFooterView
							.setFooterViewStatus(ListProgressView.Status.NoData);
				}
				if(mMsgAdapter.getCount() == 0){
					showNoDataHint(true);
				}
			}
		} else {
			if (mFooterView != null) {
				mFooterView.setFooterViewStatus(ListProgressView.Status.Loaded);
			}
			// Resetting page and loadMore makes doTask request page 1 and taskDone replace the
			// tab's cache instead of appending.
			getCurrentData().page = 1;
			loadMore = false;
			executeWeb(0, DEFAULT_TASK_TEXT, messageFlag);
			executeWeb(8, null);
		}
	}

	/**
	 * The message that tasks 4 and 7 act on. deleteMsg sets it before task 4, whose reply removes
	 * that row, and msgClick sets it before task 7, which is sent when an unread row is tapped.
	 */
	private JSONObject deleteData;
	
	@Override
	public HttpResult doTask(int taskIndex, Object... data) throws Exception {
		// Indices 1, 5 and 6 fetch the same order; taskDone picks the screen: 1 order detail, 5
		// delivery tracking, 6 payment tracking.
		if (1 == taskIndex||5==taskIndex||6==taskIndex) {
			return HttpService.findOrder((String) data[0]);
		} else if (2 == taskIndex) {
			return HttpService.getShareDetail((String) data[0]);
		} else if (3 == taskIndex) {
			return HttpService.getProductDetail((String) data[0], "", "Other_AppMsg");
		}else if (4 == taskIndex) {
			// Tasks 4 and 7 read the id from deleteData, so it must be set before either is run.
			return HttpService.updateAppMsg(deleteData.optLong("id"),-100,1,1);
		}else if (7 == taskIndex) {
			return HttpService.updateAppMsg(deleteData.optLong("id"),-100,0,1);
		}
		if (8 == taskIndex) {
			return HttpService.getAppBanner(30);
		}else if (9 == taskIndex) {
			return HttpService.getAccountBindingInfo();
		}
		// Each tab keeps its own page. It advances only on a load-more while the tab's last page was
		// non-empty. A refresh keeps the page at 1.
		DataMode tab = allMessageDatas.get((Integer) data[0]);
		if (loadMore && tab.haveMore) {
			tab.page++;
		}
		// data[0] is the tab value given to executeWeb; it selects the tab's cache and is sent to
		// getAppMsg as a string. On tab 4 with page 2 loaded and haveMore true, a load-more
		// requests page 3.
		HttpResult result = HttpService.getAppMsg(data[0] + "", tab.page);
		replyFlags.put(result, (Integer) data[0]);
		return result;
	}

	@Override
	public void taskDone(int taskIndex, HttpResult result) {
		// The busy flag of the message list is cleared before any early return, so a failed request
		// never blocks later refreshes.
		if (taskIndex == 0) {
			taskRunning = false;
		}

		if (taskIndex == 0) {
			mPullToRefreshListView.onRefreshComplete();
			if (mFooterView != null) {
				mFooterView.setFooterViewStatus(ListProgressView.Status.Loaded);
			}
		}
		// A missing reply shows the generic error toast and returns before super.taskDone.
		if (result == null) {
			toast(DEFAULT_HTTP_ERROR);
			return;
		}
		if (result.isSuccess()) {
			String data = (String) result.payload;

			// every task except the message list returns without calling super.taskDone
			if (1 == taskIndex) {
				open(CartOrderDetail.class, "data", data);
				return;
			} else if (2 == taskIndex) {
				return;
			} else if (3 == taskIndex) {
				return;
			} else if (4 == taskIndex) {
				// Rebuilds the adapter's array without any item whose id equals deleteData's id,
				// then clears deleteData.
				JSONArray jsonArray = mMsgAdapter.datas;
				JSONArray newArray = new JSONArray();
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					if (deleteData.optLong("id") == json.optLong("id")) {
						continue;
					}
					newArray.put(json);
				}
				deleteData = null;
				mMsgAdapter.fillDatas(newArray);
				return;
			} else if (5 == taskIndex) {
				open(DeliveryTrackingT.class, "order", data);
				return;
			} else if (6 == taskIndex) {
				open(PaymentTrackingT.class, "order", data);
				return;
			} else if (7 == taskIndex) {
				return;
			} else if (8 == taskIndex) {
				  // Only the first entry of bannerList is shown; an empty or absent list hides the
				  // banner image.
				  JSONObject json = AppUtil.toJsonObject((String) result.payload); 
				  JSONArray mJsonArray= json.optJSONArray("bannerList");
				  if(AppUtil.isNull(mJsonArray)){
					  hideView(bannerImg,true);
					  return;
				  }
				  showView(bannerImg);
				  JSONObject obj= mJsonArray.optJSONObject(0); 
				  String url= obj.optString("src");
				  int width = DeviceInfo.getScreenWidth(this); 
				  // The banner spans the screen width at a 9:1 ratio, so 1080 px wide gives 120 px
				  // high; FIT_XY stretches the image to that box.
				  int height = width/9;
				  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				  bannerImg.setLayoutParams(params);
				  bannerImg.setScaleType(ImageView.ScaleType.FIT_XY);
				  Glide.with(this).load(url).into(bannerImg);
				  // A banner click passes the banner object and its source key to adTapHandler and
				  // sends an analytics event.
				  bannerImg.setOnClickListener(new View.OnClickListener() {  
					 
				  @Override
				  public void onClick(View view) { 
					  adTapHandler(obj,"Other_Messages_Banner1"); 
					   // 神策埋点
					  try {
						  JSONObject object = new JSONObject();
						  object.put("MessagesPageClick_ButtonName", "banner");
						  SensorsDataAPI.sharedInstance(MessageListT.this).track("MessagesPageClick", object);
					  } catch (JSONException e) {
						  e.printStackTrace();
					  }
					  // 神策埋点
					  SensorsDataAutoTrackHelper.trackViewOnClick(view);
				  }
				}); 
				  return;
			} else if (9 == taskIndex) {
				// verifyData is kept for the verify button. The prompt and button texts come from
				// the first missing step, checked as phone, email, subscription; when all three
				// are done the texts are left as they were and showVerifyLayout hides the prompt.
				verifyData= AppUtil.toJsonObject((String) result.payload);
				if(!verifyData.optBoolean("isBindingPhone")){
					verifyContentTxt.setText(verifyData.optString("notBindingPhoneAlertMes"));
					verifyBtn.setText(verifyData.optString("bindingPhoneButtonMes"));
				}else if(!verifyData.optBoolean("isBindingEmail")){
					verifyContentTxt.setText(verifyData.optString("notBindingEmailAlertMes"));
					verifyBtn.setText(verifyData.optString("bindingEmailButtonMes"));
				}else if (!verifyData.optBoolean("isSubscribeEmail")) {
					verifyContentTxt.setText(verifyData.optString("subscribeEmailAlertMes"));
					verifyBtn.setText(verifyData.optString("subscribeEmailButtonMes"));
				}
				showVerifyLayout(verifyData);
				return;
			} else {

				JSONArray jsonArray = AppUtil.toJsonArray(data);

				int flag = replyFlags.get(result);
				DataMode single = allMessageDatas.get(flag);
				// Page 1 (a refresh or a first load) replaces the tab's cached list. A later page
				// appends the new items to it, creating the array if nothing was cached.
				if (single.page == 1) {
					single.datas = jsonArray;
				} else {
					if (single.datas == null) {
						single.datas = new JSONArray();
					}
					// With 20 items cached, a page 2 of 10 items brings the tab's list to 30.
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						single.datas.put(jsonArray.optJSONObject(i));
					}
				}
				// An empty page ends load-more for this tab: page 3 returning 0 items sets
				// haveMore false, and onLastItemVisible stops requesting.
				single.haveMore = jsonArray.length() <= 0 ? false : true;
				// Only the tab shown is redrawn; another tab shows its cached list when chosen.
				if (flag == messageFlag) {
					loadDatas();
				}
				App.msg3UnreadFlag=false;
				JPushHandler.handleMessage(2005, null);
			}

		} else {
			// A failed reply shows the server's message; super.taskDone then runs for every failed
			// reply and for successful list replies.
			toast(result.returnMsg);
		}

		super.taskDone(taskIndex, result);
	}

	private void msgClick(JSONObject json, int position) {
		if (json == null) {
			return;
		}
		// An unread row is marked read in the adapter at once and task 7 is sent for it; then
		// actionType picks the destination. A type without a branch here only does the read
		// marking.
		long type = json.optLong("actionType");
		String param = json.optString("actionParam");
		// doTask reads this message's id for task 7, so deleteData is set before the request.
		deleteData=json;
		if(deleteData.optInt("isRead")==0){
			// The adapter's own item at this position is updated, so the redraw shows it read
			// without a reload.
			JSONObject item = mMsgAdapter.getDatas().optJSONObject(position);
			addKeyValue2JsonObject(item, "isRead", 1);
			mMsgAdapter.notifyDataSetChanged();
			executeWeb(7, null);
		}
		if (1 == type) {
			if(StringUtils.isNotBlank(param)){
			}
		}
		if (2 == type) {
			open(MainActivity.class, "tabIndex", 1, true);
			tTaskManager.closeAllActivity();
		}

		if (3 == type) {
			open(CouponLT.class);
		}

		// Type 4 sends task 2 with the param; taskDone returns on that reply without opening
		// anything.
		if (4 == type) {
			if (StringUtils.isNotBlank(param)) {
				executeWeb(2, DEFAULT_TASK_TEXT, param);
			}
		}

		// actionParam serves as both title and url, and the whole message goes along as extras.
		// orderFrom joins Other_AppMsg and the title: title Sale gives Other_AppMsg_Sale.
		if (5 == type) {
			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("title", param);
			hashMap.put("url", param);
			hashMap.put("extras", deleteData);
			hashMap.put("orderFrom",
					String.format("%s_%s", "Other_AppMsg", deleteData.optString("title")));
			openWebView(hashMap);
		}

		// Type 6 passes the param as the product id, with the same Other_AppMsg_title string as
		// both orderFrom and source.
		if (6 == type) {
			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("orderFrom",
					String.format("%s_%s", "Other_AppMsg", deleteData.optString("title")));
			hashMap.put("source",
					String.format("%s_%s", "Other_AppMsg", deleteData.optString("title")));
			hashMap.put("selectedProductId", param);
			goProductDetailTest(hashMap);
		}

		if (8 == type) {
			openProductListFromPush();
		}

		// Type 9 opens order detail at once with the id in a JSON object; no request is sent.
		if (9 == type) {
			JSONObject jsonObject = new JSONObject();
			addKeyValue2JsonObject(jsonObject, "id", param);
			open(CartOrderDetail.class, "data", jsonObject);
		}
		// Type 10 sends task 6 to fetch the order; its reply opens payment tracking.
		if (10 == type) {
			executeWeb(6, DEFAULT_TASK_TEXT, param);
		}
		// jumpType 2 opens jumpUrl in a web view; any other jumpType opens the feedback detail for
		// the param's rating with fromType 3.
		if (15 == type) {
			if(json.optInt("jumpType")==2){
				HashMap<String, Object> hashMap = new HashMap<>();
				hashMap.put("url", json.optString("jumpUrl"));
				hashMap.put("orderFrom",
						String.format("%s_%s", "Other_AppMsg", json.optString("title")));			
				openWebView(hashMap);
			}else {
				HashMap<String, Object> hashMap = new HashMap<>();
				hashMap.put("ratingId", param);
				hashMap.put("fromType", 3);	
				open(FeedBackDT.class,hashMap);
			}
		}
		if (16 == type) {
			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("shippingAddressId", param);
			open(AddressDT.class,hashMap);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void deleteMsg(JSONObject data) {
		deleteData = data;
		// doTask reads the id for task 4 from deleteData, so it is assigned before this call.
		doTask(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The code treats list positions as one ahead of adapter positions, so 1 is subtracted: a
		// tap at position 1 opens adapter item 0.
		JSONObject item = (JSONObject) mMsgAdapter.getItem(position - 1);
		msgClick(item, position - 1);
		if (item != null) {
			// 神策埋点
			if (messageFlag==3) {
				try {
					JSONObject object = new JSONObject();
					object.put("MsgNoticePageClick_MsgTitle",
							item.optString("title"));
					SensorsDataAPI.sharedInstance(this).track(
							"MsgNoticePageClick", object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (messageFlag==5) {
				try {
					JSONObject object = new JSONObject();
					object.put("MsgOrderPageClick_MsgTitle",
							String.format("%s+%s",
									item.optString("actionType"),
									item.optString("title")));
					SensorsDataAPI.sharedInstance(this).track(
							"MsgOrderPageClick", object);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (messageFlag==7) {
				// On the local tab the bean with the tapped id is marked read and written back to
				// the store, so the next loadDatasFromDB still shows it read; only the first bean
				// with that id is updated.
				MessageBean msgBean = null;
				for (MessageBean bean : list) {
					if(TextUtils.equals(String.valueOf(bean.getId()), item.optString("id"))){
						msgBean=bean;
						bean.setIsRead(1);
						break;
					}
				}
				if(msgBean!=null){
					GreenDaoUtils.getmDaoSession().getMessageBeanDao().update(msgBean);
				}
			}
		}
		SensorsDataAutoTrackHelper.trackListView(parent, view, position);
	}

	@Override
	public String getScreenUrl() {
		return "";
	}

	@Override
	public JSONObject getTrackProperties() throws JSONException {
		JSONObject properties = new JSONObject();
		properties.put("$screen_name", "Messages");
		return properties;
	}
}
