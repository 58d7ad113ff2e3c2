/*
 * Runs the search entry screen: a text field that, while typed into, requests suggestions and
 * lists them, and while empty shows a tag cloud of hot keywords, up to three rows of recent
 * searches and a horizontal strip of recently viewed products. Background work uses request codes:
 * doTask maps each code to an HttpService call, and taskDone updates views by the same code (0
 * suggestions, 3 search results, 4 recently viewed, 5 clearing them). Each search trigger in this
 * class ends in hotKeywordClick. That method trims the key, moves it to the front of the stored
 * history, and then either opens SearchResultT or requests results. Recent searches are kept as a
 * JSON array string under SP_SEARCH_HISTORY via setSp, mirrored in the historys field.
 */
package com.jaldalio.lite.t.m0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.KeyboardUtils;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.view.TouchListView;
import com.jaldalio.lite.t.view.TouchScrollView;
import com.jaldalio.lite.t.view.WrapContentLinearLayoutManager;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As its own TextWatcher, every edit of mSearchEt reaches onTextChanged, which drives the switch
 * between suggestion mode and the hot/history view.
 */
public class SearchT extends BaseT implements  TextWatcher, ScreenAutoTracker, View.OnClickListener {

    /**
     * Latest suggestion array parsed from a successful code-0 response; shown only while
     * isSearchMode is true.
     */
    private JSONArray hints;
    /**
     * True while suggestions are listed; false shows the hot keywords, recent searches and
     * recently viewed area instead.
     */
    private boolean isSearchMode;
    /**
     * Last key passed to hotKeywordClick, trimmed; used by doTask code 3 and by taskDone when
     * opening the results page.
     */
    private String searchKey;
    /**
     * Recent search strings, most recent first, with no duplicate of the latest key; read from
     * storage by freshHistorys and rewritten by updateSearchHistorys.
     */
    private JSONArray historys;

    /**
     * Read from the intent; when true, a blank key is accepted and searches open SearchResultT
     * with category parameters.
     */
    private boolean isFromCategory;

    private boolean isFromClickSearch;

    private String categoryName;
    private String belongCategory;
    private String keyword;

