/*
 * Shows one product rating with its reply thread and lets the user post a reply, either to the
 * rating or to another user. The rating fills a list header, from intent data or from task 2 when
 * none was passed; the replies come a page at a time from task 1; task 3 posts a reply.
 * Pull-to-refresh, the end-of-list scroll listener and taskDone share the page, loadMore, haveMore
 * and taskRunning state, and each finished task calls loadDatas, which pushes the gathered replies
 * to the adapter or starts the next request. A login returning through onActivityResult sets a
 * preference flag that makes back go to the main screen.
 */
package com.jaldalio.lite.t.m0;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.KeyboardUtils;
import com.android.widgets.ExpandableTextView;
import com.android.widgets.FullyLinearLayoutManager;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.android.widgets.ListProgressView;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.FeedbackDetailImgLinearLayoutAdapter;
import com.jaldalio.lite.t.adapter.FeedbackMessageRecycleAdapter;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.view.GlideCircleTransform;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.willy.ratingbar.BaseRatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDT extends SNSShareT implements ScreenAutoTracker, ExpandableTextView.OnExpandListener, FeedbackMessageRecycleAdapter.MessageClickListener, View.OnClickListener {

    /**
     * MessageRecycleView Elements
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter;
    private FeedbackMessageRecycleAdapter feedbackMessageRecycleAdapter;
    /**
     * Expand or shrink state of ExpandableTextViews, keyed by the Integer tag each view carries.
     */
    private SparseArray<Integer> mPositionsAndStates = new SparseArray<>();
    /**
     * True when the last page of replies had at least one item; it gates both paging up and the
     * list footer.
     */
    private boolean haveMore;
    /**
     * True while the running reply request is a next-page load that appends rather than replaces.
     */
    private boolean loadMore;
    private View mHeaderView;
    private ListProgressView mFooterView;
    private ListView mListView;
    /**
     * User id targeted by the reply being written; empty means the reply is to the rating itself.
     */
    private String messageUserId = "";
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRvMessage;
    EditText etSend;
    ImageView scrollTopImg;
    /**
     * One-based reply page number sent by task 1.
     */
    private int page = 1;
    private JSONObject feedbackData;
    /**
     * Every reply loaded so far, replaced on a first-page load and appended to on later pages;
     * null until the first reply page arrives.
     */
    private JSONArray ratingReplyDatas;
    private String productId;
    private String ratingId;
    private TextView commonCountTv;
    private LinearLayout emptyLinearLayout;

    @Override
    public void onNaviLeftClick(View v) {
        // The flag is set after a login result in onActivityResult; it is cleared here so later
        // back presses behave normally.
        if (getSp("LoginSuccessBackFeedback", false)) {
            setSp("LoginSuccessBackFeedback", false);
            App.INSTANCE.clearCache();
            goMain();
        } else {
            goBack();
            // Only a fromType of 1 reopens the feedback list for the product after leaving.
            if (getIntentInt("fromType") != 2 && getIntentInt("fromType") == 1) {
                open(FeedBackLT.class,"id",productId);
            }
        }
    }


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_feedback_detail);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_message);
        mRvMessage = (RecyclerView) findViewById(R.id.rv_message);
        scrollTopImg = (ImageView) findViewById(R.id.scroll_top_img);
        etSend = (EditText) findViewById(R.id.et_send_text);

        scrollTopImg.setOnClickListener(this);
        findViewById(R.id.iv_send).setOnClickListener(this);

        productId = getIntentString("id");
        ratingId = getIntentString("ratingId");

        initView();
        initRecycleView();
        // Header data passed in skips task 2; without it the first refresh fetches the rating
        // before the replies.
        String feedbackDataStr = getIntentString("feedbackData");
        feedbackData = AppUtil.toJsonObject(feedbackDataStr);
        if (!AppUtil.isNull(feedbackData)) {
            updateHeaderView(feedbackData);
        }
        // ratingReplyDatas is still null here, so this starts the first refresh.
        loadDatas();
    }

    private void initView() {
        showViewById(R.id.navi_top_bottom_line);
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.feedback_details));
        etSend.setHint(id2String(R.string.feedback_add_a_comment));
        etSend.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focusing the input runs checkLoginAndRegStateFinsh, which the send button
                    // also calls before posting.
                    checkLoginAndRegStateFinsh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing focus means focus gained after returning fires the listener above afresh.
        etSend.clearFocus();
    }

    private void initRecycleView() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        mHeaderView = inflateView(R.layout.feedback_detail_header);
        LinearLayout headLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_head_layout);
        LinearLayout.LayoutParams headLayoutParams = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
        // The header row is stretched to the full screen width.
        headLayoutParams.width = ScreenUtils.getScreenWidth();
        headLayout.setLayoutParams(headLayoutParams);
        feedbackMessageRecycleAdapter = new FeedbackMessageRecycleAdapter(this, this);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(feedbackMessageRecycleAdapter);
        mRvMessage.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvMessage.setLayoutManager(linearLayoutManager);
        RecyclerViewUtils.setHeaderView(mRvMessage, mHeaderView);
        mRvMessage.addOnScrollListener(mOnScrollListener);
    }


    /**
     * Shows the gathered replies if there are any, else starts a refresh. The footer shows TheEnd
     * only when the last page was empty and the list holds items; otherwise it shows Normal, so
     * scrolling to the end can ask for another page.
     */
    private void loadDatas() {
        if (ratingReplyDatas != null) {
            feedbackMessageRecycleAdapter.refreshDatas(ratingReplyDatas);
            if (!haveMore && feedbackMessageRecycleAdapter.getItemCount() != 0) {
                RecyclerViewStateUtils.setFooterViewState(this, mRvMessage, 0, LoadingFooter.State.TheEnd, null);
            } else {
                RecyclerViewStateUtils.setFooterViewState(this, mRvMessage, 0, LoadingFooter.State.Normal, null);
            }
        } else {
            refreshDatas();
        }
    }

    private void updateHeaderView(JSONObject data) {
        // productId is taken from the rating data, replacing the intent value, and later used for
        // the product detail link.
        productId = data.optString("productId");
        ImageView userAvatarImg = (ImageView) mHeaderView.findViewById(R.id.user_avatar);
        TextView userNickNameTv = (TextView) mHeaderView.findViewById(R.id.comment_user_name_txt);
        ImageView userLevelImg = (ImageView) mHeaderView.findViewById(R.id.flag_vip_img);
        BaseRatingBar ratingBar = (BaseRatingBar) mHeaderView.findViewById(R.id.srb);
        TextView skuTv = (TextView) mHeaderView.findViewById(R.id.product_sku_txt);
        TextView timeTv = (TextView) mHeaderView.findViewById(R.id.comment_time_txt);
        TextView contentTv = (TextView) mHeaderView.findViewById(R.id.comment_content_txt);
        RecyclerView imgRv = (RecyclerView) mHeaderView.findViewById(R.id.crv_feedback_img);
        ExpandableTextView replyTv = (ExpandableTextView) mHeaderView.findViewById(R.id.tv_sellerReplyShow);

        LinearLayout toProductDetailLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_product_detail);
        TextView toProductDetailTv = (TextView) mHeaderView.findViewById(R.id.tv_product_detail);
        TextView commentsTv = (TextView) mHeaderView.findViewById(R.id.tv_comments);
        commonCountTv = (TextView) mHeaderView.findViewById(R.id.tv_message_count);
        emptyLinearLayout = (LinearLayout) mHeaderView.findViewById(R.id.ll_empty);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyLinearLayout.getLayoutParams();
        // The empty-list placeholder fills half the screen less the fd_common_height dimension: on
        // a 2000 px tall screen with a 200 px dimension it is 800 px high.
        params.height = (int) (DeviceInfo.getScreenHeight(this) / 2f - getResources().getDimensionPixelSize(R.dimen.fd_common_height));
        emptyLinearLayout.setLayoutParams(params);

        addClickListener(mHeaderView, new int[]{R.id.ll_head_info});
        addClickListener(mHeaderView, new int[]{R.id.ll_head_comment});

        initViewFont(userNickNameTv);
        initViewFont(skuTv);
        initViewFont(contentTv);
        initViewFont(timeTv);
        initViewFont(replyTv);
        initViewFont(toProductDetailTv);
        toProductDetailTv.getPaint().setFakeBoldText(true);

        // imgUrl
        RequestBuilder<Drawable> builder = Glide
                .with(this)
                .load(data.optString("accountHeadPhoto"))
                .transform(new GlideCircleTransform());
        builder.placeholder(R.drawable.default_avatar).into(userAvatarImg);

        Glide.with(this).load(data.optString("accountGradeIcon")).into(userLevelImg);
        userNickNameTv.setText(data.optString("accountUserNick"));
        skuTv.setText(data.optString("skuDesc"));
        contentTv.setText(data.optString("ratingContent"));
        timeTv.setText(data.optString("gmtCreateRating"));

        // productScore is cut to a whole number, so 4.6 shows as 4 stars.
        ratingBar.setRating((int) data.optLong("productScore"));

        JSONArray imgList = data.optJSONArray("imgList");
        if (imgList == null || imgList.length() == 0) {
            imgRv.setVisibility(View.GONE);
        } else {
            imgRv.setVisibility(View.VISIBLE);
            imgRv.setNestedScrollingEnabled(false);
            FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
            imgRv.setLayoutManager(linearLayoutManager);
            FeedbackDetailImgLinearLayoutAdapter adapter = new FeedbackDetailImgLinearLayoutAdapter(this);
            imgRv.setAdapter(adapter);
            adapter.refreshDatas(data.optJSONArray("imgList"));
        }


        String sellerReplyShow = data.optString("sellerReplyShow");
        String sellerReplyHead = data.optString("sellerReplyHead");
        // The reply head and body are joined and only the head part, from 0 to its length, is
        // bold: head "Seller: " and body "Thanks" give "Seller: Thanks" with the first 8
        // characters bold.
        String tempStr = sellerReplyHead + sellerReplyShow;
        SpannableStringBuilder sellerReplyText = new SpannableStringBuilder();
        sellerReplyText.append(tempStr);
        sellerReplyText.setSpan(new StyleSpan(Typeface.BOLD), 0, sellerReplyHead.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The seller reply is shown only when its body is non-empty, whatever the head holds.
        if (!TextUtils.isEmpty(sellerReplyShow)) {
            showView(replyTv);
            replyTv.setText(sellerReplyText);
        } else {
            hideView(replyTv, true);
        }

        toProductDetailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("FeedbackDetailsClick_ButtonName", "product details");
                    SensorsDataAPI.sharedInstance(FeedBackDT.this).track("FeedbackDetailsClick", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Map<String, Object> data = new HashMap<>();
                data.put("orderFrom", "Other_FeedbackDetails");
                data.put("source", "Other_FeedbackDetails");
                data.put("selectedProductId", productId);
                goProductDetailTest(data);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        commentsTv.setText(id2String(R.string.product_comment_txt));
    }

    private void refreshDatas() {
        // Runs the same listener a user pull would, with the spinner turned on first.
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        refreshListener.onRefresh();
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A request already running or no network just stops the spinner. Otherwise the state
            // is reset to page 1, non-append, so taskDone replaces the list; task 2 comes first
            // when header data is missing, and its taskDone then starts task 1 through loadDatas.
            if (!taskRunning && isNetOk()) {
                taskRunning = true;
                loadMore = false;
                page = 1;
                if (AppUtil.isNull(feedbackData)) {
                    executeWeb(2, null);
                } else {
                    executeWeb(1, null);
                }
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
            }

        }
    };

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                etSend.clearFocus();
                KeyboardUtils.hideKeyboard(etSend);
            }
        }

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRvMessage);
            // A footer already in Loading means a page is on its way, so a second scroll to the
            // end does not ask again.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            if (!taskRunning) {
                // The next page is asked for only when the last page had items and the network is
                // up; loadMore makes doTask advance the page.
                if (haveMore && isNetOk()) {
                    // loading more
                    RecyclerViewStateUtils.setFooterViewState(FeedBackDT.this, mRvMessage, 20, LoadingFooter.State.Loading, null);
                    loadMore = true;
                    taskRunning = true;
                    executeWeb(1, null);
                }
            }
        }

    };

    /**
     * Sends a FeedbackFilterClick event with the given button name; a JSON error is only printed.
     */
    private void doSensorsClick(String name) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("FeedbackFilterClick_ButtonName", name);
            SensorsDataAPI.sharedInstance(this).track("FeedbackFilterClick", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onclickMeaage(String uid, String name) {
        etSend.setHint(String.format("@%s",name));
        this.messageUserId = uid;
        KeyboardUtils.showKeyboard(etSend);
    }

    @Override
    public void onExpand(ExpandableTextView view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof Integer) {
            mPositionsAndStates.put((Integer) tag, view.getExpandState());
        }
    }

    @Override
    public void onShrink(ExpandableTextView view) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof Integer) {
            mPositionsAndStates.put((Integer) tag, view.getExpandState());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on the header aims the next post at the rating itself again.
            case R.id.ll_head_info:
            case R.id.ll_head_comment:
                etSend.setHint(id2String(R.string.feedback_add_a_comment));
                messageUserId = "";
                KeyboardUtils.showKeyboard(etSend);
                break;
            case R.id.iv_send:
                if (checkLoginAndRegStateFinsh()) {
                    doTask(3);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login result of 2010 for request 500 sets the flag that sends back to the main screen,
        // then reloads from page 1.
        if (requestCode == 500 && resultCode == 2010) {
            setSp("LoginSuccessBackFeedback", true);
            refreshDatas();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSp("LoginSuccessBackFeedback", false)) {
                setSp("LoginSuccessBackFeedback", false);
                App.INSTANCE.clearCache();
                goMain();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        switch (taskId) {
            case 1:
                // The page advances only on an append load while more pages exist; a refresh keeps
                // the page set by onRefresh, normally 1.
                if (loadMore && haveMore) {
                    page++;
                }
                return HttpService.queryProductRatingReply(ratingId, page);
            case 2:
                return HttpService.getProductRatingInfo(ratingId);
            case 3:
                return HttpService.addProductRatingReply(ratingId, messageUserId, etSend.getText().toString());
            default:
                break;
        }
        return super.doTask(taskId, args);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // taskRunning is cleared first, so loadDatas below can start the next request.
        taskRunning = false;
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        // A failed append load steps the page back, so scrolling again asks for the same page:
        // page 1 loaded, 2 requested and failed, back to 1.
        if (taskId == 1 && loadMore && (result == null || !result.isSuccess())) {
            page--;
            RecyclerViewStateUtils.setFooterViewState(this, mRvMessage, 0, LoadingFooter.State.Normal, null);
        }
        // A null result only shows the default error and skips super.taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskId == 1) {
                JSONArray tempArray = AppUtil.toJsonArray((String) result.payload);
                if (!loadMore) {
                    ratingReplyDatas = tempArray;
                } else {
                    if (ratingReplyDatas == null) {
                        ratingReplyDatas = new JSONArray();
                    }
                    for (int index = 0; tempArray != null && index < tempArray.length(); index++) {
                        ratingReplyDatas.put(tempArray.optJSONObject(index));
                    }
                }
                int count = ratingReplyDatas == null ? 0 : ratingReplyDatas.length();
                // haveMore depends on this page alone: an empty page stops paging even if earlier
                // pages had items.
                haveMore = tempArray != null && tempArray.length() > 0;
                // The count text uses the server's pageTotalCount, not the number of replies
                // loaded.
                commonCountTv.setText(String.format("(%s)", result.pageTotalCount));
                // empty view
                if (count == 0) {
                    showViewWithHeaderById(mHeaderView, R.id.ll_empty);
                } else {
                    hideViewWithHeaderById(mHeaderView, R.id.ll_empty, true);
                }
                loadDatas();
            } else if (taskId == 2) {
                feedbackData = AppUtil.toJsonObject((String) result.payload);
                if (!AppUtil.isNull(feedbackData)) {
                    updateHeaderView(feedbackData);
                }
                loadDatas();
            } else if (taskId == 3) {
                etSend.setText("");
                etSend.clearFocus();
                etSend.setHint(R.string.feedback_add_a_comment);
                messageUserId = "";
                loadMore = false;
                page = 1;
                executeWeb(1, null);
            }
        } else {
            // A failed result shows the server message; super.taskDone still runs for it.
            toast(result.returnMsg);
        }
        super.taskDone(taskId, result);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "Feedback");
        return properties;
    }

}
