/*
 * Static helpers used across the app, built on the App singleton and the AppCc preferences. They
 * validate passwords, email addresses and 11-digit mobile numbers, decode HTML entities, and read
 * JSON from raw resources, home data and base data. They also append shared query parameters and
 * an encrypted token to URLs, and parse query strings back into maps or JSON. formatUrl and
 * formatUrl2 both derive a server-aligned timestamp and a token from stored server-time and login
 * preferences, using their defaults when none are saved. tryCacheMenuIcons and tryPortalUrlJSON
 * fetch over the network asynchronously and save their results under preference keys.
 */
package com.jaldalio.lite.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.android.AppCc;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.EncodeUtils;
import com.android.util.ImageUtil;
import com.android.util.QEncodeUtil;
import com.blankj.utilcode.util.BarUtils;
import com.jaldalio.lite.App;
import com.jaldalio.lite.t.BaseT;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppService {

    /**
     * Returns null when the password is acceptable, otherwise a message to show. Length must be 8
     * to 25 inclusive, and every character must be a letter, a digit or one of the symbols in
     * symbols.
     */
    public static String passwordValid(String password) {
        if(StringUtils.isBlank(password)){
            return "密码不能为空";
        }
        int length = password.length();
        if(length < 8 ||  length > 25){
            return "密码长度为8-25位";
        }
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        String digits = "0123456789";
        String symbols = "~&*;,._+|{}:<>()[]";
        // Each character is tested as a one-character string against the three allowed sets. So
        // "Abcdefg1" passes, while "Abcdefg1!" returns the third message because '!' is not among
        // the symbols.
        for (int i = 0;i < length;i++){
            String subStr = password.substring(i,i + 1);
            if(!letters.contains(subStr) && !digits.contains(subStr) && !symbols.contains(subStr)){
                return "密码不可包含特殊字符";
            }
        }
        return null;
    }

    /**
     * 正则表达式：验证邮箱
     */
    public static boolean isEmail(String email) {
        if (StringUtils.isBlank(email))
            return false;
        // matches() must cover the whole input, and the label after the last dot must be 2 to 6
        // letters. A domain ending in a one-letter or a seven-letter label therefore fails.
        String check = "\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }

    public static boolean isMobile(final String mobile) {
        if (StringUtils.isBlank(mobile)) {
            return false;
        }
        // Accepts exactly 11 characters: a "1" followed by ten digits. "10000000000" passes;
        // "20000000000" and any 10-character string fail.
        if(mobile.length() != 11){
            return false;
        }

        String tmp = mobile.substring(0,1);
        if(!"1".equals(tmp)){
            return false;
        }
        String mm = "0123456789";
        for (int i = 1;i < mobile.length();i++){
            tmp = mobile.substring(i,i + 1);
            if(!StringUtils.contains(mm,tmp)){
                return false;
            }
        }
        return true;
    }

    public static JSONArray readRawDatas(int rawResourceId) {
        // The whole resource is decoded as UTF-8 and trimmed before it is parsed as a JSON array.
        // Any failure, such as a missing resource, a read error or text that is not a JSON array,
        // is logged and null is returned.
        try {
            InputStream inputStream = App.INSTANCE.getResources().openRawResource(rawResourceId);
            int size = inputStream.available();
            // Read the entire raw resource into a local byte buffer.
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            String jf = new String(buffer, "utf-8");
            return new JSONArray(jf.trim());
        } catch (Exception e) {
            ALog.e(e);
        }
        return null;
    }

    public static String showTime(String timeStr) {
        String showTime = null;
        // Only a 17-character input is cut, keeping the characters at indices 3 through 13 (11
        // characters). Any other length, or a blank input, gives null.
        if (StringUtils.isNotBlank(timeStr) && timeStr.length() == 17)
            showTime = timeStr.substring(3, 14);
        return showTime;
    }

    public static String htmlEntityDecode(String strHtml) {
        String result = strHtml;
        try {
            // The replacements below run on unescapeHtml's output, so a doubly escaped "&amp;lt;"
            // ends as "<", and &mdash; becomes an underscore. A null input comes back as null:
            // replaceAll then throws, the exception is swallowed, and result still holds
            // unescapeHtml's null.
            result = StringEscapeUtils.unescapeHtml(strHtml);
            result = result.replaceAll("&quot;", "\"");
            result = result.replaceAll("&apos;", "\'");
            result = result.replaceAll("&amp;", "&");
            result = result.replaceAll("&lt;", "<");
            result = result.replaceAll("&gt;", ">");
            result = result.replaceAll("&nbsp;", " ");
            result = result.replaceAll("&mdash;", "_");
            result = result.replaceAll("&ldquo;", "“");
            result = result.replaceAll("&rdquo;", "”");
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * @param columnIndex 1、3、4
     */
    public static boolean haveAd4(int columnIndex, String securityCode) {
        // True unless AppUtil.isNull holds for what ad4 returns for this column.
        return !AppUtil.isNull(ad4(columnIndex, securityCode));
    }

    public static JSONArray ad4(int columnIndex, String securityCode) {
        JSONArray ads;
        // Column 1 wraps the "-1" object of the home data's categoryEDM into a one-element array.
        // Columns 3 and 4 return the shareBanner and homePageBanner home data as given. Any other
        // index, or a missing piece for column 1, gives null.
        if (columnIndex == 1) {
            JSONObject tmpJSONObject = App.gHomeData == null ? null :  App.gHomeData.optJSONObject("categoryEDM");

            if (tmpJSONObject == null) return null;
            tmpJSONObject = tmpJSONObject.optJSONObject("-1");
            if (tmpJSONObject == null) return null;

            ads = new JSONArray();
            ads.put(tmpJSONObject);
        } else if (columnIndex == 3) {
            ads = App.getHomeDatas("shareBanner");
        } else if (columnIndex == 4) {
            ads = App.getHomeDatas("homePageBanner");
        } else {
            return null;
        }
        return ads;
    }

    public static Typeface gFontFace(Context context) {
        // Sets Typeface.DEFAULT on the App instance the first time, so later calls return that
        // same face unless something else assigns gTypeFace.
        if(App.getInstance().gTypeFace == null){
            App.getInstance().gTypeFace = Typeface.DEFAULT;
        }
        return App.getInstance().gTypeFace;
    }


    public static String getUserCountryPhonePrefixCode(BaseT baseT) {
        JSONObject tmpUser = App.getUserInfo();
        // optLong gives 0 when the user has no country, and the loop then looks for a country
        // whose value.id is 0. With no match, or no country list, the result is "".
        long countryId = tmpUser.optLong("country");
        JSONArray cSet = baseT.gDatas4Base("countrys");
        String phoneCode = "";
        if (cSet != null) {
            for (int i = 0; i < cSet.length(); i++) {
                JSONObject tmpCountry = cSet.optJSONObject(i).optJSONObject("value");
                if (countryId == tmpCountry.optLong("id")) {
                    phoneCode = tmpCountry.optString("phoneCode");
                    break;
                }
            }
        }
        return phoneCode == null ? "" : phoneCode;
    }

    public static boolean isSameContentObject(JSONArray ja1, JSONArray ja2) {
        boolean same = false;

        if (ja1 == null || ja2 == null) {
            return same;
        }

        // Equal length is only a quick reject. The real test compares serialized text, so the same
        // items in another order count as different.
        if (ja1.length() != ja2.length())
            return same;

        if (StringUtils.equals(ja1.toString(), ja2.toString())) {
            same = true;
        }

        return same;
    }

    public static boolean filterUrlAddSuffix(String url) {
        if (StringUtils.isBlank(url)) {
            return false;
        }

        // True when the URL starts with any entry of the base data's serviceDomainList. A missing
        // list gives false.
        JSONArray baseDatas = App.getInstance().getBaseDatasByKey("serviceDomainList");
        for (int i = 0; (baseDatas != null) && (i < baseDatas.length()); i++) {
            if (url.startsWith(baseDatas.optString(i))) {
                return true;
            }
        }

        return false;
    }


    public static String formatUrl2(String url) {
        // Null URLs and Play Store links are returned unchanged. Other URLs get the parameters
        // joined with "&" if they already contain "?", otherwise with "?".
        if (url != null && !url.contains("play.google.com")) {
            String connector = url.contains("?") ? "&" : "?";

            String lang = App.getInstance().gl("en","fr");
            String appVersion = AppUtil.getAppVersion();
            String countryID = App.isLogin()?App.getUserInfo().optString("country"):AppCc.getSp("SP_SELECT_COUNTRY", "");
            // Estimates server time as the last saved server timestamp plus the local time elapsed
            // since it was saved. With SP_SERVER_TS 1000, SP_SERVER_TS_NATIVE 500 and a clock of
            // 800, the timestamp is 1300.
            long timestamp = AppCc.getSp("SP_SERVER_TS", 0l) + (System.currentTimeMillis() - AppCc.getSp("SP_SERVER_TS_NATIVE", 0l));

            // The 17 zeros keep the string at 18 or more characters, so substring(0, 16) cannot
            // fail. A 4-character stored key with timestamp 1300 gives those 4 characters, "1300"
            // and eight zeros.
            String temporaryKey = String.format("%s%s00000000000000000", AppCc.getSp("SP_LAST_LOGIN_SERECTKEY", ""), timestamp + "").substring(0, 16);

            String encryptedToken = QEncodeUtil.encrypt(temporaryKey, AppCc.getSp("SP_LAST_LOGIN_TOKEN", ""), AppCc.getSp("SP_VIPARA", "0000000000000000"));

            String token = EncodeUtils.urlEncode(encryptedToken).replaceAll("\\+", "%20"); // 编码后的token

            // url 已带 countryId 时不再拼接 countryId
            StringBuilder urlBulider = new StringBuilder();
            // countryId is left out when the URL already contains that text. The logged-in and
            // logged-out branches build the same string.
            if (url.contains("countryId")) {
                if (App.isLogin()) {
                    urlBulider.append(String.format("lang=%s&appVersion=%s&osType=%s&token=%s&timestamp=%s", lang, appVersion, "android", token, timestamp));
                } else {
                    urlBulider.append(String.format("lang=%s&appVersion=%s&osType=%s&token=%s&timestamp=%s", lang, appVersion, "android", token, timestamp));
                }
            } else {
                if (App.isLogin()) {
                    urlBulider.append(String.format("lang=%s&appVersion=%s&osType=%s&countryId=%s&token=%s&timestamp=%s", lang, appVersion, "android", countryID, token, timestamp));
                } else {
                    urlBulider.append(String.format("lang=%s&appVersion=%s&osType=%s&countryId=%s&token=%s&timestamp=%s", lang, appVersion, "android", countryID, token, timestamp));
                }
            }
            String params = urlBulider.toString();
            if (!url.contains("currentUserId") && App.isLogin()) {
                params += "&currentUserId=" + App.getUserId_2();
            }

            url = String.format("%s%s%s", url, connector, params);

        }
        return url;
    }

    public static String formatUrl(String url) {

        // Unlike formatUrl2, each parameter is added only when its name is not already found as
        // plain text anywhere in the URL. A name inside the path, or inside another parameter's
        // name or value, also counts as present.
        if (url != null && !url.contains("play.google.com")) {
            String connector = url.contains("?") ? "&" : "?";

            String param = "";

            String lang = AppCc.getSp("SP_APP_LANGUAGE", "en");
            String appVersion = AppUtil.getAppVersion();
            String countryID = App.isLogin() ? App.getUserInfo().optString("country") : AppCc.getSp("SP_SELECT_COUNTRY", "");

            long timestamp = AppCc.getSp("SP_SERVER_TS", 0l) + (System.currentTimeMillis() - AppCc.getSp("SP_SERVER_TS_NATIVE", 0l));

            String temporaryKey = String.format("%s%s00000000000000000", AppCc.getSp("SP_LAST_LOGIN_SERECTKEY", ""), timestamp + "").substring(0, 16);

            String encryptedToken = QEncodeUtil.encrypt(temporaryKey, AppCc.getSp("SP_LAST_LOGIN_TOKEN", ""), AppCc.getSp("SP_VIPARA", "0000000000000000"));

            String token = EncodeUtils.urlEncode(encryptedToken).replaceAll("\\+", "%20"); // 编码后的token

            // Only lang is written without a leading "&". Every later parameter is prefixed with
            // "&" and the whole list is placed after the connector.
            if (!String.format("%s%s", url, connector).contains("lang")) {
                param = String.format("%slang=%s", param, lang);
            }
            if (!String.format("%s%s", url, connector).contains("appVersion")) {
                param = String.format("%s&appVersion=%s", param, appVersion);
            }
            if (!String.format("%s%s", url, connector).contains("osType")) {
                param = String.format("%s&osType=%s", param, "android");
            }
            if (!String.format("%s%s", url, connector).contains("token")) {
                param = String.format("%s&token=%s", param, token);
            }
            if (!String.format("%s%s", url, connector).contains("timestamp")) {
                param = String.format("%s&timestamp=%s", param, timestamp);
            }
            // Unlike formatUrl2, currentUserId is added here whether or not a user is logged in.
            if (!String.format("%s%s", url, connector).contains("currentUserId")) {
                param = String.format("%s&currentUserId=%s", param, App.getUserId_2());
            }
            if (!String.format("%s%s", url, connector).contains("countryId")) {
                param = String.format("%s&countryId=%s", param, countryID);
            }
            if (!String.format("%s%s", url, connector).contains("deviceId")) {
                param = String.format("%s&deviceId=%s", param, DeviceInfo.getDeviceId(App.getInstance()));
            }
            if (!String.format("%s%s", url, connector).contains("AndroidId")) {
                param = String.format("%s&AndroidId=%s", param, DeviceInfo.getAndroidId(App.getInstance()));
            }
            if (!String.format("%s%s", url, connector).contains("googleId")) {
                param = String.format("%s&googleId=%s", param, AppCc.getSp("googleAdId", ""));
            }
            // With nothing to add, appending and then removing the connector returns the URL
            // exactly as it came in.
            if (StringUtils.isBlank(param)) {
                url = StringUtils.removeEnd(String.format("%s%s", url, connector), connector);
            } else {
                url = String.format("%s%s", String.format("%s%s", url, connector), param);
            }
        }
        return url;
    }

    public static String formatUrl3(String url, String countryID) {

        if (url != null && !url.contains("play.google.com")) {
            String connector = url.contains("?") ? "&" : "?";

            String param = "";

            // Adds storeId, set to the passed country id, unless "storeId" already appears in the
            // URL. Otherwise the URL comes back unchanged.
            if (!String.format("%s%s", url, connector).contains("storeId")) {
                param = String.format("%sstoreId=%s", param, countryID);
            }
            if (StringUtils.isBlank(param)) {
                url = StringUtils.removeEnd(String.format("%s%s", url, connector), connector);
            } else {
                url = String.format("%s%s", String.format("%s%s", url, connector), param);
            }
        }
        return url;
    }

    // 剪去url后面所有参数名和参数值
    public static Map<String, String> cutRequestParameter(String url) {

        Map<String, String> map = new LinkedHashMap<>();
        if (StringUtils.isBlank(url)) {
            return null;
        }
        try {
            // 以 "?" 分割地址
            String[] uestionSigns = url.split("\\?");
            if (uestionSigns != null && uestionSigns.length > 0) {
                // 以 "&" 分割参数
                String[] urlParams = uestionSigns[1].split("&");
                if (urlParams != null && urlParams.length > 0) {
                    // 再 "=" 分割参数的name和value
                    for (String param : urlParams) {
                        if (param.indexOf("=") == -1) {
                            continue;
                        }
                        // The -1 limit keeps a trailing empty value, so "a=" maps a to "", while
                        // "a=b=c" keeps only "b". A repeated name keeps its first position in the
                        // LinkedHashMap but takes the later value.
                        String[] parms = param.split("=", -1);
                        if (parms == null || parms.length == 0) {
                            continue;
                        }
                        map.put(parms[0], parms[1]);
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }

        return map;
    }

    public static String formatShareUrl(String shareUrl) {
        if (shareUrl != null) {
            String connector = shareUrl.contains("?") ? "&" : "?";
            String lang = AppCc.getSp("SP_APP_LANGUAGE", "en");
            String mUrl = "";

            // lang is always appended, and countryId is appended only when the URL does not
            // already contain that text.
            if (shareUrl.contains("countryId")) {
                mUrl = String.format("%s%s%s", shareUrl, connector, String.format("lang=%s", lang));
            } else {
                mUrl = String.format("%s%s%s", shareUrl, connector, String.format("lang=%s&countryId=%s", lang, App.isLogin() ? App.getUserInfo().optString("country") : AppCc.getSp("SP_SELECT_COUNTRY", "")));
            }

            StringBuilder resultStringBuilder = new StringBuilder();
            // mUrl always holds a "?" at this point. The rebuild starts from everything before the
            // first one and re-adds the parsed pairs in order, minus currentUserId. So
            // "/p?currentUserId=5&a=1" becomes "/p?a=1&lang=en&countryId=..." with the stored
            // values.
            resultStringBuilder.append(mUrl.substring(0,mUrl.indexOf("?")));

            boolean isfirst = true;
            Map<String, String> map = cutRequestParameter(mUrl);
            // If parsing returned null, the result is just the part before "?", with no
            // parameters.
            if(map != null ){
                // 遍历输入
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String mapKey = entry.getKey();
                    // 剔除currentUserId参数
                    if ("currentUserId".equals(mapKey)) {
                        continue;
                    }
                    if (isfirst) {
                        resultStringBuilder.append("?");
                        resultStringBuilder.append(mapKey);
                        resultStringBuilder.append("=");
                        resultStringBuilder.append(entry.getValue());

                        isfirst = false;
                    } else {
                        resultStringBuilder.append("&");
                        resultStringBuilder.append(mapKey);
                        resultStringBuilder.append("=");
                        resultStringBuilder.append(entry.getValue());
                    }
                }
            }

            shareUrl = resultStringBuilder.toString();
        }
        return shareUrl;
    }

    /**
     * 获取 Meta 中的值
     */
    public static String getAppMetaData(Context context, String key) {
        // 数据
        String metaData = null;
        // 上下文句柄，可以是Context、Activity、Application
        if (null != context && !StringUtils.isBlank(key)) {
            // Returns null when the context is null, the key is blank, the package is not found,
            // the manifest has no meta-data, or the entry is not a string.
            try {
                // 包管理
                PackageManager packageManager = context.getPackageManager();
                if (null != packageManager) {
                    // 应用信息
                    ApplicationInfo applicationInfo = packageManager
                            .getApplicationInfo(context.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    if (null != applicationInfo) {
                        if (applicationInfo.metaData != null) {
                            metaData = applicationInfo.metaData.getString(key);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return metaData;
    }

    public static String getRequestIdId4Url(Uri packMsgIdUri) {
        String id = null;
        // StringUtils.split drops empty pieces. A query of exactly "id=42" gives ["id", "42"] and
        // returns "42". "id=42&x=1" splits into three pieces and goes to getRequestParaFrom, which
        // returns "42&x=1".
        String[] paramArray = StringUtils.split(packMsgIdUri.getQuery(), "=");
        if (paramArray != null && paramArray.length == 2 && "id".equals(paramArray[0])) {
            id = paramArray[1];
        } else {
            id = getRequestParaFrom(packMsgIdUri, "id");
        }
        return id;
    }

    public static String getRequestParaFrom(Uri uri, String para) {
        String value = "";
        //score=10&giftId=123 or nums = 1,2,3,4
        String[] p = StringUtils.split(uri.getQuery(), "=");
        if (p != null && p.length > 0 && para.equals(p[0])) {
            if (p.length == 2) value = p[1];
            else if (p.length > 2) {
                value = uri.getQuery().replace(String.format("%s=", para), "");
            }
        }

        return value;
    }

    /**score=10&giftId=123 , 取全部参数到JSONObject*/
    public static JSONObject getRequestParamDictFrom(Uri packMsgIdUri) {
        String paramStr = packMsgIdUri.getQuery();
        // A null query makes split return null, which yields an empty JSONObject. Consecutive "&"
        // produce no empty pairs, because StringUtils.split drops them.
        String[] paramStrArray = StringUtils.split(paramStr, "&");
        JSONObject paramDict = new JSONObject();

        if (paramStrArray != null && paramStrArray.length > 0) {
            for (int i = 0; i < paramStrArray.length; i++) {
                String[] paramItemArray = paramStrArray[i].split("=", 2);
                // Only the first "=" splits, so "a=b=c" gives a the value "b=c" and "a=" an empty
                // one; a pair without "=" is skipped.
                if (paramItemArray != null && paramItemArray.length == 2) AppUtil.addKeyValue2JsonObject(paramDict, paramItemArray[0], paramItemArray[1]);
            }
        }

        return paramDict;
    }

    public static void tryCacheMenuIcons() {
        App ca = App.INSTANCE;
        JSONObject menuIcons = ca.getBaseData().optJSONObject("menuIcons");
        if (menuIcons == null) {
            return;
        }
        JSONObject androidIcons = menuIcons.optJSONObject("android");
        if (androidIcons == null) {
            return;
        }
        Iterator<String> menuKeys = androidIcons.keys();
        while (menuKeys.hasNext()) {
            final String menuKey = menuKeys.next();
            final String iconUrl = androidIcons.optString(menuKey);
            // The cache file is named by the text after the last "/" of the icon URL. An existing
            // non-empty file is reused, and its path is saved under SP_MEUNU_ICON_NAME_ plus the
            // menu key.
            final File catchF = ImageUtil.getFileInDir("cache",iconUrl.substring(iconUrl.lastIndexOf("/") + 1));
            if (catchF != null && catchF.exists() && catchF.length() > 0) {
                App.setSp(String.format("%s%s", "SP_MEUNU_ICON_NAME_", menuKey), catchF.getAbsolutePath());
            } else {
                String iconDir = null;
                // From Android 11 (API 30) the download goes under the app's external Downloads
                // directory in a cache folder. Earlier versions use a fixed folder on external
                // storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    iconDir = ca.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + "cache";
                } else {
                    iconDir = "/sdcard/jaldalio_v3/cache";
                }
                // The download is asynchronous and the loop does not wait for it. Failures are
                // only logged; each success saves the file path under the menu key and posts
                // message 2006 through JPushHandler.
                OkHttpUtils.get().url(iconUrl).build().execute(new FileCallBack(iconDir, iconUrl.substring(iconUrl.lastIndexOf("/") + 1)) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ALog.i(e.toString());
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if (response != null) {
                            App.setSp(String.format("%s%s", "SP_MEUNU_ICON_NAME_", menuKey), response.getAbsolutePath());
                            JPushHandler.handleMessage(2006, null);
                        }
                    }
                });
            }
        }

    }

    public static void tryPortalUrlJSON() {
        if (StringUtils.isBlank(App.getInstance().getBaseData().optString("portalUrlJson"))) {
            return;
        }
        // The raw response body from portalUrlJson is saved as SP_PORTAL_URL_JSON when it arrives.
        // On error, any value saved earlier stays in place.
        OkHttpUtils.get().url(App.getInstance().getBaseData().optString("portalUrlJson")).build()
                .execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                ALog.e("七牛的链接是：" + response);
                App.setSp("SP_PORTAL_URL_JSON", response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }
        });
    }

    /**
     * 用户资料是否已全部填写
     */
    public static boolean isUserAllInfoFilled() {
        String[] gkArray = new String[]{"profilePhoto", "userNick", "sex", "email", "birthdayShow", "phone"};
        final JSONObject user = App.getUserInfo();
        for (int i = 0; i < gkArray.length; i++) {
            // opt gives null for a missing key, which fails the check. Strings must be non-blank.
            // Numbers fail only when birthdayShow is 0 or phone or sex is negative, so sex 0
            // passes and sex -1 fails. Values of any other type count as filled.
            Object obj = user.opt(gkArray[i]);
            if (obj == null) {
                return false;
            } else if (obj instanceof String) {
                if (StringUtils.isBlank((String) obj)) {
                    return false;
                } else {
                    continue;
                }
            } else if (obj instanceof Number) {
                long value = ((Number) obj).longValue();
                if (value == 0&&"birthdayShow".equals(gkArray[i])) {
                    return false;
                } else if(value<0&&("phone".equals(gkArray[i])||"sex".equals(gkArray[i]))){
                    return false;
                }
            } else {
                continue;
            }
        }
        return true;
    }

    public static int getStatueBarHeight(Context c){
        return BarUtils.getStatusBarHeight();
    }
    /**
    * 通过参数名 获取链接中参数的值
    */
    public static String getValueByName(String url, String name) {
        // Without a "?", indexOf gives -1 and the whole string is read as the query. So "a=1&b=2"
        // with name b returns "2".
        url = url.substring(url.indexOf("?") + 1);
        String[] result = url.split("&");
        for(String string:result){
            // Takes the first pair whose name equals the given name. Returns "" when nothing
            // matches.
            if(string.startsWith(name + "=")){
                return string.substring(name.length() + 1);
            }
        }
        return "";
    }
}
