/*
 * Shows a two-pane product category screen, with top-level categories in a left list and the
 * selected category's subcategories in a right list framed by header and footer banner lists.
 * Category data comes from the "newCategory" preference when it is set, or else from a server
 * fetch run as task 0; both paths fill the left adapter and then call reloadSubCategory. The
 * selectedCategoryIndex field is shared state: the left adapter highlights that row, and
 * reloadSubCategory copies that row into category, which both tap handlers use as the parent of
 * the chosen subcategory. Tapping a second-level header or a third-level grid item records an
 * analytics event and opens the search results screen with the category path. An unread-message
 * dot in the top bar is refreshed on resume, when the fragment becomes visible, and on an EventBus
 * string event.
 */
package com.jaldalio.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomListView;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.ChatMessageListT;
import com.jaldalio.lite.t.adapter.SubCategoryBannerFootAdapter;
import com.jaldalio.lite.t.adapter.SubCategoryBannerHeadAdapter;
import com.jaldalio.lite.t.adapter.SubCategoryGVAdapter;
import com.jaldalio.lite.t.m0.SearchResultT;
import com.jaldalio.lite.t.m0.SearchT;
import com.jaldalio.lite.t.sub.AdsT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, SubCategoryGVAdapter.ItemClickListener {
    /**
     * The subcategory object most recently opened, already carrying its "parentCategory"; it is
     * passed on to the search results screen.
     */
    private JSONObject allCategory;
    /**
     * Top-level category list, parsed either from the cached preference string or from the server
     * payload.
     */
    private JSONArray allDatas;
    /**
     * Row of the left list whose subcategories are shown; it starts at 0, so the first category is
     * displayed until another row is tapped.
     */
    private int selectedCategoryIndex;
    /**
     * The top-level category object currently displayed. Only reloadSubCategory assigns it, so the
     * tap handlers that read it depend on that method having run.
     */
    private JSONObject category;
    View naviLeftLayout;
    TextView titleTxt;
    ViewFlipper hotKeysFlipper;
    TextView msgUnreadCountTxt;

    ListView mCategoryListView;
    private FirstCategoryAdapter mCategoryAdapter;
    ListView subCategoryListView;
    private SubCategoryAdapter mSubCategoryAdapter;
    private SubCategoryBannerHeadAdapter subCategoryBannerHeadAdapter;
    private SubCategoryBannerFootAdapter subCategoryBannerFootAdapter;
    private View mHeaderView;
    private CustomListView mCustomListHeadView;
    private View mFooterView;
    private CustomListView mCustomListFootView;
    ImageView homeTopBgImg;
    View statusView;
    View horizontalLineView;

    /**
     * Creates the fragment with an empty arguments bundle; category data is loaded later, in
     * onLazyInitView.
     */
    public static CategoryFragment newInstance(JSONObject... categorys) {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be an AdsT, otherwise this cast throws; every later helper call
        // goes through parentT.
        parentT = (AdsT) activity;
    }

    @Override
    protected Object setLayout() {
        return R.layout.shop;
    }

    @Override
    protected void onBindView(Bundle savedInstanceState, View view) {
        titleTxt = (TextView) view.findViewById(R.id.navi_title_txt);
        hotKeysFlipper = (ViewFlipper) view.findViewById(R.id.hot_keys_flipper);
        mCategoryListView = (ListView) view.findViewById(R.id.shop_category_listview);
        subCategoryListView = (ListView) view.findViewById(R.id.shop_sub_category_listview);
        homeTopBgImg = (ImageView) view.findViewById(R.id.home_top_bg);
        msgUnreadCountTxt = (TextView) view.findViewById(R.id.msg_unread_count_btn);
        statusView = view.findViewById(R.id.status_view);
        horizontalLineView = view.findViewById(R.id.horizontal_line_view);
        naviLeftLayout = view.findViewById(R.id.navi_left_layout);
        view.findViewById(R.id.navi_top_search_layout).setOnClickListener(this);
        view.findViewById(R.id.navi_right_main_layout).setOnClickListener(this);

        // The spacer is resized to the status bar height so the navigation bar below starts under
        // the system bar. It is transparent so the top background image shows through it.
        statusView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        layoutParams.height = AppService.getStatueBarHeight(parentT);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams homeTopBgLayoutParams = (FrameLayout.LayoutParams) homeTopBgImg.getLayoutParams();
        // The background spans the status bar plus a 56 dp bar converted to pixels, so it sits
        // behind both.
        homeTopBgLayoutParams.height = AppService.getStatueBarHeight(parentT) + DensityUtil.dip2px(parentT, 56.0F);
        homeTopBgImg.setLayoutParams(homeTopBgLayoutParams);
        parentT.showView(horizontalLineView);

        // The left navigation area is shown only when the base data flag "photoSearch" is true.
        if (App.getInstance().getBaseData().optBoolean("photoSearch")) {
            parentT.showView(naviLeftLayout);
        } else {
            parentT.hideView(naviLeftLayout, false);
        }

        parentT.initHotKeysFlipper(hotKeysFlipper);
        String searchInputTip = App.getInstance().getBaseData().optString("searchInputTip");
        titleTxt.setHint(searchInputTip);

        ALog.e("categoryVersion:" + App.INSTANCE.getBaseData().optLong("categoryVersion"));

        mCategoryAdapter = new FirstCategoryAdapter(parentT);
        mCategoryListView.setAdapter(mCategoryAdapter);

        mSubCategoryAdapter = new SubCategoryAdapter(parentT);

        mHeaderView = parentT.inflateView(R.layout.sub_category_header);
        mCustomListHeadView = (CustomListView) mHeaderView.findViewById(R.id.custom_listview);
        subCategoryBannerHeadAdapter = new SubCategoryBannerHeadAdapter(parentT);
        mCustomListHeadView.setAdapter(subCategoryBannerHeadAdapter);

        mFooterView = parentT.inflateView(R.layout.sub_category_footer);
        mCustomListFootView = (CustomListView) mFooterView.findViewById(R.id.custom_listview);
        subCategoryBannerFootAdapter = new SubCategoryBannerFootAdapter(parentT);
        mCustomListFootView.setAdapter(subCategoryBannerFootAdapter);

        // Header and footer are added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        subCategoryListView.addHeaderView(mHeaderView);
        subCategoryListView.addFooterView(mFooterView);
        subCategoryListView.setAdapter(mSubCategoryAdapter);
        // Registration lets onEvent receive unread-message broadcasts; onDestroy removes it.
        EventBus.getDefault().register(this);

        ALog.d("Category页面加载完成~~~~");
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Cached category JSON takes precedence, and the server is contacted only when the
        // preference is blank.
        String newCategory = parentT.getSp("newCategory", "");
        if (StringUtils.isNotBlank(newCategory)) {
            allDatas = AppUtil.toJsonArray(parentT.getSp("newCategory", ""));
            if (!AppUtil.isNull(allDatas)) {
                mCategoryAdapter.fillNewData(allDatas);
                reloadSubCategory();
            }
        } else {
            // Task 0 is handled by doTask in the background, and its result arrives in taskDone.
            executeWeb(0, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMsgReadStateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    @Override
    public void onClick(View v) {
        // The search bar opens the search screen with globalSearch 2 and no transition animation.
        // The message button opens the chat list only when checkLoginAndRegState returns true.
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.navi_top_search_layout:
                Intent it = new Intent(parentT, SearchT.class);
                it.putExtra("globalSearch", 2);
                startActivity(it);
                parentT.overridePendingTransition(0, 0);
                break;
            case R.id.navi_right_main_layout:
                if (parentT.checkLoginAndRegState()) {
                    open(ChatMessageListT.class);
                }
                break;
        }
        // Every click is reported to analytics after the switch, including ids that match no case.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        updateMsgReadStateUI();
    }

    /**
     * Shows the red unread dot only when the "SP_SHOW_UNREAD_COUNT_MESSAGE" flag is set and the
     * user is logged in. The null check covers calls that arrive before onBindView has bound the
     * view.
     */
    private void updateMsgReadStateUI() {
        if (msgUnreadCountTxt != null) {
            boolean unReadState = parentT.getSp("SP_SHOW_UNREAD_COUNT_MESSAGE", false) && parentT.isLogin();
            if (unReadState) {
                parentT.showView(msgUnreadCountTxt);
                msgUnreadCountTxt.setBackgroundResource(R.drawable.red_circle);
            } else {
                parentT.hideView(msgUnreadCountTxt, true);
            }
        }
    }

    /**
     * Returns early on an empty list. Otherwise it reads the selected row and feeds three
     * adapters: subcategories from "subCategorys", head banners from "bannerList" and foot banners
     * from "bottomBannerList", with the category name also passed to both banner adapters.
     */
    private void reloadSubCategory() {
        if (mCategoryAdapter.getCount() == 0) {
            return;
        }
        category = (JSONObject) mCategoryAdapter.getItem(selectedCategoryIndex);
        mSubCategoryAdapter.fillNewData(category.optJSONArray("subCategorys"));
        subCategoryBannerHeadAdapter.fillNewData(category.optJSONArray("bannerList"));
        subCategoryBannerHeadAdapter.setCategoryName(category.optString("categoryName"));
        subCategoryBannerFootAdapter.fillNewData(category.optJSONArray("bottomBannerList"));
        subCategoryBannerFootAdapter.setCategoryName(category.optString("categoryName"));
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        switch (taskId) {
            case 0:
                return HttpService.getAppCategory();
        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult hr) {
        // A null result is treated as a transport failure. It shows the default error and returns
        // without calling super.taskDone.
        if (hr == null) {
            parentT.toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            switch (taskId) {
                case 0: {
                    // The raw payload is written to "newCategory" only when it parses to a
                    // non-empty list, together with the fetch time, so the next lazy init reads it
                    // instead of calling the server.
                    allDatas = AppUtil.toJsonArray((String) hr.payload);
                    if (!AppUtil.isNull(allDatas)) {
                        mCategoryAdapter.fillNewData(allDatas);
                        reloadSubCategory();
                        parentT.setSp("SP_APPCATEGORY_DAILY_TS", System.currentTimeMillis());
                        parentT.setSp("newCategory", (String) hr.payload);
                    }
                }
                break;
            }
        } else {
            // For a result the server marked as failed, its own message is shown.
            parentT.toast(hr.returnMsg);
        }
        // The base class is notified for every non-null result, whether or not it succeeded.
        super.taskDone(taskId, hr);
    }

    /**
     * Left-list adapter. Each row shows a category name, with colours that depend on whether the
     * row is the selected one, and a tap on a row changes the selection.
     */
    private class FirstCategoryAdapter extends JsonArrayAdapter {
        FirstCategoryAdapter(Activity cxt) {
            super(cxt);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Views are inflated without a parent, and recycled rows are reused as they come in.
            if (view == null)
                view = mInflater.inflate(R.layout.shop_category_cell, null);


            LinearLayout mCategroyLeftLayout = (LinearLayout) ViewHolder.get(view, R.id.ll_category_left);


            final TextView categoryNameTxt = (TextView) ViewHolder.get(view, R.id.category_name_txt);
            JSONObject category = (JSONObject) getItem(position);
            categoryNameTxt.setText(category.optString("categoryName"));
            categoryNameTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // 选中项与未选中项使用不同的文字颜色和背景色
            categoryNameTxt.setTextColor(position == selectedCategoryIndex ? getResources().getColor(R.color.color_22) : getResources().getColor(R.color.color_88));
            mCategroyLeftLayout.setBackgroundColor(position == selectedCategoryIndex ? getResources().getColor(R.color.white) : getResources().getColor(R.color.color_f5));
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected only records the click, so the
                    // right pane is not rebuilt.
                    if (selectedCategoryIndex == position) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // The order matters here: the index is updated first, then the list scrolls,
                    // notifyDataSetChanged repaints the highlight, and reloadSubCategory reads the
                    // new index.
                    selectedCategoryIndex = position;
                    changeTextLocation(selectedCategoryIndex);//点击事件， 使文字显示在 一屏的中间
                    mCategoryAdapter.notifyDataSetChanged();
                    reloadSubCategory();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }
    }

    /**
     * Scrolls the left list relative to the tapped row. The span is the index distance between the
     * last and first visible rows, and half of it is the centre offset. For example, with rows 0
     * to 8 visible, the span is 8 and the offset is 4. Tapping row 6 scrolls to row 2 and tapping
     * row 10 scrolls to row 6, each placed at the top within 200 ms.
     */
    private void changeTextLocation(int position) {
        int visibleSpan = mCategoryListView.getLastVisiblePosition() - mCategoryListView.getFirstVisiblePosition();
        int mCurrentPositon = visibleSpan / 2; // 显示在 中间的
        int move2Positon = 0;

        if (position <= visibleSpan) {
            move2Positon = position - mCurrentPositon;
        } else {
            move2Positon = position - mCurrentPositon;

        }

        mCategoryListView.smoothScrollToPositionFromTop(move2Positon, 0, 200);
    }

    /**
     * Right-list adapter. Each row is one second-level category, shown as a bold title above a
     * grid of its own "subCategorys".
     */
    private class SubCategoryAdapter extends JsonArrayAdapter {

        SubCategoryAdapter(Activity cxt) {
            super(cxt);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = mInflater.inflate(R.layout.sub_category_cell, null);

            LinearLayout item_header_layout = (LinearLayout) ViewHolder.get(view, R.id.item_header_layout);
            TextView categoryNameTxt = (TextView) ViewHolder.get(view, R.id.category_name_txt);
            TextView allTxt = (TextView) ViewHolder.get(view, R.id.all_txt);
            CustomGridView subCategoryHorizontalListview = (CustomGridView) ViewHolder.get(view, R.id.sub_category_list);
            final JSONObject each = (JSONObject) getItem(position);
            TextPaint tp = categoryNameTxt.getPaint();
            tp.setFakeBoldText(true);
            categoryNameTxt.setText(each.optString("categoryName"));
            // A new grid adapter is built on every getView call and receives the row position.
            // Item taps in the grid arrive in this fragment's onItemClick.
            SubCategoryGVAdapter subCategoryGVAdapter = new SubCategoryGVAdapter(parentT, position);
            subCategoryHorizontalListview.setAdapter(subCategoryGVAdapter);
            subCategoryGVAdapter.setOnItemClickListener(CategoryFragment.this);
            subCategoryGVAdapter.fillNewData(each.optJSONArray("subCategorys"));
            item_header_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a parentCategory from the displayed top-level category and adds it
                    // inside the second-level object itself, so that object records its full path
                    // before it is handed on.
                    JSONObject parentCategory = new JSONObject();
                    parentT.addKeyValue2JsonObject(parentCategory, "categoryId", category.optLong("categoryId"));
                    parentT.addKeyValue2JsonObject(parentCategory, "categoryName", category.optString("categoryName"));
                    parentT.addKeyValue2JsonObject(each, "parentCategory", parentCategory);
                    allCategory = each;

                    try {
                        JSONObject properties = new JSONObject();

                        // The analytics event carries the first- and second-level names, and the
                        // banner flag is 0 because the tap was not on a banner.
                        properties.put("oneLevelSearchType", category.optString("categoryName"));//商品一级分类
                        properties.put("twoLevelSearchType", each.optString("categoryName"));//	商品二级分类
                        properties.put("ProductCategorySearch_IsBanner", 0);//是否点击 banner 否0是1

                        SensorsDataAPI.sharedInstance(parentT).track("ProductCategorySearch", properties);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Search parameters for a second-level tap; globalSearch is 3 here, 4 for a
                    // grid item and 2 from the search bar.
                    Map<String, Object> params = new HashMap<>();

                    params.put("allCategory", allCategory);
                    params.put("isFromCategory", true);
                    params.put("oneLevelSearchType", category.optString("categoryName"));
                    params.put("twoLevelSearchType", each.optString("categoryName"));
                    params.put("globalSearch", 3);

                    open(SearchResultT.class, params);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }
    }

    @Override
    public void onItemClick(final JSONObject each, int position, int subCategoryPos) {

        JSONObject parentCategory = new JSONObject();
        parentT.addKeyValue2JsonObject(parentCategory, "categoryId", category.optLong("categoryId"));
        parentT.addKeyValue2JsonObject(parentCategory, "categoryName", category.optString("categoryName"));
        // As in the header tap, the parent path is added to the tapped object, which becomes
        // allCategory.
        parentT.addKeyValue2JsonObject(each, "parentCategory", parentCategory);
        allCategory = each;

        try {
            JSONObject properties = new JSONObject();

            properties.put("oneLevelSearchType", category.optString("categoryName"));//商品一级分类
            properties.put("twoLevelSearchType", category.optJSONArray("subCategorys").optJSONObject(subCategoryPos).optString("categoryName"));//	商品二级分类
            properties.put("threeLevelSearchType", each.optString("categoryName"));//商品三级分类
            properties.put("ProductCategorySearch_IsBanner", 0);//是否点击 banner 否0是1


            SensorsDataAPI.sharedInstance(parentT).track("ProductCategorySearch", properties);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parameters for a third-level search carry the first- and third-level names together with
        // globalSearch 4.
        Map<String, Object> params = new HashMap<>();

        params.put("allCategory", allCategory);
        params.put("isFromCategory", true);
        params.put("oneLevelSearchType", category.optString("categoryName"));
        params.put("threeLevelSearchType", each.optString("categoryName"));
        params.put("globalSearch", 4);

        open(SearchResultT.class, params);



    }

    @Subscribe()
    public void onEvent(String action) {
        if (action.equals("UNREAD_IM_MESSAGE_EVENT")) {
            updateMsgReadStateUI();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onBindView so the bus no longer holds this fragment.
        EventBus.getDefault().unregister(this);
    }

}
