/*
 * Keeps the address in one JSONObject, data, that the form reads from and writes to: fillForm and
 * showCity copy it into the views, and the picker callbacks and save copy changes back. The save
 * request and the returned result are built from it. Three background tasks share doTask and
 * taskDone, chosen by number: 0 loads the city list, 1 loads an existing address and 2 saves.
 * Starting the screen parses the "data" extra and fills the form. It then loads the address when
 * an id was passed and always loads the cities; a city tap before they arrive is held in
 * showCityDialog.
 */
package com.jaldalio.lite.t.m3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogSelectAddress;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds or edits a shipping address. AddressLT opens it with request code 300 (an edited row comes
 * as "data"), CartCheckOutT with 303 ("noAddressMode": the account has no address yet) and a
 * message about an address with its "shippingAddressId", loaded here. The city, district and area
 * are picked in DialogSelectAddress from the cities of the account's country. A save returns 200
 * with the saved address as "data", as the web address page does.
 */
public class AddressDT extends BaseT implements ScreenAutoTracker, DialogSelectAddress.AddressListener {
    EditText firstNameEt;
    EditText lastNameEt;
    EditText phoneEt;
    EditText phone2Et;
    EditText addressInfoEt;
    TextView cityTxt;
    CheckBox defaultCb;
    /**
     * The address being edited, with the keys of the list rows (cityShow is the city name).
     */
    private JSONObject data;
    /**
     * Cities in the picker's key/value/tag form, set by task 0 through setupCitys and null until
     * that task succeeds.
     */
    private JSONArray citys;
    /**
     * Set when the city field is tapped before the cities have arrived.
     */
    private boolean showCityDialog;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // The title says edit when the address already has an id or an id to load was passed; it
        // reads data, so onCreate sets data first.
        boolean edit = data.optLong("id") != 0 || StringUtils.isNotBlank(getIntentString("shippingAddressId"));
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(edit ? R.string.edit_address_txt : R.string.add_new_address_txt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        firstNameEt = (EditText) findViewById(R.id.address_first_name_et);
        lastNameEt = (EditText) findViewById(R.id.address_last_name_et);
        phoneEt = (EditText) findViewById(R.id.address_phone_et);
        phone2Et = (EditText) findViewById(R.id.address_phone2_et);
        addressInfoEt = (EditText) findViewById(R.id.address_info_et);
        cityTxt = (TextView) findViewById(R.id.address_city_txt);
        defaultCb = (CheckBox) findViewById(R.id.address_default_cb);
        TextView saveBtn = (TextView) findViewById(R.id.address_save_btn);
        firstNameEt.setHint(id2String(R.string.first_name_txt));
        lastNameEt.setHint(id2String(R.string.last_name_txt));
        phoneEt.setHint(id2String(R.string.phone_number_txt));
        phone2Et.setHint(id2String(R.string.other_phone_number_txt));
        addressInfoEt.setHint(id2String(R.string.street_address_txt));
        cityTxt.setHint(id2String(R.string.address_detail_select_your_city));
        defaultCb.setText(id2String(R.string.set_as_default_address_txt));
        saveBtn.setText(id2String(R.string.save_txt));
        cityTxt.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // Parsed before initNaviHeadView and fillForm, which both read it.
        data = AppUtil.toJsonObject(getIntentString("data"));
        initNaviHeadView();
        fillForm();
        // Only a caller that passes an address id loads the detail; task 1 then replaces data and
        // refills the form.
        if (StringUtils.isNotBlank(getIntentString("shippingAddressId"))) {
            executeWeb(1, DEFAULT_TASK_TEXT);
        }
        executeWeb(0, null);
    }

    private void fillForm() {
        firstNameEt.setText(data.optString("contactFirstName"));
        lastNameEt.setText(data.optString("contactLastName"));
        phoneEt.setText(data.optString("telephone"));
        phone2Et.setText(data.optString("mobile2"));
        addressInfoEt.setText(data.optString("addressInfo"));
        // The first address of the account becomes the default.
        defaultCb.setChecked(data.optLong("isDefault") == 1 || getIntentBoolean("noAddressMode"));
        showCity();
    }

