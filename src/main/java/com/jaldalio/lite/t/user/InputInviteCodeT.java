/*
 * Collects an optional five-character invite code during registration and then moves the user on
 * to preferences, language selection or the main screen. SecurityCodeView callbacks keep
 * inputInviteCode current and switch the submit button between orange and grey. The submit click
 * checks the length and starts task code 1, which doTask answers by saving the code through
 * HttpService, and a successful taskDone continues through goNextPage. Skip goes straight to
 * goNextPage. Both clicks send an analytics event. A keyboard listener scrolls the form up while
 * the keyboard is shown and is released in onDestroy.
 */
package com.jaldalio.lite.t.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.service.KeyboardChangeListener;
import com.jaldalio.lite.t.sub.LanguageNewT;
import com.jaldalio.lite.t.view.SecurityCodeView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class InputInviteCodeT extends BaseT implements KeyboardChangeListener.KeyBoardListener, ScreenAutoTracker, View.OnClickListener{
    SecurityCodeView mSecurityCodeView;
    ScrollView mScrollView;
    TextView getInviteTxt;
    /**
     * Last code reported by SecurityCodeView. It stays null until the view first fires a callback,
     * and onClick treats null the same as a code that is too short.
     */
    private String inputInviteCode;
    /**
     * Read in onCreate from the launching intent's "isOpenFavourite" extra; when true, goNextPage
     * opens RegMyPreferencesT instead of the language or main screen.
     */
    private boolean isOpenFavourite; // 开启修改默认偏好页面


    /**
     * Pairs each label id with its localized string through addTextViewByIdAndStr; onCreate calls
     * this only after setContentView, so the ids exist in the layout.
     */
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.skip_txt,id2String(R.string.input_invite_code_skip));
        addTextViewByIdAndStr(R.id.invite_code_txt,id2String(R.string.input_invite_code_invitation_code_optional));
        addTextViewByIdAndStr(R.id.completed_txt,id2String(R.string.input_invite_code_congratulations));
        addTextViewByIdAndStr(R.id.invite_content_txt,id2String(R.string.input_invite_code_join_jaldalio));
        addTextViewByIdAndStr(R.id.get_invite_txt,id2String(R.string.input_invite_code_get_invited));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_invite_code);
        mScrollView = findViewById(R.id.root_view);
        mSecurityCodeView = findViewById(R.id.invite_code_view);
        getInviteTxt = findViewById(R.id.get_invite_txt);
        // This is the same view as getInviteTxt; both submit and skip are routed to this
        // activity's onClick.
        findViewById(R.id.get_invite_txt).setOnClickListener(this);
        findViewById(R.id.skip_txt).setOnClickListener(this);
        isOpenFavourite = getIntentBoolean("isOpenFavourite");

        initNaviHeadView();

        // 邀请码监听
        mSecurityCodeView.setInputCompleteListener(new SecurityCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String code) {
                inputInviteCode = code;
                // The button turns orange only at exactly five characters; deleteContent below
                // restores grey once the length drops under five.
                if (inputInviteCode.length() == 5) {
                    getInviteTxt.setBackgroundResource(R.drawable.round_gradual_orange_full_100);
                }
            }

            @Override
            public void deleteContent(boolean isDeleteAll, String code) {
                inputInviteCode = code;
                if (inputInviteCode.length() < 5) {
                    getInviteTxt.setBackgroundResource(R.drawable.round_gray_full_100);
                }

            }
        });
        // 键盘弹起监听
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
    }

    private KeyboardChangeListener mKeyboardChangeListener;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.get_invite_txt://填写邀请码
                // A missing code and a partial code, for example "12", both get the same toast,
                // and no request is sent.
                if (inputInviteCode != null) {
                    if (inputInviteCode.length() < 5) {
                        toast(id2String(R.string.input_invite_code_invitation_codes));
                    } else {
                        doSensorsTask("GetInvite");
                        // Task code 1 is handled in doTask by saving inputInviteCode; taskDone
                        // moves on only when the server reports success.
                        executeWeb(1, null);
                    }
                } else {
                    toast(id2String(R.string.input_invite_code_invitation_codes));
                }
                break;
            case R.id.skip_txt:
                doSensorsTask("Skip");
                goNextPage();
                break;
        }
        // Runs after the switch, so every clicked view is recorded for analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * There are three destinations. App.gHomeData is cleared on both non-preference branches. When
     * user info sets isOpenLanguagePage, a language derived from the saved SP_SELECT_COUNTRY value
     * is stored under SP_APP_LANGUAGE before LanguageNewT opens. If no country was saved, the
     * lookup receives an empty string.
     */
    private void goNextPage() {
        if (isOpenFavourite) {
            open(RegMyPreferencesT.class, true);
        } else {
            App.gHomeData = null;
            if (App.getUserInfo().optBoolean("isOpenLanguagePage")) {
                setSp("SP_APP_LANGUAGE", getCountryLanguage(getSp("SP_SELECT_COUNTRY", "")));
                open(LanguageNewT.class, true);
            } else {
                goMain();
            }
        }
    }

    //神策数据_注册页面
    private void doSensorsTask(String buttonName) {
        // If building the properties throws, the event is not tracked and only the stack trace is
        // printed.
        JSONObject properties = new JSONObject();
        try {
            properties.put("RegistrationInviteFriends_ButtonName",buttonName);
            SensorsDataAPI.sharedInstance(this).track("RegistrationInviteFriends", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public HttpResult doTask(int tCode, Object... args) throws Exception {
        switch (tCode){
            case 1:
                return HttpService.saveInvitationRecord(inputInviteCode);
            default:
                return super.doTask(tCode, args);
        }
    }

    @Override
    public void taskDone(int tCode, HttpResult result) {
        // A null result gets the default network error. A failed result shows the server's
        // returnMsg and keeps the user on this page, so they can edit the code and retry.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()){//响应成功
            switch (tCode){
                case 1:
                    goNextPage();
                    break;
            }
        } else {
            toast(result.returnMsg);
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Fixed screen name reported through ScreenAutoTracker for this page.
        properties.put("$screen_name", "InputInviteCode");
        return properties;
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        if (isShow) {
            // Scrolls to four fifths of the keyboard height plus 50, using integer division; for
            // example, 800 gives 800*4/5+50 = 690. Hiding the keyboard does not scroll back.
            mScrollView.smoothScrollTo(0,keyboardHeight * 4 / 5 + 50);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mKeyboardChangeListener.destroy();
    }
}
