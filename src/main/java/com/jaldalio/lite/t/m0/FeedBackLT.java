/*
 * Shows the ratings and reviews of one product, taken from the "id" intent extra, as a
 * pull-to-refresh list with a summary header and filter chips. A refresh first fetches the rating
 * summary (task 2), and its result starts the first page of reviews (task 1), so the header is
 * always filled before the list. Scrolling to the bottom pulls further pages into the shared
 * feedbackDatas array, with page, loadMore and haveMore tracking where paging stands. Star and
 * photo chips set selectType, the sort popup sets selectSort, and both take effect by re-running
 * the same refresh.
 */
package com.jaldalio.lite.t.m0;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.util.ToastUtil;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.adapter.FeedBackAdapter;
import com.jaldalio.lite.t.dialog.FeedbackSortPop;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.view.ColorBlockView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.willy.ratingbar.BaseRatingBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes part in the inherited async task cycle: executeWeb runs doTask off the UI thread and then
 * calls taskDone with the result, while the shared taskRunning flag keeps a second request from
 * starting.
 */
public class FeedBackLT extends SNSShareT implements AbsListView.OnScrollListener, ScreenAutoTracker, FeedbackSortPop.SortSelectListener, View.OnClickListener {
    private LinearLayout llAll, llPhoto, llFive, llFour, llThree, llTwo, llOne;
    private TextView tvAllNum, tvAll, tvPhotoNum, tvFiveNum, tvFourNum, tvThreeNum, tvTwoNum, tvOneNum, feedbackSortTv;
    ImageView scrollTopImg;
    PullToRefreshListView mPullToRefreshListView;
    /**
     * Set after each page arrives: true when that page held at least one review, so an empty page
     * stops further bottom-of-list loads.
     */
    private boolean haveMore;
    /**
     * Tells doTask and taskDone whether the request in flight appends a page (true) or replaces
     * the list from page one (false).
     */
    private boolean loadMore;
    private ListProgressView mFooterView;
    private View mHeaderView;
    private ListView mListView;
    private FeedBackAdapter mFeedBackAdapter;
    /**
     * One of the two entries in sortDatas; its "key" goes to the server as the sort order and its
     * "value" is the label in the header.
     */
    private JSONObject selectSort;
    private String id;
    private FeedbackSortPop mFeedbackSortPop;
    /**
     * feedbackDatas stays null until the first review page arrives, and loadDatas uses that null
     * to tell whether it must fetch.
     */
    private JSONArray sortDatas, feedbackDatas;
    private int selectType = 10;//10 all, 20 photo, 30 five, 40 four, 50 three, 60 two, 70 one
    /**
     * One-based page number; reset to 1 on refresh, raised in doTask before a load-more request
     * and lowered again in taskDone if that request fails.
     */
    private int page = 1;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        showViewById(R.id.navi_top_bottom_line);
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.product_detail_feedback));
    }

    /**
     * The order matters: the header must be inflated before initFeedbackInfo and initSortInfo look
     * up views in it, and both must be done before loadDatas can start a request that fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        mPullToRefreshListView = findViewById(R.id.pull_to_refresh_listview);
        scrollTopImg = findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        initNaviHeadView();
        // With no "id" extra the field stays null, and both requests then send an empty product
        // id.
        if (StringUtils.isNotEmpty(getIntentString("id"))) {
            id = getIntentString("id");
        }
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> pullToRefreshBase) {
                // Releases the pull gesture at once when a request is already running or there is
                // no network, so the spinner does not hang with nothing loading.
                if (taskRunning || !isNetOk()) {
                    mPullToRefreshListView.onRefreshComplete();
                    return;
                }
                loadMore = false;
                taskRunning = true;
                page = 1;
                // Starts with the summary request; its taskDone goes on to request page one of
                // reviews, so one refresh makes two calls in a row.
                executeWeb(2, null);
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mFooterView = new ListProgressView(INSTANCE);
        mFooterView.setPageType(ListProgressView.PageType.Both);
        // Footer and header are added before setAdapter, so the header is list item 0 and the
        // footer comes after the reviews.
        mListView.addFooterView(mFooterView);
        mHeaderView = inflateView(R.layout.feedback_header);
        mListView.addHeaderView(mHeaderView);
        mFeedBackAdapter = new FeedBackAdapter(INSTANCE, 2);
        mListView.setAdapter(mFeedBackAdapter);
        mListView.setOnScrollListener(this);
        initFeedbackInfo();
        initSortInfo();
        loadDatas();
    }

    /**
     * Builds the two sort choices, key 10 and key 20, picks the first as the starting sort and
     * shows its label in the header.
     */
    private void initSortInfo() {
        JSONObject sort1 = new JSONObject();
        JSONObject sort2 = new JSONObject();
        addKeyValue2JsonObject(sort1, "key", "10");
        addKeyValue2JsonObject(sort1, "value", id2String(R.string.feedback_sort_by_default));
        addKeyValue2JsonObject(sort2, "key", "20");
        addKeyValue2JsonObject(sort2, "value", id2String(R.string.feedback_sort_by_latest));
        sortDatas = new JSONArray();
        sortDatas.put(sort1);
        sortDatas.put(sort2);
        selectSort = sortDatas.optJSONObject(0);
        feedbackSortTv = mHeaderView.findViewById(R.id.tv_feedback_sort);
        feedbackSortTv.setText(selectSort.optString("value"));
        addClickListener(mHeaderView, R.id.ll_feedback_sort);
    }

    /**
     * Looks up the chip views and makes "All" the highlighted chip, matching the starting
     * selectType of 10.
     */
    private void initFeedbackInfo() {
        tvAllNum = mHeaderView.findViewById(R.id.tv_all_num);
        tvAll = mHeaderView.findViewById(R.id.tv_all);
        tvPhotoNum = mHeaderView.findViewById(R.id.tv_photo_num);
        tvFiveNum = mHeaderView.findViewById(R.id.tv_five_num);
        tvFourNum = mHeaderView.findViewById(R.id.tv_four_num);
        tvThreeNum = mHeaderView.findViewById(R.id.tv_three_num);
        tvTwoNum = mHeaderView.findViewById(R.id.tv_two_num);
        tvOneNum = mHeaderView.findViewById(R.id.tv_one_num);
        llAll = mHeaderView.findViewById(R.id.ll_all);
        llPhoto = mHeaderView.findViewById(R.id.ll_photo);
        llFive = mHeaderView.findViewById(R.id.ll_five);
        llFour = mHeaderView.findViewById(R.id.ll_four);
        llThree = mHeaderView.findViewById(R.id.ll_three);
        llTwo = mHeaderView.findViewById(R.id.ll_two);
        llOne = mHeaderView.findViewById(R.id.ll_one);
        addClickListener(mHeaderView, R.id.ll_all);
        addClickListener(mHeaderView, R.id.ll_photo);
        addClickListener(mHeaderView, R.id.ll_five);
        addClickListener(mHeaderView, R.id.ll_four);
        addClickListener(mHeaderView, R.id.ll_three);
        addClickListener(mHeaderView, R.id.ll_two);
        addClickListener(mHeaderView, R.id.ll_one);

        tvAll.setTextColor(ContextCompat.getColor(this, R.color.orange));
        tvAllNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
        llAll.setBackground(ContextCompat.getDrawable(this, R.drawable.round_orange));
    }

    /**
     * Fills the summary header from the rating-detail JSON: average score, total count, per-star
     * bars and the chip counts.
     */
    private void updateHeaderView(JSONObject json) {
        int commentCount = json.optInt("commentCount");
        int hasImgCount = json.optInt("hasImgCount");
        // Reads from a nested "starCount" object holding one count per star level.
        int oneStar = json.optJSONObject("starCount").optInt("onestar");
        int twoStar = json.optJSONObject("starCount").optInt("twostar");
        int treeStar = json.optJSONObject("starCount").optInt("threestar");
        int fourStar = json.optJSONObject("starCount").optInt("fourstar");
        int fiveStar = json.optJSONObject("starCount").optInt("fivestar");
        BaseRatingBar rbAverage = mHeaderView.findViewById(R.id.rb_average);
        TextView tvAveragePoint = mHeaderView.findViewById(R.id.average_point_txt);
        TextView tvRatingNum = mHeaderView.findViewById(R.id.rating_num_txt);
        initViewFont(tvAveragePoint);
        initViewFont(tvRatingNum);

        // The same "productScore" number drives both the star bar and the text beside it.
        rbAverage.setRating((float) json.optDouble("productScore"));
        tvAveragePoint.setText("" + json.optDouble("productScore"));
        tvRatingNum.setText(String.format("%s %s", "" + commentCount, id2String(R.string.feedback_ratings)));
        ColorBlockView cbv1 = mHeaderView.findViewById(R.id.cbv1);
        ColorBlockView cbv2 = mHeaderView.findViewById(R.id.cbv2);
        ColorBlockView cbv3 = mHeaderView.findViewById(R.id.cbv3);
        ColorBlockView cbv4 = mHeaderView.findViewById(R.id.cbv4);
        ColorBlockView cbv5 = mHeaderView.findViewById(R.id.cbv5);
        // Bars run from five stars down to one star, with the position index 0 to 4 given as the
        // last argument and the total count given as the first.
        cbv1.setRatings(commentCount, fiveStar, this, 0);
        cbv2.setRatings(commentCount, fourStar, this, 1);
        cbv3.setRatings(commentCount, treeStar, this, 2);
        cbv4.setRatings(commentCount, twoStar, this, 3);
        cbv5.setRatings(commentCount, oneStar, this, 4);
        // A chip with a zero count is hidden, and a nonzero count is shown in brackets, so 12
        // becomes "(12)"; each chip below follows the same rule.
        if (commentCount == 0) {
            llAll.setVisibility(View.GONE);
        } else {
            llAll.setVisibility(View.VISIBLE);
            tvAllNum.setText(String.format("(%s)", commentCount));
        }
        if (hasImgCount == 0) {
            llPhoto.setVisibility(View.GONE);
        } else {
            llPhoto.setVisibility(View.VISIBLE);
            tvPhotoNum.setText(String.format("(%s)", hasImgCount));
        }
        if (fiveStar == 0) {
            llFive.setVisibility(View.GONE);
        } else {
            llFive.setVisibility(View.VISIBLE);
            tvFiveNum.setText(String.format("(%s)", fiveStar));
        }
        if (fourStar == 0) {
            llFour.setVisibility(View.GONE);
        } else {
            llFour.setVisibility(View.VISIBLE);
            tvFourNum.setText(String.format("(%s)", fourStar));
        }
        if (treeStar == 0) {
            llThree.setVisibility(View.GONE);
        } else {
            llThree.setVisibility(View.VISIBLE);
            tvThreeNum.setText(String.format("(%s)", treeStar));
        }
        if (twoStar == 0) {
            llTwo.setVisibility(View.GONE);
        } else {
            llTwo.setVisibility(View.VISIBLE);
            tvTwoNum.setText(String.format("(%s)", twoStar));
        }
        if (oneStar == 0) {
            llOne.setVisibility(View.GONE);
        } else {
            llOne.setVisibility(View.VISIBLE);
            tvOneNum.setText(String.format("(%s)", oneStar));
        }
    }

    /**
     * Supplies the screen name that the analytics SDK attaches to its automatic screen-view events
     * for this page.
     */
    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "Feedback");
        return properties;
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    /**
     * Shows the cached reviews if any page has arrived, otherwise starts a refresh, which is what
     * happens on first open.
     */
    private void loadDatas() {
        if (feedbackDatas != null) {
            mFeedBackAdapter.fillNewData(feedbackDatas);
            mFeedBackAdapter.getCount();
            if (mFooterView != null) {
                // Footer choice once paging has ended: with 12 reviews and no more pages it shows
                // NoData, with 3 reviews it shows Nothing; while pages remain or the list is empty
                // it also shows Nothing.
                if (!haveMore && mFeedBackAdapter.getCount() != 0) {
                    if (mFeedBackAdapter.getCount() >= 5) {
                        mFooterView.setFooterViewStatus(ListProgressView.Status.NoData);
                    } else {
                        mFooterView.setFooterViewStatus(ListProgressView.Status.Nothing);
                    }
                } else {
                    mFooterView.setFooterViewStatus(ListProgressView.Status.Nothing);
                }
            }
        } else {
            refreshDatas();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, final int scrollState) {

    }

    /**
     * Handles two jobs on every scroll: showing the back-to-top button and starting the next page
     * when the bottom is reached.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The header counts as item 0, so the button appears once the first visible row is the
        // third review or later.
        if (firstVisibleItem >= 3) {
            scrollTopImg.setVisibility(View.VISIBLE);
        } else {
            scrollTopImg.setVisibility(View.GONE);
        }
        // Fires when the last item is on screen; the header-count check keeps a list holding only
        // the header from counting as reaching the bottom.
        if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > mListView.getHeaderViewsCount()) {
            if (!taskRunning && haveMore) {
                if (isNetOk()) {
                    loadMore = true;
                    taskRunning = true;
                    if (mFooterView != null) {
                        mFooterView.setFooterViewStatus(ListProgressView.Status.Loading);
                        // Marks the footer as loading and scrolls it into view over 300 ms so the
                        // spinner can be seen.
                        mListView.smoothScrollBy(mFooterView.getViewHeight(), 300);
                    }
                    executeWeb(1, null);
                }
            }
        }
    }

    /**
     * Runs the request for a task: 1 is a page of reviews with the current page, sort key and
     * filter type, 2 is the rating summary; other types go to the parent class.
     */
    @Override
    public HttpResult doTask(int taskType, Object... params) throws Exception {
        if (taskType == 1) {
            // Advances the page only for a load-more while more pages exist; a refresh has already
            // set page back to 1.
            if (loadMore) {
                if (haveMore) {
                    page++;
                }
            }
            return HttpService.queryProductRating(StringUtils.isNotEmpty(id) ? id : "", page, "0", selectSort.optInt("key"), selectType);
        } else if (2 == taskType) {
            return HttpService.getProductRatingDetail(StringUtils.isNotEmpty(id) ? id : "");
        } else {
            return super.doTask(taskType, params);
        }
    }

    /**
     * Handles every finished request on the UI thread; it ends the pull animation and frees
     * taskRunning before anything else so later actions are not blocked.
     */
    @Override
    public void taskDone(int taskType, HttpResult result) {
        mPullToRefreshListView.onRefreshComplete();
        taskRunning = false;
        // Undoes the page++ from doTask when a load-more fails, so the next attempt asks for the
        // same page again.
        if (taskType == 1 && loadMore && (result == null || !result.isSuccess())) {
            page--;
        }
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (taskType == 1) {
                JSONArray array = AppUtil.toJsonArray((String) result.payload);
                // A refresh replaces the cached list with the new page, and a load-more appends
                // the page's items to the end, creating the array if needed.
                if (!loadMore) {
                    feedbackDatas = array;
                } else {
                    if (feedbackDatas == null) {
                        feedbackDatas = new JSONArray();
                    }
                    for (int i = 0; array != null && i < array.length(); i++) {
                        feedbackDatas.put(array.optJSONObject(i));
                    }
                }
                int count = feedbackDatas != null ? feedbackDatas.length() : 0;
                // Any non-empty page allows another load; for example a page of 10 reviews keeps
                // paging on, and a page of 0 ends it.
                haveMore = array.length() > 0;
                loadDatas();
            } else if (taskType == 2) {
                // After the header is filled, taskRunning is set again before the review request
                // so no scroll or click can start another request in the gap.
                updateHeaderView(AppUtil.toJsonObject((String) result.payload));
                taskRunning = true;
                executeWeb(1, null);
            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(taskType, result);
    }

    /**
     * Each filter chip follows one pattern: needs network, does nothing while a request runs or
     * when that chip is already chosen, otherwise logs the click, highlights the chip and reloads.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ll_feedback_sort: {
                // The sort popup is built once on first use and reused, and a second tap while it
                // is open does nothing.
                if (mFeedbackSortPop == null) {
                    sortDatas = sortDatas == null ? new JSONArray() : sortDatas;
                    mFeedbackSortPop = new FeedbackSortPop(this, this);
                    mFeedbackSortPop.refreshData(sortDatas);
                }
                if (!mFeedbackSortPop.isShowing()) {
                    mFeedbackSortPop.showAsDropDown(findViewById(R.id.tv_feedback_sort));
                }
                break;
            }
            case R.id.ll_one: {
                if (!isNetOk()) {
                    ToastUtil.customToast(this, NET_WORK_UNABLE);
                    break;
                }
                if (taskRunning) {
                    break;
                }
                // isSelected also clears every chip's highlight and stores the new filter code, so
                // the reload below already uses it.
                if (isSelected(70)) break;

                // Sends a fixed label to analytics naming the chip that was tapped.
                doSensorsClick("\u4e00\u661f");
                tvOneNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
                llOne.setBackground(ContextCompat.getDrawable(this, R.drawable.round_orange));
                // The reload is a full refresh, so the summary and page one are fetched again with
                // the new filter.
                refreshDatas();
                break;
            }
            case R.id.ll_two:
                if (!isNetOk()) {
                    ToastUtil.customToast(this, NET_WORK_UNABLE);
                    break;
                }
                if (taskRunning) {
                    break;
                }
                if (isSelected(60)) break;
                doSensorsClick("\u4e8c\u661f");
                tvTwoNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
                llTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.round_orange));
                refreshDatas();
                break;
            case R.id.ll_three:
                if (!isNetOk()) {
                    ToastUtil.customToast(this, NET_WORK_UNABLE);
                    break;
                }
                if (taskRunning) {
                    break;
                }
                if (isSelected(50)) break;
                doSensorsClick("\u4e09\u661f");
                tvThreeNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
                llThree.setBackground(ContextCompat.getDrawable(this, R.drawable.round_orange));
                refreshDatas();
                break;
            case R.id.ll_four:
                if (!isNetOk()) {
                    ToastUtil.customToast(this, NET_WORK_UNABLE);
                    break;
                }
                if (taskRunning) {
                    break;
                }
                if (isSelected(40)) break;
                doSensorsClick("\u56db\u661f");
                tvFourNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
                llFour.setBackground(ContextCompat.getDrawable(this, R.drawable.round_orange));
                refreshDatas();
                break;
            case R.id.ll_five:
                if (!isNetOk()) {
                    ToastUtil.customToast(this, NET_WORK_UNABLE);
                    break;
                }
                if (taskRunning) {
                    break;
                }
                if (isSelected(30)) break;
                doSensorsClick("\u4e94\u661f");
                tvFiveNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
                llFive.setBackground(ContextCompat.getDrawable(this, com.jaldalio.lite.R.drawable.round_orange));
                refreshDatas();
                break;
            case R.id.ll_photo:
                if (!isNetOk()) {
                    ToastUtil.customToast(this, NET_WORK_UNABLE);
                    break;
                }
                if (taskRunning) {
                    break;
                }
                if (isSelected(20)) break;
                doSensorsClick("\u6709\u56feAll");
                tvPhotoNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
                llPhoto.setBackground(ContextCompat.getDrawable(this, R.drawable.round_orange));
                refreshDatas();
                break;
            case R.id.ll_all:
                if (!isNetOk()) {
                    ToastUtil.customToast(this, NET_WORK_UNABLE);
                    break;
                }
                if (taskRunning) {
                    break;
                }
                if (isSelected(10)) break;
                doSensorsClick("All");
                tvAll.setTextColor(ContextCompat.getColor(this, R.color.orange));
                tvAllNum.setTextColor(ContextCompat.getColor(this, R.color.orange));
                llAll.setBackground(ContextCompat.getDrawable(this, R.drawable.round_orange));
                refreshDatas();
                break;
            // Jumps straight to the header with no animation.
            case R.id.scroll_top_img:
                mListView.setSelection(0);
                break;
        }
        // Reports every click on this page to the analytics SDK, whichever branch ran.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns true with no change when i is already the current filter; otherwise clears all chip
     * highlights, stores i as selectType and returns false.
     */
    public boolean isSelected(int i) {
        if (selectType == i) {
            return true;
        }
        resetColor();
        selectType = i;
        return false;
    }

    /**
     * Sets every chip to the gray text and background, leaving the caller to highlight the chosen
     * one.
     */
    private void resetColor() {
        tvAll.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        tvAllNum.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        tvPhotoNum.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        tvFiveNum.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        tvFourNum.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        tvThreeNum.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        tvTwoNum.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        tvOneNum.setTextColor(ContextCompat.getColor(this, R.color.color_af));
        llAll.setBackground(ContextCompat.getDrawable(this, R.drawable.round_gray));
        llPhoto.setBackground(ContextCompat.getDrawable(this, R.drawable.round_gray));
        llFive.setBackground(ContextCompat.getDrawable(this, R.drawable.round_gray));
        llFour.setBackground(ContextCompat.getDrawable(this, R.drawable.round_gray));
        llThree.setBackground(ContextCompat.getDrawable(this, R.drawable.round_gray));
        llTwo.setBackground(ContextCompat.getDrawable(this, R.drawable.round_gray));
        llOne.setBackground(ContextCompat.getDrawable(this, R.drawable.round_gray));
    }

    /**
     * Waits 300 ms and then sets the list to its refreshing state, relying on the refresh listener
     * set in onCreate to do the actual reload.
     */
    private void refreshDatas() {
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 300);
    }

    /**
     * Called by the sort popup with the chosen entry; the same checks as the filter chips apply
     * before the new sort is stored.
     */
    @Override
    public void onSelectSort(JSONObject jsonObject) {
        // Choosing the sort already in use is ignored, compared by "key" as text.
        if (jsonObject.optString("key").equals(selectSort.optString("key"))) {
            return;
        }
        if (!isNetOk()) {
            ToastUtil.customToast(this, NET_WORK_UNABLE);
            return;
        }
        if (taskRunning) {
            return;
        }
        selectSort = jsonObject;
        feedbackSortTv.setText(selectSort.optString("value"));
        refreshDatas();
    }

    /**
     * Logs one filter-click event with the given button label.
     */
    private void doSensorsClick(String name) {
        SensorsUtil.track("FeedbackFilterClick", "FeedbackFilterClick_ButtonName", name);
    }
}
