/*
 * Shows the message centre's group dots and notice badge from App flags and stored counts, and a
 * paged list of chat conversations loaded through BaseT's task methods. executeWeb with what 0
 * loads a list page and with what 1 deletes the conversation held in deleteData; doTask makes the
 * request and taskDone merges the result into ChatMessageAdapter. Pull-to-refresh, the list end,
 * the unread event and the chat's return all start loads, and each list load sets loadMore and
 * taskRunning before calling executeWeb, because doTask picks the page from them. taskDone clears
 * taskRunning for list loads, updates haveMore and loadedPage, and then recomputes the shared
 * unread flag.
 */
package com.jaldalio.lite.t;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.ChatMessageAdapter;
import com.jaldalio.lite.t.m0.JaldalioChatT;
import com.jaldalio.lite.t.m0.MessageListT;
import com.jaldalio.lite.t.m2.MsgLT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.apache.commons.lang.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message centre behind the message icons (home, category and Me tabs, the chat guide). On
 * top the system message groups: order, shared and JaldaLio messages (MsgLT type 1-3, a dot while
 * App.msg1UnreadFlag..msg3UnreadFlag is set) and the stored notifications (MessageListT, with the
 * pushed counts). Below them the chat conversations with stores, 20 a page: a tap opens the chat
 * (request code 400, it returns 200), a swipe deletes the conversation.
 */
public class ChatMessageListT extends BaseT implements AdapterView.OnItemClickListener, ChatMessageAdapter.MsgListener, ScreenAutoTracker {

