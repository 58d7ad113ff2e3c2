/*
 * An Android settings screen that shows a single list whose rows depend on whether the user is
 * logged in, with a logout footer shown only while logged in. SetAdapter rebuilds its LayoutMode
 * rows from the login state and user info. Each row click either opens a screen, shows a
 * confirmation dialog or starts a numbered task. doTask runs the blocking request for a task type
 * and taskDone reacts to its result on the same type number. A Handler is published to
 * ReceiverHandler only between onResume and onPause; it handles message 10, which leaves the
 * screen after a language change, and message 100, which clears caches after a delay.
 */
package com.jaldalio.lite.t.sub;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.ImageCacheUtil;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.core.ReceiverHandler;
import com.jaldalio.lite.mode.LayoutMode;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.dialog.DialogUpdateApp;
import com.jaldalio.lite.t.m3.AddressLT;
import com.jaldalio.lite.t.m3.NotificationSetT;
import com.jaldalio.lite.t.user.ChangePwdT;
import com.jaldalio.lite.t.user.DeleteMyAccountT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.user.Profile2T;
import com.jaldalio.lite.t.user.RegMyPreferencesT;
import com.jaldalio.lite.t.user.SetPwdT;
import com.jaldalio.lite.t.user.ThirdPartAccountBindAndUnbindT;
import com.jaldalio.lite.t.user.VerifyMobileT;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen also acts as the update dialog's listener and supplies analytics screen properties
 * through ScreenAutoTracker.
 */