    TouchListView mListView;
    TouchScrollView hotLayout;
    FrameLayout searchHistoryLayout;
    ImageView searchTopBgImg;
    TextView cancelTxt;
    AppCompatEditText mSearchEt;
    FrameLayout tagCloudView;
    private SearchHintsAdapter mSearchHintsAdapter;
    private RecetViewedItemAdapter mRecetViewedItemAdapter;
    RecyclerView recentViewedRv;
    /**
     * Source label sent with results ("Common" or "RecommendHotKey"); keeps its previous value, or
     * null, when a trigger does not set it.
     */
    private String pageFrom;
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // If the event is a key-down event on the "enter" button
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                hideKb();
                isFromClickSearch = true;
                // Unlike the editor-action path, this does not set pageFrom, so the previous label
                // is reused.
                hotKeywordClick(etTxt(mSearchEt));
                return true;
            }
            return false;
        }
    };


    @Override
    public void onNaviLeftClick(View navi_left) {
        hideKb();
        finish();
    }

    public void onNaviSearchClick(View view) {
        isFromClickSearch = true;
        hotKeywordClick(etTxt(mSearchEt));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below must exist in this layout, or the casts and later calls fail.
        setContentView(R.layout.m0_search);


        mSearchEt = (AppCompatEditText) findViewById(R.id.search_input_et);
        mListView = (TouchListView) findViewById(R.id.listview);
        tagCloudView = (FrameLayout) findViewById(R.id.tag_cloud_view);
        hotLayout = (TouchScrollView) findViewById(R.id.hot_layout);
        searchHistoryLayout = (FrameLayout) findViewById(R.id.fl_search_history);
        searchTopBgImg = (ImageView) findViewById(R.id.search_top_bg);
        cancelTxt = (TextView) findViewById(R.id.cancel_txt);
        recentViewedRv = (RecyclerView) findViewById(R.id.recent_viewed_rv);
        findViewById(R.id.clear_img).setOnClickListener(this);
        findViewById(R.id.recent_viewed_clear_img).setOnClickListener(this);
        findViewById(R.id.navi_left_img_layout).setOnClickListener(this);
        findViewById(R.id.navi_search_layout).setOnClickListener(this);
        View status_view = findViewById(R.id.status_view);
        // Sizes the spacer to the status bar height so content starts below it, with a transparent
        // background so the top image shows through.
        status_view.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams statusLayoutParams = status_view.getLayoutParams();
        statusLayoutParams.height = AppService.getStatueBarHeight(this);
        status_view.setLayoutParams(statusLayoutParams);
        status_view.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) searchTopBgImg.getLayoutParams();
        // Background image covers the status bar plus a 56dp bar, e.g. a 24px status bar with 56dp
        // at density 2 gives 24 + 112 = 136px.
        layoutParams.height = AppService.getStatueBarHeight(this) + DensityUtil.dip2px(SearchT.this, 56.0F);
        searchTopBgImg.setLayoutParams(layoutParams);
        addTextViewByIdAndStr(R.id.cancel_txt, id2String(R.string.cancel_uppercase_txt));

        String searchTip = App.getInstance().getBaseData().optString("searchInputTip");
        mSearchEt.setHint(searchTip);
        // Focus and keyboard are delayed 500 ms, presumably so the window is ready; the null check
        // guards against the field being gone by then.
        mSearchEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSearchEt != null) {
                    mSearchEt.requestFocus();
                    mSearchEt.setCursorVisible(true);
                    KeyboardUtils.showKeyboard(mSearchEt);
                }
            }
        }, 500);

        // Attached before keyword is set below, so setText(keyword) fires onTextChanged and starts
        // a suggestion request for a prefilled key.
        mSearchEt.addTextChangedListener(this);
        mSearchEt.setOnKeyListener(onKeyListener);
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.hideKeyboard(mSearchEt);
                    isFromClickSearch = true;
                    pageFrom = "Common";
                    hotKeywordClick(etTxt(mSearchEt));
                    return true;
                }
                return false;
            }
        });

        isFromCategory = getIntentBoolean("isFromCategory");
        categoryName = getIntentString("categoryName");
        belongCategory = getIntentString("belongCategory");
        keyword = getIntentString("keyword");


        mListView.setTouchListener(new TouchListView.TouchListener() {
            @Override
            public void onTouchHide() {
                KeyboardUtils.hideKeyboard(mSearchEt);
            }
        });

        hotLayout.setTouchListener(new TouchScrollView.TouchListener() {
            @Override
            public void onTouchHide() {
                // Making the scroll view focusable and focused moves focus off the text field
                // before the keyboard is hidden.
                hotLayout.setFocusable(true);
                hotLayout.setFocusableInTouchMode(true);
                hotLayout.requestFocus();
                KeyboardUtils.hideKeyboard(mSearchEt);
            }
        });
        initSearchHot();
        // Must run before initSearchHistory, which lays out the historys array that this loads.
        freshHistorys();
        initSearchHistory();
        initRecentViewedProduct();
        // searchStructure 2 selects the icon-style back and search buttons; any other value shows
        // the plain left navigation layout.
        if (getPageStructureData().optInt("searchStructure") == 2) {
            showViewById(R.id.navi_left_img_layout);
            showViewById(R.id.navi_search_layout);
            hideViewId(R.id.navi_left_layout, true);
        } else {
            hideViewId(R.id.navi_left_img_layout, true);
            hideViewId(R.id.navi_search_layout, true);
            showViewById(R.id.navi_left_layout);
        }
        if (StringUtils.isNotEmpty(keyword)) {
            mSearchEt.setText(keyword);
            mSearchEt.setSelection(keyword.length());
        }
        // Created before updateSearchContentShow, whose suggestion-mode branch fills this adapter.
        mSearchHintsAdapter = new SearchHintsAdapter(INSTANCE);
        mListView.setAdapter(mSearchHintsAdapter);

        updateSearchContentShow();

        SensorsUtil.track("SearchPageView");
    }

    private void initRecentViewedProduct() {
        // Recently viewed products scroll horizontally; the list is filled when the code-4
        // response arrives in taskDone.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentViewedRv.setLayoutManager(layoutManager);
        mRecetViewedItemAdapter = new RecetViewedItemAdapter(this);
        recentViewedRv.setAdapter(mRecetViewedItemAdapter);
        // Code 4 maps to getVisitHis4Search in doTask.
        executeWeb(4, null);
    }

    private void initSearchHistory(){
        // Rebuilt from scratch on every call, so repeated refreshes do not stack chips.
        searchHistoryLayout.removeAllViews();
        int margin = getDimen(R.dimen.common_12);

        int width = DeviceInfo.getScreenWidth(SearchT.this);
        int height = getDimen(R.dimen.search_item_height);
        // Chips are placed by hand with absolute margins; x and y track the next free position.
        // With screen width 1080 and margin 36, a 300px chip fits at x 36 (336 ≤ 1044) and x
        // becomes 372. A 700px chip next gives 1072 > 1044, so it wraps to x 36 on the next row.
        int x = margin;
        int y = margin;
        // number of line wraps so far
        int lineWraps = 0;
        // At most the first 10 stored entries are considered, and none when history is missing.
        final int cnt = (this.historys == null) ? 0 : (this.historys.length() < 10 ? this.historys.length() : 10);
        for (int i = 0; i < cnt; i++) {
            final String each = this.historys.optString(i);
            View item = inflateView(R.layout.m0_search_hot_keywords_cell);
            initViewFont(item);
            TextView title = (TextView) item;
            title.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
            GradientDrawable background = (GradientDrawable) title.getBackground();
            background.setColor(Color.parseColor("#f5f5f5"));
            title.setText(each);
            int textWidth = (int) title.getPaint().measureText(each);
            // Chip width is text width plus three margins of padding, capped at two thirds of the
            // screen so one long entry cannot fill a row.
            int w = textWidth + (margin * 3);
            w = Math.min(w, (width * 2 / 3));
            FrameLayout.LayoutParams layoutParams = null;
            // Wrapping places the chip at the left margin of a new row; x is then advanced past it
            // after it is added.
            if (x + w > width - margin) {
                x = margin;
                y += height + margin;
                lineWraps++;
                layoutParams = new FrameLayout.LayoutParams(w, height);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = y;

            } else {
                layoutParams = new FrameLayout.LayoutParams(w, height);
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;

            }
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsUtil.track("SearchPageClick", "SearchPageClick_ButtonName", String.format("Recentsearch_%s", each));
                    isFromClickSearch = true;
                    pageFrom = "Common";
                    hotKeywordClick(each);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Checked after the wrap but before adding, so the chip that would start a fourth row
            // is dropped and the loop stops, leaving at most three rows.
            if (lineWraps >= 3) {
                break;
            }
            searchHistoryLayout.addView(title, layoutParams);
            x += w + margin;
        }
    }

    private void initSearchHot(){
        tagCloudView.removeAllViews();
        int margin = getDimen(R.dimen.common_12);

        int width = DeviceInfo.getScreenWidth(SearchT.this);
        int height = getDimen(R.dimen.search_item_height);
        // Hot keywords come from base data; each entry supplies searchKey, fontColor and bgColor,
        // and the colors are parsed with Color.parseColor.
        JSONArray searchKeyWords = gDatas4Base("searchKeyWords");
        int x = margin;
        int y = margin;
        // number of line wraps so far
        int lineWraps = 0;
        final int cnt = searchKeyWords == null ? 0 : searchKeyWords.length();
        for (int i = 0; i < cnt; i++) {
            final JSONObject each = searchKeyWords.optJSONObject(i);
            View item = inflateView(R.layout.m0_search_hot_keywords_cell);
            initViewFont(item);
            TextView title = (TextView) item;
            title.setText(each.optString("searchKey"));
            title.setTextColor(Color.parseColor(each.optString("fontColor")));
            title.setBackgroundResource(R.drawable.round_corner_shade_dark_style_search);
            GradientDrawable background = (GradientDrawable) title.getBackground();
            background.setColor(Color.parseColor(each.optString("bgColor")));
            int textWidth = (int) title.getPaint().measureText(each.optString("searchKey"));
            // Same layout as the history chips, except width is not capped here.
            int w = textWidth + (margin * 3);
            FrameLayout.LayoutParams layoutParams = null;
            if (x + w > width - margin) {
                x = margin;
                y += height + margin;
                lineWraps++;
                layoutParams = new FrameLayout.LayoutParams(w, height);
                layoutParams.leftMargin = margin;
                layoutParams.topMargin = y;

            } else {
                layoutParams = new FrameLayout.LayoutParams(w, height);
                layoutParams.leftMargin = x;
                layoutParams.topMargin = y;

            }
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SensorsUtil.track("SearchPageClick", "SearchPageClick_ButtonName", String.format("Hotword_%s", each.optString("searchKey")));
                    isFromClickSearch = true;
                    pageFrom = "RecommendHotKey";
                    hotKeywordClick(each.optString("searchKey"));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            // Same three-row limit as the history layout: the first chip needing a fourth row ends
            // the loop unadded.
            if (lineWraps >= 3) {
                break;
            }
            tagCloudView.addView(title, layoutParams);
            x += w + margin;
        }
    }


    private void freshHistorys() {
        // Reads the stored JSON string, defaulting to an empty string when nothing has been saved.
        historys = AppUtil.toJsonArray(getSp("SP_SEARCH_HISTORY", ""));
    }


    @Override
    public void onClick(View v) {
        // Base handling runs first; analytics tracking runs last for every click.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clear_img:
                // The confirm dialog is only shown when the activity is still a valid context.
                if (isValidContext(SearchT.this)) {
                    new AlertDialog.Builder(INSTANCE).setMessage(id2String(R.string.search_sure_to_delete_all)).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deleting the stored history, reloading it and refreshing the view
                            // keeps storage, the field and the screen in agreement.
                            removeSp("SP_SEARCH_HISTORY");
                            freshHistorys();
                            updateSearchContentShow();
                            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                        }
                    }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                        }
                    }).show();
                }
                break;

            case R.id.navi_left_img_layout:
                SensorsUtil.track("SearchPageClick", "SearchPageClick_ButtonName", "Return");

                // Icon-style back button: tracks the click, hides the keyboard and closes the
                // screen.
                hideKeyboard();
                finish();
                break;

            case R.id.navi_search_layout:
                SensorsUtil.track("SearchPageClick", "SearchPageClick_ButtonName", "Search");
                isFromClickSearch = true;
                hotKeywordClick(etTxt(mSearchEt));
                break;
            case R.id.recent_viewed_clear_img:
                new AlertDialog.Builder(INSTANCE).setMessage("Are you sure to delete all ?").setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Calls doTask with code 5 (clearVisitHis4Search) directly on the
                            // dialog callback; any exception is rethrown unchecked.
                            doTask(5);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                    }
                }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog,which);
                    }
                }).show();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Lists suggestion objects; each row shows the object's "key" value and searches for it when
     * tapped.
     */
    private class SearchHintsAdapter extends JsonArrayAdapter {

        public SearchHintsAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            return count;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewgroup) {
            // Rows are reused when possible; ViewHolder.get caches child lookups on the row view.
            if (view == null)
                view = mInflater.inflate(R.layout.m0_search_list_cell, null);
            TextView titleTxt = (TextView) com.android.util.ViewHolder.get(view, R.id.title_txt);
            TextView valueTxt  =(TextView) com.android.util.ViewHolder.get(view, R.id.value_txt);
            initViewFont(titleTxt);
            initViewFont(valueTxt);
            View line_view = com.android.util.ViewHolder.get(view, R.id.line_view);
            // The divider is hidden under the last row only, and set visible on every other row
            // because reused rows may carry the hidden state.
            if(i== getCount()-1){
                line_view.setVisibility(View.GONE);
            }else {
                line_view.setVisibility(View.VISIBLE);
            }
            titleTxt.setTextColor(AppUtil.getColorStateList(R.color.dark_gray));
            titleTxt.setText(((JSONObject) getItem(i)).optString("key"));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isFromClickSearch=true;
                    pageFrom = "Common";
                    // Searches for the text shown in the row, which is the suggestion's "key".
                    hotKeywordClick(titleTxt.getText().toString());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }
    }


    @Override
    public HttpResult doTask(int taskName, Object... params) throws Exception {

        // Request codes: 3 fetches results for searchKey (page 1), 4 fetches recently viewed
        // items, 5 clears them, and any other code, including 0, fetches suggestions for the
        // current field text.
        if (3 == taskName)
            return HttpService.searchResults(searchKey, 1);
        if (4 == taskName)
            return HttpService.getVisitHis4Search();
        if (5 == taskName)
            return HttpService.clearVisitHis4Search();


        return HttpService.getSearchTip(etTxt(mSearchEt));
    }


    @Override
    public void taskDone(int what, final HttpResult result) {
        // Cleared first so the next keystroke in updateSearchMode may start a new suggestion
        // request.
        taskRunning = false;

        // Suggestion failures are ignored silently, and the screen stays in its current mode.
        if (what == 0) {
            if (result != null && result.isSuccess()) {
                isSearchMode = true;
                hints = AppUtil.toJsonArray((String) result.payload);
                updateSearchContentShow();
            }
        } else {

            // For the other codes, a missing result shows the default HTTP error and skips the
            // base taskDone call.
            if (result == null) {
                toast(DEFAULT_HTTP_ERROR);
                return;
            }

            if (result.isSuccess()) {
                if (what == 3) {
                    // The result payload is handed on with the key and source label so the results
                    // page can show it.
                    goSearchPage((String)result.payload,searchKey,pageFrom);
                } else if (what == 4) {
                    JSONArray recetlyVisitedJa = AppUtil.toJsonArray((String) result.payload);
                    // The recently viewed section stays hidden unless the response holds at least
                    // one item.
                    if (!AppUtil.isNull(recetlyVisitedJa)) {
                        showViewById(R.id.recent_viewed_layout);
                        mRecetViewedItemAdapter.refreshDatas(recetlyVisitedJa);
                    }
                } else if (what == 5) {
                    hideViewId(R.id.recent_viewed_layout, true);
                }

            } else {
                // Failure messages from the server are shown as a toast for every code except 0.
                toast(result.returnMsg);
            }
        }
        super.taskDone(what, result);
    }

    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }

    /**
     * Horizontal list of recently viewed products; the data array is replaced wholesale by
     * refreshDatas.
     */
    private class RecetViewedItemAdapter extends RecyclerView.Adapter<RecetViewedItemAdapter.ViewHolder> {
        private JSONArray datas;
        private LayoutInflater mInflater;

        public RecetViewedItemAdapter(Activity activity) {
            mInflater = LayoutInflater.from(activity);
        }

        public void refreshDatas(JSONArray data) {
            datas = data;
            notifyDataSetChanged();
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_search_recent_viewed_product, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Nothing is bound while data is missing; getItemCount also returns 0 then, so this
            // only covers a race.
            if (AppUtil.isNull(datas)) return;
            final JSONObject each = datas.optJSONObject(position);
            // Images load through Glide with all four corners rounded by 25 and no margin.
            RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(25, 0, RoundedCornersTransformation.CornerType.ALL);
            Glide.with(SearchT.this).load(each.optString("productImg0"))
                    .transform(roundedCornersTransformation).into(holder.productImg);

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject search_recently_viewd_click = new JSONObject();
                    try {
                        // Analytics position is one-based, e.g. the first card reports "1".
                        search_recently_viewd_click.put("SeachRecentlyViewdClick_position", "" + (position + 1));
                        SensorsDataAPI.sharedInstance(SearchT.this).track("SeachRecentlyViewdClick", search_recently_viewd_click);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Map<String, Object> params = new HashMap<>();
                    // Opens product detail for the item's id, tagging the order source as the
                    // recently viewed strip.
                    params.put("selectedProductId", each.optString("id"));
                    params.put("orderFrom", "Search_RecentViewed");
                    goProductDetailTest(params);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        @Override
        public int getItemCount() {
            return AppUtil.isNull(datas) ? 0 : datas.length();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView productImg;
            View itemView;

            ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                productImg = itemView.findViewById(R.id.iv_product);
            }
        }
    }

    @Override
    public void goBack() {
        hideKeyboard();
        finish();
        // Passing 0 and 0 removes the exit animation.
        overridePendingTransition(0, 0);
    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change re-evaluates the mode; before and after hooks are unused.
        updateSearchMode();
    }

    private void updateSearchMode() {
        // Empty text leaves suggestion mode at once; otherwise a request starts only if none is
        // running, so keystrokes during a request do not start more.
        if (etIsNull(mSearchEt)) {
            isSearchMode = false;
            updateSearchContentShow();
        } else if (!taskRunning) {
            taskRunning = true;
            executeWeb(0, null);
        }
    }


    private void updateSearchContentShow() {

        if (isSearchMode) {
            mListView.setVisibility(View.VISIBLE);
            hotLayout.setVisibility(View.GONE);
            // The list shows the last hints received, which may lag behind the current text.
            mSearchHintsAdapter.fillNewData(hints);
        } else {
            mListView.setVisibility(View.GONE);
            hotLayout.setVisibility(View.VISIBLE);
            // The recent searches block is hidden when history is empty, and the chips are rebuilt
            // to match the current history.
            if (AppUtil.isNull(historys)) {
                hideViewId(R.id.recent_search_layout, true);
            } else {
                showViewById(R.id.recent_search_layout);
            }
            initSearchHistory();
        }
    }

    private void hotKeywordClick(String searchKey) {
        // A blank key is rejected with a toast unless the screen came from a category, where an
        // empty key is allowed.
        if (!isFromCategory&&StringUtils.isEmpty(searchKey.trim())) {
            toast(id2String(R.string.search_select_keywords));
            return;
        } else {
            this.searchKey = searchKey.trim();
            // History is updated before navigating, so the key is saved even if the next screen
            // fails to open.
            updateSearchHistorys();
            if (isFromCategory) {
                Map<String, Object> params = new HashMap<>();
                params.put("keyword", this.searchKey);
                params.put("categoryName", this.categoryName);
                params.put("isFromCategory", isFromCategory);

                //如果是search里面访问过search result,就直接删除search result
                params.put("belongCategory", "");
                // An earlier SearchResultT is removed first so only one results screen sits in the
                // task stack.
                if (tTaskManager.containsName("SearchResultT")) {
                    tTaskManager.removeActivity("SearchResultT");
                }
                open(SearchResultT.class, params);
            }else if (isFromClickSearch) {
                try {
                    // Code 3 runs searchResults for this.searchKey; exceptions are rethrown
                    // unchecked.
                    doTask(3);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                Map<String, Object> params = new HashMap<>();
                params.put("keyword", this.searchKey);
                params.put("pageFrom", this.pageFrom);
                //如果是search里面访问过search result,就直接删除search result
                if (tTaskManager.containsName("SearchResultT")) {
                    tTaskManager.removeActivity("SearchResultT");
                }
                open(SearchResultT.class, params);
            }
        }
    }

    private void updateSearchHistorys() {
        // Builds a new array: the current key first, then old entries in order without that key.
        // For example, ["a","b","c"] with key "b" becomes ["b","a","c"]. The list is not capped
        // here; only the first 10 are laid out.
        JSONArray array = new JSONArray();
        if (StringUtils.isNotEmpty(searchKey))
            array.put(this.searchKey);

        if (this.historys != null) {
            for (int i = 0; i < this.historys.length(); i++) {
                String each = this.historys.optString(i);
                if (StringUtils.equals(searchKey, each)) {
                    continue;
                }
                array.put(each);
            }
        }

        this.historys = array;
        // Saved as a JSON string under the same key freshHistorys reads, then the view is
        // refreshed.
        setSp("SP_SEARCH_HISTORY", array.toString());
        updateSearchContentShow();
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Analytics screen name reported for this page.
        properties.put("$screen_name", "Search");
        return properties;
    }
}
