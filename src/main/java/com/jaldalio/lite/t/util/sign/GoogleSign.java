package com.jaldalio.lite.t.util.sign;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.android.util.ALog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Wraps Google sign-in for an activity or fragment; the host must forward its onActivityResult
 * arguments to getInfo.
 */
public class GoogleSign {
    private Activity mActivity;
    private SignCallBack signCallBack;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Tags the sign-in intent; getInfo ignores results with any other request code.
     */
    private final int RC_SIGN_IN = 9001;
    private Fragment mFragment;
    private String TAG = "Login--Google";

    public GoogleSign(Activity activity) {
        mActivity = activity;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * The client is built from the fragment's activity, so the fragment should already be attached
     * when this runs.
     */
    public GoogleSign(Fragment fragment) {
        mFragment = fragment;
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(fragment.getActivity(), gso);
    }

    /**
     * The result comes back through the host's onActivityResult; with a null host nothing is
     * started.
     */
    public void login(){
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        if (mFragment == null){
            if (mActivity != null) {
                mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }else{
            mFragment.startActivityForResult(signInIntent, RC_SIGN_IN);
        }

    }


    /**
     * Completion is only logged and signCallBack is not told; the listener is bound to the
     * activity's lifecycle.
     */
    public void logout(){
        if (mFragment == null){
            if (mActivity != null){
                mGoogleSignInClient.signOut()
                        .addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            ALog.i(TAG+"登出");
                            }
                        });
            }
        }else{
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(mFragment.getActivity(), new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            ALog.i(TAG+"登出");
                        }
                    });
        }
    }

    public void getInfo(int requestCode,int resultCode,Intent data){
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException on any failure, including the user backing out, so a cancel
     * reaches onsignFail, never onsignCancel.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // A null account reports nothing to the callback.
            if (account != null){
                String personId = account.getId();// 用户 ID
                String personNick = account.getDisplayName();// 用户昵称
                // Google sign-in supplies no gender, so an empty string keeps the callback
                // arguments the same as Facebook's.
                String gender = "";// 性别 男：male 女：female
                Uri personPhoto = account.getPhotoUrl();// 个人头像
                String personEmail = account.getEmail();// 邮箱

                String info = "personId: " + personId + "\n"
                        + "userNick: " + personNick + "\n"
                        + "gender: " + gender + "\n"
                        + "personPhoto: " + personPhoto + "\n"
                        + "personEmail: " + personEmail + "\n";

                ALog.i(TAG+"\n"+info);

                if (signCallBack != null) {
                    // A missing photo becomes "", while ID, name and email can still arrive as
                    // null.
                    signCallBack.onsignSuccess(SignType.SIGN_GOOGLE, personId, personNick, gender, personPhoto == null ? "" : personPhoto.toString(), personEmail);
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            ALog.w(TAG+"failed code=" + e.toString());
            if (signCallBack != null) {
                signCallBack.onsignFail(SignType.SIGN_GOOGLE,e);
            }
        }
    }

    public void setSignCallBack(SignCallBack signCallBack) {
        this.signCallBack = signCallBack;
    }
}
