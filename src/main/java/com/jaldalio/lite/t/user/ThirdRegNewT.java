/*
 * Runs a sign-up screen that follows a third-party login: the user picks a country and enters a
 * phone number, then a password, an SMS code or both, depending on a page-info response. onCreate
 * binds the views and listeners, restores the saved country, and requests page info (action 4).
 * The action-4 result in taskDone decides which input layouts are shown. Text watchers recompute
 * the submit button's look. The submit click validates the fields and starts action 6 or 5, and
 * taskDone either chains action 6 to a verification dialog and action 7 or hands off to the base
 * class's no-argument doTask. Each numeric action id ties a request built in doTask to its handler
 * branch in taskDone.
 */
package com.jaldalio.lite.t.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.KeyboardUtils;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.dialog.CountryPicker;
import com.jaldalio.lite.t.dialog.DialogSelectCountry;
import com.jaldalio.lite.t.dialog.DialogVerifyPhoneNumber;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.view.TouchAndClickScrollView;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScreenAutoTracker so the analytics SDK can read this screen's properties from
 * getTrackProperties. It is also the one click listener for every view wired in onCreate, so each
 * new clickable id needs its own case in onClick.
 */
public class ThirdRegNewT extends MobileCodeFecthT implements ScreenAutoTracker, View.OnClickListener {

    LinearLayout showPopView;
    LinearLayout showPopViewDown;
    EditText accountEt;
    EditText confirmPwdEt;
    IconicsImageButton eyeImgBtn;
    ImageView clearIv;
    Button regSubmitBtn;
    ImageView countryImg;
    TextView selectCountryTxt;
    TextView changeCTv;
    LinearLayout passwordLayout;
    TextView serviceTv;
    TextView thirdTitle;
    TextView accountNoteTv;
    TextView passwordNoteTv;
    View lineView;
    TouchAndClickScrollView mScrollView;
    EditText smsCodeEt;
    TextView cantReceiveCodeTxt;
    TextView getCodeTxt;
    TextView countryPhoneCodeTv;
    LinearLayout smsCodeLayout;
    TextView tvSmsNoteTv;
    private JSONArray countrys;
    /**
     * These flags are written only by updateRegBtnStatus. The two validity flags are recomputed
     * only while their field is non-empty, so after the field is cleared they keep the result of
     * the last non-empty text.
     */
    private boolean isAccountEmpty, isPwdEmpty, isPwdValid, isAccountValid, isShowPassword, isSmsCodeEmpty;
    /**
     * Starts true in onCreate and is flipped by the policy image; updatePolicyUI draws the checked
     * or blank image from it.
     */
    private boolean policyCheck;
    private CountryPicker countryPicker;
    /**
     * Filled from the "email" field of the SSDKUser intent extra, which is parsed as JSON in
     * onCreate.
     */
    private String thirdEmail;
    private boolean againShow;
    /**
     * Read from the intent in onCreate and attached to every ThirdPartyReturnPageClick event sent
     * by doSensorsTask.
     */
    private int bindType;
    /**
     * Created on the first successful SMS send and reused for later sends; onDestroy cancels it.
     */
    private TimeCount mTimeCount;
    private DialogVerifyPhoneNumber mDialogVerifyPhoneNumber;
    /**
     * Holds the code typed into the phone-verification dialog so that action 7 in doTask can send
     * it.
     */
    private String verifyCode;
    @Override
    public void onNaviLeftClick(View v) {
        SensorsUtil.track("RegistrationReturn");
        if (isValidContext(this))
            showExitDialog();
        else goBack();
    }

