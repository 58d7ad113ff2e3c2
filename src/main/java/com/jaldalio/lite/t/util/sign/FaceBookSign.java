/*
 * Runs Facebook sign-in from an Activity or a Fragment and reports the outcome through a
 * SignCallBack. Each constructor registers a login callback on the shared LoginManager through its
 * own CallbackManager, and login() opens the read-permission flow. A success hands the token to
 * getLoginInfo, whose asynchronous Graph "me" request passes the profile to the callback; errors
 * and cancellations go to it directly. The host must feed its activity results to
 * getCallbackManager() for any of this to fire.
 */
package com.jaldalio.lite.t.util.sign;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.android.util.ALog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FaceBookSign {
    private String TAG = "Login--FaceBook";
    private Fragment mFragment;
    private Activity mActivity;
    private LoginManager loginManager;
    private CallbackManager callbackManager;
    private List<String> permissions;
    /**
     * Read at the moment each event arrives, so it may be set after construction; while it is
     * null, outcomes are only logged.
     */
    private SignCallBack signCallBack;

    public FaceBookSign(Activity activity) {
        mActivity = activity;
        callbackManager = CallbackManager.Factory.create();
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken accessToken = result.getAccessToken();
                // Success does not reach signCallBack here; it only arrives once the Graph profile
                // request in getLoginInfo completes.
                getLoginInfo(accessToken);
            }

            @Override
            public void onError(FacebookException error) {
                ALog.i(TAG + "error: " + error.toString());
                if (signCallBack != null) {
                    signCallBack.onsignFail(SignType.SIGN_FACEBOOK, error);
                }
            }

            @Override
            public void onCancel() {
                ALog.i(TAG + "cancle!");
                if (signCallBack != null) {
                    signCallBack.onsignCancel(SignType.SIGN_FACEBOOK);
                }
            }
        });
        // Both constructors set the same two read permissions, which login() passes on.
        permissions = Arrays.asList("email", "public_profile");
    }

    /**
     * Same registration as the Activity constructor; mActivity stays null, so login() uses the
     * fragment.
     */
    public FaceBookSign(Fragment fragment) {
       mFragment = fragment;
       callbackManager = CallbackManager.Factory.create();
        getLoginManager().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken accessToken = result.getAccessToken();
                getLoginInfo(accessToken);
            }

            @Override
            public void onError(FacebookException error) {
                ALog.i(TAG + "error: " + error.toString());
                if (signCallBack != null) {
                    signCallBack.onsignFail(SignType.SIGN_FACEBOOK, error);
                }
            }

            @Override
            public void onCancel() {
                ALog.i(TAG + "cancle!");
                if (signCallBack != null) {
                    signCallBack.onsignCancel(SignType.SIGN_FACEBOOK);
                }
            }
        });
        permissions = Arrays.asList("email", "public_profile");
    }

    public void login(){
        // A fragment takes precedence; with neither a fragment nor an activity, login does nothing
        // and no callback fires.
        if (mFragment == null){
            if (mActivity != null) {
                getLoginManager().logInWithReadPermissions(mActivity, permissions);
            }
        }else{
            getLoginManager().logInWithReadPermissions(mFragment, permissions);
        }


    }

    public void logout(){
        // Clears the login on the shared LoginManager; signCallBack is not notified.
        getLoginManager().logOut();
    }

    // 获取登录的个人信息
    public void getLoginInfo(final AccessToken accessToken) {
        // The request runs in the background via executeAsync below, so onCompleted runs later and
        // this method returns at once.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        if (object != null) {
                            // optString yields an empty string, never null, for any key missing
                            // from the response.
                            String userId = object.optString("userId");// 用户账号
                            String personId = object.optString("id");// 用户 ID
                            String personNick = object.optString("name");// 用户昵称
                            String gender = object.optString("gender");// 性别 男：male 女：female
                            // The photo URL sits two levels down, under picture and then data.
                            JSONObject json = object.optJSONObject("picture");
                            json = json.optJSONObject("data");
                            String personPhoto = json.optString("url");// 个人头像
                            String personEmail = object.optString("email");// 邮箱

                            String info = "personId: " + personId + "\n"
                                    + "userId" + userId + "\n"
                                    + "userNick: " + personNick + "\n"
                                    + "gender: " + gender + "\n"
                                    + "personPhoto: " + personPhoto + "\n"
                                    + "personEmail: " + personEmail + "\n";

                            ALog.i(TAG + "\n" + info);

                            if (signCallBack != null) {
                                signCallBack.onsignSuccess(SignType.SIGN_FACEBOOK, personId, personNick, gender, personPhoto, personEmail);
                            }
                        } else if (signCallBack != null) {
                            signCallBack.onsignFail(SignType.SIGN_FACEBOOK,
                                    new FacebookException(response == null ? "no profile response" : String.valueOf(response.getError())));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // These fields decide which keys the profile JSON can contain; only id, name, gender,
        // picture and email are read above.
        parameters.putString("fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Lazily caches the SDK's shared LoginManager, so registration, login and logout all go
     * through the same object.
     */
    private LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
        return loginManager;
    }

    /**
     * Hosts pass their onActivityResult data to this manager so the callbacks registered in the
     * constructor receive the login outcome.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Can be replaced at any time; the newest callback receives the next outcome.
     */
    public void setSignCallBack(SignCallBack signCallBack) {
        this.signCallBack = signCallBack;
    }
}
