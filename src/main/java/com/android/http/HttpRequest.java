/*
 * Sends form requests to the app's backend and returns the reply body as text. Each public request
 * method first resolves a base: the signed-in user's redirect host or the default host, the
 * payment host, or none for an absolute URL. It then merges the common parameters from
 * setPublicParams into the caller's map and into a separate header map, and logs the call with the
 * token masked. Finally it runs a synchronous POST or GET through OkHttpUtils. Only an HTTP 200
 * reply yields a string; any other status or an IOException yields null.
 */
package com.android.http;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.QEncodeUtil;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class HttpRequest {

    /**
     * 获取当前请求host
     */
    public static String getFreshHost() {
        // Only a signed-in user's profile can supply a redirect host. A non-blank one is made to
        // end in '/', so callers can append relative paths directly; for example 'host' becomes
        // 'host/'.
        String serverHost = null;
        if (App.isLogin()) {
            serverHost = App.getUserInfo().optString("redirectServerUrl");
        }
        //为空时使用默认host
        if (StringUtils.isBlank(serverHost)) {
            serverHost = "";
        } else {
            if (!serverHost.endsWith("/")) {
                serverHost = String.format("%s/", serverHost);
            }
        }
        // A blank redirect was reset to an empty string above, so this falls back to
        // App.getServerHost(false).
        return StringUtils.isNotBlank(serverHost) ? serverHost : App.getServerHost(false);
    }

    public static String getFreshHost4Pay() {
        // Payment calls use App's payment host whether or not a user is signed in.
        return App.getPayServerHost();
    }

    public static String request(String url, boolean isPost, Map<String, Object> params) {
        String response$str = null;

        // The host and url are joined with no separator, so with a redirect host (which ends in
        // '/') url is expected to be relative with no leading slash.
        final String fullUrl = String.format("%s%s", HttpRequest.getFreshHost(), url);
        try {
            // A null map is replaced with a new one. Otherwise the caller's own map is filled in
            // place with the common parameters and any 'SNSRegUserId' entry in it is renamed, so
            // the caller sees these changes after the call returns.
            if (null == params) {
                params = new HashMap<>();
            }
            setPublicParams(params); // 主入口, 一个地方统一调用.

            Map<String, Object> headerParams = new HashMap<>();
            // Headers get their own call to setPublicParams, so they carry the same keys but a
            // separately computed timestamp and token.
            setPublicParams(headerParams);

            Map<String, String> body$map = new HashMap<String, String>();
            Map<String, String> headers$map = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : headerParams.entrySet()) {
                // Parameter values must be non-null, because toString is called on each value here
                // and in the body loop below, and only IOException is caught.
                headers$map.put(entry.getKey(), entry.getValue().toString());
            }

            // 打印测试信息:
            ALog.i("---------------------------->body start<-------------------------------------");
            // This builder is used only for the log line below. It renders the request as
            // url?key=value&... with the token shown as '***', while body$map keeps the real
            // token.
            StringBuilder postParams$builder = new StringBuilder(fullUrl + "?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body$map.put(entry.getKey(), entry.getValue().toString());
                ALog.i("->key[" + entry.getKey() + "] value [" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()) + "]");

                postParams$builder.append(entry.getKey());
                postParams$builder.append("=");
                postParams$builder.append("token".equals(entry.getKey()) ? "***" : entry.getValue());
                postParams$builder.append("&");
            }
            ALog.i("---------------------------->body end<---------------------------------------");

            //以post或get方式提交
            Response response = null;
            // POST sends both the body map and the header map; the GET path passes only the
            // parameter map.
            if (isPost) {
                response = getPostResponse(fullUrl, body$map, headers$map);
            } else {
                response = getGetResponse(fullUrl, body$map);
            }

            ALog.i(String.format("url:%s-----StatusCode:%d", fullUrl, response.code()));
            ALog.i("AllUrl:" + StringUtils.removeEnd(postParams$builder.toString(), "&"));

            // Only status 200 reads the body. Any other code, including other 2xx codes, closes
            // the body and leaves the result null.
            if (response.code() == 200) {
                response$str = response.body().string();
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            // A network failure is logged and the method returns null, the same result as a
            // non-200 status.
            e.printStackTrace();
            ALog.e(e);
        }

        ALog.i("response.str:" + response$str);
        return response$str;
    }

    public static String request4Pay(String url, boolean isPost, Map<String, Object> params) {
        String response$str = null;

        // Same pipeline as request, but the base is the payment host from getFreshHost4Pay.
        final String fullUrl = String.format("%s%s", HttpRequest.getFreshHost4Pay(), url);
        try {
            if (null == params) {
                params = new HashMap<>();
            }
            setPublicParams(params); // 主入口, 一个地方统一调用.

            Map<String, Object> headerParams = new HashMap<>();
            setPublicParams(headerParams);

            Map<String, String> body$map = new HashMap<String, String>();
            Map<String, String> headers$map = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : headerParams.entrySet()) {
                headers$map.put(entry.getKey(), entry.getValue().toString());
            }

            // 打印测试信息:
            ALog.i("---------------------------->body start<-------------------------------------");
            StringBuilder postParams$builder = new StringBuilder(fullUrl + "?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body$map.put(entry.getKey(), entry.getValue().toString());
                ALog.i("->key[" + entry.getKey() + "] value [" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()) + "]");

                postParams$builder.append(entry.getKey());
                postParams$builder.append("=");
                postParams$builder.append("token".equals(entry.getKey()) ? "***" : entry.getValue());
                postParams$builder.append("&");
            }
            ALog.i("---------------------------->body end<---------------------------------------");

            //以post或get方式提交
            Response response = null;
            if (isPost) {
                response = getPostResponse(fullUrl, body$map, headers$map);
            } else {
                response = getGetResponse(fullUrl, body$map);
            }

            ALog.i(String.format("url:%s-----StatusCode:%d", fullUrl, response.code()));
            ALog.i("AllUrl:" + StringUtils.removeEnd(postParams$builder.toString(), "&"));

            if (response.code() == 200) {
                response$str = response.body().string();
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ALog.e(e);
        }

        ALog.i("response.str:" + response$str);
        return response$str;
    }

    public static String requestFromConfig(String url, boolean isPost, Map<String, Object> params) {
        String response$str = null;

        // The url is used as given, so it must already be absolute; getResponseFromConfig passes a
        // module host joined with a path.
        final String fullUrl = url;
        try {
            if (null == params) {
                params = new HashMap<>();
            }
            setPublicParams(params); // 主入口, 一个地方统一调用.

            Map<String, Object> headerParams = new HashMap<>();
            setPublicParams(headerParams);

            Map<String, String> body$map = new HashMap<String, String>();
            Map<String, String> headers$map = new HashMap<String, String>();
            for (Map.Entry<String, Object> entry : headerParams.entrySet()) {
                headers$map.put(entry.getKey(), entry.getValue().toString());
            }

            // 打印测试信息:
            ALog.i("---------------------------->body start<-------------------------------------");
            StringBuilder postParams$builder = new StringBuilder(fullUrl + "?");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                body$map.put(entry.getKey(), entry.getValue().toString());
                ALog.i("->key[" + entry.getKey() + "] value [" + ("token".equals(entry.getKey()) ? "***" : entry.getValue()) + "]");

                postParams$builder.append(entry.getKey());
                postParams$builder.append("=");
                postParams$builder.append("token".equals(entry.getKey()) ? "***" : entry.getValue());
                postParams$builder.append("&");
            }
            ALog.i("---------------------------->body end<---------------------------------------");

            //以post或get方式提交
            Response response = null;
            if (isPost) {
                response = getPostResponse(fullUrl, body$map, headers$map);
            } else {
                response = getGetResponse(fullUrl, body$map);
            }

            ALog.i(String.format("url:%s-----StatusCode:%d", fullUrl, response.code()));
            ALog.i("AllUrl:" + StringUtils.removeEnd(postParams$builder.toString(), "&"));

            if (response.code() == 200) {
                response$str = response.body().string();
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            ALog.e(e);
        }

        ALog.i("response.str:" + response$str);
        return response$str;
    }

    private static void setPublicParams(Map<String, Object> params) {
        // Fills the map with values sent on every call. These are the platform, the app version,
        // device identifiers, advertising and analytics ids (each added only when non-blank), the
        // acting user, a server-aligned timestamp, country, language and brand. Existing keys with
        // the same names are overwritten.
        params.put("osType", "android");
        params.put("appVersion", AppUtil.getAppVersion());
        if (StringUtils.isNotBlank(DeviceInfo.getDeviceId(App.getInstance()))) {
            params.put("deviceId", DeviceInfo.getDeviceId(App.getInstance()));
        }
        if (StringUtils.isNotBlank(DeviceInfo.getAndroidId(App.getInstance()))) {
            params.put("AndroidId", DeviceInfo.getAndroidId(App.getInstance()));
        }
        if (StringUtils.isNotBlank(AppCc.getSp("googleAdId", ""))) {
            params.put("googleId", AppCc.getSp("googleAdId", ""));
        }
        if (StringUtils.isNotBlank(SensorsDataAPI.sharedInstance(App.INSTANCE).getAnonymousId())) {
            params.put("sensorsAnonymousId", SensorsDataAPI.sharedInstance(App.INSTANCE).getAnonymousId());
        }
        // A caller can act for another user by passing 'SNSRegUserId'. It is moved to
        // 'currentUserId' and removed, so that key itself is never sent. Without it, a signed-in
        // user sends their own id and a guest sends the analytics anonymous id as 'distinctId'.
        if (params.containsKey("SNSRegUserId")) {
            params.put("currentUserId", params.get("SNSRegUserId"));
            params.remove("SNSRegUserId");
        } else {
            if (App.isLogin()) {
                params.put("currentUserId", App.getUserId_2());
            } else {
                params.put("distinctId", SensorsDataAPI.sharedInstance(App.INSTANCE).getAnonymousId());
            }
        }
        //按服务器时间校正本地时间差
        long timestamp = AppCc.getSp("SP_SERVER_TS", 0L) + (System.currentTimeMillis() - AppCc.getSp("SP_SERVER_TS_NATIVE", 0L));
        // Signed-in calls carry the profile's country and a token; guests send the country chosen
        // in settings and no token.
        if (App.isLogin()) {
            params.put("countryId", App.getUserInfo().optString("country"));
            // The first argument to QEncodeUtil.encrypt is the stored login secret followed by the
            // timestamp, cut to its first 16 characters. The 17 appended zeros keep the string
            // long enough that substring(0, 16) cannot throw. When the secret alone has 16 or more
            // characters, the timestamp does not enter this value. The stored login token and a
            // third stored value are passed alongside it.
            String token = QEncodeUtil.encrypt(String.format("%s%s00000000000000000", AppCc.getSp("SP_LAST_LOGIN_SERECTKEY", ""), timestamp + "").substring(0, 16)
                    , AppCc.getSp("SP_LAST_LOGIN_TOKEN", ""), AppCc.getSp("SP_VIPARA", "0000000000000000"));
            params.put("token", token);
        } else {
            params.put("countryId", AppCc.getSp("SP_SELECT_COUNTRY", ""));
        }
        // The timestamp is the last saved server time plus the local time elapsed since it was
        // saved. For example, server time 1,000,000 ms saved at local 999,000 ms, with the clock
        // now at 1,005,000 ms, gives 1,006,000. With neither value stored, both defaults are 0 and
        // the timestamp equals the local clock.
        params.put("timestamp", timestamp);
        params.put("lang", AppCc.getSp("SP_APP_LANGUAGE", "en"));
        // A fixed brand value is sent with every request.
        params.put("brand", "kukumall");
    }

    protected static String getResponseFromConfig(String key, String url, Map<String, Object> params) {
        // Only when the current base equals the fixed portal host does the call go to a per-module
        // host; any other base sends a POST through request with the relative url. The module host
        // is looked up by key in the stored portal JSON's 'moduleHost' object. When the stored
        // JSON, that object or the entry is missing or blank, the lookup uses the JSON in the
        // portal_url_json string resource instead. For example, key 'user' mapped to 'm' with url
        // 'login' gives 'm/login'.
        if (HttpRequest.getFreshHost().equals("https://portal-cdn.example/")) {
            // toJsonObject returns an empty object for a blank or malformed stored value, and
            // isNull treats an empty object as missing, so both cases use the bundled JSON.
            if (AppUtil.isNull(AppUtil.toJsonObject(AppCc.getSp("SP_PORTAL_URL_JSON", "")))) {
                return HttpRequest.requestFromConfig(String.format("%s/%s", AppUtil.toJsonObject(App.getInstance().getResources().getString(R.string.portal_url_json)).optString(key), url), true, params);
            } else {
                if (AppUtil.isNull(AppUtil.toJsonObject(AppCc.getSp("SP_PORTAL_URL_JSON", "")).optJSONObject("moduleHost"))) {
                    return HttpRequest.requestFromConfig(String.format("%s/%s", AppUtil.toJsonObject(App.getInstance().getResources().getString(R.string.portal_url_json)).optString(key), url), true, params);
                } else {
                    return HttpRequest.requestFromConfig(String.format("%s/%s"
                            , StringUtils.isNotBlank(AppUtil.toJsonObject(AppCc.getSp("SP_PORTAL_URL_JSON", "")).optJSONObject("moduleHost").optString(key)) ? AppUtil.toJsonObject(AppCc.getSp("SP_PORTAL_URL_JSON", "")).optJSONObject("moduleHost").optString(key) : AppUtil.toJsonObject(App.getInstance().getResources().getString(R.string.portal_url_json)).optString(key), url), true, params);
                }
            }
        } else {
            return request(url, true, params);
        }
    }

    //post && get
    private static Response getPostResponse(String url, Map<String, String> params, Map<String, String> headers) throws IOException {
        // The call blocks until the reply arrives, so it has to run off Android's main thread. The
        // params are sent as form fields.
        return OkHttpUtils.post().url(url).params(params).headers(headers).build().execute();
    }

    private static Response getGetResponse(String url, Map<String, String> params) throws IOException {
        // No header map is passed on GET.
        return OkHttpUtils.get().url(url).params(params).build().execute();
    }

}
