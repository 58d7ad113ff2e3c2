/*
 * Shows the user's invite code and invitation summary above a paged list of invitation records,
 * which can be pulled to refresh and is extended by scrolling to its end. Two background tasks
 * feed the screen: task 1 fills the code and summary text views, and task 0 fetches one page of
 * records that either becomes the whole list or is appended to it, depending on loadMore. The
 * fields page, loadMore, haveMore and datas, together with the inherited taskRunning flag, are
 * shared by the refresh listener, the scroll listener, doTask and taskDone. loadData renders datas
 * through the adapter and footer, or starts a fetch when no page has arrived yet.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.InviteFriendAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendT extends BaseT implements ScreenAutoTracker,
        RecycleViewScrollListener,View.OnClickListener {

    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecycleView;

    TextView inviteCodeTxt,copyTxt, contentTxt,inviteCountTxt,inviteMsgTxt;

    private InviteFriendAdapter mInviteFriendAdapter;

    LinearLayout noDatasLayout;
    ImageView noDatasImg;
    TextView noDatasTxt;

    /**
     * Page number sent to the server; reset to 1 on refresh and advanced in doTask only when
     * appending.
     */
    private int page = 1;
    /**
     * True when the running record request should append to datas instead of replacing it.
     */
    private boolean loadMore;
    /**
     * False until a non-empty page arrives, so reaching the end of the list cannot request more
     * before the first result.
     */
    private boolean haveMore;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * All records loaded so far; null means no page has been received, and loadData then starts a
     * fetch.
     */
    private JSONArray datas;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // Hides the divider under the top bar and sets the title and the label above the invite
        // code.
        hideViewId(R.id.navi_top_bottom_line,true);
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.invite_friend_title));
        addTextViewByIdAndStr(R.id.your_invite_code_title_txt, id2String(R.string.invite_friend_invitation_code));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend_activity);
        noDatasLayout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        noDatasImg = (ImageView) findViewById(R.id.no_data_hint_img);
        noDatasTxt = (TextView) findViewById(R.id.no_data_hint_txt);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_invite_friend);
        mRecycleView = (RecyclerView) findViewById(R.id.rv_invite_friend);
        inviteCodeTxt = (TextView) findViewById(R.id.invite_code_txt);
        copyTxt = (TextView) findViewById(R.id.copy_txt);
        contentTxt = (TextView) findViewById(R.id.content_txt);
        inviteCountTxt = (TextView) findViewById(R.id.invite_count_txt);
        inviteMsgTxt = (TextView) findViewById(R.id.invite_msg_txt);

        findViewById(R.id.copy_txt).setOnClickListener(this);
        initNaviHeadView();
        showView(noDatasTxt);
        noDatasTxt.setText(id2String(R.string.invite_friend_now));
        noDatasTxt.setCompoundDrawables(null,null,null,null);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

            @Override

            public void onRefresh() {

                // When another task runs or the network is down, the spinner must be turned off
                // here because no taskDone will follow. Otherwise page goes back to 1 with
                // loadMore false, so doTask fetches the first page and taskDone replaces the list.
                if (!taskRunning && isNetOk()) {
                    taskRunning = true;
                    loadMore = false;
                    page = 1;
                    executeWeb(0, null);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }

        });

        mInviteFriendAdapter = new InviteFriendAdapter(InviteFriendT.this);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mInviteFriendAdapter);
        mRecycleView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mRecycleView.setLayoutManager(new LinearLayoutManager(InviteFriendT.this));

        // Spinner for the initial load; taskDone turns it off.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);

        // datas is still null here, so loadData starts the first record request; the invite info
        // request follows as task 1.
        loadData();
        executeWeb(1, null);
    }


    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);

            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            if (state == LoadingFooter.State.Loading) {
                ALog.i("@Dorvan" + "the state is Loading, just wait..");
            } else if (state == LoadingFooter.State.Normal) {
                ALog.i("@Dorvan" + "the state is Normal, just wait..");
            } else if (state == LoadingFooter.State.TheEnd) {
                ALog.i("@Dorvan" + "the state is TheEnd, just wait..");
            }

            // Requests a page only when no task runs, the last page was non-empty and the network
            // is up; loadMore true makes doTask advance page and taskDone append.
            if (!taskRunning && haveMore && isNetOk()) {
                RecyclerViewStateUtils.setFooterViewState(InviteFriendT.this, mRecycleView, 20, LoadingFooter.State.Loading, null);
                loadMore = true;
                taskRunning = true;
                executeWeb(0, null);
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.copy_txt) {
            // Copies the displayed invite code, as filled in by task 1, to the clipboard.
            putTextIntoClip(tvTxt(inviteCodeTxt));
            toast(id2String(R.string.im_copied_clipboard));
        }
        // Reported for every click, not just the copy button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showNoDataHint(boolean b) {
        noDatasLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void loadData() {
        // Hidden first so the hint stays visible only when the adapter ends up empty.
        showNoDataHint(false);
        if (datas != null) {
            if (null != mSwipeRefreshLayout) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }

            mInviteFriendAdapter.refreshDatas(datas);
            if (mInviteFriendAdapter.getItemCount() == 0)
                showNoDataHint(true);

            // The end marker appears only when the last page was empty and some rows exist; an
            // empty list shows the hint with a normal footer.
            if (!haveMore && (mInviteFriendAdapter.getItemCount() != 0)) {
                RecyclerViewStateUtils.setFooterViewState(InviteFriendT.this, mRecycleView, 0, LoadingFooter.State.TheEnd, null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(InviteFriendT.this, mRecycleView, 0, LoadingFooter.State.Normal, null);
            }
        } else {
            executeWeb(0, null);
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        // task 1 loads the invite info, any other task loads a page of invitation records
        if (1 == taskId) {
            return HttpService.getInviteFriend();
        }
        // Example: page 1 is shown and the user scrolls to the end with haveMore true, so this
        // request goes for page 2; a refresh has loadMore false and keeps page at 1.
        if (loadMore && haveMore)
            page++;
        return HttpService.getInvitationRecord(page);
    }

    @Override
    public void taskDone(int taskId, HttpResult object) {
        // Cleared before the result is checked, so a failed or null response still lets the next
        // refresh or scroll start a request.
        taskRunning = false;
        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (object == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (object.isSuccess()) {
            if (1 == taskId) {
                JSONObject jsonObject = AppUtil.toJsonObject((String) object.payload);
                // optString yields an empty string for a missing key, so an absent field blanks
                // its text view.
                inviteCodeTxt.setText(jsonObject.optString("inviteCode"));
                contentTxt.setText(jsonObject.optString("shareCodeMsg"));
                inviteCountTxt.setText(jsonObject.optString("invitedNum"));
                inviteMsgTxt.setText(jsonObject.optString("invitedNumMsg"));
                // Returns before super.taskDone, so the base handler is not called for a
                // successful invite info response.
                return;
            } else {
                JSONArray array = AppUtil.toJsonArray((String) object.payload);
                if (!loadMore) {
                    datas = array;
                } else {
                    if (datas == null) {
                        datas = new JSONArray();
                    }

                    for (int i = 0; array != null && i < array.length(); i++) {
                        datas.put(array.optJSONObject(i));
                    }
                }

                if (datas != null) {
                    int len = datas.length();
                }
                // An empty page marks the end. Example: page 3 returns 0 records, haveMore becomes
                // false, and loadData shows the end marker if earlier pages held rows.
                haveMore = array.length() > 0;
                loadData();
            }
        } else {
            toast(object.returnMsg);
        }
        super.taskDone(taskId, object);
    }

    /**
     * Runs the pull-to-refresh path from code: shows the spinner, then calls the stored listener
     * directly.
     */
    private void refreshDatas() {
        mSwipeRefreshLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    @Override
    public void onScrollPositon() {

    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name sent with the analytics screen event is a fixed string.
        properties.put("$screen_name", "InviteFriend");
        return properties;
    }
}
