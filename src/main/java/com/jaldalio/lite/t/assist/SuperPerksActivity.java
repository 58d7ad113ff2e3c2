/*
 * Shows a paged list of free perk products in a swipe-to-refresh list and, when one is picked,
 * asks the server to select it and opens InviteAssistActivity. Three request types share one path:
 * executeWeb starts a request, doTask makes the HTTP call, and taskDone applies the result. Type 0
 * loads a product page, type 1 loads the info record behind the background image and rules, and
 * type 2 selects a product. The fields page, loadMore, haveMore and the inherited taskRunning flag
 * are shared by refresh, paging and result handling. onCreate starts the info request, and
 * loadDatas then starts the first refresh because no list is loaded yet.
 */
package com.jaldalio.lite.t.assist;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.SuperPerksAdapter;
import com.jaldalio.lite.t.dialog.DialogSuperPerksRules;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class SuperPerksActivity extends BaseT implements ShopItemClickListener{

    /**
     * Product list shown by the adapter. It stays null until the first successful page, is
     * replaced on refresh and is extended on load-more.
     */
    public JSONArray datas;
    private SuperPerksAdapter mAdapter;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView mRecycleView;
    /**
     * One-based page number. doTask raises it before a load-more request, and taskDone lowers it
     * again when that request fails, so a retry asks for the same page.
     */
    private int page = 1;
    private boolean loadMore;
    /**
     * Set true when the last page returned at least one item, so an empty page stops further
     * paging.
     */
    private boolean haveMore;
    private EndlessRecyclerOnScrollListener mHeadScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // If the footer already shows Loading, a request is in flight, so a second one is not
            // sent.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@Cundongthe state is Loading, just wait..");
                return;
            }
            // Paging needs no running task, more pages and a network. Setting loadMore makes
            // doTask advance the page and makes taskDone append instead of replace.
            if (!taskRunning && haveMore && isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(SuperPerksActivity.this, mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0 , null);
            }
        }
    };
    TextView naviRightTxt;
    ImageView ivSuperPerksBg;
    @Override
    protected void initNaviHeadView() {
        addTextViewByIdAndStr(R.id.navi_title_txt, "Super perks");
        showViewById(R.id.navi_right_layout);
        hideViewId(R.id.navi_right_img, true);
        naviRightTxt.setTextColor(getResources().getColor(R.color.color_88));
        addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.assist_page_rules));
    }
    /**
     * Info record from request type 1. Its "src" field drives the background, and the whole record
     * goes to the rules dialog, so the rules click does nothing until it arrives.
     */
    private JSONObject data;

    @Override
    public void onNaviRightClick(View view) {
        if(AppUtil.isNull(data)) return;
        DialogSuperPerksRules rule = new DialogSuperPerksRules(this, data);
        if (isValidContext(this)) {
            rule.show();
        }
    }

    @Override
    public void onNaviLeftClick(View v) {
        super.onNaviLeftClick(v);
        // Leaving this screen goes to the main screen and posts "ASSIST_BACK_HOME" on the default
        // EventBus for any subscribers.
        goMain();
        EventBus.getDefault().post("ASSIST_BACK_HOME");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goMain();
            EventBus.getDefault().post("ASSIST_BACK_HOME");
            // Returning true consumes the back key, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_perks);
        naviRightTxt = findViewById(R.id.navi_right_txt);
        ivSuperPerksBg = findViewById(R.id.iv_super_perks_bg);
        mRecycleView = findViewById(R.id.rv);
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        initNaviHeadView();
        // The info request starts before the list is set up. It uses the current assistId.
        executeWeb(1, null);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);

        mAdapter = new SuperPerksAdapter(this);
        mAdapter.setShopItemClickListener(this);
        // The wrapping adapter provides the footer whose Loading, Normal and TheEnd states are set
        // through RecyclerViewStateUtils.
        HeaderAndFooterRecyclerViewAdapter adapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mRecycleView.setAdapter(adapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mRecycleView.addOnScrollListener(mHeadScrollListener);
        // At creation datas is null, so this call starts the first refresh.
        loadDatas();
    }

    /**
     * With data present, the list is pushed to the adapter and the footer is set to Normal if more
     * pages may follow or the list is empty, otherwise to TheEnd. With no data, a refresh starts
     * instead.
     */
    private void loadDatas() {
        if(!AppUtil.isNull(datas)) {
            mAdapter.refreshDatas(datas);
            if (haveMore || mAdapter.getItemCount() == 0) {
                RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.Normal, null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
            }
        } else {
            refreshDatas();
        }
    }
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh resets to page 1 and clears loadMore so the result replaces datas. If busy
            // or offline, the spinner is stopped at once.
            if (!taskRunning && isNetOk()) {
                loadMore = false;
                taskRunning = true;
                page = 1;
                executeWeb(0, null);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    };
    private void refreshDatas() {
        // The layout is measured first so the spinner can be shown before the first layout pass.
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        // setRefreshing(true) does not call the listener itself, so the listener is called here
        // directly.
        refreshListener.onRefresh();
    }

    @Override
    public HttpResult doTask(int taskType, Object... params) throws Exception {
        if (taskType == 0) {
            // Example: on page 2 with loadMore and haveMore both true, page becomes 3 and page 3
            // is requested. On refresh, page stays 1.
            if(loadMore && haveMore) {
                page ++;
            }
            return HttpService.getAssistProduct(page);
        }
        if(1==taskType) {
            return HttpService.getAssistInfo(assistId);
        }
        if(2==taskType) {
            // params[0] is the product id passed from onShopItemClick.
            return HttpService.selectAssistProduct((String) params[0]);
        }
        return super.doTask(taskType, params);
    }

    @Override
    public void taskDone(int taskType, HttpResult result) {
        // The busy flag and spinner are cleared for every result, whether it succeeded or not.
        taskRunning = false;
        mSwipeRefreshLayout.setRefreshing(false);
        // Rolls back a failed load-more. Example: a request for page 3 fails, page returns to 2
        // and the footer goes back to Normal so scrolling can retry.
        if (taskType == 0 && loadMore && (result == null || !result.isSuccess())) {
            page--;
            RecyclerViewStateUtils.setFooterViewState(this, mRecycleView, 0, LoadingFooter.State.Normal, null);
        }
        // A null result shows the default error and returns early, skipping super.taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskType == 0) {
                JSONArray list = AppUtil.toJsonArray((String) result.payload);
                if (!loadMore) datas = list;
                else {
                    if (datas == null) datas = new JSONArray();
                    for (int i = 0; list != null && i < list.length(); i++) {
                        datas.put(list.optJSONObject(i));
                    }
                }
                // Example: page 4 returns an empty array, haveMore becomes false and loadDatas
                // sets the footer to TheEnd.
                haveMore = list.length() > 0;
                loadDatas();
            } else if(1==taskType) {
                data = AppUtil.toJsonObject((String)result.payload);
                displayGifWithGlide(this, ivSuperPerksBg, data.optString("src"));
            } else if(2==taskType) {
                JSONObject assistProduct = AppUtil.toJsonObject((String)result.payload);
                // The id from the selection reply becomes assistId, which is passed with the
                // clicked product's JSON to InviteAssistActivity.
                this.assistId = assistProduct.optLong("id");
                HashMap<String, String> param = new HashMap<>();
                param.put("assistId", "" + assistId);
                if(!AppUtil.isNull(seleceAssistProduct)) {
                    param.put("product", seleceAssistProduct.toString());
                }
                open(InviteAssistActivity.class, param, true);
            }
        }
        else {
            // A failed request shows the server message only when it is not blank.
            if (StringUtils.isNotBlank(result.returnMsg))
                toast(result.returnMsg);
        }
        super.taskDone(taskType, result);
    }

    private long assistId;

    /**
     * Product last clicked, stored before the selection request so taskDone can forward it.
     */
    private JSONObject seleceAssistProduct;

    @Override
    public void onShopItemClick(JSONObject data, Object... params) {
        this.seleceAssistProduct = data;
        // Only the product's "id" field is sent with request type 2.
        executeWeb(2, null, data.optString("id"));

        SensorsUtil.track("SuperPerksPageClick", "SuperPerksPageClick_ButtonName", "Take it for free");
    }
}
