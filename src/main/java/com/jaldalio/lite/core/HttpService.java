/*
 * Builds named parameter maps for the app's server endpoints and passes them to transport calls
 * inherited from HttpRequest, wrapping each reply with HttpResult.createWith. Most endpoint
 * methods either build a fresh HashMap or take one from the caller, then send it in one of three
 * ways: request with a path and true; getResponseFromConfig with a group name such as user,
 * orders, homepage, search, productdetails or shoppingcart plus a path; or request4Pay for
 * payportal paths. Byte uploads skip the map: they join getFreshHost() with a path and post the
 * raw bytes through a one-off OkHttpClient built in doPostImage or doPostImage4Im. No fields are
 * declared. Values such as the current user id, the JPush registration id and the clock are read
 * at call time. Several overloads write page, pagesize or filter keys straight into a map the
 * caller passes in.
 */
package com.jaldalio.lite.core;

import cn.jpush.android.api.JPushInterface;

import com.android.AppCc;
import com.android.http.HttpRequest;
import com.android.http.HttpResult;
import com.android.http.RetryIntercepter;
import com.jaldalio.lite.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;

public class HttpService extends HttpRequest {

    //获取应用版本信息
    public static HttpResult getLastAppVersion() {
        // The map stays empty, so this call only selects the endpoint path. Like nearly every
        // request call here, it passes true as request's second argument.
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("CommonPortal/getLastAppVersion", true, map));
    }

    /**
     * Follows the same empty-map pattern as getLastAppVersion, but the path uses the dotted
     * portal.AppSetting prefix instead of a bare portal name.
     */
    public static HttpResult cancleUpdateDialog() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("portal.AppSetting/remarkCancleUpdateApp", true, map));
    }

    public static HttpResult uploadUserBhv(String productIds) {
        HashMap<String, Object> map = new HashMap<>();
        // productIds is sent as one string, exactly as given. Joining several ids into that string
        // is left to the caller.
        map.put("productIds", productIds);
        return HttpResult.createWith(request("StaticPortal/uploadUserBhv", true, map));
    }

    public static HttpResult photoSearchProduct(String picUrl, String cateId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("photoUrl", picUrl);
        // isNotBlank rejects null, empty and whitespace-only text, so a cateId of null, "" or "  "
        // searches without belongCategory. photoUrl is put unconditionally, even when null.
        if (StringUtils.isNotBlank(cateId)) map.put("belongCategory", cateId);
        return HttpResult.createWith(request("SearchPortal/photoSearchProduct", true, map));
    }

    public static HttpResult getPhotoSearchRemainder() {
        HashMap<String, Object> map = new HashMap<>();
        // Like the other empty-map fetches, this only names the path.
        return HttpResult.createWith(request("SearchPortal/getPhotoSearchRemainder", true, map));
    }

    public static HttpResult login(String account, String password, String mpassword) {
        // All three credential fields are put in the map unchanged; this method does no encoding
        // of its own.
        HashMap<String, Object> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("mpassword", mpassword);
        // The JPush registration id for the AppCc.INSTANCE context is read on every call and sent
        // as registrationId. The register path in activeAccount and register attaches the same
        // key.
        map.put("registrationId", JPushInterface.getRegistrationID(AppCc.INSTANCE));
        // getResponseFromConfig is given the group name user ahead of the path, instead of the
        // true flag that request takes.
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/login", map));
    }

    //注册页的对象信息
    public static HttpResult registerPageInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // The path begins with lowercase commonPortal while most others use CommonPortal. Paths
        // are passed to the transport exactly as written.
        return HttpResult.createWith(getResponseFromConfig("user", "commonPortal/registerPageInfo", map));
    }

    //验证码登录
    public static HttpResult verifyCodeLogin(String phone, String verifyCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("verifyCode", verifyCode);
        // Phone and code are both put unconditionally and sent under the user group, as login is.
        return HttpResult.createWith(getResponseFromConfig("user", "portal.AccountPortal/verifyCodeLogin", map));
    }

    //登录页的对象信息
    public static HttpResult loginPageInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // Uses the same user group as loginPageInfo's sibling registerPageInfo, with an empty map.
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/loginPageInfo", map));
    }

    // 第三方登陆
    public static HttpResult thirdPartLogin(long bindType, String bindAccount, String userNick, String email, String headPhoto) {
        HashMap<String, Object> map = new HashMap<>();
        // bindType is a long, so the map stores it boxed as a Long, not an Integer.
        map.put("bindType", bindType);
        map.put("bindAccount", bindAccount);

        // isNotEmpty only drops null and "". A whitespace-only nick such as " " is still sent,
        // unlike the isNotBlank checks used elsewhere. The same rule applies to email and
        // headPhoto below.
        if (StringUtils.isNotEmpty(userNick))
            map.put("userNick", userNick);
        if (StringUtils.isNotEmpty(email))
            map.put("email", email);
        if (StringUtils.isNotEmpty(headPhoto))
            map.put("headPhoto", headPhoto);
        // Third-party login goes through request, not the user group used by the password and code
        // logins above.
        return HttpResult.createWith(request("CommonPortal/thirdPartLogin", true, map));
    }

    //根据账号ID获取其基础信息
    public static HttpResult getAccountById(long accountId) {
        HashMap<String, Object> map = new HashMap<>();
        // The account id goes under the plain key id.
        map.put("id", accountId);
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/getAccountById", map));
    }

    // 是否可以注销账号
    public static HttpResult checkAccountCanDelete() {
        HashMap<String, Object> map = new HashMap<>();
        // Path spelling Accountportal, with a lowercase p, is sent as written; the group is user.
        return HttpResult.createWith(getResponseFromConfig("user", "Accountportal/checkAccountCanDelete", map));
    }

    // 取消绑定FB相关数据
    public static HttpResult unbindFBAccount() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map; the user group is used, as for the other account-binding calls.
        return HttpResult.createWith(getResponseFromConfig("user", "AccountPortal/unbindFBAccount", map));
    }

    //获取基础数据信息(捆绑状态码)
    public static HttpResult getBaseDictionaryInfo(int baseTag, int baseTrigger) {
        HashMap<String, Object> map = new HashMap<>();
        // baseTag is turned into a fixed label. For example, 2 gives baseFromLogin and 12 gives
        // baseFromIntro. Any value outside 1 to 12, such as 0 or 13, falls to the last branch, so
        // the baseTag key is always present.
        if (baseTag == 1)
            map.put("baseTag", "baseFromApp");
        else if (baseTag == 2)
            map.put("baseTag", "baseFromLogin");
        else if (baseTag == 3)
            map.put("baseTag", "baseFromLogOut");
        else if (baseTag == 4)
            map.put("baseTag", "baseFromReg");
        else if (baseTag == 5)
            map.put("baseTag", "baseFromLanguage");
        else if (baseTag == 6)
            map.put("baseTag", "baseFromBaseVersion");
        else if (baseTag == 7)
            map.put("baseTag", "baseFromCountry");
        else if (baseTag == 8)
            map.put("baseTag", "baseFromThirdPartLogin");
        else if (baseTag == 9)
            map.put("baseTag", "baseFromGoMain");
        else if (baseTag == 10)
            map.put("baseTag", "baseFromNormalPush");
        else if (baseTag == 11)
            map.put("baseTag", "baseFromSplash");
        else if (baseTag == 12)
            map.put("baseTag", "baseFromIntro");
        else
            map.put("baseTag", "");


        // Only exactly 1 selects triggerByTime. Every other value, including 0 and negatives,
        // sends triggerByFlag.
        if (baseTrigger == 1)
            map.put("baseTrigger", "triggerByTime");
        else
            map.put("baseTrigger", "triggerByFlag");

        // baseTime is whatever AppCc.getSp returns for the key SP_BASEDATA_HOUR_TS, with 0L passed
        // as its second argument.
        map.put("baseTime", AppCc.getSp("SP_BASEDATA_HOUR_TS", 0L));
        return HttpResult.createWith(request("CommonPortal/getBaseDictionaryInfo", true, map));
    }

    //获取基础数据每日版本
    public static HttpResult getBaseDictionaryDaily() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch. It and getBaseDictionaryHour are separate paths from
        // getBaseDictionaryInfo and send no tag, trigger or time.
        return HttpResult.createWith(request("CommonPortal/getBaseDictionaryDaily", true, map));
    }

    //获取APP文案信息
    public static HttpResult getAppPageCopywriting() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch for page copy text; no language or page key is added here.
        return HttpResult.createWith(request("CommonPortal/getAppPageCopywriting", true, map));
    }

    //获取APP页面结构
    public static HttpResult getAppPageStructure() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch of the page structure through request, not a config group.
        return HttpResult.createWith(request("CommonPortal/getAppPageStructure", true, map));
    }

    //获取基础数据每小时版本
    public static HttpResult getBaseDictionaryHour() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch; unlike getBaseDictionaryInfo it sends no baseTime.
        return HttpResult.createWith(request("CommonPortal/getBaseDictionaryHour", true, map));
    }


    // 获取账号当前已支付订单金额
    public static HttpResult getAccountPayedAmount(long spStartTimeStamp) {
        HashMap<String, Object> map = new HashMap<>();
        // The start bound is sent only when it is positive. With spStartTimeStamp 0 the map holds
        // just endTimeStamp, so no lower bound key reaches the server.
        if (spStartTimeStamp > 0) {
            map.put("startTimeStamp", spStartTimeStamp);
        }
        // endTimeStamp is System.currentTimeMillis() at the moment of the call, in epoch
        // milliseconds. Two calls a second apart therefore send end values about 1000 apart.
        map.put("endTimeStamp", System.currentTimeMillis());
        return HttpResult.createWith(getResponseFromConfig("orders", "CommonPortal/getAccountPayedAmount", map));
    }

    // 获取账号当前新商品订单，已支付
    public static HttpResult getNewAccountPayedAmount(long spStartTimeStamp) {
        HashMap<String, Object> map = new HashMap<>();
        if (spStartTimeStamp > 0) {
            map.put("startTimeStamp", spStartTimeStamp);
        }
        map.put("endTimeStamp", System.currentTimeMillis());
        // Identical map building to getAccountPayedAmount, differing only in the path. Changes to
        // the time-window rules have to be made in both.
        return HttpResult.createWith(getResponseFromConfig("orders", "CommonPortal/getNewAccountPayedAmount", map));
    }

    //更新是否第一次下单
    public static HttpResult updateAccountFPDMeta() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map sent under the orders group, even though the path is an account portal.
        return HttpResult.createWith(getResponseFromConfig("orders", "portal.AccountPortal/updateAccountFPDMeta", map));
    }

    // 保存账号位置
    public static HttpResult saveAccountPosition(HashMap<String, Object> map) {
        // The caller's map is passed through untouched. This method adds no keys, so the caller
        // decides every parameter.
        return HttpResult.createWith(request("AccountPortal/saveAccountPosition", true, map));
    }

    //判定设备是否注册成功
    public static HttpResult activeDevice(HashMap<String, Object> map) {
        // Passes the caller's map straight through, as saveAccountPosition does.
        return HttpResult.createWith(request("DevicePortal/activeDevice", true, map));
    }

    //获取预加载的banner(首页的除外)
    public static HttpResult getPreloadBannerExceptHomeBanner() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch through request, not the homepage group used by the home-screen calls
        // below.
        return HttpResult.createWith(request("CommonPortal/getPreloadBannerExceptHomeBanner", true, map));
    }

    // 获取首页刷新数据
    public static HttpResult getHomeFlushData() {
        HashMap<String, Object> map = new HashMap<>();
        // This and the following home-screen fetches all use the homepage group with an empty map;
        // only the path differs.
        return HttpResult.createWith(getResponseFromConfig("homepage", "CommonPortal/getHomeFlushData", map));
    }

    // 获取物流查询(最近一笔订单)
    public static HttpResult doQueryAccountExpressInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // The logistics path is still sent under the homepage group, not the logistic group used
        // by getOrderLogistic.
        return HttpResult.createWith(getResponseFromConfig("homepage", "LogisticsPortal/doQueryAccountExpressInfo", map));
    }

    // 获取首页提示信息
    public static HttpResult getAppHomePageTips() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(getResponseFromConfig("homepage", "CommonPortal/getAppHomePageTips", map));
    }

    //获取语言设置数据
    public static HttpResult getLanguageInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // The language data is fetched under homepage, not the user or basic groups.
        return HttpResult.createWith(getResponseFromConfig("homepage", "CommonPortal/getLanguageInfo", map));
    }

    //获取首页数据-新版
    public static HttpResult getNewAppHomeData() {
        HashMap<String, Object> map = new HashMap<>();
        // The newer home data path. getAppHomeData below keeps the older one, and both use the
        // homepage group.
        return HttpResult.createWith(getResponseFromConfig("homepage", "CommonPortal/getNewAppHomeData", map));
    }

    //获取首页Banner数据
    public static HttpResult getAppHomeBannerData() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(getResponseFromConfig("homepage", "CommonPortal/getAppHomeBannerData", map));
    }

    //获取云交易配置
    public static HttpResult getAppHomeTradeData() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(getResponseFromConfig("homepage", "CommonPortal/getAppHomeTradeData", map));
    }


    //获取首页数据
    public static HttpResult getAppHomeData() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(getResponseFromConfig("homepage", "CommonPortal/getAppHomeData", map));
    }

    //获取活动中外链的邀请链接
    public static HttpResult getReferralLinks(String h5QRTemplateId) {
        HashMap<String, Object> map = new HashMap<>();
        // The parameter h5QRTemplateId is sent under the server key activityId.
        map.put("activityId", h5QRTemplateId);
        return HttpResult.createWith(request("CommonPortal/getReferralLinks", true, map));
    }

    //根据短链获取长链
    public static HttpResult getLongUrl(String shortUrl) {
        HashMap<String, Object> map = new HashMap<>();
        // The short link goes under shortUrl to the generic ShortCodePortal/get path.
        map.put("shortUrl", shortUrl);
        return HttpResult.createWith(request("ShortCodePortal/get", true, map));
    }

    public static HttpResult getAddressPageUrl() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch of an address page URL.
        return HttpResult.createWith(request("AddressPortal/getAddressPageUrl", true, map));
    }

    public static HttpResult remarkNew(String type, String _id) {
        HashMap<String, Object> map = new HashMap<>();
        // The type argument is stored under url and _id under indexId. The argument names do not
        // match the keys.
        map.put("url", type);
        map.put("indexId", _id);
        return HttpResult.createWith(request("CommonPortal/remarkNew", true, map));
    }

    public static HttpResult readHomePageTips(String ID) {
        HashMap<String, Object> map = new HashMap<>();
        // The tip id is sent as a string under id.
        map.put("id", ID);
        return HttpResult.createWith(request("CommonPortal/readHomePageTips", true, map));
    }

    public static HttpResult remarkAppRate(boolean isGo2Act) {
        HashMap<String, Object> map = new HashMap<>();
        // The boolean is boxed and sent as isRateButton.
        map.put("isRateButton", isGo2Act);
        return HttpResult.createWith(request("portal.AccountPortal/remarkAppRate", true, map));
    }

    //获取我的KIKUU界面所需数据
    public static HttpResult getMyJaldaLioData() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map under the user group.
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/getMyJaldaLioData", map));
    }

    //获取服务器时间
    public static HttpResult serverTime(String sign) {
        HashMap<String, Object> map = new HashMap<>();
        // The sign argument travels as efficientKey. getOrderDetailForStatistics uses the same key
        // name.
        map.put("efficientKey", sign);
        return HttpResult.createWith(request("CommonPortal/serverTime", true, map));
    }

    public static HttpResult getCategoryEDM() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("CommonPortal/getCategoryEDM", true, map));
    }

    //获取搜索过程中的提示词
    public static HttpResult getSearchTip(String inputData) {
        HashMap<String, Object> map = new HashMap<>();
        // The typed text is sent as is under inputData, through the search group.
        map.put("inputData", inputData);
        return HttpResult.createWith(getResponseFromConfig("search", "SearchPortal/getSearchTip", map));
    }

    //获取搜索结果页所需数据
    public static HttpResult searchResults(String searchWord, int pageType) {
        HashMap<String, Object> map = new HashMap<>();
        // searchWord becomes keyWord and pageType becomes type, both unconditional.
        map.put("keyWord", searchWord);
        map.put("type", pageType);
        return HttpResult.createWith(request("CommonPortal/searchResults", true, map));
    }

    //获取搜索历史记录
    public static HttpResult getVisitHis4Search() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map; clearVisitHis4Search below is its write counterpart.
        return HttpResult.createWith(request("CommonPortal/getVisitHis4Search", true, map));
    }

    //清空搜索历史记录
    public static HttpResult clearVisitHis4Search() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("CommonPortal/clearVisitHis4Search", true, map));
    }

    //获取分类商品筛选属性
    public static HttpResult queryCateAttribute(String cateId) {
        HashMap<String, Object> map = new HashMap<>();
        // belongCategory is put even when cateId is null or blank, unlike the optional category in
        // searchProduct and queryProduct.
        map.put("belongCategory", cateId);
        return HttpResult.createWith(request("TradePortal/queryCateAttribute", true, map));
    }

    //获取搜索结果列表
    public static HttpResult searchProduct(Map<String, Object> map, String cateId, long page, String sortType) {
        // The caller's map is written to directly. Reusing it for the next page just overwrites
        // page, but a belongCategory or caAttribute set on an earlier call stays in the map when a
        // later call passes a blank value. The map must also accept puts, so an immutable map
        // would throw.
        map.put("page", page);
        // Page size is fixed at 20, so the offset follows from page alone; page 3 covers results
        // 41 to 60 if the server counts from 1.
        map.put("pagesize", 20);
        if (StringUtils.isNotBlank(cateId)) map.put("belongCategory", cateId);
        // sortType is sent under caAttribute, not a sort-named key.
        if (StringUtils.isNotBlank(sortType)) map.put("caAttribute", sortType);
        return HttpResult.createWith(getResponseFromConfig("search", "SearchPortal/searchProduct", map));
    }

    //获取Home搜索结果列表
    public static HttpResult searchHomeProduct(String homeTabType, long page) {
        // Hits the same SearchPortal/searchProduct path as the map-based search, but builds a
        // fresh map keyed by homeTabType with no category or sort.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pagesize", 20);
        map.put("homeTabType", homeTabType);
        return HttpResult.createWith(getResponseFromConfig("search", "SearchPortal/searchProduct", map));
    }

    //获取验证码-通用
    public static HttpResult getIdentityCode(String countryCode, String phone, String bizType) {
        HashMap<String, Object> map = new HashMap<>();
        // countryCode is sent as areaCode; bizType is passed through as given.
        map.put("areaCode", countryCode);
        map.put("phone", phone);
        map.put("bizType", bizType);
        return HttpResult.createWith(request("CommonPortal/getIdentityCode", true, map));
    }

    //获取验证码-通用-V2.0
    public static HttpResult getIdentityCodeV2(String phone) {
        HashMap<String, Object> map = new HashMap<>();
        // The V2 call sends the phone under identity and drops areaCode and bizType.
        map.put("identity", phone);
        return HttpResult.createWith(request("CommonPortal/getIdentityCodeV2", true, map));
    }

    //更新用户country或country code
    public static HttpResult thirdAccountBindingCountry(String countryCode) {
        HashMap<String, Object> map = new HashMap<>();
        // Only countryCode is sent. The account comes from whatever the transport attaches, since
        // no id is put here.
        map.put("countryCode", countryCode);
        return HttpResult.createWith(request("portal.AccountPortal/thirdAccountBindingCountry", true, map));
    }

    // 激活账号检测是否已注册过
    public static HttpResult activeAccount(String countryCode, String account, String password, String fbID, String channel, String accountReferrer, String inviteFrom, String verifyCode) {
        HashMap<String, Object> map = new HashMap<>();
        // Every credential and referral field is optional and added only when not blank. A blank
        // password therefore leaves no password key, rather than an empty one.
        if (StringUtils.isNotBlank(countryCode)) {
            map.put("areaCode", countryCode);
        }
        if (StringUtils.isNotBlank(account)) {
            map.put("account", account);
        }
        if (StringUtils.isNotBlank(password)) {
            map.put("password", password);
        }
        if (StringUtils.isNotBlank(fbID)) {
            // fbID is sent under SNSRegUserId.
            map.put("SNSRegUserId", fbID);
        }
        if (StringUtils.isNotBlank(inviteFrom)) {
            map.put("inviteFrom", inviteFrom);
        }
        if (StringUtils.isNotBlank(verifyCode)) {
            map.put("verifyCode", verifyCode);
        }
        // channel and accountReferrer are put unconditionally, so null values reach the map when
        // callers pass null.
        map.put("channel", channel);
        map.put("accountReferrer", accountReferrer);
        map.put("registrationId", JPushInterface.getRegistrationID(AppCc.INSTANCE));
        // This overload posts to CommonPortal/register. The five-argument activeAccount overload
        // posts to CommonPortal/activeAccount instead.
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/register", map));
    }

    public static HttpResult register(HashMap<String, Object> map) {
        // registrationId is written into the caller's map, replacing any registrationId the caller
        // had put there.
        map.put("registrationId", JPushInterface.getRegistrationID(AppCc.INSTANCE));
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/register", map));
    }

    public static HttpResult doAccountAppeal(String account, String email) {
        HashMap<String, Object> map = new HashMap<>();
        // Both fields are put unconditionally under the user group.
        map.put("account", account);
        map.put("email", email);
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/doAccountAppeal", map));
    }

    //保存账号基本信息
    public static HttpResult saveAccountProfile(String email, String phone, String signName, long sex, long agePeroid, String signWord) {
        HashMap<String, Object> map = new HashMap<>();
        // The id is read from App.getUserId_2() when the call is made. Email and phone are
        // optional, while userNick, sex, agePeroid and signWord are always sent. This is one of
        // four saveAccountProfile overloads that share the same path.
        map.put("id", App.getUserId_2());
        if (StringUtils.isNotBlank(email)) {
            map.put("email", email);
        }
        if (StringUtils.isNotBlank(phone)) {
            map.put("phone", phone);
        }
        map.put("userNick", signName);
        map.put("sex", sex);
        // sex and agePeroid are longs here, so they are boxed as Long. saveAccountInfo sends sex
        // as an Integer.
        map.put("agePeroid", agePeroid);
        map.put("signWord", signWord);
        return HttpResult.createWith(request("CommonPortal/saveAccountProfile", true, map));
    }

    //用于保存用户数据收集打点的数据
    public static HttpResult saveAccountInfo(int sex, int job, int income, String birthday) {
        HashMap<String, Object> map = new HashMap<>();
        // This call identifies the user under currentUserId, not the id key used by
        // saveAccountProfile.
        map.put("currentUserId", App.getUserId_2());
        map.put("sex", sex);
        map.put("job", job);
        map.put("income", income);
        // birthday is a string passed through with no format check in this method.
        map.put("birthday", birthday);
        return HttpResult.createWith(request("portal.AccountPortal/saveAccountInfo", true, map));
    }

    //记录用户信息收集
    public static HttpResult addAccountInfoCollectRecord() {
        HashMap<String, Object> map = new HashMap<>();
        // Only the current user id is sent, under currentUserId.
        map.put("currentUserId", App.getUserId_2());
        return HttpResult.createWith(request("portal.AccountPortal/addAccountInfoCollectRecord", true, map));
    }

    public static HttpResult saveAccountProfile(HashMap<String, Object> map) {
        // The map overload sends exactly what the caller built. Unlike the other
        // saveAccountProfile overloads, it does not add id itself.
        return HttpResult.createWith(request("CommonPortal/saveAccountProfile", true, map));
    }

    //更新邮箱订阅设置
    public static HttpResult updateIsSubscribeLogisticsEmail(boolean isSub) {
        HashMap<String, Object> map = new HashMap<>();
        // The boolean goes under isSubscribeLogisticsEmail. verifyContect sends the same key.
        map.put("isSubscribeLogisticsEmail", isSub);
        return HttpResult.createWith(request("portal.AccountPortal/updateIsSubscribeLogisticsEmail", true, map));
    }

    ///保存账号基本信息
    public static HttpResult saveAccountProfile(String signName, long sex, long age, String areaCode, String phone, String signWord) {
        // Differs from the email-based overload by sending areaCode instead of email. areaCode and
        // phone are each added only when not blank.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", App.getUserId_2());
        map.put("userNick", signName);
        map.put("sex", sex);
        map.put("agePeroid", age);
        if (StringUtils.isNotBlank(areaCode))
            map.put("areaCode", areaCode);
        if (StringUtils.isNotBlank(phone))
            map.put("phone", phone);
        map.put("signWord", signWord);
        return HttpResult.createWith(request("CommonPortal/saveAccountProfile", true, map));
    }

    //找回密码
    public static HttpResult retrievePassword(String phone) {
        HashMap<String, Object> map = new HashMap<>();
        // The phone argument is sent under account.
        map.put("account", phone);
        return HttpResult.createWith(request("CommonPortal/retrievePassword", true, map));
    }

    ///保存账号偏好设置信息
    public static HttpResult saveAccountOption(String userJob, String favortieApps, String favoriteProducts) {
        HashMap<String, Object> map = new HashMap<>();
        // The user id is read at call time, while job and the two favourite strings are sent as
        // given, even when null.
        map.put("id", App.getUserId_2());//账号ID
        map.put("job", userJob);
        map.put("favortieApps", favortieApps);
        map.put("favoriteProducts", favoriteProducts);
        return HttpResult.createWith(request("CommonPortal/saveAccountOption", true, map));
    }

    ///保存/更新账号头像的URL
    public static HttpResult saveAccountHeadPhoto(String headPhoto) {
        HashMap<String, Object> map = new HashMap<>();
        // The photo URL string is stored under headPhoto next to the current user id.
        map.put("id", App.getUserId_2());
        map.put("headPhoto", headPhoto);
        return HttpResult.createWith(request("CommonPortal/saveAccountHeadPhoto", true, map));
    }

    ///保存/更新账号个人资料背景的URL
    public static HttpResult saveAccountProfilePhoto(String profilePhotoUrl) {
        HashMap<String, Object> map = new HashMap<>();
        // The background URL goes under profilePhoto, with the same id pattern as
        // saveAccountHeadPhoto.
        map.put("id", App.getUserId_2());
        map.put("profilePhoto", profilePhotoUrl);
        return HttpResult.createWith(request("CommonPortal/saveAccountProfilePhoto", true, map));
    }

    //完善账号信息
    public static HttpResult completAccountDetail(String thirdAccount, String thirdPwd) {
        HashMap<String, Object> map = new HashMap<>();
        // Both third-party fields go up under the plain account and password keys.
        map.put("account", thirdAccount);
        map.put("password", thirdPwd);
        return HttpResult.createWith(request("portal.AccountPortal/completAccountDetail", true, map));
    }

    //是否发生付款的订单
    public static HttpResult occurredPayment() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map; the path is under the portal.AccountPortal prefix.
        return HttpResult.createWith(request("portal.AccountPortal/occurredPayment", true, map));
    }

    //是否为24小时内的新设备
    public static HttpResult isNewDeviceIn24Hour() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map device check through DevicePortal.
        return HttpResult.createWith(request("DevicePortal/isNewDeviceIn24Hour", true, map));
    }

    //获取引导弹窗
    public static HttpResult guidePopups() {
        HashMap<String, Object> map = new HashMap<>();
        // The path uses Deviceportal with a lowercase p, unlike DevicePortal/isNewDeviceIn24Hour
        // above.
        return HttpResult.createWith(request("Deviceportal/guidePopups", true, map));
    }

    //处理KiKU主页显示小广告
    public static HttpResult getHomeAdBanner() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("CommonPortal/getHomeAdBanner", true, map));
    }

    //检查是否可以跳转H5引导页
    public static HttpResult jumph5Guide() {
        HashMap<String, Object> map = new HashMap<>();
        // The path starts with lowercase orderPortal; it is passed as written.
        return HttpResult.createWith(request("orderPortal/jumph5Guide", true, map));
    }

    //商品列表
    public static HttpResult queryProduct(String typeId, long page) {
        // Delegates with a fresh HashMap, so nothing carries over between calls made through this
        // overload.
        return queryProduct(new HashMap<String, Object>(), typeId, page);
    }

    //商品列表
    public static HttpResult queryProduct(Map<String, Object> map, String typeId, long page) {
        // This overload writes into the caller's map. A blank typeId leaves any belongCategory
        // from an earlier call in place, and page and pagesize are overwritten each time.
        if (StringUtils.isNotBlank(typeId)) map.put("belongCategory", typeId);
        map.put("page", page);
        map.put("pagesize", 20);
        // The product list goes through the homepage group with a fixed page size of 20.
        return HttpResult.createWith(getResponseFromConfig("homepage", "TradePortal/queryProduct", map));
    }

    //获取订单详情
    public static HttpResult findOrder(String id) {
        HashMap<String, Object> map = new HashMap<>();
        // The string id is sent under orderId.
        map.put("orderId", id);
        return HttpResult.createWith(request("TradePortal/findOrder", true, map));
    }

    //删除收藏商品
    public static HttpResult clearCollectProduct(String productIds) {
        HashMap<String, Object> map = new HashMap<>();
        // Sends one productIds string. clearCollectProducts further down posts the same key to a
        // plural path.
        map.put("productIds", productIds);
        return HttpResult.createWith(request("CommonPortal/clearCollectProduct", true, map));
    }

    //获取wishList的banner数据
    public static HttpResult getWishListBanner() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("CommonPortal/getWishListBanner", true, map));
    }

    //获取商品详细信息
    public static HttpResult getProductDetail(String productId, String sourceFrom, String activityId) {
        HashMap<String, Object> map = new HashMap<>();
        // This overload and the four-argument one differ only by buryArgs. Both send activityId
        // under productDetailSource, and both send sourceFrom even when null.
        map.put("productId", productId);
        map.put("sourceFrom", sourceFrom);
        map.put("productDetailSource", activityId);
        return HttpResult.createWith(request("TradePortal/getProductDetail", true, map));
    }

    //老版获取商品详情信息
    public static HttpResult getProductDetailInfo(HashMap<String, Object> map) {
        // The caller's map goes unchanged to the productdetails group.
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/getProductDetailInfo", map));
    }

    //获取商品详情的店铺信息
    public static HttpResult getProductDetailStoreInfo(String productId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        // Store info for a product under the productdetails group.
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/getProductDetailStoreInfo", map));
    }

    //获取商品评分配置数据
    public static HttpResult queryProductDetailRating(String productId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        // Rating configuration under the same productdetails group, keyed by productId.
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/queryProductDetailRating", map));
    }

    //获取分享弹层信息
    public static HttpResult getFloatingLayer(int type) {
        HashMap<String, Object> map = new HashMap<>();
        // type goes under floatingLayerType as an Integer, and the current user id goes under
        // currentUserId.
        map.put("floatingLayerType", type);
        map.put("currentUserId", App.getUserId_2());
        return HttpResult.createWith(request("CommonPortal/getFloatingLayer", true, map));
    }

    //获取商品的SKU信息
    public static HttpResult getProductDetailSKU(String productId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        // Sends only productId. getProductDetailSKU2 posts to the same path with one extra key.
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/getProductDetailSKU", map));
    }

    //获取商品的SKU信息
    public static HttpResult getProductDetailSKU2(String productId,int beInert) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        // beInert is sent under assistBuyType; otherwise the request matches getProductDetailSKU.
        map.put("assistBuyType",beInert);
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/getProductDetailSKU", map));
    }

    public static HttpResult updateCartProduct(HashMap<String, Object> map) {
        // The cart update map comes entirely from the caller and is sent under the shoppingcart
        // group.
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/updateCartProduct", map));
    }

    public static HttpResult getProductDetail(HashMap<String, Object> map) {
        // Map-based form of getProductDetail using the same path as the string overloads.
        return HttpResult.createWith(request("TradePortal/getProductDetail", true, map));
    }

    //查询店铺所有用户可领取优惠券
    public static HttpResult queryAllCoupons(Long storeId) {
        HashMap<String, Object> map = new HashMap<>();
        // storeId is a boxed Long, so a null argument is stored as a null value, which HashMap
        // allows.
        map.put("storeId", storeId);
        return HttpResult.createWith(request("StorePortal/queryAllCoupons", true, map));
    }

    public static HttpResult preCheckOut() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map to OrderPortal/preCheckOut through request.
        return HttpResult.createWith(request("OrderPortal/preCheckOut", true, map));
    }

    //获取以购物车中最低价的商品
    public static HttpResult getLowPriceProduct() {
        HashMap<String, Object> map = new HashMap<>();
        // Cart-based lowest-price lookup with no paging. getLowPriceProductList uses a
        // CommonPortal path with page and pagesize.
        return HttpResult.createWith(request("ShoppingCartPortal/getLowPriceProduct", true, map));
    }

    //分页获取低价商品列表
    public static HttpResult getLowPriceProductList(long page) {
        // Paged form: page from the caller, fixed page size 20.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("CommonPortal/getLowPriceProduct", true, map));
    }

    //获取商品详细信息
    public static HttpResult getProductDetail(String productId, String sourceFrom, String activityId, String buryArgs) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("sourceFrom", sourceFrom);
        map.put("productDetailSource", activityId);
        // buryArgs is put even when null; this is the only difference from the three-argument
        // overload.
        map.put("buryArgs", buryArgs);
        return HttpResult.createWith(request("TradePortal/getProductDetail", true, map));
    }

    //获取商品详细信息【编码】
    public static HttpResult getProductDetailByNo(String productNo, String activityId) {
        HashMap<String, Object> map = new HashMap<>();
        // Looks a product up by its number under productNo, with activityId again under
        // productDetailSource.
        map.put("productNo", productNo);
        map.put("productDetailSource", activityId);
        return HttpResult.createWith(request("TradePortal/getProductDetailByNo", true, map));
    }

    //收藏产品
    public static HttpResult collectProduct(long productId, String sourceFrom) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        // sourceFrom is sent under orderFrom, and only when not blank.
        if (StringUtils.isNotBlank(sourceFrom)) map.put("orderFrom", sourceFrom);
        return HttpResult.createWith(request("CommonPortal/collectProduct", true, map));
    }

    //取消收藏产品
    public static HttpResult unCollectProduct(long productId) {
        HashMap<String, Object> map = new HashMap<>();
        // Only productId is sent; no source key, unlike collectProduct.
        map.put("productId", productId);
        return HttpResult.createWith(request("CommonPortal/unCollectProduct", true, map));
    }


    /**
     * 分享产品完成
     * @param productId   产品ID
     * @param shareChannel 分享渠道
     * @param shareType   分享哪个活动
     */
    public static HttpResult triggerShareSuccess(long productId, long shareChannel, long shareType) {
        // All three ids are longs boxed as Long. No user id is added here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("shareChannel", shareChannel);
        map.put("shareType", shareType);
        return HttpResult.createWith(request("TradePortal/triggerShareSuccess", true, map));
    }

    //追踪物流信息
    @Deprecated
    public static HttpResult trackingOrder(long orderId) {
        // Marked @Deprecated, so callers get a compiler warning, but it still posts orderId to
        // TradePortal/trackingOrder.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        return HttpResult.createWith(request("TradePortal/trackingOrder", true, map));
    }

    //获取订单的物流信息
    public static HttpResult getOrderLogistic(long orderId) {
        HashMap<String, Object> map = new HashMap<>();
        // The order id is sent as storeOrderId under the logistic group.
        map.put("storeOrderId", orderId);
        return HttpResult.createWith(getResponseFromConfig("logistic", "OrderPortal/getOrderLogistic", map));
    }

    // 追踪订单支付信息
    public static HttpResult trackingPayment(long orderId) {
        HashMap<String, Object> map = new HashMap<>();
        // The order id goes under orderId through request.
        map.put("orderId", orderId);
        return HttpResult.createWith(request("TradePortal/trackingPayment", true, map));
    }

    //提交订单
    public static HttpResult saveOrUpdateOrder(long productId, long productSKUId, long quantity, long couponId, long shippingAddressId, long payType, String sourceFrom, String kpayPassword, String orderFrom, String remark) {

        // buyerId is the current user at call time. couponId and shippingAddressId are always
        // sent, so a 0 coupon still appears as a key.
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("productSkuId", productSKUId);
        map.put("buyerId", App.getUserId_2());
        map.put("quantity", quantity);
        map.put("couponId", couponId);
        map.put("shippingAddressId",shippingAddressId);
        map.put("payType", payType);
        map.put("orderFrom", orderFrom);
        // sourceFrom and kpayPassword are dropped when blank, while orderFrom and remark are sent
        // unconditionally.
        if (StringUtils.isNotBlank(sourceFrom))
            map.put("sourceFrom", sourceFrom);
        if (StringUtils.isNotBlank(kpayPassword))
            map.put("kpayPassword", kpayPassword);
        map.put("remark", remark);
        return HttpResult.createWith(request("TradePortal/saveOrUpdateOrder", true, map));
    }

    //（H5）提交反馈
    public static HttpResult addUserFeedback(String content, String img1, String img2, String img3, String img4, String img5) {
        HashMap<String, Object> map = new HashMap<>();
        // All five image slots are put even when null, so the server always sees img1 through
        // img5.
        map.put("content", content);
        map.put("img1", img1);
        map.put("img2", img2);
        map.put("img3", img3);
        map.put("img4", img4);
        map.put("img5", img5);
        return HttpResult.createWith(request("CommonPortal/addUserFeedback", true, map));
    }


    //添加商品评价
    public static HttpResult addProductRating(long orderId, long productId, int anonymous,
                                              String content, int productScore, int logisticsScore, String img01, String img02,
                                              String img03, String img04, String img05, String img06) {
        // The rating always carries img01 through img06, whether or not the values are null.
        // buyerId is the current user, and anonymous and both scores are boxed Integers.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("productId", productId);
        map.put("buyerId", App.getUserId_2());
        map.put("anonymous", anonymous);
        map.put("content", content);
        map.put("productScore", productScore);
        map.put("logisticsScore", logisticsScore);
        map.put("img01", img01);
        map.put("img02", img02);
        map.put("img03", img03);
        map.put("img04", img04);
        map.put("img05", img05);
        map.put("img06", img06);
        return HttpResult.createWith(request("TradePortal/addProductRating", true, map));
    }

    //消息中心
    public static HttpResult getAppMsg(String type, long page) {
        HashMap<String, Object> map = new HashMap<>();
        // The user id is sent under accountID with capital ID, not the accountId used by the IM
        // calls.
        map.put("accountID", App.getUserId_2());
        map.put("msgType", type);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("CommonPortal/getAppMsg", true, map));
    }

    //聊天消息列表
    public static HttpResult getChatFrameList(long page) {
        // The IM list uses lowercase accountId and a fixed page size of 20.
        HashMap<String, Object> map = new HashMap<>();
        map.put("accountId", App.getUserId_2());
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("ImPortal/getChatFrameList", true, map));
    }

    //获取消息的已读状态
    public static HttpResult getMsgReadState() {
        HashMap<String, Object> map = new HashMap<>();
        // The current user id is sent under id.
        map.put("id", App.getUserId_2());
        return HttpResult.createWith(request("CommonPortal/getMsgReadState", true, map));
    }

    //更新消息为已读标记
    public static HttpResult updateAppMsg(long msgId, long msgTaskId, long isDelete, long isRead) {
        HashMap<String, Object> map = new HashMap<>();
        // All four flags are longs, boxed as Long, and sent together. Any flag the caller does not
        // mean to change has to be passed at a value the server treats as unchanged.
        map.put("msgId", msgId);
        map.put("msgTaskId", msgTaskId);
        map.put("isDelete", isDelete);
        map.put("isRead", isRead);
        return HttpResult.createWith(request("CommonPortal/updateAppMsg", true, map));
    }

    //退货申请页详情
    public static HttpResult returnApplyPage(long id) {
        HashMap<String, Object> map = new HashMap<>();
        // The long id is sent under orderId.
        map.put("orderId", id);
        return HttpResult.createWith(request("ReturnPortal/returnApplyPage", true, map));
    }

    //创建退货单
    public static HttpResult createReturnedOrder(long orderId, int returnNumber, int returnType, String picture, String info) {
        HashMap<String, Object> map = new HashMap<>();
        // picture is one string under returnImgList, and reasonInfo is added only when info is not
        // blank.
        map.put("orderId", orderId);
        map.put("returnQuantity", returnNumber);
        map.put("returnReasonType", returnType);
        map.put("returnImgList", picture);
        if (StringUtils.isNotBlank(info))
            map.put("reasonInfo", info);

        return HttpResult.createWith(request("ReturnPortal/createReturnedOrder", true, map));
    }

    //退货计算退货金额
    public static HttpResult calculateRefundAmount(long orderId, int returnNumber, int returnType) {
        // Sends the same three keys as createReturnedOrder without the images or reason, so a
        // quote and the later return should use matching values.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("returnQuantity", returnNumber);
        map.put("returnReasonType", returnType);
        return HttpResult.createWith(request("ReturnPortal/calculateRefundAmount", true, map));
    }

    //获取账号配送地址
    public static HttpResult getShippingAddress(int queryType) {
        // queryType is passed through, and the path is allShippingAddress, not a name built from
        // the method.
        HashMap<String, Object> map = new HashMap<>();
        map.put("queryType", queryType);
        map.put("accountId", App.getUserId_2());
        return HttpResult.createWith(request("TradePortal/allShippingAddress", true, map));
    }

    //处理自提点地址新增需求
    public static HttpResult getSelfPickupAddressByCityId(long cityId) {
        // The city id is boxed as a Long.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cityId", cityId);
        return HttpResult.createWith(request("TradePortal/getSelfPickupAddressByCityId", true, map));
    }

    //提交订单前的检查
    public static HttpResult checkOrder(HashMap<String, Object> map) {
        // The pre-submit check forwards the caller's map unchanged.
        return HttpResult.createWith(request("OrderPortal/checkOrder", true, map));
    }

    //根据订单参数重新获取取货方式
    public static HttpResult getWayToTakingPackage(HashMap<String, Object> map) {
        // The caller's order map is forwarded to TradePortal/getWayToTakingPackage.
        return HttpResult.createWith(request("TradePortal/getWayToTakingPackage", true, map));
    }

    //删除收货地址
    public static HttpResult deleteShippingAddress(long addressId) {
        HashMap<String, Object> map = new HashMap<>();
        // The address id goes under id.
        map.put("id", addressId);
        return HttpResult.createWith(request("TradePortal/deleteShippingAddress",true, map));
    }

    //新增自提点的获取接口
    public static HttpResult getNearbySelfPickUpAddress(String longitude,String latitude) {
        // Coordinates are sent as strings, exactly as given, with no parsing here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        return HttpResult.createWith(request("AddressPortal/getNearbySelfPickUpAddress", true, map));
    }

    //保存账户联系方式
    public static HttpResult saveAccountContact(String phones) {
        // phones is sent as one string under contactPhones.
        HashMap<String, Object> map = new HashMap<>();
        map.put("contactPhones", phones);
        return HttpResult.createWith(request("AccountPortal/saveAccountContact", true, map));
    }

    //获取用户曾用联系方式及所有确认信息
    public static HttpResult getAccountUsedPhoneAndConfirmInfo() {
        // Empty map to ShippingAddressPortal.
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("ShippingAddressPortal/getAccountUsedPhoneAndConfirmInfo", true, map));
    }

    //保存订单配送地址
    public static HttpResult saveOrUpdateShippingAddress(HashMap<String, Object> map) {
        // Save and update share this one pass-through; the caller's map decides which happens.
        return HttpResult.createWith(request("TradePortal/saveOrUpdateShippingAddress", true, map));
    }

    //设置默认配送地址
    public static HttpResult setDefaultShippingAddress(HashMap<String, Object> map) {
        // Pass-through of the caller's map, like saveOrUpdateShippingAddress.
        return HttpResult.createWith(request("TradePortal/setDefaultShippingAddress", true, map));
    }

    //我关注的人的分享
    public static HttpResult queryFollowedShare(long page) {
        // No user id is added; only paging keys with a page size of 20.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("SharePortal/queryFollowedShare", true, map));
    }

    //我收藏的分享
    public static HttpResult queryCollectShare(long collectorId, long page) {
        HashMap<String, Object> map = new HashMap<>();
        // Uses SharePortal/queryShare with collectorId plus the current user as opertorId.
        map.put("collectorId", collectorId);
        map.put("opertorId", App.getUserId_2());
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("SharePortal/queryShare", true, map));
    }

    //我的分享
    public static HttpResult queryShare(long page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("opertorId", App.getUserId_2());
        // opertorId is the current user, read at call time.
        map.put("page", page);
        map.put("pagesize", 20);
        // Five methods post to SharePortal/queryShare, told apart only by their extra keys:
        // collectorId, none, productId, shareType, or the caller's own map.
        return HttpResult.createWith(request("SharePortal/queryShare", true, map));
    }

    //不同用户的分享
    public static HttpResult queryShare(long productId, long page) {
        HashMap<String, Object> map = new HashMap<>();
        // productId narrows the shared queryShare path; opertorId is still the current user.
        map.put("productId", productId);
        map.put("opertorId", App.getUserId_2());
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("SharePortal/queryShare", true, map));
    }

    //分享广场的分享
    public static HttpResult queryShareList(String shareType, int page) {
        HashMap<String, Object> map = new HashMap<>();
        // The endpoint is the same SharePortal/queryShare used by the other queryShare calls.
        map.put("shareType", shareType);
        // page is an int here, boxed as Integer, where the other share queries send a Long.
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("SharePortal/queryShare", true, map));
    }

    //分享广场的所有分享
    public static HttpResult queryAllShare(long page, HashMap<String, Object> map) {
        // page and pagesize are written into the caller's map, so they stay in it after the call.
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("SharePortal/queryAllShare", true, map));
    }

    //分享广场的分享
    public static HttpResult queryShare(long page, HashMap<String, Object> map) {
        // Writes into the caller's map.
        map.put("page", page);
        // Unlike the other queryShare overloads, this one adds no opertorId. The caller's map must
        // carry any user key.
        map.put("pagesize", 20);
        return HttpResult.createWith(request("SharePortal/queryShare", true, map));
    }


    // 获取分享详情
    public static HttpResult getShareDetail(String shareId) {
        HashMap<String, Object> map = new HashMap<>();
        // The current user is sent as opertorId together with the share id.
        map.put("opertorId", App.getUserId_2());
        map.put("shareId", shareId);
        return HttpResult.createWith(request("SharePortal/getShareDetail", true, map));
    }

    //获取分享（看图找茬）的敏感词和标签（按业务类型）
    public static HttpResult getShareMetaData(String metaTypeId) {
        HashMap<String, Object> map = new HashMap<>();
        // metaTypeId is sent under metaKey.
        map.put("metaKey", metaTypeId);
        return HttpResult.createWith(request("SharePortal/getShareMetaData", true, map));
    }

    //添加用户分享
    public static HttpResult addShare(String shareTitle, String content, long shareType, String orderId, String publishLocation, String img01, String img02, String img03, String img04, String img05, String tagInfoJson) {
        HashMap<String, Object> map = new HashMap<>();
        // The user key here is operatorId, spelled differently from the opertorId that the share
        // queries send. Keys are sent exactly as written.
        map.put("operatorId", App.getUserId_2());
        map.put("title", shareTitle);
        map.put("content", content);
        map.put("shareType", shareType);
        // orderId is added only when not blank, while title, content and location are always sent.
        if (StringUtils.isNotBlank(orderId))
            map.put("orderId", orderId);
        map.put("publishLocation", publishLocation);
        map.put("img01", img01);
        map.put("img02", img02);
        map.put("img03", img03);
        map.put("img04", img04);
        map.put("img05", img05);
        map.put("img05", img05);
        // systemInfo is taken from App.INSTANCE.getSystemInfo() at call time.
        map.put("systemInfo", App.INSTANCE.getSystemInfo());
        map.put("tagInfoJson", tagInfoJson);
        return HttpResult.createWith(request("SharePortal/addShare", true, map));
    }

    //评论用户分享
    public static HttpResult commentShare(long shareId, String content) {
        HashMap<String, Object> map = new HashMap<>();
        // Top-level comment: operatorId, shareId and content. The three-argument overload adds
        // replyAccountId for replies.
        map.put("operatorId", App.getUserId_2());
        map.put("shareId", shareId);
        map.put("content", content);
        return HttpResult.createWith(request("SharePortal/commentShare", true, map));
    }

    //激活KIKUU账号
    public static HttpResult activeAccount(String areaCode, String account, String password, String inviteFrom, String channel) {
        // This overload sends every field unconditionally to CommonPortal/activeAccount and adds
        // no registrationId, unlike the eight-argument activeAccount.
        HashMap<String, Object> map = new HashMap<>();
        map.put("areaCode", areaCode);
        map.put("account", account);
        map.put("password", password);
        map.put("channel", channel);
        map.put("inviteFrom", inviteFrom);
        return HttpResult.createWith(getResponseFromConfig("user", "CommonPortal/activeAccount", map));
    }

    //保存账号基本信息
    public static HttpResult saveAccountProfile(String signName, long sex, long age, String areaCode, String phone, String signWord, String accountReferrer) {
        HashMap<String, Object> map = new HashMap<>();
        // Same as the six-argument areaCode overload, with an optional accountReferrer added only
        // when not blank.
        map.put("id", App.getUserId_2());
        map.put("userNick", signName);
        map.put("sex", sex);
        map.put("agePeroid", age);
        if (StringUtils.isNotBlank(areaCode))
            map.put("areaCode", areaCode);

        if (StringUtils.isNotBlank(phone))
            map.put("phone", phone);

        if (StringUtils.isNotBlank(accountReferrer))
            map.put("accountReferrer", accountReferrer);
        map.put("signWord", signWord);
        return HttpResult.createWith(request("CommonPortal/saveAccountProfile", true, map));
    }

    //通知设置
    public static HttpResult notifySetting(boolean notice, boolean reply, boolean jaldalioNotice) {
        HashMap<String, Object> map = new HashMap<>();
        // Argument names differ from keys: notice becomes orderMsgOpen, reply becomes
        // logisticMsgOpen, and jaldalioNotice becomes jaldalioMsgOpen. Passing (true, false, true)
        // turns order and jaldalio messages on and logistic messages off.
        map.put("accountID", App.getUserId_2());
        map.put("orderMsgOpen", notice);
        map.put("logisticMsgOpen", reply);
        map.put("jaldalioMsgOpen", jaldalioNotice);
        return HttpResult.createWith(request("CommonPortal/notifySetting", true, map));
    }

    //重置密码
    public static HttpResult resetPassword(String account, String oldPwd, String newPwd) {
        HashMap<String, Object> map = new HashMap<>();
        // The old and new passwords are sent as given under oldPassword and newPassword.
        map.put("account", account);
        map.put("oldPassword", oldPwd);
        map.put("newPassword", newPwd);
        return HttpResult.createWith(request("CommonPortal/resetPassword", true, map));
    }

    //发送验证短信或邮件
    public static HttpResult sendVerifyCode(String account, int accountType) {
        HashMap<String, Object> map = new HashMap<>();
        // The account goes under the key contect, the same key verifyContect sends, so the two
        // calls stay matched. accountType goes under type.
        map.put("contect", account);
        map.put("type", accountType);
        return HttpResult.createWith(request("AccountVerifyPortal/sendVerifyCode", true, map));
    }

    //发送注销账号验证码
    public static HttpResult sendDeleteAccountVerifyCode() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map; the path uses Accountportal with a lowercase p.
        return HttpResult.createWith(request("Accountportal/sendDeleteAccountVerifyCode", true, map));
    }

    //获取我的账号推荐商品
    public static HttpResult getAccountRecommendProduct() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch of recommendations for the current account.
        return HttpResult.createWith(request("Accountportal/getAccountRecommendProduct", true, map));
    }

    //获取首页弹窗
    public static HttpResult getHomePops() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty-map fetch of home pop-ups through request.
        return HttpResult.createWith(request("CommonPortal/getHomePops", true, map));
    }

    //提交注销账号验证码
    public static HttpResult logoutAccount(String verifyCode) {
        HashMap<String, Object> map = new HashMap<>();
        // The verify code is sent under code.
        map.put("code", verifyCode);
        return HttpResult.createWith(request("Accountportal/logoutAccount", true, map));
    }

    //根据注册手机号发送验证码
    public static HttpResult sendRegisterSmsVerifyCode(String phone) {
        HashMap<String, Object> map = new HashMap<>();
        // The phone goes under phone to CommonPortal.
        map.put("phone", phone);
        return HttpResult.createWith(request("CommonPortal/sendRegisterSmsVerifyCode", true, map));
    }

    //根据注册邮箱发送验证码
    public static HttpResult sendRegisterVerifyCode(String email) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", email);
        return HttpResult.createWith(request("AccountPortal/sendRegisterVerifyCode", true, map));
    }

    //根据登录手机号发送验证码
    public static HttpResult sendLoginVerifyCode(String phone) {
        HashMap<String, Object> map = new HashMap<>();
        // Same shape as sendRegisterSmsVerifyCode, but to the login code path.
        map.put("phone", phone);
        return HttpResult.createWith(request("CommonPortal/sendLoginVerifyCode", true, map));
    }

    //根据Account判断其是否已注册过
    public static HttpResult checkAccount(String account) {
        HashMap<String, Object> map = new HashMap<>();
        // The account string is sent as given.
        map.put("account", account);
        return HttpResult.createWith(request("AccountPortal/checkAccount", true, map));
    }

    //获取第三方账号绑定信息
    public static HttpResult getThirdPartBindInfo() {
        // The empty map is built inline instead of in a local variable; the effect is the same.
        return HttpResult.createWith(request("AccountPortal/getThirdPartBindInfo", true, new HashMap<String, Object>()));
    }

    //解除绑定当前用户账号所有第三方账号信息
    public static HttpResult unbindAccount() {
        // Empty inline map; no binding type is named, so the call carries no selector of its own.
        return HttpResult.createWith(request("AccountPortal/unbindAccount", true, new HashMap<String, Object>()));
    }

    //获取图片验证码
    public static HttpResult getCaptcha(String operation) {
        HashMap<String, Object> map = new HashMap<>();
        // The operation string is sent as given. checkLimitInterfaceCaptcha sends the same key.
        map.put("operation", operation);
        return HttpResult.createWith(request("CaptchaPortal/getCaptcha", true, map));
    }

    //根据图片验证码判断是否有权限做接下来的接口
    public static HttpResult checkLimitInterfaceCaptcha(String captcha, String uuid, String operation) {
        HashMap<String, Object> map = new HashMap<>();
        // The answer text, the uuid and the same operation key used by getCaptcha are all sent
        // unconditionally.
        map.put("captcha", captcha);
        map.put("uuid", uuid);
        map.put("operation", operation);
        return HttpResult.createWith(request("CaptchaPortal/checkLimitInterfaceCaptcha", true, map));
    }

    //重置用户密码
    public static HttpResult resetAccount(String account, String password) {
        HashMap<String, Object> map = new HashMap<>();
        // The account and new password are sent as given.
        map.put("account", account);
        map.put("password", password);
        return HttpResult.createWith(request("AccountPortal/resetAccount", true, map));
    }

    //绑定第三方账号
    public static HttpResult bindAccount(long bindType, String uid, String name, String email, String portraitUrl) {
        HashMap<String, Object> map = new HashMap<>();
        // Mirrors thirdPartLogin: uid becomes bindAccount, name becomes userNick and portraitUrl
        // becomes headPhoto. The optional fields use isNotEmpty, so whitespace-only values are
        // still sent.
        map.put("bindType", bindType);
        map.put("bindAccount", uid);

        if (StringUtils.isNotEmpty(name))
            map.put("userNick", name);

        if (StringUtils.isNotEmpty(email))
            map.put("email", email);

        if (StringUtils.isNotEmpty(portraitUrl))
            map.put("headPhoto", portraitUrl);

        return HttpResult.createWith(request("AccountPortal/bindAccount", true, map));
    }

    //检错验证码和注册手机号
    public static HttpResult verifyAdditionalInfoCode(String phone, String verifyCode, String accountID) {
        HashMap<String, Object> map = new HashMap<>();
        // verifyCode is sent under code, and SNSRegUserId only when accountID is not blank.
        map.put("phone", phone);
        map.put("code", verifyCode);
        if (StringUtils.isNotBlank(accountID))
            map.put("SNSRegUserId", accountID);
        return HttpResult.createWith(request("AccountPortal/verifyAdditionalInfoCode", true, map));
    }

    //检查手机号是否已绑定账号
    public static HttpResult checkPhoneHadBindAccount(String phone, String accountID) {
        HashMap<String, Object> map = new HashMap<>();
        // Same optional SNSRegUserId rule as verifyAdditionalInfoCode.
        map.put("phone", phone);
        if (StringUtils.isNotBlank(accountID))
            map.put("SNSRegUserId", accountID);
        return HttpResult.createWith(request("AccountPortal/checkPhoneHadBindAccount", true, map));
    }

    //检错验证码和注册邮箱
    public static HttpResult verifyCodeRegister(String phone, String verifyCode) {
        HashMap<String, Object> map = new HashMap<>();
        // The phone argument is sent as account.
        map.put("account", phone);
        map.put("verifyCode", verifyCode);
        return HttpResult.createWith(request("portal.AccountPortal/verifyCodeRegister", true, map));
    }

    //获取App欢迎语
    public static HttpResult appWelcomePageInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // The lowercase commonPortal prefix is passed as written, like registerPageInfo.
        return HttpResult.createWith(request("commonPortal/appWelcomePageInfo", true, map));
    }

    //检错验证码和账号
    public static HttpResult verifyContect(String account, int accountType, String verifyCode, boolean isSub, boolean verifyCodeUseType) {
        HashMap<String, Object> map = new HashMap<>();
        // The code goes under code, and verifyCodeUseType under checkOut. contect and type match
        // what sendVerifyCode sends.
        map.put("contect", account);
        map.put("type", accountType);
        map.put("code", verifyCode);
        map.put("isSubscribeLogisticsEmail", isSub);
        map.put("checkOut", verifyCodeUseType);

        return HttpResult.createWith(request("AccountVerifyPortal/verifyContect", true, map));
    }

    //回复分享内容
    public static HttpResult commentShare(long shareId, long replyAccountId, String content) {
        HashMap<String, Object> map = new HashMap<>();
        // Adds replyAccountId to the same keys as the two-argument commentShare, on the same path.
        map.put("operatorId", App.getUserId_2());
        map.put("shareId", shareId);
        map.put("replyAccountId", replyAccountId);
        map.put("content", content);

        return HttpResult.createWith(request("SharePortal/commentShare", true, map));
    }

    //查询分享评论
    public static HttpResult queryShareComment(long shareId, long page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("shareId", shareId);
        map.put("page", page);
        // Comments are fetched 200 per page, ten times the 20 used by the other list calls.
        map.put("pagesize", 200);

        return HttpResult.createWith(request("SharePortal/queryShareComment", true, map));
    }

    //删除分享
    public static HttpResult deleteShare(long shareId) {
        HashMap<String, Object> map = new HashMap<>();
        // Only the share id is sent; no operator key.
        map.put("shareId", shareId);

        return HttpResult.createWith(request("SharePortal/deleteShare", true, map));
    }

    // 分享点赞
    public static HttpResult likeShare(long shareId) {
        HashMap<String, Object> map = new HashMap<>();
        // The current user is sent as operatorId.
        map.put("operatorId", App.getUserId_2());
        map.put("shareId", shareId);

        return HttpResult.createWith(request("SharePortal/likeShare", true, map));
    }

    // 取消关注用户
    public static HttpResult doUnfollow(long followerId) {
        HashMap<String, Object> map = new HashMap<>();
        // Only followerId is sent. doFollow below uses the same single key.
        map.put("followerId", followerId);
        return HttpResult.createWith(request("SharePortal/doUnfollow", true, map));
    }

    // 关注用户
    public static HttpResult doFollow(long followerId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("followerId", followerId);
        return HttpResult.createWith(request("SharePortal/doFollow", true, map));
    }

    // 收藏或取消收藏分享
    public static HttpResult collectOrUnCollectShare(long shareId, boolean isFavorite) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("operatorId", App.getUserId_2());
        map.put("shareId", shareId);
        // isFavorite goes under state; the same path handles both collecting and uncollecting.
        map.put("state", isFavorite);

        return HttpResult.createWith(request("SharePortal/collectShare", true, map));
    }

    //从订单中心查询订单
    public static HttpResult queryOrder(String statusList, long page) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("buyerId", App.getUserId_2());
        // This overload uses TradePortal/pagedQueryOrder, not OrderPortal/queryOrder.
        map.put("statusList", statusList);
        // statusList is one string passed as given; the page size is fixed at 20.
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("TradePortal/pagedQueryOrder", true, map));
    }

    //获取商品评论
    public static HttpResult getProductRatings(long productId, long page, String rateValue) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("page", page);
        // rateValue is put even when null.
        map.put("rateValue", rateValue);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("TradePortal/getProductRatings", true, map));
    }
    //获取商品评论信息（包括总数，差，中，好评数及相关比例）
    public static HttpResult getProductRatingDetail(String productId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        // The rating summary is fetched under the productdetails group, while the paged rating
        // lists use request.
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/getProductRatingDetail", map));
    }

    //根据评分等级查询评论
    public static HttpResult queryProductRating(long productId, long page, String favoriteType) {
        HashMap<String, Object> map = new HashMap<>();
        // The long-id overload. The String-id overload below also sends sortType and filterType to
        // the same path.
        map.put("productId", productId);
        map.put("rateValue", favoriteType);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("TradePortal/queryProductRating", true, map));
    }

    //根据评分等级查询评论v2
    public static HttpResult queryProductRating(String productId, long page, String favoriteType, int sortType, int filterType) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("rateValue", favoriteType);
        map.put("page", page);
        map.put("pagesize", 20);
        // sortType and filterType are boxed Integers sent unconditionally.
        map.put("sortType",sortType);
        map.put("filterType", filterType);
        return HttpResult.createWith(request("TradePortal/queryProductRating", true, map));
    }

    //查询评论回复列表
    public static HttpResult queryProductRatingReply(String ratingId, long page) {
        HashMap<String, Object> map = new HashMap<>();
        // The replies for one rating are fetched 20 per page.
        map.put("ratingId", ratingId);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("TradePortal/queryProductRatingReply", true, map));
    }

    //获取指定评论
    public static HttpResult getProductRatingInfo(String commentId) {
        HashMap<String, Object> map = new HashMap<>();
        // commentId is sent as ratingId.
        map.put("ratingId", commentId);
        return HttpResult.createWith(request("TradePortal/getProductRatingInfo", true, map));
    }

    //回复评论
    public static HttpResult addProductRatingReply(String commentId, String userId2, String replyContent) {
        HashMap<String, Object> map = new HashMap<>();
        // userId2 is sent as followAccountId and the reply text as replyContent.
        map.put("ratingId", commentId);
        map.put("followAccountId", userId2);
        map.put("replyContent", replyContent);
        return HttpResult.createWith(request("TradePortal/addProductRatingReply", true, map));
    }

    //取消订单（配合新版）
    public static HttpResult cancelOrder(String orderId, String reason) {
        HashMap<String, Object> map = new HashMap<>();
        // reason goes under reasonId. The three-argument cancelOrder adds type on the same path.
        map.put("orderId", orderId);
        map.put("reasonId", reason);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/cancelOrder", map));
    }

    //获取所有可分享的订单
    public static HttpResult queryAllCanShareOrders(boolean isFirstShare) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("removeShared", isFirstShare);//true 已发布分享 不查询， false 都查询
        // page is pinned to 1 and pagesize to 100, so one call returns at most the first hundred
        // orders; there is no page argument to go further.
        map.put("page", 1);
        map.put("pagesize", 100);
        return HttpResult.createWith(request("SharePortal/queryAllCanShareOrders", true, map));
    }

    //获取优惠券
    public static HttpResult getAllCoupon(String tag, String id) {
        HashMap<String, Object> map = new HashMap<>();
        // tag goes under priceUnit and id under relativeProductId, each only when not blank;
        // accountId is always the current user.
        map.put("accountId", App.getUserId_2());
        if (StringUtils.isNotBlank(tag))
            map.put("priceUnit", tag);
        if (StringUtils.isNotBlank(id))
            map.put("relativeProductId", id);
        return HttpResult.createWith(request("TradePortal/allCoupon", true, map));
    }

    //领取优惠券
    public static HttpResult fetchStoreCoupon(long couponId, String shareFrom) {
        HashMap<String, Object> map = new HashMap<>();
        // shareFrom is put even when null.
        map.put("couponId", couponId);
        map.put("shareFrom", shareFrom);
        return HttpResult.createWith(request("StorePortal/fetchStoreCoupon", true, map));
    }

    //获取App分类列表
    public static HttpResult getAppCategory() {
        HashMap<String, Object> map = new HashMap<>();
        // The category list is fetched under the basic group.
        return HttpResult.createWith(getResponseFromConfig("basic", "portal.AppSetting/getAppCategory", map));
    }

    //获取搜索页所需数据
    public static HttpResult getSearchListAppCategory() {
        HashMap<String, Object> map = new HashMap<>();
        // Also under the basic group, from a separate AppSetting path.
        return HttpResult.createWith(getResponseFromConfig("basic", "portal.AppSetting/getSearchListAppCategory", map));
    }

    //获取首页tab所需数据
    public static HttpResult getAppBanner(int type) {
        HashMap<String, Object> map = new HashMap<>();
        // type goes under fromType.
        map.put("fromType", type);
        return HttpResult.createWith(request("CommonPortal/getAppBanner", true, map));
    }

    //获取购物车
    public static HttpResult getCartDetail() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map under the shoppingcart group.
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/getCartDetail", map));
    }

    //添加商品到购物车
    public static HttpResult addProductToCart(HashMap<String, Object> map) {
        // The caller's cart map is passed through under shoppingcart.
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/addProductToCart", map));
    }

    //添加商品到购物车V2
    public static HttpResult batchAddProductToCart(HashMap<String, Object> map) {
        // The batch form is also a pure pass-through; the caller builds whatever list of items the
        // path needs.
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/batchAddProductToCart", map));
    }

    //获取账号绑定信息
    public static HttpResult getAccountBindingInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map under the user group.
        return HttpResult.createWith(getResponseFromConfig("user", "portal.AccountPortal/getAccountBindingInfo", map));
    }

    //获取猜你喜欢替代（新）
    public static HttpResult recommendProduct(int page, long pagesize) {
        HashMap<String, Object> map = new HashMap<>();
        // The page size comes from the caller, not the fixed 20 used elsewhere.
        map.put("page", page);
        map.put("pagesize", pagesize);
        // The path is a SearchPortal path but the group is productdetails.
        return HttpResult.createWith(getResponseFromConfig("productdetails", "SearchPortal/recommendProduct", map));
    }

    //获取猜你喜欢
    public static HttpResult assumeLike(int assumeType, int page, long productId, long pagesize) {
        // Four methods post to TradePortal/assumeLike. This one sends productId as a long; the
        // others send a String productId with storeId, a productIds string, or an extra
        // activityType.
        HashMap<String, Object> map = new HashMap<>();
        map.put("assumeType", assumeType);
        map.put("productId", productId);
        map.put("page", page);
        map.put("pagesize", pagesize);
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/assumeLike", map));
    }

    //获取猜你喜欢（产品详情页）
    public static HttpResult productDetailAssumeLike(int assumeType, int page, long storeId, String productId, long pagesize) {
        // This variant adds storeId for the product page.
        HashMap<String, Object> map = new HashMap<>();
        map.put("assumeType", assumeType);
        // productId is passed through as a string.
        map.put("storeId", storeId);
        map.put("productId", productId);
        map.put("page", page);
        map.put("pagesize", pagesize);
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/assumeLike", map));
    }

    //获取猜你喜欢(登录前)
    public static HttpResult assumeLike(int assumeType, int page, String productId, long pagesize) {
        HashMap<String, Object> map = new HashMap<>();
        // The string is sent under productIds, plural, not productId.
        map.put("assumeType", assumeType);
        map.put("productIds", productId);
        map.put("page", page);
        map.put("pagesize", pagesize);
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/assumeLike", map));
    }


    //获取轮播Tab数据的猜你喜欢V2
    public static HttpResult assumeLike2(int assumeType, int activityType, int page, long productId, long pagesize) {
        HashMap<String, Object> map = new HashMap<>();
        // activityType is the only key this variant adds to the long-id assumeLike.
        map.put("assumeType", assumeType);
        map.put("activityType", activityType);
        map.put("productId", productId);
        map.put("page", page);
        map.put("pagesize", pagesize);
        return HttpResult.createWith(getResponseFromConfig("productdetails", "TradePortal/assumeLike", map));
    }


    //删除购物车商品
    public static HttpResult deleteProductFromCart(long shoppingCartSellerId, long shoppingCartProductId, long shoppingCartSkuId) {
        HashMap<String, Object> map = new HashMap<>();
        // The arguments map to sellerId, productId and productSkuId, matching the keys of
        // updateCartQuantity.
        map.put("sellerId", shoppingCartSellerId);
        map.put("productId", shoppingCartProductId);
        map.put("productSkuId", shoppingCartSkuId);
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/deleteProductFromCart", map));
    }

    //获取购物车选中商品金额
    public static HttpResult calcShoppingCartCharge(String ids) {
        HashMap<String, Object> map = new HashMap<>();
        // ids travels under the key skuSelected292, the same key toCheckOutCart uses for
        // skuSelected.
        map.put("skuSelected292", ids);
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/calcShoppingCartCharge", map));
    }

    //删除购物车中选中的商品
    public static HttpResult deleteProductFromCartChoice(String productSkuIds) {
        HashMap<String, Object> map = new HashMap<>();
        // The selected SKU ids are sent as one string.
        map.put("productSkuIds", productSkuIds);
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/deleteProductFromCartChoice", map));
    }

    //购物车失效商品被清除
    public static HttpResult clearCart() {
        HashMap<String, Object> map = new HashMap<>();
        // Empty map under shoppingcart.
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/clearCart", map));
    }

    //获取购物车相关商品
    public static HttpResult queryRelativeProducts(int page) {
        HashMap<String, Object> map = new HashMap<>();
        // Related products go through request, not the shoppingcart group, with a page size of 20.
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("ShoppingCartPortal/queryRelativeProducts", true, map));
    }

    //更新购物车商品数量
    public static HttpResult updateCartQuantity(long productId, long productSkuId, long quantity, long cartItemId) {
        HashMap<String, Object> map = new HashMap<>();
        // cartItemId is sent alongside the product and SKU ids, and quantity is the new value as
        // given.
        map.put("productId", productId);
        map.put("productSkuId", productSkuId);
        map.put("quantity", quantity);
        map.put("cartItemId", cartItemId);
        return HttpResult.createWith(getResponseFromConfig("shoppingcart", "ShoppingCartPortal/updateCartQuantity", map));
    }

    //购物车结算
    public static HttpResult toCheckOutCart(String selectionInfo, String skuSelected, int createOrderFrom, String orderFrom) {
        HashMap<String, Object> map = new HashMap<>();
        // createOrderFrom is boxed as Integer, while orderFrom and selectionInfo are sent as
        // given.
        map.put("selectionInfo", selectionInfo);
        map.put("createOrderFrom", createOrderFrom);
        map.put("orderFrom", orderFrom);
        map.put("skuSelected292", skuSelected);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/toCheckOutCart", map));
    }

    //自动匹配优惠券
    public static HttpResult caculateTotalCharge(HashMap<String, Object> map) {
        // The coupon auto-match takes the caller's map under the orders group.
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/caculateTotalCharge", map));
    }

    //获取订单计算金额
    public static HttpResult calculateOrderForPay(HashMap<String, Object> map) {
        // Pass-through of the caller's order map under orders.
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/calculateOrderForPay", map));
    }

    //创建订单
    public static HttpResult createOrder(HashMap<String, Object> map) {
        // Order creation also forwards the caller's map unchanged.
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/createOrder", map));
    }

    //获取优惠券列表
    public static HttpResult getSelectableCouponList(HashMap<String, Object> map) {
        // The coupon list uses request rather than the orders group.
        return HttpResult.createWith(request("OrderPortal/getSelectableCouponList", true, map));
    }

    //获取订单状态
    public static HttpResult getOrderStatus(String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderNo", orderNo);
        // Payment calls use request4Pay with payportal.payportal paths, not request or a config
        // group.
        return HttpResult.createWith(request4Pay("payportal.payportal/getOrderStatus", true, map));
    }

    //检查是否使用K币成功
    public static HttpResult checkKpayDeduct(String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        // orderNo is sent as transactionNo.
        map.put("transactionNo", orderNo);
        return HttpResult.createWith(request4Pay("payportal.payportal/checkKpayDeduct", true, map));
    }

    public static HttpResult refundDeduct(String orderNo) {
        HashMap<String, Object> map = new HashMap<>();
        // orderNo is sent under id.
        map.put("id", orderNo);
        return HttpResult.createWith(request4Pay("payportal.payportal/refundDeduct", true, map));
    }

    //确认KPAY抵扣
    public static HttpResult confirmUseKpayDeduct(String transactionNo, String deductAmount, String payOnePhone, String payOneCode) {
        HashMap<String, Object> map = new HashMap<>();
        // The amount is a string, passed through without numeric parsing. phoneNoVerifyCode is
        // added only when payOneCode is not blank.
        map.put("amount", deductAmount);
        map.put("transactionNo", transactionNo);
        map.put("phoneNo", payOnePhone);
        if (StringUtils.isNotBlank(payOneCode))
            map.put("phoneNoVerifyCode", payOneCode);
        return HttpResult.createWith(request4Pay("payportal.payportal/confirmUseKpayDeduct", true, map));
    }

    //下单
    public static HttpResult initPay(String transactionNo) {
        HashMap<String, Object> map = new HashMap<>();
        // Starts the payment flow for a transaction number.
        map.put("transactionNo", transactionNo);
        return HttpResult.createWith(request4Pay("payportal.payportal/initPay", true, map));
    }

    //支付
    public static HttpResult makePayment(HashMap<String, Object> map) {
        // The caller's payment map goes to request4Pay unchanged.
        return HttpResult.createWith(request4Pay("payportal.payportal/makePayment", true, map));
    }

    //查询支付状态
    public static HttpResult queryStatus(String transactionNo) {
        HashMap<String, Object> map = new HashMap<>();
        // Polls by transactionNo through request4Pay.
        map.put("transactionNo", transactionNo);
        return HttpResult.createWith(request4Pay("payportal.payportal/queryStatus", true, map));
    }

    public static HttpResult getOptCode(String phone) {
        HashMap<String, Object> map = new HashMap<>();
        // The phone is sent under phoneNumber.
        map.put("phoneNumber", phone);
        return HttpResult.createWith(request4Pay("payportal.payportal/getOptCode", true, map));
    }

    public static HttpResult getPhoneMNO(String phone) {
        HashMap<String, Object> map = new HashMap<>();
        // Same key as getOptCode, on a different payportal path.
        map.put("phoneNumber", phone);
        return HttpResult.createWith(request4Pay("payportal.payportal/getPhoneMNO", true, map));
    }

    // 尝试向网关确认支付状态
    public static HttpResult tryConfirmOrder(String orderNo) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("transactionNo", orderNo);
        // This gateway check goes through request, not request4Pay, despite being payment-related.
        return HttpResult.createWith(request("easypay.EasyPayNotifyPortal/tryConfirmOrder", true, map));
    }

    public static HttpResult payOrder(HashMap<String, Object> map) {
        // Uses the pay group with the caller's map.
        return HttpResult.createWith(getResponseFromConfig("pay", "OrderPortal/payOrder", map));
    }

    // 网关支付成功回调通知服务器
    public static HttpResult handleDirectSuccess(String orderId) {
        HashMap<String, Object> map = new HashMap<>();
        // orderId is sent under transactionId.
        map.put("transactionId", orderId);
        return HttpResult.createWith(request("notify.PaypalNotify/handleDirectSuccess", true, map));
    }

    //单个商品下单
    public static HttpResult createOrderBySingle(long payType, long shippingAddressId, String storeCouponSelected, long couponSelected) {
        HashMap<String, Object> map = new HashMap<>();
        // storeCouponSelected is a string and couponSelected a long; both are sent
        // unconditionally.
        map.put("payType", payType);
        map.put("shippingAddressId", shippingAddressId);
        map.put("storeCouponSelected", storeCouponSelected);
        map.put("couponSelected", couponSelected);
        return HttpResult.createWith(request("OrderPortal/createOrderBySingle", true, map));
    }

    //查询订单列表
    public static HttpResult queryOrder(String tag, int page, String ts, String ts2) {
        HashMap<String, Object> map = new HashMap<>();
        // tag goes under status, and the date bounds are added only when not blank. This overload
        // uses the orders group and OrderPortal, while the other queryOrder uses
        // TradePortal/pagedQueryOrder.
        map.put("status", tag);
        map.put("page", page);
        if (StringUtils.isNotBlank(ts))
            map.put("orderCreateFrom", ts);
        if (StringUtils.isNotBlank(ts2))
            map.put("orderCreateEnd", ts2);
        map.put("pagesize", 20);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/queryOrder", map));
    }

    //取消订单
    public static HttpResult cancelOrder(String orderId, String reasonId, int type) {
        HashMap<String, Object> map = new HashMap<>();
        // Adds type to the keys of the two-argument cancelOrder, on the same path.
        map.put("orderId", orderId);
        map.put("reasonId", reasonId);
        map.put("type", type);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/cancelOrder", map));
    }

    //确认收货
    public static HttpResult confirmReceivedOrder(String productOrderId) {
        HashMap<String, Object> map = new HashMap<>();
        // The id is sent under productOrderId.
        map.put("productOrderId", productOrderId);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/confirmReceivedOrder", map));
    }

    //获取可使用的支付方式
    public static HttpResult getCanUsePayType(String payPlanId) {
        HashMap<String, Object> map = new HashMap<>();
        // Sends the id as storeOrderId. getCanUsePayType_checkout posts to the same path under
        // payOrderNo.
        map.put("storeOrderId", payPlanId);
        return HttpResult.createWith(request("OrderPortal/getCanUsePayType", true, map));
    }

    //解除聊天关系
    public static HttpResult invalidRelation(String frameNumber) {
        HashMap<String, Object> map = new HashMap<>();
        // frameNumber is sent as frameId.
        map.put("frameId", frameNumber);
        return HttpResult.createWith(request("ImPortal/invalidRelation", true, map));
    }

    //创建聊天窗口
    public static HttpResult createChatFrame(String storeID) {
        HashMap<String, Object> map = new HashMap<>();
        // The chat frame pairs storeId with the current user id.
        map.put("storeId", storeID);
        map.put("accountId", App.getUserId_2());
        return HttpResult.createWith(request("ImPortal/createChatFrame", true, map));
    }

    //查询店铺订单
    public static HttpResult listStoreOrder(String storeID,String tag, int page) {
        HashMap<String, Object> map = new HashMap<>();
        // tag is sent as searchContent only when not blank.
        map.put("storeId", storeID);
        map.put("accountId", App.getUserId_2());
        if (StringUtils.isNotBlank(tag))
            map.put("searchContent", tag);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("ImPortal/listStoreOrder", true, map));
    }


    //获取聊天历史消息
    public static HttpResult listAccountChatMessageHistory(String frameId, String messageDBId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("frameId", frameId);
        map.put("accountId", App.getUserId_2());
        if (StringUtils.isNotBlank(messageDBId))
            map.put("messageDBId", messageDBId);
        // No page key is sent, unlike the other list calls. messageDBId is added only when it is
        // not blank.
        map.put("pagesize", 20);
        return HttpResult.createWith(request("ImPortal/listAccountChatMessageHistory", true, map));
    }

    //创建聊天用户
    public static HttpResult createChatUser() {
        HashMap<String, Object> map = new HashMap<>();
        // The JPush registration id is sent here under jPushId, not registrationId.
        map.put("jPushId", JPushInterface.getRegistrationID(AppCc.INSTANCE));
        return HttpResult.createWith(request("ImPortal/createChatUser", true, map));
    }

    //搜索店铺商品
    public static HttpResult searchProduct(String storeID,String tag, int page) {
        HashMap<String, Object> map = new HashMap<>();
        // This store-chat product search posts to ImPortal/searchProduct, unrelated to the
        // map-based SearchPortal overload; its keys mirror listStoreOrder.
        map.put("storeId", storeID);
        map.put("accountId", App.getUserId_2());
        if (StringUtils.isNotBlank(tag))
            map.put("searchContent", tag);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("ImPortal/searchProduct", true, map));
    }



    //查询店铺最后一个优惠券及Tips  queryStoreLastCouponAndTips
    public static HttpResult queryStoreLastCouponAndTips(String storeID) {
        HashMap<String, Object> map = new HashMap<>();
        // Only storeId is sent.
        map.put("storeId", storeID);
        return HttpResult.createWith(request("StorePortal/queryStoreLastCouponAndTips", true, map));
    }



    //获取可使用的支付方式CheckOut B单
    public static HttpResult getCanUsePayType_checkout(String payPlanId) {
        HashMap<String, Object> map = new HashMap<>();
        // Same path as getCanUsePayType, keyed by payOrderNo instead of storeOrderId.
        map.put("payOrderNo", payPlanId);
        return HttpResult.createWith(request("OrderPortal/getCanUsePayType", true, map));
    }

    //获取订单详情
    public static HttpResult getOrderDetail(long orderStoreId) {
        HashMap<String, Object> map = new HashMap<>();
        //获取店铺订单参数
        map.put("storeOrderId", orderStoreId);
        // getOrderDetailForStatistics posts to this same path and adds efficientKey.
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/getOrderDetail", map));
    }

    //隐藏订单
    public static HttpResult hideStoreOrder(String storeOrderId) {
        HashMap<String, Object> map = new HashMap<>();
        //获取店铺订单参数
        map.put("storeOrderNo", storeOrderId);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/hideStoreOrder", map));
    }

    //获取订单详情（统计用）
    public static HttpResult getOrderDetailForStatistics(long orderStoreIdd, String tag) {
        HashMap<String, Object> map = new HashMap<>();
        //获取店铺订单参数
        map.put("storeOrderId", orderStoreIdd);
        // tag is sent as efficientKey; otherwise the request matches getOrderDetail.
        map.put("efficientKey", tag);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/getOrderDetail", map));
    }

    public static HttpResult getBuyAgainOrderProduct(String orderId) {
        HashMap<String, Object> map = new HashMap<>();
        // orderId is sent as storeOrderNo.
        map.put("storeOrderNo", orderId);
        return HttpResult.createWith(getResponseFromConfig("orders", "OrderPortal/getBuyAgainOrderProduct", map));
    }

    //获取优惠券列表
    public static HttpResult getCoupon() {
        HashMap<String, Object> map = new HashMap<>();
        // The current user is sent as accountId.
        map.put("accountId", App.getUserId_2());
        return HttpResult.createWith(request("TradePortal/getCoupon", true, map));
    }

    //获取获取一个配送地址详情
    public static HttpResult getShippingAddressDetail(String id) {
        HashMap<String, Object> map = new HashMap<>();
        // The string id goes under shippingAddressId.
        map.put("shippingAddressId", id);
        return HttpResult.createWith(request("TradePortal/getShippingAddressDetail", true, map));
    }

    //获取城市数据
    public static HttpResult getCitys(String countryId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("countryId", countryId);
        // getCitys, getDistricts and getAreas narrow the address step by step: countryId, then
        // cityId, then seatId. Each also sends countryId.
        return HttpResult.createWith(request("AddressPortal/fetchCityByCountry", true, map));
    }


    //获取地区数据
    public static HttpResult getDistricts(String countryId, String cityId, boolean tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("countryId", countryId);
        map.put("cityId", cityId);
        // tag is sent under isCustomCitySeat; getAreas uses isCustomSeatArea for its flag.
        map.put("isCustomCitySeat", tag);
        return HttpResult.createWith(request("AddressPortal/fetchCitySeatByCity", true, map));
    }

    //获取区域数据
    public static HttpResult getAreas(String countryId, String seatId, boolean tag) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("countryId", countryId);
        map.put("seatId", seatId);
        map.put("isCustomSeatArea", tag);
        return HttpResult.createWith(request("AddressPortal/fetchSeatAreaByCitySeat", true, map));
    }


    //获取店铺详情
    public static HttpResult getStoreInfo(String shopId, String from) {
        HashMap<String, Object> map = new HashMap<>();
        // shopId is sent as sellerId, and browseStore_from only when from is not blank.
        map.put("sellerId", shopId);
        if (StringUtils.isNotBlank(from))
            map.put("browseStore_from", from);
        return HttpResult.createWith(request("StorePortal/getStoreInfo", true, map));
    }

    //查询收藏商品
    public static HttpResult queryCollectionProducts(Long categoryId, boolean sale, boolean invalid, int page) {
        HashMap<String, Object> map = new HashMap<>();
        //分类ID
        map.put("categoryId", categoryId);
        //是否售罄
        map.put("sale", sale);
        //是否失效
        map.put("invalid", invalid);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("CommonPortal/queryCollectionProducts", true, map));
    }

    //删除收藏商品
    public static HttpResult clearCollectProducts(String productIds) {
        HashMap<String, Object> map = new HashMap<>();
        //收藏商品ids
        map.put("productIds", productIds);
        return HttpResult.createWith(request("CommonPortal/clearCollectProducts", true, map));
    }

    //新楼层云电商
    public static HttpResult floorCArd(String ID) {
        HashMap<String, Object> map = new HashMap<>();
        // The path begins StaticPortalStretched, and the key is floorCardId.
        map.put("floorCardId", ID);
        return HttpResult.createWith(request("StaticPortalStretched/floorCArd", true, map));
    }

    //新楼层云电商
    public static HttpResult queryFloorProduct(String typeId, String floorId, int page) {
        HashMap<String, Object> map = new HashMap<>();
        // Floor products are paged 20 at a time by typeId and floorId.
        map.put("typeId", typeId);
        map.put("floorId", floorId);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("StaticPortalStretched/queryFloorProduct", true, map));
    }


    //获取秒杀时间段
    public static HttpResult getPromotionGroupAndPage(String ID) {
        HashMap<String, Object> map = new HashMap<>();
        // ID is sent as activityId.
        map.put("activityId", ID);
        return HttpResult.createWith(request("StaticPortal/getPromotionGroupAndPage", true, map));
    }


    //设置秒杀提醒
    public static HttpResult markRemind(String promotionProductId, String productId) {
        HashMap<String, Object> map = new HashMap<>();
        // markRemind and cancleRemind send identical keys; only the path differs.
        map.put("promotionProductId", promotionProductId);
        map.put("productId", productId);
        return HttpResult.createWith(request("CommonPortal/markRemind", true, map));
    }


    //取消提醒
    public static HttpResult cancleRemind(String promotionProductId, String productId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("promotionProductId", promotionProductId);
        map.put("productId", productId);
        return HttpResult.createWith(request("CommonPortal/cancleRemind", true, map));
    }


    //获取0元购信息
    public static HttpResult getAssistProduct(int page) {
        HashMap<String, Object> map = new HashMap<>();
        // Paged at 20 with an int page.
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("ProductPortal/getAssistProduct", true, map));
    }


    //获取助力列表信息
    public static HttpResult getAssistInfo(long assistId) {
        HashMap<String, Object> map = new HashMap<>();
        // assistId is added only when positive, so 0 or a negative id fetches without it.
        if (assistId > 0)
            map.put("assistId", assistId);
        return HttpResult.createWith(request("AssistPortal/getAssistInfo", true, map));
    }

    //选择助力商品
    public static HttpResult selectAssistProduct(String productId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        return HttpResult.createWith(request("AssistPortal/selectAssistProduct", true, map));
    }


    //为他人助力
    public static HttpResult assistOther(long assistId) {
        HashMap<String, Object> map = new HashMap<>();
        // assistId is always sent here, with no positive check.
        map.put("assistId", assistId);
        return HttpResult.createWith(request("AssistPortal/assistOther", true, map));
    }


    public static HttpResult queryFlashSaleProductGroup() {
        HashMap<String, Object> map = new HashMap<>();
        // Uses TradePortal, while listFlashSaleProductGroup below uses lowercase tradeportal.
        return HttpResult.createWith(request("TradePortal/queryFlashSaleProductGroup", true, map));
    }

    public static HttpResult listFlashSaleProductGroup() {
        HashMap<String, Object> map = new HashMap<>();
        return HttpResult.createWith(request("tradeportal/listFlashSaleProductGroup", true, map));
    }

    public static HttpResult listFlashSaleProduct(long promotionActivityStartTimeStamp, int page) {
        HashMap<String, Object> map = new HashMap<>();
        // The start timestamp is passed through as given under startTimeStamp.
        map.put("startTimeStamp", promotionActivityStartTimeStamp);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("tradeportal/listFlashSaleProduct", true, map));
    }

    public static HttpResult getPromotionProductData4PageTurn(String activityId, String activityProductGroupId, String entranceType, int page) {
        HashMap<String, Object> map = new HashMap<>();
        // entranceType is added only when not blank.
        map.put("activityId", activityId);
        // activityId and activityProductGroupId are sent unconditionally.
        map.put("activityProductGroupId", activityProductGroupId);
        if (StringUtils.isNotBlank(entranceType))
            map.put("entranceType", entranceType);
        map.put("page", page);
        map.put("pagesize", 20);

        return HttpResult.createWith(request("StaticPortal/getPromotionProductData4PageTurn", true, map));
    }

    //取消店铺收藏
    public static HttpResult unCollectStore(String storeID) {
        HashMap<String, Object> map = new HashMap<>();
        // Only storeId is sent.
        map.put("storeId", storeID);
        return HttpResult.createWith(request("StorePortal/unCollectStore", true, map));
    }


    //店铺商品页切换
    public static HttpResult queryStoreProduct(String storeID, String productClassId, String keyWord, long searchSortType, long page) {
        HashMap<String, Object> map = new HashMap<>();
        // storeID goes under sellerId and productClassId under storeCategory; keyWord is sent even
        // when null.
        map.put("sellerId", storeID);
        map.put("storeCategory", productClassId);
        map.put("searchSortType", searchSortType);
        map.put("keyWord", keyWord);
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("StorePortal/queryStoreProduct", true, map));
    }

    public static HttpResult getInviteFriend() {
        // Empty inline map.
        return HttpResult.createWith(request("CommonPortal/getInviteFriend", true, new HashMap<String, Object>()));
    }

    public static HttpResult saveInvitationRecord(String from) {
        HashMap<String, Object> map = new HashMap<>();
        // from is sent as inviteCode.
        map.put("inviteCode", from);
        return HttpResult.createWith(request("CommonPortal/saveInvitationRecord", true, map));
    }


    public static HttpResult getInvitationRecord(long page) {
        HashMap<String, Object> map = new HashMap<>();
        // Invitation history is paged at 20.
        map.put("page", page);
        map.put("pagesize", 20);
        return HttpResult.createWith(request("CommonPortal/getInvitationRecord", true, map));
    }

    public static HttpResult queryKPointHis(long page) {
        HashMap<String, Object> map = new HashMap<>();
        // The account id comes from App.getUserInfo().optLong("accountId") instead of
        // App.getUserId_2(), which the other methods use.
        map.put("accountId", App.getUserInfo().optLong("accountId"));
        map.put("page", page);
        map.put("pagesize", 20);

        return HttpResult.createWith(request("portal.AccountPortal/queryKPointHis", true, map));
    }

    public static HttpResult setAccountInvite(String from) {
        HashMap<String, Object> map = new HashMap<>();
        // from is sent as inviteFrom.
        map.put("inviteFrom", from);
        return HttpResult.createWith(request("portal.AccountPortal/setAccountInvite", true, map));
    }

    public static HttpResult shareSuccess(int inType, long productId, String shareUrl) {
        HashMap<String, Object> map = new HashMap<>();
        // inType is sent under channel, and shareUrl is always sent.
        map.put("channel", inType);
        // productId is left out only when it is exactly 0; negative values are still sent.
        if (productId != 0)
            map.put("productId", productId);
        map.put("shareUrl", shareUrl);
        return HttpResult.createWith(request("Shareportal/shareSuccess", true, map));
    }


    public static HttpResult doleShareCoupon(int shareType, long productId, String shareUrl) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", shareType);
        // As in shareSuccess, productId is dropped only when it equals 0.
        if (productId != 0)
            map.put("productId", productId);
        map.put("shareUrl", shareUrl);

        // Same map rules as shareSuccess, but posted to CouponPortal/doleShareCoupon.
        return HttpResult.createWith(request("CouponPortal/doleShareCoupon", true, map));
    }

    //获取对象分类
    public static HttpResult getFavoriteCategorys() {
        // Empty inline map.
        return HttpResult.createWith(request("CommonPortal/getFavoriteCategorys", true, new HashMap<String, Object>()));
    }

    //保存收藏商品类别
    public static HttpResult saveAccountFavoriteCategorys(String ids) {
        HashMap<String, Object> map = new HashMap<>();
        // ids is sent as one string under favoriteCategorys, with the current user as id.
        map.put("id", App.getUserId_2());
        map.put("favoriteCategorys", ids);
        return HttpResult.createWith(request("CommonPortal/saveAccountFavoriteCategorys", true, map));
    }


    //获取分享延伸数据
    public static HttpResult queryExtendData(HashMap<String, Object> requestParams) {
        // The caller's map is forwarded unchanged.
        return HttpResult.createWith(request("portal.ShareExtendPortal/queryExtendData", true, requestParams));
    }


    //执行请求
    public static HttpResult doHttp(String ac, HashMap<String, Object> m) {
        // Generic entry point: any path and map go to request with the same true flag the named
        // methods use.
        return HttpResult.createWith(request(ac, true, m));
    }

    //上传图片
    public static HttpResult uploadImg(byte[] img) {
        // getFreshHost() is called on every upload, and the path is appended directly with %s%s.
        // The host string therefore has to end with its own separator for the URL to be valid.
        String apiDomain = getFreshHost();
        return HttpResult.createWith(doPostImage(String.format("%s%s", apiDomain, "CommonPortal/uploadImg"), img));
    }


    //上传图片
    public static HttpResult appUploadImage(byte[] img) {
        String apiDomain = getFreshHost();
        // The IM upload goes through doPostImage4Im, which adds the accountId header and has no
        // retry interceptor.
        return HttpResult.createWith(doPostImage4Im(String.format("%s%s", apiDomain, "ImPortal/appUploadImage"), img));
    }


    //上传日志
    public static HttpResult uploadLog(byte[] logData) {
        String apiDomain = getFreshHost();
        // Log bytes reuse doPostImage, so they are posted with the same binary/octet-stream type
        // as images.
        return HttpResult.createWith(doPostImage(String.format("%s%s", apiDomain, "CommonPortal/uploadLog"), logData));
    }


    public static String doPostImage(String url, byte[] data) {
        // Every upload is labelled binary/octet-stream, whatever the bytes actually are.
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("binary/octet-stream");
        // The whole byte array is held in memory as the request body.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, data);
        String result = null;
        OkHttpClient mOkHttpClient = null;
        // A new OkHttpClient is built on each call, so its connection pool is not shared with
        // other uploads or with the inherited request calls.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 20 * 1000 ms gives 20 seconds each for connect and read. A RetryIntercepter built with 3
        // is added to the chain.
        mOkHttpClient = builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryIntercepter(3))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        try {
            // execute() runs synchronously, so the calling thread blocks until the reply or a
            // timeout.
            Response response = mOkHttpClient.newCall(request).execute();
            // The body is read whole into a String whatever the HTTP status, because OkHttp's
            // execute does not throw on error codes; a 500 page comes back as the result.
            result = response.body().string();
        } catch (IOException e) {
            // On an IOException the stack trace is printed and result stays null, and that null is
            // what the caller receives.
            e.printStackTrace();
        }
        return result;
    }


    //上传图片
    public static String doPostImage4Im(String url, byte[] data) {
        MediaType MEDIA_TYPE_OCTET_STREAM = MediaType.parse("binary/octet-stream");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_OCTET_STREAM, data);
        String result = null;
        OkHttpClient mOkHttpClient = null;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Same 20-second timeouts as doPostImage, but without the RetryIntercepter.
        mOkHttpClient = builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .header("accountId",""+App.getUserId_2())
                .post(requestBody)
                .build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            // As in doPostImage, the body is returned whatever the status code, and an IOException
            // leaves null.
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    //获取路由以及支持的物流公司
    public static HttpResult getPackageTrack(String storeOrderNo) {
        HashMap<String, Object> map = new HashMap<>();
        // storeOrderNo is sent to fetch the route and carriers for a store order.
        map.put("storeOrderNo", storeOrderNo);
        return HttpResult.createWith(request("LogisticsPortal/getPackageTrack", true, map));
    }

    //获取路由详细
    public static HttpResult getPackageTrackItem(String expressNo) {
        HashMap<String, Object> map = new HashMap<>();
        // The detail is fetched by expressNo.
        map.put("expressNo", expressNo);
        return HttpResult.createWith(request("LogisticsPortal/getPackageTrackItem", true, map));
    }

    //查询是否可以索赔
    public static HttpResult getCanDeliveryCompensation(String expressNo) {
        HashMap<String, Object> map = new HashMap<>();
        // The compensation check is keyed by expressNo, not an order id.
        map.put("expressNo", expressNo);
        return HttpResult.createWith(request("OrderPortal/getCanDeliveryCompensation", true, map));
    }

    //上传未收货控报信息
    public static HttpResult accountNotReceived(String expressNo, String json, boolean pack) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("expressNo", expressNo);
        // The json string is sent under content and pack under isOK, both unconditionally.
        map.put("content", json);
        map.put("isOK", pack);
        return HttpResult.createWith(request("OrderPortal/accountNotReceived", true, map));
    }

}
