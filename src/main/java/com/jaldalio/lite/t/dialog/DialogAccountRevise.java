/*
 * Shows a dialog that collects an account and a password and submits them to reset the account.
 * Confirm checks, in order, a non-empty account, a non-empty password and a password of at least 6
 * characters, and reports the first failure in an AlertDialog. If the network is up, task 0 then
 * runs through SimpleOperation, which calls doTask and later taskDone with the HttpResult. On
 * success the listener receives the account text and the dialog closes. On failure the server's
 * accountCheckResult, if any, shows in the tip text. Cancel only closes.
 */
package com.jaldalio.lite.t.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class DialogAccountRevise extends Dialog implements View.OnClickListener, TaskDelegate {

    private BaseT baseT;
    private View contentView;

    private TextView tipTxt;
    private EditText accountEt;
    private EditText passwordEt;

    private UpdateAccountListener listener;

    public DialogAccountRevise(Context context, UpdateAccountListener listener) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.listener = listener;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The dim flag is set with amount 0, so the background stays undimmed.
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_account_revise);
        // Outside touches do not close the dialog; back-key cancel is not changed here.
        setCanceledOnTouchOutside(false);
        int screenWidth = DeviceInfo.getScreenWidth(baseT);
        contentView = findViewById(R.id.logout_content_layout);
        // Content width is the screen minus common_20 on each side, centered.
        contentView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth - baseT.getDimen(R.dimen.common_20) * 2, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        contentView.setBackgroundResource(R.drawable.round_corner_shade_no_border_default_style);

        TextView confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        TextView cancelBtn = (TextView) findViewById(R.id.cancel_btn);

        accountEt = (EditText) findViewById(R.id.account_et);
        passwordEt = (EditText) findViewById(R.id.password_et);
        tipTxt = (TextView) findViewById(R.id.tip_txt);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            // Each early return tracks the click itself, because returning skips the shared
            // tracking call at the end.
            if (baseT.etIsNull(accountEt)) {
                showAlert(baseT.id2String(R.string.third_part_enter_phone_number));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (baseT.etIsNull(passwordEt)) {
                showAlert(baseT.id2String(R.string.third_part_input_password));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // A 5-character password like "12345" fails here; 6 or more passes.
            if (baseT.etTxt(passwordEt).length() < 6) {
                showAlert(baseT.id2String(R.string.password_wrong_txt));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            executeTask(0);
        } else if (v.getId() == R.id.cancel_btn) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void executeTask(int taskId, Object... params) {

        // When isNetOk is false no task starts and the dialog stays open.
        if (baseT.isNetOk()) {
            SimpleOperation.execute(this, baseT, taskId, null, params);
        }
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        if (taskId == 0) {
            return HttpService.resetAccount(baseT.etTxt(accountEt), baseT.etTxt(passwordEt));
        }
        return null;
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result shows the default error toast and returns before baseT.taskDone is
        // reached.
        if (result == null) {
            baseT.toast(BaseT.DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (StringUtils.isNotBlank(result.returnMsg)) {
                baseT.toast(result.returnMsg);
            }
            if (listener != null) {
                // The account is re-read from the field at completion, so the listener gets
                // whatever the field holds then.
                listener.updateAccount(baseT.etTxt(accountEt));
            }
            dismiss();
        } else {
            // obj is read as a string and parsed; the tip shows only when accountCheckResult is
            // non-blank, otherwise it is hidden.
            JSONObject vail = AppUtil.toJsonObject(result.rawJson.optString("obj"));
            if (!AppUtil.isNull(vail) && StringUtils.isNotBlank(vail.optString("accountCheckResult"))) {
                baseT.showView(tipTxt);
                tipTxt.setText(vail.optString("accountCheckResult"));
            } else {
                baseT.hideView(tipTxt, true);
            }
        }
        // Also forwards non-null results, success or failure, to the host's taskDone.
        baseT.taskDone(taskId, result);
    }

    private void showAlert(String text) {
        // Shows a validation message with one OK button. The button only records tracking; the
        // dialog closes itself on the click.
        new AlertDialog.Builder(baseT)
                .setMessage(text)
                .setPositiveButton(baseT.id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                })
                .show();
    }

    public interface UpdateAccountListener {
        void updateAccount(String mAccount);
    }

}