public class SetT extends BaseT implements DialogUpdateApp.UpdateAppListener, ScreenAutoTracker {
    private final String NEW_APP_NAME = "JaldaLio";
    private SetAdapter mAdapter;
    ListView mListView;
    private Button logOutBtn;
    /**
     * Parsed payload of the last successful version check (task 1); it is handed to
     * DialogUpdateApp when the server reports updateFlag.
     */
    private JSONObject updateInfo;
    /**
     * Holds isEn() as captured in onCreate and again when message 10 arrives.
     */
    private boolean oldLang;
    /**
     * Read once from the "needUpdate" preference in onCreate and not reloaded on resume; it picks
     * the Update row's text and color.
     */
    private boolean needUpdate;
    /**
     * Receives messages only while this screen is resumed, because onResume stores it in
     * ReceiverHandler.handler and onPause clears that field.
     */
    private Handler mHandler;
    /**
     * Created lazily on the first cache wipe and reused for every later one.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Inflated once and then attached to or detached from the list as the login state changes.
     */
    private View mFooterView;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.settings_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A Handler built without a Looper binds to the creating thread's looper, which is the
        // main thread here, so both branches may touch views. Message codes other than 10 and 100
        // are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 10 closes the open dialog, records the current language, leaves the
                // screen and sets SP_HOME_REFRESH_DATA to true.
                if (msg.what == 10) {
                    closeDialog();
                    oldLang = isEn();
                    goBack();
                    setSp("SP_HOME_REFRESH_DATA", true);
                } else if (msg.what == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            App.INSTANCE.clearCacheImg();
                            App.INSTANCE.clearH5Cache();
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // Redrawing makes getView read the cache size again, so the Cache row
                            // shows the size after clearing.
                            mAdapter.notifyDataSetChanged();
                        }
                    }, 1500);
                }
            }
        };
        setContentView(R.layout.signle_listview);
        mListView = (ListView) findViewById(R.id.listview);
        initNaviHeadView();
        mAdapter = new SetAdapter(INSTANCE);
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        mListView.setDivider(null);
        // The list gets new LinearLayout params so it can take a top margin of common_5 below the
        // header.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = getDimen(R.dimen.common_5);
        mListView.setLayoutParams(layoutParams);
        oldLang = isEn();
        // The value defaults to false when the key has never been written.
        needUpdate = getSp("needUpdate", false);
        mFooterView = inflateView(R.layout.setting_login_out_footer);
        logOutBtn = (Button) mFooterView.findViewById(R.id.login_out_btn);
        logOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built only when isValidContext passes, but the click is tracked
                // either way.
                if (isValidContext(SetT.this)) {
                    new AlertDialog.Builder(INSTANCE).setMessage(getString(R.string.logout_content_txt)).setPositiveButton(getString(R.string.confirm_txt),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The country is read from the user info before App.logout
                                    // runs, so the stored SP_SELECT_COUNTRY is the country of the
                                    // account being signed out.
                                    setSp("SP_SELECT_COUNTRY", App.getUserInfo().optString("country"));
                                    App.logout(SetT.this);
                                    App.INSTANCE.clearCache();
                                    // MainActivity is opened on tab 4 first, and only then does
                                    // tTaskManager close all the activities it tracks.
                                    open(MainActivity.class, "tabIndex", 4, true);
                                    tTaskManager.closeAllActivity();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                        }
                                    }
                            ).show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The footer is attached or detached here and again on every resume, so its visibility
        // follows the current login state.
        if (isLogin()) {
            mListView.addFooterView(mFooterView);
        } else {
            mListView.removeFooterView(mFooterView);
        }
    }

    /**
     * This override only delegates to the base class.
     */
    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishing the handler here and clearing it in onPause limits the delivery of messages
        // 10 and 100 to the time this screen is in the foreground.
        ReceiverHandler.handler = mHandler;
        // The rows are rebuilt on every resume, so changes made on screens opened from here appear
        // on return, such as logging in or out, a new nickname or a newly set password.
        mAdapter.refrehDatas();
        if (isLogin()) {
            // Checking the footer count keeps a resume while already logged in from attaching the
            // same footer a second time.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooterView);
            }
        } else {
            // ListView.removeFooterView just returns false when the footer is not attached, so
            // this is harmless for a logged-out user.
            mListView.removeFooterView(mFooterView);
        }
        if (isLogin()) {
            // Task 2 fetches the account by id; on success taskDone rebuilds the rows from the
            // refreshed user info.
            executeWeb(2, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReceiverHandler.handler = null;
    }

    @Override
    public HttpResult doTask(int type, Object... params) throws Exception {
        // Type 10 has no return. After sleeping 1500 ms and clearing images it fails the later
        // checks and ends at super.doTask(type, params).
        if (10 == type) {
            Thread.sleep(1500);
            App.INSTANCE.clearCacheImg();
        }
        if (1 == type) {
            return HttpService.getLastAppVersion();
        }
        if (2 == type) {
            return HttpService.getAccountById(App.getUserId_2());
        }
        if (3 == type) {
            return HttpService.checkAccountCanDelete();
        }
        if (4 == type) {
            return HttpService.unbindFBAccount();
        }
        return super.doTask(type, params);
    }

    @Override
    public void taskDone(int type, HttpResult result) {
        if (10 == type) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mAdapter.notifyDataSetChanged();
            return;
        }
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (result.isSuccess()) {
            if (1 == type) {
                // If updateFlag is true the blocking update dialog is shown; a missing or false
                // flag only toasts that the app is current.
                updateInfo = AppUtil.toJsonObject((String) result.payload);
                if (updateInfo.optBoolean("updateFlag")) {
                    tryShowUpdateAppDialog();
                } else {
                    toast(id2String(R.string.settings_your_app));
                }
            } else if (2 == type) {
                // A successful account fetch rebuilds the rows, so the Profile row title picks up
                // the current userNick.
                mAdapter.refrehDatas();
            } else if (3 == type) {
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                // Code 40 opens the deletion screen with request code 100 and the phone number;
                // onActivityResult closes this screen when that one returns 200. Code 30 with
                // non-blank tips shows an alert whose button opens phone verification. Any other
                // code with non-blank tips shows a plain alert, and blank tips show nothing.
                if (data.optInt("code") == 40) {
                    open(DeleteMyAccountT.class, 100, "phone", data.optString("phone"));
                } else {
                    if (isValidContext(SetT.this) && StringUtils.isNotBlank((data.optString("tips")))) {
                        if (data.optInt("code") == 30) {
                            showCommonAlertWithListener(data.optString("tips"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    open(VerifyMobileT.class, "phone", data.optString("phone"));
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }
                            });
                        } else {
                            showConfirmAlert(data.optString("tips"));
                        }
                    }
                }
            } else if (4 == type) {
                // After the unbind succeeds, the optional tips are toasted and then the footer's
                // logout steps run. This path opens the login container on tab 1 and closes no
                // other activities.
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                if (StringUtils.isNotBlank(data.optString("tips"))) {
                    toast(data.optString("tips"));
                }
                setSp("SP_SELECT_COUNTRY", App.getUserInfo().optString("country"));
                App.logout(SetT.this);
                App.INSTANCE.clearCache();
                open(LoginAndRegContainerT.class, "tabIndex", 1, true);
            }
        } else {
            toast(result.returnMsg);
        }
        super.taskDone(type, result);
    }

    /**
     * Returning true for the first back press (repeat count 0) consumes it, and outside touches
     * are disabled, so the dialog can only be closed through its own controls. Other keys and
     * repeated back events return false and pass through.
     */
    private void tryShowUpdateAppDialog() {
        DialogUpdateApp dialog = new DialogUpdateApp(this, updateInfo, SetT.this);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is built and its listeners set even when the context is not valid, but it is
        // shown only when the context is valid.
        if (isValidContext(SetT.this)) {
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used to open DeleteMyAccountT in taskDone, and 200 is the result
        // that screen must return for this one to finish too.
        if (requestCode == 100 && resultCode == 200) {
            finish();
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void updateCancle() {

    }


    // 自定义Adapter
    private class SetAdapter extends BaseAdapter {
        private List<LayoutMode> layouts = new ArrayList<LayoutMode>();
        private LayoutInflater mInflater;
        private int fontSize;
        /**
         * Captured from the first bound row before any color is changed, so it holds the layout's
         * own text colors. It is used to undo the Update row's color when a recycled view shows
         * another row.
         */
        private ColorStateList defaultContentColor;

        public SetAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            int width = DeviceInfo.getScreenWidth(INSTANCE);
            // Both comparisons must hold, so in effect this tests width >= 1000: a width of 1080
            // gives 15 sp, while widths of 720 or 500 give 14 sp.
            fontSize = width >= 500 && width >= 1000 ? 15 : 14;
            initDatas();
        }

        /**
         * Rebuilds the rows, then redraws the list; this is used on resume and after a successful
         * account fetch.
         */
        private void refrehDatas() {
            initDatas();
            notifyDataSetChanged();
        }

        /**
         * Logged in, this builds 14 rows; logged out, it builds 7. A row whose activity class is
         * null has its click dispatched by its type string in getView.
         */
        private void initDatas() {
            layouts.clear();
            if (isLogin()) {
                // The LayoutMode arguments are the icon, the title, the target activity (null
                // means the click is handled by type), the type key and a last string value. The
                // Profile row's title is the user's nickname.
                layouts.add(new LayoutMode(R.drawable.icon_language, App.getUserInfo().optString("userNick"), Profile2T.class, "Profile", "my_1"));
                layouts.add(new LayoutMode(R.drawable.icon_language, id2String(R.string.settings_address_management), AddressLT.class, "Address", "my_1"));

                // The isPasswordEmpty flag decides whether the third row sets a password (SetPwdT)
                // or changes one (ChangePwdT); only the SetPassword type shows the hint text
                // instead of the normal layout.
                if (App.getUserInfo().optBoolean("isPasswordEmpty")) {
                    // 设置密码
                    layouts.add(new LayoutMode(R.drawable.icon_notification, id2String(R.string.settings_set_password), SetPwdT.class, "SetPassword", "my_6"));
                } else {
                    // 更改密码
                    layouts.add(new LayoutMode(R.drawable.icon_notification, id2String(R.string.settings_reset_password), ChangePwdT.class, "Password", "my_6"));
                }
                layouts.add(new LayoutMode(R.drawable.icon_notification, id2String(R.string.settings_my_preferences), null, "Preferences", ""));
                layouts.add(new LayoutMode(R.drawable.icon_language, id2String(R.string.settings_language), null, "Lang", "my_1"));
                layouts.add(new LayoutMode(R.drawable.icon_notification, id2String(R.string.settings_notification_settings), NotificationSetT.class, "Notification", "my_6"));
                layouts.add(new LayoutMode(R.drawable.wipe, id2String(R.string.settings_wipe_cache), null, "Cache", ""));
                layouts.add(new LayoutMode(R.drawable.update, id2String(R.string.settings_check_update), null, "Update", ""));
                layouts.add(new LayoutMode(R.drawable.icon_faq, id2String(R.string.settings_user_guide), null, "UserGuide", "my_2"));
                layouts.add(new LayoutMode(R.drawable.icon_faq, id2String(R.string.settings_return_policy), null, "ReturnPolicy", ""));
                layouts.add(new LayoutMode(R.drawable.icon_about, id2String(R.string.settings_app_suggestion), null, "Suggest", "my_8"));
                layouts.add(new LayoutMode(R.drawable.icon_about, id2String(R.string.settings_about_us), null, "JALDALIO", "my_7"));
                layouts.add(new LayoutMode(R.drawable.icon_about, id2String(R.string.settings_delete_my_account), null, "Delete", "my_9"));
                layouts.add(new LayoutMode(R.drawable.icon_about, id2String(R.string.third_part_account_unbind_bind), null, "ThirdPart", "my_10"));
            } else {
                layouts.add(new LayoutMode(R.drawable.icon_language, id2String(R.string.settings_login_register), null, "Login", "my_1"));
                layouts.add(new LayoutMode(R.drawable.icon_language, id2String(R.string.settings_language), null, "Lang", "my_1"));
                layouts.add(new LayoutMode(R.drawable.update, id2String(R.string.settings_check_update), null, "Update", ""));
                layouts.add(new LayoutMode(R.drawable.wipe, id2String(R.string.settings_wipe_cache), null, "Cache", ""));
                layouts.add(new LayoutMode(R.drawable.icon_faq, id2String(R.string.settings_user_guide), null, "UserGuide", "my_2"));
                layouts.add(new LayoutMode(R.drawable.icon_faq, id2String(R.string.settings_return_policy), null, "ReturnPolicy", ""));
                layouts.add(new LayoutMode(R.drawable.icon_about, id2String(R.string.settings_about_us), null, "JALDALIO", "my_7"));
            }

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.setting_list_cell, null);
            }
            // Convert views are recycled across row types, so every visibility, bold, text and
            // color setting below is made in both branches; otherwise a view would keep the
            // previous row's state.
            final LinearLayout layout = (LinearLayout) ViewHolder.get(convertView, R.id.normal_layout);
            final TextView pwdTipTxt = (TextView) ViewHolder.get(convertView, R.id.set_pwd_hint_txt);
            TextView titleTxt = (TextView) ViewHolder.get(convertView, R.id.title_txt);
            TextView contentTxt = (TextView) ViewHolder.get(convertView, R.id.content_txt);
            if (defaultContentColor == null) {
                defaultContentColor = contentTxt.getTextColors();
            }
            final CircleImageView userHeaderImg = (CircleImageView) ViewHolder.get(convertView, R.id.user_avatar_img);
            SwitchCompat switchBtn = (SwitchCompat) ViewHolder.get(convertView, R.id.switch_btn);
            ImageView nextImg = (ImageView) ViewHolder.get(convertView, R.id.next_img);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            View lineView1 = ViewHolder.get(convertView, R.id.line_view1);
            View lineView = ViewHolder.get(convertView, R.id.line_view);
            if (isLogin()) {// 展示分隔条
                // With 14 rows the thick separator rows are at positions 11, 9, 5 and 2, which are
                // JALDALIO, ReturnPolicy, Notification and the password row. Every other row shows
                // the thin line1.
                if (position == getCount() - 3 || position == (getCount() - 5) || position == (getCount() - 9) || position == (getCount() - 12)) {
                    showView(lineView);
                    int height = (int) getResources().getDimension(R.dimen.common_5);
                    hideView(lineView1, true);
                    // The thick line's height is set to common_5 on every bind because new layout
                    // params replace any earlier ones.
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                } else {
                    showView(lineView1);
                    hideView(lineView, true);
                }
            } else { // 未登录
                // With 7 rows the thick separator rows are at positions 4, 2 and 0, which are
                // UserGuide, Update and Login.
                if (position == getCount() - 3 || position == getCount() - 5 || position == getCount() - 7) {
                    showView(lineView);
                    int height = (int) getResources().getDimension(R.dimen.common_5);
                    hideView(lineView1, true);
                    lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                } else {
                    showView(lineView1);
                    hideView(lineView, true);
                }
            }
            final LayoutMode each = (LayoutMode) getItem(position);
            titleTxt.setText(each.title);
            if ("SetPassword".equals(each.type)) {
                // 设置密码
                hideView(layout, true);
                showView(pwdTipTxt);
            } else {
                hideView(pwdTipTxt, true);
                showView(layout);
            }
            // Only the Profile, Lang, Cache, Update and SetPassword rows among those built keep
            // the content text visible; SetPassword hides its whole normal layout anyway.
            if ("Address".equals(each.type) || "Password".equals(each.type) || "Login".equals(each.type)
                    || "Notification".equals(each.type) || "JALDALIO".equals(each.type) || "Preferences".equals(each.type)
                    || "LogOut".equals(each.type) || "Suggest".equals(each.type) || "UserGuide".equals(each.type) || "ReturnPolicy".equals(each.type) ||
                    "Delete".equals(each.type) || "DeleteFB".equals(each.type) || "ThirdPart".equals(each.type)) {
                hideView(contentTxt, true);
            } else {
                showView(contentTxt);
            }
            if ("Login".equals(each.type) || "Profile".equals(each.type)) {
                titleTxt.getPaint().setFakeBoldText(true);
            } else {
                titleTxt.getPaint().setFakeBoldText(false);
            }
            if ("Profile".equals(each.type)) {
                showView(userHeaderImg);
                // The image goes through a SimpleTarget that writes into the captured
                // userHeaderImg. The placeholder is set when the load starts, and the loaded or
                // error drawable when it ends.
                Glide.with(SetT.this).load(App.getUserInfo().optString("headPhoto")).placeholder(R.drawable.default_avatar).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        userHeaderImg.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        userHeaderImg.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        userHeaderImg.setImageDrawable(errorDrawable);
                    }
                });
                // For Profile the content text is the settings_profile string, shown next to the
                // avatar.
                addTextViewWithStringId(contentTxt, R.string.settings_profile);
            } else {
                hideView(userHeaderImg, true);
            }
            if ("Mode".equals(each.type)) {
                showView(switchBtn);
                // The switch state mirrors isLow(), the same check the Mode click uses to flip
                // SP_APP_VIEW_MODE.
                switchBtn.setChecked(isLow());
                contentTxt.setText("Enable low-resolution mode to save mobile data");
            } else {
                hideView(switchBtn, true);
            }
            nextImg.setImageResource(R.drawable.right_arrow);
            if ("Lang".equals(each.type)) {
                contentTxt.setText(getCurrentLanguage());
            }
            if ("Cache".equals(each.type)) {
                // The row shows the cache size followed by the word cache; for example, a size
                // string of 2.3MB becomes "2.3MB cache".
                contentTxt.setText(String.format("%s %s", ImageCacheUtil.getInstance().getCacheSize(), "cache"));
            }
            if ("Update".equals(each.type)) {
                // The content color is set for this row type in both branches, and reset for
                // every other row.
                if (needUpdate) {
                    // A pending update shows the new-version text in orange; otherwise the row
                    // shows the up-to-date text in color_77.
                    addTextViewWithStringId(contentTxt, R.string.settings_new_version);
                    contentTxt.setTextColor(getResources().getColor(R.color.orange));
                } else {
                    addTextViewWithStringId(contentTxt, R.string.settings_up_to_date);
                    contentTxt.setTextColor(getResources().getColor(R.color.color_77));
                }
            } else {
                contentTxt.setTextColor(defaultContentColor);
            }

            // A new listener is set on every bind so the click acts on the row now at this
            // position, not on the one that last used the recycled view.
            convertView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    {
                        // Rows without an activity class are dispatched by type. Profile has a
                        // class but is handled on its own, and every other row with a class simply
                        // opens it.
                        if (each.activityClass == null) {
                            // Login is tested in a separate if; its type matches none of the later
                            // branches, so only the login container opens, with hideSkip set.
                            if ("Login".equals(each.type)) {
                                AppUtil.setSensor2Register("Settings");
                                open(LoginAndRegContainerT.class, "hideSkip", true);
                            }
                            if ("Lang".equals(each.type)) {
                                SensorsUtil.track("SettingsPageClick", "SettingsPageClick_ButtonName", "Language");
                                open(LanguageT.class);

                            } else if ("Mode".equals(each.type)) {
                                // This flips the stored mode to the opposite of the current
                                // isLow() value and rebuilds the rows.
                                setSp("SP_APP_VIEW_MODE", isLow() ? "high_resolution_mode" : "low_resolution_mode");
                                initDatas();
                                mAdapter.notifyDataSetChanged();
                            } else if ("JALDALIO".equals(each.type)) {
                                open(AboutUsT.class);

                            } else if ("Delete".equals(each.type)) {
                                if (isValidContext(SetT.this)) {
                                    // The confirmation text comes from deleteAccountTips in the
                                    // base data and is rendered as HTML. Confirming starts task 3,
                                    // whose result taskDone routes by code.
                                    String tip = App.getInstance().getBaseData().optString("deleteAccountTips");
                                    new AlertDialog.Builder(INSTANCE).setMessage(
                                            Html.fromHtml(tip)).setPositiveButton(getString(R.string.confirm_txt),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    executeWeb(3, null);
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            }).setNegativeButton(getString(R.string.cancel_txt),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            }
                                    ).show();
                                }
                            } else if ("DeleteFB".equals(each.type)) {
                                if (isValidContext(SetT.this)) {
                                    new AlertDialog.Builder(INSTANCE).setTitle("Facebook record deletion")
                                            .setMessage(
                                                    "Are you sure you want to delete the data record?")
                                            .setPositiveButton(getString(R.string.confirm_txt),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            executeWeb(4, null);
                                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                        }
                                                    }).setNegativeButton(getString(R.string.cancel_txt),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                }
                                            }).show();
                                }
                            } else if ("Preferences".equals(each.type)) {
                                open(RegMyPreferencesT.class, "backWhenFinish", true);
                                SensorsUtil.track("SettingsPageClick", "SettingsPageClick_ButtonName", "MyPreferences");
                            } else if ("UserGuide".equals(each.type)) {
                                // The guide URL comes from getMyJaldalioData; when it is blank the
                                // click does nothing. This row opens its URL through openWebView,
                                // while ReturnPolicy opens WebViewActivity directly.
                                String targetStr = getMyJaldalioData().optString("userGuideUrl");
                                if (StringUtils.isNotBlank(targetStr)) {
                                    HashMap<String, Object> tMap = new HashMap<String, Object>();
                                    tMap.put("url", targetStr);
                                    openWebView(tMap);
                                }
                            } else if ("ReturnPolicy".equals(each.type)) {
                                String targetStr = getMyJaldalioData().optString("returnPolicyUrl");
                                if (StringUtils.isNotBlank(targetStr)) {
                                    HashMap<String, Object> tMap = new HashMap<String, Object>();
                                    tMap.put("url", targetStr);
                                    open(WebViewActivity.class, tMap);
                                }
                            } else if ("FAQ".equals(each.type)) {
                                String targetStr = App.getInstance().getBaseData().optString("faqTarget");
                                if (StringUtils.isNotBlank(targetStr)) {
                                    HashMap<String, Object> tMap = new HashMap<String, Object>();
                                    tMap.put("title", each.title);
                                    tMap.put("url", targetStr);
                                    tMap.put("moreType", 2);
                                    open(WebViewActivity.class, tMap);
                                }
                            } else if ("Cache".equals(each.type)) {
                                // The message is only queued here, so the handler runs after this
                                // click returns, and the 1500 ms delay keeps the progress dialog
                                // on screen first. ProgressDialog.show creates and shows the
                                // dialog on the first wipe; later wipes show the same dialog again
                                // if it is hidden.
                                mHandler.sendEmptyMessage(100);
                                if (mProgressDialog == null) {
                                    mProgressDialog = ProgressDialog.show(SetT.this,
                                            "", id2String(R.string.settings_wiping));
                                }
                                if (mProgressDialog != null
                                        && !mProgressDialog.isShowing()) {
                                    mProgressDialog.show();
                                }
                            } else if ("Update".equals(each.type)) {
                                // Task 1 checks for the latest version; taskDone either shows the
                                // update dialog or toasts that the app is current.
                                executeWeb(1, null);
                            } else if ("Suggest".equals(each.type)) {
                                open(AppSuggestionT.class);
                                SensorsUtil.track("SettingsPageClick", "SettingsPageClick_ButtonName", "AppSuggestions");
                            } else if ("ThirdPart".equals(each.type)) {
                                open(ThirdPartAccountBindAndUnbindT.class);
                            }
                        } else if ("Profile".equals(each.type)) {
                            // Any Profile2T already tracked by tTaskManager is removed before a
                            // new one opens, so only the freshly opened one remains.
                            if (tTaskManager.containsName("Profile2T")) {
                                tTaskManager.removeActivity("Profile2T");
                            }
                            open(Profile2T.class);
                        } else {
                            open(each.activityClass);
                        }
                        // The analytics click is recorded for every row, whatever branch ran.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
            });
            return convertView;
        }

        @Override
        public int getCount() {
            return layouts.size();
        }

        @Override
        public Object getItem(int position) {
            return layouts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing relies on item ids to tell rows apart.
            return 0;
        }

    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        // The analytics screen name is whatever the navigation title shows, which initNaviHeadView
        // sets to the settings title.
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", tvTxt(R.id.navi_title_txt));
        return properties;
    }
}
