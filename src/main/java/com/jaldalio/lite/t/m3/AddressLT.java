/*
 * Lists the user's shipping addresses; it can mark one as the default and, in pick mode, return a
 * chosen address to the caller. The list starts from the "datas" intent string, and refreshData
 * shows the spinner and calls the refresh listener, which loads the list with request code 0;
 * taskDone keeps the result in datas and hands it to the adapter. Marking a default edits the
 * isDefault flags in datas first and then sends request code 3. The add actions open either a web
 * page or AddressDT with request code 300, depending on the JSON saved under SP_ADDRESS_PAGE_URL,
 * and a result of 200 from either reloads the list. On leaving, datas goes back to the caller as
 * "addressDatas" unless the exit came from picking an address, which sets its own result.
 */
package com.jaldalio.lite.t.m3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.AddressListAdapter;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressLT extends BaseT implements ScreenAutoTracker, AddressListAdapter.AddressListClickListener {
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout noDatasLayout;
    ImageView noDatasImg;
    TextView noDatasHandleTxt;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private AddressListAdapter mAddressListAdapter;
    private boolean pickMode;
    /**
     * Address shown as chosen in pick mode; passed to the adapter at creation and replaced when a
     * usable item is tapped.
     */
    private JSONObject pickData;
    /**
     * Local copy of the list, returned to the caller on exit and edited in place when a default is
     * set.
     */
    private JSONArray datas;
    private JSONObject selectAddressData;//保存默认地址
    private JSONObject deleteData;//删除地址
    /**
     * Set only while a picked address is being returned, so goBack does not overwrite that result.
     */
    private boolean isFromClickAddressItem;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.address_list_title));
        showViewById(R.id.navi_right_layout);
        addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.address_list_add));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_address_list);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_address_list);
        noDatasLayout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
        noDatasImg = (ImageView) findViewById(R.id.no_data_hint_img);
        noDatasHandleTxt = (TextView) findViewById(R.id.no_data_handle_txt);
        initNaviHeadView();
        pickMode = getIntentBoolean("pickMode");
        pickData = AppUtil.toJsonObject(getIntentString("pickData"));
        datas = AppUtil.toJsonArray(getIntentString("datas"));
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange);
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!taskRunning && isNetOk()) {
                    taskRunning = true;
                    executeWeb(0, null);
                } else {
                    // Without a request the spinner is turned off after one second rather than at
                    // once.
                    mSwipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
                }
            }
        };
        mSwipeRefreshLayout.setOnRefreshListener(refreshListener);
        initRecycleView();
        noDatasHandleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject h5 = AppUtil.toJsonObject(getSp("SP_ADDRESS_PAGE_URL", ""));
                if (h5.optBoolean("isH5")) {
                    if (StringUtils.isNotBlank(h5.optString("url"))) {
                        open(WebViewActivity.class, 300,
                                "url", h5.optString("url"));
                    }
                } else {
                    open(AddressDT.class, 300);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);//神策接入
            }
        });
        showNoDataHint(false);
        refreshData();
    }

    public void refreshData() {
        // Measuring first lets setRefreshing(true) show its indicator even when called from
        // onCreate before the first layout.
        mSwipeRefreshLayout.measure(0, 0);
        mSwipeRefreshLayout.setRefreshing(true);
        // setRefreshing does not call the OnRefreshListener, so the listener is invoked directly
        // to start the load.
        refreshListener.onRefresh();
    }

    private void initRecycleView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAddressListAdapter = new AddressListAdapter(
                this, pickMode, pickData, this);
        mRecyclerView.setAdapter(mAddressListAdapter);
    }

    @Override
    public void onNaviRightClick(View view) {
        super.onNaviRightClick(view);
        // A JSON object with isH5 true and a non-blank url opens that page; isH5 true with a blank
        // url does nothing; anything else opens the native address form.
        JSONObject h5 = AppUtil.toJsonObject(getSp("SP_ADDRESS_PAGE_URL", ""));
        if (h5.optBoolean("isH5")) {
            if (StringUtils.isNotBlank(h5.optString("url"))) {
                open(WebViewActivity.class, 300,
                        "url", h5.optString("url"));
            }
        } else {
            HashMap<String, Object> mapT = new HashMap<>();
            mapT.put("isNotShowDialog", true);
            mapT.put("showNearestSelfPickAddressDialog", true);
            open(AddressDT.class, 300, mapT);
        }
    }

    @Override
    public void goBack() {
        // A pick has already set a result holding both the chosen address and the list, so this
        // default result is skipped then; the flag is reset for later exits.
        if (!isFromClickAddressItem) {
            Intent intent = new Intent();
            intent.putExtra("addressDatas", datas.toString());
            setResult(200, intent);
        }
        isFromClickAddressItem = false;
        super.goBack();
    }

    /**
     * Always sends the account and country; the address fields, with isDefault forced to 1, are
     * added only when AppUtil.isNull does not report selectAddressData as empty.
     */
    private HashMap<String, Object> saveOrUpdateShippingAddressArg() {
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("accountId", App.getUserId_2());
        arg.put("countryId", App.getUserInfo().optString("country"));
        if (!AppUtil.isNull(selectAddressData)) {
            arg.put("id", selectAddressData.optString("id"));
            arg.put("contactFirstName", selectAddressData.optString("contactFirstName"));
            arg.put("contactLastName", selectAddressData.optString("contactLastName"));
            arg.put("telephone", selectAddressData.optString("telephone"));
            arg.put("addressInfo", selectAddressData.optString("addressInfo"));
            arg.put("cityId", selectAddressData.optLong("cityId"));
            arg.put("isDefault", 1);
            arg.put("mobile2", selectAddressData.optString("mobile2"));
            arg.put("district", selectAddressData.optString("district"));
            arg.put("area", selectAddressData.optString("area"));
        }
        return arg;
    }

    private HashMap<String, Object> setDefaultShippingAddressArg() {
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("accountId", App.getUserId_2());
        if (!AppUtil.isNull(selectAddressData)) {
            arg.put("id", selectAddressData.optString("id"));
        }
        return arg;
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        if (2 == what) {
            return HttpService.saveOrUpdateShippingAddress(saveOrUpdateShippingAddressArg());
        } else if (3 == what) {
            return HttpService.setDefaultShippingAddress(setDefaultShippingAddressArg());
        } else {
            // Every code other than 2 and 3, including 0, loads the list; the argument 2 is passed
            // as given.
            return HttpService.getShippingAddress(2);
        }
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        taskRunning = false;
        // Stops the spinner for every request code, including the default-address update.
        mSwipeRefreshLayout.setRefreshing(false);
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        if (result.isSuccess()) {
            // Only code 0 replaces datas from the server; other codes redraw the local datas,
            // which onClickDefaultView has already edited.
            if (what == 0) {
                JSONArray data = AppUtil.toJsonArray((String) result.payload);
                datas = data;
                mAddressListAdapter.refreshDatas(data);
            } else {
                mAddressListAdapter.refreshDatas(datas);
            }
            // The empty hint follows the adapter count after each successful request.
            showNoDataHint(mAddressListAdapter.getItemCount() == 0);
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(what, result);

    }

    /**
     * Sets the image, text and icon on every call; the flag alone decides whether the hint and its
     * add button are visible.
     */
    private void showNoDataHint(boolean flag) {
        noDatasImg.setImageResource(R.drawable.address_empty_image);
        noDatasHandleTxt.setVisibility(flag ? View.VISIBLE : View.GONE);
        noDatasHandleTxt.setText(id2String(R.string.address_list_add));
        noDatasHandleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.md_btn_add, 0, 0, 0);
        noDatasLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both add paths use request code 300, and a result of 200 from either one reloads the
        // list.
        if (requestCode == 300 && resultCode == 200) {
            refreshData();
        }
    }

    /**
     * Marks the tapped address as default locally before the request, e.g. ids a, b, c with b
     * tapped become isDefault 0, 1, 0; each entry in datas must be a JSON object.
     */
    @Override
    public void onClickDefaultView(JSONObject jo) {
        selectAddressData = jo;
        for (int i = 0; i < datas.length(); i++) {
            JSONObject j = datas.optJSONObject(i);
            if (j.optString("id").equals(jo.optString("id"))) {
                addKeyValue2JsonObject(j, "isDefault", 1);
            } else {
                addKeyValue2JsonObject(j, "isDefault", 0);
            }
        }
        mAddressListAdapter.notifyDataSetChanged();
        executeWeb(3, null);
    }

    @Override
    public void onClickItemView(JSONObject jo) {
        // Taps only act in pick mode, and an address whose addressCanUse is false or missing is
        // ignored.
        if (pickMode) {
            if (!jo.optBoolean("addressCanUse")) {
                return;
            }
            isFromClickAddressItem = true;
            pickData = jo;
            mAddressListAdapter.notifyDataSetChanged();
            // The 200 ms delay lets the redrawn selection show before the result is set and the
            // screen closes.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("data", pickData.toString());
                    data.putExtra("addressDatas", datas.toString());
                    setResult(200, data);
                    goBack();
                }
            }, 200);
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The screen name is fixed, unlike the message list, which builds it from its title.
        properties.put("$screen_name", "AddressList");
        return properties;
    }
}
