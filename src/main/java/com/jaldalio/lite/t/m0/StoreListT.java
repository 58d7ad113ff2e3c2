/*
 * Lists the stores the user follows, with pull-to-refresh and paging. Both a pull-down refresh
 * (loadMore false) and reaching the last row (loadMore true) run request 0. doTask asks for page 1
 * or the next page, and taskDone either replaces the rows or appends them, advances page, and sets
 * haveMore. The taskRunning flag stops a second list request from starting while one is running. A
 * row's more icon stores the row in actionData and opens an action sheet, whose unfollow sends
 * request 11 and then removes that store locally by id.
 */
package com.jaldalio.lite.t.m0;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.ActionSheetAlert;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Followed stores list
 *
 */
public class StoreListT extends BaseT implements ActionSheetAlert.ActionListener,ScreenAutoTracker {
    LinearLayout mRootView;
    private ListView mListView;
    private StoreAdapter mStoreAdapter;
    /**
     * Set just before each list request; doTask reads it to choose the page and taskDone to choose
     * between replacing and appending.
     */
    private boolean loadMore;
    /**
     * Lets the last-item listener start another load; it is recomputed after every successful list
     * response.
     */
    private boolean haveMore;
    /**
     * The last page loaded. A refresh asks for page 1 and a load-more for the page after it.
     */
    private int page;
    /**
     * The rows loaded so far. While null, loadDatas starts the refresh state instead of filling
     * the adapter.
     */
    private JSONArray datas;
    private ListProgressView mFooterView;
    /**
     * The store picked for a row tap or the action sheet; request 11 unfollows its id, and it is
     * cleared after a successful unfollow.
     */
    private JSONObject actionData;
    PullToRefreshListView mPullToRefreshListView;
    ImageView noDatasImg;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.store_followed));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_pull_to_refresh_listview);
        mRootView = findViewById(R.id.root_view);
        mPullToRefreshListView = findViewById(R.id.pull_to_refresh_listview);
        noDatasImg=findViewById(R.id.no_data_hint_img);
        initNaviHeadView();
        mRootView.setBackgroundResource(R.color.white);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Skipped while another request runs or the network is down, so refreshes never
                // overlap.
                if (!taskRunning && isNetOk()) {
                    loadMore = false;
                    taskRunning = true;
                    executeWeb(0, null);
                }
            }
        });
        mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!taskRunning && haveMore && isNetOk()) {
                    loadMore = true;
                    taskRunning = true;
                    // The footer spinner is created once and reused. Removing it before adding
                    // keeps a single copy, and the scroll by its height over 300 ms brings it into
                    // view.
                    if (mFooterView == null) {
                        mFooterView = new ListProgressView(INSTANCE);
                    }
                    if (mListView.getFooterViewsCount() != 0) {
                        mListView.removeFooterView(mFooterView);
                    }
                    mListView.addFooterView(mFooterView);
                    mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
                    executeWeb(0, null);
                }
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mStoreAdapter = new StoreAdapter(INSTANCE);
        mListView.setAdapter(mStoreAdapter);
        // Hidden until a load finishes; taskDone shows it only when the adapter has no rows.
        hideView(noDatasImg,true);
        Glide.with(this).load(App.INSTANCE.getBaseData().optString("noListImage")).into(noDatasImg);
        loadDatas();
    }

    /**
     * Fills the adapter from datas if rows exist. Otherwise it puts the pull-to-refresh view into
     * its refreshing state after 300 ms.
     */
    private void loadDatas() {
        if (datas != null) {
            mStoreAdapter.fillNewData(datas);
        } else {
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.setRefreshing(true);
                }
            }, 300);
        }
    }

    @Override
    public HttpResult doTask(int requestTag, Object... params) throws Exception {
        // Request 11 unfollows actionData. Any other tag fetches a page of the followed-store
        // list.
        if (11 == requestTag) {
            return HttpService.unCollectStore(actionData.optString("id"));
        }
        String urlSuffix = "StorePortal/getFollowedStore";
        HashMap<String, Object> map = new HashMap<>();
        // For example, with page 2 loaded, a load-more asks for page 3 and a refresh asks for page
        // 1.
        map.put("page", loadMore ? page + 1 : 1);
        return HttpService.doHttp(urlSuffix, map);
    }

    @Override
    public void taskDone(int requestTag, HttpResult result) {
        // Cleared for every tag before the null check, so a failed request never blocks later
        // loads.
        taskRunning = false;
        // Only list requests end the refresh animation and remove the footer spinner.
        if (requestTag == 0) {
            mPullToRefreshListView.onRefreshComplete();
            if (mListView.getFooterViewsCount() != 0) {
                mListView.removeFooterView(mFooterView);
            }
        }
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (requestTag == 10) {
                actionData = null;
                setSp("STORE_INTENT_DATA", (String) result.payload);
                open(StoreDT.class);
                return;
            } else if (requestTag == 11) {
                JSONArray nData = new JSONArray();
                // Rebuilds the list without any row whose id matches the unfollowed store. For
                // example, ids [4, 7, 9] with actionData id 7 leave [4, 9].
                for (int i = 0; datas != null && i < datas.length(); i++) {
                    JSONObject obj = datas.optJSONObject(i);
                    if (obj.optLong("id") != actionData.optLong("id")) {
                        nData.put(obj);
                    }
                }
                datas = nData;
                actionData = null;
                loadDatas();
                // If the last followed store was removed, the empty-state image appears.
                if (mStoreAdapter.getCount() == 0) {
                    showView(noDatasImg);
                }
                return;
            } else if (requestTag == 0) {//follow store
                JSONArray jsonArray = AppUtil.toJsonArray((String) result.payload);
                // page moves only on success. For example, page 2 with loadMore becomes 3, and any
                // refresh resets it to 1.
                page = loadMore ? page + 1 : 1;
                if (!loadMore) {
                    datas = jsonArray;
                } else {
                    if (datas == null) {
                        datas = new JSONArray();
                    }
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        datas.put(jsonArray.optJSONObject(i));
                    }
                }
                loadDatas();
                if (mStoreAdapter.getCount() == 0) {
                    showView(noDatasImg);
                } else {
                    hideView(noDatasImg, true);
                }
                // Loading stops once the row count equals pageTotalCount. For example, 20 rows
                // loaded of a total of 20 sets haveMore to false.
                haveMore = (mStoreAdapter.getCount() == result.pageTotalCount) ? false : true;
            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(requestTag, result);
    }

    private class StoreAdapter extends JsonArrayAdapter {

        public StoreAdapter(Activity act) {
            super(act);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are reused, but both click listeners are rebound on each call so they capture
            // the store at this position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.store_list_cell, null);
            }
            ImageView mLogoImg = (ImageView) ViewHolder.get(convertView, R.id.store_logo_img);
            TextView mStoreNameTxt = (TextView) ViewHolder.get(convertView, R.id.store_name_txt);
            ImageView mMoreImg = (ImageView) ViewHolder.get(convertView, R.id.store_more_img);
            initViewFont(mStoreNameTxt);
            final JSONObject store = (JSONObject) getItem(position);
            Glide.with(StoreListT.this).load(store.optString("storeHeadImg")).placeholder(R.drawable.store_logo).into(mLogoImg);
            mStoreNameTxt.setText(store.optString("storeName"));
            mMoreImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showActionDialog(store);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionData = store;

                    Map<String, Object> argMap = new HashMap<>();
                    String sellerId = actionData != null ? actionData.optString("sellerId") : "";
                    argMap.put("sellerId", sellerId);
                    // StoreDT copies goStoreTag from its intent into the store data it hands to
                    // its pages.
                    argMap.put("goStoreTag", 2);
                    open(StoreDT.class, argMap);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }
    }

    /**
     * actionData is set before the sheet opens, so onUnfollow acts on this store.
     */
    private void showActionDialog(JSONObject data) {
        this.actionData = data;
        if (isValidContext(this)) {
            ActionSheetAlert alertDialog = new ActionSheetAlert(this, this);
            alertDialog.show();
        }
    }

    @Override
    public void onUnfollow() {
        // Sent as tag 11, which doTask sends as an unfollow and taskDone handles by dropping the
        // row locally.
        executeWeb(11, null);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // A fixed screen name, unlike StoreDT, which picks its screen name by language.
        properties.put("$screen_name", "Store Followed");
        return properties;
    }

}
