/*
 * Shows and edits the signed-in user's profile. The JSON object from App.getUserInfo() is the
 * cached source for every field. updateUserProfile, updateHeadReadWarning and updateInviteCodeUI
 * copy that cache into the views. Click handlers, dialogs and the keyboard-hide detector change a
 * value and then call doTask with a numeric type, and doTask maps each type to one HttpService
 * request. taskDone handles the same type: it merges the server reply back into the cache and
 * refreshes the affected views. Type 3 refetches the whole account and rebuilds the screen;
 * executeWeb requests it on creation and after returning from the invite page or the edit screen.
 */
package com.jaldalio.lite.t.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.KeyboardUtils;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BasePhotoT;
import com.jaldalio.lite.t.dialog.DialogAccountRevise;
import com.jaldalio.lite.t.sub.SetT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.jaldalio.lite.t.view.TouchScrollView;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setBitmap and setImageResponse override BasePhotoT hooks, and the avatar upload runs through
 * them. Request types this class does not map are passed on to the base doTask and taskDone.
 */
public class Profile2T extends BasePhotoT implements ScreenAutoTracker, View.OnClickListener {
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt,id2String(R.string.profile_title));
        hideViewId(R.id.navi_top_bottom_line,true);
    }
    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);
        // Request code 300 is matched in onActivityResult, so coming back from ProfileEditT
        // refetches the account.
        open(ProfileEditT.class,300);
    }
    TouchScrollView tsvLayout;
    LinearLayout nicknameLayout;
    TextView profileHintTxt;
    CircleImageView mUserAvatarImg;
    EditText mNicknameTxt;
    ImageView mCountryImg;
    TextView emailTxt;
    TextView inviterNameTxt;
    TextView mobileVerifyTxt;
    TextView emailVerifyTxt;
    TextView birthdayTxt;
    /**
     * Birthday picked on this screen, in yyyy-MM-dd form. It stays null until the picker's OK
     * button runs, and while it is blank currentAccountProfileArg sends the cached birthday
     * instead.
     */
    private String formatBirthdayDate;
    TextView genderTxt;
    SwitchCompat switchBtn;
    /**
     * Mirror of the switch state; the listener writes it just before doTask(6) reads it.
     */
    private boolean isSubscribeLogisticsEmail;
    /**
     * Index chosen in the gender dialog, 0 or 1. It starts at -1 and is set each time the dialog
     * opens.
     */
    private int gender = -1;
    private String selectGender, email, phone;
    /**
     * Validation objects read by updateUserProfile. onClick opens their url when status is 0;
     * while they are null the verify labels are not touched.
     */
    private JSONObject emailValidInfo, phoneValidInfo;
    /**
     * Set only by the type 3 reply, and the invite click handlers do nothing until it holds status
     * 1.
     */
    private JSONObject inviteCodeData;
    /**
     * Last keyboard state seen by the layout listener. It makes the nickname check run once per
     * shown-to-hidden change rather than on every layout pass.
     */
    private boolean isShowKb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_profile);
        tsvLayout = findViewById(R.id.tsv_layout);
        nicknameLayout = findViewById(R.id.nickname_layout);
        profileHintTxt = findViewById(R.id.profile_hint_txt);
        mUserAvatarImg = findViewById(R.id.profile_avatar_img);
        mNicknameTxt = findViewById(R.id.profile_nickname_txt);
        mCountryImg = findViewById(R.id.profile_country_img);
        emailTxt = findViewById(R.id.profile_email_txt);
        inviterNameTxt = findViewById(R.id.profile_inviter_code_txt);
        mobileVerifyTxt = findViewById(R.id.mobile_verify_txt);
        emailVerifyTxt = findViewById(R.id.email_verify_txt);
        birthdayTxt = findViewById(R.id.birthday_txt);
        genderTxt = findViewById(R.id.profile_gender_txt);
        switchBtn = findViewById(R.id.switch_btn);
        // llAccount must be bound here because updateUserProfile, called below, enables or
        // disables it.
        llAccount = findViewById(R.id.ll_account);
        /************************************ events *************************************/
        findViewById(R.id.profile_avatar_img).setOnClickListener(this);
        findViewById(R.id.ll_account).setOnClickListener(this);
        findViewById(R.id.profile_address_management_txt).setOnClickListener(this);
        findViewById(R.id.profile_reset_pwd_btn).setOnClickListener(this);
        findViewById(R.id.profile_logout_btn).setOnClickListener(this);
        findViewById(R.id.profile_email_txt).setOnClickListener(this);
        findViewById(R.id.profile_gender_txt).setOnClickListener(this);
        findViewById(R.id.profile_signword_txt).setOnClickListener(this);
        findViewById(R.id.profile_mobile_txt).setOnClickListener(this);
        findViewById(R.id.profile_nickname_txt).setOnClickListener(this);
        findViewById(R.id.email_verify_txt).setOnClickListener(this);
        findViewById(R.id.mobile_verify_txt).setOnClickListener(this);
        findViewById(R.id.birthday_txt).setOnClickListener(this);
        findViewById(R.id.invite_code_txt).setOnClickListener(this);
        // 点击上级邀请码
        findViewById(R.id.invite_friend_code_layout).setOnClickListener(this);
        /************************************ oprations *************************************/
        initNaviHeadView();
        // Draws the cached profile first, so the screen is filled before the type 3 fetch below
        // replaces the cache.
        updateUserProfile();
        updateHeadReadWarning();
        // inviteCodeData is not set here. The invite row shows the cached code but ignores clicks
        // until the fetch reply arrives.
        if (!AppUtil.isNull(App.getUserInfo())) {
            JSONObject invite = App.getUserInfo().optJSONObject("fillInvite");
            updateInviteCodeUI(invite);
        }
        // Type 3 is the account fetch in doTask; its reply rebuilds the whole screen in taskDone.
        executeWeb(3, null);
        nicknameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                nicknameLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = nicknameLayout.getRootView().getHeight();
                // Keyboard height is the root view height minus the bottom of the visible window
                // frame. With a 2000 px root and a frame ending at 1200 px it is 800, which is
                // above the 200 px threshold, so the keyboard counts as shown.
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > 200) {
                    isShowKb = true;
                } else {
                    // 键盘隐藏，输入框未获取焦点
                    if (isShowKb) {
                        isShowKb = false;
                        // When the keyboard hides, a nickname over 30 characters is reset to the
                        // cached userNick with a warning toast. A changed, non-blank nickname is
                        // saved with type 5, and an unchanged or blank one is left as typed.
                        if (etTxt(mNicknameTxt).length() > 30) {
                            mNicknameTxt.setText(App.getUserInfo().optString("userNick"));
                            toast(id2String(R.string.profile_less_than));
                        } else if (!etTxt(mNicknameTxt).equals(App.getUserInfo().optString("userNick")) && StringUtils.isNotBlank(etTxt(mNicknameTxt))) {
                            doTask(5);
                        }
                    }
                }
            }
        });

        // switch btn for logistics info sub shop email
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked inside updateUserProfile also fires this listener when the state
                // changes. The listener is registered after the first updateUserProfile call, so
                // only later refreshes that flip the state send type 6.
                isSubscribeLogisticsEmail = isChecked;
                doTask(6);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
        mNicknameTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is granted on touch and removed again in taskDone after a type 5 save, so
                // the field is editable only after a tap. Returning false lets the EditText still
                // handle the touch itself.
                mNicknameTxt.setFocusable(true);
                mNicknameTxt.setFocusableInTouchMode(true);
                mNicknameTxt.requestFocus();
                return false;
            }
        });
        tsvLayout.setTouchListener(new TouchScrollView.TouchListener() {

            @Override
            public void onTouchHide() {
                // Moving focus to the scroll view and hiding the keyboard lets the layout listener
                // above see the keyboard close and run the nickname check.
                tsvLayout.setFocusable(true);
                tsvLayout.setFocusableInTouchMode(true);
                tsvLayout.requestFocus();
                KeyboardUtils.hideKeyboard(mNicknameTxt);
            }
        });
    }

    /**
     * Shows the coupon hint only when getCouponMsg is non-blank, AppService reports the profile as
     * not fully filled, and unInputINfo is present. The message is followed by the missing items
     * in blue, separated by commas, with "and" before the last one once there are three or more.
     * For ["Birthday","Gender"] it renders the message, then Birthday,Gender. with both names
     * colored. For an empty array or one longer than five, the layout is shown but its text is
     * left as it was.
     */
    private void updateHeadReadWarning() {
        if (StringUtils.isNotBlank(App.getUserInfo().optString("getCouponMsg"))) {
            if (AppService.isUserAllInfoFilled()) {
                hideViewId(R.id.get_coupon_layout, true);
            } else {
                showViewById(R.id.get_coupon_layout);
                if (!AppUtil.isNull(App.getUserInfo().optJSONArray("unInputINfo"))) {
                    String hint = "";
                    if (App.getUserInfo().optJSONArray("unInputINfo").length() == 1) {
                        hint = String.format("%s <font color='%s'>%s</font>.", App.getUserInfo().optString("getCouponMsg")
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(0)
                        );
                        profileHintTxt.setText(Html.fromHtml(hint));
                    } else if (App.getUserInfo().optJSONArray("unInputINfo").length() == 2) {
                        hint = String.format("%s <font color='%s'>%s</font>,<font color='%s'>%s</font>."
                                , App.getUserInfo().optString("getCouponMsg")
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(0)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(1)
                        );
                        profileHintTxt.setText(Html.fromHtml(hint));
                    } else if (App.getUserInfo().optJSONArray("unInputINfo").length() == 3) {
                        hint = String.format("%s <font color='%s'>%s</font>,<font color='%s'>%s</font>,and <font color='%s'>%s</font>."
                                , App.getUserInfo().optString("getCouponMsg")
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(0)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(1)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(2)
                        );
                        profileHintTxt.setText(Html.fromHtml(hint));
                    } else if (App.getUserInfo().optJSONArray("unInputINfo").length() == 4) {
                        hint = String.format("%s <font color='%s'>%s</font>,<font color='%s'>%s</font>,<font color='%s'>%s</font>,and <font color='%s'>%s</font>."
                                , App.getUserInfo().optString("getCouponMsg")
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(0)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(1)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(2)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(3)
                        );
                        profileHintTxt.setText(Html.fromHtml(hint));
                    } else if (App.getUserInfo().optJSONArray("unInputINfo").length() == 5) {
                        hint = String.format("%s <font color='%s'>%s</font>,<font color='%s'>%s</font>,<font color='%s'>%s</font>,<font color='%s'>%s</font>,and <font color='%s'>%s</font>."
                                , App.getUserInfo().optString("getCouponMsg")
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(0)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(1)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(2)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(3)
                                , "#4A90E2"
                                , App.getUserInfo().optJSONArray("unInputINfo").optString(4)
                        );
                        profileHintTxt.setText(Html.fromHtml(hint));
                    }
                } else {
                    hideViewId(R.id.get_coupon_layout, true);
                }
            }
        } else {
            hideViewId(R.id.get_coupon_layout, true);
        }
    }

    /**
     * Puts the chosen bitmap on the avatar right away, without waiting for the upload result.
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        mUserAvatarImg.setImageBitmap(bitmap);
    }

    /**
     * The upload response is kept in the avatar's tag under R.string.app_name. doTask type 4 reads
     * it from there to save the head photo, and taskDone type 4 turns it into a URL for the cache.
     */
    @Override
    public void setImageResponse(String resp) {
        super.setImageResponse(resp);
        mUserAvatarImg.setTag(R.string.app_name, resp);
        executeWeb(4, null);
    }

    /**
     * Copies the cached account into every profile view. A "-" from the server for sex, birthday
     * or signWord is shown as empty. The text views are filled first because the arrow images and
     * verify labels that follow are decided from the text now showing.
     */
    private void updateUserProfile() {
        final JSONObject account = App.getUserInfo();
        phoneValidInfo = account.optJSONObject("phoneValidated");
        emailValidInfo = account.optJSONObject("emailValidated");
        Map<Integer, String> map = new HashMap<>();
        map.put(R.id.profile_mobile_txt, account.optString("phone"));
        map.put(R.id.profile_email_txt, account.optString("email"));
        map.put(R.id.profile_address_management_txt, id2String(R.string.profile_setting));
        map.put(R.id.profile_reset_pwd_btn, id2String(R.string.settings_reset_password));
        map.put(R.id.profile_logout_btn, id2String(R.string.profile_log_out));
        map.put(R.id.profile_gender_txt, "-".equals(account.optString("sexShow")) ? "" : account.optString("sexShow"));
        map.put(R.id.birthday_txt, "-".equals(account.optString("birthdayShow")) ? "" : account.optString("birthdayShow"));
        map.put(R.id.profile_signword_txt, !"-".equals(account.optString("signWord")) ? account.optString("signWord") : "");
        map.put(R.id.profile_account_txt, account.optString("account"));
        // The logistics switch row appears only when isShowSubscribeEmail is true, and only then
        // is the switch synced to isSubscribeEmail.
        if (account.optBoolean("isShowSubscribeEmail")) {
            showViewById(R.id.logistic_info_layout);
            switchBtn.setChecked(account.optBoolean("isSubscribeEmail"));
        } else {
            hideViewId(R.id.logistic_info_layout, true);
        }

        addTextViewByIdAndStr(map);
        // A next arrow marks each blank field that can still be filled in.
        if (StringUtils.isBlank(tvTxt(R.id.birthday_txt))) {
            showViewById(R.id.birthday_next_img);
        } else {
            hideViewId(R.id.birthday_next_img, true);
        }
        if (StringUtils.isBlank(tvTxt(R.id.profile_mobile_txt))) {
            showViewById(R.id.mobile_next_img);
        } else {
            hideViewId(R.id.mobile_next_img, true);
        }
        if (StringUtils.isBlank(tvTxt(R.id.profile_email_txt))) {
            showViewById(R.id.email_next_img);
        } else {
            hideViewId(R.id.email_next_img, true);
        }

        // A verify label shows only for status 0 with a non-blank value in its field. When the
        // validation object is null, the label keeps whatever text and visibility it had.
        if (phoneValidInfo != null) {
            mobileVerifyTxt.setText(phoneValidInfo.optString("value"));
            if (phoneValidInfo.optInt("status") == 0 && StringUtils.isNotBlank(tvTxt(R.id.profile_mobile_txt))) {
                showView(mobileVerifyTxt);
            } else {
                hideView(mobileVerifyTxt, true);
            }
        }
        if (emailValidInfo != null) {
            emailVerifyTxt.setText(emailValidInfo.optString("value"));
            if (emailValidInfo.optInt("status") == 0 && StringUtils.isNotBlank(tvTxt(R.id.profile_email_txt))) {
                showView(emailVerifyTxt);
            } else {
                hideView(emailVerifyTxt, true);
            }
        }
        // The tag is the avatar slot shared with the upload flow; here it is reset to the cached
        // head photo.
        mUserAvatarImg.setTag(R.string.app_name, account.optString("headPhoto"));
        Glide.with(this).load(account.optString("headPhoto")).placeholder(R.drawable.default_avatar).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                mUserAvatarImg.setImageDrawable(resource);
            }
        });
        mNicknameTxt.setText(account.optString("userNick"));
        // country & img
        JSONArray countrys = gDatas4Base("countrys");
        // Linear scan of the base country list for the first entry whose numeric key equals the
        // account's country. With no match or no list, the flag and country name are left
        // unchanged.
        for (int i = 0; countrys != null && i < countrys.length(); i++) {
            final JSONObject element = countrys.optJSONObject(i);
            if (account.optLong("country") == element.optLong("key")) {
                JSONObject value = element.optJSONObject("value");
                Glide.with(this).load(value.optString("icon")).placeholder(R.drawable.icon_country).into(mCountryImg);
                addTextViewByIdAndStr(R.id.profile_country_txt, value.optString("name"));
                break;
            }
        }
        // account
        if (account.optBoolean("canResetAccount")) {
            llAccount.setEnabled(true);
            showViewById(R.id.edit_account_iiv);
        } else {
            llAccount.setEnabled(false);
            hideViewId(R.id.edit_account_iiv, true);
        }
    }

    /**
     * Shows the invite code row with its value, or hides the row when invite is null. A null
     * invite does not clear the code text, so the arrow, which shows for a blank code, follows
     * whatever text the view already held.
     */
    private void updateInviteCodeUI(JSONObject invite) {
        if (AppUtil.isNull(invite)) {
            hideViewId(R.id.invite_friend_code_layout, true);
        } else {
            showViewById(R.id.invite_friend_code_layout);
            addTextViewByIdAndStr(R.id.invite_code_txt, invite.optString("value"));
        }
        if (StringUtils.isBlank(tvTxt(R.id.invite_code_txt))) {
            showViewById(R.id.invite_code_next_img);
        } else {
            hideViewId(R.id.invite_code_next_img, true);
        }
    }

    private String referCode;
    LinearLayout llAccount;


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.profile_mobile_txt:
            case R.id.mobile_verify_txt:
                // With no password set, tapping phone opens a dialog that offers SetPwdT instead.
                // The click is tracked before the early return, because the return skips the
                // tracking call at the end.
                if (App.getUserInfo().optBoolean("isPasswordEmpty") && isValidContext(this)) {
                    AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                            .setMessage(id2String(R.string.order_list_account_safety_concern))
                            .setNegativeButton(getString(R.string.cancel1_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setPositiveButton(getString(R.string.setting_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    open(SetPwdT.class);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_88));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;

                } else if (this.phoneValidInfo != null && phoneValidInfo.optInt("status") == 0) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", phoneValidInfo.optString("title"));
                    params.put("url", phoneValidInfo.optString("url"));
                    params.put("moreType", 3);
                    openWebView(params);
                    break;
                }
                break;
            case R.id.profile_email_txt:
            case R.id.email_verify_txt:
                // Same password gate and verification page as the phone case, using
                // emailValidInfo.
                if (App.getUserInfo().optBoolean("isPasswordEmpty") && isValidContext(this)) {
                    AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                            .setMessage(id2String(R.string.order_list_account_safety_concern))
                            .setNegativeButton(getString(R.string.cancel1_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setPositiveButton(getString(R.string.setting_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    open(SetPwdT.class);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).create();
                    dialog.show();
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.color_88));
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.orange));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else if (this.emailValidInfo != null && emailValidInfo.optInt("status") == 0) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("title", emailValidInfo.optString("title"));
                    params.put("url", emailValidInfo.optString("url"));
                    params.put("moreType", 3);
                    openWebView(params);
                    break;
                }
                break;
            case R.id.ll_account:
                // After a rename, the listener requests the account again through doTask type 3.
                DialogAccountRevise dialogAccountRevise = new DialogAccountRevise(this, new DialogAccountRevise.UpdateAccountListener() {
                    @Override
                    public void updateAccount(String account) {
                        doTask(3);
                    }
                });
                if (isValidContext(this)) {
                    dialogAccountRevise.show();
                    break;
                }
                break;
            case R.id.birthday_txt:
                // A birthday can be picked only while it is unset. A real birthdayShow together
                // with a non-blank birthday skips the dialog.
                if (!"-".equals(App.getUserInfo().optString("birthdayShow")) && !StringUtils.isBlank(App.getUserInfo().optString("birthdayShow")) && !StringUtils.isBlank(App.getUserInfo().optString("birthday"))) {
                    break;
                }
                /**
                 * Java Calendar set month from 0-11 月份从0开始
                 */
                AlertDialog.Builder builder = new AlertDialog.Builder(INSTANCE);
                LinearLayout customView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_pick_birthday, null);
                builder.setView(customView);
                final DatePicker mDatePicker = customView.findViewById(R.id.date_picker);
                // Months are zero-based, so 11 starts the picker on 1 December 1989. The max date
                // of now blocks future dates.
                mDatePicker.updateDate(1989, 11, 1);
                final Calendar mCalendar = Calendar.getInstance();
                mDatePicker.setMaxDate(mCalendar.getTime().getTime());
                builder.setPositiveButton(getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the date is replaced, so the calendar keeps the current time of
                        // day. Picking 5 March 1990 shows 05 Mar,1990 (the month name follows the
                        // default locale) and stores 1990-03-05 in formatBirthdayDate, which the
                        // type 5 save then sends.
                        mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM,yyyy");
                        SimpleDateFormat withDayFormat = new SimpleDateFormat("yyyy-MM-dd");
                        birthdayTxt.setText(sdf.format(mCalendar.getTime()));
                        formatBirthdayDate = withDayFormat.format(mCalendar.getTime());
                        doTask(5);
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            case R.id.profile_gender_txt:
                final String[] items = new String[]{id2String(R.string.profile_male), id2String(R.string.profile_female)};
                // Only sex 1 preselects the second item; 0, 2, negative or missing values
                // preselect index 0. Both fields start from that index, so confirming without a
                // tap keeps it.
                int selectedItem = (App.getUserInfo().optInt("sex") <= 1 && App.getUserInfo().optInt("sex") > 0) ? App.getUserInfo().optInt("sex") : 0;
                Profile2T.this.selectGender = items[selectedItem];
                gender = selectedItem;
                if (isValidContext(this)) {
                    AlertDialog dialog = new AlertDialog.Builder(INSTANCE).setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // gender holds the picked item index. The index is the value written
                            // to "sex" on confirm, and both fields start at the preselected item
                            // and change when an item is tapped.
                            Profile2T.this.selectGender = items[which];
                            gender = which;
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The index goes into the cached sex before doTask(5), because
                            // currentAccountProfileArg reads sex from the cache.
                            genderTxt.setText(Profile2T.this.selectGender);
                            addKeyValue2JsonObject(App.getUserInfo(), "sex", gender);
                            doTask(5);
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).show();
                }
                break;
            case R.id.profile_address_management_txt:
                // Any SetT already held by the task manager is removed before a new one opens.
                if (tTaskManager.containsName("SetT")) {
                    tTaskManager.removeActivity("SetT");
                }
                open(SetT.class);
                break;

            case R.id.invite_code_txt:
            case R.id.invite_friend_code_layout:
                // The invite page opens only when the fetched invite data has status 1 and a
                // non-blank url. Request code 202 makes onActivityResult refetch the account.
                if (!AppUtil.isNull(inviteCodeData) && 1 == inviteCodeData.optInt("status")) {
                    String url = inviteCodeData.optString("url");
                    if (StringUtils.isNotBlank(url)) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("url", url);
                        params.put("pageOrigin", "MyProfile");
                        open(WebViewActivity.class, 202, params);
                    }
                }
                break;
            case R.id.profile_reset_pwd_btn:
                open(ChangePwdT.class);
                break;
            case R.id.profile_logout_btn:
                if (isValidContext(this)) {
                    AlertDialog dialog = new AlertDialog.Builder(INSTANCE)
                            .setMessage(getString(R.string.logout_content_txt))
                            .setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setPositiveButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The country is written to preferences before App.logout and
                                    // clearCache run. MainActivity then opens on tab index 4, and
                                    // the task manager closes its activities.
                                    setSp("SP_SELECT_COUNTRY", App.getUserInfo().optString("country"));
                                    App.logout(Profile2T.this);
                                    App.INSTANCE.clearCache();
                                    open(MainActivity.class, "tabIndex", 4, true);
                                    tTaskManager.closeAllActivity();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).show();
                }
                break;
            default:
                break;
        }
        // Every case reaches this except the two password dialogs, which track the click
        // themselves and return early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The invite page (202) and ProfileEditT (300) both change the account: reload it.
        if (202 == requestCode || 300 == requestCode) {
            executeWeb(3, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the type 5 payload. The nickname comes from the edit field rather than the cache, so
     * a gender or birthday save also sends whatever nickname is currently typed.
     */
    private HashMap<String, Object> currentAccountProfileArg() {
        HashMap<String, Object> arg = new HashMap<>();
        arg.put("id", App.getUserId_2());
        arg.put("userNick", etTxt(mNicknameTxt));
        arg.put("sex", App.getUserInfo().optLong("sex"));
        // If no date was picked on this screen, the cached raw birthday value is sent as the
        // birthday.
        arg.put("birthday", StringUtils.isBlank(formatBirthdayDate) ? App.getUserInfo().optString("birthday") : formatBirthdayDate);
        return arg;
    }

    @Override
    public HttpResult doTask(int type, Object... params) throws Exception {
        // Each type maps to one request. 0 sets the invite code passed in params[0]. 1 and 2
        // resend the profile with a new email or phone and the rest taken from the cache. 3
        // fetches the account, 4 saves the uploaded avatar, 5 saves nickname, sex and birthday,
        // and 6 sets the logistics email subscription.
        final JSONObject info = App.getUserInfo();
        if (type == 0) {
            return HttpService.setAccountInvite((String) params[0]);
        } else if (1 == type) {
            return HttpService.saveAccountProfile(email, info.optString("phone"), info.optString("userNick"), info.optLong("sex"), info.optLong("agePeroid"), info.optString("signWord"));
        } else if (2 == type) {
            // getString throws a JSONException when email is absent, and that exception leaves
            // doTask through its throws clause. The other values use opt defaults.
            return HttpService.saveAccountProfile(info.getString("email"), phone, info.optString("userNick"), info.optLong("sex"), info.optLong("agePeroid"), info.optString("signWord"));
        } else if (3 == type) {
            return HttpService.getAccountById(App.getUserId_2());
        } else if (4 == type) {
            return HttpService.saveAccountHeadPhoto((String) mUserAvatarImg.getTag(R.string.app_name));
        } else if (5 == type) {
            return HttpService.saveAccountProfile(currentAccountProfileArg());
        } else if (6 == type) {
            return HttpService.updateIsSubscribeLogisticsEmail(isSubscribeLogisticsEmail);
        }
        return super.doTask(type, params);
    }

    @Override
    public void taskDone(int type, HttpResult rst) {
        // A null result only gets the default error toast and returns before super.taskDone. A
        // success, or a failure that carries a result, both reach the base call at the end.
        if (null == rst) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        } else if (rst.isSuccess()) {
            if (type == 0) {
                // Each success branch writes into the cached object and stores it back with
                // App.setUserInfo.
                JSONObject data = AppUtil.toJsonObject((String) rst.payload);
                final JSONObject appInfo = App.getUserInfo();
                addKeyValue2JsonObject(appInfo, "inviteFrom", data.optString("inviteFrom"));
                addKeyValue2JsonObject(appInfo, "inviteNickName", data.optString("inviteNickName"));
                App.setUserInfo(appInfo);
            } else if (1 == type) {
                final JSONObject payload = AppUtil.toJsonObject((String) rst.payload);
                final JSONObject appInfo = App.getUserInfo();
                addKeyValue2JsonObject(appInfo, "email", payload.optString("email"));
                addKeyValue2JsonObject(appInfo, "unInputINfo", payload.optJSONArray("unInputINfo"));
                App.setUserInfo(appInfo);
                emailTxt.setText(appInfo.optString("email"));
                updateHeadReadWarning();
            } else if (2 == type) {
                final JSONObject payload = AppUtil.toJsonObject((String) rst.payload);
                final JSONObject appInfo = App.getUserInfo();
                addKeyValue2JsonObject(appInfo, "account", payload.optString("account"));
                addKeyValue2JsonObject(appInfo, "phone", payload.optString("phone"));
                addKeyValue2JsonObject(appInfo, "unInputINfo", payload.optJSONArray("unInputINfo"));
                App.setUserInfo(appInfo);
                addTextViewByIdAndStr(R.id.profile_mobile_txt, appInfo.optString("phone"));
                updateHeadReadWarning();
            } else if (3 == type) {
                // Type 3 replaces the whole cache with the reply, rebuilds the views, and keeps
                // fillInvite as inviteCodeData for the invite click handlers.
                App.setUserInfo(AppUtil.toJsonObject((String) rst.payload));
                updateUserProfile();
                JSONObject object = AppUtil.toJsonObject((String) rst.payload);
                JSONObject invite = object.optJSONObject("fillInvite");
                this.inviteCodeData = invite;
                updateInviteCodeUI(invite);
            } else if (4 == type) {
                final JSONObject appInfo = App.getUserInfo();
                // The tag holds the upload response, which getImageUrl converts to the stored URL.
                // The cache is saved as a re-parsed copy, and result code 200 is set for the
                // calling screen.
                addKeyValue2JsonObject(appInfo, "headPhoto", getImageUrl(((String) mUserAvatarImg.getTag(R.string.app_name)), null));
                App.setUserInfo(AppUtil.toJsonObject(appInfo.toString()));
                setResult(200);
            } else if (5 == type) {
                // The type 5 reply is the full account and replaces the cache. The nickname field
                // loses focusability again until the next touch.
                App.setUserInfo(AppUtil.toJsonObject((String) rst.payload));
                mNicknameTxt.setFocusable(false);
                mNicknameTxt.setFocusableInTouchMode(false);
            }
        } else if (StringUtils.isNotBlank(rst.returnMsg)) {
            toast(rst.returnMsg);
        }
        super.taskDone(type, rst);
    }


    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "Profile");
        return properties;
    }
}
