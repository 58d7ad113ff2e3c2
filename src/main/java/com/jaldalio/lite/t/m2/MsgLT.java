/*
 * Shows a paged list of app messages of one type (1, 2 or 3, read from the "type" intent int or
 * passed to refreshData), with pull-to-refresh and load-more at the list end. List loads go
 * through request code 0, which doTask turns into a getAppMsg call for a 20-item page; taskDone
 * then replaces or appends rows, updates haveMore, toggles the empty image and clears that type's
 * unread flag. Tapping a row routes by its actionType in msgClick: some types open a screen at
 * once, others first fetch data with codes 1, 2 or 6 and open the screen in taskDone. The shared
 * taskRunning flag blocks new list loads while a request is out, and deleteData carries the row
 * being deleted from deleteMsg to the request and its result.
 */
package com.jaldalio.lite.t.m2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.JPushHandler;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.MessageAdapter;
import com.jaldalio.lite.t.m3.CartOrderDetail;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.m3.DeliveryTrackingT;
import com.jaldalio.lite.t.m3.PaymentTrackingT;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgLT extends BaseT implements AdapterView.OnItemClickListener, MessageAdapter.MsgListener, ScreenAutoTracker {

    PullToRefreshListView mPullToRefreshListView;
    ImageView noDatasImg;
    private ListView mListView;
    /**
     * True only for a load started from the list end; it chooses the page index in doTask and
     * whether taskDone appends or replaces rows.
     */
    private boolean loadMore;
    /**
     * Starts false, so load-more stays off until a first page has come back with at least 20 rows.
     */
    private boolean haveMore;
    private ListProgressView mFooterView;
    private MessageAdapter mMsgAdapter;
    /**
     * Message removed by request code 4; set in deleteMsg before the request and cleared once the
     * delete succeeds.
     */
    private JSONObject deleteData;
    /**
     * Message type 1, 2 or 3 that picks the title and the unread flag to clear; any other value
     * leaves the title unset here.
     */
    private int wannaShowMsgType;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        if (1 == wannaShowMsgType) {
            addTextViewByIdAndStr(R.id.navi_title_txt, gl("My Order", "Ma Commande"));
        } else if (2 == wannaShowMsgType) {
            addTextViewByIdAndStr(R.id.navi_title_txt, gl("Shared", "Partagé"));
        } else if (3 == wannaShowMsgType) {
            addTextViewByIdAndStr(R.id.navi_title_txt, "JaldaLio");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_swipe_xlistview);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        noDatasImg = (ImageView) findViewById(R.id.no_data_hint_img);
        wannaShowMsgType = getIntentInt("type");
        initNaviHeadView();
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When a request is already running or the network is down, the refresh is ended
                // at once so the indicator does not keep spinning.
                if (!taskRunning && isNetOk()) {
                    loadMore = false;
                    taskRunning = true;
                    executeWeb(0, null);
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                if (!taskRunning && haveMore) {
                    if (isNetOk()) {
                        loadMore = true;
                        taskRunning = true;
                        // Shows the footer as loading and scrolls by its height over 300 ms so the
                        // user sees it.
                        if (mFooterView != null) {

                            mFooterView.setFooterViewStatus(ListProgressView.Status.Loading);
                            mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
                        }
                        executeWeb(0, null);
                    }
                }
            }
        });

        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mFooterView = new ListProgressView(INSTANCE);
        mFooterView.setPageType(ListProgressView.PageType.Both);
        mListView.addFooterView(mFooterView);
        mMsgAdapter = new MessageAdapter(this);
        mMsgAdapter.setMsgListener(this);
        mListView.setAdapter(mMsgAdapter);
        // The empty-state image starts hidden and is shown only after a load returns no rows.
        hideView(noDatasImg, true);
        Glide.with(this).load(App.INSTANCE.getBaseData().optString("noMsgImage")).into(noDatasImg);
        // onCreate sends no request itself; the first list load is left to this refresh, set after
        // a 500 ms delay.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 500);
    }

    @Override
    public void refreshData(Object... params) {
        super.refreshData(params);
        if (params.length > 0) {
            // The first argument must be an Integer type code; the title is not rebuilt here, only
            // the list is reloaded.
            wannaShowMsgType = (int) params[0];
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.setRefreshing(true);
                }
            }, 300);
        }
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        if (1 == what) {
            return HttpService.findOrder((String) params[0]);
        } else if (2 == what) {
            return HttpService.getShareDetail((String) params[0]);
        } else if (3 == what) {
            return HttpService.getProductDetail((String) params[0], "", "Other_AppMsg");
        } else if (4 == what) {
            // Reads the id of the message stored by deleteMsg, so deleteData must be set before
            // code 4 runs.
            return HttpService.updateAppMsg(deleteData.optLong("id"), -100L, 1L, 1L);
        } else if (5 == what || 6 == what) {
            return HttpService.getOrderDetail(Long.parseLong((String) params[0]));
        } else {
            // A refresh or a list with no further pages reads page 1; otherwise the next page
            // follows from the row count, e.g. 40 rows gives 1 + 40 / 20 = 3, and 45 rows also
            // gives 3.
            int pageIndex = !loadMore || !haveMore ? 1 : 1 + (mMsgAdapter.getCount() / 20);
            return HttpService.getAppMsg(String.valueOf(this.wannaShowMsgType), pageIndex);
        }
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // Cleared for every request code, not only for list loads.
        taskRunning = false;
        if (what == 0) {
            mPullToRefreshListView.onRefreshComplete();
            if (mFooterView != null) {
                mFooterView.setFooterViewStatus(ListProgressView.Status.Loaded);
            }
        }
        // A null result toasts the default error and returns before super.taskDone runs.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            String data = (String) result.payload;
            // Each successful detail or delete branch returns early, so only list loads and failed
            // results reach super.taskDone.
            if (1 == what) {
                Map<String, Object> map = new HashMap<>();
                map.put("isFromMsg", true);
                map.put("data", data);
                open(CartOrderDetail.class, map);
                return;
            } else if (2 == what) {
                return;
            } else if (3 == what) {
                Map<String, Object> map = new HashMap<>();
                map.put("data", data);
                map.put("orderFrom", "message");
                goProductDetailTest(map);
                return;
            } else if (4 == what) {
                // Builds a new array without every row whose id equals the deleted one, e.g. ids
                // 7, 9, 7 with 7 deleted leave only 9.
                JSONArray oldArray = mMsgAdapter.datas;
                JSONArray newArray = new JSONArray();
                for (int i = 0; oldArray != null && i < oldArray.length(); i++) {
                    JSONObject jo = oldArray.optJSONObject(i);
                    if (deleteData.optLong("id") != jo.optLong("id")) {
                        newArray.put(jo);
                    }
                }
                deleteData = null;
                mMsgAdapter.fillDatas(newArray);
                return;
            } else if (5 == what) {
                open(DeliveryTrackingT.class,"order",data);
                return;
            } else if (6 == what) {
                open(PaymentTrackingT.class, "order", data);
                return;
            } else {
                // Reached for code 0 and for any code not matched above.
                JSONArray datas = AppUtil.toJsonArray(data);
                if (!loadMore) {
                    mMsgAdapter.fillDatas(datas);
                } else {
                    mMsgAdapter.addDatas(datas);
                }
                // A full page of exactly 20 sets haveMore, so the next load may come back empty
                // and then turn it off.
                haveMore = datas.length() >= 20;
                // Checked after the fill or append, so the count covers all rows shown.
                if (mMsgAdapter.getCount() == 0) {
                    showView(noDatasImg);
                } else {
                    hideView(noDatasImg, true);
                }
                if (1 == this.wannaShowMsgType) {
                    App.msg1UnreadFlag = false;
                }
                if (2 == this.wannaShowMsgType) {
                    App.msg2UnreadFlag = false;
                }
                if (3 == this.wannaShowMsgType) {
                    App.msg3UnreadFlag = false;
                }
                // Sent after the unread flag is cleared, on every successful list load.
                JPushHandler.handleMessage(2005, null);
            }
        } else {
            toast(result.returnMsg);
        }

        super.taskDone(what, result);

    }

    /**
     * The checks are separate ifs, but a row has one actionType, so at most one runs; a missing
     * actionType reads as 0 and does nothing. Types 1 and 4 need a non-blank actionParam and fetch
     * first, 5 uses actionParam as both page title and URL, 9 opens the order detail with an
     * object holding only that id, and 10 fetches the order before opening payment tracking.
     */
    private void msgClick(JSONObject item) {
        if (item == null) {
            return;
        }
        long actionType = item.optLong("actionType");
        String jumpData = item.optString("actionParam");
        if (1 == actionType && StringUtils.isNotBlank(jumpData)) {
            executeWeb(1, null, jumpData);

        }
        if (2 == actionType) {
            // Opens the main screen at tab 1 and then closes every open activity from the task
            // manager.
            open(MainActivity.class, "tabIndex", 1, true);
            tTaskManager.closeAllActivity();
        }
        if (3 == actionType) {
            open(CouponLT.class);
        }
        if (4 == actionType && StringUtils.isNotBlank(jumpData)) {
            executeWeb(2, null, jumpData);

        }
        if (5 == actionType) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", jumpData);
            params.put("url", jumpData);
            params.put("extras", item);
            openWebView(params);

        }
        if (6 == actionType) {
            Map<String, Object> param = new HashMap<>();
            param.put("selectedProductId", jumpData);
            param.put("orderFrom", "Other_AppMsg");
            param.put("source", "Other_AppMsg");
            goProductDetailTest(param);

        }
        if (8 == actionType) {
            openProductListFromPush();
        }
        if (9 == actionType) {
            JSONObject data = new JSONObject();
            addKeyValue2JsonObject(data, "id", StringUtils.isNotEmpty(jumpData) ? jumpData : "");
            open(CartOrderDetail.class, "data", data);
        }
        if (10 == actionType) {
            executeWeb(6, null, jumpData);

        }
    }

    @Override
    public void deleteMsg(JSONObject data) {
        this.deleteData = data;
        executeWeb(4, null);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // Shifts the list position down by one to reach the adapter index, e.g. position 1 reads
        // item 0.
        msgClick((JSONObject) mMsgAdapter.getItem(position - 1));
        SensorsDataAutoTrackHelper.trackListView(arg0, view, position);//神策接入
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name takes the title text currently shown, so it follows the message type
        // chosen in initNaviHeadView.
        properties.put("$screen_name", "MessageList_" + tvTxt(R.id.navi_title_txt));
        return properties;
    }
}