    PullToRefreshListView mPullToRefreshListView;
    ImageView noDatasImg;
    TextView orderDotTxt;
    TextView sharedDotTxt;
    TextView jaldalioDotTxt;
    TextView noticeCountTxt;
    private ListView mListView;
    private ListProgressView mFooterView;
    private ChatMessageAdapter mChatAdapter;
    /**
     * True while the running list task appends a further page, false while it replaces the list
     * with page 1.
     */
    private boolean loadMore;
    /**
     * Set when the last page returned 20 or more rows; it gates loading more and the page number
     * doTask asks for.
     */
    private boolean haveMore;
    /**
     * Number of pages shown since the last refresh; doTask asks for the next one.
     */
    private int loadedPage;
    /**
     * Conversation waiting to be deleted, set by deleteMsg and read by both doTask and taskDone
     * for task 1; it is cleared only after the delete succeeds.
     */
    private JSONObject deleteData;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.message_center_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_message_list);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        noDatasImg = (ImageView) findViewById(R.id.no_data_hint_img);
        orderDotTxt = (TextView) findViewById(R.id.msg_order_dot_txt);
        sharedDotTxt = (TextView) findViewById(R.id.msg_shared_dot_txt);
        jaldalioDotTxt = (TextView) findViewById(R.id.msg_jaldalio_dot_txt);
        noticeCountTxt = (TextView) findViewById(R.id.msg_notice_count_txt);
        ((TextView) findViewById(R.id.msg_order_txt)).setText(gl("My Order", "Ma Commande"));
        ((TextView) findViewById(R.id.msg_shared_txt)).setText(gl("Shared", "Partagé"));
        ((TextView) findViewById(R.id.msg_jaldalio_txt)).setText("JaldaLio");
        ((TextView) findViewById(R.id.msg_notice_txt)).setText(id2String(R.string.messages_title));
        ((LinearLayout) findViewById(R.id.msg_order_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.msg_shared_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.msg_jaldalio_layout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.msg_notice_layout)).setOnClickListener(this);
        initNaviHeadView();
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // taskRunning keeps two list loads from overlapping; when the load is refused,
                // onRefreshComplete must still run or the header would keep spinning.
                if (!taskRunning && isNetOk()) {
                    // With loadMore false, doTask asks for page 1 and taskDone replaces the
                    // adapter data.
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
                // After a page with fewer than 20 rows haveMore is false, so reaching the end of
                // the list sends no request.
                if (!taskRunning && haveMore && isNetOk()) {
                    loadMore = true;
                    taskRunning = true;
                    // The footer shows Loading until taskDone sets it back to Loaded.
                    mFooterView.setFooterViewStatus(ListProgressView.Status.Loading);
                    executeWeb(0, null);
                }
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        // The footer is added before setAdapter, which ListView requires before Android 4.4.
        mFooterView = new ListProgressView(INSTANCE);
        mFooterView.setPageType(ListProgressView.PageType.Both);
        mListView.addFooterView(mFooterView);
        mChatAdapter = new ChatMessageAdapter(this);
        mChatAdapter.setMsgListener(this);
        mListView.setAdapter(mChatAdapter);
        // The empty-list image stays hidden until a successful load leaves the adapter with no
        // rows.
        hideView(noDatasImg, true);
        Glide.with(this).load(App.INSTANCE.getBaseData().optString("noMsgImage")).into(noDatasImg);
        // A new chat message (socket) or a changed read state posts UNREAD_IM_MESSAGE_EVENT.
        EventBus.getDefault().register(this);
        // First load: refreshDatas starts the pull-to-refresh, which requests page 1.
        refreshDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MsgLT and MessageListT clear their flags and counts, so the dots follow on return.
        updateSysMsgUI();
    }

    @Override
    protected void onDestroy() {
        // Unregistering in onDestroy pairs with the register in onCreate, so the bus stops
        // delivering events to the finished activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Setting the refreshing state runs onRefresh, which loads page 1.
     */
    private void refreshDatas() {
        // Also called when a chat returns; if a task is still running, onRefresh only ends the
        // refresh and nothing is loaded.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 300);
    }

    private void updateSysMsgUI() {
        showDot(orderDotTxt, App.msg1UnreadFlag);
        showDot(sharedDotTxt, App.msg2UnreadFlag);
        showDot(jaldalioDotTxt, App.msg3UnreadFlag);
        // The same counts and badges as MessageListT's tabs.
        int count = getSp("SP_PUSH_MESSAGE_COUNT_TYPE3", 0) + getSp("SP_PUSH_MESSAGE_COUNT_TYPE4", 0)
                + getSp("SP_PUSH_MESSAGE_COUNT_TYPE5", 0);
        // The badge is hidden first, so a count that falls to 0 leaves it hidden.
        hideView(noticeCountTxt, true);
        if (count >= 1) {
            showView(noticeCountTxt);
            noticeCountTxt.setText(String.valueOf(count));
            // For example counts 3, 0 and 12 give 15 with the orange oval, while a total of 5 uses
            // the red circle.
            noticeCountTxt.setBackgroundResource(count > 9 ? R.drawable.btn_shape_oval_orange : R.drawable.red_circle);
        }
    }

    private void showDot(TextView dotTxt, boolean show) {
        if (show) {
            showView(dotTxt);
            dotTxt.setBackgroundResource(R.drawable.red_circle);
        } else {
            hideView(dotTxt, true);
        }
    }

    /**
     * The message icons show a dot while a group flag is set or a loaded conversation has unread
     * messages.
     */
    private void updateUnreadState() {
        // Only conversations already loaded are checked, so an unread one on a page not yet loaded
        // does not count.
        boolean chatUnread = false;
        for (int i = 0; mChatAdapter.datas != null && i < mChatAdapter.datas.length(); i++) {
            JSONObject each = mChatAdapter.datas.optJSONObject(i);
            // NumberUtils.toInt gives 0 for a missing or non-numeric unreadCount, so such rows
            // count as read.
            if (each != null && NumberUtils.toInt(each.optString("unreadCount")) > 0) {
                chatUnread = true;
                break;
            }
        }
        // Recomputed after every successful load or delete.
        setSp("SP_SHOW_UNREAD_COUNT_MESSAGE", App.msg1UnreadFlag || App.msg2UnreadFlag || App.msg3UnreadFlag || chatUnread);
    }

    @Subscribe
    @Override
    public void onEvent(String msg) {
        // Every other string posted on the bus is ignored here.
        if ("UNREAD_IM_MESSAGE_EVENT".equals(msg)) {
            updateSysMsgUI();
            // While a load is running the event reloads nothing; only the dots and badge are
            // refreshed.
            if (!taskRunning && isNetOk()) {
                loadMore = false;
                taskRunning = true;
                executeWeb(0, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.msg_order_layout:
                open(MsgLT.class, "type", 1);
                break;
            case R.id.msg_shared_layout:
                open(MsgLT.class, "type", 2);
                break;
            case R.id.msg_jaldalio_layout:
                open(MsgLT.class, "type", 3);
                break;
            case R.id.msg_notice_layout:
                open(MessageListT.class, "messageFlag", 3);
                break;
        }
        // Tracked for every click, including views other than the four groups.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        // Task 1 deletes the conversation stored by deleteMsg.
        if (1 == what) {
            return HttpService.invalidRelation(deleteData.optString("frameId"));
        } else {
            // A refresh asks for page 1, loading more for the page after the last one loaded.
            int page = loadMore && haveMore ? 1 + loadedPage : 1;
            // For example, with loadedPage 2 and both loadMore and haveMore set, page 3 is
            // requested.
            return HttpService.getChatFrameList(page);
        }
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // Only list loads reset these, and before the null check, so a failed request still frees
        // the guard and stops the spinners.
        if (what == 0) {
            taskRunning = false;
            mPullToRefreshListView.onRefreshComplete();
            mFooterView.setFooterViewStatus(ListProgressView.Status.Loaded);
        }
        // A null result shows the default error and returns without reaching super.taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (1 == what) {
                JSONArray newArray = new JSONArray();
                // The list is rebuilt without every row whose frameId matches the deleted one,
                // instead of removing a row in place.
                for (int i = 0; mChatAdapter.datas != null && i < mChatAdapter.datas.length(); i++) {
                    JSONObject each = mChatAdapter.datas.optJSONObject(i);
                    if (!deleteData.optString("frameId").equals(each.optString("frameId"))) {
                        newArray.put(each);
                    }
                }
                deleteData = null;
                mChatAdapter.fillDatas(newArray);
            } else {
                // The payload is a JSON array string turned into rows.
                JSONArray datas = AppUtil.toJsonArray((String) result.payload);
                if (loadMore) {
                    mChatAdapter.addDatas(datas);
                } else {
                    mChatAdapter.fillDatas(datas);
                }
                // For example 20 rows set haveMore and 7 clear it; a last page of exactly 20
                // causes one more request, which comes back empty.
                haveMore = datas.length() >= 20;
                // A refresh resets the count to 1, and loading more adds one, for example 2
                // becomes 3.
                loadedPage = loadMore ? loadedPage + 1 : 1;
            }
            // Checked after both deletes and loads, so deleting the last conversation shows the
            // empty image.
            if (mChatAdapter.getCount() == 0) {
                showView(noDatasImg);
            } else {
                hideView(noDatasImg, true);
            }
            updateUnreadState();
        } else {
            toast(result.returnMsg);
        }
        // Reached only for non-null results, successful or not.
        super.taskDone(what, result);
    }

    @Override
    public void deleteMsg(JSONObject data) {
        deleteData = data;
        // Unlike list loads this neither checks nor sets taskRunning.
        executeWeb(1, DEFAULT_TASK_TEXT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the list's header views, so they are subtracted to get the adapter
        // index; the null check skips rows that have no data.
        JSONObject item = (JSONObject) mChatAdapter.getItem(position - mListView.getHeaderViewsCount());
        if (item != null) {
            // The chat reads storeName, storeId and frameId from "data".
            open(JaldalioChatT.class, 400, "data", item);
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the list as it is.
        if (requestCode == 400 && resultCode == 200) {
            refreshDatas();
        }
    }

    @Override
    public String getScreenUrl() {
        // The screen is identified by the $screen_name in getTrackProperties.
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "ChatMessageList");
        return properties;
    }
}
