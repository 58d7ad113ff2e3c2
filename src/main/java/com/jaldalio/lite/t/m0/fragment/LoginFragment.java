/*
 * Runs a login screen that offers password login, SMS-code login and Google or Facebook sign-in,
 * and hands each outcome to the host activity. onBindView binds the views, restores the last
 * account and saved country, creates the sign-in helpers and requests page info as task 3. Clicks
 * and sign-in callbacks set shared fields (switchFlag, thirdUserInfo, thirdPartLoginTag) and start
 * a numbered task. doTask maps that number to an HttpService call, and taskDone handles the result
 * under the same number. switchFlag is read by the button-state check, by submit and by the mode
 * toggle, so all three agree on which second field applies.
 */
package com.jaldalio.lite.t.m0.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.EncryptUtils;
import com.android.util.KeyboardUtils;
import com.android.util.SensorsUtil;
import com.facebook.AccessToken;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.textfield.TextInputLayout;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.assist.InviteAssistActivity;
import com.jaldalio.lite.t.m3.CartOrderDetail;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.sub.BaseFragment;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.user.ThirdPartBindAccountT;
import com.jaldalio.lite.t.util.TimeCount;
import com.jaldalio.lite.t.util.sign.FaceBookSign;
import com.jaldalio.lite.t.util.sign.GoogleSign;
import com.jaldalio.lite.t.util.sign.SignCallBack;
import com.jaldalio.lite.t.util.sign.SignType;
import com.jaldalio.lite.t.view.AutoCheckEditText;
import com.jaldalio.lite.t.view.TouchAndClickScrollView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment
        implements View.OnClickListener, SignCallBack {
    
    /**
     * Bundle key for the JSON text passed to newInstance; onCreate parses it into receiveData,
     * whose "loginFinsh" flag later picks userLoginCallbackFinsh over the other login callbacks.
     */
    public static final String ARG_LOGIN = "ARG_LOGIN";
    private FaceBookSign faceBookSign;
    private GoogleSign googleSign;
    private JSONObject receiveData;
    /**
     * Set to 1 for Facebook or 3 for Google just before task 1 runs; it is sent to thirdPartLogin
     * and passed on as "bindType" when the account still has to be bound.
     */
    private int thirdPartLoginTag;//第三方登录渠道号
    /**
     * Holds the keys id, userNick, headPhoto and email. Task 1 reads it without a null check, so
     * it must be filled before that task starts.
     */
    private JSONObject thirdUserInfo;
    private long startTime;
    /**
     * Recomputed from the current field texts on every updateRegBtnStatus call; only the pair that
     * matches switchFlag is refreshed.
     */
    private boolean isAccountEmpty, isPwdEmpty, isSmsCodeEmpty;
    Button loginBtn;
    TextInputLayout tilAccountLayout;
    AutoCheckEditText userNameEt;
    AutoCheckEditText passWordEt;
    TouchAndClickScrollView mScrollView;
    TextInputLayout tilPassword;
    TextView loginForgotPwdBtn;
    EditText smsCodeEt;
    LinearLayout smsCodeLayout;
    TextView smsCodeHintTxt;
    TextView getCodeTxt;
    TextView cantReceiveCodeTxt;
    LinearLayout switchLayout;
    TextView tvSwitch;
    //1：密码登陆 2：验证码登陆
    private int switchFlag = 1;
    /**
     * Built on the first successful code request and reused by later ones; onDestroy cancels it so
     * it stops updating getCodeTxt.
     */
    private TimeCount mTimeCount;
    /**
     * Last address picked in the developer dialog's list; it is used only when the typed address
     * field is blank.
     */
    private String selectAddress;
    /**
     * Country JSON resolved from the saved country code, or null when none is saved, in which case
     * the "can't receive code" link does nothing.
     */
    private JSONObject country = null;

    /**
     * Only args[0] is kept, stored as its JSON text; a null array leaves the bundle without an
     * ARG_LOGIN entry, and extra arguments are ignored.
     */
    public static LoginFragment newInstance(JSONObject... args) {
        Bundle bundle = new Bundle();
        
        if (args != null) {
            bundle.putString(ARG_LOGIN, args[0].toString());
        }
        
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be LoginAndRegContainerT, or this cast throws; every preference, dialog
        // and navigation call below goes through parentT.
        this.parentT = (LoginAndRegContainerT) activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            receiveData = AppUtil.toJsonObject(getArguments().getString(ARG_LOGIN));
        }
    }
    
    @Override
    protected Object setLayout() {
        return R.layout.login_fragment;
    }
    
    @Override
    protected void onBindView(Bundle savedInstanceState, View v) {
        tilAccountLayout = (TextInputLayout) v.findViewById(R.id.til_account);
        userNameEt = (AutoCheckEditText) v.findViewById(R.id.et_account);
        passWordEt = (AutoCheckEditText) v.findViewById(R.id.et_password);
        loginBtn = (Button) v.findViewById(R.id.login_submit_btn);
        mScrollView = (TouchAndClickScrollView) v.findViewById(R.id.tcsv);
        tilPassword = (TextInputLayout) v.findViewById(R.id.til_password);
        loginForgotPwdBtn = (TextView) v.findViewById(R.id.login_forgot_pwd_btn);
        smsCodeEt = (EditText) v.findViewById(R.id.sms_code_et);
        smsCodeLayout = (LinearLayout) v.findViewById(R.id.sms_code_layout);
        smsCodeHintTxt = (TextView) v.findViewById(R.id.sms_code_hint_txt);
        getCodeTxt = (TextView) v.findViewById(R.id.get_code_txt);
        cantReceiveCodeTxt = (TextView) v.findViewById(R.id.cant_receive_code_txt);
        switchLayout = (LinearLayout) v.findViewById(R.id.switch_layout);
        tvSwitch = (TextView) v.findViewById(R.id.tv_switch);
        v.findViewById(R.id.login_forgot_pwd_btn).setOnClickListener(this);
        v.findViewById(R.id.login_submit_btn).setOnClickListener(this);
        v.findViewById(R.id.ll_sign_facebook).setOnClickListener(this);
        v.findViewById(R.id.ll_sign_google).setOnClickListener(this);
        v.findViewById(R.id.test_mode_btn).setOnClickListener(this);
        v.findViewById(R.id.tv_switch).setOnClickListener(this);
        v.findViewById(R.id.get_code_txt).setOnClickListener(this);
        v.findViewById(R.id.cant_receive_code_txt).setOnClickListener(this);
        setupFonts(v);
        // Pairs with the unregister in onDestroy; while registered, any String posted on the
        // default bus is written into the account field by onEvent.
        EventBus.getDefault().register(this);
        //读取已选国家
        if (!StringUtils.isEmpty(parentT.getSp("SP_SELECT_COUNTRY", ""))) {
            country = parentT.getDefaultCountry(parentT.getSp("SP_SELECT_COUNTRY", ""));
        }
        //初始化用户名
        String userName = parentT.getSp("SP_LAST_LOGIN_USER_USERNAME", "");
        if (StringUtils.isNotBlank(userName)) {
            userNameEt.setText(userName);
            // Puts the cursor after the restored text, so typing continues at the end of the name.
            userNameEt.setSelection(userName.length());
        }
        
        mScrollView.setTouchClickListener(new TouchAndClickScrollView.TouchClickListener() {
            @Override
            public void onTouchClickHide() {
                KeyboardUtils.hideKeyboard(mScrollView);
            }
        });
        // The helpers must exist before any click or activity result, because onActivityResult
        // uses both without null checks.
        initSign();
        //加载登陆界面信息
        executeWeb(3, null);
        userNameEt.addTextChangedListener(new TextWatcher() {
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
        userNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    //自动填充测流
                    doSensorsTask("FillAccount");
                }
            }
        });
    
        passWordEt.addTextChangedListener(new TextWatcher() {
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
    
        passWordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    //自动填充测流
                    doSensorsTask("EnterPassword");
                }
            }
        });
        smsCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the code hint only while the code field has focus and hides it again once
                // focus leaves.
                if (smsCodeHintTxt == null) {
                    return;
                }
                if (!hasFocus) {
                    parentT.hideView(smsCodeHintTxt, false);
                } else {
                    parentT.showView(smsCodeHintTxt);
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
    }
    
    /**
     * Only the background changes; the button stays clickable and submit repeats its own checks.
     * Example: in password mode, with account "abc" and an empty password, isPwdEmpty is true, so
     * the inactive drawable is set. In code mode the password is not checked at all.
     */
    private void updateRegBtnStatus() {
        isAccountEmpty = StringUtils.isEmpty(parentT.etTxt(userNameEt));
        if (switchFlag == 1) {
            isPwdEmpty = StringUtils.isEmpty(parentT.etTxt(passWordEt));
            updateRegBtnBgColor(!isAccountEmpty && !isPwdEmpty);
        }else {
            isSmsCodeEmpty = StringUtils.isEmpty(parentT.etTxt(smsCodeEt));
            updateRegBtnBgColor(!isAccountEmpty && !isSmsCodeEmpty);
        }
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the bus subscription made in onBindView and stops any running countdown.
        EventBus.getDefault().unregister(this);
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }
    
    /**
     * Receives any String posted on the default EventBus and places it in the account field; the
     * null check skips events that arrive while the field is unbound.
     */
    @Subscribe
    public void onEvent(String number) {
        if (userNameEt != null) {
            userNameEt.setText(number);
        }
    }
    
    /**
     * Each helper gets this fragment both as host and as callback, so its results come back
     * through onsignSuccess, onsignFail and onsignCancel.
     */
    private void initSign() {
        //谷歌
        googleSign = new GoogleSign(this);
        googleSign.setSignCallBack(this);
        //facebook
        faceBookSign = new FaceBookSign(this);
        faceBookSign.setSignCallBack(this);
    }
    
    /**
     * 谷歌登陆
     */
    private void googleSignIn() {
        //检测谷歌服务是否有效
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(parentT) == ConnectionResult.SUCCESS) {
            //登陆
            googleSign.login();
        } else {
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(parentT,
                    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(parentT), 2404);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }
    
    /**
     * The Facebook callback manager sees the result first, then super, then the Google helper. A
     * result with request code 1 and result 666 carries "FbData" JSON, whose "obj" fields are
     * copied into thirdUserInfo: name becomes userNick and picture becomes headPhoto. Tag 1 is
     * then set before task 1 starts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //facebook登陆
        faceBookSign.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        //谷歌登陆
        googleSign.getInfo(requestCode, resultCode, data);
        //facebook登陆
        if (requestCode == 1 && resultCode == 666) {
            String value = data.getStringExtra("FbData");
            if (StringUtils.isNotBlank(value)) {
                JSONObject valueJson = AppUtil.toJsonObject(value);
                if (!AppUtil.isNull(valueJson)) {
                    JSONObject json = valueJson.optJSONObject("obj");
                    thirdUserInfo = new JSONObject();
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "id", json.optString("id"));
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "userNick", json.optString("name"));
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "headPhoto", json.optString("picture"));
                    parentT.addKeyValue2JsonObject(thirdUserInfo, "email", json.optString("email"));
                    thirdPartLoginTag = 1;
                    doTask(1);//FaceBook登陆
                }
            }
        }
    }
    
    /**
     * Sets the button and title texts from string resources with a fixed suffix; for example, the
     * forgot-password label becomes the resource text followed by " >".
     */
    private void setupFonts(View v) {
        parentT.addTextViewByIdAndStr(v, R.id.login_forgot_pwd_btn, String.format("%s >", parentT.id2String(R.string.login_forgot_password)));
        parentT.addTextViewByIdAndStr(v, R.id.login_submit_btn, parentT.id2String(R.string.login_button_login_in));
        //设置注册提示语
        parentT.addTextViewByIdAndStr(v, R.id.tv_reg_sign_title, String.format("%s ?", parentT.id2String(R.string.login_new_to_jaldalio)));
        parentT.addTextViewByIdAndStr(v, R.id.tv_social_account, String.format("%s:", parentT.id2String(R.string.login_or_join_with)));
    }
    
    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }
    
    @Override
    public void onClick(View v) {
        // Every case leaves the switch with break, so the click tracking at the end runs for each
        // clicked view, including the early exits.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cant_receive_code_txt:
                // Without a saved country there is no help page address, so the click is ignored;
                // a blank address is ignored too.
                if (AppUtil.isNull(country)) {
                    break;
                }
                String url = country.optString("smsCodeNotReceivedPageBaseUrl");
                if (StringUtils.isNotBlank(url)) {
                    doSensorsTask("CodeFeedback");
                    Map<String, Object> map = new HashMap<>();
                    map.put("url", url);
                    parentT.openWebView(map);
                }
                break;
            case R.id.get_code_txt:
                // A code can only be requested for a typed account, since task 2 sends that text
                // to sendLoginVerifyCode.
                if (parentT.etIsNull(userNameEt)) {
                    showAlert(parentT.id2String(R.string.login_enter_phone_number));
                } else {
                    doTask(2);
                }
                break;
            case R.id.ll_sign_facebook:
                //测流
                doSensorsTask("Facebook");
                //先退出避免之前的登录账号自动登录
                if (AccessToken.getCurrentAccessToken() != null) {
                    faceBookSign.logout();
                }
                //登陆
                faceBookSign.login();
                break;
            case R.id.ll_sign_google:
                //测流
                doSensorsTask("Google");
                //先退出避免之前的登陆账号自动登陆
                googleSign.logout();
                googleSignIn();
                break;
            case R.id.login_forgot_pwd_btn:
                //测流
                doSensorsTask("ForgetPassword");
                
                // The retrieval page title and address come from the app's base data under
                // "retrievePasswordTarget". When that entry is missing, a fixed title and address
                // are used. The typed account and moreType 3 are passed to the web view as well.
                JSONObject baseData = App.getInstance().getBaseData();
                JSONObject data = baseData.optJSONObject("retrievePasswordTarget");
                HashMap<String, Object> params = new HashMap<>();
                if (AppUtil.isNull(data)) {
                    params.put("title", "Password Retrieval");
                    params.put("url", "http://m.shop.example/forget");
                } else {
                    params.put("title", data.optString("title"));
                    params.put("url", data.optString("url"));
                }
                params.put("account", parentT.etTxt(userNameEt));
                params.put("moreType", 3);
                parentT.openWebView(params);
                break;
            case R.id.login_submit_btn:
                //测流
                doSensorsTask("LoginIn");
                
                submit();
                break;
            // Fills fixed test values and submits; in code-login mode submit still requires
            // smsCodeEt, so these values lead straight to a password login only when switchFlag is
            // 1.
            case R.id.test_mode_btn:
                userNameEt.setText("1000000001");
                passWordEt.setText("123456");
                submit();
                break;
            case R.id.tv_switch:
                // Flips switchFlag between 1 and 2 and swaps the password controls for the code
                // controls. The closing updateRegBtnStatus re-checks the button against the other
                // field. For example, with account and password filled and the code empty,
                // switching to 2 makes the button inactive.
                if (switchFlag == 1) {
                    switchFlag = 2;
                    tvSwitch.setText(parentT.id2String(R.string.login_login_with_password));
                    tilAccountLayout.setHint(parentT.id2String(R.string.login_mobile_number));
                    parentT.hideView(tilPassword, true);
                    parentT.hideView(loginForgotPwdBtn, true);
                    parentT.showView(smsCodeLayout);

                    //切换到验证码登陆测流
                    doSensorsTask("CodeLogin");
                }else {
                    switchFlag = 1;
                    tvSwitch.setText(parentT.id2String(R.string.login_login_with_verification_code));
                    tilAccountLayout.setHint(parentT.id2String(R.string.login_phone_email_account));
                    parentT.hideView(smsCodeHintTxt, false);
                    parentT.hideView(smsCodeLayout, true);
                    parentT.showView(tilPassword);
                    parentT.showView(loginForgotPwdBtn);

                    //切换到密码登陆测流
                    doSensorsTask("PasswordLogin");
                }
                updateRegBtnStatus();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    
    /**
     * Checks run in order: account, then the password or the code depending on switchFlag, then
     * the developer shortcut. Example: account "mode_test" with password "true" calls
     * testModeChange(true) and sends no request. Any other values hide the keyboard and start task
     * 0 for a password login or task 4 for a code login.
     */
    private void submit() {
        
        if (parentT.etIsNull(userNameEt)) {
            showAlert(parentT.id2String(R.string.login_enter_account_number));
            return;
        }
        if (switchFlag == 1) {
            if (parentT.etIsNull(passWordEt)) {
                showAlert(parentT.id2String(R.string.login_enter_password));
                return;
            }
        } else {
            if (parentT.etIsNull(smsCodeEt)) {
                showAlert(parentT.id2String(R.string.login_enter_sms_code));
                return;
            }
        }
        //激活开发者模式
        if ("mode_test".equals(parentT.etTxt(userNameEt))) {
            if ("true".equals(parentT.etTxt(passWordEt))) {
                testModeChange(true);
                return;
            } else if ("false".equals(parentT.etTxt(passWordEt))) {
                testModeChange(false);
                return;
            }
        }

        parentT.hideKb();
        startTime = System.currentTimeMillis();
        if (switchFlag == 1) {
            doTask(0);
        }else {
            doTask(4);
        }

    }
    
    /**
     * Blank messages are dropped, so a failed login with an empty returnMsg shows no dialog.
     */
    private void showAlert(String x) {
        if (StringUtils.isBlank(x)) return;
        new AlertDialog.Builder(parentT)
                .setMessage(x)
                .setPositiveButton(parentT.id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                })
                .show();
    }
    
    //神策数据分析测流
    private void doSensorsTask(String buttonName) {
        // All clicks on this page go under one event name, with the button name as the property
        // that tells them apart.
        SensorsUtil.track("LoginInPageClick", "LoginInPageClick_ButtonName", buttonName);
    }
    
    private void updateRegBtnBgColor(boolean enabled) {
        // Swaps only the background drawable between the active and inactive orange shapes.
        if (loginBtn != null) loginBtn.setBackgroundResource(enabled ? R.drawable.round_orange_full_100 :
                R.drawable.round_orange_full_useless_100);
    }

    /**
     * Saves the developer-mode flag first, then opens the server dialog whether the flag is true
     * or false.
     */
    private void testModeChange(boolean flag) {
        //开启开发者模式
        parentT.setSp("SP_DEBUG_MODE", flag);
        inputServerAddress();
    }

    //选择地址的一个输入框
    private void inputServerAddress() {
        // A typed address takes priority over the list choice, and the list choice is used only if
        // an item was tapped. A blank pay address is replaced by a fixed default. The cached base
        // data and its timestamp preferences are then removed from preferences.
        final String[] items = {"https://portal-cdn.example/", "http://test.example:8091/",
                "http://test.example:8092/", "http://test.example:8093/", "http://203.0.113.58/"};
        final View v = LayoutInflater.from(parentT).inflate(R.layout.input_custom_server_address, null);
        final EditText inputServer = v.findViewById(R.id.info_et);
        final EditText inputPayServer = v.findViewById(R.id.info_pay_et);
        // The dialog is built only while parentT is still a usable context.
        if (parentT.isValidContext(parentT)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentT);
            builder.setTitle("选择地址").setView(v)
                    .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectAddress = items[which];
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (StringUtils.isNotBlank(inputServer.getText().toString().trim())) {
                        parentT.setSp("SP_INPUT_SERVER_ADDRESS", inputServer.getText().toString().trim());
                    } else if (StringUtils.isNotBlank(selectAddress)) {
                        parentT.setSp("SP_INPUT_SERVER_ADDRESS", selectAddress);
                    }
                    if (StringUtils.isNotBlank(inputPayServer.getText().toString().trim())) {
                        parentT.setSp("SP_INPUT_PAY_SERVER_ADDRESS", inputPayServer.getText().toString().trim());
                    } else {
                        parentT.setSp("SP_INPUT_PAY_SERVER_ADDRESS", "http://test.example:8086/");
                    }
                    parentT.removeSp("SP_APP_BASEDATA");
                    parentT.removeSp("SP_BASEDATA_DAILY_TS");
                    parentT.removeSp("SP_BASEDATA_HOUR_TS");
                    int a = 10 / 0;
                    parentT.exit();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }
            }).show();
        }
    }
    
    //=============================发送网络请求========================
    
    @Override
    public HttpResult doTask(int taskType, Object... objects) throws Exception {
        // Task numbers: 1 third-party login from thirdUserInfo, 2 request an SMS code, 3 load page
        // info, 4 code login, and anything else (submit uses 0) a password login. The password
        // login sends the plain password together with its digest from
        // EncryptUtils.encryptMD5ToString.
        if (1 == taskType) {
            return HttpService.thirdPartLogin(thirdPartLoginTag,
                    thirdUserInfo.optString("id"), thirdUserInfo.optString("userNick"),
                    thirdUserInfo.optString("email"), thirdUserInfo.optString("headPhoto"));
        } else if(2 == taskType) {
            return HttpService.sendLoginVerifyCode(parentT.etTxt(userNameEt));
        } else if(3 == taskType) {
            return HttpService.loginPageInfo();
        }else if(4 == taskType) {
            return HttpService.verifyCodeLogin(parentT.etTxt(userNameEt), parentT.etTxt(smsCodeEt));
        }else {
            return HttpService.login(parentT.etTxt(userNameEt), parentT.etTxt(passWordEt), 
                    EncryptUtils.encryptMD5ToString(parentT.etTxt(passWordEt)));
        }
    }
    
    @Override
    public void taskDone(int taskType, HttpResult result) {
        parentT.closeDialog();
        if (result == null) {
            parentT.toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (1 == taskType) {//第三方登陆
            if (result.isSuccess()) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                //向神策传递用户ID
                SensorsDataAPI.sharedInstance(parentT).login("" + obj.optLong("id"));
        
                //推送用到极光ID
                String jgid = JPushInterface.getRegistrationID(parentT);
        
                if (StringUtils.isNotBlank(jgid)) {
                    SensorsDataAPI.sharedInstance().profilePushId("jgId", jgid);
                }

                // "loginFinsh" in the arguments chooses the finishing callback; both callbacks get
                // the field texts and the raw payload.
                if (receiveData != null && receiveData.optBoolean("loginFinsh")) {
                    parentT.userLoginCallbackFinsh(parentT.etTxt(userNameEt), parentT.etTxt(passWordEt),
                            (String) result.payload, true);
                } else {
                    parentT.userLoginCallback(parentT.etTxt(userNameEt), parentT.etTxt(passWordEt),
                            (String) result.payload, true);
                }
            } else if (result.returnMsg != null && "account unexist".equalsIgnoreCase(result.returnMsg)) {
                // "account unexist" leads to the bind screen with the third-party profile and
                // channel. The server "obj" is passed as a string when present, and its id is
                // added only then. The pending assistId and isMiddleLogin preferences are passed
                // on as well.
                JSONObject obj = result.rawJson == null ? null : result.rawJson.optJSONObject("obj");
                //没有绑定账号，进入绑定账号页面
                Map<String, Object> objectMap = new HashMap<>();
                objectMap.put("SSDKUser", thirdUserInfo);
                objectMap.put("bindType", thirdPartLoginTag);
                objectMap.put("data", obj != null ? obj.toString() : null);
                if (obj != null) objectMap.put("SNSRegUserId", obj.optString("id"));
                objectMap.put("assistId", parentT.getSp("assistId", ""));
                objectMap.put("isMiddleLogin", parentT.getSp("isMiddleLogin", false));
                parentT.open(ThirdPartBindAccountT.class, objectMap, true);
            } else {
                if (StringUtils.isNotBlank(result.returnMsg)) {
                    parentT.toast(result.returnMsg);
                }
            }
            return;
        } else if(2 == taskType) { //发送登陆验证码
            if (result.isSuccess()) {
                if (mTimeCount == null) {
                    // Counts down 120000 ms in 1000 ms steps on getCodeTxt.
                    mTimeCount = new TimeCount(getCodeTxt, 120000, 1000);
                }
                mTimeCount.start();
            }else {
                parentT.toast(result.returnMsg);
            }
            return;
        } else if(3 == taskType) {
            if (result.isSuccess()) {
                JSONObject jsonObject = AppUtil.toJsonObject((String) result.payload);
                // optInt gives 0 when "loginTest" is missing, so the switch is shown unless the
                // server sends exactly 1.
                if (jsonObject.optInt("loginTest") == 1) {
                    parentT.hideView(switchLayout, true);
                }else {
                    parentT.showView(switchLayout);
                    tvSwitch.setText(parentT.id2String(R.string.login_login_with_verification_code));
                }
            }
            return;
        } else {
            if (result.isSuccess()) {
                JSONObject obj = AppUtil.toJsonObject((String) result.payload);
                //向神策传递用户ID
                SensorsDataAPI.sharedInstance(parentT).login("" + obj.optLong("id"));
        
                //推送用到极光ID
                String jgid = JPushInterface.getRegistrationID(parentT);
        
                if (StringUtils.isNotBlank(jgid)) {
                    ALog.i("向神策传递极光ID--->"+jgid);
                    SensorsDataAPI.sharedInstance().profilePushId("jgId", jgid);
                }
                
                // Saves the country code returned by the login, then resolves it so the flag icon
                // address can be stored as well.
                parentT.setSp("SP_SELECT_COUNTRY", obj.optString("country"));
                JSONObject jsonObject = parentT.getDefaultCountry(parentT.getSp("SP_SELECT_COUNTRY", ""));
                if (!AppUtil.isNull(jsonObject)){
                    parentT.setSp("SP_COUNTRY_FLAG_URL", jsonObject.optString("icon"));
                }
                //判断是否中间登录
                if (parentT.getSp("isMiddleLogin", false)) {
                    if (receiveData != null && receiveData.optBoolean("loginFinsh")) {
                        parentT.userLoginCallbackFinsh(parentT.etTxt(userNameEt), parentT.etTxt(passWordEt),
                                (String) result.payload, true);
                    } else {
                        parentT.userLoginCallback22(parentT.etTxt(userNameEt), parentT.etTxt(passWordEt),
                                (String) result.payload, true);
                    }

                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap.put("isMiddleLogin", parentT.getSp("isMiddleLogin", false));
                    if (StringUtils.isNotBlank(parentT.getSp("assistId", ""))) {
                        objectMap.put("assistId", parentT.getSp("assistId", ""));
                        parentT.open(InviteAssistActivity.class, objectMap, true);
                        parentT.removeSp("assistId");
                    } else if (StringUtils.isNotBlank(parentT.getSp("orderListIndex", ""))) {
                        objectMap.put("index", Integer.parseInt(parentT.getSp("orderListIndex", "")));
                        parentT.open(MyOrderLT.class, objectMap, true);
                        parentT.removeSp("orderListIndex");
                    } else if (StringUtils.isNotBlank(parentT.getSp("orderDetailId", ""))) {
                        JSONObject orderObject = new JSONObject();
                        AppUtil.addKeyValue2JsonObject(orderObject, "id", parentT.getSp("orderDetailId", ""));
                        objectMap.put("data", orderObject);
                        AppUtil.open(CartOrderDetail.class, objectMap);
                        parentT.removeSp("orderDetailId");
                    }
                    parentT.removeSp("isMiddleLogin");
                } else {
                    if (receiveData != null && receiveData.optBoolean("loginFinsh")) {
                        parentT.userLoginCallbackFinsh(parentT.etTxt(userNameEt), parentT.etTxt(passWordEt),
                                (String) result.payload, true);
                    } else {
                        parentT.userLoginCallback(parentT.etTxt(userNameEt), parentT.etTxt(passWordEt),
                                (String) result.payload, true);
                    }
                }
            } else {
                // When the raw JSON is missing or resultCode is -401, the password field is
                // cleared and handling continues into super.taskDone. Any other failure shows
                // returnMsg in a dialog and stops.
                if (result.rawJson == null || -401 == result.rawJson.optInt("resultCode")) {
                    passWordEt.setText("");
                } else {
                    showAlert(result.returnMsg);
                    return;
                }
            }
        }
        super.taskDone(taskType, result);
    }
    
    @Override
    public void onsignSuccess(int param, String id, String userNick, String extra, String headPhoto, String email) {
        //判断登录平台
        switch (param) {
            case SignType.SIGN_GOOGLE:
                thirdUserInfo = new JSONObject();
                parentT.addKeyValue2JsonObject(thirdUserInfo, "id", id);
                parentT.addKeyValue2JsonObject(thirdUserInfo, "userNick", userNick);
                parentT.addKeyValue2JsonObject(thirdUserInfo, "headPhoto", headPhoto);
                parentT.addKeyValue2JsonObject(thirdUserInfo, "email", email);
                thirdPartLoginTag = 3;//google登陆
                doTask(1);
                break;
            case SignType.SIGN_FACEBOOK:
                thirdUserInfo = new JSONObject();
                parentT.addKeyValue2JsonObject(thirdUserInfo, "id", id);
                parentT.addKeyValue2JsonObject(thirdUserInfo, "userNick", userNick);
                parentT.addKeyValue2JsonObject(thirdUserInfo, "headPhoto", headPhoto);
                parentT.addKeyValue2JsonObject(thirdUserInfo, "email", email);
                thirdPartLoginTag = 1;//FaceBook登陆
                doTask(1);
                break;
        }
    }
    
    @Override
    public void onsignFail(int param, Exception e) {
        switch (param) {
            case SignType.SIGN_GOOGLE:
                parentT.toast(parentT.id2String(R.string.login_try_again));
                break;
            case SignType.SIGN_FACEBOOK:
                parentT.toast(parentT.id2String(R.string.login_try_again));
                break;
        }
    }
    
    @Override
    public void onsignCancel(int param) {
        switch (param) {
            case SignType.SIGN_GOOGLE:
                parentT.toast(parentT.id2String(R.string.login_login_cancelled));
                break;
            case SignType.SIGN_FACEBOOK:
                parentT.toast(parentT.id2String(R.string.login_login_cancelled));
                break;
        }
    }
    
}
