/*
 * Base screen for requesting an SMS verification code. It tracks a selected country, which
 * defaults to the first entry of the base "countrys" data and can be replaced through
 * CountryPickT. getCheckCode validates the country and phone number, then starts task code 1. On
 * success, taskDone stores the returned code, shows a note, starts a 60-second countdown on the
 * fetch button and enables the code and password fields. Subclasses must call initIdentifyTouchBtn
 * and initIdentifyHint before a response arrives, because taskDone uses the views they store.
 * While the fields are disabled, the touch buttons make the fetch button's text pulse through
 * mHandler.
 */
package com.jaldalio.lite.t.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.sub.CountryPickT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机验证码相关处理
 */
public class MobileCodeFecthT extends BaseT {

	/**
	 * Selected country as JSON. getCheckCode requires id > 0, getAreaCode reads areaCode, and
	 * updateUIWithCountryInfo reads icon.
	 */
	protected JSONObject country;
	private final int WAIT_SECOND = 60;
	/**
	 * Seconds left before the fetch button is enabled again; it is reset to 60 on each successful
	 * request.
	 */
	private int currentWaitSecond = WAIT_SECOND;
	private TextView fetchBtn, codeNoteTxt,identifyTouchBtn,pwdTouchBtn;
	private EditText mobileEt, idetifyEt,pwdEt;
	/**
	 * Server payload from the last successful request, cast to String.
	 */
	protected String identityCode;
	private Timer timer;
	private ImageView countryIcon;

    /**
     * optBoolean returns false when accountVerifyOpen is absent from base data.
     */
    protected boolean isAccountVerifyOpen(){
        return App.getInstance().getBaseData().optBoolean("accountVerifyOpen");
    }

    /**
     * Overload for screens without a password field: it passes 0 as the password button id and
     * null as the password field.
     */
    protected void initIdentifyTouchBtn(int identifyBtnId,  EditText idetifyEt, TextView fetchBtn) {
        initIdentifyTouchBtn(identifyBtnId, 0,idetifyEt, null, fetchBtn);
    }

    protected void initIdentifyTouchBtn(int identifyBtnId,int pwdBtnId, EditText idetifyEt, EditText pwdEt, TextView fetchBtn) {
        this.fetchBtn = fetchBtn;
        this.idetifyEt = idetifyEt;
        // The field stays disabled until a code is sent; taskDone enables it again.
        idetifyEt.setEnabled(false);
        this.fetchBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        //激活验证码
        if (identifyBtnId != 0) {
            identifyTouchBtn=findViewById(identifyBtnId);
            identifyTouchBtn.setVisibility(View.VISIBLE);
            identifyTouchBtn.setOnClickListener(mClickListener);
        }

        if(pwdEt!=null){
            this.pwdEt=pwdEt;
            pwdEt.setEnabled(false);
        }
        if(pwdBtnId!=0){
           pwdTouchBtn=findViewById(pwdBtnId);
            pwdTouchBtn.setVisibility(View.VISIBLE);
            pwdTouchBtn.setOnClickListener(mClickListener);
        }
    }
    /**
     * Only starts the handler's text-size pulse. Tapping a touch button never requests a code by
     * itself.
     */
    private View.OnClickListener mClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mHandler.sendEmptyMessage(1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    protected void initIdentifyHint(TextView codeNoteTxt) {
        this.codeNoteTxt = codeNoteTxt;
    }

    protected void getCheckCode(EditText mobileEt) {
        this.mobileEt = mobileEt;
        // An id of 0 or less counts as no country; for example, the empty object that iniCountry
        // falls back to gives optLong("id") = 0.
        if (country == null || country.optLong("id") <= 0) {
            toast(gl("Please select Country",
                    "Sélectionnez votre pays s'il vous plaît"));
            return;
        }
        if (etIsNull(mobileEt)) {
            toast(gl("Please input mobile phone",
                    "Entrer le numéro du téléphone portable, s'il vous plaît"));
            return;
        }
        // Task code 1 is answered in doTask by requesting a code for the typed number.
        doTask(1);
    }

    protected void iniCountry(ImageView countryIcon) {
        this.countryIcon = countryIcon;
        // Only the first entry is used, and its "value" object becomes the country. A missing
        // value becomes an empty object, which getCheckCode then rejects.
        JSONArray countrys = gDatas4Base("countrys");
        if (countrys != null && countrys.length() > 0) {
            JSONObject baseJo = countrys.optJSONObject(0);
            if (null != baseJo) {
                country = baseJo.optJSONObject("value") == null ?
                        new JSONObject() : baseJo.optJSONObject("value");
                updateUIWithCountryInfo();
            }
        }
    }

    protected void pickCountry() {
        // Request code 301 is matched in onActivityResult.
        open(CountryPickT.class, 301, "data", country);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301:
                switch (resultCode) {
                    // Result 200 carries the chosen country as a JSON string in the "data" extra;
                    // any other result keeps the current country.
                    case 200://确定
                        country = AppUtil.toJsonObject(data.getStringExtra("data"));
                        updateUIWithCountryInfo();
                        break;
                }
                break;
        }
    }

