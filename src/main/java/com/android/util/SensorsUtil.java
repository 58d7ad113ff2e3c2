/*
 * Reports analytics events, mostly about push notifications, through the Sensors Data SDK's shared
 * instance. A push payload arrives either as a JSON string or as a Map. Both push methods first
 * pull a nested JSON string stored under "sf_data" and then parse it. trackAppOpenNotification
 * turns that payload into "$sf_"-prefixed event properties plus any "customized" entries, and
 * handleSFPushMessage branches on the landing type. The track overloads send plain events, and the
 * two register methods register super properties with the SDK.
 */
package com.android.util;

import android.text.TextUtils;

import com.jaldalio.lite.App;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsUtil {

    /**
     * 神策推送消息打开事件
     *
     * @param bundleMap
     */
    public static void trackAppOpenNotification(Object bundleMap, String notification_title, String notification_content) {
        // The title and content are always sent. Payload fields are added on top of them, and a
        // parse failure is caught by the inner try, so the event is still tracked with whatever
        // properties were set before the failure.
        try {
            JSONObject properties = new JSONObject();
            properties.put("$sf_msg_title", notification_title);
            properties.put("$sf_msg_content", notification_content);
            try {
                String sfData = null;
                // A String bundle must itself be JSON, and a Map is converted entry by entry. Any
                // other type leaves sfData null, so only the title and content are sent. optString
                // returns "" when "sf_data" is absent, which TextUtils.isEmpty also treats as
                // nothing to add.
                if (bundleMap != null) {
                    if (bundleMap instanceof String) {
                        JSONObject jsonObject = new JSONObject((String) bundleMap);
                        sfData = jsonObject.optString("sf_data");
                    } else if (bundleMap instanceof Map) {
                        JSONObject jsonObject = new JSONObject((Map) bundleMap);
                        sfData = jsonObject.optString("sf_data");
                    }
                }


                if (!TextUtils.isEmpty(sfData)) {
                    JSONObject jsonObject = new JSONObject(sfData);
                    // optString with a null fallback yields null for a missing key, and
                    // JSONObject.put with a null value removes the key, so absent fields are
                    // simply left out of the event.
                    properties.put("$sf_msg_id", jsonObject.optString("sf_msg_id", null));
                    properties.put("$sf_plan_id", jsonObject.optString("sf_plan_id", null));
                    // An audience id that arrives as the literal text "null" is skipped rather
                    // than sent as a string.
                    if (!"null".equals(jsonObject.optString("sf_audience_id", null))) {
                        properties.put("$sf_audience_id", jsonObject.optString("sf_audience_id", null));
                    }
                    properties.put("$sf_link_url", jsonObject.optString("sf_link_url", null));
                    properties.put("$sf_plan_name", jsonObject.optString("sf_plan_name", null));
                    properties.put("$sf_plan_strategy_id", jsonObject.optString("sf_plan_strategy_id", null));

                    // Every key in "customized" is copied unchanged into the properties, so a
                    // customized key equal to one of the "$sf_" names above overwrites that value.
                    JSONObject customizedObject = jsonObject.optJSONObject("customized");
                    if (customizedObject != null) {
                        for (Iterator iter = customizedObject.keys(); iter.hasNext(); ) {
                            String key = (String) iter.next();
                            Object value = customizedObject.opt(key);
                            properties.put(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            SensorsDataAPI.sharedInstance().track("AppOpenNotification", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击消息后的通知事件 {sf_landing_type : OPEN_APP, landing_page : [{type : OPEN_PAGE, page_id : xxx}], sf_link_url:
     * https://www.baidu.com, sf_customized:{id:100009,bool:true,order:{order_id:1234567}} }
     *
     * @param bundleMap
     */
    public static void handleSFPushMessage(Object bundleMap) {
        // Parses the same "sf_data" payload as trackAppOpenNotification and branches on
        // sf_landing_type: OPEN_APP is logged, and LINK is logged only when its URL is non-empty.
        // Parse errors are caught and printed.
        try {
            String sfData = null;
            if (bundleMap != null) {
                if (bundleMap instanceof String) {
                    JSONObject jsonObject = new JSONObject((String) bundleMap);
                    sfData = jsonObject.optString("sf_data");
                } else if (bundleMap instanceof Map) {
                    JSONObject jsonObject = new JSONObject((Map) bundleMap);
                    sfData = jsonObject.optString("sf_data");
                }
            }

            if (!TextUtils.isEmpty(sfData)) {
                JSONObject sfDataObject = new JSONObject(sfData);

                if ("OPEN_APP".equals(sfDataObject.optString("sf_landing_type"))) {
                    // TODO: 请启动 App
                    ALog.e("-- 请启动 App --");
                } else if ("LINK".equals(sfDataObject.optString("sf_landing_type"))) {
                    String sfUrlStr = sfDataObject.optString("sf_link_url");
                    if (!TextUtils.isEmpty(sfUrlStr)) {
                        // TODO: 请处理 URL
                        ALog.e("-- 请处理 URL --: " + sfUrlStr);
                    }
                } else if ("CUSTOMIZED".equals(sfDataObject.optString("sf_landing_type"))) {
                    JSONObject customizedObject = sfDataObject.optJSONObject("customized");
                    // TODO: 处理 customized
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关键词埋点
     * @param eventName
     */
    public static void track(String eventName) {
        // Tracks the event with no custom properties. Unlike the other overloads this call has no
        // try block, so anything the SDK throws reaches the caller.
        SensorsDataAPI.sharedInstance().track(eventName);
    }

    public static void track(String eventName, String key, Object value) {
        // A null key makes JSONObject.put throw, which is caught, so no event is tracked. A null
        // value just leaves the properties empty.
        try {
            JSONObject properties = new JSONObject();
            properties.put(key, value);
            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void track(String eventName, Map<String, ?> params) {
        try {
            JSONObject properties = new JSONObject();

            // Each map entry becomes one property. A null map or a null key throws inside the try,
            // so nothing is tracked.
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }

            SensorsDataAPI.sharedInstance().track(eventName, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册神策自定义属性
     */
    public static void registerSuperProperties() {
        try {
            // Registers platform, brand and the device id looked up through the App instance. Only
            // JSONException is caught here.
            JSONObject superProperties = new JSONObject();
            superProperties.put("platformType", "android");
            superProperties.put("brand", "kukumall");
            superProperties.put("deviceId", DeviceInfo.getDeviceId(App.getInstance()));

            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册广告的属性
     * @param utm_campaign
     * @param utm_source
     * @param utm_medium
     * @param utm_term
     * @param utm_content
     */
    public static void registerAdSuperProperties(String utm_campaign, String utm_source, String utm_medium, String utm_term, String utm_content) {
        try {
            //注册公共属性
            JSONObject superProperties = new JSONObject();
            // A null argument removes that key instead of registering a null value.
            superProperties.put("utm_campaign", utm_campaign);
            superProperties.put("utm_source", utm_source);
            superProperties.put("utm_medium", utm_medium);
            superProperties.put("utm_term", utm_term);
            superProperties.put("utm_content", utm_content);
            SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
