/*
 * Shows the tracking details for one parcel, whose number comes from the "expressNo" intent extra.
 * onCreate binds the views and starts two requests. Task 1 loads the parcel's track data and task
 * 2 loads its late-delivery compensation data, both built in doTask and handled in taskDone. The
 * task-1 result fills detailObj and the section updaters, which cache sub-objects in fields. Click
 * handlers, dialog callbacks and onMapReady later read those fields, and most actions also log an
 * analytics event through doLogisticsSensorsTask with the parcel's status text. Returning from the
 * claim screen with result 200 reloads task 1.
 */
package com.jaldalio.lite.t.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.widgets.CustomListView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.TrackInfoAdapter;
import com.jaldalio.lite.t.dialog.DialogLogisticsLateDelivery;
import com.jaldalio.lite.t.dialog.DialogLogisticsPickupStation;
import com.jaldalio.lite.t.dialog.DialogLogisticsProductList;
import com.jaldalio.lite.t.dialog.PhonesAlert;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity is the callback target for the track list items, both logistics dialogs, Sensors
 * Data screen tracking, the Google Maps fragment and every click listener set up in onCreate, so
 * all of those callbacks land in the methods below.
 */
public class PackageTrackDetailT extends BaseT implements TrackInfoAdapter.OnItemClick, DialogLogisticsLateDelivery.LogisticsLateDeliveryListener, DialogLogisticsPickupStation.LogisticsPickupStationListener, ScreenAutoTracker, OnMapReadyCallback, View.OnClickListener {
    /**
     * Whole parsed payload of task 1. It stays null until that task succeeds, and onClick reads
     * customerServiceURL from it.
     */
    private JSONObject detailObj;
    /**
     * The sub-objects below are replaced on each successful task-1 result, and optJSONObject
     * leaves them null when a key is absent.
     */
    private JSONObject logisticsNoticeData;
    private JSONObject packageTrackItemVO;
    private JSONObject packageTrackOrderVO;
    /**
     * Set only when the payload has packageTrackItemSelfPickVO, so an earlier value survives a
     * reload that lacks it. It is read by updateSelfPick, the pickup and phone clicks and
     * onMapReady.
     */
    private JSONObject packageTrackItemStationVO;
    /**
     * Payload of task 2, passed to the late-delivery dialog.
     */
    private JSONObject deliveryCompensationData;
    private JSONObject appBannerVO;
    /**
     * True while the merged-parcel number list is expanded. The navi_layout click flips it.
     */
    private boolean isFold;
    private String expressNo;

