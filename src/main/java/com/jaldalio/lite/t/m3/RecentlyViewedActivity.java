/*
 * Shows the wishlist (type 1), browsing history (type 2) or products liked alongside a given
 * product (type 3), 20 items per request, grouped by visit time in an expandable list whose groups
 * are all kept open. When the first page comes back empty, it swaps to a plain list of
 * recommendations. Pull-to-refresh and scrolling to the bottom start requests through executeWeb.
 * taskDone handles each result by its task type, merges it into datas or assumeLikeDatas and
 * refills the adapters. The fields loadMore, haveMore, taskRunning and isFromNoData are shared by
 * the scroll handler, the refresh listeners, doTask and taskDone, and they decide which list,
 * endpoint and page counter a request uses.
 */
package com.jaldalio.lite.t.m3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.widgets.ListProgressView;
import com.android.widgets.pullrefresh.PullToRefreshBase;
import com.android.widgets.pullrefresh.PullToRefreshExpandableListView;
import com.android.widgets.pullrefresh.PullToRefreshListView;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ShopItemClickListener;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.RecentlyViewedAdapter;
import com.jaldalio.lite.t.adapter.ShopAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentlyViewedActivity extends BaseT implements ShopItemClickListener, AbsListView.OnScrollListener, ScreenAutoTracker, View.OnClickListener {
    private ListView mListView;
    private RecentlyViewedAdapter mRecentlyViewedAdapter;
    private ShopAdapter mShopAdapter;
    /**
     * datas holds every history or wishlist item loaded so far and assumeLikeDatas every
     * recommendation loaded so far. mGroups holds one {"groupName": visitTime} object per group
     * and is rebuilt from datas by groupDatas.
     */
    private JSONArray datas, assumeLikeDatas, mGroups;
    /**
     * Maps each visitTime string to its items; LinkedHashMap keeps the groups in the order their
     * first item appears in datas.
     */
    private Map<String, JSONArray> mChildren = new LinkedHashMap<String, JSONArray>();
    private String title = "";
    private String orderFrom;
    private String source;
    private String selectedProductId;
    PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    PullToRefreshListView mPullToRefreshListView;
    private LinearLayout noDatasLayout, noDatasLayoutB;
    private ImageView noDatasImg, noDatasImgB;
    private View mHeaderViewA, mHeaderViewB;
    /**
     * Read from the intent in onCreate. For the list request, doTask uses the visit-history
     * endpoint for 2, the like endpoint with a productId for 3, and the wishlist endpoint for any
     * other value.
     */
    public int type;
    private ExpandableListView mExpandableListView;
    /**
     * A is the footer of the expandable history list and B the footer of the plain recommendation
     * list; each shows Loading, NoData or Nothing.
     */
    private ListProgressView mFooterViewA, mFooterViewB, mFooterView;
    /**
     * page counts recommendation pages (methodType 3) and page2 counts history pages. Both start
     * at 1 and are only incremented in doTask for a scroll-triggered load while haveMore is true.
     */
    private int page = 1, page2 = 1;
    /**
     * loadMore is true only for a request started by scrolling to the bottom, so taskDone appends
     * instead of replacing. haveMore stays true while the last page was non-empty. isFromNoData
     * marks that the recommendation list is the one on screen.
     */
    private boolean loadMore, haveMore, isFromNoData;
    private LinearLayout mightLikeLayout, mightLikeLayoutB;
    ImageView scrollTopImg;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // getTrackProperties later reads this title back from the title view as the tracked screen
        // name.
        title = id2String(R.string.recently_viewed);
        addTextViewByIdAndStr(R.id.navi_title_txt, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_pull_to_refresh_expandlistview);
        mPullToRefreshExpandableListView = findViewById(R.id.pull_to_refresh_expandable_listview);
        mPullToRefreshListView = findViewById(R.id.pull_to_refresh_listview);
        scrollTopImg = findViewById(R.id.scroll_top_img);
        scrollTopImg.setOnClickListener(this);
        type = getIntentInt("type");
        source = getIntentString("source");
        initNaviHeadView();
        // The footers and headers are created before the init methods, because each list adds its
        // footer (and the plain list its header) while it is being set up.
        mFooterViewA = new ListProgressView(INSTANCE);
        mFooterViewA.setPageType(ListProgressView.PageType.Both);
        mFooterViewB = new ListProgressView(INSTANCE);
        mFooterViewB.setPageType(ListProgressView.PageType.Both);
        // Both headers are inflated from the same layout so each carries its own no-data hint and
        // "might like" section.
        mHeaderViewA = inflateView(R.layout.store_detail_header_view2);
        noDatasLayout = mHeaderViewA.findViewById(R.id.no_data_hint_layout);
        noDatasImg = mHeaderViewA.findViewById(R.id.no_data_hint_img);
        mightLikeLayout = mHeaderViewA.findViewById(R.id.might_like_layout);
        mHeaderViewB = inflateView(R.layout.store_detail_header_view2);
        noDatasLayoutB = mHeaderViewB.findViewById(R.id.no_data_hint_layout);
        noDatasImgB = mHeaderViewB.findViewById(R.id.no_data_hint_img);
        mightLikeLayoutB = mHeaderViewB.findViewById(R.id.might_like_layout);
        // Both lists and their adapters must exist before loadDatas touches mRecentlyViewedAdapter
        // and mExpandableListView.
        initPullToRefreshListView();
        iniExpandableListView();
        // datas is still null at this point, so loadDatas takes its else branch.
        loadDatas();
        SensorsUtil.track("RecentlyViewdPageView");
    }

    /**
     * 显示没有数据提示
     */
    private void showNoDataHint(boolean showNoDataHint) {
        // Both headers get the same image and visibility, so the hint matches whichever list is
        // showing.
        noDatasImg.setImageResource(R.drawable.empty_image);
        noDatasLayout.setVisibility(!showNoDataHint ? View.GONE : View.VISIBLE);
        noDatasImgB.setImageResource(R.drawable.empty_image);
        noDatasLayoutB.setVisibility(!showNoDataHint ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNaviRightClick(View rightView) {
        super.onNaviRightClick(rightView);
        // Records the tap on the clear button with position "0" and name "clear" before asking for
        // confirmation.
        doSensorsTask("0", "clear", false);
        if (isValidContext(this)) {
            new android.app.AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.delete_all_datas_txt))
                    .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    })
                    .setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm runs the clear request (methodType 1); Cancel only records
                            // the dialog click.
                            doTask(1);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires once the last visible row reaches the end, e.g. firstVisibleItem 5 plus 10 visible
        // rows against a totalItemCount of 15. The header count comes from whichever list
        // isFromNoData says is showing, and taskRunning blocks a second load while one is in
        // flight.
        if (firstVisibleItem + visibleItemCount >= totalItemCount // 滑动到底部自动加载
                && totalItemCount > (isFromNoData ? mListView.getHeaderViewsCount() : mExpandableListView.getHeaderViewsCount()) // 是否需要加载
                && !taskRunning && haveMore && isNetOk()) { // 网络正常
            // Both flags are set before the request: loadMore makes doTask advance the page
            // counter and makes taskDone append the result.
            loadMore = true;
            taskRunning = true;
            // The active footer switches to Loading, and the list scrolls by the footer's height
            // over 300 ms so the footer comes into view.
            if (null != mFooterViewA && null != mFooterViewB) {
                if (isFromNoData) {
                    mFooterViewB.setFooterViewStatus(ListProgressView.Status.Loading);
                    mListView.smoothScrollBy(mFooterViewB.getViewHeight(), 300);
                } else {
                    mFooterViewA.setFooterViewStatus(ListProgressView.Status.Loading);
                    mExpandableListView.smoothScrollBy(mFooterViewA.getViewHeight(), 300);
                }
            }
            // The recommendation list pages through methodType 3 and the history list through
            // methodType 0.
            if (isFromNoData) {
                executeWeb(3, null);
            } else {
                executeWeb(0, null);
            }
        }
        // The scroll-to-top button appears once the first visible row index reaches 10 and hides
        // again above that.
        scrollTopImg.setVisibility(firstVisibleItem < 10 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Jumps whichever list is currently shown back to its first row.
        if (v.getId() == R.id.scroll_top_img) {
            if (isFromNoData) {
                mListView.setSelection(0);
            } else {
                mExpandableListView.setSelection(0);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void iniExpandableListView() {
        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // A refresh starts over: loadMore false makes taskDone replace datas, and both
                // page counters return to 1. Pulling while a task runs or while offline only
                // closes the refresh indicator.
                if (!taskRunning && isNetOk()) {
                    loadMore = false;
                    taskRunning = true;
                    page = 1;
                    page2 = 1;
                    executeWeb(0, null);
                } else {
                    mPullToRefreshExpandableListView.onRefreshComplete();
                }
            }
        });
        mExpandableListView = mPullToRefreshExpandableListView.getRefreshableView();
        mExpandableListView.setDivider(null);
        mExpandableListView.setDividerHeight(0);
        mExpandableListView.addFooterView(mFooterViewA);
        mRecentlyViewedAdapter = new RecentlyViewedAdapter(this);
        mRecentlyViewedAdapter.setShopItemClickListener(this);
        mExpandableListView.setAdapter(mRecentlyViewedAdapter);
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView.setOnScrollListener(this);
        // Returning true consumes every group click, so a tap cannot collapse the groups that
        // loadDatas expanded.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView listView, final View v, int groupPosition, long id) {
                SensorsDataAutoTrackHelper.trackExpandableListViewOnGroupClick(listView, v, groupPosition);
                return true;
            }
        });
    }

    private void initPullToRefreshListView() {
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests history again with methodType 0; with loadMore false, taskDone replaces
                // datas, and page and page2 keep their current values.
                if (!taskRunning && isNetOk()) {
                    loadMore = false;
                    taskRunning = true;
                    executeWeb(0, null);
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        // Header B places the no-data hint and the "might like" section above the recommendations.
        mListView.addHeaderView(mHeaderViewB);
        mListView.addFooterView(mFooterViewB);
        mShopAdapter = new ShopAdapter(this);
        mShopAdapter.setShopItemClickListener(this);
        mListView.setAdapter(mShopAdapter);
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onShopItemClick(JSONObject dataDic, Object... objs) {
        selectedProductId = dataDic.optString("id");
        if (isFromNoData) { // 无记录时's推荐数据
            orderFrom = "Recommend_TrackNull";
            // objs[0] is a flat position that is reported as row-column, two items per row:
            // position 5 gives "2-1" and position 4 gives "2-0".
            if (objs.length >= 1) {
                int position = (int) objs[0];
                doSensorsTask((position / 2) + "-" + ((position % 2 == 0) ? 0 : 1), selectedProductId, true);
            }
        } else {
            // The first two extra arguments are joined as "a-b", e.g. 0 and 3 give "0-3". For type
            // 3 the switch leaves orderFrom at its previous value.
            if (objs.length >= 2) {
                doSensorsTask(objs[0] + "-" + objs[1], selectedProductId, false);
            }
            switch (type) {
                case 1: // 收藏
                    orderFrom = "WishList";
                    break;
                case 2: // 浏览
                    orderFrom = "Track_MyJaldaLio";
                    break;
                default:
                    break;
            }
        }
        // The product detail screen receives the order origin, the source from the launching
        // intent and the clicked product id.
        Map<String, Object> intentParams = new HashMap<>();// 准备数据
        intentParams.put("orderFrom", orderFrom);
        intentParams.put("source", source);
        intentParams.put("selectedProductId", selectedProductId);
        goProductDetailTest(intentParams);
    }

    /**
     * 浏览记录页，点击触发事件
     *
     * @param position        商品所在位置，列/行
     * @param name            商品id或操作名
     * @param isLastViewPRod  是否为推荐商品
     */
    public void doSensorsTask(String position, String name, boolean isLastViewPRod) {
        // Each call sends one RecentlyViewdPageClick event with three properties; isLastViewPRod
        // is true only for clicks on recommendations.
        HashMap<String, Object> map = new HashMap<>();
        map.put("RecentlyViewdPageClick_Position", position);
        map.put("RecentlyViewdPageClick_Name", name);
        map.put("RecentlyViewdPageClick_isRecommend", isLastViewPRod);
        SensorsUtil.track("RecentlyViewdPageClick", map);
    }

    // 从时间上分组
    private void groupDatas(JSONArray jsonArray) {
        // Rebuilds from scratch on every call using the full datas, so items from an appended page
        // merge into existing visitTime groups. E.g. items with visitTimes A, B, A give groups [A,
        // B], with A holding the first and third items.
        mGroups = new JSONArray();
        mChildren.clear();
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (mChildren.containsKey(obj.optString("visitTime"))) {
                mChildren.get(obj.optString("visitTime")).put(obj);
            } else {
                JSONArray jsonArrays = new JSONArray();
                jsonArrays.put(obj);
                mChildren.put(obj.optString("visitTime"), jsonArrays);
            }
        }
        // One group object per key, in the map's insertion order, so group positions line up with
        // mChildren's iteration order.
        for (String key : mChildren.keySet()) {
            JSONObject obj = new JSONObject();
            addKeyValue2JsonObject(obj, "groupName", key);
            mGroups.put(obj);
        }
    }

    @Override
    public HttpResult doTask(int methodType, Object... params) throws Exception {
        // pm stays empty for the clear request; only the list request fills it.
        HashMap<String, Object> pm = new HashMap<String, Object>();
        HttpResult hr;
        if (1 == methodType) { // 清空
            // Type 1 clears the wishlist; any other type clears the visit history.
            String api = type == 1 ? "CommonPortal/clearCollectProducts" : "CommonPortal/clearVisitHhis";
            hr = HttpService.doHttp(api, pm);
        } else if (3 == methodType) {
            // The counter advances before the request: after the first page, a scroll-triggered
            // load sends page 2.
            if (loadMore && haveMore) page++;
            hr = HttpService.assumeLike(7, page, 0L, 20L);
        } else {
            // E.g. page2 is 1 after a refresh; a scroll load with haveMore true moves it to 2
            // before it goes into pm.
            if (loadMore && haveMore) page2++;
            pm.put("page", page2);
            pm.put("pagesize", 20);
            String api = "CommonPortal/getCollectProducts";// 收藏
            if (type == 2) {
                api = "CommonPortal/getVisitHis"; // 浏览
            } else if (type == 3) { // 您可能会喜欢
                pm.put("productId", getIntentString("productId"));
                api = "SearchPortal/likeProduct";
            }
            hr = HttpService.doHttp(api, pm);
        }
        return hr;
    }

    @Override
    public void taskDone(int taskType, HttpResult hr) {
        // Both refresh indicators close and taskRunning is cleared whatever the outcome, so a
        // failed request still allows the next pull or scroll.
        mPullToRefreshListView.onRefreshComplete();
        mPullToRefreshExpandableListView.onRefreshComplete();
        taskRunning = false;
        if (null != hr) {
            if (hr.isSuccess()) {
                if (1 == taskType) { // 清空
                    // After clearing, the recommendation adapter is emptied, the no-data hint is
                    // shown and isFromNoData is reset. refreshDatas then sets the expandable list
                    // refreshing after 300 ms.
                    datas = new JSONArray();
                    mShopAdapter.fillNewData(datas);
                    hideViewId(R.id.navi_right_layout, true);
                    showNoDataHint(true);
                    isFromNoData = false;
                    refreshDatas();
                } else if (3 == taskType) {
                    String payload = (String) hr.payload;
                    JSONArray jans = AppUtil.toJsonArray(payload);
                    hideViewId(R.id.navi_right_layout, false);
                    // A first page replaces the recommendations; a later page is appended item by
                    // item.
                    if (!loadMore) {
                        assumeLikeDatas = jans;
                    } else {
                        if (assumeLikeDatas == null) assumeLikeDatas = new JSONArray();
                        for (int i = 0; jans != null && i < jans.length(); i++) {
                            assumeLikeDatas.put(jans.optJSONObject(i));
                        }
                    }
                    if (assumeLikeDatas != null) {
                        int lent = assumeLikeDatas.length();
                    }
                    // Any non-empty page means another may follow, so paging stops after the first
                    // empty page.
                    haveMore = jans.length() > 0 ? true : false;
                    loadAssumeDatas();
                } else {
                    String payload = (String) hr.payload;
                    JSONArray jans = AppUtil.toJsonArray(payload);
                    // An empty history result switches the screen to the plain list of
                    // recommendations. isFromNoData then routes scrolling, scroll-to-top and item
                    // clicks to that list.
                    // Only an empty first page means no history; an empty later page just ends the paging.
                    if (AppUtil.isNull(jans) && !loadMore) { // 无数据，显示“您可能会喜欢”
                        hideViewId(R.id.navi_right_layout, false);
                        isFromNoData = true;
                        hideView(mPullToRefreshExpandableListView, true);
                        mPullToRefreshListView.setFocusable(true);
                        showView(mPullToRefreshListView);
                        showView(mightLikeLayoutB);
                        showNoDataHint(true);
                        doTask(3);
                        return;
                    }
                    // Reached for a non-empty result or for an empty later page, and it brings the
                    // history list back on screen.
                    isFromNoData = false;
                    hideView(mPullToRefreshListView, true);
                    mPullToRefreshExpandableListView.setFocusable(true);
                    showView(mPullToRefreshExpandableListView);
                    hideView(mightLikeLayoutB, true);
                    showNoDataHint(false);
                    showViewById(R.id.navi_right_layout);
                    // The clear label is only set for types other than 3.
                    if (type != 3)
                        addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.clear_txt));
                    if (!loadMore) {
                        // Same replace-or-append rule as for recommendations: a refresh replaces,
                        // and a scroll load appends.
                        datas = jans;
                    } else {
                        if (datas == null) datas = new JSONArray();
                        for (int i = 0; jans != null && i < jans.length(); i++) {
                            datas.put(jans.optJSONObject(i));
                        }
                    }
                    if (null != datas) {
                        int lent = datas.length();
                    }
                    haveMore = jans.length() > 0 ? true : false;
                    // Regroups the whole of datas, then pushes the new groups and children into
                    // the adapter.
                    groupDatas(datas);
                    loadDatas();
                }
            } else toast(hr.returnMsg);
        } else {
            toast(DEFAULT_HTTP_ERROR);
        }
        // The early return for an empty first page skips this call.
        super.taskDone(taskType, hr);
    }

    //您可能会喜欢
    private void loadAssumeDatas() {
        if (null != assumeLikeDatas) {
            mShopAdapter.fillNewData(assumeLikeDatas);
            if (null != mFooterViewB) {
                // NoData is shown only when paging has ended and the list is not empty; an empty
                // list, or one with more pages to come, shows Nothing.
                if (!haveMore && mShopAdapter.getCount() != 0) {
                    mFooterViewB.setFooterViewStatus(ListProgressView.Status.NoData);
                } else {
                    mFooterViewB.setFooterViewStatus(ListProgressView.Status.Nothing);
                }
            }
            hideViewId(R.id.navi_right_layout, false);
        }
    }

    private void loadDatas() {
        if (datas != null) {
            mRecentlyViewedAdapter.fillNewData(mGroups, mChildren);
            if (null != mFooterViewA) {
                // The same footer rule as the recommendation list, judged by the number of groups.
                if (!haveMore && mRecentlyViewedAdapter.getGroupCount() != 0) {
                    mFooterViewA.setFooterViewStatus(ListProgressView.Status.NoData);
                } else {
                    mFooterViewA.setFooterViewStatus(ListProgressView.Status.Nothing);
                }
            }
            // Every group is expanded after each fill; because group clicks are consumed, the
            // groups stay open.
            for (int i = 0; i < mRecentlyViewedAdapter.getGroupCount(); i++) {
                mExpandableListView.expandGroup(i);
            }
        } else {
            doTask();
        }
    }

    private void refreshDatas() {
        // Puts the expandable list into its refreshing state 300 ms later, from the view's message
        // queue.
        mPullToRefreshExpandableListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshExpandableListView.setRefreshing(true);
            }
        }, 300L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 300 together with result code 202 triggers the refreshing state; any
        // other result is ignored.
        if (requestCode == 300 && resultCode == 202) {
            mPullToRefreshExpandableListView.setRefreshing(true);
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // The screen name is the current text of the title view, which initNaviHeadView sets.
        final JSONObject properties = new JSONObject();
        properties.put("$screen_name", tvTxt(com.jaldalio.lite.R.id.navi_title_txt));
        return properties;
    }
}