    protected void updateUIWithCountryInfo(){
        // The icon is loaded only when iniCountry supplied the ImageView.
        if(country != null && countryIcon != null){
            Glide.with(this).load(country.optString("icon")).into(countryIcon);
        }
    }

    public String getAreaCode() {
        return country == null ? "" : country.optString("areaCode");
    }
    public String getBizType(){
        return "";
    }

    /**
     * Pulses the fetch button's text size. Message 1 sets 18 and schedules 2; message 2 sets 14
     * and schedules 3; message 3 sets 18 and schedules 4; message 4 falls to default and sets 14.
     * The result is 18, 14, 18, 14 at 300 ms steps.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            float textSize = 18;
            switch (msg.what) {
                case 1:
                    mHandler.sendEmptyMessageDelayed(2, 300);
                    break;
                case 2:
                    textSize = 14;
                    mHandler.sendEmptyMessageDelayed(3, 300);
                    break;
                case 3:
                    textSize = 18;
                    mHandler.sendEmptyMessageDelayed(4, 300);
                    break;
                default:
                    textSize = 14;
                    break;
            }
            fetchBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    };
    /**
     * Runs once a second and switches to the UI thread before touching views. Each tick shows the
     * remaining seconds in grey: the first tick after a 60-second reset shows 59.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            runOnUiThread(new Runnable() {
                // UI thread
                @Override
                public void run() {
                    if (currentWaitSecond > 0) {
                        --currentWaitSecond;
                        fetchBtn.setText(Html
                                .fromHtml(String
                                        .format("<font color='#BDBDBD'>%s %ds</font>",
                                                gl("Retry after ",
                                                        "Réessayez après "),
                                        currentWaitSecond)));
                        fetchBtn.setEnabled(false);
                    }
                    // On the tick that reaches 0, the grey text set just above is immediately
                    // replaced and the button is re-enabled.
                    if (currentWaitSecond == 0) {
                        fetchBtn.setText(gl(" Send verification code", " Send verification code"));
                        fetchBtn.setEnabled(true);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep posting UI updates to a
        // destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public HttpResult doTask(int tCode, Object... args) throws Exception {
        switch (tCode) {
            case 1:
                return HttpService.getIdentityCodeV2(etTxt(mobileEt));
        }
        return super.doTask(tCode, args);
    }

    @Override
    public void taskDone(int tCode, HttpResult result) {
        switch (tCode) {
            case 1:
                if (result == null) {
                    toast(DEFAULT_HTTP_ERROR);
                    return;
                }
                if (result.isSuccess()) {
                    identityCode = (String) result.payload;
                    // A repeat request restarts the countdown by resetting this value. The Timer
                    // is created only once because a TimerTask may be scheduled only one time.
                    currentWaitSecond = WAIT_SECOND;
                    showView(codeNoteTxt);
                    codeNoteTxt.setText(String.format("%s %s", "Verification code has been sent to ", etTxt(mobileEt)));
                    if (timer == null) {
                        timer = new Timer();
                        timer.schedule(task, 1000, 1000);
                    }
                    // Once a code is sent, the real fields take input and the touch buttons are
                    // hidden.
                    idetifyEt.setEnabled(true);
                    if (pwdEt != null) pwdEt.setEnabled(true);
                    if (identifyTouchBtn != null) identifyTouchBtn.setVisibility(View.GONE);
                    if (pwdTouchBtn != null) pwdTouchBtn.setVisibility(View.GONE);
                    alert(gl("Verification code has been sent to your mobile phone, Please wait a moment",
                            "Le code de vertification est envoyé par la texte. Arriver pour recevoir, s'il vous plaît"));
                } else {
                    toast(result.returnMsg);
                }
        }
        // Reached for every task code except the null-result early return above.
        super.taskDone(tCode, result);
    }

}
