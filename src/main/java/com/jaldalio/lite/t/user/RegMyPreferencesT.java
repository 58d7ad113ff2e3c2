/*
 * Shows a list of twelve local categories that the user picks favourites from, then saves them to
 * the server. iniDatas builds datas from drawableIds with categoryId 1 to 12, and it marks as
 * selected the ids found in the comma-separated "favoriteCategorys" of the user info; loadDatas
 * then hands that list to the adapter. The adapter reports taps through selectCallBack, which
 * toggles the id in selectedCategoryIds and the item's "selected" flag and updates the count on
 * the done button. Done sends the ids as one comma-joined string through doTask(2). On success the
 * user info is replaced, and the intent flag "backWhenFinish" chooses between goBack and goMain;
 * the same flag picks a back button or a skip button in the navigation bar.
 */
package com.jaldalio.lite.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.MyPreferencesAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegMyPreferencesT extends BaseT implements ScreenAutoTracker, MyPreferencesAdapter.SelectListener, View.OnClickListener {

    ListView myPreferenceLv;
    TextView doneTxt;
    TextView naviRightTxt;

    private TextView headerTitleTxt;
    private View mHeaderView;

    private MyPreferencesAdapter mMyPreferencesAdapter;
    /**
     * Holds ids as strings such as "3", matching what optString("categoryId") returns for the
     * integer 3.
     */
    private List<String> selectedCategoryIds = new ArrayList<>();
    /**
     * iniDatas always fills this, so loadDatas uses the local list; the server fetch (type 1) runs
     * only when it is null.
     */
    private JSONArray datas;

    /**
     * The order sets the ids: entry i gets categoryId i + 1, so the first drawable is category 1.
     */
    private int[] drawableIds = {R.drawable.perference01, R.drawable.perference02, R.drawable.perference03,
            R.drawable.perference04, R.drawable.perference05, R.drawable.perference06, R.drawable.perference07,
            R.drawable.perference08, R.drawable.perference09, R.drawable.perference10, R.drawable.perference11,
            R.drawable.perference12};

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.settings_my_preferences));
        // With the flag set, the screen shows back and hides skip and the header title. Without
        // it, it shows skip, hides back and shows the header title.
        if (getIntentBoolean("backWhenFinish")) {
            hideViewId(R.id.navi_right_layout, false);
            showViewById(R.id.navi_left_layout);
            hideView(headerTitleTxt, true);
        } else {
            showViewById(R.id.navi_right_layout);
            showView(headerTitleTxt);
            hideViewId(R.id.navi_left_layout, false);
            naviRightTxt.setTextColor(getResources().getColor(R.color.color_af));
            addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.my_preference_skip));
        }
    }

    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);
        SensorsUtil.track("MyPreferencesClickSkip");
        goMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_preferences_listview);
        myPreferenceLv = (ListView) findViewById(R.id.my_preferences_lv);
        doneTxt = (TextView) findViewById(R.id.done_txt);
        naviRightTxt = (TextView) findViewById(R.id.navi_right_txt);
        doneTxt.setOnClickListener(this);

        // initView must run first, because initNaviHeadView uses headerTitleTxt, and its
        // visibility choice for that view replaces the one initView made.
        initView();
        initNaviHeadView();
        iniDatas();
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SensorsUtil.track("MyPreferences");
    }

    private void initView() {
        mHeaderView = inflateView(R.layout.my_preferences_header_view);
        headerTitleTxt = mHeaderView.findViewById(R.id.title_txt);
        myPreferenceLv.addHeaderView(mHeaderView);
        mMyPreferencesAdapter = new MyPreferencesAdapter(this);
        mMyPreferencesAdapter.setSelectListener(this);
        myPreferenceLv.setAdapter(mMyPreferencesAdapter);
        if (!getIntentBoolean("backWhenFinish")) {
            hideView(headerTitleTxt, true);
        } else {
            showView(headerTitleTxt);
        }
    }

    private void iniDatas() {
        selectedCategoryIds.clear();
        String favoriteCategorys = App.getUserInfo().optString("favoriteCategorys");
        if (StringUtils.isNotEmpty(favoriteCategorys)) {
            // For example, "2,5" gives the selection ["2","5"], and an empty value leaves nothing
            // selected.
            selectedCategoryIds.addAll(Arrays.asList(favoriteCategorys.split(",")));
        }
        datas = new JSONArray();
        for (int i = 0; i < drawableIds.length; i++) {
            JSONObject object = new JSONObject();
            addKeyValue2JsonObject(object, "categoryImage", drawableIds[i]);
            addKeyValue2JsonObject(object, "categoryId", (i + 1));
            // optString turns the stored integer into text, so categoryId 2 matches the saved "2".
            if (selectedCategoryIds.size() == 0 || !selectedCategoryIds.contains(object.optString("categoryId"))) {
                addKeyValue2JsonObject(object, "selected", false);
            } else {
                addKeyValue2JsonObject(object, "selected", true);
            }
            datas.put(object);
        }
        if (selectedCategoryIds.size() == 0) {
            doneTxt.setText(id2String(R.string.my_preference_done));
        } else {
            // For example, with two ids selected the button reads the done text followed by "(2)".
            doneTxt.setText(String.format("%s(%s)", id2String(R.string.my_preference_done), selectedCategoryIds.size()));
        }
    }

    @Override
    public void selectCallBack(int position, JSONObject selectData) {
        String categoryId = selectData.optString("categoryId");
        if (selectedCategoryIds.contains(categoryId)) {
            selectedCategoryIds.remove(categoryId);
            addKeyValue2JsonObject(selectData, "selected", false);
        } else {
            selectedCategoryIds.add(categoryId);
            addKeyValue2JsonObject(selectData, "selected", true);
        }
        mMyPreferencesAdapter.notifyDataSetChanged();
        if (selectedCategoryIds.size() == 0) {
            doneTxt.setText(id2String(R.string.my_preference_done));
        } else {
            doneTxt.setText(String.format("%s(%s)", id2String(R.string.my_preference_done), selectedCategoryIds.size()));
        }
    }

    private void loadDatas() {
        if (datas != null) {
            mMyPreferencesAdapter.fillNewData(datas);
        } else {
            doTask(1);
        }
    }

    @Override
    public HttpResult doTask(int handleType, Object... params) throws Exception {
        if (1 == handleType) {
            return HttpService.getFavoriteCategorys();
        } else if (2 == handleType) {
            // The ids keep list order: the saved ones first, then the taps. For example, ["2","5"]
            // builds "2,5,", and removeEnd makes it "2,5".
            StringBuffer stringBuffer = new StringBuffer();
            for (String s : selectedCategoryIds) {
                stringBuffer.append(s).append(",");
            }
            return HttpService.saveAccountFavoriteCategorys(StringUtils.removeEnd(stringBuffer.toString(), ","));
        }
        return super.doTask(handleType, params);
    }

    @Override
    public void taskDone(int handleType, HttpResult result) {
        // Unlike the profile screen, the base handling runs first, for every result.
        super.taskDone(handleType, result);

        if (null == result) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            if (1 == handleType) {
                // The server list replaces datas, and loadDatas then fills the adapter with it.
                datas = AppUtil.toJsonArray((String) result.payload);
                loadDatas();
            } else if (2 == handleType) {
                App.setUserInfo(AppUtil.toJsonObject((String) result.payload));
                if (getIntentBoolean("backWhenFinish")) {
                    goBack();
                } else {
                    App.gHomeData = null;
                    goMain();
                }
            }
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject p = new JSONObject();
        p.put("$screen_name", "RegMyPreferencesT");
        return p;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.done_txt:
                // Saving needs at least one category; with none selected, only a prompt is shown.
                if (selectedCategoryIds.size() == 0) {
                    toast(id2String(R.string.my_preference_select_your_interest));
                } else {
                    SensorsUtil.track("MyPreferencesClickSelect");
                    doTask(2);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