    @Override
    protected void initNaviHeadView() {
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.third_reg_register));
        // lineView is bound by findViewById in onCreate, so this method must run after that lookup
        // or it would dereference null.
        lineView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_reg_new);

        accountEt = findViewById(R.id.reg_username_et);
        confirmPwdEt = findViewById(R.id.reg_confirm_password_et);
        passwordLayout = findViewById(R.id.password_layout);
        countryImg = findViewById(R.id.country1_img);
        selectCountryTxt = findViewById(R.id.country1_txt);
        eyeImgBtn = findViewById(R.id.ic_eye_imgbtn);
        showPopView = findViewById(R.id.showPopView);
        showPopViewDown = findViewById(R.id.reg_select_country_layout);
        regSubmitBtn = findViewById(R.id.reg_submit_btn);
        changeCTv = findViewById(R.id.change_country_txt);
        serviceTv = findViewById(R.id.tv_service_content);
        thirdTitle = findViewById(R.id.tv_third_title);
        accountNoteTv = findViewById(R.id.tv_account_note);
        passwordNoteTv = findViewById(R.id.tv_password_note);
        clearIv = findViewById(R.id.iv_clear);
        lineView = findViewById(R.id.navi_top_bottom_line);
        mScrollView = findViewById(R.id.tcsv_sign);
        smsCodeEt = findViewById(R.id.sms_code_et);
        getCodeTxt = findViewById(R.id.get_code_txt);
        countryPhoneCodeTv = findViewById(R.id.country_code_tv);
        smsCodeLayout = findViewById(R.id.sms_code_layout);
        tvSmsNoteTv = findViewById(R.id.tv_sms_note);
        cantReceiveCodeTxt = findViewById(R.id.cant_receive_code_txt);
        // These listeners send every tap to the onClick switch below. Ids without a case there
        // only reach super.onClick and the tracking call.
        findViewById(R.id.reg_submit_btn).setOnClickListener(this);
        findViewById(R.id.cant_receive_code_txt).setOnClickListener(this);
        findViewById(R.id.get_code_txt).setOnClickListener(this);
        findViewById(R.id.reg_select_country_layout).setOnClickListener(this);
        findViewById(R.id.reg_policy_img).setOnClickListener(this);
        findViewById(R.id.ll_service_content).setOnClickListener(this);
        findViewById(R.id.reg_policy_txt).setOnClickListener(this);
        findViewById(R.id.select_country_img).setOnClickListener(this);
        findViewById(R.id.navi_right_txt).setOnClickListener(this);
        findViewById(R.id.ll_eye).setOnClickListener(this);
        findViewById(R.id.select_country_layout).setOnClickListener(this);
        findViewById(R.id.ll_clear).setOnClickListener(this);

        initNaviHeadView();
        // Read before any analytics event fires, because doSensorsTask attaches it to each event.
        bindType = getIntentInt("bindType");
        setupFonts();
        policyCheck = true;
        // A saved country id is turned back into the country JSON by getDefaultCountry. With
        // nothing saved, country keeps its inherited value and the UI shows the select arrow.
        if (!StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
            country = getDefaultCountry(getSp("SP_SELECT_COUNTRY", ""));
        }
        updatePolicyUI();
        // Must follow the country restore above so the flag, name and change/select views match
        // the restored country.
        updateUIWithCountryInfo();
        pwdETShow(confirmPwdEt, false);
        // Country list from the base data, falling back to the country_json string resource
        // bundled with the app when the base data has none. The select dialog and the locale match
        // in onClick both depend on this list.
        countrys = gDatas4Base("countrys");
        if (AppUtil.isNull(countrys))
            countrys = AppUtil.toJsonObject(getResources().getString(R.string.country_json)).optJSONArray("countrys");
        // A tap on the scroll area (not a scroll) hides the soft keyboard.
        mScrollView.setTouchClickListener(new TouchAndClickScrollView.TouchClickListener() {
            @Override
            public void onTouchClickHide() {
                KeyboardUtils.hideKeyboard(mScrollView);
            }
        });
        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs first because it refreshes isAccountEmpty, which the clear-icon toggle
                // below reads.
                updateRegBtnStatus();
                if (isAccountEmpty)
                        clearIv.setVisibility(View.INVISIBLE);
                else clearIv.setVisibility(View.VISIBLE);
            }
        });
        accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When focus leaves, a non-empty account must be 6 to 25 characters inclusive. For
                // example, 5 characters shows the note and 6 hides it, while an empty field hides
                // the note. The hint text below the field is visible only while the field has
                // focus.
                if (!hasFocus) {
                    if (StringUtils.isNotEmpty(etTxt(accountEt))) {
                        String account = etTxt(accountEt);
                        if (account.length() <= 25 && account.length() >= 6)
                            accountNoteTv.setVisibility(View.GONE);
                        else {
                            String hint = id2String(R.string.register_enter_valid_account);
                            accountNoteTv.setText(hint);
                            accountNoteTv.setVisibility(View.VISIBLE);
                        }
                    } else accountNoteTv.setVisibility(View.GONE);
                    hideViewId(R.id.accout_hint_txt, true);
                }else {
                    // Sends a FillAccount event each time the field gains focus, not only the
                    // first time.
                    doSensorsTask("FillAccount");
                    showViewById(R.id.accout_hint_txt);
                }
            }
        });
        smsCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegBtnStatus();
            }
        });
        // Shows the SMS hint only while the code field has focus.
        smsCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideViewId(R.id.sms_code_hint_txt, true);
                }else {
                    showViewById(R.id.sms_code_hint_txt);
                }
            }
        });
        confirmPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The eye toggle is visible only while the password has at least one character.
                boolean showImg = s.length() > 0;
                ThirdRegNewT.this.setImgVisible(showImg);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegBtnStatus();
            }
        });
        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same check as the account field, but passwords must be 6 to 20 characters
                // inclusive.
                if (!hasFocus) {
                    if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
                        String pwd = etTxt(confirmPwdEt);
                        if (pwd.length() <= 20 && pwd.length() >= 6)
                            passwordNoteTv.setVisibility(View.GONE);
                        else {
                            String hint = id2String(R.string.register_numbers_and_letters);
                            passwordNoteTv.setText(hint);
                            passwordNoteTv.setVisibility(View.VISIBLE);
                        }
                    } else passwordNoteTv.setVisibility(View.GONE);
                    hideViewId(R.id.password_hint_txt, true);
                }else {
                    doSensorsTask("SetPassword");
                    showViewById(R.id.password_hint_txt);
                }
            }
        });
        // The SSDKUser extra is a JSON string. Only its email is read here, and the whole string
        // is forwarded to the profile step after a successful sign-up.
        if (StringUtils.isNotBlank(getIntentString("SSDKUser"))) {
            JSONObject topinfo = AppUtil.toJsonObject(getIntentString("SSDKUser"));
            thirdEmail = topinfo.optString("email");
        }
        // Both branches clear the account field; the only difference is that againShow is set when
        // a third-party email exists.
        if (StringUtils.isNotBlank(thirdEmail)) {
            againShow = true;
            accountEt.setText("");
        } else accountEt.setText("");
        // Requests page info (action 4). Until it returns, the layouts keep their visibility from
        // the layout file, and the action-4 branch of taskDone then chooses the password, SMS or
        // combined mode.
        executeWeb(4, null);
    }

    /**
     * Fills labels, hints and the submit text from string resources so they follow the app's
     * language setting.
     */
    private void setupFonts() {
        addTextViewByIdAndStr(R.id.tv_third_title, id2String(R.string.third_reg_input_invite_fb_account));
        addTextViewByIdAndStr(R.id.change_country_txt, id2String(R.string.register_change));
        addTextViewByIdAndStr(R.id.note_txt, id2String(R.string.register_altered_after_registration));
        addTextViewByIdAndStr(R.id.reg_policy_txt, id2String(R.string.register_agreement));
        addTextViewByIdAndStr(R.id.tv_service_head, id2String(R.string.register_by_registration));
        addTextViewByIdAndStr(R.id.tv_service_content, id2String(R.string.register_terms_of_service));
        selectCountryTxt.setHint(id2String(R.string.register_select_your_country));
        accountEt.setHint(id2String(R.string.register_phone_number));
        confirmPwdEt.setHint(id2String(R.string.login_password));
        regSubmitBtn.setText(id2String(R.string.register_create_account));
    }

    private void setImgVisible(boolean visible) {
        eyeImgBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updatePolicyUI() {
        // Draws the policy check image from policyCheck. Call it after each change to the flag.
        setImageResByResId(R.id.reg_policy_img, policyCheck ?
            R.drawable.rb_selected_white : R.drawable.rb_blank_white);
    }


    @Override
    public String getBizType() {
        return "1";
    }

    @Override
    protected void updateUIWithCountryInfo() {
        super.updateUIWithCountryInfo();
        if (country != null) {
            Glide.with(this).load(country.optString("icon")).into(countryImg);
            addTextViewByIdAndStr(R.id.country1_txt, country.optString("name"));
            showViewById(R.id.change_country_txt);
            hideViewId(R.id.select_country_img, true);
        } else {
            showViewById(R.id.select_country_img);
            hideViewId(R.id.change_country_txt, true);
        }
    }

    private void updateRegBtnBgColor(boolean enable) {
        // Only swaps the background between the active and inactive look. The button stays
        // clickable, so the submit case in onClick runs its own checks.
        regSubmitBtn.setBackgroundResource(enable ?
            R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
    }

    /**
     * Recomputes the cached flags and picks one of three rules by layout visibility: password and
     * SMS both shown, password only, or SMS only. For example, in password-only mode an account of
     * 7 characters with a password of 6 gives the active look. When neither the password nor the
     * SMS layout is visible, the background is left unchanged.
     */
    private void updateRegBtnStatus() {
        isAccountEmpty = StringUtils.isEmpty(etTxt(accountEt));
        if (StringUtils.isNotEmpty(etTxt(accountEt))) {
            isAccountValid = etTxt(accountEt).length() <= 25 && etTxt(accountEt).length() >= 6;
        }
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            isPwdEmpty = StringUtils.isEmpty(etTxt(confirmPwdEt));
            if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
                isPwdValid = etTxt(confirmPwdEt).length() <= 20 && etTxt(confirmPwdEt).length() >= 6;
            }
            if (smsCodeLayout.getVisibility() == View.VISIBLE) {
                isSmsCodeEmpty = StringUtils.isEmpty(etTxt(smsCodeEt));
                updateRegBtnBgColor(!isAccountEmpty && !isPwdEmpty && !isSmsCodeEmpty && isPwdValid && isAccountValid);
            } else {
                updateRegBtnBgColor(!isAccountEmpty && !isPwdEmpty && isPwdValid && isAccountValid);
            }
        } else {
            if (smsCodeLayout.getVisibility() == View.VISIBLE) {
                isSmsCodeEmpty = StringUtils.isEmpty(etTxt(smsCodeEt));
                updateRegBtnBgColor(!isAccountEmpty && !isSmsCodeEmpty && isAccountValid);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click first, then the id-specific cases run.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reg_policy_img:
                policyCheck = !policyCheck;
                updatePolicyUI();
                break;
            case R.id.get_code_txt:
                // Early returns must call trackViewOnClick themselves, because they skip the
                // shared tracking call at the end of this method.
                if (etIsNull(accountEt)) {
                    showAlert(id2String(R.string.login_enter_phone_number));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Action 2 sends a registration SMS to the entered number. On success the taskDone
                // handler starts the resend countdown.
                doTask(2);
                break;
            case R.id.ll_clear:
                accountEt.setText("");
                // Makes the field focusable again before requesting focus, so the keyboard opens
                // on it after clearing.
                accountEt.setFocusable(true);
                accountEt.setFocusableInTouchMode(true);
                accountEt.requestFocus();
                KeyboardUtils.showKeyboard(accountEt);
                clearIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.cant_receive_code_txt:
                // Without a selected country there is no help page to open, so the tap only gets
                // tracked.
                if (AppUtil.isNull(country)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String smsCodeNotReceivedPageBaseUrl = country.optString("smsCodeNotReceivedPageBaseUrl");
                // A country with no help URL makes this tap do nothing.
                if (StringUtils.isNotBlank(smsCodeNotReceivedPageBaseUrl)) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("url", smsCodeNotReceivedPageBaseUrl);
                    openWebView(data);
                }
                break;
            case R.id.reg_policy_txt:
            case R.id.ll_service_content:
                SensorsDataAPI.sharedInstance(this).track("RegistrationTOS");
                Map<String, Object> data = new HashMap<>();
                data.put("title", gl("Policy", "Politiques"));
                data.put("url", App.INSTANCE.getBaseData().optString("agreementShowUrl"));
                data.put("moreType", 3);
                openWebView(data);
                break;
            case R.id.navi_right_txt:
                // Compares the device locale's country code with each list entry's value.code. The
                // first match saves that entry's value.id and goes to the main screen. If nothing
                // matches, the current country is used, or the country chooser opens when none is
                // selected.
                if (countrys != null) {
                    for (int i = 0; i < countrys.length(); i++) {
                        JSONObject jsonObject = countrys.optJSONObject(i);
                        if (jsonObject.optJSONObject("value").optString("code").equals(getResources().getConfiguration().locale.getCountry())) {
                            setSp("SP_SELECT_COUNTRY", "" + jsonObject.optJSONObject("value").optLong("id"));
                            goMain();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                }
                if (country == null)
                    open(ChooseCountryT.class, true);
                else {
                    setSp("SP_SELECT_COUNTRY", "" + country.optLong("id"));
                    goMain();
                }
                break;
            case R.id.reg_select_country_layout:
                countryPicker = new CountryPicker(this, new CountryPicker.CountryPickListener() {
                    @Override
                    public void onCountryPicked(JSONObject country) {
                        ThirdRegNewT.this.country = country;
                        updateUIWithCountryInfo();
                    }
                });
                // The picker drops below showPopView, shifted horizontally to the on-screen x of
                // the country row, so it lines up with that row.
                int[] location = new int[2];
                showPopViewDown.getLocationOnScreen(location);
                countryPicker.showAsDropDown(showPopView, location[0], 0);
                break;
            case R.id.reg_submit_btn:
                SensorsUtil.track("RegistrationCreateAccount");
                // A country with a positive id is required before any field checks, and its name
                // goes into every failure event.
                if (country != null && country.optLong("id") > 0) {
                    if (etIsNull(accountEt)) {
                        doSensorsRegTask(country.optString("name"), "",  etTxt(confirmPwdEt).length(), "Failure", false);
                        showAlert(id2String(R.string.login_enter_phone_number));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    } else doSensorsTask("CreateAccount");
                    // The password layout takes precedence: when it is visible the flow goes
                    // through action 6 (the bind check) even if the SMS layout is also shown. Only
                    // SMS-only mode submits action 5 directly. Passwords shorter than 6 are
                    // rejected here; the 20-character limit is shown only as a note.
                    if (passwordLayout.getVisibility() == View.VISIBLE) {
                        if (etIsNull(confirmPwdEt)) {
                            doSensorsRegTask(country.optString("name"), etTxt(accountEt), 0, "Failure", false);
                            showAlert(id2String(R.string.login_enter_password));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (etTxt(confirmPwdEt).length() < 6) {
                            doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);
                            showAlert(getResources().getString(R.string.password_wrong_txt));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        hideKb();
                        doTask(6);
                    } else if (smsCodeLayout.getVisibility() == View.VISIBLE) {
                        if (etIsNull(smsCodeEt)) {
                            showAlert(id2String(R.string.register_enter_verification_code));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        hideKb();
                        doTask(5);
                    }
                } else {
                    doSensorsRegTask("", etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(id2String(R.string.select_country_hint));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                break;
            case R.id.ll_eye:
                showPassword();
                break;
            case R.id.select_country_img:
            case R.id.select_country_layout:
                doSensorsTask("ChooseCountry");
                if (!isValidContext(this) || AppUtil.isNull(countrys)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A pick in this dialog also stores the country's default locale and its id. It
                // then requests page info again, because the input mode may differ per country,
                // and refreshes the button for the new mode.
                DialogSelectCountry countryDialog = new DialogSelectCountry(this, this.country, countrys, new DialogSelectCountry.setCountryListener() {
                    @Override
                    public void setCountry(JSONObject jsonObject) {
                        ThirdRegNewT.this.country = jsonObject;
                        setSp("SP_APP_LANGUAGE", jsonObject.optString("defaultLocale"));
                        setSp("SP_SELECT_COUNTRY", "" + ThirdRegNewT.this.country.optLong("id"));
                        updateUIWithCountryInfo();
                        executeWeb(4, null);
                        updateRegBtnStatus();
                    }
                });
                countryDialog.show();
                // Called after show() so the dialog preselects the current country once its views
                // exist.
                countryDialog.setDefaultCountry();
                break;
        }
        // Shared tracking call for every case that reaches break.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends one ThirdPartyReturnPageClick event named by the caller, tagged with the bindType from
     * the intent.
     */
    private void doSensorsTask(String name) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("ThirdPartyReturnPageClick_ButtonName", name);
        properties.put("BindType", bindType);
        SensorsUtil.track("ThirdPartyReturnPageClick", properties);
    }

    /**
     * Sends one RegistrationButtonClick event. isRequest is false for local validation failures
     * and true for server responses, and only the password's length is recorded, never its text.
     */
    private void doSensorsRegTask(String country, String phone, int passwdLength, String result, boolean isRequest) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("RegistrationButtonClick_Country", country);
        properties.put("RegistrationButtonClick_Account", phone);
        properties.put("RegistrationButtonClick_PasswordLength", passwdLength);
        properties.put("RegistrationButtonClick_Result", result);
        properties.put("RegistrationButtonClick_request", isRequest);
        SensorsUtil.track("RegistrationButtonClick", properties);
    }

    private void showAlert(String msg) {
        // The dialog is built on the base INSTANCE context. The OK button only dismisses it and
        // records the tap.
        new AlertDialog.Builder(INSTANCE).setMessage(msg).setPositiveButton(id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).show();
    }

    private void showPassword() {
        // Toggles between visible and hidden password input types. The typeface is reset after
        // each switch so both modes render the same font.
        isShowPassword = !isShowPassword;
        confirmPwdEt.setInputType(isShowPassword ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) : (
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        confirmPwdEt.setTypeface(Typeface.DEFAULT);
        IconicsDrawable drawable = new IconicsDrawable(this).icon(EcIconics.kuu_md_eyeon).colorRes(R.color.color_af).sizeDp(24);
        IconicsDrawable postDrawable = new IconicsDrawable(this).icon(EcIconics.kuu_md_eyeoff).colorRes(R.color.color_af).sizeDp(24);
        eyeImgBtn.setImageDrawable(isShowPassword ? drawable : postDrawable);
        // Puts the cursor at the trimmed length. For "ab12  " that is 4, which stays within the
        // text because trimming never makes it longer.
        confirmPwdEt.setSelection(etTxt(confirmPwdEt).trim().length());
    }


    @Override
    public HttpResult doTask(int actionId, Object... params) throws Exception {
        if (actionId == 0) {
            // Action 0 creates the account. It sends the area code, the phone number, the
            // password, the third-party user id from the intent, the channel meta-data, and the
            // saved referrer and invite code, plus the SMS code.
            return HttpService.activeAccount(getAreaCode(), etTxt(accountEt), etTxt(confirmPwdEt),
                    getIntentString("SNSRegUserId"), AppService.getAppMetaData(INSTANCE, "UMENG_CHANNEL"), getSp("SP_REFERRER", ""), getSp("SP_INVITE_CODE", ""), etTxt(smsCodeEt));
        } else if (2 == actionId) {
            return HttpService.sendRegisterSmsVerifyCode(etTxt(accountEt));
        } else if (4 == actionId) {
            return HttpService.registerPageInfo();
        } else if (5 == actionId) {
            return HttpService.verifyCodeRegister(etTxt(accountEt), etTxt(smsCodeEt));
        } else if (6 == actionId) {
            return HttpService.checkPhoneHadBindAccount(etTxt(accountEt), getIntentString("SNSRegUserId"));
        } else if (7 == actionId) {
            // Action 7 uses verifyCode, which the dialog callback in taskDone stores just before
            // starting this action.
            return HttpService.verifyAdditionalInfoCode(etTxt(accountEt), verifyCode, getIntentString("SNSRegUserId"));
        } else return super.doTask(actionId, params);
    }

    @Override
    public void taskDone(int actionId, HttpResult result) {
        // A null result is treated as a network failure: a generic toast for every action, plus a
        // failure event for action 0 only.
        if (result == null) {
            if (actionId == 0) {
                doSensorsRegTask(country != null ? country.optString("name") :  "",
                        etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (actionId == 0) {
            if (result.isSuccess()) {
                // The success payload is a JSON string that carries the new user id, an optional
                // notice and the next-step flags.
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                if (StringUtils.isNotBlank(jsonObject.optString("registerDeleteAccountTips")))
                    toastLong(jsonObject.optString("registerDeleteAccountTips"));
                doSensorsRegTask(country.optString("name"), etTxt(accountEt),
                    etTxt(confirmPwdEt).length(), "Succeed", true);
                // Ties later analytics events to the new user id and registers the push id under
                // "jgId" when the push SDK has one.
                SensorsDataAPI.sharedInstance(this).login("" + jsonObject.optLong("id"));
                String pushId = JPushInterface.getRegistrationID(this);
                if (StringUtils.isNotBlank(pushId))
                    SensorsDataAPI.sharedInstance().profilePushId("jgId", pushId);
                userLoginCallback(etTxt(accountEt), etTxt(confirmPwdEt), (String) result.payload, false);
                Map<String, Object> data = new HashMap<>();
                data.put("customPageName", "Register_StepProfile");
                if (StringUtils.isNotBlank(getIntentString("SSDKUser")))
                    data.put("SSDKUser", getIntentString("SSDKUser"));
                // Routing after sign-up: back to the caller when backWhenFinish is set, otherwise
                // the invite-code step, then the preferences step, otherwise the home screen with
                // its cached data cleared.
                if (getIntentBoolean("backWhenFinish")) {
                    goBack();
                } else {
                    boolean isOpenInvite = jsonObject.optBoolean("isOpenInvite");
                    boolean isOpenFavourite = jsonObject.optBoolean("isOpenFavourite");
                    if (isOpenInvite)
                        open(InputInviteCodeT.class, "isOpenFavourite", isOpenFavourite, true);
                    else if (isOpenFavourite)
                        open(RegMyPreferencesT.class, true);
                    else {
                        App.gHomeData = null;
                        goMain();
                    }
                }
                // Removes this screen by name from the task manager so it is not left in the stack
                // after sign-up.
                if (tTaskManager.containsName("ThirdRegNewT")) {
                    tTaskManager.removeActivity("ThirdRegNewT");
                }
            } else {
                doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);
                // Server-side field errors come under "obj". When obj is missing, or its isExist
                // is true, the notes under the fields are left as they were.
                JSONObject jsonObject = AppUtil.isNull(result.rawJson) ?
                        new JSONObject() : result.rawJson.optJSONObject("obj");
                if (AppUtil.isNull(jsonObject) || !jsonObject.optBoolean("isExist")) {
                    if (!AppUtil.isNull(jsonObject)) {
                        if (StringUtils.isNotBlank(jsonObject.optString("accountCheckResult"))) {
                            showView(accountNoteTv);
                            accountNoteTv.setText(jsonObject.optString("accountCheckResult"));
                        } else hideView(accountNoteTv, true);
                        if (StringUtils.isNotBlank(jsonObject.optString("verifyCodeCheckResult"))) {
                            showView(tvSmsNoteTv);
                            tvSmsNoteTv.setText(jsonObject.optString("verifyCodeCheckResult"));
                        } else hideView(tvSmsNoteTv, true);
                    }
                }
            }
        } else if (2 == actionId) {
            toast(result.returnMsg);
            if (result.isSuccess()) {
                // 120000 ms with 1000 ms ticks gives a countdown of about 120 seconds. Each new
                // successful send restarts the same timer.
                if (mTimeCount == null) {
                    mTimeCount = new TimeCount(120000, 1000);
                }
                mTimeCount.start();

            } else {
                // Shows the server's account error under the field when there is one; otherwise
                // the note is hidden and the return message is toasted.
                JSONObject jsonObject = AppUtil.isNull(result.rawJson) ? new JSONObject() : result.rawJson.optJSONObject("obj");
                if (!AppUtil.isNull(jsonObject) && StringUtils.isNotBlank(jsonObject.optString("accountCheckResult"))) {
                    showView(accountNoteTv);
                    accountNoteTv.setText(jsonObject.optString("accountCheckResult"));
                } else {
                    hideView(accountNoteTv, true);
                    if (StringUtils.isNotBlank(result.returnMsg)) {
                        toast(result.returnMsg);
                    }
                }
            }
        } else if (4 == actionId) {
            if (result.isSuccess()) {
                JSONObject object = AppUtil.toJsonObject((String) result.payload);
                // registerABTest: 1 = password only, 2 = password and SMS code, otherwise SMS code only
                if (object.optInt("registerABTest") == 1) {
                    hideView(smsCodeLayout, true);
                    hideView(cantReceiveCodeTxt, true);
                    hideView(countryPhoneCodeTv, true);
                    showView(passwordLayout);
                } else if (object.optInt("registerABTest") == 2) {
                    showView(countryPhoneCodeTv);
                    showView(smsCodeLayout);
                    showView(cantReceiveCodeTxt);
                    showView(passwordLayout);
                    // Shows the selected country's dialling prefix before the number, or nothing
                    // when no country is chosen. The combined mode below does the same.
                    countryPhoneCodeTv.setText(country != null ? country.optString("phoneCode") : "");
                } else {
                    showView(countryPhoneCodeTv);
                    showView(smsCodeLayout);
                    showView(cantReceiveCodeTxt);
                    hideView(passwordLayout, true);
                    countryPhoneCodeTv.setText(country != null ? country.optString("phoneCode") : "");
                }
            }
        } else if (6 == actionId) {
            if (result.isSuccess()) {
                JSONObject object = AppUtil.toJsonObject((String) result.payload);
                // hadBind means the number is already linked to an account, so a verification
                // dialog asks for a code that action 7 checks. Otherwise the base class's
                // no-argument doTask runs at once.
                if (object.optBoolean("hadBind")) {
                    mDialogVerifyPhoneNumber = new DialogVerifyPhoneNumber(ThirdRegNewT.this, object, new DialogVerifyPhoneNumber.VerifyCodeListener() {
                        @Override
                        public void onConfirm(String code) {
                            // A blank code keeps the dialog open with a toast and sends no
                            // request.
                            if (StringUtils.isBlank(code)) {
                                toast("input verification code");
                                return;
                            }
                            verifyCode = code;
                            doTask(7);
                        }
                    });
                    mDialogVerifyPhoneNumber.show();
                } else {
                    doTask();
                }
            } else {
                toast(result.returnMsg);
            }
        } else if (7 == actionId) {
            if (result.isSuccess()) {
                // The dialog is closed only on a successful check, so after a failed code it stays
                // open for another try.
                if (mDialogVerifyPhoneNumber != null)
                    mDialogVerifyPhoneNumber.dismiss();
                doTask();
            }
        }
        // The base class sees every result, including the ids handled above.
        super.taskDone(actionId, result);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The picker is dismissed and dropped on pause. A new one is built on the next tap of the
        // country row.
        if (countryPicker != null) {
            countryPicker.dismiss();
            countryPicker = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer from calling onTick or onFinish on views of a destroyed
        // screen.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it goes through the same confirm step as the navigation back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isValidContext(this))
                showExitDialog();
            else goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // Confirm sits on the negative button and leaves the screen, while Cancel sits on the
        // positive button and only closes the dialog. The buttons are styled after show(), because
        // getButton returns them only once the dialog is shown.
        AlertDialog alertDialog = new AlertDialog.Builder(INSTANCE)
                .setMessage(getString(R.string.alter_third_sign_content))
                .setNegativeButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goBack();
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                })
                .setPositiveButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
                    }
                }).create();
        alertDialog.show();
        Button buttonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        initViewFont(buttonPositive);
        buttonPositive.getPaint().setFakeBoldText(true);
        buttonPositive.setTextColor(getResources().getColor(R.color.orange));
        Button buttonNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        initViewFont(buttonNegative);
        buttonNegative.getPaint().setFakeBoldText(true);
        buttonNegative.setTextColor(getResources().getColor(R.color.color_af));
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Analytics sees this screen under the name "Reg".
        properties.put("$screen_name", "Reg");
        return properties;
    }

    /**
     * Drives the resend label: while it runs the button shows the seconds left and cannot be
     * clicked, and when it ends the send text and normal background return.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 45999 ms shows as "45 s".
            long seconds = millisUntilFinished / 1000;
            getCodeTxt.setText(String.format("%s s", seconds));
            getCodeTxt.setBackgroundResource(R.drawable.big_round_100_orange_full_useless);
            getCodeTxt.setClickable(false);
        }

        @Override
        public void onFinish() {
            getCodeTxt.setText(id2String(R.string.login_send));
            getCodeTxt.setBackgroundResource(R.drawable.round_color_ff9e1f);
            getCodeTxt.setClickable(true);
        }
    }
}
