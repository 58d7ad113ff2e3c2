/*
 * Turns the text of a JSON reply into a result whose success flag and message come from its
 * 'success' and 'msg' fields. createWith is the only way to build one, since the constructor is
 * private. Blank or malformed text gives a failed result with rawJson set to null.
 */
package com.android.http;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** 描述了Api调用的返回结果。
 只要Api接口的返回数据用JSON编码，且带有success字段, 就可以用本类表达其成功或失败的结果。
 */
public final class HttpResult {
    public static final int TimeOutCode = 404;

    public final boolean success;
    public String returnMsg;
    public Object payload;
    public JSONObject rawJson;
    public String other;
    public Object shareModel;
    public long pageTotalCount;
    public long commentCount;

    private HttpResult(JSONObject json) {
        this.rawJson = json;
        // With no JSON, success is false, the text fields stay null and the counts stay 0.
        if (json == null) {
            success = false;
            payload = null;
        } else {
            //数据结构success msg obj
            this.success = json.optBoolean("success");
            returnMsg = json.optString("msg");
            if (isSuccess()) {
                // These fields are read only on success. optString turns a nested 'obj' object
                // into its JSON text and a missing one into an empty string, so payload is never
                // null on success.
                payload = json.optString("obj");
                shareModel = json.optString("shareModel");
                pageTotalCount = json.optLong("totalCount");
                commentCount = json.optLong("commentCount");
                other = json.optString("likeAccountIds");
            } else {
                payload = null;
            }
        }
    }

    public static HttpResult createWith(String contents) {
        if (StringUtils.isBlank(contents)) {
            return new HttpResult(null);
        } else {
            try {
                JSONObject json = new JSONObject(contents);
                return new HttpResult(json);
            } catch (JSONException e) {
                return new HttpResult(null);
            }
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