    /**
     * Old express numbers of the parcels merged into this one. Like packageTrackItemStationVO, it
     * is only replaced when mergeDeliveryOrderVO is present.
     */
    private JSONArray combineParcelsExpresssNos;
    private JSONArray deliveryTraceList;
    private TrackInfoAdapter mTrackInfoAdapter;
    LinearLayout rootView;
    ImageView naviImg;
    TextView naviTxt;
    LinearLayout expressLayout;
    ImageView packageBannerImg;
    TextView noticeTitleTxt;
    TextView orderStatusTxt;
    TextView addressNameTxt;
    TextView expressNoTxt;
    TextView packageItemCountTxt;
    TextView combineParcelContentTxt;
    TextView combineParcelExpressNoTxt;
    ImageView selfPickupIconImg;
    TextView selfPickupContentTxt;
    TextView selfPickupBtnTxt;
    CustomListView mCustomListView;
    TextView deliveryCompensationContentTxt;
    LinearLayout selfPickLayout;
    TextView selfPickupLableTxt;
    TextView selfPickupSubTitleTxt;
    LinearLayout selfPickLocationLayout;
    TextView selfPickupNameTxt;
    TextView stationAlertMessageTxt;
    TextView selfPickLocationTxt;
    LinearLayout phoneLayout;
    ImageView phoneImg;
    TextView phoneTxt;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.logistics_package_track));
        hideViewId(R.id.navi_top_bottom_line, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_track_detail);

        rootView = (LinearLayout) findViewById(R.id.package_track_detail_layout);
        naviImg = (ImageView) findViewById(R.id.navi_img);
        naviTxt = (TextView) findViewById(R.id.navi_txt);

        expressLayout = (LinearLayout) findViewById(R.id.express_layout);

        packageBannerImg = (ImageView) findViewById(R.id.package_banner_img);
        noticeTitleTxt = (TextView) findViewById(R.id.notice_title_txt);
        orderStatusTxt = (TextView) findViewById(R.id.order_status_txt);

        addressNameTxt = (TextView) findViewById(R.id.adddress_name_txt);
        expressNoTxt = (TextView) findViewById(R.id.express_no_txt);
        packageItemCountTxt = (TextView) findViewById(R.id.package_item_count_txt);
        combineParcelContentTxt = (TextView) findViewById(R.id.combine_parcel_content_txt);
        combineParcelExpressNoTxt = (TextView) findViewById(R.id.combine_parcel_express_no_txt);
        selfPickupIconImg = (ImageView) findViewById(R.id.self_pickup_icon_img);
        selfPickupContentTxt = (TextView) findViewById(R.id.self_pickup_content_txt);
        selfPickupBtnTxt = (TextView) findViewById(R.id.self_pickup_btn);
        mCustomListView = (CustomListView) findViewById(R.id.track_list);
        deliveryCompensationContentTxt = (TextView) findViewById(R.id.delivery_compensation_content_txt);

        selfPickLayout = (LinearLayout) findViewById(R.id.self_pick_layout);
        selfPickupLableTxt = (TextView) findViewById(R.id.self_pick_lable_txt);
        selfPickupSubTitleTxt = (TextView) findViewById(R.id.self_pick_subtitle_txt);
        selfPickLocationLayout = (LinearLayout) findViewById(R.id.self_pick_location_layout);
        selfPickupNameTxt = (TextView) findViewById(R.id.self_pick_name_txt);
        stationAlertMessageTxt = (TextView) findViewById(R.id.station_alert_message_txt);
        selfPickLocationTxt = (TextView) findViewById(R.id.self_pick_location_txt);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        phoneImg = (ImageView) findViewById(R.id.phone_img);
        phoneTxt = (TextView) findViewById(R.id.phone_txt);

        findViewById(R.id.package_item_layout).setOnClickListener(this);
        findViewById(R.id.navi_layout).setOnClickListener(this);
        findViewById(R.id.logistic_notice_layout).setOnClickListener(this);
        findViewById(R.id.customer_service_layout).setOnClickListener(this);
        findViewById(R.id.package_banner_img).setOnClickListener(this);
        findViewById(R.id.track_pick_up_layout).setOnClickListener(this);
        findViewById(R.id.late_delivery_layout).setOnClickListener(this);
        findViewById(R.id.phone_layout).setOnClickListener(this);
        findViewById(R.id.self_pick_location_layout).setOnClickListener(this);

        initNaviHeadView();

        // expressNo must be read before the requests start, because doTask sends it in both.
        expressNo = getIntentString("expressNo");
        // The banner height is 2/9 of the screen width, using integer division first. For example,
        // a 1080 px width gives 1080 / 9 = 120, then 120 * 2 = 240 px.
        packageBannerImg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceInfo.getScreenWidth(this) / 9 * 2));
        // Ids 1 and 2 match the branches in doTask and taskDone. The second argument is null
        // because doTask ignores params for these ids.
        executeWeb(1, null);
        executeWeb(2, null);
        // The adapter must exist before updateDeliveryTraceInfo runs, because that method fills it
        // with the trace list.
        initView();
    }

    private void initView() {
        mTrackInfoAdapter = new TrackInfoAdapter(this);
        mCustomListView.setAdapter(mTrackInfoAdapter);
        mTrackInfoAdapter.setOnItemClick(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.package_item_layout://check 按钮
                if (isValidContext(this) && !AppUtil.isNull(packageTrackOrderVO)) {
                    new DialogLogisticsProductList(this, packageTrackOrderVO).show();
                }

                if (!AppUtil.isNull(packageTrackItemVO)) {
                    doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "Check");
                }

                break;
            case R.id.navi_layout: //View Parcels’ List按钮
                // Toggling and then redrawing keeps the label, the arrow and the list in step with
                // isFold.
                isFold = !isFold;
                updateExpressLayout(isFold);
                if (!AppUtil.isNull(packageTrackItemVO)) {
                    doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "ViewParcelsList");
                }

                break;
            case R.id.logistic_notice_layout:
                open(LogisticsTipsT.class, "content", logisticsNoticeData.optString("noticeContent"));
                if (!AppUtil.isNull(packageTrackItemVO)) {
                    doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "LogisticsTips");
                }
                break;
            case R.id.customer_service_layout: //客服中心
                if (!AppUtil.isNull(packageTrackItemVO)) {
                    doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "Customer Service");
                }

                HashMap<String, Object> param = new HashMap<>();
                // The customer service page opens in a web view, and the URL is passed under the
                // "url" key.
                param.put("url", detailObj.optString("customerServiceURL"));
                openWebView(param);
                break;
            case R.id.package_banner_img: //banner包裹图片
                // A tap before a banner has loaded does nothing and logs nothing. The analytics
                // label is the banner's title.
                if (!AppUtil.isNull(appBannerVO)) {
                    adTapHandler(appBannerVO);
                    if (!AppUtil.isNull(packageTrackItemVO) && !AppUtil.isNull(appBannerVO)) {
                        doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), appBannerVO.optString("title"));
                    }
                }
                break;
            case R.id.track_pick_up_layout: //pickUp按钮
                // The station dialog gets this activity as its listener, so its buttons call back
                // into btnClick and pickupStationClick.
                if (isValidContext(this) && !AppUtil.isNull(packageTrackItemStationVO)) {
                    new DialogLogisticsPickupStation(this, packageTrackItemStationVO, this).show();
                }

                if (!AppUtil.isNull(packageTrackItemVO)) {
                    doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "Address");
                }


                break;
            case R.id.late_delivery_layout: //晚到赔偿按钮
                if (isValidContext(this) && !AppUtil.isNull(deliveryCompensationData)) {
                    new DialogLogisticsLateDelivery(this, deliveryCompensationData, this).show();
                }
                if (!AppUtil.isNull(packageTrackItemVO)) {
                    doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "DeliveryCompensation");
                }
                break;
            case R.id.phone_layout://电话layout按钮
                // stationPhone may list several numbers separated by commas. For example,
                // "111,222" yields two entries, and each uses the number as both key and value.
                // The number the user picks is dialled through tel.
                String phones = packageTrackItemStationVO.optString("stationPhone");
                if (StringUtils.isNotBlank(phones)) {
                    String[] phones_ = phones.split(",");
                    JSONArray phoneArr = new JSONArray();
                    for (String mPhone : phones_) {
                        JSONObject mPhoneObj = new JSONObject();
                        addKeyValue2JsonObject(mPhoneObj, "key", mPhone);
                        addKeyValue2JsonObject(mPhoneObj, "value", mPhone);
                        phoneArr.put(mPhoneObj);
                    }

                    // The picker pops up anchored to the bottom of the root layout, and only while
                    // the activity context is still valid.
                    if (isValidContext(this))
                        new PhonesAlert(this, new PhonesAlert.PhoneBackListener() {
                            @Override
                            public void callBack(String phone) {

                                tel(phone);
                            }
                        }, phoneArr).showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
                break;

            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void updateExpressLayout(boolean isFold) {
        // When expanded, the list is rebuilt from scratch on every toggle. removeAllViews stops
        // repeated expansions from stacking duplicate rows. There is one grey TextView per old
        // express number, with 18 px top padding. A null array gives an empty list.
        if (isFold) {
            naviTxt.setText("Fold");
            naviImg.setRotation(180);
            showView(expressLayout);
            expressLayout.removeAllViews();
            for (int i = 0; combineParcelsExpresssNos != null && i < combineParcelsExpresssNos.length(); i++) {
                TextView mTextView = new TextView(this);
                mTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mTextView.setPadding(0, 18, 0, 0);
                mTextView.setText(combineParcelsExpresssNos.optString(i));

                mTextView.setTextColor(getResources().getColor(R.color.color_gray_66));
                expressLayout.addView(mTextView);
            }
        } else {
            // Collapsing restores the arrow's rotation and hides the list, but its rows stay in
            // place until the next expansion rebuilds them.
            naviTxt.setText("View Parcels’ List");
            naviImg.setRotation(0);
            hideView(expressLayout, true);
        }
    }

    private void updatePackageInfo(JSONObject data) {
        // Each section below is shown or hidden depending on whether its object is present. The
        // status and address fields are left unchanged when packageTrackItemVO is missing.
        logisticsNoticeData = data.optJSONObject("logisticsNotice");
        packageTrackItemVO = data.optJSONObject("packageTrackItemVO");
        packageTrackOrderVO = data.optJSONObject("packageTrackOrderVO");
        appBannerVO = data.optJSONObject("appBannerVO");

        //物流提示
        if (!AppUtil.isNull(logisticsNoticeData)) {
            showViewById(R.id.logistic_notice_layout);
            noticeTitleTxt.setText(logisticsNoticeData.optString("noticeTitle"));
        } else {
            hideViewId(R.id.logistic_notice_layout, true);
        }

        if (!AppUtil.isNull(packageTrackItemVO)) {
            orderStatusTxt.setText(packageTrackItemVO.optString("logisticStatusShow"));
            expressNoTxt.setText(String.format("%s %s", id2String(R.string.package_track_express_no), packageTrackItemVO.optString("expressNo")));
            addressNameTxt.setText(packageTrackItemVO.optString("address"));
        }

        //banner包裹图片
        if (!AppUtil.isNull(appBannerVO)) {
            showView(packageBannerImg);
            displayGifWithGlide(this, packageBannerImg, appBannerVO.optString("imageURL"));
        } else {
            hideView(packageBannerImg, true);
        }

        if (!AppUtil.isNull(packageTrackOrderVO)) {
            // The product count is formatted into a localized template. For example, a
            // productOrderCount of "3" fills that string's placeholder with 3.
            packageItemCountTxt.setText(String.format(id2String(R.string.package_track_items_in_the_package), packageTrackOrderVO.optString("productOrderCount")));
            addTextViewByIdAndStr(R.id.check_txt, packageTrackOrderVO.optString("buttonShow"));
        }

        // The caller passes detailObj itself as data, so this checks the same payload. The
        // customer service row appears only for a non-blank URL.
        if (StringUtils.isNotBlank(detailObj.optString("customerServiceURL"))) {
            showViewById(R.id.customer_service_layout);
        } else {
            hideViewId(R.id.customer_service_layout, true);
        }

    }

    private void updatePackageCombineInfo(JSONObject data) {
        // The combined-parcel card appears only when the server reports a merge.
        JSONObject mergeDeliveryOrderVO = data.optJSONObject("mergeDeliveryOrderVO");
        if (!AppUtil.isNull(mergeDeliveryOrderVO)) {
            combineParcelsExpresssNos = mergeDeliveryOrderVO.optJSONArray("oldExpressNos");
        }
        if (AppUtil.isNull(mergeDeliveryOrderVO)) {
            hideViewId(R.id.combine_parcel_layout, true);
        } else {
            showViewById(R.id.combine_parcel_layout);
            // otherCount is inserted as text. For example, "2" reads "...with your other 2 parcels
            // for a new parcel. The new", and the next line adds the new express number.
            combineParcelContentTxt.setText(String.format("This parcel has been combined with your other %s parcels for a new parcel. The new", mergeDeliveryOrderVO.optString("otherCount")));
            combineParcelExpressNoTxt.setText(String.format("%s %s", id2String(R.string.package_track_express_no), mergeDeliveryOrderVO.optString("newExpressNo")));
        }
    }

    private void updateDeliveryTraceInfo(JSONObject data) {
        // The trace list goes to the adapter first. notifyDataSetChanged is then posted to the
        // list view to run 200 ms later.
        deliveryTraceList = data.optJSONArray("deliveryTraceList");
        JSONObject packageTrackItemSelfPickVO = data.optJSONObject("packageTrackItemSelfPickVO");
        mTrackInfoAdapter.fillNewData(deliveryTraceList);
        mCustomListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTrackInfoAdapter.notifyDataSetChanged();
            }
        }, 200);
        // This must happen before taskDone calls updateSelfPick, which reads the field rather than
        // the payload.
        if (!AppUtil.isNull(packageTrackItemSelfPickVO))
            packageTrackItemStationVO = packageTrackItemSelfPickVO.optJSONObject("packageTrackItemStationVO");

        if (!AppUtil.isNull(packageTrackItemSelfPickVO)) {
            showViewById(R.id.track_pick_up_layout);
            selfPickupContentTxt.setText(packageTrackItemSelfPickVO.optString("content"));
            selfPickupBtnTxt.setText(packageTrackItemSelfPickVO.optString("buttonShow"));
        } else {
            hideViewId(R.id.track_pick_up_layout, true);
        }
    }

    private void updateSelfPick(JSONObject packageTrackItemStationVO) {
        // Visibility nests. The location block shows only with a non-empty stationName, and the
        // alert message inside it needs its own non-empty text. The subtitle and address show
        // together only when stationAddress is non-empty. The phone row needs stationPhone.
        if (AppUtil.isNull(packageTrackItemStationVO)) {
            hideView(selfPickLayout, true);
        } else {
            showView(selfPickLayout);
            if (StringUtils.isNotEmpty(packageTrackItemStationVO.optString("stationName"))) {
                showView(selfPickLocationLayout);
                if (StringUtils.isNotEmpty(packageTrackItemStationVO.optString("stationAlertMessage"))) {
                    showView(stationAlertMessageTxt);
                    stationAlertMessageTxt.setText(packageTrackItemStationVO.optString("stationAlertMessage"));
                } else {
                    hideView(stationAlertMessageTxt, true);
                }
            } else {
                hideView(selfPickLocationLayout, true);
            }

            selfPickupNameTxt.setText(packageTrackItemStationVO.optString("stationName"));

            if (StringUtils.isNotEmpty(packageTrackItemStationVO.optString("stationAddress"))) {
                showView(selfPickupSubTitleTxt);
                showView(selfPickLocationTxt);
                selfPickupSubTitleTxt.setText(packageTrackItemStationVO.optString("title"));
                selfPickLocationTxt.setText(packageTrackItemStationVO.optString("stationAddress"));
            } else {
                hideView(selfPickupSubTitleTxt, true);
                hideView(selfPickLocationTxt, true);
            }

            if (StringUtils.isNotEmpty(packageTrackItemStationVO.optString("stationPhone"))) {
                showView(phoneLayout);
                showView(phoneTxt);
                phoneTxt.setText(packageTrackItemStationVO.optString("stationPhone"));
            } else {
                hideView(phoneLayout, true);
                hideView(phoneTxt, false);
            }
        }
    }

    private void updateDeliveryCompensationInfo(JSONObject data) {
        // optBoolean returns false when the flag is missing, so the late-delivery row stays hidden
        // unless the server sends true.
        if (data.optBoolean("isCanDeliveryCompensation")) {
            showViewById(R.id.late_delivery_layout);
            deliveryCompensationContentTxt.setText(data.optString("compensationDeclare"));
        } else {
            hideViewId(R.id.late_delivery_layout, true);
        }
    }

    @Override
    public HttpResult doTask(int id, Object... params) throws Exception {
        if (1 == id) {
            return HttpService.getPackageTrackItem(expressNo);
        } else if (2 == id) {
            return HttpService.getCanDeliveryCompensation(expressNo);
        }
        return super.doTask(id, params);
    }

    @Override
    public void taskDone(int id, HttpResult hr) {
        if (hr == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (hr.isSuccess()) {
            if (1 == id) {
                detailObj = AppUtil.toJsonObject((String) hr.payload);
                // A payload that does not parse also returns early, which leaves every section as
                // it was and skips the base taskDone.
                if (AppUtil.isNull(detailObj)) return;
                // The order matters, because updateDeliveryTraceInfo sets
                // packageTrackItemStationVO, which updateSelfPick and the map check then read.
                updatePackageInfo(detailObj);
                updatePackageCombineInfo(detailObj);
                updateDeliveryTraceInfo(detailObj);
                updateSelfPick(packageTrackItemStationVO);
                SupportMapFragment mapFragment =
                        (SupportMapFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.map);
                //检查是否显示地图
                if (App.getInstance().getBaseData().optBoolean("showStationMap") && packageTrackItemStationVO != null && packageTrackItemStationVO.toString().contains("latitude") && packageTrackItemStationVO.toString().contains("longitude")) {
                    showViewById(R.id.map_layout);
                    mapFragment.getMapAsync(this);
                    // Clearing the fragment view's click listener leaves taps on the map to the
                    // map itself.
                    if (null != mapFragment && null != mapFragment.getView())
                        mapFragment.getView().setOnClickListener(null);
                } else {
                    hideViewId(R.id.map_layout, true);
                }
            } else if (2 == id) {
                // The parsed compensation object is kept for the late-delivery dialog opened from
                // onClick.
                deliveryCompensationData = AppUtil.toJsonObject((String) hr.payload);
                updateDeliveryCompensationInfo(deliveryCompensationData);

            }
        } else
            toast(hr.returnMsg);
        // The base handler runs for both success and server failure, but not after the early
        // returns above.
        super.taskDone(id, hr);
    }

    /**
     * 获取自动采集页面的地址
     *
     * @return 页面地址
     */
    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {

        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "PackageTrackDetail");
        return properties;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one itemClick uses for the claim screen. A result of 200
        // refetches only task 1, so the track sections redraw while the compensation data is kept.
        if (requestCode == 100 && resultCode == 200) {
            executeWeb(1, null);
        }
    }

    @Override
    public void itemClick(JSONObject jsonObject) {
        open(ClaimForLogisticsT.class, 100, "expressNo", expressNo);
    }

    @Override
    public void btnClick(JSONObject data, String btnCode) { //pickUp弹窗的按钮

        try {
            JSONObject parent = new JSONObject();
            parent.put("PackageTrackClick_ButtonName", btnCode);
            SensorsDataAPI.sharedInstance(this).track("PackageTrackClick", parent);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isValidContext(this) && !AppUtil.isNull(data)) {
            new DialogLogisticsPickupStation(this, data, this).show();
        }

        if (!AppUtil.isNull(packageTrackItemVO)) {
            doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), btnCode);
        }
    }

    @Override
    public void goCoupon() { //我的优惠券
        if (!AppUtil.isNull(packageTrackItemVO)) {
            doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "MyCoupons");
        }
    }

    @Override
    public void applyClaim() { //申请索赔
        if (!AppUtil.isNull(packageTrackItemVO)) {
            doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "ApplyForAClaim");
        }
    }

    @Override
    public void pickupStationClick() {//领取站点
        if (!AppUtil.isNull(packageTrackItemVO)) {
            doLogisticsSensorsTask(expressNo, packageTrackItemVO.optString("logisticStatusShow"), "Pick-upStation");
        }
    }

    /**
     * 控制地图显示
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // It relies on the latitude and longitude check in taskDone, since optDouble gives NaN for
        // a missing key. The marker uses the selected-station icon, and the camera centers on it
        // at zoom level 15.
        LatLng stationPosition = new LatLng(packageTrackItemStationVO.optDouble("latitude"), packageTrackItemStationVO.optDouble("longitude"));
        googleMap.addMarker(new MarkerOptions().position(stationPosition)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.station_selected)));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stationPosition, 15));

        // Enables the map toolbar, which offers navigation and directions shortcuts for the
        // marker.
        googleMap.getUiSettings().setMapToolbarEnabled(true);
    }
}
