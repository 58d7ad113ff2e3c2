/*
 * Shows an image captcha and checks the user's answer with HttpService, keyed by the uuid and
 * operation. The image URL and uuid start from the data JSON and are replaced whenever a new
 * captcha is fetched. Confirm and change clicks pass an action id, 20117 for checking and 10117
 * for refreshing, to SimpleOperation with this dialog as its TaskDelegate. The delegate's doTask
 * makes the matching HTTP call, and taskDone handles the result. A successful check dismisses the
 * dialog.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class DialogCaptcha extends Dialog implements View.OnClickListener, TaskDelegate {

    private BaseT baseT;
    private UpdateQuantityListener listener;
    private View contentView;
    private TextView titleTxt;
    private EditText codeEt;
    private ImageView imageCaptcha;

    private String captchaImgUrl;
    private String uuid;

    /**
     * Sent with both the refresh and check requests, so a fetched captcha and its check belong to
     * the same operation.
     */
    private String operation;

    private JSONObject data;


    public DialogCaptcha(Context context, JSONObject data, String operation, UpdateQuantityListener listener) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.data = data;
        this.operation = operation;
        this.listener = listener;
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.dimAmount = 0f;
        getWindow().setAttributes(wl);
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha);
        setCanceledOnTouchOutside(false);
        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        int height = DeviceInfo.getScreenHeight(baseT) - DeviceInfo.getStatusBarHeight(baseT);
        contentView = findViewById(R.id.logout_content_layout);
        contentView.setBackgroundResource(R.drawable.round_white);
        TextView confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        TextView changeTxt = (TextView) findViewById(R.id.change_one_txt);
        imageCaptcha = (ImageView) findViewById(R.id.imageCaptcha);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        codeEt = (EditText) findViewById(R.id.input_code_et);

        confirmBtn.setOnClickListener(this);
        changeTxt.setOnClickListener(this);
        // data is dereferenced without a null check here, so callers supply it.
        titleTxt.setText(data.optString("title"));
        changeTxt.setText(data.optString("changeButtonMsg"));
        captchaImgUrl = data.optString("captchaImgUrl");
        uuid = data.optString("uuid");
        baseT.displayGifWithGlide(baseT, imageCaptcha, captchaImgUrl);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            // An empty or blank code never reaches the network; a toast asks for it instead.
            if (StringUtils.isNotBlank(baseT.etTxt(codeEt))) {
                // With a single int argument, Java picks the private doTask(int) over the varargs
                // override, so this goes through executeWeb rather than issuing the request
                // directly.
                doTask(20117);
            } else {
                baseT.toast("Please fill in the verification code");
            }
        } else if (v.getId() == R.id.change_one_txt) {
            doTask(10117);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void executeWeb(int id, String msg, Object... params) {
        // Without a network connection, the task is not started and only a toast is shown.
        if (baseT.isNetOk()) {
            SimpleOperation.execute(this, baseT, id, msg, params);
        } else {
            baseT.toast(BaseT.NET_WORK_UNABLE);
        }
    }

    @Override
    public HttpResult doTask(int actionId, Object... params) throws Exception {
        // An unknown action id returns null, which taskDone treats as an HTTP error.
        HttpResult mHttpResult = null;
        switch (actionId) {
            case 10117:
                mHttpResult = HttpService.getCaptcha(operation);
                break;
            case 20117:
                // The typed code is read at request time, paired with the uuid of the captcha
                // image currently shown.
                mHttpResult = HttpService.checkLimitInterfaceCaptcha(baseT.etTxt(codeEt), uuid, operation);
                break;
        }
        return mHttpResult;
    }

    private void doTask(int actionId) {
        executeWeb(actionId, BaseT.DEFAULT_TASK_TEXT);
    }

    @Override
    public void taskDone(int actionId, HttpResult result) {
        if (result == null) {
            baseT.toast(BaseT.DEFAULT_HTTP_ERROR);
        } else if (result.isSuccess()) {
            // The payload is cast to String and parsed; a refresh stores the new URL and uuid so a
            // later check uses the matching pair.
            JSONObject obj = AppUtil.toJsonObject((String) result.payload);
            if (10117 == actionId) {
                captchaImgUrl = obj.optString("captchaImgUrl");
                uuid = obj.optString("uuid");
                baseT.displayGifWithGlide(baseT, imageCaptcha, captchaImgUrl);
            } else if (20117 == actionId) {
                // A successful check shows the server message only if it is non-blank, then closes
                // the dialog.
                if (StringUtils.isNotBlank(result.returnMsg)) {
                    baseT.toast(result.returnMsg);
                }
                dismiss();
            }

        } else {
            // On any failure the input is cleared, and a failed check requests a new captcha.
            codeEt.setText("");
            if (20117 == actionId) {
                doTask(10117);
            }
            baseT.toast(result.returnMsg);
        }
    }


    public interface UpdateQuantityListener {
        void updateQuantityShow(String qty);
    }

}
