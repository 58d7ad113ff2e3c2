/*
 * Activity base adding a share dialog and a share-reward flow. Each showShareDialog variant
 * records the product id and message body, which later serves as the share URL, then opens a
 * ShareCommonDialog. A reported share success, such as onFacebookShareSuccess with channel 1,
 * posts FLAG_SHARE_SUCCESS through doTask when the user is logged in; taskDone then shows a coupon
 * dialog built from the reply. Claiming that coupon posts FLAG_GET_COUPON, and its success opens
 * the coupon list. Facebook activity results reach the SDK through the dialog's callback manager.
 */
package com.jaldalio.lite.t.sub;

import android.content.Intent;
import android.view.View;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.facebook.CallbackManager;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BasePhotoT;
import com.jaldalio.lite.t.dialog.ShareCommonDialog;
import com.jaldalio.lite.t.dialog.ShareCouponDialog;
import com.jaldalio.lite.t.m3.CouponLT;

import org.json.JSONObject;

public class SNSShareT extends BasePhotoT implements ShareCommonDialog.ShareFaceBookListener,
        ShareCouponDialog.ShareCouponListener {

    protected ShareCommonDialog shareCommonDialog;
    /**
     * Task flags routed by doTask and taskDone; any other flag goes to the superclass.
     */
    private static final int FLAG_SHARE_SUCCESS = -199;
    private static final int FLAG_GET_COUPON = -1099;

    /**
     * messageBody is kept as shareUrl and sent with both the share-success and the coupon
     * requests.
     */
    public void showShareDialog(int shareType, long productId, String messageBody, View viewToLoad) {
        this.productId = productId;
        this.shareUrl = messageBody;
        shareCommonDialog = new ShareCommonDialog(this, this, shareType, messageBody, viewToLoad);
        shareCommonDialog.show();
    }

    protected void showShareDialog(int shareType, long productId, String messageBody, View viewToLoad, JSONObject scanData) {
        this.productId = productId;
        this.shareUrl = messageBody;
        shareCommonDialog = new ShareCommonDialog(this, this, shareType, messageBody, viewToLoad, scanData);
        shareCommonDialog.show();
    }

    public void showShareDialog(int shareType, long productId, String subject, String messageBody, View viewToLoad) {
        this.productId = productId;
        this.shareUrl = messageBody;
        shareCommonDialog = new ShareCommonDialog(this, this, shareType, subject, messageBody, viewToLoad);
        shareCommonDialog.show();
    }

    protected void showShareSuccessDialog(int shareType) {
        // The channel is stored even when not logged in, but nothing is reported without a login.
        this.channel = shareType;
        if (this.isLogin()) {
            doTask(FLAG_SHARE_SUCCESS);
        }
    }

    public void onFacebookShareSuccess() {
        this.showShareSuccessDialog(1);
    }

    protected ShareCouponDialog shareCouponDialog;

    public void onClickGetCoupon(int doGet) {
        // A value of 1 only closes the coupon dialog and opens the coupon list; any other value
        // claims the coupon through the server first.
        if (doGet == 1) {
            if (shareCouponDialog != null) {
                shareCouponDialog.dismiss();
            }
            open(CouponLT.class);
        } else {
            doTask(FLAG_GET_COUPON);
        }
    }

    private int channel;
    private long productId;
    private String shareUrl;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Facebook callback manager so a share started from the dialog
        // can report back; skipped when no dialog or manager exists.
        if (shareCommonDialog != null) {
            CallbackManager callbackManager = shareCommonDialog.getCallbackManager();
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public HttpResult doTask(int flag, Object... params)
            throws Exception {
        if (flag == FLAG_SHARE_SUCCESS) {
            return HttpService.shareSuccess(channel, productId, shareUrl);

        } else if (flag == FLAG_GET_COUPON) {
            return HttpService.doleShareCoupon(channel, productId, shareUrl);

        }
        return super.doTask(flag, params);
    }

    @Override
    public void taskDone(int flag, HttpResult result) {
        // A null result shows the generic error and returns early, so super.taskDone is not called
        // for it.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            // A reported share success shows the success dialog with the share coupon the reply
            // describes; the coupon request opens the coupon list.
            if (flag == FLAG_SHARE_SUCCESS) {
                // The payload is cast to a String and parsed as JSON for the dialog.
                shareCouponDialog = new ShareCouponDialog(this, this, channel, AppUtil.toJsonObject((String) result.payload));
                shareCouponDialog.show();
            } else if (flag == FLAG_GET_COUPON) {
                if (shareCouponDialog != null) {
                    shareCouponDialog.dismiss();
                }
                open(CouponLT.class);
            }

        } else {
            // a -401 result code is not shown to the user
            if (result.rawJson != null && -401 != result.rawJson.optInt("resultCode", 0)) {
                toast(result.returnMsg);
            }
        }
        // Reached for every non-null result, whether it succeeded or failed.
        super.taskDone(flag, result);
    }
}
