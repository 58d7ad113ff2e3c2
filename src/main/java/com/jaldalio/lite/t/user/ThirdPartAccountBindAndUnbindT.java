package com.jaldalio.lite.t.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.sub.SNSShareT;
import com.jaldalio.lite.t.util.sign.FaceBookSign;
import com.jaldalio.lite.t.util.sign.GoogleSign;
import com.jaldalio.lite.t.util.sign.SignCallBack;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Plan Info
 * <p>
 * 1.Open Google Fb page
 * 2.Load the bind info to initialise the page UI;
 * 3.Call google login SDK to get user info if clicking Google button;
 * 4.Call fb login SDK to get user info if clicking Fb button;
 * 5.Bind the user account;
 * 6.get the binding result and notify user;
 * 7. Click unbind button to show hint with title
 * 8.Delete the bind and notify user;
 */

public class ThirdPartAccountBindAndUnbindT extends SNSShareT implements SignCallBack, View.OnClickListener {

    TextView titleTxt;
    TextView subTitleTxt;
    CircleImageView avatarImg;
    TextView accountTitleTxt;
    TextView nicknameTitleTxt;
    TextView nicknameTxt;
    TextView emailTitleTxt;
    TextView emailTxt;
    /**
     * Last bind info loaded by task 0. It is null until the first load succeeds, and both
     * updateView and the unbind button do nothing while it is null.
     */
    private JSONObject data;
    //Bind request info to bind an account
    private JSONObject thirdUserInfo;
    private GoogleSign googleSign;
    private FaceBookSign faceBookSign;
    /**
     * Sent with bindAccount: 1 for Facebook, 3 for Google, as set in the sign-in callbacks.
     */
    private int thirdPartLoginTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_part_account_bind_unbind);
        titleTxt = findViewById(R.id.title_txt);
        subTitleTxt = findViewById(R.id.sub_title_txt);
        avatarImg = findViewById(R.id.avatar_img);
        accountTitleTxt = findViewById(R.id.account_title_txt);
        nicknameTitleTxt = findViewById(R.id.nickname_title_txt);
        nicknameTxt = findViewById(R.id.nickname_txt);
        emailTitleTxt = findViewById(R.id.email_title_txt);
        emailTxt = findViewById(R.id.email_txt);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.ll_sign_facebook).setOnClickListener(this);
        findViewById(R.id.ll_sign_google).setOnClickListener(this);
        //Initial google and facebook sign-in;
        initSign();
        // Launch getThirdPartBindInfo interface to initial UI
        executeWeb(0, null);
    }

    //Initial google and facebook sign-in;
    private void initSign() {
        googleSign = new GoogleSign(this);
        //set google Sign-In result listener
        googleSign.setSignCallBack(this);
        //initial facebook
        faceBookSign = new FaceBookSign(this);
        //set facebook Sign-In result listener
        faceBookSign.setSignCallBack(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.submit_btn:
                //Unbind account
                if (!isValidContext(this) ||
                        AppUtil.isNull(data)) {
                    break;
                }
                // Confirming runs task 1 (unbind). The message text comes from the server's
                // unbindTips.
                new AlertDialog.Builder(INSTANCE)
                        .setMessage(
                                data.optString("unbindTips")
                        )
                        .setPositiveButton(getString(R.string.confirm_txt), (dialog, which) -> {
                            doTask(1);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        })
                        .setNegativeButton(getString(R.string.cancel_txt), (dialog, which) -> SensorsDataAutoTrackHelper.trackDialog(dialog, which))
                        .show();
                break;
            case R.id.ll_sign_google:
                // Google login
                googleSign.logout();
                googleSignIn();
                break;
            case R.id.ll_sign_facebook:
                // facebook login
                FacebookSdk.setApplicationId("YOUR_FACEBOOK_BIND_APP_ID");
                // An existing access token is cleared first, so login is never skipped because of
                // a cached session.
                if (AccessToken.getCurrentAccessToken() != null) {
                    faceBookSign.logout();
                }
                faceBookSign.login();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * @description：Call google login SDK to get user info
     **/
    private void googleSignIn() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            // If Google Play service is available
            googleSign.login();
        } else {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            // Request code 2404 is not 500, so its result goes to googleSign.getInfo in
            // onActivityResult.
            Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 2404);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }
    }

    private void updateView() {
        // Missing keys read through optString come back as empty strings, so absent fields show
        // blank text instead of failing.
        if (AppUtil.isNull(data)) {
            return;
        }
        //update title txt
        titleTxt.setText(data.optString("supportTips"));
        //update subtitle txt
        subTitleTxt.setText(data.optString("oneTypeTips"));
        // Set title
        addTextViewByIdAndStr(R.id.navi_title_txt, data.optString("title"));
        if (data.optBoolean("canBind")) {
            // No account bound yet: show the unbound content with the sign-in buttons
            showViewById(R.id.ll_unbind_content);
            hideViewId(R.id.ll_bind_content, true);
        } else {
            // An account is bound: show its info
            showViewById(R.id.ll_bind_content);
            hideViewId(R.id.ll_unbind_content, true);
            // Update bind account type;
            accountTitleTxt.setText(data.optString("bindTypeShow"));
            //update bind account nickname's title
            nicknameTitleTxt.setText(data.optString("userNickLabel"));
            // Update user nickname
            nicknameTxt.setText(data.optString("userNickShow"));
            // Update bind account label
            emailTitleTxt.setText(data.optString("thirdPartAccountLabel"));
            // Update user bind account
            emailTxt.setText(data.optString("thirdPartAccountShow"));
            // Update user avatar
            Glide.with(this)
                    .load(data.optString("thirdPartImg"))
                    //set default image
                    .placeholder(R.drawable.default_avatar)
                    .into(avatarImg);
        }
    }

    @Override
    public HttpResult doTask(int taskFlag, Object... params) throws Exception {
        if (1 == taskFlag) {
            // Flag 1 unbinds and flag 2 binds. Any other flag, including 0, loads the bind info.
            return HttpService.unbindAccount(); // delete the bind
        }
        // thirdUserInfo and thirdPartLoginTag must be set before task 2 runs. Only
        // onActivityResult and onsignSuccess set them.
        if (2 == taskFlag) {
            // bind user account
            return HttpService.bindAccount(
                    thirdPartLoginTag,
                    thirdUserInfo.optString("id"),
                    thirdUserInfo.optString("userNick"),
                    thirdUserInfo.optString("email"),
                    thirdUserInfo.optString("headPhoto")
            );
        }
        // load the bind info to initialise the page UI
        return HttpService.getThirdPartBindInfo();
    }

    @Override
    public void taskDone(int taskFlag, HttpResult result) {
        // taskRunning is cleared here directly, and super.taskDone is never called from this
        // screen.
        taskRunning = false;
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            //Success to get subview
            if (taskFlag == 0) {
                // The payload is cast to String, so the bind info must come back as a JSON string.
                data = AppUtil.toJsonObject((String) result.payload);
                updateView();//update subviews on second page
            } else if (1 == taskFlag || 2 == taskFlag) {
                //Success to bind/unbind an account
                //notify user
                toast((String) result.payload);

                //updateUI
                //When unbind or bind an account
                //After unbind or bind launch getThirdPartBindInfo interface
                executeWeb(0, null);
            }
        } else {
            // A failed load (flag 0) is silent. Only bind and unbind failures show the server
            // message.
            if (1 == taskFlag || 2 == taskFlag) {
                toast(result.returnMsg);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // facebook get result
        faceBookSign.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 666 carries the Facebook profile as JSON under "FbData", and its
        // "obj" entry holds the fields below.
        if (requestCode == 1 && resultCode == 666) {
            // After login,get callback result
            String FbData = data.getStringExtra("FbData");
            if (StringUtils.isNotBlank(FbData)) {
                JSONObject json = AppUtil.toJsonObject(FbData);
                if (!AppUtil.isNull(json)) {
                    JSONObject object = json.optJSONObject("obj");
                    //Request obtaining user info success

                    // Bind request info
                    this.thirdUserInfo = new JSONObject();
                    addKeyValue2JsonObject(this.thirdUserInfo, "id", object.optString("id")); //facebook user id
                    addKeyValue2JsonObject(this.thirdUserInfo, "userNick", object.optString("name")); //facebook user name
                    addKeyValue2JsonObject(this.thirdUserInfo, "headPhoto", object.optString("picture"));//facebook user avatar
                    addKeyValue2JsonObject(this.thirdUserInfo, "email", object.optString("email")); //facebook user email

                    //FB account
                    this.thirdPartLoginTag = 1;

                    //bind an account
                    doTask(2);
                }
            }
        }
        // The parent handles the result next. Request 500 with 2010 passes 2010 on and closes;
        // every other request code, including 1 and 2404, goes to googleSign.getInfo.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 500) {
            if (resultCode == 2010) {
                setResult(2010);
                finish();
            }
        } else {
            //Get user info from Google sign-in
            googleSign.getInfo(requestCode, resultCode, data);
        }
    }

    @Override
    public void onsignSuccess(int Type, String userID, String userNick, String user, String headphoto, String email) {
        // Type 1000 is Google and 1001 is Facebook. Both build the same four bind keys and then
        // run task 2.
        if (Type == 1000) {
            //Google success to get user info after login
            this.thirdUserInfo = new JSONObject();
            addKeyValue2JsonObject(this.thirdUserInfo, "id", userID); //google account id
            addKeyValue2JsonObject(this.thirdUserInfo, "userNick", userNick); //google user name
            addKeyValue2JsonObject(this.thirdUserInfo, "headPhoto", headphoto);//google user avatar
            addKeyValue2JsonObject(this.thirdUserInfo, "email", email); //google user email

            //Google account
            this.thirdPartLoginTag = 3;

            //bind an account
            doTask(2);
        } else if (Type == 1001) {
            //get user info after facebook login success
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            //Request obtaining user info success

            // Bind request JSON params
            this.thirdUserInfo = new JSONObject();
            addKeyValue2JsonObject(this.thirdUserInfo, "id", userID); //facebook user id
            addKeyValue2JsonObject(this.thirdUserInfo, "userNick", userNick); //facebook user name
            addKeyValue2JsonObject(this.thirdUserInfo, "headPhoto", headphoto);//facebook user avatar
            addKeyValue2JsonObject(this.thirdUserInfo, "email", email); //facebook user email

            //FB account
            this.thirdPartLoginTag = 1;

            //bind an account
            doTask(2);
        }
    }

    @Override
    public void onsignFail(int Type, Exception e) {
        // Sign-in failures only show a toast; nothing is bound and thirdUserInfo keeps its
        // previous value.
        if (Type == 1000) {
            toast(id2String(R.string.login_try_again));
        } else if (Type == 1001) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            toast(id2String(R.string.login_try_again));

        }
    }

    @Override
    public void onsignCancel(int Type) {
        //user cancel login
        if (Type == 1000) {
            toast(id2String(R.string.login_login_cancelled));
        } else if (Type == 1001) {
            FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
            toast(id2String(R.string.login_login_cancelled));
        }
    }
}
