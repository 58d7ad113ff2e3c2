/*
 * Static helpers for the app's screens and data. They cover a tap debounce, font setup, JSON
 * conversions that return empty containers instead of throwing on blank or bad input, and
 * query-string parsing. Others start activities with extras taken from a map, do unit and distance
 * math, look up resources and packages, track analytics and build message ids. The only shared
 * state is the last tap time kept by isFastClick, and every caller shares it.
 */
package com.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.AppCc;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.facebook.FacebookSdk;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    /**
     * Taps closer together than this many milliseconds count as repeats.
     */
    private static final int MIN_DELAY_TIME = 500; // 两次点击间隔不能少于 x 毫秒.
    /**
     * This is shared by every caller, so a tap on one button can mark a tap on another button as
     * fast.
     */
    private static long lastClickTime;

    /**
     * 防止按钮连击功能
     */
    public static boolean isFastClick() {
        // For example, taps at 1,000 and 1,300 ms differ by 300, which is under 500, so the second
        // is reported as fast. The time is stored even for rejected taps, so taps every 400 ms
        // keep being rejected.
        boolean flag = false;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) < MIN_DELAY_TIME) {// 系统时间差在 x 毫秒内.
            flag = true;// 返回true, 当做连击.
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /**
     * 设置字体。
     */
    public static void initViewFont(View view) {
        // EditText and Button both extend TextView, so this first branch already matches them and
        // the later branches repeat it. setFlags replaces the whole flag set with anti-aliasing
        // alone, clearing flags such as underline or strike-through.
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(AppService.gFontFace(FacebookSdk.getApplicationContext()));
            ((TextView) view).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        if (view instanceof EditText) {
            ((EditText) view).setTypeface(AppService.gFontFace(FacebookSdk.getApplicationContext()));
            ((EditText) view).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        if (view instanceof Button) {
            ((Button) view).setTypeface(AppService.gFontFace(FacebookSdk.getApplicationContext()));
            ((Button) view).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    }

    public static JSONArray toJsonArray(String source) {
        // Blank or malformed text gives an empty array, never null; toJsonObject below follows the
        // same rule.
        if (StringUtils.isBlank(source)) {
            return new JSONArray();
        } else {
            try {
                return new JSONArray(source);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
    }

    public static JSONObject toJsonObject(String source) {
        if (StringUtils.isBlank(source)) {
            return new JSONObject();
        } else {
            try {
                return new JSONObject(source);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // Only top-level keys are copied, so nested objects and arrays stay as JSONObject and
        // JSONArray values. A null json gives an empty map.
        Map<String, Object> maps = new HashMap<String, Object>();
        if (json != null) {
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                maps.put(key, json.opt(key));
            }
        }
        return maps;
    }

    public static JSONObject toJsonObject(Map<String, Object> key_values) {
        JSONObject jsonObject = new JSONObject();
        if (key_values != null) {
            // A JSONException, such as one from a non-finite double, ends the loop and returns the
            // keys put so far; toJsonObject2 below behaves the same way.
            try {
                for (String key : key_values.keySet()) {
                    jsonObject.put(key, key_values.get(key));
                }
            } catch (JSONException e) {
            }
        }
        return jsonObject;
    }

    public static JSONObject toJsonObject2(Map<String, String> key_values) {
        JSONObject jsonObject = new JSONObject();
        if (key_values != null) {
            if (key_values.size() > 0) {
                try {
                    for (String key : key_values.keySet()) {
                        jsonObject.put(key, key_values.get(key));
                    }
                } catch (JSONException e) {
                }
            }
        }
        return jsonObject;
    }

    public static List<JSONObject> toArray(JSONArray array) {
        List<JSONObject> jsonobjs = new ArrayList<>();
        if (array != null) {
            // optJSONObject yields null for elements that are not objects, so the list keeps the
            // array's length and may contain nulls.
            for (int i = 0; i < array.length(); i++) {
                jsonobjs.add(array.optJSONObject(i));
            }
        }
        return jsonobjs;
    }

    //获取请求参数集
    public static JSONObject getRequestParamDictFrom(Uri serverAuthRedirectUri) {
        //key=value&key=value
        String[] keyvalue$arr = StringUtils.split(serverAuthRedirectUri.getEncodedQuery(), "&");
        // The parsing works on the still-encoded query. Each 'key=value' part is split at its
        // first '=', only the value is URL-decoded, and parts without '=' are skipped. For
        // example, 'a=1&b=x%20y&c' gives {a:'1', b:'x y'}; a repeated key keeps its last value,
        // and a URI without a query gives an empty object.
        JSONObject params = new JSONObject();
        if (keyvalue$arr != null && keyvalue$arr.length > 0) {
            for (int i = 0; i < keyvalue$arr.length; i++) {
                String[] key_value$arr = keyvalue$arr[i].split("=", 2);
                if (key_value$arr != null && key_value$arr.length == 2) {
                    addKeyValue2JsonObject(params, key_value$arr[0], Uri.decode(key_value$arr[1]));
                }
            }
        }
        return params;
    }

    public static void open(Class<? extends Activity> tag_act, Map<String, Object> params) {
        ActivityUtils.startActivity(openWithMap(tag_act, params));
    }

    protected static Intent openWithMap(Class<? extends Activity> cls, Map<String, Object> params) {
        // params must not be null, and entries with null values are skipped.
        Intent intent = new Intent();
        intent.setClass(Utils.getApp(), cls);
        for (Map.Entry<String, Object> item : params.entrySet()) {
            if(item.getValue() == null){
                continue;
            }else if (item.getValue() instanceof Boolean) {
                // The boxed types are matched before the Serializable branch, which would also
                // accept them.
                intent.putExtra(item.getKey(), (boolean) item.getValue());
            } else if (item.getValue() instanceof Integer) {
                intent.putExtra(item.getKey(), (int) item.getValue());
            } else if (item.getValue() instanceof Long) {
                intent.putExtra(item.getKey(), (long) item.getValue());
            } else if (item.getValue() instanceof String) {
                intent.putExtra(item.getKey(), String.valueOf(item.getValue()));
            } else if (item.getValue() instanceof Short) {
                intent.putExtra(item.getKey(), (short) item.getValue());
            } else if (item.getValue() instanceof Serializable) {
                intent.putExtra(item.getKey(), (Serializable) item.getValue());
            } else if (item.getValue() instanceof Bundle) {
                // A Bundle's entries are merged into the extras, and the map key it was stored
                // under is not used.
                intent.putExtras((Bundle) item.getValue());
            } else {//最后防守，防止crash
                // Any other value is sent as its string form.
                intent.putExtra(item.getKey(), String.valueOf(item.getValue()));
            }
        }
        return intent;
    }

    public static JSONArray listToJsonArray(List<JSONObject> jsonObjects) {
        JSONArray array = new JSONArray();
        if (jsonObjects != null) {
            for (JSONObject x : jsonObjects) {
                array.put(x);
            }
        }
        return array;
    }

    public static void listToJsonArray(List<JSONObject> jsonObjects, JSONArray array) {
        if (array == null) array = new JSONArray();
        if (jsonObjects != null) {
            for (JSONObject x : jsonObjects) {
                array.put(x);
            }
        }
    }

    public static boolean isNull(JSONObject jsonObject) {
        // A null object and an empty object both count as missing.
        if (jsonObject == null || jsonObject.length() == 0) return true;
        return false;
    }

    public static boolean isNull(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) return true;
        return false;
    }

    public static void addKeyValue2JsonObject(JSONObject requestContext, String key, Object value) {
        if (requestContext == null) requestContext = new JSONObject();
        try {
            // org.json removes the key when put is given a null value, instead of storing null.
            requestContext.put(key, value);
        } catch (JSONException ex) {
            ALog.e(ex);
        }
    }

    /*
     * 通过资源名字获取drawable中的资源
     */
    public static int getResourceId(String resID) {
        int id = 0;
        try {
            // Looks up the generated drawable id by field name; an unknown name or any reflection
            // error gives 0. The argument to getInt is ignored because the field is static.
            Field field = R.drawable.class.getField(resID);
            id = field.getInt(field.getName());
        } catch (Exception e) {
        }
        return id;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel; for example,
        // 3 dp at density 1.5 is 4.5 + 0.5, giving 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding in reverse; for example, 5 px at density 1.5 is 3.33 + 0.5,
        // truncated to 3 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static ColorStateList getColorStateList(int colorId) {
        return AppCc.INSTANCE.getBaseContext().getResources().getColorStateList(colorId);
    }

    /*
     * 根据经纬度计算距离(单位m)
     */
    public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // Applies the haversine formula on a sphere with the equatorial radius. For example, (0,0)
        // to (0,1) gives 2·asin(sin(π/360)) = π/180 rad, times 6,378,137, which is about
        // 111,319.49 m.
        double radLat1 = lat1 * Math.PI / 180.0;
        double radLat2 = lat2 * Math.PI / 180.0;
        double a = radLat1 - radLat2;
        double b = (lng1 - lng2) * Math.PI / 180.0;

        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137;//赤道半径(单位m)
        // Rounds the metres to four decimal places.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    public static String readRawDatas(int resid) {
        // The stream closes automatically. The buffer is sized by available() and filled by one
        // read, and any failure is logged and null returned.
        try (InputStream inputStream = AppCc.INSTANCE.getResources().openRawResource(resid)) {
            // 获取InputStream流的长度
            byte[] buffer = new byte[inputStream.available()];
            // 读取流 到buffer里去
            inputStream.read(buffer);
            // 如果上面代码不报错,文件里面的数据就被读取到了buffer里面,buffer是byte[]字节类型的数组
            // 所以还需要将数组转成字符串.
            return new String(buffer, "utf-8").trim();
        } catch (Exception e) {
            ALog.e(e);
        }
        return null;
    }

    public static String getAppVersion() {
        PackageManager manager = App.INSTANCE.getPackageManager();
        PackageInfo info = null;
        try {
            // Returns the installed app's versionName, or an empty string when the lookup fails.
            info = manager.getPackageInfo(App.INSTANCE.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (info != null) {
            return info.versionName;
        }
        return "";
    }

    public static boolean isTopActivy(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the top task only; on recent Android versions this list covers only the
        // caller's own tasks. The result is true only when that task's top activity class name
        // exactly equals className.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        String topClassNameTemp = null;
        if (taskInfo != null) {
            topClassNameTemp = taskInfo.get(0).topActivity.getClassName();
        }
        ALog.e("topClassNameTemp:" + topClassNameTemp);
        ALog.e("className:" + className);
        if (topClassNameTemp == null) {
            return false;
        }
        if (topClassNameTemp.equals(className)) {
            return true;
        } else {
            return false;
        }
    }

    public static void setSensor2Register(String socialType) {
        // Sends a 'GetRegistrationPage' analytics event with the social type as its browse-from
        // property; a JSON error is only printed.
        try {
            JSONObject registerProperties = new JSONObject();
            registerProperties.put("GetRegistrationPage_browseFrom", socialType);
            SensorsDataAPI.sharedInstance(AppCc.INSTANCE).track("GetRegistrationPage", registerProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isApplicationAvilible(Context context, String appPackageName) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans the installed packages for an exact name match. On recent Android versions,
        // packages hidden by package-visibility rules are not in this list.
        List<PackageInfo> pinfoList = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfoList != null) {
            for (int i = 0; i < pinfoList.size(); i++) {
                if (appPackageName.equals(pinfoList.get(i).packageName))
                    return true;
            }
        }
        return false;
    }

    public static Date addDay(Date date, int n) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        // Calendar.add carries over month and year boundaries, and a negative n moves the date
        // back.
        cd.add(Calendar.DATE, n);
        return cd.getTime();
    }

    public static String createMessageId(String userId){
        // userId must parse as a long, or NumberFormatException is thrown. It is zero-padded to
        // nine digits and followed by the current epoch milliseconds, so '42' gives 'AC000000042'
        // plus the millis; longer ids are kept in full.
        return String.format("AC%s%s",String.format("%09d", Long.parseLong(userId)),System.currentTimeMillis()+"");
    }
}
