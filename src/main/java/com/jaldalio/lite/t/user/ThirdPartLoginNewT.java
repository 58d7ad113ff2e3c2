/*
 * Drives the screen reached after a third-party sign-in, where the user binds an existing account
 * or creates a new one for an account name passed in the intent. onCreate looks up views, reads
 * the intent extras (bindType, the accountData JSON and account), and then setupFonts chooses
 * texts from accountData by its isExist flag. Text watchers and focus listeners recompute the
 * submit button's look through updateRegBtnStatus and show inline length notes. A submit or
 * direct-enter click validates the inputs, sets registerType and starts task 8, whose request body
 * comes from getRegisterArg. taskDone reads each result by the same task id that doTask used for
 * the request, then navigates, fills the per-field error notes or starts the resend countdown. The
 * inherited country object, registerType, switchTag and verifyCode carry state between the click
 * handlers, the request builders and the response handling.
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
import com.jaldalio.lite.t.assist.InviteAssistActivity;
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

public class ThirdPartLoginNewT extends MobileCodeFecthT implements ScreenAutoTracker, View.OnClickListener {
    EditText accountEt;
    EditText confirmPwdEt;
    LinearLayout passwordLayout;
    ImageView countryImg;
    TextView selectCountryTxt;
    IconicsImageButton eyeImgBtn;
    LinearLayout showPopView;
    LinearLayout showPopViewDown;
    Button regSubmitBtn;
    TextView changeCTv;
    TextView serviceTv;
    TextView thirdTitle;
    TextView accountNoteTv;
    TextView passwordNoteTv;
    TextView passwordBottomNoteTv;
    ImageView clearIv;
    TouchAndClickScrollView mScrollView;
    EditText smsCodeEt;
    TextView getCodeTxt;
    TextView countryPhoneCodeTv;
    LinearLayout smsCodeLayout;
    TextView tvSmsNoteTv;
    TextView cantReceiveCodeTxt;
    View lineView;
    /**
     * Set from the "email" field of the SSDKUser intent JSON at the end of onCreate; stays null
     * when that extra is blank.
     */
    private String thirdEmail;
    TextView tvSwitch;
    /**
     * Created on the first successful code send (task 2) and reused after that; onDestroy cancels
     * it.
     */
    private TimeCount mTimeCount;

    /**
     * A new picker is made on each click of the country layout; onPause dismisses it and clears
     * this reference.
     */
    private CountryPicker countryPicker;
    private boolean policyCheck;
    /**
     * Starts true, so the password field first shows plain text; the eye button flips it and
     * showPassword applies it.
     */
    private boolean isShowPassword = true;
    /**
     * These five flags are recomputed in updateRegBtnStatus. The two validity flags change only
     * while their field is non-empty, but the matching empty flag already blocks the button in
     * that case.
     */
    private boolean isAccountEmpty;
    private boolean isPwdEmpty;
    private boolean isSmsCodeEmpty;
    private boolean isAccountValid;
    private boolean isPwdValid;
    /**
     * The country list for the selection dialog and the locale match in the navigation-bar click;
     * onCreate fills it from base data or the bundled resource.
     */
    private JSONArray countrys;
    private DialogVerifyPhoneNumber mDialogVerifyPhoneNumber;
    /**
     * Read from the intent and sent only with the analytics events in doSensorsTask.
     */
    private int bindType;
    /**
     * Server-provided JSON that supplies the titles, hints and button labels, and whose isExist
     * flag picks the existing-account or new-account flow.
     */
    private JSONObject accountData;
    private String account;
    /**
     * Set by a click handler just before task 8 and read by getRegisterArg, so each submit path
     * sends its own value.
     */
    private int registerType;
    /**
     * The code typed into the phone-verification dialog, kept here so that task 7 can send it.
     */
    private String verifyCode;
    private boolean againShow;
    /**
     * 1 means the password layout is shown and 2 means the SMS-code layout is shown; the tv_switch
     * click toggles it.
     */
    private int switchTag = 1;

    @Override
    protected void initNaviHeadView() {
        // onCreate calls this only after lineView has been looked up; called earlier, the next
        // line would throw on a null view.
        this.addTextViewByIdAndStr(R.id.navi_title_txt, "Login");
        lineView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before any of the findViewById calls below, which return views
        // from it.
        setContentView(R.layout.third_part_login_new);

        accountEt = (EditText) this.findViewById(R.id.reg_username_et);
        confirmPwdEt = (EditText) this.findViewById(R.id.reg_confirm_password_et);
        passwordLayout = (LinearLayout) this.findViewById(R.id.password_layout);

        countryImg = (ImageView) findViewById(R.id.country1_img);
        selectCountryTxt = (TextView) findViewById(R.id.country1_txt);
        eyeImgBtn = (IconicsImageButton) this.findViewById(R.id.ic_eye_imgbtn);
        showPopView = (LinearLayout) this.findViewById(R.id.showPopView);
        showPopViewDown = (LinearLayout) this.findViewById(R.id.reg_select_country_layout);
        regSubmitBtn = (Button) this.findViewById(R.id.reg_submit_btn);
        changeCTv = (TextView) this.findViewById(R.id.change_country_txt);
        serviceTv = (TextView) this.findViewById(R.id.tv_service_content);
        thirdTitle = (TextView) this.findViewById(R.id.tv_third_title);
        accountNoteTv = (TextView) this.findViewById(R.id.tv_account_note);
        passwordNoteTv = (TextView) this.findViewById(R.id.tv_password_note);
        passwordBottomNoteTv = (TextView) this.findViewById(R.id.tv_password_bottom_note);
        clearIv = (ImageView) this.findViewById(R.id.iv_clear);
        lineView = this.findViewById(R.id.navi_top_bottom_line);
        mScrollView = (TouchAndClickScrollView) this.findViewById(R.id.tcsv_sign);
        smsCodeEt = (EditText) this.findViewById(R.id.sms_code_et);
        getCodeTxt = (TextView) this.findViewById(R.id.get_code_txt);
        countryPhoneCodeTv = (TextView) this.findViewById(R.id.country_code_tv);
        smsCodeLayout = (LinearLayout) this.findViewById(R.id.sms_code_layout);
        tvSmsNoteTv = (TextView) this.findViewById(R.id.tv_sms_note);
        cantReceiveCodeTxt = (TextView) this.findViewById(R.id.cant_receive_code_txt);
        tvSwitch = (TextView) this.findViewById(R.id.tv_switch);
        // One listener, this activity's onClick, handles every clickable view and tells them apart
        // by view id.
        findViewById(R.id.reg_submit_btn).setOnClickListener(this);
        findViewById(R.id.cant_receive_code_txt).setOnClickListener(this);
        findViewById(R.id.get_code_txt).setOnClickListener(this);
        findViewById(R.id.reg_select_country_layout).setOnClickListener(this);
        findViewById(R.id.reg_policy_img).setOnClickListener(this);
        findViewById(R.id.ll_service_content).setOnClickListener(this);
        findViewById(R.id.reg_policy_txt).setOnClickListener(this);
        findViewById(R.id.select_country_img).setOnClickListener(this);
        findViewById(R.id.tv_direct_enter).setOnClickListener(this);
        findViewById(R.id.navi_right_txt).setOnClickListener(this);
        findViewById(R.id.ll_eye).setOnClickListener(this);
        findViewById(R.id.select_country_layout).setOnClickListener(this);
        findViewById(R.id.ll_clear).setOnClickListener(this);
        findViewById(R.id.tv_switch).setOnClickListener(this);

        // Placed after the view lookups because the header code hides lineView.
        this.initNaviHeadView();

        // bindType feeds analytics, accountData drives the screen's texts, and account fills the
        // locked account field.
        bindType = getIntentInt("bindType");
        accountData = AppUtil.toJsonObject(getIntentString("accountData"));
        account = getIntentString("account");
        // Must come after accountData is parsed, because every label it sets comes from that
        // object.
        setupFonts();

        // The policy box starts checked; later only the tv_policy click flips it, and submit never
        // reads it.
        policyCheck = true;

        // Restores the country saved in preferences by an earlier choice, so the country row shows
        // it right away.
        if (!StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
            country = getDefaultCountry(getSp("SP_SELECT_COUNTRY", ""));
        }
        updatePolicyUI();
        updateUIWithCountryInfo();
        pwdETShow(confirmPwdEt, false);
        // Applies the initial visible-text input type and the matching eye icon to the password
        // field.
        showPassword();

        // Uses the countries from base data when present; otherwise it parses the bundled
        // country_json string and takes its "countrys" array.
        countrys = gDatas4Base("countrys");
        if (AppUtil.isNull(countrys)) {
            countrys = AppUtil.toJsonObject(getResources().getString(R.string.country_json)).optJSONArray("countrys");
        }

        // Taps on the scroll area that are not on an input hide the soft keyboard.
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
            public void afterTextChanged(Editable editable) {
                // Must run before the check below, because it recomputes isAccountEmpty from the
                // current text.
                updateRegBtnStatus();
                if (isAccountEmpty) {
                    clearIv.setVisibility(View.INVISIBLE);
                } else {
                    clearIv.setVisibility(View.VISIBLE);
                }
            }
        });
        accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // On losing focus, a non-empty account is checked for 6 to 25 characters
                // inclusive: 5 characters shows the note, 6 or 25 hides it, 26 shows it. An empty
                // field hides the note.
                if (!hasFocus) {
                    if (StringUtils.isNotEmpty(etTxt(accountEt))) {
                        String s = etTxt(accountEt);
                        if (s.length() <= 25 && s.length() >= 6) {
                            accountNoteTv.setVisibility(View.GONE);
                        } else {
                            String text = id2String(R.string.register_enter_valid_account);
                            accountNoteTv.setText(text);
                            accountNoteTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        accountNoteTv.setVisibility(View.GONE);
                    }
                    hideViewId(R.id.accout_hint_txt, true);
                } else {
                    // Gaining focus logs a FillAccount click for analytics and shows the field's
                    // hint label.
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
            public void afterTextChanged(Editable editable) {
                // Typing a code can enable the button when the SMS layout is visible, so the
                // button state is recomputed here too.
                updateRegBtnStatus();
            }
        });
        smsCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideViewId(R.id.sms_code_hint_txt, true);
                } else {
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
                // The eye button is visible only while the password field holds text.
                setImgVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegBtnStatus();
            }
        });
        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
                        String s = etTxt(confirmPwdEt);
                        // The password range is 6 to 20 characters inclusive, unlike the 6 to 25
                        // range for the account.
                        if (s.length() <= 20 && s.length() >= 6) {
                            passwordNoteTv.setVisibility(View.GONE);
                        } else {
                            String text = id2String(R.string.register_numbers_and_letters);
                            passwordNoteTv.setText(text);
                            passwordNoteTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        passwordNoteTv.setVisibility(View.GONE);
                    }
                    hideViewId(R.id.password_hint_txt, true);
                } else {
                    doSensorsTask("SetPassword");
                    showViewById(R.id.password_hint_txt);
                }
            }
        });
        // SSDKUser is the third-party profile as a JSON string, and only its email is kept.
        if (StringUtils.isNotBlank(getIntentString("SSDKUser"))) {
            JSONObject jo = AppUtil.toJsonObject(getIntentString("SSDKUser"));
            thirdEmail = jo.optString("email");
        }

    }

    private void setupFonts() {
        // isExist true means the account already exists: the title asks for its password, the
        // button says verify and the switch to code login is shown. Otherwise the new-account
        // texts are used and the switch is hidden.
        if (accountData.optBoolean("isExist")) {
            addTextViewByIdAndStr(R.id.tv_third_title, accountData.optString("passwordCheckTips"));
            regSubmitBtn.setText(accountData.optString("verifyButton"));
            showView(tvSwitch);
            tvSwitch.setText(accountData.optString("verifyWithCodeTips"));
        } else {
            addTextViewByIdAndStr(R.id.tv_third_title, accountData.optString("newAccountTips"));
            regSubmitBtn.setText(accountData.optString("completeButton"));
            hideView(tvSwitch, true);
        }
        // These three labels come from string resources rather than from accountData.
        addTextViewByIdAndStr(R.id.reg_policy_txt, id2String(R.string.register_agreement));
        addTextViewByIdAndStr(R.id.tv_service_head, id2String(R.string.register_by_registration));
        addTextViewByIdAndStr(R.id.tv_service_content, id2String(R.string.register_terms_of_service));

        // The account arrives filled in and locked; only the ll_clear click makes it focusable
        // again.
        accountEt.setText(account);
        accountEt.setFocusable(false);
        accountEt.setEnabled(false);
        confirmPwdEt.setHint(accountData.optString("inputPasswordTips"));
        smsCodeEt.setHint(accountData.optString("inputCodeTips"));
        addTextViewByIdAndStr(R.id.tv_direct_enter, accountData.optString("enterTips"));
    }

    private void setImgVisible(boolean visible) {
        eyeImgBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


    private void updatePolicyUI() {
        // Changes only the check-box image; no submit path reads policyCheck.
        setImageResByResId(R.id.reg_policy_img, policyCheck ? R.drawable.rb_selected_white : R.drawable.rb_blank_white);
    }

    @Override
    public String getBizType() {
        return "1";
    }


    @Override
    protected void updateUIWithCountryInfo() {
        // The superclass runs first; after it, a non-null country gets its icon and name and the
        // change link, and a null country gets the select arrow instead.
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

    private void updateRegBtnBgColor(boolean hasData) {
        regSubmitBtn.setBackgroundResource(hasData ? R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
    }

    /**
     * Decides whether the submit button looks active from whichever input layouts are visible.
     * Example: password layout shown, code layout hidden, account "abcdef" (6 characters) and
     * password "12345" (5 characters) give isPwdValid false, so the background is the inactive
     * one. When neither layout is visible the background is left alone. Only the background
     * changes; the button stays clickable and onClick checks again.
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
                // With both layouts visible, the account and password must be non-empty and in
                // range and the code must be non-empty.
                updateRegBtnBgColor(isAccountEmpty || isPwdEmpty || isSmsCodeEmpty || !isPwdValid || !isAccountValid ? false : true);
            } else {
                updateRegBtnBgColor(isAccountEmpty || isPwdEmpty || !isPwdValid || !isAccountValid ? false : true);
            }
        } else if (smsCodeLayout.getVisibility() == View.VISIBLE) {
            isSmsCodeEmpty = StringUtils.isEmpty(etTxt(smsCodeEt));
            // In code-only mode the password is not checked at all.
            updateRegBtnBgColor(isAccountEmpty || isSmsCodeEmpty || !isAccountValid ? false : true);
        }
    }

    @Override
    public void onClick(View view) {
        // The superclass gets the click first; the switch below then handles this screen's ids.
        super.onClick(view);

        int id = view.getId();
        switch (id) {
            case R.id.get_code_txt:
                // Every early return in this switch calls trackViewOnClick itself, because the
                // return skips the shared call at the end of the method.
                if (this.etIsNull(accountEt)) {
                    this.showAlert(id2String(R.string.login_enter_phone_number));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                } else {
                    // Task 2 sends a registration code to the account through
                    // sendRegisterVerifyCode; its result starts the countdown in taskDone.
                    this.doTask(2);
                }
                break;
            case R.id.cant_receive_code_txt:
                // With no country selected there is no help page to open, so the click does
                // nothing but track.
                if (AppUtil.isNull(country)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                } else {
                    // The help page URL comes from the selected country, and nothing opens when
                    // the country has none.
                    String cantecodeUrl = country.optString("smsCodeNotReceivedPageBaseUrl");
                    if (StringUtils.isNotBlank(cantecodeUrl)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("url", cantecodeUrl);
                        openWebView(map);
                    }
                }
                break;
            case R.id.ll_clear:
                // Clears the account, makes the field focusable again, focuses it and opens the
                // keyboard.
                accountEt.setText("");
                accountEt.setFocusable(true);
                accountEt.setFocusableInTouchMode(true);
                accountEt.requestFocus();
                KeyboardUtils.showKeyboard(accountEt);
                clearIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.ll_eye:
                isShowPassword = !isShowPassword;
                showPassword();
                break;
            case R.id.ll_service_content:
            case R.id.reg_policy_txt:
                // Tracks the policy view, then opens the agreement URL from the app's base data in
                // a web view with moreType 3.
                SensorsDataAPI.sharedInstance(this).track("RegistrationTOS");
                Map<String, Object> map = new HashMap<>();
                map.put("title", gl("Policy", "Politiques"));
                map.put("url", App.INSTANCE.getBaseData().optString("agreementShowUrl"));
                map.put("moreType", 3);
                openWebView(map);
                break;
            case R.id.navi_right_txt:
                if (null != countrys) {
                    // Looks for the country whose value.code equals the device locale's country
                    // code; the first match is saved as the selected country and the app goes to
                    // the main screen.
                    for (int i = 0; i < countrys.length(); i++) {
                        JSONObject obj = countrys.optJSONObject(i);
                        if (obj.optJSONObject("value").optString("code").equals(getResources().getConfiguration().locale.getCountry())) {
                            setSp("SP_SELECT_COUNTRY", obj.optJSONObject("value").optLong("id") + "");
                            goMain();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                    }
                }
                // With no locale match it saves the currently selected country and goes main; with
                // no country at all it opens the country chooser.
                if (country == null) {
                    open(ChooseCountryT.class, true);
                } else {
                    setSp("SP_SELECT_COUNTRY", country.optLong("id") + "");
                    goMain();
                }
                break;
            case R.id.reg_policy_img:
                policyCheck = !policyCheck;
                updatePolicyUI();
                break;
            case R.id.reg_select_country_layout:
                countryPicker = new CountryPicker(this, new CountryPicker.CountryPickListener() {
                    @Override
                    public void onCountryPicked(JSONObject json) {
                        country = json;
                        updateUIWithCountryInfo();
                    }
                });
                // The picker opens under showPopView, shifted by the country layout's x position
                // on screen.
                int[] positionView = new int[2];
                showPopViewDown.getLocationOnScreen(positionView);
                countryPicker.showAsDropDown(showPopView, positionView[0], 0);
                break;
            case R.id.reg_submit_btn:
                if (!AppUtil.isNull(accountData) && regSubmitBtn != null) {
                    SensorsUtil.track("AccountBindPageClick", "AccountBindPageClick_ButtonName", regSubmitBtn.getText().toString());
                }
                // Checks run in this order: a country with id above 0, a non-empty account, then
                // the inputs of the visible mode. Each failure logs a Failure event with request
                // false and shows an alert.
                if (country == null || country.optLong("id") <= 0) {
                    doSensorsRegTask("", etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(id2String(R.string.select_country_hint));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (this.etIsNull(accountEt)) {
                    doSensorsRegTask(country.optString("name"), "", etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(id2String(R.string.login_enter_phone_number));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                doSensorsTask("CreateAccount");
                if (passwordLayout.getVisibility() == View.VISIBLE) {
                    if (this.etIsNull(confirmPwdEt)) {
                        doSensorsRegTask(country.optString("name"), etTxt(accountEt), 0, "Failure", false);
                        showAlert(id2String(R.string.login_enter_password));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // Only the lower bound of 6 is checked at this point; the length is measured
                    // on the raw text.
                    if (etTxt(confirmPwdEt).length() < 6) {
                        doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);
                        showAlert(getResources().getString(R.string.password_wrong_txt));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    hideKb();
                    // In password mode an existing account sends registerType 20 and a new one
                    // sends 40; code mode sends 30 and direct enter sends 10.
                    if (accountData.optBoolean("isExist")) {
                        registerType = 20;
                    } else {
                        registerType = 40;
                    }
                    this.doTask(8);
                } else {
                    // If neither layout is visible, the submit click sends nothing.
                    if (smsCodeLayout.getVisibility() == View.VISIBLE) {
                        if (this.etIsNull(smsCodeEt)) {
                            this.showAlert(id2String(R.string.register_enter_verification_code));
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        hideKb();
                        registerType = 30;
                        this.doTask(8);
                    }
                }
                break;
            case R.id.select_country_layout:
            case R.id.select_country_img:
                doSensorsTask("ChooseCountry");
                // The dialog opens only when the context is valid and a country list was loaded.
                if (this.isValidContext(this) && !AppUtil.isNull(countrys)) {
                    DialogSelectCountry dialog = new DialogSelectCountry(ThirdPartLoginNewT.this, country, countrys, new DialogSelectCountry.setCountryListener() {
                        @Override
                        public void setCountry(JSONObject json) {
                            country = json;
                            // A picked country also sets the app language preference to its
                            // defaultLocale and saves its id before the row and button are
                            // refreshed.
                            setSp("SP_APP_LANGUAGE", country.optString("defaultLocale"));
                            setSp("SP_SELECT_COUNTRY", country.optLong("id") + "");
                            updateUIWithCountryInfo();
                            updateRegBtnStatus();
                        }
                    });
                    dialog.show();
                    // Called after show(), so the current country is marked in a dialog that is
                    // already open.
                    dialog.setDefaultCountry();
                }
                break;
            case R.id.tv_direct_enter:
                // Direct enter needs only a country; the request still carries whatever account,
                // password and code text getRegisterArg finds.
                if (country == null || country.optLong("id") <= 0) {
                    showAlert(id2String(R.string.select_country_hint));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                registerType = 10;
                this.doTask(8);
                break;
            case R.id.tv_switch:
                // Toggles between the password form and the code form, swapping the switch text
                // and the title that accountData supplies for each mode.
                if (switchTag == 1) {
                    switchTag = 2;
                    hideView(passwordLayout, true);
                    showView(smsCodeLayout);
                    tvSwitch.setText(accountData.optString("verifyWithPasswordTips"));
                    addTextViewByIdAndStr(R.id.tv_third_title, accountData.optString("codeCheckTips"));
                } else {
                    switchTag = 1;
                    hideView(smsCodeLayout, true);
                    showView(passwordLayout);
                    tvSwitch.setText(accountData.optString("verifyWithCodeTips"));
                    addTextViewByIdAndStr(R.id.tv_third_title, accountData.optString("passwordCheckTips"));
                }
                if (!AppUtil.isNull(accountData)){
                    // The logged label is the text of the button just pressed: switching into code
                    // mode (tag 2) logs verifyWithCodeTips, and switching back logs
                    // verifyWithPasswordTips.
                    SensorsUtil.track("AccountBindPageClick", "AccountBindPageClick_ButtonName", accountData.optString(switchTag == 2 ? "verifyWithCodeTips" : "verifyWithPasswordTips"));
                }
                break;
        }
        // Shared tracking call for every case that reaches the end of the switch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void doSensorsTask(String buttonName) {
        HashMap<String, Object> map = new HashMap<>();
        // Each event carries the button name and bindType under the ThirdPartyReturnPageClick
        // event.
        map.put("ThirdPartyReturnPageClick_ButtonName", buttonName);
        map.put("BindType", bindType);
        SensorsUtil.track("ThirdPartyReturnPageClick", map);
    }

    /**
     * countryName may be an empty string. length is the password length at the time of the
     * click.
     */
    private void doSensorsRegTask(String countryName, String account, int length, String result, boolean request) {
        // request is false for failures caught locally in onClick and true when taskDone reports a
        // server result.
        HashMap<String, Object> map = new HashMap<>();
        map.put("RegistrationButtonClick_Country", countryName);
        map.put("RegistrationButtonClick_Account", account);
        map.put("RegistrationButtonClick_PasswordLength", length);
        map.put("RegistrationButtonClick_Result", result);
        map.put("RegistrationButtonClick_request", request);
        SensorsUtil.track("RegistrationButtonClick", map);
    }

    private void showAlert(String alert) {
        // Built on INSTANCE; the OK button only records the dialog click for analytics and leaves
        // the default dismiss behaviour in place.
        new AlertDialog.Builder(INSTANCE).setMessage(alert).setPositiveButton(id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
            }
        }).show();
    }

    private void showPassword() {
        // Visible mode uses the visible-password variation, which shows the text and keeps it a
        // single text class.
        confirmPwdEt.setInputType(isShowPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The typeface is reset because Android gives password input types a monospace font, which
        // would make the two modes look different.
        confirmPwdEt.setTypeface(Typeface.DEFAULT);
        IconicsDrawable onDrawable = new IconicsDrawable(this).icon(EcIconics.kuu_md_eyeon).colorRes(R.color.color_af).sizeDp(24);
        IconicsDrawable offDrawable = new IconicsDrawable(this).icon(EcIconics.kuu_md_eyeoff).colorRes(R.color.color_af).sizeDp(24);
        this.eyeImgBtn.setImageDrawable(isShowPassword ? onDrawable : offDrawable);
        // Puts the cursor at the length of the trimmed text; for "abc  " that is position 3,
        // before the trailing spaces.
        confirmPwdEt.setSelection(etTxt(confirmPwdEt).trim().length());
    }

    private HashMap<String, Object> getRegisterArg() {
        HashMap<String, Object> arg = new HashMap<String, Object>();
        // areaCode is an empty string when no country is selected.
        arg.put("areaCode", country == null ? "" : country.optString("areaCode"));
        if (StringUtils.isNotBlank(etTxt(accountEt))) {
            arg.put("account", etTxt(accountEt));
        }
        // The password is sent even in code mode, where its field is hidden, and may be empty.
        arg.put("password", etTxt(confirmPwdEt));
        // registerCode and currentUserId are added only when their values are non-empty.
        if (StringUtils.isNotEmpty(etTxt(smsCodeEt))) {
            arg.put("registerCode", etTxt(smsCodeEt));
        }
        if (StringUtils.isNotEmpty(getIntentString("SNSRegUserId"))) {
            arg.put("currentUserId", getIntentString("SNSRegUserId"));
        }
        // Carries whichever value the click handler set last before starting task 8.
        arg.put("registerType", registerType);
        return arg;
    }

    @Override
    public HttpResult doTask(int taskId, Object... args) throws Exception {
        // Maps task ids to requests: 0 activates an account, 2 sends a code, 4 loads page
        // settings, 5 registers by code, 6 checks whether the phone is already bound, 7 checks the
        // dialog's code and 8 registers with getRegisterArg.
        if (taskId == 0) {
            // Task 0 also sends the channel from the app metadata and the stored referrer and
            // invite code.
            return HttpService.activeAccount(this.getAreaCode(), this.etTxt(this.accountEt), this.etTxt(this.confirmPwdEt), getIntentString("SNSRegUserId"), AppService.getAppMetaData(INSTANCE, "UMENG_CHANNEL"), getSp("SP_REFERRER", ""), getSp("SP_INVITE_CODE", ""), this.etTxt(this.smsCodeEt));
        } else if (2 == taskId) {
            return HttpService.sendRegisterVerifyCode(this.etTxt(accountEt));
        } else if (4 == taskId) {
            return HttpService.registerPageInfo();
        } else if (5 == taskId) {
            return HttpService.verifyCodeRegister(this.etTxt(accountEt), this.etTxt(smsCodeEt));
        } else if (6 == taskId) {
            return HttpService.checkPhoneHadBindAccount(this.etTxt(accountEt), getIntentString("SNSRegUserId"));
        } else if (7 == taskId) {
            return HttpService.verifyAdditionalInfoCode(this.etTxt(accountEt), verifyCode, getIntentString("SNSRegUserId"));
        } else if (8 == taskId) {
            return HttpService.register(getRegisterArg());
        }
        // Any other id goes to the superclass.
        return super.doTask(taskId, args);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result counts as a network failure: task 0 logs a Failure event, a generic toast
        // is shown, and the method returns without reaching super.taskDone.
        if (result == null) {
            if (taskId == 0) {
                doSensorsRegTask(country != null ? country.optString("name") : "", etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);
            }
            this.toast(DEFAULT_HTTP_ERROR);
            return;
        } else if (taskId == 0 || 8 == taskId) {
            if (result.isSuccess()) {
                // The payload is the user JSON; it is also passed on unchanged to the login
                // callbacks below.
                JSONObject jo = AppUtil.toJsonObject((String) result.payload);
                if (StringUtils.isNotBlank(result.returnMsg)) {
                    toastLong(result.returnMsg);
                }
                // A server notice about a deleted account is shown as a second long toast.
                if (StringUtils.isNotBlank(jo.optString("registerDeleteAccountTips"))) {
                    toastLong(jo.optString("registerDeleteAccountTips"));
                }
                doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Succeed", true);
                // Analytics is switched to the new user's id, and the push registration id is
                // stored on the profile when there is one.
                SensorsDataAPI.sharedInstance(this).login(jo.optLong("id") + "");
                String registrationID = JPushInterface.getRegistrationID(this);
                if (StringUtils.isNotBlank(registrationID)) {
                    SensorsDataAPI.sharedInstance().profilePushId("jgId", registrationID);
                }
                // In the middle-login flow the user is logged in through userLoginCallback22 and
                // sent to the invite-assist screen; the return skips the task-manager cleanup and
                // super.taskDone.
                if (getIntentBoolean("isMiddleLogin")) {
                    userLoginCallback22(etTxt(accountEt), etTxt(confirmPwdEt), (String) result.payload, false);
                    Map<String, Object> map = new HashMap<>();
                    map.put("assistId", getIntentString("assistId"));
                    map.put("isMiddleLogin", getIntentBoolean("isMiddleLogin"));
                    open(InviteAssistActivity.class, map, true);
                    return;
                } else {
                    userLoginCallback(etTxt(accountEt), etTxt(confirmPwdEt), (String) result.payload, false);
                    Map<String, Object> map = new HashMap<>();
                    map.put("customPageName", "Register_StepProfile");
                    if (StringUtils.isNotBlank(getIntentString("SSDKUser"))) {
                        map.put("SSDKUser", getIntentString("SSDKUser"));
                    }
                    // backWhenFinish just returns to the caller. Otherwise isOpenInvite wins over
                    // isOpenFavourite, and with neither set the cached home data is cleared before
                    // going to the main screen.
                    if (getIntentBoolean("backWhenFinish")) {
                        goBack();
                    } else {
                        boolean isOpenInvite = jo.optBoolean("isOpenInvite");
                        boolean isOpenFavourtite = jo.optBoolean("isOpenFavourite");
                        if (isOpenInvite) {
                            open(InputInviteCodeT.class, "isOpenFavourite", isOpenFavourtite, true);
                        } else if (isOpenFavourtite) {
                            open(RegMyPreferencesT.class, true);
                        } else {
                            App.gHomeData = null;
                            goMain();
                        }
                    }
                }
                // Removes this screen from the task manager's list by name after a successful
                // non-middle login.
                if (tTaskManager.containsName("ThirdPartLoginNewT")) {
                    tTaskManager.removeActivity("ThirdPartLoginNewT");
                }
            } else {
                doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);
                JSONObject jo;
                // Error details come from rawJson.obj; with no rawJson an empty object stands in,
                // so no field note is set.
                if (AppUtil.isNull(result.rawJson)) {
                    jo = new JSONObject();
                } else {
                    jo = result.rawJson.optJSONObject("obj");
                }
                // When obj says isExist true nothing is shown here. Otherwise each of the account,
                // code and password notes is shown with its server text or hidden when that text
                // is blank.
                if (AppUtil.isNull(jo) || !jo.optBoolean("isExist")) {
                    if (!AppUtil.isNull(jo)) {
                        if (StringUtils.isNotBlank(jo.optString("accountCheckResult"))) {
                            showView(accountNoteTv);
                            accountNoteTv.setText(jo.optString("accountCheckResult"));
                        } else {
                            hideView(accountNoteTv, true);
                        }
                        if (StringUtils.isNotBlank(jo.optString("verifyCodeCheckResult"))) {
                            showView(tvSmsNoteTv);
                            tvSmsNoteTv.setText((jo.optString("verifyCodeCheckResult")));
                        } else {
                            hideView(tvSmsNoteTv, true);
                        }
                        if (StringUtils.isNotBlank(jo.optString("passwordCheckResult"))) {
                            showView(passwordBottomNoteTv);
                            passwordBottomNoteTv.setText((jo.optString("passwordCheckResult")));
                        } else {
                            hideView(passwordBottomNoteTv, true);
                        }
                    }
                }
            }
        } else if (2 == taskId) {
            if (result.isSuccess()) {
                // A successful send starts a 60-second countdown that ticks each second; a later
                // send restarts the same timer.
                if (mTimeCount == null) {
                    mTimeCount = new TimeCount(60000, 1000);
                }
                mTimeCount.start();
            } else {
                JSONObject jo;
                if (AppUtil.isNull(result.rawJson)) {
                    jo = new JSONObject();
                } else {
                    jo = result.rawJson.optJSONObject("obj");
                }
                // A server account message goes into the note under the account; without one the
                // note is hidden and returnMsg, if any, is toasted.
                if (!AppUtil.isNull(jo) && StringUtils.isNotBlank(jo.optString("accountCheckResult"))) {
                    showView(accountNoteTv);
                    accountNoteTv.setText(jo.optString("accountCheckResult"));
                } else {
                    hideView(accountNoteTv, true);
                    if (StringUtils.isNotBlank(result.returnMsg)) {
                        toast(result.returnMsg);
                    }
                }
            }
        } else if (4 == taskId) {
            if (result.isSuccess()) {
                JSONObject jo = AppUtil.toJsonObject((String) result.payload);
                // registerABTest 1 shows only the password form, 2 shows both forms with the phone
                // code, and any other value shows only the code form with the phone code.
                if (jo.optInt("registerABTest") == 1) {
                    hideView(smsCodeLayout, true);
                    hideView(cantReceiveCodeTxt, true);
                    hideView(countryPhoneCodeTv, true);
                    showView(passwordLayout);
                } else if (jo.optInt("registerABTest") == 2) {
                    showView(countryPhoneCodeTv);
                    showView(smsCodeLayout);
                    showView(cantReceiveCodeTxt);
                    showView(passwordLayout);
                    countryPhoneCodeTv.setText(country.optString("phoneCode"));
                } else {
                    showView(countryPhoneCodeTv);
                    showView(smsCodeLayout);
                    showView(cantReceiveCodeTxt);
                    hideView(passwordLayout, true);
                    countryPhoneCodeTv.setText(country.optString("phoneCode"));
                }
            }
        } else if (6 == taskId) {
            if (result.isSuccess()) {
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                // If the phone is already bound, a dialog collects a code: a blank code gets a
                // toast, and a non-blank one is stored and sent as task 7.
                if (jsonObject.optBoolean("hadBind")) {
                    mDialogVerifyPhoneNumber = new DialogVerifyPhoneNumber(this, jsonObject, new DialogVerifyPhoneNumber.VerifyCodeListener() {
                        @Override
                        public void onConfirm(String verifyCode) {
                            if (StringUtils.isBlank(verifyCode)) {
                                toast("input verification code");
                                return;
                            } else {
                                ThirdPartLoginNewT.this.verifyCode = verifyCode;
                                doTask(7);
                            }
                        }
                    });
                    mDialogVerifyPhoneNumber.show();
                } else {
                    // When the phone is not bound, control goes straight to the no-argument
                    // doTask.
                    doTask();
                }
            } else {
                this.toast(result.returnMsg);
            }
        } else if (7 == taskId) {
            if (result.isSuccess()) {
                // A successful code check closes the dialog before continuing with the no-argument
                // doTask.
                if (mDialogVerifyPhoneNumber != null) {
                    mDialogVerifyPhoneNumber.dismiss();
                }
                doTask();
            }
        }
        // The superclass sees every result except the null case and the middle-login success,
        // which return earlier.
        super.taskDone(taskId, result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the dropdown picker when the screen pauses and drops it; a later click creates a
        // new one.
        if (countryPicker != null) {
            countryPicker.dismiss();
            countryPicker = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no tick or finish callback updates getCodeTxt after
        // the activity is destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    private void showExitDialog() {
        // The negative button, labelled confirm, leaves the screen; the positive one, labelled
        // cancel, only dismisses.
        final AlertDialog dialog = new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.alter_third_sign_content)).setNegativeButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                goBack();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setPositiveButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).create();
        dialog.show();
        // Buttons are styled after show(), once the dialog has created them: bold text, orange for
        // cancel and grey for confirm.
        Button btn1 = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        initViewFont(btn1);
        btn1.getPaint().setFakeBoldText(true);
        btn1.setTextColor(getResources().getColor(R.color.orange));

        Button btn2 = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        initViewFont(btn2);
        btn2.getPaint().setFakeBoldText(true);
        btn2.setTextColor(getResources().getColor(R.color.color_af));
    }

    @Override
    public String getScreenUrl() {
        // Returns no screen URL; the screen is identified only by the properties below.
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Auto-tracked views of this screen are reported under the screen name "Reg".
        properties.put("$screen_name", "Reg");
        return properties;
    }

    /**
     * Countdown that locks the code button while a resend is not allowed and unlocks it at the
     * end.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are truncated: 59,400 ms left shows "59 s".
            long seconds = millisUntilFinished / 1000;
            getCodeTxt.setText(String.format("%s s", seconds));
            // Each tick sets the inactive background and blocks clicks, so the button cannot
            // request another code during the countdown.
            getCodeTxt.setBackgroundResource(R.drawable.big_round_100_orange_full_useless);
            getCodeTxt.setClickable(false);
        }

        @Override
        public void onFinish() {
            // At the end the send label, the active background and clickability are restored.
            getCodeTxt.setText(id2String(R.string.login_send));
            getCodeTxt.setBackgroundResource(R.drawable.round_color_ff9e1f);
            getCodeTxt.setClickable(true);
        }
    }
}