    /**
     * City, district and area joined by spaces, blank parts skipped.
     */
    private void showCity() {
        StringBuilder text = new StringBuilder();
        // For cityShow "A", a blank district and area "C" the text is "A C"; with all three blank
        // the text is empty and the field shows its hint.
        for (String part : new String[]{data.optString("cityShow"), data.optString("district"), data.optString("area")}) {
            if (StringUtils.isNotBlank(part)) {
                text.append(text.length() == 0 ? "" : " ").append(part);
            }
        }
        cityTxt.setText(text.toString());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.address_city_txt:
                hideKb();
                // Without a city list the tap is remembered and the list is fetched again, this
                // time with task text; taskDone for task 0 then opens the picker.
                if (AppUtil.isNull(citys)) {
                    showCityDialog = true;
                    executeWeb(0, DEFAULT_TASK_TEXT);
                } else {
                    showCityDialog();
                }
                break;
            case R.id.address_save_btn:
                save();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * With a city chosen the dialog opens on it and loads its districts and areas.
     */
    private void showCityDialog() {
        JSONObject addressInfo = null;
        // A cityId of 0 or a missing cityId means no city chosen yet, and the picker then gets
        // null as its first argument.
        if (data.optLong("cityId") != 0) {
            addressInfo = new JSONObject();
            addKeyValue2JsonObject(addressInfo, "cityId", String.valueOf(data.optLong("cityId")));
            addKeyValue2JsonObject(addressInfo, "cityName", data.optString("cityShow"));
            addKeyValue2JsonObject(addressInfo, "district", data.optString("district"));
            addKeyValue2JsonObject(addressInfo, "area", data.optString("area"));
        }
        new DialogSelectAddress(addressInfo, this, citys, data.optString("cityShow"), this, null, 10).show();
    }

    @Override
    public void onShowAddress(JSONObject city, String district, String area, int flag, JSONObject districtData, JSONObject areaData) {
        // The city object is an item built by setupCitys, so key is the cityId and value its name;
        // cityId is stored as a string, which optLong in save and in the request builder still
        // reads as a number.
        addKeyValue2JsonObject(data, "cityId", city.optString("key"));
        addKeyValue2JsonObject(data, "cityShow", city.optString("value"));
        addKeyValue2JsonObject(data, "district", district);
        addKeyValue2JsonObject(data, "area", area);
        showCity();
    }

    @Override
    public void onFetchWayToTakingPackage(JSONObject city) {
        // A new city drops the district and area of the old one.
        onShowAddress(city, "", "", 0, null, null);
    }

    private void save() {
        // The city counts as chosen only when cityId is nonzero; the last name and the second
        // phone may stay empty.
        if (etIsNull(firstNameEt) || etIsNull(phoneEt) || etIsNull(addressInfoEt) || data.optLong("cityId") == 0) {
            toast(id2String(R.string.please_complete_the_address_txt));
            return;
        }
        hideKb();
        // The form is written into data before the request because both the request arguments and
        // the result handed back are built from data.
        addKeyValue2JsonObject(data, "contactFirstName", etTxt(firstNameEt));
        addKeyValue2JsonObject(data, "contactLastName", etTxt(lastNameEt));
        addKeyValue2JsonObject(data, "telephone", etTxt(phoneEt));
        addKeyValue2JsonObject(data, "mobile2", etTxt(phone2Et));
        addKeyValue2JsonObject(data, "addressInfo", etTxt(addressInfoEt));
        addKeyValue2JsonObject(data, "isDefault", defaultCb.isChecked() ? 1 : 0);
        executeWeb(2, DEFAULT_TASK_TEXT);
    }

    /**
     * The fields AddressLT sends for an address; a new address has no id.
     */
    private HashMap<String, Object> saveOrUpdateShippingAddressArg() {
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("accountId", App.getUserId_2());
        arg.put("countryId", App.getUserInfo().optString("country"));
        // The id key is sent only for a nonzero id, which makes the request an update of that
        // address.
        if (data.optLong("id") != 0) {
            arg.put("id", data.optString("id"));
        }
        arg.put("contactFirstName", data.optString("contactFirstName"));
        arg.put("contactLastName", data.optString("contactLastName"));
        arg.put("telephone", data.optString("telephone"));
        arg.put("addressInfo", data.optString("addressInfo"));
        // cityId and isDefault go as numbers and the other fields as strings, so a cityId held as
        // a string is converted here.
        arg.put("cityId", data.optLong("cityId"));
        arg.put("isDefault", data.optInt("isDefault"));
        arg.put("mobile2", data.optString("mobile2"));
        arg.put("district", data.optString("district"));
        arg.put("area", data.optString("area"));
        return arg;
    }

    /**
     * Cities in the picker's form: key (cityId), value (name), tag (isCustomCitySeat).
     */
    private JSONArray setupCitys(JSONArray source) {
        JSONArray items = new JSONArray();
        // A null source yields an empty array.
        for (int i = 0; source != null && i < source.length(); i++) {
            JSONObject obj = source.optJSONObject(i);
            JSONObject item = new JSONObject();
            addKeyValue2JsonObject(item, "key", obj.optString("cityId"));
            addKeyValue2JsonObject(item, "value", obj.optString("name"));
            addKeyValue2JsonObject(item, "tag", obj.optString("isCustomCitySeat"));
            items.put(item);
        }
        return items;
    }

    @Override
    public HttpResult doTask(int what, Object... params) throws Exception {
        // The task numbers match those used in onCreate, onClick and save; any other number,
        // including 0, loads the cities of the account's country.
        if (1 == what) {
            return HttpService.getShippingAddressDetail(getIntentString("shippingAddressId"));
        } else if (2 == what) {
            return HttpService.saveOrUpdateShippingAddress(saveOrUpdateShippingAddressArg());
        } else {
            return HttpService.getCitys(App.getUserInfo().optString("country"));
        }
    }

    @Override
    public void taskDone(int what, HttpResult result) {
        // Cleared first so that every path below, the early returns included, resets it.
        taskRunning = false;
        // DialogSelectAddress reports its district (20) and area (30) loads here too.
        if (what == 20 || what == 30) {
            // These go straight to the base handler, so none of the handling below applies to
            // them.
            super.taskDone(what, result);
            return;
        }
        // A null result only shows the generic error and returns before the base taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            String payload = (String) result.payload;
            if (1 == what) {
                // A reply that yields no object keeps the address from the "data" extra in the
                // form.
                JSONObject detail = AppUtil.toJsonObject(payload);
                if (!AppUtil.isNull(detail)) {
                    data = detail;
                    fillForm();
                }
            } else if (2 == what) {
                // The reply's address fields (or its bare id) complete the saved address.
                JSONObject saved = AppUtil.toJsonObject(payload);
                if (!AppUtil.isNull(saved)) {
                    mergeJSONData(data, saved);
                } else if (NumberUtils.toLong(StringUtils.trimToEmpty(payload)) != 0) {
                    addKeyValue2JsonObject(data, "id", NumberUtils.toLong(payload.trim()));
                }
                // Result code 200 carries the whole address back: the form's values plus whatever
                // the reply added.
                Intent intent = new Intent();
                intent.putExtra("data", data.toString());
                setResult(200, intent);
                goBack();
            } else {
                // Task 0 keeps the list, and a tap that came before it opens the picker now; the
                // flag is cleared first so a later reload does not reopen it.
                citys = setupCitys(AppUtil.toJsonArray(payload));
                if (showCityDialog) {
                    showCityDialog = false;
                    showCityDialog();
                }
            }
        } else {
            // Any failed task, the save included, only shows the server's message and leaves the
            // screen open.
            toast(result.returnMsg);
        }
        super.taskDone(what, result);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // The name under which the analytics auto-tracking reports this screen.
        properties.put("$screen_name", "AddressDetail");
        return properties;
    }
}
