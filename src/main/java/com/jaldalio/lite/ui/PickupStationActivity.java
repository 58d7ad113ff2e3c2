/*
 * Shows pickup stations as a list and as markers on a map, and lets the user pick one, phone it or
 * open directions to it. onCreate reads the stations and the current choice from intent extras,
 * puts the chosen station first and fills the list. Once the map is ready, it places the markers
 * and centres the camera, then checks location permission. With permission, it writes a distance
 * label into each station's JSON from the last known device location and refills the list. Tapping
 * a marker moves that station to the top and makes it the toolbar's navigation target. Tapping a
 * row returns that station to the caller with result code 200.
 */
package com.jaldalio.lite.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.android.util.AppUtil;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.android.widgets.CustomGridView;
import com.android.widgets.CustomListView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.adapter.SelfPickInfoItemsAdapter;
import com.jaldalio.lite.t.dialog.PhonesAlert;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PickupStationActivity extends BaseT
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, View.OnClickListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Camera zoom used when initMapLocation centres on a station.
     */
    private static final int DEFAULT_ZOOM = 10;
    private CoordinatorLayout.LayoutParams layoutParams;
    private PickupAdapter mAdapter;
    CustomListView mListView;
    LinearLayout pickupStationLayout;
    NestedScrollView scrollView;
    AppBarLayout appBarLayout;
    /**
     * Filled by initMapLocation; onMarkerClick walks it to reset every icon before highlighting
     * the tapped one.
     */
    private List<Marker> markers = new ArrayList();
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * Set from the fused provider's last location; cleared when permission is off so an old fix is
     * not kept.
     */
    private Location lastKnownLocation;
    /**
     * Null until onMapReady runs; updateLocationUI returns early while it is null.
     */
    private GoogleMap mMap;
    private boolean locationPermissionGranted;
    /**
     * Position of the last station without the selected id that has coordinates; the camera falls
     * back to it when no selected station is found.
     */
    private LatLng noSelectLocation;
    /**
     * Position of the selected station; the camera prefers it.
     */
    private LatLng selectLocation;
    /**
     * Scratch list for the marker-first order built in onMarkerClick.
     */
    private List<JSONObject> list = new ArrayList();
    /**
     * Order built in onCreate, with the passed-in selected station first.
     */
    private List<JSONObject> selectedFirstList = new ArrayList();
    /**
     * Station passed in as chosen; it drives the checked row, the highlighted marker and the
     * toolbar navigation target before any marker is tapped.
     */
    private JSONObject selectData;
    /**
     * Stations in intent order; markers and distance labels are built by iterating this array.
     */
    private JSONArray datas;
    /**
     * Selected-first list shown at start, also handed to every row's info-items adapter.
     */
    private JSONArray realDatas;
    /**
     * Station of the last tapped marker; while null, toolbar navigation uses selectData.
     */
    private JSONObject selectMarkerData;
    /**
     * Marker-first order from the last marker tap, null until a marker is tapped.
     */
    private JSONArray tempDatas;

    /**
     * Builds one list row per station JSON object, wiring the row, the navigation area and the
     * phone area to their own actions.
     */
    private class PickupAdapter extends JsonArrayAdapter {
        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            // Rows are recycled, so everything below must reset state left by an earlier station.
            if (view == null)
                view = mInflater.inflate(R.layout.map_pickup_station_cell, parent, false);

            TextView self_pick_name_txt = ViewHolder.get(view, R.id.self_pick_name_txt);
            TextView self_pick_distance_txt = ViewHolder.get(view, R.id.self_pick_distance_txt);

            LinearLayout time_layout = ViewHolder.get(view, R.id.time_layout);
            LinearLayout navi_layout = ViewHolder.get(view, R.id.navi_layout);
            TextView self_pick_location_txt = ViewHolder.get(view, R.id.self_pick_location_txt);
            LinearLayout phone_layout = ViewHolder.get(view, R.id.phone_layout);
            TextView phone_txt = ViewHolder.get(view, R.id.phone_txt);
            ImageView phone_img = ViewHolder.get(view, R.id.phone_img);
            CheckBox chekbox = ViewHolder.get(view, R.id.chekbox);
            CustomGridView gv_list = ViewHolder.get(view, R.id.gv_list);
            final JSONObject each = (JSONObject) getItem(position);
            self_pick_name_txt.setText(each.optString("name"));

            self_pick_location_txt.setText(each.optString("address"));

            final String phoneNumber = each.optString("phoneNumber");
            // distanceShow exists only after getDeviceLocation has written it, so the label stays
            // hidden until a location fix arrives.
            if (StringUtils.isNotEmpty(each.optString("distanceShow"))) {
                showView(self_pick_distance_txt);
                self_pick_distance_txt.setText(each.optString("distanceShow"));
            } else {
                hideView(self_pick_distance_txt, true);
            }
            if (StringUtils.isNotEmpty(each.optString("phoneNumber"))) {
                showView(phone_txt);
                phone_txt.setText(each.optString("phoneNumber"));
            } else {
                hideView(phone_txt, false);
            }
            // Navigation is offered only when the object's text contains both key names, the same
            // test initMapLocation uses to place a marker.
            if (each != null && each.toString().contains("longitude") && each.toString().contains("latitude")) {
                showView(navi_layout);
            } else {
                hideView(navi_layout, true);
            }
            // Cleared first because a recycled row may still be checked. Only the row whose id
            // matches selectData is then checked.
            chekbox.setChecked(false);
            if (selectData != null && selectData.optLong("id") == each.optLong("id")) {
                chekbox.setChecked(true);
            }
            displayGifWithGlide(PickupStationActivity.this, phone_img, each.optString("phoneImg"));
            // A recycled row still holds the previous station's lines, so they are removed before
            // the new ones are added.
            time_layout.removeAllViews();
            JSONArray contentShowArray = each.optJSONArray("contentShow");
            // The null test in the loop condition lets a station without contentShow produce no
            // lines.
            for (int j = 0; contentShowArray != null && j < contentShowArray.length(); j++) {
                String contentShow = (String) contentShowArray.opt(j);
                TextView tv = new TextView(PickupStationActivity.this);
                tv.setText(contentShow);
                tv.setTextColor(getResources().getColor(R.color.color_b3));
                time_layout.addView(tv);
            }
            // A fresh info-items adapter is made on each bind, given the selected-first array and
            // this station.
            SelfPickInfoItemsAdapter infoItemsAdapter = new SelfPickInfoItemsAdapter(PickupStationActivity.this, pickupStationLayout, realDatas, each, 2);
            gv_list.setAdapter(infoItemsAdapter);
            infoItemsAdapter.fillData(each.optJSONArray("stationInfoVOList"));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Result code 200 carries the chosen station as a JSON string under "data".
                    setResult(200, new Intent().putExtra("data", each.toString()));
                    goBack();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            navi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navi4GoogleMap(each);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            phone_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank number does nothing but tracking. Otherwise the number is split on
                    // commas, each part becoming a key/value pair with itself, so "111,222" offers
                    // two entries in the dialog.
                    if (StringUtils.isNotBlank(phoneNumber)) {
                        String[] phoneArr = phoneNumber.split(",");
                        JSONArray phones = new JSONArray();
                        for (String str : phoneArr) {
                            JSONObject phoneJson = new JSONObject();
                            addKeyValue2JsonObject(phoneJson, "key", str);
                            addKeyValue2JsonObject(phoneJson, "value", str);
                            phones.put(phoneJson);
                        }

                        // The dialog opens only while the activity is still a valid context,
                        // anchored to the bottom of the main layout.
                        if (isValidContext(PickupStationActivity.this)) {
                            new PhonesAlert(PickupStationActivity.this, new PhonesAlert.PhoneBackListener() {

                                @Override
                                public void callBack(String phone) {
                                    // Dials the number the user picked in the dialog.
                                    tel(phone);
                                }
                            }, phones).showAtLocation(pickupStationLayout, Gravity.BOTTOM, 0, 0);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return view;
        }

        public PickupAdapter(Activity a) {
            super(a);
        }
    }

    /**
     * Builds the list before the map exists. Markers and distances come later, from the async map
     * and location callbacks.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pickup_station);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        scrollView = (NestedScrollView) findViewById(R.id.nestScrollView);
        mListView = (CustomListView) findViewById(R.id.pickup_station_listview);
        pickupStationLayout = (LinearLayout) findViewById(R.id.pickup_station_main_layout);

        // The toolbar's navigation button is routed to this activity's onClick, not to a row
        // listener.
        findViewById(R.id.navi_layout).setOnClickListener(this);
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.pickup_station_title));

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // The app bar starts fully transparent.
        appBarLayout.setAlpha(0F);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        // Stations arrive as a JSON string extra. The loop below guards against a null result.
        datas = AppUtil.toJsonArray(getIntentString("datas"));

        selectData = AppUtil.toJsonObject(getIntentString("selectData"));

        mAdapter = new PickupAdapter(this);

        // The currently selected station is moved to the top of the list
        selectedFirstList.clear();
        // For example, stations A, B, C with B selected give B, A, C. Each match is inserted at
        // index 0, so if several share the id, the last one ends up on top.
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject jsonObject = datas.optJSONObject(i);
            if (selectData != null && jsonObject.optString("id").equals(selectData.optString("id"))) {
                selectedFirstList.add(0, jsonObject);
            } else {
                selectedFirstList.add(jsonObject);
            }
        }

        realDatas = AppUtil.listToJsonArray(selectedFirstList);
        mAdapter.fillNewData(realDatas);
        mListView.setAdapter(mAdapter);

        isLocEnabled();
    }

    /**
     * Markers and the camera are set up first. Location work depends on the permission check that
     * follows.
     */
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        initMapLocation(datas);
        // getDeviceLocation only acts if permission was already granted at this point. A grant
        // from the dialog requests the location again in onRequestPermissionsResult.
        getLocationPermission();
        updateLocationUI();
        getDeviceLocation();
    }

    /**
     * Only records an existing grant. A request shows the system dialog, and its answer arrives in
     * onRequestPermissionsResult.
     */
    private void getLocationPermission() {

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    /**
     * Does nothing without permission. The SecurityException catch covers the location call being
     * refused anyway.
     */
    private void getDeviceLocation() {

        try {
            if (locationPermissionGranted) {
                Task locationResult = fusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(this, new OnCompleteListener() {
                    public void onComplete(Task task) {
                        // A failed task or a null location, such as when the device has no recent
                        // fix, leaves the labels unchanged.
                        if (task.isSuccessful()) {
                            lastKnownLocation = (Location) task.getResult();
                            if (lastKnownLocation != null) {
                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject jsonObject = datas.optJSONObject(i);
                                    LatLng latLng = new LatLng(jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude"));
                                    // distanceBetween writes the distance in metres to index 0;
                                    // the other slots hold bearings, which are not used.
                                    float[] disResult = new float[3];
                                    Location.distanceBetween(latLng.latitude,
                                            latLng.longitude,
                                            lastKnownLocation.getLatitude(),
                                            lastKnownLocation.getLongitude(),
                                            disResult);
                                    // Under 100 m shows a fixed "< 0.1km" text. From 100 m to 50
                                    // km shows kilometres, for example 2350 m is passed as 2.35 to
                                    // showDistance. Beyond 50 km shows a fixed "> 50km" text.
                                    if (disResult[0] < 100) {
                                        addKeyValue2JsonObject(jsonObject, "distanceShow", "Distance from current position < 0.1km");
                                    } else if (disResult[0] >= 100 && disResult[0] <= 50000) {
                                        addKeyValue2JsonObject(jsonObject, "distanceShow", String.format("Distance from current position %skm", showDistance(disResult[0] / 1000.0D)));
                                    } else {
                                        addKeyValue2JsonObject(jsonObject, "distanceShow", "Distance from current position > 50km");
                                    }
                                }
                                // This refills the list in its current order, keeping the
                                // selected-first order built in onCreate, or the marker-first
                                // order from a tap.
                                mAdapter.fillNewData(tempDatas != null ? tempDatas : realDatas);
                            }
                        }
                    }
                });
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage(), e);
        }
    }

    /**
     * Runs after the system permission dialog closes. The map and the location are then refreshed
     * for the new state.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reset first so a denial also clears an earlier grant.
        locationPermissionGranted = false;
        // An empty grantResults, as when the request is cancelled, leaves the permission off.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationPermissionGranted = true;
        }
        updateLocationUI();
        getDeviceLocation();
    }

    /**
     * Turns the map's my-location layer and button on or off to match the permission flag.
     */
    private void updateLocationUI() {
        if (mMap == null)
            return;
        try {
            if (locationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Dropped so no position is kept once permission is off.
                lastKnownLocation = null;
            }
        } catch (SecurityException e) {
            Log.e("Exception: %s", e.getMessage());
        }
    }

    /**
     * Adds a marker for each station with coordinates and keeps it with its JSON as the tag, so
     * onMarkerClick can recover the station.
     */
    private void initMapLocation(JSONArray jsonArray) {
        // Cleared so a repeated call does not keep references to old markers.
        markers.clear();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject jsonObject = jsonArray.optJSONObject(i);

            if (jsonObject != null && jsonObject.toString().contains("longitude") && jsonObject.toString().contains("latitude")) {

                LatLng latLng = new LatLng(jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude"));

                Marker marker;

                // The selected station gets the selected icon and becomes the camera target. All
                // others get the plain icon.
                if (!AppUtil.isNull(selectData) && selectData.optLong("id") == jsonObject.optLong("id")) {
                    selectLocation = latLng;
                    marker = this.mMap.addMarker(new MarkerOptions().position(latLng).title(jsonObject.optString("name")).icon(BitmapDescriptorFactory.fromResource(R.drawable.station_selected)));
                } else {
                    marker = this.mMap.addMarker(new MarkerOptions().position(latLng).title(jsonObject.optString("name")).icon(BitmapDescriptorFactory.fromResource(R.drawable.station_point)));
                    // Overwritten on each plain marker, so the last such station is the fallback
                    // camera target.
                    noSelectLocation = latLng;
                }

                marker.setTag(jsonObject);
                markers.add(marker);
            }
        }

        // With neither position set, as when no station has coordinates, the camera is left where
        // it is.
        if (selectLocation != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectLocation, DEFAULT_ZOOM));
        } else if (noSelectLocation != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(noSelectLocation, DEFAULT_ZOOM));
        }
        // Registered after the markers exist, so taps reach onMarkerClick.
        mMap.setOnMarkerClickListener(this);
    }

    /**
     * Highlights the tapped marker and reorders the list with its station first, keeping the
     * others in intent order.
     */
    public boolean onMarkerClick(Marker marker) {
        JSONObject jsonObject = (JSONObject) marker.getTag();
        selectMarkerData = jsonObject;
        for (Marker marker1 : markers) {
            marker1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.station_point));
        }
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.station_selected));
        list.clear();
        // The tapped station goes to index 0; the loop then skips it by id so it is not listed
        // twice.
        list.add(0, jsonObject);
        for (int i = 0; i < datas.length(); i++) {
            JSONObject jo = datas.optJSONObject(i);
            if (jsonObject != null && jo.optLong("id") != jsonObject.optLong("id")) {
                list.add(jo);
            }
        }
        // Kept so a later location refill uses this order instead of the selected-first one.
        tempDatas = new JSONArray(list);
        mAdapter.fillNewData(tempDatas);
        // Returning false lets the map run its default marker behaviour as well, such as showing
        // the info window.
        return false;
    }

    /**
     * The toolbar navigation opens a maps URL for the tapped marker's station, or the passed-in
     * selection when no marker has been tapped.
     */
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.navi_layout) {
            Intent intent;
            if (AppUtil.isNull(selectMarkerData)) {
                Uri gmmIntentUri = Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", selectData.optDouble("latitude"), selectData.optDouble("longitude")));
                intent = new Intent("android.intent.action.VIEW", gmmIntentUri);
            } else {
                Uri gmmIntentUri = Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", selectMarkerData.optDouble("latitude"), selectMarkerData.optDouble("longitude")));
                intent = new Intent("android.intent.action.VIEW", gmmIntentUri);
            }
            startActivity(intent);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Opens a maps view at the station's latitude and longitude, formatted as "loc:lat, lng".
     */
    private void navi4GoogleMap(JSONObject jsonObject) {
        Uri gmmIntentUri = Uri.parse(String.format("http://maps.google.com/maps?q=loc:%s, %s", jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude")));
        startActivity(new Intent("android.intent.action.VIEW", gmmIntentUri));
    }
}
