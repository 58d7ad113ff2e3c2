/*
 * A full-screen dialog, animated in from the bottom, lets the user pick an address at three
 * levels: city, district and area. Each level has a tab above one shared list. Cities come from
 * the caller. Picking a city or a district starts a network task (id 20 or 30), and taskDone turns
 * its result into the next list and tab. Picking an area, or submitting custom text, reports the
 * choice through AddressListener and closes the dialog. When an existing address is passed in,
 * onCreate preselects its city and chains a district request and then an area request to restore
 * the matching rows. pickFlag, the select* objects and isSelectAgain are shared between the click
 * handlers and taskDone, and they decide which list shows, which row is checked and whether a
 * result moves on to the next tab.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ViewHolder;
import com.android.widgets.CustomListView;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the tab and close views, and as the TaskDelegate passed along
 * with its district and area requests.
 */
public class DialogSelectAddress extends Dialog implements TaskDelegate, View.OnClickListener{

    private BaseT baseT;
    /**
     * The address to restore. When it is not null, onCreate fills the tabs from its cityName,
     * district and area, chains requests that preselect matching rows, and the close button
     * reports without needing a new pick.
     */
    private JSONObject addressInfo;
    private AddressAdapter mAddressAdapter;
    /**
     * City rows as key/value objects; a row with key "-1" is the custom entry.
     */
    private JSONArray citys;
    /**
     * Text that isSelected compares with row values when the active tab has no selection object;
     * onCreate replaces it with the stored district or area for tabs other than 10.
     */
    private String content;
    /**
     * The active tab: 10 city, 11 district, 12 area. It decides which selection rows are checked
     * against and which level a row tap fills.
     */
    private int pickFlag;
    private AddressListener mAddressListener;
    private JSONObject selectCity;
    private JSONObject selectDistrict;
    private JSONObject selectArea;
    /**
     * Rebuilt by setupAreas and setupDistricts from each response, with any "-1" custom rows moved
     * to the front.
     */
    private JSONArray areas;
    private JSONArray districts;
    /**
     * When true as an area response arrives during a restore, the dialog switches to the area tab
     * once and the flag is cleared.
     */
    private boolean areatag;
    /**
     * Set by row taps so that the next taskDone treats its list as a fresh pick and advances a
     * tab, instead of matching rows against addressInfo; it is cleared once used.
     */
    private boolean isSelectAgain;
    private JSONObject selectData;
    /**
     * Values used: 205 after districts, 305 after areas and 405 for custom text; it is passed as
     * the flag to onShowAddress.
     */
    private int showFlag;//通过哪个选项卡改变地址
    private JSONObject customData;
    private JSONObject customAreaData;
    private JSONObject customDistrictData;
    /**
     * Suffixes placed after the select prompt on the district and area tabs; they stay empty
     * unless the base data has addressInteractiveInfo.
     */
    private String cityHint="";
    private String districtHint="";
    private String areaHint="";

    CustomListView mAddressListView;
    TextView firstAddressTxt;
    TextView secondAddressTxt;
    TextView thirdAddressTxt;
    ProgressBar mProgressBar;

