/*
 * Asks the user to confirm an account with a phone number and a password, and passes both to
 * ConfirmListener. The constructor stores the title, the phone and whether the phone is editable.
 * onCreate shows either an editable phone field with a country-based example or a read-only phone
 * text, and wires the eye button, confirm and dismiss. Confirm validates the visible fields, then
 * calls the listener without closing the dialog. Only the dismiss button plays the scale-out and
 * closes the dialog here.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class FillAccountAlert extends Dialog implements View.OnClickListener {

    private View contentView;
    private TextView confirmAccountTitle;
    private TextView mobileExampleTxt;
    private TextView mobilePhoneNoEditTxt;
    private EditText mobilePhoneEt;
    private EditText pwdEt;

    private BaseT baseT;
    private ConfirmListener listener;
    private String title;
    private boolean canEditPhone;
    private String mobilePhone;
    private boolean isShowPassword;
    private IconicsImageButton eyeImgBtn;

    /**
     * The values are only stored here and read in onCreate; the context must be a BaseT activity
     * because it is cast.
     */
    public FillAccountAlert(Context context, ConfirmListener listener, String title, String mobilePhone, boolean canEditPhone) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.listener = listener;
        this.title = title;
        this.canEditPhone = canEditPhone;
        this.mobilePhone = mobilePhone;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0F;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_fill_account);
        setCanceledOnTouchOutside(false);
        contentView = findViewById(R.id.logout_content_layout);
        confirmAccountTitle = findViewById(R.id.confirm_account_title_txt);
        mobileExampleTxt = findViewById(R.id.mobile_example_txt);
        mobilePhoneEt = findViewById(R.id.et_mobile_phone);
        mobilePhoneNoEditTxt = findViewById(R.id.mobile_phone_no_edit);
        pwdEt = findViewById(R.id.et_pwd);
        eyeImgBtn = findViewById(R.id.ic_eye_imgbtn);
        eyeImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        confirmAccountTitle.setText(title);
        confirmAccountTitle.getPaint().setFakeBoldText(true);

        // When canEditPhone is true, the user types the phone and sees an example for their
        // country. Otherwise mobilePhone is shown as plain text and the edit field is hidden,
        // which also makes confirm skip the phone check.
        if (canEditPhone) {
            baseT.showView(mobilePhoneEt);
            baseT.showView(mobileExampleTxt);
            baseT.hideView(mobilePhoneNoEditTxt, true);
            setPhoneExample();
        } else {
            baseT.showView(mobilePhoneNoEditTxt);
            baseT.hideView(mobilePhoneEt, true);
            baseT.hideView(mobileExampleTxt, true);
            mobilePhoneNoEditTxt.setText(mobilePhone);
        }

        baseT.initViewFont(confirmAccountTitle);
        baseT.initViewFont(mobileExampleTxt);
        baseT.initViewFont(mobilePhoneEt);
        baseT.initViewFont(mobilePhoneNoEditTxt);
        baseT.initViewFont(pwdEt);
        baseT.initViewFont(
                (TextView) findViewById(R.id.mobile_phone_txt)
        );
        baseT.initViewFont(
                (TextView) findViewById(R.id.login_pwd_txt)
        );
        baseT.initTextFont(R.id.dismiss_btn);
        Button confirmBtn = findViewById(R.id.confirm_btn);
        Button dismissBtn = findViewById(R.id.dismiss_btn);
        baseT.initViewFont(confirmBtn);
        baseT.initViewFont(dismissBtn);
        confirmBtn.setOnClickListener(this);
        dismissBtn.setOnClickListener(this);

        Animation showAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_in);
        contentView.startAnimation(showAnim);
    }

    /**
     * Each call flips isShowPassword, starting from false, so the first tap reveals the text.
     * Changing the input type resets the cursor, so the selection is moved to the trimmed text
     * length, e.g. "abc " puts it at 3. The font is reapplied after the input type changes.
     */
    private void showPassword() {
        isShowPassword = !isShowPassword;
        pwdEt.setInputType(isShowPassword
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        IconicsDrawable iconedEyeOn = new IconicsDrawable(baseT)
                .icon(EcIconics.kuu_md_eyeon).colorRes(R.color.color_af).sizeDp(24);
        IconicsDrawable iconedEyeOff = new IconicsDrawable(baseT)
                .icon(EcIconics.kuu_md_eyeoff).colorRes(R.color.color_af).sizeDp(24);

        eyeImgBtn.setImageDrawable(isShowPassword ? iconedEyeOn : iconedEyeOff);
        pwdEt.setSelection(baseT.etTxt(pwdEt).trim().length());
        baseT.initViewFont(pwdEt);
    }

    /**
     * Walks the "countrys" base data and stops at the first entry whose key equals the user's
     * country. Its phoneExample goes into the example text, labelled with the example string. If
     * the list is null or nothing matches, the example text is left as it is.
     */
    private void setPhoneExample() {
        JSONObject userInfo = App.getUserInfo();
        JSONArray countrys = baseT.gDatas4Base("countrys");
        for (int i = 0; countrys != null && i < countrys.length(); i++) {
            JSONObject country = countrys.optJSONObject(i);
            if (userInfo.optLong("country") == country.optLong("key")) {
                JSONObject phoneExampleJson = country.optJSONObject("value");
                baseT.addTextViewByStr(mobileExampleTxt, String.format("%s:%s",
                        baseT.id2String(R.string.my_jaldalio_dialog_example), phoneExampleJson.optString("phoneExample")));
                break;
            }
        }
    }

    @Override
    public void onClick(final View v) {
        // Each failed check shows a toast, records the click and returns, so the listener is never
        // called with an empty password. The phone check applies only while the edit field is
        // visible.
        if (v.getId() == R.id.confirm_btn) {
            if (baseT.etIsNull(mobilePhoneEt) && mobilePhoneEt.getVisibility() == View.VISIBLE) {
                baseT.toast(baseT.id2String(R.string.my_jaldalio_dialog_input_mobile_phone));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (baseT.etIsNull(pwdEt)) {
                baseT.toast(baseT.id2String(R.string.login_enter_password));
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
        }

        // Confirm passes the edit field's text and the password, but leaves the dialog open;
        // closing it is up to the listener's owner.
        if (v.getId() == R.id.confirm_btn && listener != null) {
            listener.confirmAccount(baseT.etTxt(mobilePhoneEt), baseT.etTxt(pwdEt));
        } else if (v.getId() == R.id.dismiss_btn) {
            // The dialog is dismissed only when the scale-out animation ends.
            Animation dismissAnim = AnimationUtils.loadAnimation(baseT, R.anim.scale_out);
            contentView.startAnimation(dismissAnim);
            dismissAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    if (v.getId() == R.id.dismiss_btn) {
                        dismiss();
                    }
                }
            });
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface ConfirmListener {
        void confirmAccount(String phoneNumber, String password);
    }
}
