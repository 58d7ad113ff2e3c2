/*
 * Runs the screen where a user coming back from a third-party sign-in binds an account or enters
 * one. It reads page texts and a bind type from the intent. It lets the user pick a country and
 * type an account, an optional SMS code and a password, and it starts network tasks chosen by the
 * TASK_ constants. Click handlers and focus listeners start tasks by constant. doTask(int,
 * Object...) builds the HttpService call for each constant, and taskDone branches on the same
 * constant to update hint views, start the SMS countdown or open the next screen. The inherited
 * country field is shared state: the country views, the submit checks, getRegisterArg and the
 * analytics calls read it, and both country pickers replace it. Most taps and focus changes also
 * send analytics events.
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

public class ThirdPartBindAccountT extends MobileCodeFecthT implements ScreenAutoTracker, View.OnClickListener {

    /**
     * Flipped by showPassword; true means the password field shows plain text and the eye-on icon.
     */
    private boolean isShowPassword;

    /**
     * Set by updateRegBtnStatus on each account edit; the account watcher reads it right
     * afterwards to hide or show the clear icon.
     */
    private boolean isAccountEmpty;
    private boolean isSmsCodeEmpty;
    private boolean isPwdEmpty;

    /**
     * Set only while the account text is non-empty, to whether its length is between 6 and 25
     * inclusive; when the field is empty it keeps its previous value.
     */
    private boolean isAccountValid;
    private boolean isPwdValid;

    /**
     * Dropdown country picker, created anew on each tap of the country row and dismissed and
     * cleared in onPause.
     */
    private CountryPicker countryPicker;

    /**
     * Country list for the selection dialog: base data under "countrys", or the "countrys" array
     * of the bundled country_json string resource when base data has none.
     */
    private JSONArray countrys;

    /**
     * Agreement checkbox state; onCreate sets it to true and each tap on the policy image inverts
     * it.
     */
    private boolean policyCheck;

    /**
     * Email taken from the "SSDKUser" intent JSON when that extra is non-blank.
     */
    private String thirdEmail;

    /**
     * Page texts parsed from the "data" intent extra; setupFonts reads keys such as bindTypeTips,
     * bindTips, enterTips and nextStep from it, and the click analytics reuse them as button
     * names.
     */
    private JSONObject accountData;

    /**
     * Set to true in onCreate when a third-party email was found.
     */
    private boolean againShow;

    /**
     * Read from the "bindType" intent extra and attached to every third-party page analytics
     * event.
     */
    private int bindType;

    EditText accountEt;
    EditText confirmPwdEt;//密码输入框
    LinearLayout passwordLayout;
    ImageView countryImg;//国家图标
    TextView selectCountryTxt;//选择国家
    IconicsImageButton eyeImgBtn;//显示密码按钮
    LinearLayout showPopView;
    LinearLayout showPopViewDown;
    Button regSubmitBtn;//注册按钮
    TextView changeCTv;
    TextView serviceTv;
    TextView thirdTitle;
    TextView accountNoteTv;
    TextView passwordNoteTv;

    /**
     * Clear icon for the account field, visible only while the account text is non-empty.
     */
    ImageView clearIv;
    View lineView;
    TouchAndClickScrollView mScrollView;
    EditText smsCodeEt;
    TextView getCodeTxt;
    TextView countryPhoneCodeTv;
    /**
     * Countdown for the get-code button. It is created on the first successful SMS send, restarted
     * on later sends and cancelled in onDestroy.
     */
    private TimeCount mTimeCount;
    LinearLayout smsCodeLayout;
    TextView cantReceiveCodeTxt;
    TextView tvSmsNoteTv;
    /**
     * Code typed into the phone verification dialog; TASK_SUBMIT_VERIFY_CODE sends it with the
     * account and SNSRegUserId.
     */
    private String verifyCode;//验证码code
    /**
     * Kept in a field so it can be dismissed once TASK_SUBMIT_VERIFY_CODE succeeds.
     */
    private DialogVerifyPhoneNumber mDialogVerifyPhoneNumber;


    /**
     * Back arrow: logs the return event, then asks for confirmation through showExitDialog when
     * the context is usable and otherwise leaves at once. The hardware back key follows the same
     * path in onKeyDown.
     */
    @Override
    public void onNaviLeftClick(View v) {
        SensorsUtil.track("RegistrationReturn");
        if (isValidContext(this)) {
            showExitDialog();
        } else {
            goBack();
        }
    }

    @Override
    protected void initNaviHeadView() {
        addTextViewByIdAndStr(R.id.navi_title_txt, "Login");
        // lineView must already be looked up, so onCreate calls this only after all findViewById
        // calls.
        lineView.setVisibility(View.GONE);
    }

    /**
     * Order matters here. The views are found before initNaviHeadView and setupFonts touch them.
     * accountData is parsed before setupFonts reads it. The saved country is restored before
     * updateUIWithCountryInfo draws it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_part_bind_account);
        accountEt = (EditText) findViewById(R.id.reg_username_et);
        confirmPwdEt = (EditText) findViewById(R.id.reg_confirm_password_et);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        countryImg = (ImageView) findViewById(R.id.country1_img);
        selectCountryTxt = (TextView) findViewById(R.id.country1_txt);
        eyeImgBtn = (IconicsImageButton) findViewById(R.id.ic_eye_imgbtn);
        showPopView = (LinearLayout) findViewById(R.id.showPopView);
        showPopViewDown = (LinearLayout) findViewById(R.id.reg_select_country_layout);
        regSubmitBtn = (Button) findViewById(R.id.reg_submit_btn);
        changeCTv = (TextView) findViewById(R.id.change_country_txt);
        serviceTv = (TextView) findViewById(R.id.tv_service_content);
        thirdTitle = (TextView) findViewById(R.id.tv_third_title);
        accountNoteTv = (TextView) findViewById(R.id.tv_account_note);
        passwordNoteTv = (TextView) findViewById(R.id.tv_password_note);
        clearIv = (ImageView) findViewById(R.id.iv_clear);
        lineView = findViewById(R.id.navi_top_bottom_line);
        mScrollView = (TouchAndClickScrollView) findViewById(R.id.tcsv_sign);
        smsCodeEt = (EditText) findViewById(R.id.sms_code_et);
        getCodeTxt = (TextView) findViewById(R.id.get_code_txt);
        countryPhoneCodeTv = (TextView) findViewById(R.id.country_code_tv);
        smsCodeLayout = (LinearLayout) findViewById(R.id.sms_code_layout);
        tvSmsNoteTv = (TextView) findViewById(R.id.tv_sms_note);
        cantReceiveCodeTxt = (TextView) findViewById(R.id.cant_receive_code_txt);

        // All these views share onClick, which dispatches on the view id.
        regSubmitBtn.setOnClickListener(this);
        cantReceiveCodeTxt.setOnClickListener(this);
        getCodeTxt.setOnClickListener(this);
        showPopViewDown.setOnClickListener(this);
        findViewById(R.id.reg_policy_img).setOnClickListener(this);
        findViewById(R.id.ll_service_content).setOnClickListener(this);
        findViewById(R.id.reg_policy_txt).setOnClickListener(this);
        findViewById(R.id.select_country_img).setOnClickListener(this);
        findViewById(R.id.navi_right_txt).setOnClickListener(this);
        findViewById(R.id.ll_eye).setOnClickListener(this);
        findViewById(R.id.select_country_layout).setOnClickListener(this);
        findViewById(R.id.ll_clear).setOnClickListener(this);
        findViewById(R.id.tv_switch).setOnClickListener(this);

        initNaviHeadView();

        bindType = getIntentInt("bindType");
        accountData = AppUtil.toJsonObject(getIntentString("data"));

        setupFonts();

        policyCheck = true;

        // The selection dialog saves the chosen country id under SP_SELECT_COUNTRY; that id is
        // handed to getDefaultCountry to rebuild the country for this visit.
        if (!StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
            country = getDefaultCountry(getSp("SP_SELECT_COUNTRY", ""));
        }

        updatePolicyUI();

        updateUIWithCountryInfo();

        pwdETShow(confirmPwdEt, false);

        // 获取国家列表
        countrys = gDatas4Base("countrys");
        // When base data has no country list, the parsed resource JSON is used instead, so the
        // selection dialog still has entries.
        if (AppUtil.isNull(countrys)) {
            countrys = AppUtil.toJsonObject(getResources().getString(R.string.country_json)).optJSONArray("countrys");
        }


        // A touch-click on the scroll area outside the inputs hides the soft keyboard.
        mScrollView.setTouchClickListener(new TouchAndClickScrollView.TouchClickListener() {
            @Override
            public void onTouchClickHide() {
                KeyboardUtils.hideKeyboard(mScrollView);
            }
        });


        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs first so isAccountEmpty matches the new text before the clear icon is
                // chosen.
                updateRegBtnStatus();
                if (isAccountEmpty) {
                    clearIv.setVisibility(View.INVISIBLE);
                } else {
                    clearIv.setVisibility(View.VISIBLE);
                }

            }
        });
        // 焦点
        accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doSensorsTask("FillAccount");
                    showViewById(R.id.accout_hint_txt);
                } else {
                    if (StringUtils.isNotEmpty(etTxt(accountEt))) {
                        String account = etTxt(accountEt);
                        if (25 >= account.length() && account.length() >= 6) {
                            accountNoteTv.setVisibility(View.GONE);
                        } else {
                            String noteStr = id2String(R.string.register_enter_valid_account);
                            accountNoteTv.setText(noteStr);
                            accountNoteTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        accountNoteTv.setVisibility(View.GONE);
                    }
                    hideViewId(R.id.accout_hint_txt, true);
                }
            }
        });
        //短信验证码
        smsCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Refreshes the submit button look on each SMS code edit.
                updateRegBtnStatus();
            }
        });
        smsCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showViewById(R.id.sms_code_hint_txt);
                } else {
                    hideViewId(R.id.sms_code_hint_txt, true);
                }
            }
        });

        confirmPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the new text length, so the eye button shows while the password has at
                // least one character and hides again when it is cleared.
                setImgVisible(s.length() > 0);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegBtnStatus();
            }
        });
        // 焦点
        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    doSensorsTask("SetPassword");
                    showViewById(R.id.password_hint_txt);
                } else {
                    if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
                        String password = etTxt(confirmPwdEt);
                        if (20 >= password.length() && password.length() >= 6) {
                            passwordNoteTv.setVisibility(View.GONE);
                        } else {
                            String noteStr = id2String(R.string.register_numbers_and_letters);
                            passwordNoteTv.setText(noteStr);
                            passwordNoteTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        passwordNoteTv.setVisibility(View.GONE);
                    }
                    hideViewId(R.id.password_hint_txt, true);
                }
            }
        });
        // "SSDKUser" carries the third-party profile as a JSON string; only its email is kept.
        if (StringUtils.isNotBlank(getIntentString("SSDKUser"))) {
            //第三方注册进来的邮箱信息
            JSONObject thirdUserJson = AppUtil.toJsonObject(getIntentString("SSDKUser"));
            thirdEmail = thirdUserJson.optString("email");

        }
        // The account field is cleared in both branches; the email only sets againShow.
        if (StringUtils.isNotBlank(thirdEmail)) {
            againShow = true;
            accountEt.setText("");
        } else {
            accountEt.setText("");
        }

    }

    /**
     * Fills the page texts from accountData and string resources. The subtitle view is shown only
     * when bindTips is non-blank and is hidden otherwise; a key missing from accountData gives an
     * empty text or hint.
     */
    private void setupFonts() {
        addTextViewByIdAndStr(R.id.tv_third_title, accountData.optString("bindTypeTips"));
        if (StringUtils.isNotBlank(accountData.optString("bindTips"))) {
            showViewById(R.id.tv_sub_third_title);
            addTextViewByIdAndStr(R.id.tv_sub_third_title, accountData.optString("bindTips"));
        } else {
            hideViewId(R.id.tv_sub_third_title, true);
        }

        addTextViewByIdAndStr(R.id.change_country_txt, id2String(R.string.register_change));
        addTextViewByIdAndStr(R.id.note_txt, id2String(R.string.register_altered_after_registration));
        addTextViewByIdAndStr(R.id.reg_policy_txt, id2String(R.string.register_agreement));

        addTextViewByIdAndStr(R.id.tv_service_head, id2String(R.string.register_by_registration));
        addTextViewByIdAndStr(R.id.tv_service_content, id2String(R.string.register_terms_of_service));

        addTextViewByIdAndStr(R.id.tv_switch, accountData.optString("enterTips"));
        selectCountryTxt.setHint(accountData.optString("selectCountryTips"));
        accountEt.setHint(accountData.optString("inputAccountTips"));
        confirmPwdEt.setHint(id2String(R.string.login_password));
        regSubmitBtn.setText(accountData.optString("nextStep"));

    }


    private void setImgVisible(boolean imgVisible) {
        // INVISIBLE rather than GONE keeps the eye button's space, so the password row does not
        // shift while typing.
        eyeImgBtn.setVisibility(imgVisible ? View.VISIBLE : View.INVISIBLE);
    }


    private void updatePolicyUI() {
        // The checkbox image mirrors policyCheck: selected when true, blank when false.
        setImageResByResId(R.id.reg_policy_img, policyCheck ? R.drawable.rb_selected_white : R.drawable.rb_blank_white);
    }

    @Override
    public String getBizType() {
        return "1";
    }

    /**
     * With a country it loads the icon URL through Glide, shows the name and the change link, and
     * hides the select arrow. Without one it shows the arrow and hides the change link.
     */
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

    private void updateRegBtnBgColor(boolean isEnable) {
        regSubmitBtn.setBackgroundResource(isEnable ? R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
    }

    /**
     * isReady is true only when the account is non-empty and 6 to 25 characters long. For example
     * "abcdefg" (7) gives the full orange background and "abc" gives the dimmed one. Emptying the
     * field gives isReady false through isAccountEmpty, whatever isAccountValid still holds.
     */
    private void updateRegBtnStatus() {
        // 判断是否为空
        isAccountEmpty = StringUtils.isEmpty(etTxt(accountEt));

        // 是否合法
        if (StringUtils.isNotEmpty(etTxt(accountEt))) {
            isAccountValid = (25 >= etTxt(accountEt).length() && etTxt(accountEt).length() >= 6);
        }
        boolean isReady = (!isAccountEmpty && isAccountValid);
        updateRegBtnBgColor(isReady ? true : false);

    }

    @Override
    public void onClick(View v) {
        // Every path ends in trackViewOnClick, either at the bottom or just before an early
        // return, so each click is reported once.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_service_content:
            case R.id.reg_policy_txt: {
                // Both the terms text and its container open the agreement page from base data's
                // agreementShowUrl in a web view, with moreType 3.
                SensorsDataAPI.sharedInstance(this).track("RegistrationTOS");
                Map<String, Object> map = new HashMap();
                map.put("title", gl("Policy", "Politiques"));
                map.put("url", App.INSTANCE.getBaseData().optString("agreementShowUrl"));
                map.put("moreType", 3);
                openWebView(map);
                break;
            }
            case R.id.reg_policy_img:
                policyCheck = !policyCheck;
                updatePolicyUI();
                break;
            case R.id.get_code_txt:
                // The code is sent to whatever the account field holds, so an empty field is
                // stopped here with an alert.
                if (etIsNull(accountEt)) {
                    showAlert(id2String(R.string.login_enter_phone_number));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                doTask(TASK_SMS_CODE);
                break;
            case R.id.cant_receive_code_txt:
                // The help page URL comes from the current country; nothing opens without a
                // country or when its smsCodeNotReceivedPageBaseUrl is blank.
                if (AppUtil.isNull(country)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                String url = country.optString("smsCodeNotReceivedPageBaseUrl");
                if (StringUtils.isNotBlank(url)) {
                    Map<String, Object> map = new HashMap();
                    map.put("url", url);
                    openWebView(map);
                }
                break;
            case R.id.reg_submit_btn:
                // Checks run in order: a country with a positive id, then a non-empty account,
                // then TASK_CHECK_ACCOUNT. For example a country whose id is 0 gets the
                // select-country alert. Each local failure logs a registration failure with
                // isRequest false.
                if (!AppUtil.isNull(accountData)) {
                    SensorsUtil.track("AccountBindPageClick", "AccountBindPageClick_ButtonName", accountData.optString("nextStep"));
                }
                if (country == null || country.optLong("id") <= 0) {
                    doSensorsRegTask("", etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(id2String(R.string.select_country_hint));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (etIsNull(accountEt)) {
                    doSensorsRegTask(country.optString("name"), "", etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(id2String(R.string.login_enter_phone_number));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                doTask(TASK_CHECK_ACCOUNT);
                break;
            case R.id.tv_switch:
                // Needs the same country check as submit, then TASK_THIRD_LOGIN posts
                // getRegisterArg through HttpService.register.
                if (country == null || country.optLong("id") <= 0) {
                    showAlert(id2String(R.string.select_country_hint));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (!AppUtil.isNull(accountData)) {
                    SensorsUtil.track("AccountBindPageClick", "AccountBindPageClick_ButtonName", accountData.optString("enterTips"));
                }
                doTask(TASK_THIRD_LOGIN);
                break;
            case R.id.ll_eye:
                showPassword();
                break;
            case R.id.select_country_img:
            case R.id.select_country_layout:
                doSensorsTask("ChooseCountry");
                // The dialog opens only with a usable context and a non-null country list.
                if (isValidContext(this)) {
                    if (!AppUtil.isNull(countrys)) {
                        DialogSelectCountry regionTypeDialog = new DialogSelectCountry(this, country, countrys, new DialogSelectCountry.setCountryListener() {
                            @Override
                            public void setCountry(JSONObject objcountry) {
                                country = objcountry;
                                // The language and country id are saved so a later visit restores
                                // this choice in onCreate, and the button state is refreshed
                                // afterwards.
                                setSp("SP_APP_LANGUAGE", country.optString("defaultLocale"));
                                setSp("SP_SELECT_COUNTRY", "" + country.optLong("id"));
                                updateUIWithCountryInfo();
                                updateRegBtnStatus();

                            }
                        });
                        regionTypeDialog.show();
                        // setDefaultCountry is called after show on the dialog instance.
                        regionTypeDialog.setDefaultCountry();
                    }
                }
                break;
            case R.id.navi_right_txt:
                // Looks for a list entry whose value.code equals the device locale's country, for
                // example "FR" matching a value.code of "FR". On a match it saves that id and goes
                // to the main screen. Otherwise it saves the current country, or opens
                // ChooseCountryT when there is none.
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
                if (country == null) {
                    open(ChooseCountryT.class, true);
                } else {
                    setSp("SP_SELECT_COUNTRY", "" + country.optLong("id"));
                    goMain();
                }
                break;
            case R.id.ll_clear:
                // Empties the account, puts focus and the keyboard back on it, and hides the clear
                // icon right away.
                accountEt.setText("");
                accountEt.setFocusable(true);
                accountEt.setFocusableInTouchMode(true);
                accountEt.requestFocus();
                KeyboardUtils.showKeyboard(accountEt);
                clearIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.reg_select_country_layout:
                // 显示地区选择窗口
                countryPicker = new CountryPicker(this, new CountryPicker.CountryPickListener() {
                    @Override
                    public void onCountryPicked(JSONObject country) {
                        ThirdPartBindAccountT.this.country = country;
                        updateUIWithCountryInfo();
                    }
                });

                // The screen position of the country row gives the horizontal offset, and the
                // picker drops down under showPopView with no vertical offset.
                int[] location = new int[2];
                showPopViewDown.getLocationOnScreen(location);
                countryPicker.showAsDropDown(showPopView, location[0], 0);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 第三方登录页面埋点
     */
    private void doSensorsTask(String title) {
        // Third-party page click event: the button name plus bindType.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("ThirdPartyReturnPageClick_ButtonName", title);
        properties.put("BindType", bindType);
        SensorsUtil.track("ThirdPartyReturnPageClick", properties);
    }

    /**
     * 注册点击埋点
     */
    private void doSensorsRegTask(String country, String userName, int pwdLength, String result, boolean isRequest) {

        // isRequest is false for checks that fail before any request and true once a server result
        // arrives; result is "Succeed" or "Failure".
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("RegistrationButtonClick_Country", country);
        properties.put("RegistrationButtonClick_Account", userName);
        properties.put("RegistrationButtonClick_PasswordLength", pwdLength);
        properties.put("RegistrationButtonClick_Result", result);
        properties.put("RegistrationButtonClick_request", isRequest);
        SensorsUtil.track("RegistrationButtonClick", properties);
    }

    /**
     * 显示 警告窗
     */
    private void showAlert(String text) {
        // Single-button alert on INSTANCE; the OK button only reports the click to analytics
        // before the dialog closes.
        new AlertDialog.Builder(INSTANCE)
                .setMessage(text)
                .setPositiveButton(id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }

    private void showPassword() {
        isShowPassword = !isShowPassword;
        // Switches between visible and masked password input. The typeface is reset to DEFAULT
        // because the password variation can switch the field to a monospace font.
        confirmPwdEt.setInputType(isShowPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPwdEt.setTypeface(Typeface.DEFAULT);

        IconicsDrawable eyeOnDrawable = new IconicsDrawable(this)
                .icon(EcIconics.kuu_md_eyeon)
                .colorRes(R.color.color_af)
                .sizeDp(24);
        IconicsDrawable eyeOffDrawable = new IconicsDrawable(this)
                .icon(EcIconics.kuu_md_eyeoff)
                .colorRes(R.color.color_af)
                .sizeDp(24);
        // The eye-off icon shows while the password is masked and eye-on while it is visible.
        eyeImgBtn.setImageDrawable(!isShowPassword ? eyeOffDrawable : eyeOnDrawable);
        // Moves the cursor to the trimmed length: for "abc12  " (7) the cursor lands at 5, before
        // the trailing spaces.
        confirmPwdEt.setSelection(etTxt(confirmPwdEt).trim().length());
    }

    /**
     * Maps each task constant to one HttpService call and reads the field texts at the moment of
     * the call. Constants not listed here go to the superclass.
     */
    @Override
    public HttpResult doTask(int taskType, Object... param) throws Exception {
        if (taskType == TASK_THIRD_REGISTER) {
            // Sends area code, account, password, SMS code, SNSRegUserId from the intent, the
            // UMENG_CHANNEL meta-data, and the referrer and invite code saved in shared prefs.
            return HttpService.activeAccount(getAreaCode(), etTxt(accountEt), etTxt(confirmPwdEt), getIntentString("SNSRegUserId")
                    , AppService.getAppMetaData(INSTANCE, "UMENG_CHANNEL"), getSp("SP_REFERRER", ""), getSp("SP_INVITE_CODE", ""), etTxt(smsCodeEt));
        } else if (TASK_SMS_CODE == taskType) {
            return HttpService.sendRegisterSmsVerifyCode(etTxt(accountEt));
        } else if (TASK_REGISTER_INFO_FETCH == taskType) {
            return HttpService.registerPageInfo();
        } else if (TASK_REGISTER == taskType) {
            return HttpService.verifyCodeRegister(etTxt(accountEt), etTxt(smsCodeEt));
        } else if (TASK_CHECK_PHONE_HAD_ACCOUNT == taskType) {
            return HttpService.checkPhoneHadBindAccount(etTxt(accountEt), getIntentString("SNSRegUserId"));
        } else if (TASK_SUBMIT_VERIFY_CODE == taskType) {
            return HttpService.verifyAdditionalInfoCode(etTxt(accountEt), verifyCode, getIntentString("SNSRegUserId"));
        } else if (TASK_CHECK_ACCOUNT == taskType) {
            return HttpService.checkAccount(etTxt(accountEt));
        } else if (TASK_THIRD_LOGIN == taskType) {
            return HttpService.register(getRegisterArg());
        }
        return super.doTask(taskType, param);
    }

    @Override
    public void taskDone(int taskType, HttpResult result) {
        long id;
        // A null result counts as a failed request: the registration failure is logged for
        // TASK_THIRD_REGISTER, the default error toast is shown, and super.taskDone is not
        // reached.
        if (result == null) {
            if (taskType == TASK_THIRD_REGISTER) {
                doSensorsRegTask(country != null ? country.optString("name") : "", etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);
            }
            toast(DEFAULT_HTTP_ERROR);
            return;
        }

        // Both the register and the bind-and-login tasks share this result path.
        if (taskType == TASK_THIRD_REGISTER || TASK_THIRD_LOGIN == taskType) {
            if (result.isSuccess()) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                // The payload is the user JSON; its id becomes the analytics login id, and the raw
                // payload string is handed to the login callbacks.
                id = obj.optLong("id");

                if (StringUtils.isNotBlank(result.returnMsg)) {
                    toast(result.returnMsg);
                }

                if (StringUtils.isNotBlank(obj.optString("registerDeleteAccountTips"))) {
                    toastLong(obj.optString("registerDeleteAccountTips"));
                }
                doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Succeed", true);

                SensorsDataAPI.sharedInstance(this).login(id + "");

                // The push registration id is attached to the analytics profile only when the push
                // SDK has one.
                String jgId = JPushInterface.getRegistrationID(this);
                if (StringUtils.isNotBlank(jgId)) {
                    SensorsDataAPI.sharedInstance().profilePushId("jgId", jgId);
                }

                // The middle-login flow opens InviteAssistActivity with assistId and returns
                // early, so the task manager removal at the end of this branch is skipped.
                if (getIntentBoolean("isMiddleLogin")) {
                    userLoginCallback22(etTxt(accountEt), etTxt(confirmPwdEt), (String) result.payload, false);

                    Map<String, Object> map = new HashMap();
                    map.put("assistId", getIntentString("assistId"));
                    map.put("isMiddleLogin", getIntentBoolean("isMiddleLogin"));
                    open(InviteAssistActivity.class, map, true);
                    return;
                } else {
                    userLoginCallback(etTxt(accountEt), etTxt(confirmPwdEt), (String) result.payload, false);

                    Map<String, Object> map = new HashMap();
                    map.put("customPageName", "Register_StepProfile");
                    if (StringUtils.isNotBlank(getIntentString("SSDKUser"))) {
                        map.put("SSDKUser", getIntentString("SSDKUser"));
                    }
                    // Routing after login: backWhenFinish returns to the caller. Otherwise
                    // isOpenInvite opens the invite code screen with the favourite flag,
                    // isOpenFavourite alone opens the preferences screen, and when neither is set
                    // the cached home data is cleared and the main screen opens.
                    if (getIntentBoolean("backWhenFinish")) {
                        goBack();
                    } else {
                        boolean isOpenInvite = obj.optBoolean("isOpenInvite");
                        boolean isOpenFavorite = obj.optBoolean("isOpenFavourite");
                        if (isOpenInvite) {
                            open(InputInviteCodeT.class, "isOpenFavourite", isOpenFavorite, true);
                        } else if (isOpenFavorite) {
                            open(RegMyPreferencesT.class, true);
                        } else {
                            App.gHomeData = null;
                            goMain();
                        }
                    }

                }
                // Drops this screen from the task manager by its simple class name when it is
                // registered there.
                if (tTaskManager.containsName(ThirdPartBindAccountT.class.getSimpleName())) {
                    tTaskManager.removeActivity(ThirdPartBindAccountT.class.getSimpleName());
                }
            } else {
                //注册失败埋点
                doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);

                // Field errors come from rawJson's "obj", or from an empty object when rawJson is
                // null. They are shown only when obj is null or its isExist is false, and a null
                // obj changes no views.
                JSONObject obj = null;

                if (AppUtil.isNull(result.rawJson)) {
                    obj = new JSONObject();
                } else {
                    obj = result.rawJson.optJSONObject("obj");
                }

                if (AppUtil.isNull(obj) || !obj.optBoolean("isExist")) {

                    if (!AppUtil.isNull(obj)) {
                        //账号
                        if (StringUtils.isNotBlank(obj.optString("accountCheckResult"))) {
                            showView(accountNoteTv);
                            accountNoteTv.setText(obj.optString("accountCheckResult"));
                        } else {
                            hideView(accountNoteTv, true);
                        }

                        //短信
                        if (StringUtils.isNotBlank(obj.optString("verifyCodeCheckResult"))) {
                            showView(tvSmsNoteTv);
                            tvSmsNoteTv.setText(obj.optString("verifyCodeCheckResult"));
                        } else {
                            hideView(tvSmsNoteTv, true);
                        }
                    }
                }
            }
        } else if (TASK_SMS_CODE == taskType) {
            // On success the countdown runs 120000 ms in 1000 ms steps, so the get-code button is
            // locked for about 120 seconds.
            toast(result.returnMsg);
            if (result.isSuccess()) {
                if (mTimeCount == null) {
                    mTimeCount = new TimeCount(120000, 1000);
                }
                mTimeCount.start();
            } else {
                JSONObject obj = null;

                if (AppUtil.isNull(result.rawJson)) {
                    obj = new JSONObject();
                } else {
                    obj = result.rawJson.optJSONObject("obj");
                }

                //账号
                if (!AppUtil.isNull(obj) && StringUtils.isNotBlank(obj.optString("accountCheckResult"))) {
                    showView(accountNoteTv);
                    accountNoteTv.setText(obj.optString("accountCheckResult"));
                } else {
                    hideView(accountNoteTv, true);
                    if (StringUtils.isNotBlank(result.returnMsg)) {
                        toast(result.returnMsg);
                    }
                }
            }
        } else if (TASK_REGISTER_INFO_FETCH == taskType) {
            if (result.isSuccess()) {
                JSONObject registeInfoJson = AppUtil.toJsonObject((String) result.payload);

                // registerABTest 1 shows only the password row. 2 shows the phone code, the SMS
                // row and the password row. Any other value, including a missing key read as 0,
                // shows SMS only and hides the password. The phone code text needs a current
                // country.
                if (registeInfoJson.optInt("registerABTest") == 1) {
                    hideView(smsCodeLayout, true);
                    hideView(cantReceiveCodeTxt, true);
                    hideView(countryPhoneCodeTv, true);
                    showView(passwordLayout);
                } else if (registeInfoJson.optInt("registerABTest") == 2) {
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
        } else if (TASK_CHECK_PHONE_HAD_ACCOUNT == taskType) {
            if (result.isSuccess()) {
                JSONObject dataJson = AppUtil.toJsonObject((String) result.payload);

                // When the phone is already bound, a verification dialog opens. A blank code shows
                // a toast and keeps the dialog open; otherwise the code is saved and
                // TASK_SUBMIT_VERIFY_CODE starts.
                if (dataJson.optBoolean("hadBind")) {
                    mDialogVerifyPhoneNumber = new DialogVerifyPhoneNumber(ThirdPartBindAccountT.this, dataJson, new DialogVerifyPhoneNumber.VerifyCodeListener() {
                        @Override
                        public void onConfirm(String code) {
                            if (StringUtils.isBlank(code)) {
                                toast("input verification code");
                                return;
                            }
                            verifyCode = code;
                            doTask(TASK_SUBMIT_VERIFY_CODE);
                        }
                    });
                    mDialogVerifyPhoneNumber.show();
                } else {
                    doTask();
                }
            } else {
                toast(result.returnMsg);
            }
        } else if (TASK_SUBMIT_VERIFY_CODE == taskType) {
            if (result.isSuccess()) {
                // The dialog is dismissed only on success, so a rejected code leaves it open for
                // another try.
                if (mDialogVerifyPhoneNumber != null) {
                    mDialogVerifyPhoneNumber.dismiss();
                }
                doTask();
            }
        } else if (TASK_CHECK_ACCOUNT == taskType) {
            if (result.isSuccess()) {
                // The checked account data moves on to ThirdPartLoginNewT as a JSON string, with
                // the account and the pass-through extras SNSRegUserId, assistId and
                // isMiddleLogin.
                JSONObject regStepJson = AppUtil.toJsonObject((String) result.payload);

                Map<String, Object> map = new HashMap();
                map.put("accountData", regStepJson.toString());
                map.put("account", etTxt(accountEt));
                map.put("SNSRegUserId", getIntentString("SNSRegUserId"));
                map.put("assistId", getIntentString("assistId"));
                map.put("isMiddleLogin", getIntentBoolean("isMiddleLogin"));
                open(ThirdPartLoginNewT.class, map);
            } else {
                //账号
                if (StringUtils.isNotBlank(result.returnMsg)) {
                    showView(accountNoteTv);
                    accountNoteTv.setText(result.returnMsg);
                } else {
                    hideView(accountNoteTv, true);
                }
            }
        }
        // Runs for every non-null result after the local handling.
        super.taskDone(taskType, result);
    }

    /**
     * Builds the register request map. areaCode is empty when there is no country, registerCode
     * and currentUserId are added only when non-empty, and registerType is always 10. For example
     * account "abc123", password "pw1234" and no SMS code give four keys: areaCode, account,
     * password and registerType.
     */
    private HashMap<String, Object> getRegisterArg() {

        HashMap<String, Object> param = new HashMap<>();
        param.put("areaCode", country == null ? "" : country.optString("areaCode"));
        param.put("account", etTxt(accountEt));
        param.put("password", etTxt(confirmPwdEt));
        if (StringUtils.isNotEmpty(etTxt(smsCodeEt))) {
            param.put("registerCode", etTxt(smsCodeEt));
        }
        if (StringUtils.isNotEmpty(getIntentString("SNSRegUserId"))) {
            param.put("currentUserId", getIntentString("SNSRegUserId"));
        }
        param.put("registerType", 10);
        return param;
    }

    /**
     * Task ids shared by doTask and taskDone; the constant a task is started with picks both its
     * request and its result branch.
     */
    private static final int TASK_THIRD_REGISTER = 0;
    private static final int TASK_SMS_CODE = 2;
    private final static int TASK_REGISTER_INFO_FETCH = 4;
    private final static int TASK_REGISTER = 5;
    private static final int TASK_CHECK_PHONE_HAD_ACCOUNT = 6;
    private static final int TASK_SUBMIT_VERIFY_CODE = 7;
    private static final int TASK_CHECK_ACCOUNT = 8;
    private static final int TASK_THIRD_LOGIN = 9;


    @Override
    protected void onPause() {
        // The popup is dismissed so it does not stay up while the screen is paused, and the field
        // is cleared so the next tap builds a new picker.
        super.onPause();
        if (countryPicker != null) {
            countryPicker.dismiss();
            countryPicker = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before teardown so onTick and onFinish stop touching getCodeTxt.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity does not close before the exit
        // dialog answers. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isValidContext(this)) {
                showExitDialog();
            } else {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The negative button is labelled confirm and leaves the screen, and the positive one is
     * labelled cancel and only dismisses. The buttons are styled after show because
     * AlertDialog.getButton returns null until the dialog is shown.
     */
    private void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(INSTANCE)
                .setMessage(getString(R.string.alter_third_sign_content))
                .setNegativeButton((getString(R.string.confirm_txt)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        goBack();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, i);
                    }
                }).setPositiveButton((getString(R.string.cancel_txt)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, i);
                    }
                })
                .create();// 创建对话框
        alertDialog.show();
        Button btn_positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        initViewFont(btn_positive);
        btn_positive.getPaint().setFakeBoldText(true);//加粗
        btn_positive.setTextColor(getResources().getColor(R.color.orange));


        Button btn_negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        initViewFont(btn_negative);

        btn_negative.getPaint().setFakeBoldText(true);//加粗
        btn_negative.setTextColor(getResources().getColor(R.color.color_af));

    }


    @Override
    public String getScreenUrl() {
        // An empty URL is reported for this screen.
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // Auto-tracked page views for this screen carry the screen name "Reg".
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "Reg");
        return properties;
    }

    /**
     * Inner class, so it updates the activity's getCodeTxt directly; taskDone builds it with
     * 120000 ms total and 1000 ms steps.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the send label, the active background and clicking return.
            getCodeTxt.setText(id2String(R.string.login_send));
            getCodeTxt.setBackgroundResource(R.drawable.round_color_ff9e1f);
            getCodeTxt.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division truncates: 119500 ms left shows "119 s", and the button stays
            // unclickable while it counts.
            long seconds = millisUntilFinished / 1000;

            getCodeTxt.setText(String.format("%s s", seconds));
            getCodeTxt.setBackgroundResource(R.drawable.big_round_100_orange_full_useless);
            getCodeTxt.setClickable(false);
        }
    }

}
