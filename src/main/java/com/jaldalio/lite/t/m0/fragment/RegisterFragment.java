/*
 * Runs the sign-up screen inside a LoginAndRegContainerT host: it binds the form, checks the
 * account, password and SMS code fields as the user types, and sends each network step through
 * doTask by a position number. taskDone handles the outcome for the same number. Position 4 loads
 * page info when the view is bound and after each country change. Positions 2 and 6 register, 3
 * and 7 log in, 5 sends an SMS code, and 1 does third-party login. Click handlers and sign-in
 * callbacks set the shared fields that doTask later reads: country, registerType, directLoginTag
 * and thirdUserInfo. Analytics events are recorded at each step.
 */
package com.jaldalio.lite.t.m0.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.CheckInputUtil;
import com.android.util.DateUtil;
import com.android.util.EncryptUtils;
import com.android.util.KeyboardUtils;
import com.android.util.SensorsUtil;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsConstants;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.assist.InviteAssistActivity;
import com.jaldalio.lite.t.dialog.DialogSelectCountry;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.m3.CartOrderDetail;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.user.InputInviteCodeT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.user.RegMyPreferencesT;
import com.jaldalio.lite.t.user.SubmitComplainT;
import com.jaldalio.lite.t.user.ThirdPartBindAccountT;
import com.jaldalio.lite.t.util.TimeCount;
import com.jaldalio.lite.t.util.sign.FaceBookSign;
import com.jaldalio.lite.t.util.sign.GoogleSign;
import com.jaldalio.lite.t.util.sign.SignCallBack;
import com.jaldalio.lite.t.util.sign.SignType;
import com.jaldalio.lite.t.view.TouchAndClickScrollView;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for every form control and as the SignCallBack for both GoogleSign
 * and FaceBookSign, so sign-in outcomes arrive in onsignSuccess, onsignFail and onsignCancel
 * below.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener, SignCallBack {

    /**
     * Bundle key for the JSON string that newInstance stores and onCreate parses back into
     * receiveData.
     */
    public static final String ARG_REG = "ARG_REG";

    /**
     * Only the loginFinsh flag is read from this, in taskDone positions 1, 2 and 6, where it
     * selects userLoginCallbackFinsh2 instead of the other login callbacks. It stays null when the
     * fragment has no arguments.
     */
    private JSONObject receiveData;

    /**
     * These view references are filled by onBindView from R.layout.reg_fragment. The focus
     * listeners null-check some of them before use.
     */
    EditText accountEt;
    TextView accountNoteTv;
    ImageView clearIv;
    EditText confirmPwdEt;
    LinearLayout passwordLayout;
    TextView passwordNoteTv;
    TextView noteTxt;
    ImageView countryImg;
    TextView selectCountryTxt;
    IconicsImageButton eyeImgBtn;
    Button regSubmitBtn;
    TextView changeCTv;
    TextView serviceTv;
    TextView accoutHintTxt;
    TextView smsCodeHintTxt;
    TextView passwordHintTxt;
    TextView tvLoginInTv;
    TextView tvSmsNoteTv;
    TouchAndClickScrollView mScrollView;
    CircleImageView userImg;
    TextView loginAccountTxt;
    TextView getCodeTxt;
    TextView countryPhoneCodeTv;
    ImageView regGiftImg;
    TextView directEnterTxt;
    LinearLayout smsCodeLayout;
    LinearLayout directLoginLayout;
    LinearLayout regLayout;
    EditText smsCodeEt;
    TextView cantReceiveCodeTxt;

    /**
     * A new value is made for each submit attempt in onClick and reused in the response events in
     * taskDone, so the start and receive events of one attempt share the same id.
     */
    private String uuid;
    private long startTime;

    /**
     * top2Bottom slides noteTxt in after a country change; initAnimate chains bottom2Top to hide
     * it again after a delay.
     */
    private Animation top2Bottom, bottom2Top;

    /**
     * Payload of the position 4 response. Its popTips text feeds the direct-enter confirmation;
     * while this is null, tapping the direct-enter link only sets registerType.
     */
    private JSONObject pageInfoData;

    /// 登录
    private int thirdPartLoginTag;
    /**
     * Set to 1 by a password submit and to 2 by an SMS-code submit. login_btn reads it: 1 gives a
     * password login (doTask 3), and any other value, including the default 0, gives a code login
     * (doTask 7).
     */
    private int directLoginTag;
    private android.view.View view;
    /// 选择国家或者地区
    private    JSONObject country;
    /**
     * Source list for the country dialog. It comes from host base data, or from the bundled
     * R.string.country_json when that is empty.
     */
    private    JSONArray countrys;

    /**
     * Starts true, so showPassword first sets the password field to the visible-text input type;
     * each ll_eye click flips it.
     */
    private boolean isShowPassword = true;
    private FaceBookSign faceBookSign;
    private GoogleSign googleSign;
    /**
     * Holds id, userNick, email and headPhoto for the account returned by sign-in. It must be
     * filled before doTask(1) reads it, and both sign paths do that just before the call.
     */
    private JSONObject thirdUserInfo;
    /**
     * Created on the first successful SMS send and restarted on later ones; onDestroy cancels it.
     */
    private  TimeCount mTimeCount;

    /**
     * Only the first JSON argument is stored, as its string form under ARG_REG; any further
     * arguments are ignored.
     */
    public static RegisterFragment newInstance(JSONObject... params) {
        Bundle args = new Bundle();
        if (params != null)
            args.putString(ARG_REG, params[0].toString());
        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sent as registerType by getRegisterArg. onClick sets it to 20 for password submit, 30 for
     * SMS submit and 50 for direct enter before the request runs.
     */
    private int registerType;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        parentT = (LoginAndRegContainerT) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            receiveData = AppUtil.toJsonObject(getArguments().getString(ARG_REG));
        }
    }

    @Override
    protected Object setLayout() {
        return R.layout.reg_fragment;
    }

    @Override
    protected void onBindView(Bundle savedInstanceState, android.view.View contentView) {
        accountEt = contentView.findViewById(R.id.reg_username_et);
        confirmPwdEt = contentView.findViewById(R.id.reg_confirm_password_et);
        passwordLayout = contentView.findViewById(R.id.password_layout);
        smsCodeEt = contentView.findViewById(R.id.sms_code_et);
        noteTxt = contentView.findViewById(R.id.note_txt);
        countryImg = contentView.findViewById(R.id.country1_img);
        selectCountryTxt = contentView.findViewById(R.id.country1_txt);
        eyeImgBtn = contentView.findViewById(R.id.ic_eye_imgbtn);
        regSubmitBtn = contentView.findViewById(R.id.reg_submit_btn);
        changeCTv = contentView.findViewById(R.id.change_country_txt);
        serviceTv = contentView.findViewById(R.id.tv_service_content);
        accountNoteTv = contentView.findViewById(R.id.tv_account_note);
        tvLoginInTv = contentView.findViewById(R.id.tv_login_in);
        tvSmsNoteTv = contentView.findViewById(R.id.tv_sms_note);
        passwordNoteTv = contentView.findViewById(R.id.tv_password_note);
        clearIv = contentView.findViewById(R.id.iv_clear);
        userImg = contentView.findViewById(R.id.user_avatar_img);
        mScrollView = (TouchAndClickScrollView) contentView.findViewById(R.id.tcsv_sign);
        loginAccountTxt = (TextView) contentView.findViewById(R.id.login_account_txt);
        getCodeTxt = (TextView) contentView.findViewById(R.id.get_code_txt);
        countryPhoneCodeTv = (TextView) contentView.findViewById(R.id.country_code_tv);
        regGiftImg = contentView.findViewById(R.id.reg_gift_img);
        directEnterTxt = contentView.findViewById(R.id.tv_direct_enter);
        smsCodeLayout = contentView.findViewById(R.id.sms_code_layout);
        cantReceiveCodeTxt = contentView.findViewById(R.id.cant_receive_code_txt);
        regLayout = contentView.findViewById(R.id.reg_layout);
        directLoginLayout = contentView.findViewById(R.id.direct_login_layout);
        accoutHintTxt = contentView.findViewById(R.id.accout_hint_txt);
        smsCodeHintTxt = contentView.findViewById(R.id.sms_code_hint_txt);
        passwordHintTxt = contentView.findViewById(R.id.password_hint_txt);

        // Every clickable id routes to the single onClick switch below.
        contentView.findViewById(R.id.reg_submit_btn).setOnClickListener(this);
        contentView.findViewById(R.id.login_btn).setOnClickListener(this);
        contentView.findViewById(R.id.ll_service_content).setOnClickListener(this);
        contentView.findViewById(R.id.tv_direct_enter).setOnClickListener(this);
        contentView.findViewById(R.id.reg_policy_txt).setOnClickListener(this);
        contentView.findViewById(R.id.select_country_img).setOnClickListener(this);
        contentView.findViewById(R.id.tv_login_in).setOnClickListener(this);
        contentView.findViewById(R.id.ll_eye).setOnClickListener(this);
        contentView.findViewById(R.id.select_country_layout).setOnClickListener(this);
        contentView.findViewById(R.id.get_code_txt).setOnClickListener(this);
        contentView.findViewById(R.id.cant_receive_code_txt).setOnClickListener(this);
        contentView.findViewById(R.id.ll_sign_facebook).setOnClickListener(this);
        contentView.findViewById(R.id.ll_sign_google).setOnClickListener(this);
        contentView.findViewById(R.id.ll_clear).setOnClickListener(this);

        setupFonts(contentView);

        // Restores the last chosen country from the saved id string before updateUIWithCountryInfo
        // draws the flag and name.
        if (!StringUtils.isEmpty(parentT.getSp("SP_SELECT_COUNTRY", "")))
            country = parentT.getDefaultCountry(parentT.getSp("SP_SELECT_COUNTRY", ""));
        updateUIWithCountryInfo();
        initAnimate();
        initAccountEt();
        // Requests page info. A successful response switches the form to password mode and sets up
        // the gift image and the direct-enter link.
        executeWeb(4, null);
        parentT.pwdETShow(confirmPwdEt, false);
        // Applies the starting input type from isShowPassword, which is true, so the password is
        // shown as plain text at first.
        showPassword();

        // Assigns countrys inside the condition. If host base data has no list, the bundled JSON
        // string is parsed and its countrys array is used instead.
        if (AppUtil.isNull(countrys = parentT.gDatas4Base("countrys"))) {
            JSONObject object = AppUtil.toJsonObject(getResources().getString(R.string.country_json));
            countrys = object.optJSONArray("countrys");
        }

        initSign();

        // A tap on the scroll area hides the soft keyboard.
        mScrollView.setTouchClickListener(new TouchAndClickScrollView.TouchClickListener() {
            @Override
            public void onTouchClickHide() {
                KeyboardUtils.hideKeyboard(mScrollView);
            }
        });

        //注册按钮是否点击;
        accountEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // This call must come first: it refreshes isAccountEmpty, which the next check
                // reads. In the other order, the clear icon would follow the previous keystroke's
                // state.
                updateRegBtnStatus();
                //判断是否有输入内容,有则显示编辑图片x
                if (isAccountEmpty) {
                    clearIv.setVisibility(android.view.View.INVISIBLE);
                } else {
                    clearIv.setVisibility(android.view.View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                // The listener can fire while views are being torn down, so it returns early when
                // any view it touches is null.
                if (accountEt == null || accountNoteTv == null || tvLoginInTv == null || noteTxt == null
                        || accoutHintTxt == null) {
                    return;
                }

                // On focus loss, a non-empty account shorter than 6 or longer than 25 characters
                // shows the invalid-account note. For example, "abcde" (5) shows the note, while
                // "abcdef" (6) hides it and the login link.
                if (!hasFocus) {
                    if (StringUtils.isNotEmpty(parentT.etTxt(accountEt))) {
                        String content = parentT.etTxt(accountEt);
                        // The upper bound 25 matches the LengthFilter in initAccountEt, so in
                        // practice only the lower bound trips here when typing.
                        if (content.length() > 25 || content.length() < 6) {
                            accountNoteTv.setText(parentT.id2String(R.string.register_enter_valid_account));
                            accountNoteTv.setVisibility(android.view.View.VISIBLE);
                        } else {
                            accountNoteTv.setVisibility(android.view.View.GONE);
                            parentT.hideView(tvLoginInTv, true);
                        }
                    } else {
                        accountNoteTv.setVisibility(android.view.View.GONE);
                        parentT.hideView(tvLoginInTv, true);
                    }
                    parentT.hideView(accoutHintTxt, true);
                } else {
                    parentT.showView(accoutHintTxt);
                    // Focus gain shows the hint text and records a FillAccount click event.
                    SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","FillAccount");
                }
            }
        });

        smsCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                // The hint view may already be released when focus changes during teardown.
                if (smsCodeHintTxt == null) {
                    return;
                }

                if (!hasFocus) {
                    parentT.hideView(smsCodeHintTxt, true);
                } else {
                    parentT.showView(smsCodeHintTxt);
                }
            }
        });

        smsCodeEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Any change in the code field can change whether all required inputs are filled,
                // so button state is recomputed.
                updateRegBtnStatus();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        confirmPwdEt.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the eye toggle as soon as the password has at least one character and
                // hides it when the field is emptied.
                setImgVisible(s.length() > 0);
            }

            public void afterTextChanged(Editable s) {
                updateRegBtnStatus();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
        confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {

                // Guards against views already being released when focus changes during teardown.
                if (confirmPwdEt == null || passwordNoteTv == null || passwordHintTxt == null) {
                    return;
                }

                if (!hasFocus) {
                    if (StringUtils.isNotEmpty(parentT.etTxt(confirmPwdEt))) {
                        String s = parentT.etTxt(confirmPwdEt);
                        // Passwords must be 6 to 20 characters. For example, "abc12" (5) or a
                        // 21-character value shows the numbers-and-letters note, while an empty
                        // field hides it.
                        if (s.length() > 20 || s.length() < 6) {
                            passwordNoteTv.setText(parentT.id2String(R.string.register_numbers_and_letters));
                            passwordNoteTv.setVisibility(android.view.View.VISIBLE);
                        } else {
                            passwordNoteTv.setVisibility(android.view.View.GONE);
                        }
                    } else {
                        passwordNoteTv.setVisibility(android.view.View.GONE);
                    }
                    parentT.hideView(passwordHintTxt, true);
                } else {
                    parentT.showView(passwordHintTxt);
                    SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","SetPassword");
                }
            }
        });
    }

    // 更新注册按钮
    private boolean isAccountEmpty;  //帐户是否为空
    private boolean isPwdEmpty;    //密码
    /**
     * The valid flags are recomputed only while their field is non-empty, so after clearing they
     * keep the last value; the empty flags are checked alongside them to cover that case.
     */
    private boolean isAccountValid;
    private boolean isPwdValid;
    private boolean isSmsCodeEmpty;

    /**
     * 判断register是否可以点击
     * 根据帐户的输入框是否为空, 密码的密码框是否为空
     * 以及是否有smsCode
     */
    private void updateRegBtnStatus() {
        // The result only recolours the button. The click handler validates again on its own, so a
        // grey button can still be tapped. Example: account "abcdef" (6, valid) with password
        // "12345" (5) makes isPwdValid false, which gives the unusable background.
        isAccountEmpty = StringUtils.isEmpty(parentT.etTxt(accountEt));
        if (StringUtils.isNotEmpty(parentT.etTxt(accountEt))) {
            isAccountValid = 25 >= parentT.etTxt(accountEt).length() && parentT.etTxt(accountEt).length() >= 6;
        }

        //密码
        if (passwordLayout.getVisibility() == android.view.View.VISIBLE) {
            // With the password layout visible, the password must be non-empty and 6 to 20
            // characters. If the SMS layout is also visible, the code must be non-empty as well.
            isPwdEmpty = StringUtils.isEmpty(parentT.etTxt(confirmPwdEt));
            if (StringUtils.isNotEmpty(parentT.etTxt(confirmPwdEt))) {
                isPwdValid = 20 >= parentT.etTxt(confirmPwdEt).length() && parentT.etTxt(confirmPwdEt).length() >= 6;
            }

            if (smsCodeLayout.getVisibility() == android.view.View.VISIBLE) {
                isSmsCodeEmpty = StringUtils.isEmpty(parentT.etTxt(smsCodeEt));
                updateRegBtnBgColor(!isAccountEmpty && !isPwdEmpty && !isSmsCodeEmpty
                    && isPwdValid && isAccountValid);
            } else {
                updateRegBtnBgColor(!isAccountEmpty && !isPwdEmpty && isPwdValid
                    && isAccountValid);
            }
        } else if (smsCodeLayout.getVisibility() == android.view.View.VISIBLE) {
            // SMS-only mode needs just a valid account and a non-empty code. When neither layout
            // is visible, the background is left unchanged.
            isSmsCodeEmpty = StringUtils.isEmpty(parentT.etTxt(smsCodeEt));
            updateRegBtnBgColor(!isAccountEmpty && !isSmsCodeEmpty && isAccountValid);
        }
    }

    /**
     * account的过滤器
     */
    private void initAccountEt() {
        // Returning an empty string rejects the typed input, and returning null keeps it as is.
        // Emoji are dropped, and so is an insertion that is exactly one space; a multi-character
        // insertion such as "a b" is kept whole.
        InputFilter inputFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (CheckInputUtil.isEmoji(source.toString())) {
                    return "";
                }
                if (" ".equals(source.toString())) {
                    return "";
                }

                return null;
            }
        };
        // Caps input at 25 characters, matching the upper bound used in the focus check and in
        // updateRegBtnStatus.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(25);
        accountEt.setFilters(new InputFilter[] { inputFilter, lengthFilter });
    }


    /**
     * 是否展示密码可见的图片
     */
    private void setImgVisible(boolean isShown) {
        // INVISIBLE rather than GONE keeps the eye icon's space, so the password row does not
        // shift as the user types.
        eyeImgBtn.setVisibility(isShown ? android.view.View.VISIBLE: android.view.View.INVISIBLE);
    }

    /**
     * 设置是否可以点击注册按钮
     * @param isEnable
     */
    private void updateRegBtnBgColor(boolean isEnable) {
        // Only the background drawable changes; the button stays clickable in both states.
        regSubmitBtn.setBackgroundResource(isEnable ? R.drawable.round_orange_full_100 : R.drawable.round_orange_full_useless_100);
    }

    /**
     * Each sign helper gets this fragment both as its host and as its callback, so results arrive
     * in onsignSuccess and the related methods.
     */
    private void initSign() {
        // google
        googleSign = new GoogleSign(this);
        googleSign.setSignCallBack(this);
        //faceBook
        faceBookSign = new FaceBookSign(this);
        faceBookSign.setSignCallBack(this);
    }

    private void setupFonts(android.view.View parent) {
        // Fills the fixed labels, the country hint and the submit button text from string
        // resources through parentT.
        parentT.addTextViewByIdAndStr(parent, R.id.change_country_txt,
                parentT.id2String(R.string.register_change));
        parentT.addTextViewByIdAndStr(parent, R.id.reg_policy_txt,
                parentT.id2String(R.string.register_agreement));
        parentT.addTextViewByIdAndStr(parent, R.id.tv_service_head,
                parentT.id2String(R.string.register_by_registration));
        parentT.addTextViewByIdAndStr(parent, R.id.tv_service_content,
                parentT.id2String(R.string.register_terms_of_service));
        parentT.addTextViewByIdAndStr(parent, R.id.tv_social_account,
                parentT.id2String(R.string.register_or_join_with));
        selectCountryTxt.setHint(
                parentT.id2String(R.string.register_select_your_country));
        regSubmitBtn.setText(parentT.id2String(R.string.register_create_account));
    }

    /**
     * 界面更新国家以及国旗
     */
    private void updateUIWithCountryInfo() {
        // With a country set, its icon and name are loaded and the change link is shown; without
        // one, the change link is hidden.
        if (country != null) {
            Glide.with(parentT).load(country.optString("icon")).into(countryImg);
            parentT.addTextViewByStr(selectCountryTxt, country.optString("name"));
            parentT.showView(changeCTv);
        } else {
            parentT.hideView(changeCTv, true);
        }
    }

    /**
     * noteTxt的动画
     */
    private void initAnimate() {
        // Loads both animations once so the country-change path can reuse them on each selection.
        top2Bottom = AnimationUtils.loadAnimation(parentT, R.anim.pull_down_in);
        bottom2Top = AnimationUtils.loadAnimation(parentT, R.anim.pull_down_out);

        top2Bottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the slide-in finishes, the note waits 1200 ms, then slides out and is set
                // to GONE. The null check covers a view released during that delay.
                noteTxt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (noteTxt != null) {
                            noteTxt.startAnimation(bottom2Top);
                            noteTxt.setVisibility(android.view.View.GONE);
                        }
                    }
                }, 1200);
            }
        });

    }

    @Override
    public void onClick(android.view.View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.reg_policy_txt:
            case R.id.ll_service_content: {
                SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","RegistrationTOS");
                Map<String,Object> params = new HashMap<>();
                params.put("title", parentT.id2String(R.string.register_policy));
                // Opens the agreement URL from App base data in the host's web view, with moreType
                // 3.
                params.put("url", App.INSTANCE.getBaseData().optString("agreementShowUrl"));
                params.put("moreType", 3);
                parentT.openWebView(params);
            }
            break;
            case R.id.select_country_layout:
            case R.id.select_country_img: {
                SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","ChooseCountry");
                SensorsUtil.track("SelectCountryPageView","SelectCountryPageView_From","SelectCountryRegistration");
                // The dialog opens only when the host context is valid and a country list was
                // loaded.
                if (parentT.isValidContext(parentT) && !AppUtil.isNull(countrys)) {
                    DialogSelectCountry dialog = new DialogSelectCountry(parentT, country, countrys, new DialogSelectCountry.setCountryListener() {
                        @Override
                        public void setCountry(JSONObject jsonObject) {
                            // The order matters here: the country is stored first, then the locale
                            // and id are saved, the flag is redrawn, page info is requested again
                            // and the button is recomputed. The id is saved as text (for example
                            // 12 becomes "12"), which onBindView reads back as SP_SELECT_COUNTRY.
                            country = jsonObject;
                            parentT.doSelectCountrySensorsTask(jsonObject.optString("name"));
                            parentT.setSp("SP_APP_LANGUAGE", jsonObject.optString("defaultLocale"));
                            parentT.setSp("SP_SELECT_COUNTRY", country.optLong("id") + "");
                            updateUIWithCountryInfo();
                            executeWeb(4, null);
                            updateRegBtnStatus();
                            if (noteTxt != null) {
                                // Shows noteTxt and slides it in; initAnimate's listener hides it
                                // again 1200 ms after the animation ends.
                                parentT.showView(noteTxt);
                                noteTxt.startAnimation(top2Bottom);
                            }
                        }
                    });
                    dialog.show();
                    dialog.setDefaultCountry();
                }
            }
            break;
            case R.id.ll_sign_facebook:
                SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","Facebook");
                HashMap<String, Object> faceParams = new HashMap<>();
                faceParams.put("ThirdPartyButtonClick_PageName","Sign up");
                faceParams.put("ThirdPartyButtonClick_ButtonName","Facebook");
                SensorsUtil.track("ThirdPartyButtonClick",faceParams);
                // When a Facebook access token is already held, logout runs first, so login always
                // starts a new sign-in.
                if(AccessToken.getCurrentAccessToken() != null){
                    faceBookSign.logout();
                }
                faceBookSign.login();
                break;
            case R.id.ll_sign_google:
            	SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","Google");
				HashMap<String, Object> googleParams = new HashMap<>();
				googleParams.put("ThirdPartyButtonClick_PageName","Sign up");
				googleParams.put("ThirdPartyButtonClick_ButtonName","Google");
				SensorsUtil.track("ThirdPartyButtonClick",googleParams);
				// Signs out of Google before checking Play Services, so the account chooser is
				// offered again.
				googleSign.logout();
                googleSignIn();
                break;
            case R.id.cant_receive_code_txt:
                // The feedback page URL comes from the selected country. Nothing happens without a
                // country, or when that country has no URL.
                if (AppUtil.isNull(country)) {
                    break;
                }
                String collectNotReceivedPageUrl = country.optString("smsCodeNotReceivedPageBaseUrl");
                if (StringUtils.isNotBlank(collectNotReceivedPageUrl)) {
                    SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","CodeFeedback");
                    Map<String,Object> params = new HashMap<>();
                    params.put("url", collectNotReceivedPageUrl);
                    parentT.openWebView(params);
                }
                break;
            case R.id.get_code_txt:
				SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","Send");
                // A code request needs a non-empty account; the account text is then sent as is by
                // doTask(5).
                if(parentT.etIsNull(accountEt)){
                    showAlert(parentT.id2String(R.string.register_enter_your_phone_number));
                    break;
                }
                doTask(5);
                break;
            case R.id.ll_eye:
                isShowPassword = !isShowPassword;
                showPassword();
                break;
            case R.id.login_btn:
                // directLoginTag reflects the last submit path: password (1) gives a password
                // login, anything else gives a code login.
                if(directLoginTag == 1){
                    doTask(3);
                }else{
                    doTask(7);
                }
				SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","Login");
                break;
            case R.id.tv_direct_enter:
                // Direct enter needs a country with a positive id, like submit. It then marks
                // registerType 50 and asks for confirmation with the server's popTips text.
                // Confirming runs doTask(2), which builds the request from whatever the fields
                // hold at that moment.
                if( country == null || country.optLong("id") <= 0 ){
                    doSensorsRegTask("", parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(parentT.id2String(R.string.select_country_hint));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                registerType = 50;
                if(!AppUtil.isNull(pageInfoData)){
                    parentT.showCommonAlertWithCustomBtn2(pageInfoData.optString("popTips"),
                        parentT.id2String(R.string.confirm_cap_txt), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doTask(2);
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        });
                }
                break;
            case R.id.tv_login_in:
				SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","Login");
                if (getActivity() != null) {
                    ((LoginAndRegContainerT)getActivity()).setFragmentPage(1);
                    EventBus.getDefault().post(parentT.etTxt(accountEt));
                }
                break;
            case R.id.reg_submit_btn:
                SensorsUtil.track("RegistrationCreateAccount");
                // Checks run in a fixed order: country, then account, then the fields of whichever
                // layout is visible. Each failure records a Failure event with request=false and
                // shows an alert.
                if(country == null||country.optLong("id") <= 0){
                    doSensorsRegTask("", parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(parentT.id2String(R.string.select_country_hint));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if(parentT.etIsNull(accountEt)){
                    doSensorsRegTask(country.optString("name"), "", parentT.etTxt(confirmPwdEt).length(), "Failure", false);
                    showAlert(parentT.id2String(R.string.register_enter_your_phone_number));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
				SensorsUtil.track("RegistrationPageClick", "RegistrationPageClick_ButtonName","CreateAccount");
                // The password path checks only that the password is non-empty and at least 6
                // characters; the 20-character upper bound is applied only by the focus note and
                // button colour. Example: "abc12" (5) records Failure with length 5 and alerts.
                if (passwordLayout.getVisibility() == android.view.View.VISIBLE) { //密码注册
                    if(parentT.etIsNull(confirmPwdEt)){
                        doSensorsRegTask(country.optString("name"), parentT.etTxt(accountEt), 0, "Failure", false);
                        showAlert(parentT.id2String(R.string.register_enter_password));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if(parentT.etTxt(confirmPwdEt).length()<6){    //密码长度
                        doSensorsRegTask(country.optString("name"), parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt).length(), "Failure", false);
                        showAlert(parentT.id2String(R.string.register_password_wrong));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // A new uuid here pairs this start event with the receive event that taskDone
                    // records for the same attempt.
                    uuid = UUID.randomUUID().toString();
                    doSensorsRegResponseTask(parentT.etTxt(accountEt), "发起", "", DateUtil.getStringDate(), "", uuid, country.optString("name"), "");
                    parentT.hideKb();
                    startTime = System.currentTimeMillis();
                    // Records the path used (1, password) so a later direct-login tap on login_btn
                    // picks the matching login call.
                    directLoginTag = 1;
                    registerType = 20;
                    doTask(2);
                } else if (smsCodeLayout.getVisibility() == android.view.View.VISIBLE) { //验证码注册
                    // The SMS path checks only that a code was entered, then runs the
                    // code-registration request (doTask 6) and sets directLoginTag to 2 for a
                    // later code login.
                    if (parentT.etIsNull(smsCodeEt)) {
                        showAlert(parentT.id2String(R.string.register_enter_verification_code));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    uuid = UUID.randomUUID().toString();
					doSensorsRegResponseTask(parentT.etTxt(accountEt), "发起", "", DateUtil.getStringDate(), "", uuid, country.optString("name"), "");
                    parentT.hideKb();
                    startTime = System.currentTimeMillis();
                    directLoginTag = 2;
                    registerType = 30;
                    doTask(6);
                }
                break;
            case R.id.ll_clear:
                // Clears the account, gives the field focus with the keyboard, and hides the clear
                // icon at once rather than waiting for the text watcher.
                accountEt.setText("");
                accountEt.setFocusable(true);
                accountEt.setFocusableInTouchMode(true);
                accountEt.requestFocus();
                KeyboardUtils.showKeyboard(accountEt);
                clearIv.setVisibility(View.INVISIBLE);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the VM for a garbage collection on every pause; the VM may ignore this request.
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it does not keep updating getCodeTxt after the fragment is
        // destroyed.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    /**
     * The request flag is false for local validation failures and true when a server response was
     * involved.
     */
    private void doSensorsRegTask(String country,String account,int passwordLength,String result,boolean request){
        HashMap<String, Object> params = new HashMap<>();
        params.put("RegistrationButtonClick_Country", country);
        params.put("RegistrationButtonClick_Account", account);
        params.put("RegistrationButtonClick_PasswordLength", passwordLength);
        params.put("RegistrationButtonClick_Result", result);
        params.put("RegistrationButtonClick_request", request);
        SensorsUtil.track("RegistrationButtonClick", params);
    }

	/**
	 * A blank timestamp is left out of the event. Callers pass the start time only when an attempt
	 * begins and the end time only when it is received, so each event carries one of the two.
	 */
	private void doSensorsRegResponseTask(String account,String typeStr,String Result,String startTime,
			String endTime,String uuid,String country,String failureReason){
        HashMap<String, Object> params = new HashMap<>();
        params.put("RegisterInterfaceResponse_account", account);
        params.put("RegisterInterfaceResponse_type", typeStr);
        params.put("RegisterInterfaceResponse_result", Result);
        if (StringUtils.isNotBlank(startTime)) {
            params.put("RegisterInterfaceResponse_StartingTimeF", startTime);
        }
        if (StringUtils.isNotBlank(endTime)) {
            params.put("RegisterInterfaceResponse_ReceivingTimeF", endTime);
        }
        params.put("RegisterInterfaceResponse_uuid", uuid);
        params.put("RegisterInterfaceResponse_country", country);
        params.put("RegisterInterfaceResponse_FailureReason", failureReason);
        SensorsUtil.track("RegisterInterfaceResponse", params);
	}

    /**
     * gogle login
     */
    private void googleSignIn() {
        // Google sign-in runs only when Play Services reports SUCCESS. Otherwise the library's
        // error dialog for that status is shown with request code 2404; for some statuses
        // getErrorDialog returns null and nothing is shown.
        int con = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(parentT);
        if (con == ConnectionResult.SUCCESS) {
            googleSign.login();
        } else {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(parentT,
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(parentT),
                    2404);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    /**
     * A plain message dialog whose OK button only records the dialog click.
     */
    private void showAlert(String msg){
        new AlertDialog.Builder(parentT)
                .setMessage(msg)
                .setPositiveButton(parentT.id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }


    /**
     * 是否展示密码
     */
    private void showPassword(){
        // Switches between the visible-password and the masked-password text variations of the
        // same field.
        confirmPwdEt.setInputType(isShowPassword ?
                (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) :
                (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Resets the typeface because changing the password input type can change the font; this
        // keeps both modes in the default face.
        confirmPwdEt.setTypeface(Typeface.DEFAULT);
        IconicsDrawable iconicsDrawableOn = new IconicsDrawable(parentT).icon(EcIconics.kuu_md_eyeon)
                .colorRes(R.color.color_af).sizeDp(24);

        IconicsDrawable iconicsDrawable = new IconicsDrawable(parentT).icon(EcIconics.kuu_md_eyeoff)
                .colorRes(R.color.color_af).sizeDp(24);
        // Shows the eye-on icon while the password is visible and the eye-off icon while it is
        // masked.
        eyeImgBtn.setImageDrawable(isShowPassword ? iconicsDrawableOn : iconicsDrawable);
        // Moves the cursor to the end of the trimmed text after the input-type change. For
        // example, "abc " puts the cursor after "abc", before the trailing space.
        confirmPwdEt.setSelection(parentT.etTxt(confirmPwdEt).trim().length());
    }

    /**
     * Used only by doTask(2), which serves the password submit (registerType 20) and direct enter
     * (50). areaCode is "" without a country, and password is always sent, possibly as "".
     * account, SNSRegUserId, inviteFrom and verifyCode are added only when non-empty. channel
     * comes from the UMENG_CHANNEL manifest meta-data.
     */
    private HashMap<String, Object> getRegisterArg() {
        Map<String, Object> arg = new HashMap<>();
        arg.put("areaCode", country == null ? "" : country.optString("areaCode"));
        if (StringUtils.isNotBlank(parentT.etTxt(accountEt))) {
            arg.put("account", parentT.etTxt(accountEt));
        }
        arg.put("password", parentT.etTxt(confirmPwdEt));
        if (StringUtils.isNotEmpty(parentT.getIntentString("SNSRegUserId"))) {
            arg.put("SNSRegUserId", parentT.getIntentString("SNSRegUserId"));
        }
        arg.put("channel", AppService.getAppMetaData(parentT, "UMENG_CHANNEL"));
        arg.put("accountReferrer", parentT.getSp("SP_REFERRER", ""));
        if (StringUtils.isNotEmpty(parentT.getSp("SP_INVITE_CODE", ""))) {
            arg.put("inviteFrom", parentT.getSp("SP_INVITE_CODE", ""));
        }
        if (StringUtils.isNotEmpty(parentT.etTxt(smsCodeEt))) {
            arg.put("verifyCode", parentT.etTxt(smsCodeEt));
        }
        arg.put("registerType", registerType);
        // The cast holds because arg was created as a HashMap two lines above.
        return (HashMap<String, Object>) arg;
    }

    @Override
    public HttpResult doTask(int position, Object... params) throws Exception {
        if(position == 0){
            return HttpService.activeAccount(country == null ? "" : country.optString("areaCode"),
                    parentT.etTxt(accountEt),parentT.etTxt(confirmPwdEt),
                    parentT.getIntentString("SNSRegUserId"),
                    AppService.getAppMetaData(parentT,"UMENG_CHANNEL"),
                    parentT.getSp("SP_REFERRER",""),
                    parentT.getSp("SP_INVITE_CODE", ""), "");
        }else if(1 == position){ //第三方登录
            return HttpService.thirdPartLogin(thirdPartLoginTag,thirdUserInfo.optString("id"),
                    thirdUserInfo.optString("userNick"),thirdUserInfo.optString("email"),thirdUserInfo.optString("headPhoto"));
        } else if (2 == position) { // 验证码和密码直接注册
            return HttpService.register(getRegisterArg());
        } else if (3 == position) {
            return HttpService.login(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), EncryptUtils.encryptMD5ToString(parentT.etTxt(confirmPwdEt)));
        } else if (4 == position) {
            return HttpService.registerPageInfo();
        } else if (5 == position) { //获取验证码
            return HttpService.sendRegisterSmsVerifyCode(parentT.etTxt(accountEt));
        } else if (6 == position) { //验证码注册
            return HttpService.verifyCodeRegister(parentT.etTxt(accountEt), parentT.etTxt(smsCodeEt));
        } else if (7 == position) {
            return HttpService.verifyCodeLogin(parentT.etTxt(accountEt), parentT.etTxt(smsCodeEt));
        }
        return super.doTask(position, params);
    }

    @Override
    public void taskDone(int position, HttpResult result) {
        if(result == null){
            if (position == 0) {
                doSensorsRegTask(country != null ? country.optString("name"):"", parentT.etTxt(accountEt),
                        parentT.etTxt(confirmPwdEt).length(), "Failure", true);
                doSensorsRegResponseTask(parentT.etTxt(accountEt), "接收", "失败", "", DateUtil.getStringDate(),
                        uuid, country != null ? country.optString("name"):"", "");
            }
            parentT.toast(DEFAULT_HTTP_ERROR);
            return;
        }

        // Account activation result: on success the user is logged in for analytics and push, the
        // login callback runs, the invite code is consumed, sign-up events are logged, and the
        // next screen is chosen.
        if (position == 0) { //注册

            if(result.isSuccess()){
                JSONObject jo = AppUtil.toJsonObject((String)result.payload);
                parentT.toast(parentT.id2String(R.string.register_success));
                doSensorsRegTask(country.optString("name"), parentT.etTxt(accountEt),
                        parentT.etTxt(confirmPwdEt).length(), "Succeed", true);
                doSensorsRegResponseTask(parentT.etTxt(accountEt), "接收", "成功", "", DateUtil.getStringDate(),
                        uuid, country.optString("name"), "");
				// The analytics login id is the payload id as text; an id missing from the payload
				// gives "0".
				SensorsDataAPI.sharedInstance(parentT).login(jo.optLong("id") + "");
                String regId = JPushInterface.getRegistrationID(parentT);
                if (StringUtils.isNotBlank(regId)) {
                    SensorsDataAPI.sharedInstance().profilePushId("jgId", regId);
                }
                parentT.userLoginCallback2(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String)result.payload, false);
                parentT.removeSp("SP_INVITE_CODE");
				App.getInstance().getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
				Bundle b = new Bundle();
				App.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, b);
				HashMap<String, Object> params = new HashMap<>();
				params.put("ClientFacebookTransdata_Process","register");
				SensorsUtil.track("ClientFacebookTransdata", params);
                // backWhenFinish returns to the caller. Otherwise the invite-code screen wins over
                // the preferences screen, and isOpenFavourite is passed on so the invite screen
                // can continue to it. With neither flag, the cached home data is cleared before
                // going to the main screen.
                if (parentT.getIntentBoolean("backWhenFinish")) {
                    parentT.goBack();
                } else {
                    boolean isOpenInvite = jo.optBoolean("isOpenInvite");
                    boolean isOpenFavourite = jo.optBoolean("isOpenFavourite");
                    if (isOpenInvite) {
                        open(InputInviteCodeT.class, "isOpenFavourite", isOpenFavourite, true);
                    } else if (isOpenFavourite) {
                        open(RegMyPreferencesT.class, true);
                    } else {
                        App.gHomeData = null;
                        parentT.goMain();
                    }
                }
            } else {
                doSensorsRegTask(country.optString("name"), parentT.etTxt(accountEt),
                        parentT.etTxt(confirmPwdEt).length(), "Failure", true);
                doSensorsRegResponseTask(parentT.etTxt(accountEt), "接收", "失败", "", DateUtil.getStringDate(),
                        uuid, country.optString("name"), result.returnMsg);
                // The details live under obj in the raw JSON. When rawJson is missing, an empty
                // object is used, so the isExist check below is simply false.
                JSONObject smsDataObj = null;
                if(AppUtil.isNull(result.rawJson)){
                    smsDataObj = new JSONObject();
                }else{
                    smsDataObj = result.rawJson.optJSONObject("obj");
                }
                // An existing account gets a dialog offering a complaint form; the other button
                // only records the click. Any other failure shows the server message as a toast.
                if(!AppUtil.isNull(smsDataObj) && smsDataObj.optBoolean("isExist")){
                    if (parentT.isValidContext(parentT)) {
                        new AlertDialog.Builder(parentT)
                            .setMessage(smsDataObj.optString("message"))
                            .setPositiveButton(parentT.id2String(R.string.register_start_your_complaint), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    open(SubmitComplainT.class);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            })
                            .setNegativeButton(parentT.id2String(R.string.register_login), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                }
                } else {
                    parentT.toast(result.returnMsg);
                }
            }
        } else if (1 == position) { // 第三方登录
            // Third-party login success toasts and completes login, using the finishing callback
            // when receiveData asks for loginFinsh.
            if(result.isSuccess()){
                parentT.toast(parentT.id2String(R.string.register_success));
                if (receiveData != null && receiveData.optBoolean("loginFinsh")) {
                    parentT.userLoginCallbackFinsh2(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String)result.payload, true);
                } else {
                    parentT.userLoginCallback2(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String)result.payload, true);
                }
            } else {
                // An "account unexist" reply (compared case-insensitively) opens the bind-account
                // screen. It passes the social user, the bindType (1 for Facebook, 3 for Google,
                // as set by the sign callbacks), the server's obj with its id as SNSRegUserId, and
                // the stored assistId and isMiddleLogin values.
                if(result.returnMsg != null && "account unexist".equalsIgnoreCase(result.returnMsg)){
                    JSONObject object = null;
                    if(result.rawJson != null){
                        object = result.rawJson.optJSONObject("obj");
                    }
                    Map<String,Object> params = new HashMap<>();
                    params.put("SSDKUser", thirdUserInfo);
                    params.put("bindType", thirdPartLoginTag);
                    if(object != null){
                        params.put("data", object.toString());
                        params.put("SNSRegUserId",object.optString("id"));
                    }
                    params.put("assistId", parentT.getSp("assistId", ""));
                    params.put("isMiddleLogin", parentT.getSp("isMiddleLogin", false));
                    parentT.open(ThirdPartBindAccountT.class, params, true);
                } else if(StringUtils.isNotBlank(result.returnMsg)) {
                    parentT.toast(result.returnMsg);
                }
            }
            // Returning here skips super.taskDone for position 1 in both outcomes.
            return;
        } else if (position == 2 || 6 == position) { // 验证码和密码直接注册
            if (result.isSuccess()) {
                JSONObject jo = AppUtil.toJsonObject((String)result.payload);
                // The server can attach a notice about deleted accounts, which is shown as a long
                // toast before login proceeds.
                if (StringUtils.isNotBlank(jo.optString("registerDeleteAccountTips"))) {
                    parentT.toastLong(jo.optString("registerDeleteAccountTips"));
                }
                doSensorsRegTask(country.optString("name"), parentT.etTxt(accountEt),
                        parentT.etTxt(confirmPwdEt).length(), "Succeed", true);
                doSensorsRegResponseTask(parentT.etTxt(accountEt), "接收", "成功", "", DateUtil.getStringDate(),
                        uuid, country.optString("name"), "");
                SensorsDataAPI.sharedInstance(parentT).login(jo.optLong("id") + "");
                String regId = JPushInterface.getRegistrationID(parentT);
                if (StringUtils.isNotBlank(regId)) {
                    SensorsDataAPI.sharedInstance().profilePushId("jgId", regId);
                }
                // In the middle-login flow, after logging in, the first stored target found opens:
                // assistId, then orderListIndex, then orderDetailId. Each key is removed once
                // used, so it fires once. The sign-up analytics and super.taskDone are skipped.
                if (parentT.getSp("isMiddleLogin", false)) {
                    // 登录
                    if (receiveData != null && receiveData.optBoolean("loginFinsh")) {
                        parentT.userLoginCallbackFinsh2(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String) result.payload, true);
                        return;
                    } else {
                        parentT.userLoginCallback22(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String) result.payload, false);
                    }
                    Map<String,Object> params1 = new HashMap<>();
                    params1.put("isMiddleLogin", parentT.getSp("isMiddleLogin", false));
                    if (StringUtils.isNotBlank(parentT.getSp("assistId", ""))) {
                        params1.put("assistId", parentT.getSp("assistId", ""));
                        parentT.open(InviteAssistActivity.class, params1, true);
                        parentT.removeSp("assistId");
                    } else if (StringUtils.isNotBlank(parentT.getSp("orderListIndex", ""))) {
                        // The stored index is text; for example "2" becomes 2. A non-numeric value
                        // would throw NumberFormatException here.
                        params1.put("index", Integer.parseInt(parentT.getSp("orderListIndex", "")));
                        parentT.open(MyOrderLT.class, params1, true);
                        parentT.removeSp("orderListIndex");
                    } else if (StringUtils.isNotBlank(parentT.getSp("orderDetailId", ""))) {
                        JSONObject data = new JSONObject();
                        AppUtil.addKeyValue2JsonObject(data, "id", parentT.getSp("orderDetailId", ""));
                        params1.put("data", data);
                        AppUtil.open(CartOrderDetail.class, params1);
                        parentT.removeSp("orderDetailId");
                    }
                    return;
                } else {
                    // With loginFinsh requested, the finishing callback ends the flow at once.
                    // Otherwise the normal login callback runs and navigation follows the same
                    // rules as position 0.
                    if (receiveData != null && receiveData.optBoolean("loginFinsh")) {
                        parentT.userLoginCallbackFinsh2(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String) result.payload, true);
                        return;
                    } else {
                        parentT.userLoginCallback2(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String) result.payload, false);
                    }
                    parentT.removeSp("SP_INVITE_CODE");
                    App.getInstance().getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
                    Bundle b = new Bundle();
                    App.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, b);
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("ClientFacebookTransdata_Process","register");
                    SensorsUtil.track("ClientFacebookTransdata", params);
                    if (parentT.getIntentBoolean("backWhenFinish")) {
                        parentT.goBack();
                    } else {
                        boolean isOpenInvite = jo.optBoolean("isOpenInvite");
                        boolean isOpenFavourite = jo.optBoolean("isOpenFavourite");
                        if (isOpenInvite) {
                            open(InputInviteCodeT.class, "isOpenFavourite", isOpenFavourite, true);
                        } else if (isOpenFavourite) {
                            open(RegMyPreferencesT.class, true);
                        } else {
                            App.gHomeData = null;
                            parentT.goMain();
                        }
                    }
                }
            } else {
                doSensorsRegTask(country.optString("name"), parentT.etTxt(accountEt),
                        parentT.etTxt(confirmPwdEt).length(), "Failure", true);
                doSensorsRegResponseTask(parentT.etTxt(accountEt), "接收", "失败", "", DateUtil.getStringDate(),
                        uuid, country.optString("name"), result.returnMsg);
                // The failure details sit under obj in the raw JSON; a missing rawJson is replaced
                // by an empty object.
                JSONObject smsObj = null;
                if(AppUtil.isNull(result.rawJson)){
                    smsObj = new JSONObject();
                }else{
                    smsObj = result.rawJson.optJSONObject("obj");
                }

                // An existing account swaps the form for the direct-login panel with avatar and
                // message. Its login button then relies on directLoginTag, which submit set, to
                // choose password or code login.
                if(!AppUtil.isNull(smsObj) && smsObj.optBoolean("isExist")){
					parentT.hideView(regLayout, true);
					parentT.showView(directLoginLayout);
                    // A custom target sets the drawable on the circular avatar by hand; the
                    // default avatar shows until loading finishes.
                    Glide.with(parentT)
                            .load(smsObj.optString("headPhoto"))
                            .placeholder(R.drawable.default_avatar)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                userImg.setImageDrawable(resource);
                            }
                        });
					loginAccountTxt.setText(smsObj.optString("message"));
				} else if (!AppUtil.isNull(smsObj)) {
					// Otherwise each field shows its own server check message, or hides its note
					// when the message is blank.
					if (StringUtils.isNotBlank(smsObj.optString("accountCheckResult"))) {
						parentT.showView(accountNoteTv);
						accountNoteTv.setText(smsObj.optString("accountCheckResult"));
					} else {
						parentT.hideView(accountNoteTv, true);
					}
                	if (StringUtils.isNotBlank(smsObj.optString("verifyCodeCheckResult"))) {
						parentT.showView(tvSmsNoteTv);
						tvSmsNoteTv.setText(smsObj.optString("verifyCodeCheckResult"));
					} else {
						parentT.hideView(tvSmsNoteTv, true);
					}
				}
			}
		} else if (3 == position || 7 == position) {
			// Login success registers the user id and push id with analytics, then completes
			// login; a failed login changes nothing in this branch.
			if (result.isSuccess()) {
				JSONObject jo = AppUtil.toJsonObject((String)result.payload);
				SensorsDataAPI.sharedInstance(parentT).login(jo.optLong("id") + "");
				String regId = JPushInterface.getRegistrationID(parentT);
				if (StringUtils.isNotBlank(regId)) {
					SensorsDataAPI.sharedInstance().profilePushId("jgId", regId);
				}
				// The middle-login flow opens the assist screen and removes both assistId and
				// isMiddleLogin, so later logins take the normal callback.
				if (parentT.getSp("isMiddleLogin", false)) {
					parentT.userLoginCallback33(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String)result.payload, true);
					Map<String,Object> params1 = new HashMap<>();
					params1.put("assistId", parentT.getSp("assistId", ""));
					params1.put("isMiddleLogin", parentT.getSp("isMiddleLogin", false));
					parentT.open(InviteAssistActivity.class, params1, true);
					parentT.removeSp("assistId");
					parentT.removeSp("isMiddleLogin");
				} else {
					parentT.userLoginCallback2(parentT.etTxt(accountEt), parentT.etTxt(confirmPwdEt), (String)result.payload, true);
				}
			}
        } else if (4 == position) {
            // Keeps the page info for the direct-enter confirmation. It toggles the gift image and
            // the enter-tips link, and always switches to password mode. With the SMS layout
            // hidden, the submit handler takes the password branch.
            if (result.isSuccess()) {
                JSONObject jo = AppUtil.toJsonObject((String)result.payload);
                pageInfoData = jo;
                if (StringUtils.isNotBlank(jo.optString("registerGetGiftImgUrl"))) {
                    parentT.showView(regGiftImg);
                    Glide.with(parentT).load(jo.optString("registerGetGiftImgUrl")).into(regGiftImg);
                } else {
                    parentT.hideView(regGiftImg, true);
                }
                if (StringUtils.isNotBlank(jo.optString("enterTips"))) {
                    parentT.showView(directEnterTxt);
                    directEnterTxt.setText(jo.optString("enterTips"));
                } else {
                    parentT.hideView(directEnterTxt, true);
                }
                parentT.hideView(smsCodeLayout, true);
                parentT.hideView(cantReceiveCodeTxt, true);
                parentT.hideView(countryPhoneCodeTv, true);
                parentT.showView(passwordLayout);
            }
        } else if (5 == position) {
            if (result.isSuccess()) {   //成功
                // The countdown runs 60000 * 2 = 120000 ms (two minutes) with 1000 ms ticks. It is
                // created once and restarted on each later successful send.
                if (mTimeCount == null) {
                    //以毫秒为单位
                    mTimeCount = new TimeCount(getCodeTxt, 60000 * 2, 1000);
                }
                mTimeCount.start();
            } else {

                // A missing rawJson or a missing obj is replaced by an empty object, so the
                // optString and optBoolean reads below return defaults.
                JSONObject smsDataObj = null;
                if(AppUtil.isNull(result.rawJson)){
                    smsDataObj = new JSONObject();
                }else{
                    smsDataObj = result.rawJson.optJSONObject("obj");
                    if (smsDataObj == null) {
                        smsDataObj = new JSONObject();
                    }
                }

                // An account check message is shown under the field; without one, the server's
                // general message is toasted when it is not blank.
                if (StringUtils.isNotBlank(smsDataObj.optString("accountCheckResult"))) {
                    parentT.showView(accountNoteTv);
                    accountNoteTv.setText(smsDataObj.optString("accountCheckResult"));
                } else {
                    parentT.hideView(accountNoteTv, true);
                    if (StringUtils.isNotBlank(result.returnMsg)) {
                        parentT.toast(result.returnMsg);
                    }
                }
                // isAccountExist reveals the link to the login page, where the typed account is
                // posted for prefill.
                if (smsDataObj.optBoolean("isAccountExist")) {
                    parentT.showView(tvLoginInTv);
                } else {
                    parentT.hideView(tvLoginInTv, true);
                }
            }
        }
        // Reached only by positions that did not return earlier: 0, 3, 4, 5, 7, and the failure
        // and non-middle-login success paths of 2 and 6.
        super.taskDone(position, result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to the Facebook callback manager. A requestCode 1 with
        // resultCode 666 carries FbData JSON, whose obj fields fill thirdUserInfo before a
        // Facebook login through doTask(1).
        faceBookSign.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == 666){
            String fbData = data.getStringExtra("FbData");
            if(StringUtils.isNotBlank(fbData)){
                JSONObject result = AppUtil.toJsonObject(fbData);
                if(!AppUtil.isNull(result)){
                    JSONObject facebookUser = result.optJSONObject("obj");
                    thirdUserInfo = new JSONObject();
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "id",facebookUser.optString("id"));
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "userNick",facebookUser.optString("name"));
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "headPhoto",facebookUser.optString("picture"));
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "email",facebookUser.optString("email"));
                    thirdPartLoginTag = 1;
                    doTask(1);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
		// After the base class, request 500 with result 2010 finishes the host with that result
		// code. Every other request code, including 1, goes to googleSign.getInfo.
		if (requestCode == 500) {
			if (resultCode == 2010) {
				parentT.setResult(2010);
				parentT.finish();
			}
        } else {
            googleSign.getInfo(requestCode, resultCode, data);
        }
    }

    @Override
    public void onsignSuccess(int signType, String id, String nickName, String accessToken, String photoUri, String email) {
        if(signType == SignType.SIGN_GOOGLE){
            thirdUserInfo = new JSONObject();
            parentT.addKeyValue2JsonObject(thirdUserInfo, "id",id);
            parentT.addKeyValue2JsonObject(thirdUserInfo, "userNick",nickName);
            parentT.addKeyValue2JsonObject(thirdUserInfo, "headPhoto",photoUri);
            parentT.addKeyValue2JsonObject(thirdUserInfo, "email",email);
            thirdPartLoginTag = 3;
            doTask(1);
        }else if(signType == SignType.SIGN_FACEBOOK){
            thirdUserInfo = new JSONObject();
            parentT.addKeyValue2JsonObject(thirdUserInfo, "id",id);
            parentT.addKeyValue2JsonObject(thirdUserInfo, "userNick",nickName);
            parentT.addKeyValue2JsonObject(thirdUserInfo, "headPhoto",photoUri);
            parentT.addKeyValue2JsonObject(thirdUserInfo, "email",email);
            thirdPartLoginTag = 1;
            doTask(1);
        }
    }

    @Override
    public void onsignFail(int signType, Exception e) {
        if(signType == SignType.SIGN_GOOGLE){
            parentT.toast(parentT.id2String(R.string.login_try_again));
        }else if(signType == SignType.SIGN_FACEBOOK){
            parentT.toast(parentT.id2String(R.string.login_try_again));
        }
    }

    @Override
    public void onsignCancel(int signType) {
        if(signType == SignType.SIGN_GOOGLE){
            parentT.toast(parentT.id2String(R.string.login_login_cancelled));
        }else if(signType == SignType.SIGN_FACEBOOK){
            parentT.toast(parentT.id2String(R.string.login_login_cancelled));
        }
    }
}
