/*
 * Shows one flash-sale tab: a product list under a countdown header, with pull-to-refresh, endless
 * paging and per-item reminder toggles. The host activity, which must be a FlashSaleT, holds the
 * shared state. Its allDatas map caches each tab's product array under the tab's startTimeStamp,
 * and its datas array gives the countdown for each tab position. List requests are built in
 * doTask, and taskDone merges their results into that cache, then calls loadData to push the
 * cached array into the adapter. Two java.util.Timer instances drive the header countdown and the
 * reminder dialog's auto-dismiss, and onTimer moves each tick onto the UI thread.
 */
package com.jaldalio.lite.t.m0.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.timer.FlashSaleTimerTask;
import com.android.util.timer.IFlashSaleListener;
import com.android.widgets.BottomAnimDialog;
import com.android.widgets.HeaderAndFooterRecycleView.EndlessRecyclerOnScrollListener;
import com.android.widgets.HeaderAndFooterRecycleView.HeaderAndFooterRecyclerViewAdapter;
import com.android.widgets.HeaderAndFooterRecycleView.LoadingFooter;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewStateUtils;
import com.android.widgets.HeaderAndFooterRecycleView.RecyclerViewUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.RecycleViewScrollListener;
import com.jaldalio.lite.t.adapter.FlashSaleProductAdapter;
import com.jaldalio.lite.t.m0.FlashSaleT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.util.LogServiceUtils;
import com.jaldalio.lite.t.util.RecycleViewExposureTrack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashSaleFragment extends BaseFragment implements View.OnClickListener,
        IFlashSaleListener, FlashSaleProductAdapter.RemindClickListener,
        RecycleViewScrollListener, RecycleViewExposureTrack.ItemExposeListener {

    private static final String ARG_POSITION = "ARG_POSITION";
    private static final String ARG_OBJ = "ARG_OBJ";
    /**
     * These are timer type tags given to FlashSaleTimerTask and read back in onTimer.
     * TYPE_BOTTOM_TIME's value 2 also matches the list task type in doTask and taskDone, so
     * executeWeb(TYPE_BOTTOM_TIME, null) starts a product-list request.
     */
    private static final int TYPE_HEAD_TIME = 1;
    private static final int TYPE_BOTTOM_TIME = 2;
    public RecyclerView mRecycleView;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public LinearLayout noDatasLayout;
    public ImageView noDatasImg;
    ImageView scrollTopImg;
    private FlashSaleT parentT;
    /**
     * Starts false, so endless paging stays idle until a list response brings at least one item;
     * taskDone sets it from the length of the latest page.
     */
    private boolean haveMore;
    /**
     * True while the current request is a next-page fetch, whose items are appended to the cache
     * rather than replacing it; only pull-to-refresh sets it back to false.
     */
    private boolean loadMore;
    /**
     * Keeps list requests from overlapping. It is set before a list request starts, and taskDone
     * clears it only for the list task type.
     */
    private boolean taskRunning;
    private int page = 1;
    /**
     * Milliseconds left on the header countdown; each one-second tick takes 1000 off.
     */
    private long endTime;
    private View mHeaderView;
    /**
     * Tab descriptor parsed from the arguments. Its startTimeStamp is both the request parameter
     * and the key into parentT.allDatas.
     */
    private JSONObject data;
    private TextView titleView;
    private TextView endView;
    private FlashSaleProductAdapter flashSaleProductAdapter;
    private TextView hourTxt;
    private TextView minTxt;
    private TextView secTxt;
    private Timer mHeadTimer;
    private Timer mBottomTimer;
    private BottomAnimDialog bottomAnimDialog;
    /**
     * Tab index. It picks the countdown entry in parentT.datas, the header wording and the
     * exposure-log prefix; tab 0 also refreshes the page when its countdown runs out.
     */
    private int position;
    private StaggeredGridLayoutManager mStaggeredGridLayoutManager;
    private LinearLayoutManager mLinearLayoutManager;
    private FlashSaleTimerTask mHeadTask;
    private FlashSaleTimerTask mBottomTask;
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mRecycleView);
            // A footer already showing Loading means a page request is in flight, so this scroll
            // event is ignored.
            if (state == LoadingFooter.State.Loading) {
                Log.d("@Cundong", "the state is Loading, just wait..");
                return;
            }
            // Paging needs no request in flight and a non-empty last page. Setting loadMore makes
            // doTask advance the page and makes taskDone append instead of replace.
            if (!taskRunning && haveMore) {
                if (parentT.isNetOk()) {
                    RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 20, LoadingFooter.State.Loading, null);
                    loadMore = true;
                    taskRunning = true;
                    executeWeb(TYPE_BOTTOM_TIME, null);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The exposure tracker is re-initialised on each scroll event and reports items
            // leaving view to onItemViewInvisible.
            RecycleViewExposureTrack.getInstance().init(recyclerView).startTrack(FlashSaleFragment.this);
        }
    };

    /**
     * The JSON goes in as a string because a Bundle cannot hold a JSONObject; onCreate parses it
     * back.
     */
    public static FlashSaleFragment newInstance(int position, JSONObject args) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        bundle.putString(ARG_OBJ, args.toString());
        FlashSaleFragment flashSaleFragment = new FlashSaleFragment();
        flashSaleFragment.setArguments(bundle);
        return flashSaleFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host is not a FlashSaleT, and most methods
        // here rely on parentT.
        parentT = (FlashSaleT) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flash_sale_page, container, false);
        mRecycleView = view.findViewById(R.id.rv);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        noDatasLayout = view.findViewById(R.id.no_data_hint_layout);
        noDatasImg = view.findViewById(R.id.no_data_hint_img);
        scrollTopImg = view.findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        // Inflated without a parent and attached below as the list header, so it takes adapter
        // position 0 and shifts every product by one.
        mHeaderView = inflater.inflate(R.layout.head_flash_sale_time, null);
        titleView = mHeaderView.findViewById(R.id.tv_flash_sale_title);
        endView = mHeaderView.findViewById(R.id.tv_ends);
        hourTxt = mHeaderView.findViewById(R.id.tv_hour);
        minTxt = mHeaderView.findViewById(R.id.tv_min);
        secTxt = mHeaderView.findViewById(R.id.tv_sec);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh needs no list request in flight. Resetting page to 1 and loadMore to
                // false makes the response replace the cached array; otherwise the spinner is
                // stopped at once.
                if (!taskRunning && parentT.isNetOk()) {
                    taskRunning = true;
                    loadMore = false;
                    page = 1;
                    executeWeb(TYPE_BOTTOM_TIME, null);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        Glide.with(parentT).load(App.INSTANCE.getBaseData().optString("noListImage")).into(noDatasImg);

        // onCreate runs before onCreateView, so position is already read here; tab 0 gets the
        // "now" and "ends in" wording.
        titleView.setText(position == 0 ? parentT.id2String(R.string.flash_sale_now) : parentT.id2String(R.string.flash_sale_upcoming));
        endView.setText(position == 0 ? parentT.id2String(R.string.flash_sale_ends_in) : parentT.id2String(R.string.flash_sale_starts_in));

        // A one-span vertical staggered grid, so it behaves as a single column.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        flashSaleProductAdapter = new FlashSaleProductAdapter(parentT, position, this);
        HeaderAndFooterRecyclerViewAdapter hfrva = new HeaderAndFooterRecyclerViewAdapter(flashSaleProductAdapter);
        mRecycleView.setAdapter(hfrva);
        mRecycleView.setLayoutManager(mStaggeredGridLayoutManager);
        // The spinner is shown before loadData: a cache hit turns it off there, otherwise taskDone
        // does.
        mSwipeRefreshLayout.setRefreshing(true);
        mRecycleView.addOnScrollListener(mOnScrollListener);
        mOnScrollListener.setRecycleViewScrollListener(this);
        RecyclerViewUtils.setHeaderView(mRecycleView, mHeaderView);
        loadData();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
            data = AppUtil.toJsonObject(getArguments().getString(ARG_OBJ));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scroll_top_img) {
            mRecycleView.scrollToPosition(0);
            scrollTopImg.setVisibility(View.GONE);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Works cache-first. If parentT.allDatas holds this tab's key, the array is shown at once;
     * otherwise a list request starts, and its taskDone stores the result and calls back here,
     * which then hits the cache.
     */
    private void loadData() {
        // The countdown is started on the first load and keeps running across later loads.
        if (!AppUtil.isNull(parentT.datas) && mHeadTimer == null) {
            updateHeadTxt();
        }
        showNoDataHint(false);
        if (parentT.allDatas.containsKey(data.optString("startTimeStamp"))) {
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
                mSwipeRefreshLayout.setEnabled(true);
            }
            flashSaleProductAdapter.refreshDatas(parentT.allDatas.get(data.optString("startTimeStamp")));
            // A cached but empty array still counts as a hit, so no request repeats; it only shows
            // the no-data hint.
            if (flashSaleProductAdapter.getItemCount() == 0) {
                showNoDataHint(true);
            }
        } else {
            executeWeb(TYPE_BOTTOM_TIME, null);
        }
    }

    private void showNoDataHint(boolean show) {
        if (noDatasLayout != null) {
            noDatasLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onItemViewVisible(int position) {

    }

    @Override
    public void onItemViewInvisible(int position, long duration) {
        // Subtracting 1 from the list position removes the header's slot, so list position 5 reads
        // data item 4; the tracking data is sent only when that item exists.
        if (flashSaleProductAdapter != null && !AppUtil.isNull(flashSaleProductAdapter.getCommonDatas())) {
            JSONObject jsonObject = flashSaleProductAdapter.getCommonDatas().optJSONObject(position - 1);
            if (jsonObject != null) {
                HashMap logData = new HashMap<>();
                logData.put("GetProductImp_duration", duration + "");

                // The method parameter shadows the field, so this.position is the tab index. The
                // list position counts the header view, so tab 0 and item 4 (position 5) give
                // "tab1_5".
                logData.put("GetProductImp_position", String.format("tab%s_%s", this.position + 1, position));
                logData.put("GetProductImp_browseFrom", "Home_Navi");
                logData.put("GetProductImp_productId", jsonObject.optString("productId"));
                logData.put("GetProductImp_productNo", jsonObject.optString("productNo"));
                logData.put("GetProductImp_storeId", jsonObject.optString("storeId"));
                LogServiceUtils.getInstance().send(logData);
            }
        }
    }

    /**
     * Cancels any running countdown before starting a new one, so at most one head task ticks.
     */
    private void updateHeadTxt() {
        releaseHeadTimer();
        initTimer();
    }

    private void initTimer() {
        // diffTimeLong is read as milliseconds remaining. A missing entry or a value of zero or
        // less leaves the header untouched, and no timer is started.
        JSONObject timeObj = parentT.datas != null ? parentT.datas.optJSONObject(position) : null;
        if (timeObj != null) {
            endTime = timeObj.optLong("diffTimeLong");
            if (endTime > 0) {
                if (mHeadTimer == null) {
                    mHeadTimer = new Timer();
                }
                mHeadTask = new FlashSaleTimerTask(this, TYPE_HEAD_TIME);
                // The first tick runs at once and each tick takes a second off before showing. For
                // example, 3,725,000 ms first shows 3,724 s, which is 01:02:04.
                mHeadTimer.schedule(mHeadTask, 0, 1000);
            }
        }
    }

    @Override
    public void onTimer(int type) {
        // Ticks arrive on the Timer's thread, so view updates and the endTime checks are posted to
        // the UI thread.
        parentT.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == TYPE_HEAD_TIME) {
                    if (endTime > 0) {
                        fillDateTime();
                    } else {
                        // This is reached on the tick after fillDateTime has shown 00:00:00. The
                        // countdown stops, and only tab 0 asks the activity to refresh the page.
                        releaseHeadTimer();
                        if (position == 0) {
                            parentT.refreshPage();
                        }
                    }
                } else if (type == TYPE_BOTTOM_TIME) {
                    if (bottomAnimDialog != null) {
                        bottomAnimDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Minutes and seconds always come from the remainder, while hours are capped at 99. For
     * example, 360,001,000 ms becomes 360,000 s after the tick, which is 100 hours, and shows as
     * 99:00:00.
     */
    public void fillDateTime() {
        endTime -= 1000l;
        if (endTime <= 0) {
            // Shows zeros once and returns; the next tick in onTimer then stops the timer.
            updateTime(0, 0, 0);
            return;
        }
        int totalSec = (int) (endTime / 1000);
        int hourint = totalSec / 3600;
        int hour = hourint > 99 ? 99 : hourint;
        updateTime(hour,
                (totalSec % 3600) / 60,
                (totalSec % 60));
    }

    private void updateTime(int hour, int min, int sec) {
        if (getActivity() != null) {
            // Pads values below 10 by hand, so 7 becomes "07" and 12 stays "12". The getActivity
            // check skips updates while the fragment is detached.
            hourTxt.setText(hour > 9 ? String.format("%d", hour) : String.format("0%d", hour));
            minTxt.setText(min > 9 ? String.format("%d", min) : String.format("0%d", min));
            secTxt.setText(sec > 9 ? String.format("%d", sec) : String.format("0%d", sec));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both timers stop on detach so no tick reaches views that are gone.
        releaseHeadTimer();
        releaseBottomTimer();
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both references are nulled and the
     * next start builds a new Timer.
     */
    private void releaseHeadTimer() {
        if (mHeadTask != null) {
            mHeadTask.cancel();
            mHeadTask = null;
        }
        if (mHeadTimer != null) {
            mHeadTimer.cancel();
            mHeadTimer = null;
        }
    }

    private void releaseBottomTimer() {
        if (mBottomTask != null) {
            mBottomTask.cancel();
            mBottomTask = null;
        }
        if (mBottomTimer != null) {
            mBottomTimer.cancel();
            mBottomTimer = null;
        }
    }

    /**
     * The product JSON whose reminder is being toggled. doTask reads its ids, and taskDone writes
     * the new markRemind flag into it.
     */
    private JSONObject currentRemind;
    private int currentPosition;

    @Override
    public void onClickRemind(boolean marked, int position, JSONObject jsonObject) {
        this.currentPosition = position;
        this.currentRemind = jsonObject;
        // marked is the item's current state: an already marked item sends task 1, which cancels
        // the reminder, and an unmarked one sends task 0, which marks it.
        if (marked) {
            executeWeb(1, null);
        } else {
            executeWeb(0, null);
        }
    }

    @Override
    public HttpResult doTask(int taskType, Object... param) throws Exception {
        if (taskType == 0) {
            return HttpService.markRemind(currentRemind.optString("promotionProductId"), currentRemind.optString("productId"));
        } else if (taskType == 1) {
            return HttpService.cancleRemind(currentRemind.optString("promotionProductId"), currentRemind.optString("productId"));
        } else if (taskType == 2) {
            // The page advances only for a next-page fetch that still has more; taskDone rolls it
            // back on failure, so a retry asks for the same page.
            taskRunning = true;
            if (loadMore) {
                if (haveMore) {
                    page += 1;
                }
            }
            // Kept for the timing report that taskDone sends through doSensorsTask2 on success.
            startTime = System.currentTimeMillis();
            return HttpService.listFlashSaleProduct(data.optLong("startTimeStamp"), page);
        }
        return super.doTask(taskType, param);
    }

    @Override
    public void taskDone(final int taskType, final HttpResult result) {
        // Only the list task clears the busy flag and the footer; every finished task stops the
        // spinner.
        if (taskType == 2) {
            taskRunning = false;
            RecyclerViewStateUtils.setFooterViewState(getActivity(), mRecycleView, 0, LoadingFooter.State.TheEnd, null);
            // Mirrors the increment in doTask, since haveMore changes only later in this method.
            // For example, page 3 goes to 4 in doTask and returns to 3 when the request fails.
            if ((result == null || !result.isSuccess()) && loadMore && haveMore) {
                page -= 1;
            }
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (result == null) {
            parentT.toast(DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            if (taskType == 0) {
                // Task 0 marked the reminder and task 1 cancelled it. The flag is stored on the
                // item, the list is redrawn and the dialog shows the matching tip.
                AppUtil.addKeyValue2JsonObject(currentRemind, "markRemind", true);
                flashSaleProductAdapter.notifyDataSetChanged();
                openTips(true);
            } else if (1 == taskType) {
                AppUtil.addKeyValue2JsonObject(currentRemind, "markRemind", false);
                flashSaleProductAdapter.notifyDataSetChanged();
                openTips(false);
            } else if (2 == taskType) {
                parentT.doSensorsTask2("listFlashSaleProduct", true, startTime);
                JSONArray dataJson = AppUtil.toJsonArray((String) result.payload);
                // A first load or refresh replaces the cached array. A next page is appended item
                // by item, starting a new array if none is cached.
                if (!loadMore) {
                    parentT.allDatas.put(data.optString("startTimeStamp"), dataJson);
                } else {
                    JSONArray allArrays = parentT.allDatas.get(data.optString("startTimeStamp"));
                    allArrays = allArrays != null ? allArrays : new JSONArray();
                    for (int i = 0; dataJson != null && i < dataJson.length(); i++) {
                        allArrays.put(dataJson.optJSONObject(i));
                    }
                    parentT.allDatas.put(data.optString("startTimeStamp"), allArrays);
                }
                // An empty page stops paging; any later non-empty list response turns it back on.
                haveMore = dataJson.length() > 0 ? true : false;
                // The key is now cached, so loadData refreshes the adapter from the cache instead
                // of requesting again.
                loadData();
            }
        } else {
            parentT.toast(result.returnMsg);
        }
    }

    /**
     * Reuses one dialog for the whole fragment; mark picks between the "marked" and "cancelled"
     * tip.
     */
    private void openTips(boolean mark) {
        if (bottomAnimDialog == null) {
            bottomAnimDialog = new BottomAnimDialog(parentT);
        }
        bottomAnimDialog.show();
        bottomAnimDialog.updateTipsInfo(mark);
        // Cancelling a pending dismiss first means repeated taps keep a single one-second timer,
        // counted from the latest tap.
        releaseBottomTimer();
        initTimers();
    }

    private void initTimers() {
        if (mBottomTimer == null) {
            mBottomTimer = new Timer();
        }
        mBottomTask = new FlashSaleTimerTask(this, TYPE_BOTTOM_TIME);
        // One-shot task after 1000 ms; onTimer with TYPE_BOTTOM_TIME then dismisses the dialog on
        // the UI thread.
        mBottomTimer.schedule(mBottomTask, 1000l);
    }

    @Override
    public void onTimer() {

    }

    private long startTime;

    /**
     * 滚动回调，控制回到顶部按钮的显示
     */
    @Override
    public void onScrollPositon() {
        // The header counts as position 0, and with one span element 0 is the only column. The
        // back-to-top button appears once the first visible position reaches 3.
        mStaggeredGridLayoutManager.invalidateSpanAssignments();
        if (mRecycleView != null && mRecycleView.getLayoutManager() != null) {
            int firstPosition = ((StaggeredGridLayoutManager) mRecycleView.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
            scrollTopImg.setVisibility(firstPosition < 3 ? View.GONE : View.VISIBLE);
        }
    }
}