    /**
     * The selectCity argument is stored in selectData, not in the selectCity field, which onCreate
     * sets from addressInfo or a city tap sets later. flag becomes the starting tab.
     */
    public DialogSelectAddress(JSONObject addressInfo, BaseT baseT,JSONArray city,
                               String content, AddressListener addressListener,
                               JSONObject selectCity,int flag) {
        super(baseT, R.style.dialog);
        this.addressInfo=addressInfo;
        this.baseT=baseT;
        this.citys=city;
        this.selectData =selectCity;
        this.mAddressListener=addressListener;
        this.pickFlag=flag;
        this.content=content;
        // With dimAmount 0, the FLAG_DIM_BEHIND added below stays set but dims nothing.
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.dimAmount = 0;
        getWindow().setAttributes(wlmp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_address);
        mAddressListView = (CustomListView) findViewById(R.id.address_listview);
        firstAddressTxt=(TextView) findViewById(R.id.first_address_txt);
        secondAddressTxt=(TextView) findViewById(R.id.second_address_txt);
        thirdAddressTxt=(TextView) findViewById(R.id.third_address_txt);
        mProgressBar=(ProgressBar) findViewById(R.id.progress_round_img);
        findViewById(R.id.dialog_close).setOnClickListener(this);
        findViewById(R.id.blank_view).setOnClickListener(this);
        findViewById(R.id.first_address_txt).setOnClickListener(this);
        findViewById(R.id.second_address_txt).setOnClickListener(this);
        findViewById(R.id.third_address_txt).setOnClickListener(this);

        View view = findViewById(R.id.root_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_round_img);
        // The root view covers the screen width and the height less the status bar; for example, a
        // 1920 screen with a 60 status bar gives 1860.
        int screenWidth=DeviceInfo.getScreenWidth(baseT);
        final int screenHeight=DeviceInfo.getScreenHeight(baseT)-DeviceInfo.getStatusBarHeight(baseT);
        view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,screenHeight));
        if(!AppUtil.isNull(addressInfo)){
            baseT.showView(firstAddressTxt);
            baseT.showView(secondAddressTxt);
            baseT.showView(thirdAddressTxt);
            firstAddressTxt.setText(addressInfo.optString("cityName"));
            secondAddressTxt.setText(addressInfo.optString("district"));
            thirdAddressTxt.setText(addressInfo.optString("area"));
            // Tab 10 keeps the content passed in; tab 11 restores by district name, and any other
            // tab restores by area name.
            if (pickFlag != 10) {
                if (pickFlag == 11) {
                    content =addressInfo.optString("district");
                } else {
                    content=addressInfo.optString("area");
                }
            }
            // Matches cityId against row keys; if no row matches, selectCity stays null.
            String cityKey = addressInfo.optString("cityId");
            for (int i = 0; citys != null && i < citys.length(); i++) {
                JSONObject city = citys.optJSONObject(i);
                if (city.optString("key").equals(cityKey)) {
                    selectCity = city;
                    break;
                }
            }
            // Starts the restore chain: districts for this city, whose taskDone then requests the
            // areas of the matching district.
            fetchAddressData(10);
        }
        // The first list leaves out the "-1" city row, which is held in customData; a later tap on
        // the first tab refills the list from the whole citys array.
        JSONArray tempArray=new JSONArray();
        for (int i=0;citys!=null&&i<citys.length();i++){
            if("-1".equals(citys.optJSONObject(i).optString("key"))){

                customData =citys.optJSONObject(i);
            }else {
                tempArray.put(citys.optJSONObject(i));
            }
        }
        mAddressAdapter=new AddressAdapter(baseT);
        mAddressAdapter.fillNewData(tempArray);
        mAddressListView.setAdapter(mAddressAdapter);
        // This local shadows the addressInfo field for the rest of the method and only supplies
        // the tab hints.
        final JSONObject addressInfo=App.getInstance().getBaseData().optJSONObject("addressInteractiveInfo");
        if(!AppUtil.isNull(addressInfo)){
            cityHint=addressInfo.optString("cityTip");
            districtHint=addressInfo.optString("districtTip");
            areaHint=addressInfo.optString("areaTip");
        }
    }

    /**
     * Goes through performClick so the full onClick handling for that tab runs; any value other
     * than 10 or 11 opens the area tab.
     */
    public void clickBtn(int tabFlag){
          if(tabFlag == 10){
            firstAddressTxt.performClick();
        }else if(tabFlag == 11){
            secondAddressTxt.performClick();
        } else {
              thirdAddressTxt.performClick();
        }
    }

    public void setAreatag(boolean areatag) {
        this.areatag = areatag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_address_txt:
                pickFlag=10;
                mAddressAdapter.fillNewData(citys);
                updateBtnState(firstAddressTxt,secondAddressTxt,thirdAddressTxt);
                break;
            case R.id.second_address_txt:
                pickFlag=11;
                mAddressAdapter.fillNewData(districts);
                updateBtnState(secondAddressTxt,firstAddressTxt,thirdAddressTxt);
                break;
            case R.id.third_address_txt:
                pickFlag=12;
                // Finds the area row whose value equals the third tab's text. Each mismatch clears
                // selectArea and a match stops the loop, so with areas [A, B] and text B, A clears
                // it and B sets it. With no areas, selectArea keeps its value.
                for(int i=0;areas!=null&&i<areas.length();i++){
                    JSONObject areaObj=areas.optJSONObject(i);
                    if(baseT.tvTxt(thirdAddressTxt).equals(areaObj.optString("value"))){
                        selectArea=areaObj;
                        break;
                    }else {
                        selectArea=null;
                    }
                }
                mAddressAdapter.fillNewData(areas);
                updateBtnState(thirdAddressTxt,firstAddressTxt,secondAddressTxt);
                break;
            case R.id.blank_view:
                dismiss();
                break;
            case R.id.dialog_close:
                // Without a new pick after a restore, the current state is reported as it is;
                // otherwise a report goes out only once a city is chosen, and isSelectAgain is
                // reset.
                if(!AppUtil.isNull(addressInfo)&&!isSelectAgain){
                    if(selectCity!=null&&mAddressListener!=null){
                        // Tab text that still holds the select prompt is sent as an empty string.
                        mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                    }
                }else {
                    if(selectCity!=null){
                        isSelectAgain=false;
                        if(mAddressListener!=null){
                            mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                    baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                        }
                    }
                }
                dismiss();
                break;
        }
        // Runs for every click, including the blank area and the close button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * btn1 is drawn as the active tab, in orange with an orange circle; the other two are drawn in
     * gray.
     */
    private void updateBtnState(TextView btn1,TextView btn2,TextView btn3){
          btn1.setTextColor(baseT.getResources().getColor(R.color.orange));
          btn1.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.circle_orange,0,0,0);
          btn2.setTextColor(baseT.getResources().getColor(R.color.color_gray_66));
          btn2.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.circle_color66,0,0,0);
          btn3.setTextColor(baseT.getResources().getColor(R.color.color_gray_66));
          btn3.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.circle_color66,0,0,0);
    }

    /**
     * Without network nothing is sent and no progress shows.
     */
    private void executeTask(final int taskId, Object... extra) {
        if (baseT.isNetOk()) {
            baseT.showView(mProgressBar);
            SimpleOperation.execute(this, baseT, taskId,null, extra);
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        HttpResult result = null;
        if (20==taskId) {
            result= HttpService.getDistricts(App.getUserInfo().optString("country"),selectCity.optString("key"),selectCity.optBoolean("tag"));
        } else {
            result = HttpService.getAreas(App.getUserInfo().optString("country"),selectDistrict.optString("key"),selectDistrict.optBoolean("tag"));
        }
        return result;
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // The tabs are re-enabled first, undoing fetchAddressData, whatever the outcome.
        updateTabClickStatus(true);
        baseT.hideView(mProgressBar, true);
        // A null result returns before baseT.taskDone is called.
        if (result == null) {
            baseT.toast(BaseT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // seats is the raw payload, used below only to decide whether the dialog closes at
            // once.
            JSONArray seats= AppUtil.toJsonArray((String) result.payload);
            if (20==taskId) {
                setupDistricts(AppUtil.toJsonArray((String) result.payload));
                // A new district list drops the old district choice.
                selectDistrict=null;
                // Fresh pick: move to the district tab, show the prompt with its hint and list the
                // districts.
                if(AppUtil.isNull(addressInfo)||isSelectAgain){
                    if (pickFlag!= 11) {
                        pickFlag = 11;
                    }
                    baseT.showView(secondAddressTxt);
                    secondAddressTxt.setText(String.format("%s %s",baseT.id2String(R.string.product_detail_select),districtHint));
                    updateBtnState(secondAddressTxt,firstAddressTxt,thirdAddressTxt);
                    mAddressAdapter.fillNewData(districts);
                    isSelectAgain=false;
                }else {
                    // Restore: select the district named in addressInfo and request its areas;
                    // each matching row starts a request.
                    for(int i=0;districts!=null&&i<districts.length();i++){
                        JSONObject districtObj=districts.optJSONObject(i);
                        if(districtObj.optString("value").equals(addressInfo.optString("district"))){
                            selectDistrict=districtObj;
                            fetchAddressData(11);
                        }
                    }
                }
                if(!AppUtil.isNull(seats)){
                    // If the only row has seatId "-1", or AppUtil.isNull reports the payload as
                    // null, the city is reported with flag 205 and the dialog closes.
                    if(seats.length()==1&&"-1".equals(seats.optJSONObject(0).optString("seatId"))){
                        showFlag=205;
                        if(mAddressListener!=null){
                            mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                    baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                        }
                        dismiss();
                    }
                }else {
                    showFlag=205;
                    if(mAddressListener!=null){
                        mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                    }
                    dismiss();
                }
            } else if (30==taskId) {
                setupAreas(AppUtil.toJsonArray((String) result.payload));
                // Fresh pick: move to the area tab through showArea.
                if(AppUtil.isNull(addressInfo)||isSelectAgain){
                    if (pickFlag!= 12) {
                        pickFlag = 12;
                    }
                    showArea();
                    isSelectAgain=false;
                }else {
                    // No break here, so when several rows match, the last one is selected.
                    for(int i=0;areas!=null&&i<areas.length();i++){
                        JSONObject areaObj=areas.optJSONObject(i);
                        if(areaObj.optString("value").equals(addressInfo.optString("area"))){
                            selectArea=areaObj;
                        }
                    }
                    // When the stored area names no row, it is kept as inputText on the first row,
                    // which setupAreas makes the "-1" custom row when one exists, so
                    // fillConvertView shows it in the custom field.
                    if(selectArea==null){
                        if(areas!=null&&areas.length()>0){
                            baseT.addKeyValue2JsonObject(areas.optJSONObject(0),"inputText",addressInfo.optString("area"));
                        }
                    }
                    if(areatag){
                        areatag=false;
                        pickFlag=12;
                        mAddressAdapter.fillNewData(areas);
                        updateBtnState(thirdAddressTxt,firstAddressTxt,secondAddressTxt);
                    }
                }
                if(!AppUtil.isNull(seats)){
                    // Same early close as for districts, with flag 305.
                    if(seats.length()==1&&"-1".equals(seats.optJSONObject(0).optString("seatId"))){
                        showFlag=305;
                        if(mAddressListener!=null){
                            mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                    baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                        }
                        dismiss();
                    }
                }else {
                    showFlag=305;
                    if(mAddressListener!=null){
                        mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                    }
                    dismiss();
                }
            }
        } else {
            // On server failure returnMsg is toasted and no list changes.
            baseT.toast(result.returnMsg);
        }
        // Reached on success and on failure, but not for a null result.
        baseT.taskDone(taskId, result);
    }

    /**
     * Needs areas to be non-null; an empty list hides the area tab instead of showing an empty
     * list.
     */
    private void showArea(){
        if (areas.length() == 0) {
            baseT.hideView(thirdAddressTxt,true);
            return;
        }
        baseT.showView(thirdAddressTxt);
        thirdAddressTxt.setText(String.format("%s %s",baseT.id2String(R.string.product_detail_select),areaHint));
        updateBtnState(thirdAddressTxt,firstAddressTxt,secondAddressTxt);
        mAddressAdapter.fillNewData(areas);
    }

    /**
     * A null payload keeps the previous list, and a null selectCity clears it. Rows map seatId to
     * key, name to value and isCustomSeatArea to tag. Each "-1" row is inserted at index 0, so [a,
     * -1, b] becomes [-1, a, b], and with two such rows the later one ends up first.
     */
    private void setupDistricts(JSONArray districts) {
        if(districts==null){
            return;
        }
        if(selectCity==null){
            this.districts=null;
            return;
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONObject item = null;
        if (districts != null) {
            for (int i = 0; i < districts.length(); i++) {
                JSONObject obj = districts.optJSONObject(i);
                item = new JSONObject();
                baseT.addKeyValue2JsonObject(item, "key", obj.optString("seatId"));
                baseT.addKeyValue2JsonObject(item, "value",obj.optString("name"));
                baseT.addKeyValue2JsonObject(item, "tag",obj.optString("isCustomSeatArea"));
                if("-1".equals(item.optString("key"))){
                    items.add(0,item);
                }else {
                    items.add(item);
                }
            }
        }
        this.districts = new JSONArray();
        for (JSONObject act : items) {
            this.districts.put(act);
        }
    }

    /**
     * areas stays null until an area response is parsed.
     */
    public boolean isAreaDatasEmpty(){
        return AppUtil.isNull(areas);
    }

    /**
     * Works like setupDistricts but maps areaId and sets no tag; a null payload keeps the previous
     * areas.
     */
    private void setupAreas(JSONArray areas) {
        if(areas==null){
            return;
        }
        List<JSONObject> items = new ArrayList<JSONObject>();
        JSONObject item = null;
        if (areas != null) {
            for (int i = 0; i < areas.length(); i++) {
                JSONObject obj = areas.optJSONObject(i);
                item = new JSONObject();
                baseT.addKeyValue2JsonObject(item, "key", obj.optString("areaId"));
                baseT.addKeyValue2JsonObject(item, "value",obj.optString("name"));
                if("-1".equals(item.optString("key"))){
                    items.add(0,item);
                }else {
                    items.add(item);
                }
            }
        }
        this.areas = new JSONArray();
        for (JSONObject act : items) {
            this.areas.put(act);
        }
    }

    private class AddressAdapter extends JsonArrayAdapter {
        public AddressAdapter(Activity context) {
            super(context);
            this.context= context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and fillConvertView then resets the row's views for the
            // new data.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_address_new, null);
            }
            JSONObject each = (JSONObject) getItem(position);
            fillConvertView(convertView, each);
            return convertView;
        }
    }

    public void fillConvertView(View convertView, final JSONObject each) {
        TextView address_txt = (TextView)ViewHolder.get(convertView, R.id.address_txt);
        final RadioButton mRadioBtn = (RadioButton)ViewHolder.get(convertView, R.id.rb);
        final EditText customAddressEt=(EditText)ViewHolder.get(convertView,R.id.custom_address_et);
        final ImageView addAddressImg=(ImageView)ViewHolder.get(convertView,R.id.add_custom_address_img);
        LinearLayout normalLayout=(LinearLayout)ViewHolder.get(convertView,R.id.normal_address_layout);
        LinearLayout customLayout=(LinearLayout)ViewHolder.get(convertView,R.id.custom_address_layout);

        customAddressEt.setHint(baseT.id2String(R.string.address_detail_option_not_exist));
        if("-1".equals(each.optString("key"))){
            baseT.showView(customLayout);
            baseT.hideView(normalLayout,true);
            // Only when restoring: a row without inputText shows an empty field and the add icon,
            // and a row with inputText shows that text and the checked icon.
            if(!AppUtil.isNull(addressInfo)){
                if(StringUtils.isBlank(each.optString("inputText"))){
                    customAddressEt.setText(each.optString(""));
                    addAddressImg.setImageResource(R.drawable.add_new_address);
                }else {
                    customAddressEt.setText(each.optString("inputText"));
                    addAddressImg.setImageResource(R.drawable.radio_on);
                }
                addAddressImg.setPadding(0,0,baseT.getDimen(R.dimen.common_8),0);
            }
        }else {
            baseT.showView(normalLayout);
            baseT.hideView(customLayout,true);
        }

        address_txt.setText(each.optString("value"));
        // The row is checked if it matches the active tab's selection or, with no selection, if
        // its value equals content.
        boolean isSelected;
        if (pickFlag== 10) {
            isSelected = isSelected(selectCity,each);
        }
        else if (pickFlag== 11) {
            isSelected = isSelected(selectDistrict,each);
        }
        else {
            isSelected = isSelected(selectArea,each);
        }
        mRadioBtn.setChecked(isSelected);


        // Swaps the add icon for a done icon, without right padding, once the text is non-blank,
        // and swaps back when it is cleared.
        customAddressEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(StringUtils.isNotBlank(s.toString())){
                    addAddressImg.setImageResource(R.drawable.add_address_done);
                    addAddressImg.setPadding(0,0,0,0);
                }else {
                    addAddressImg.setImageResource(R.drawable.add_new_address);
                    addAddressImg.setPadding(0,0,baseT.getDimen(R.dimen.common_8),0);
                }
            }
        });

        // Acts only on non-blank text: marks the row, sets flag 405, reports and closes. On tab 11
        // the text becomes the district, the area tab is hidden and selectDistrict is cleared; on
        // tab 12 the text becomes the area and selectArea is cleared.
        addAddressImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtils.isNotBlank(baseT.etTxt(customAddressEt))){
                    addAddressImg.setImageResource(R.drawable.radio_on);
                    addAddressImg.setPadding(0,0,baseT.getDimen(R.dimen.common_8),0);
                    selectData=each;
                    mAddressAdapter.notifyDataSetChanged();
                    showFlag=405;
                    if(pickFlag==11){
                        customDistrictData=each;
                        secondAddressTxt.setText(baseT.etTxt(customAddressEt));
                        thirdAddressTxt.setText(String.format("%s %s",baseT.id2String(R.string.product_detail_select),areaHint));
                        baseT.hideView(thirdAddressTxt,true);
                        selectDistrict=null;
                    }else if(pickFlag==12){
                        customAreaData=each;
                        thirdAddressTxt.setText(baseT.etTxt(customAddressEt));
                        selectArea=null;
                    }
                    if(selectCity!=null&&mAddressListener!=null){
                        mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                    }
                    dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The checked state is captured when the row is bound and used by the tap handler.
        final boolean finalIsSelected = isSelected;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap acts on an unchecked row, or on a checked one that is the list's only row,
                // so a single option can be taken again.
                if(!finalIsSelected||(mAddressAdapter!=null&&mAddressAdapter.getDatas()!=null&&mAddressAdapter.getDatas().length()==1&&finalIsSelected)){
                    selectData=each;
                    customAddressEt.setText("");
                    mAddressAdapter.notifyDataSetChanged();
                    // Marks a fresh pick so the response from fetchAddressData below advances to
                    // the next tab.
                    isSelectAgain=true;
                    // A new city clears and hides the area tab and tells the listener before
                    // districts are fetched.
                    if(pickFlag == 10){
                        selectCity=each;
                        firstAddressTxt.setText(selectCity.optString("value"));
                        thirdAddressTxt.setText("");
                        baseT.hideView(thirdAddressTxt,true);
                        if(mAddressListener!=null){
                            mAddressListener.onFetchWayToTakingPackage(selectCity);
                        }
                    }else if(pickFlag == 11){
                        selectDistrict=each;
                        secondAddressTxt.setText(selectDistrict.optString("value"));
                        customAddressEt.setText("");
                        // Highlights the area tab ahead of the area request.
                        updateBtnState(thirdAddressTxt,firstAddressTxt,secondAddressTxt);
                    }else if(pickFlag == 12){
                        // An area pick ends the flow: report and close.
                        selectArea=each;
                        customAddressEt.setText("");
                        thirdAddressTxt.setText(selectArea.optString("value"));
                        if(selectCity!=null&&mAddressListener!=null){
                            mAddressListener.onShowAddress(selectCity,baseT.tvTxt(secondAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(secondAddressTxt),
                                    baseT.tvTxt(thirdAddressTxt).contains(baseT.id2String(R.string.product_detail_select))?"":baseT.tvTxt(thirdAddressTxt),showFlag,selectDistrict,selectArea);
                        }
                        dismiss();
                    }
                    // 10 fetches districts and 11 fetches areas; 12 fetches nothing.
                    fetchAddressData(pickFlag);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Key equality decides when a selection exists; otherwise the row's value is compared with
     * content. For example, with no selection, content "X" and row value "X", the result is true.
     * A null row is never selected.
     */
    private boolean isSelected(JSONObject js,JSONObject each) {
        if ((js!=null&&each!=null)&&each.optString("key").equals(js.optString("key"))) {
            return true;
        }
        if(js==null&&each!=null){
            if(each.optString("value").equals(content)){
                return true;
            }
        }
        return false;
    }

    /**
     * district and area are the tab texts, empty while the tabs show the prompt; flag is showFlag
     * at the time of the call.
     */
    public interface AddressListener {
        void onShowAddress(JSONObject city, String district, String area,int flag,JSONObject districtData,JSONObject areaData);
        void onFetchWayToTakingPackage(JSONObject city);
    }

    /**
     * Maps a tab to the request for the level below it: 10 gives task 20 (districts) and 11 gives
     * task 30 (areas). When a request is sent, tabs stay unclickable until taskDone runs.
     */
    private void fetchAddressData(int type){
        // Any other type does nothing.
        if(type==10){
            executeTask(20);
            // With no network, executeTask sent nothing, so the tabs are left clickable.
            updateTabClickStatus(!baseT.isNetOk());
        }else if(type==11){
            executeTask(30);
            updateTabClickStatus(!baseT.isNetOk());
        }
    }

    private void updateTabClickStatus(boolean isClickable){
        firstAddressTxt.setClickable(isClickable);
        secondAddressTxt.setClickable(isClickable);
        thirdAddressTxt.setClickable(isClickable);
    }
}
