/*
 * Lets the signed-in user edit their nickname, avatar, gender, birthday and signature, starting
 * from the JSON that App.getUserInfo() returns into gUser. onCreate fills the views through
 * initProfile, and gender taps go through updateGender, which also writes "sex" back into gUser.
 * The birthday dialog opens only when no birthday is stored, and it keeps the picked date as
 * yyyy-MM-dd in formatBirthdayDate. The done button validates the form and calls doTask(); handle
 * type 0 sends currentAccountProfileArg(), and a picked photo triggers handle type 1 through
 * setImageResponse. taskDone then saves the server's user info and either goes back (type 0) or
 * stays on the screen (type 1).
 */
package com.jaldalio.lite.t.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.widgets.CircleImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BasePhotoT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileEditT extends BasePhotoT implements TextWatcher, ScreenAutoTracker, View.OnClickListener {

    CircleImageView mAvatarImg;

    TextView mFemaleBtn;

    TextView mMaleBtn;

    EditText mAliasEt;

    EditText mSignwordEt;

    /**
     * Working copy of the profile. updateGender writes "sex" into it and a successful avatar
     * upload writes "headPhoto", so it holds edits that no view shows.
     */
    private JSONObject gUser;

    /**
     * -1 means no gender is chosen, 0 is male and 1 is female. When "sex" is absent, initProfile
     * leaves no gender chosen.
     */
    private int gender = -1;

    /**
     * Stays null until the dialog's OK is pressed; currentAccountProfileArg sends it only when the
     * stored profile has no birthday.
     */
    private String formatBirthdayDate;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.settings_profile));
        showViewById(R.id.navi_right_layout);
        addTextViewByIdAndStr(R.id.navi_right_txt, id2String(R.string.done_txt));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_profile_edit);

        mAvatarImg = findViewById(R.id.profile_avatar_img);
        mFemaleBtn = findViewById(R.id.profile_gender_female_txt);
        mMaleBtn = findViewById(R.id.profile_gender_male_txt);
        mAliasEt = findViewById(R.id.profile_alias_et);
        mSignwordEt = findViewById(R.id.profile_signword_et);
        findViewById(R.id.profile_avatar_img).setOnClickListener(this);
        findViewById(R.id.profile_age_txt).setOnClickListener(this);
        findViewById(R.id.profile_gender_male_txt).setOnClickListener(this);
        findViewById(R.id.profile_gender_female_txt).setOnClickListener(this);

        // gUser must be set before initProfile, which reads it.
        gUser = App.getUserInfo();
        initNaviHeadView();
        initProfile();
        setupFonts();

        // The watcher is added after initProfile has set the signature text, so that setText does
        // not trigger onTextChanged; initProfile sets the signature hint itself.
        mSignwordEt.addTextChangedListener(this);
    }

    private void initProfile() {
        mAliasEt.setText(gUser.optString("userNick"));// 昵称
        mAliasEt.setSelection(etTxt(mAliasEt).length());//光标位置

        // The avatar tag under key R.string.app_name holds the photo location; setImageResponse
        // overwrites it and doTask type 1 uploads whatever it holds.
        mAvatarImg.setTag(R.string.app_name, gUser.optString("headPhoto"));
        // The image goes into a SimpleTarget, so the drawable is set on mAvatarImg by hand once it
        // is ready.
        Glide.with(this)
                .load(gUser.optString("headPhoto"))
                .placeholder(R.drawable.default_avatar)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        mAvatarImg.setImageDrawable(resource);
                    }
                });

        // A missing "sex" gives -1, so both radios stay unchecked, and updateGender writes -1 back
        // into gUser.
        gender = gUser.optInt("sex", -1);
        updateGender();

        // 签名
        mSignwordEt.setText(gUser.optString("signWord"));
        setWarmHint(R.id.profile_signword_title_txt, etIsNull(mSignwordEt));

        // 年龄
        setWarmHint(R.id.profile_age_title_txt, "-".equals(gUser.optString("birthdayShow")) || StringUtils.isBlank(gUser.optString("birthdayShow")));
        if ("-".equals(gUser.optString("birthdayShow")) || StringUtils.isBlank(gUser.optString("birthdayShow"))) {
            addTextViewByIdAndStr(R.id.profile_age_txt, id2String(R.string.choose_txt));
        } else {
            addTextViewByIdAndStr(R.id.profile_age_txt, gUser.optString("birthdayShow"));
        }
    }

    /**
     * Puts the warning icon on the right side of the title view when the flag is true, and
     * otherwise clears all four compound drawables.
     */
    private void setWarmHint(int warmTxtViewId, boolean showWarmIcon) {
        TextView warmTxtView = this.<TextView>findViewById(warmTxtViewId);
        if (showWarmIcon) {
            warmTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_warm_white, 0);
        } else {
            warmTxtView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Resets both radios to unchecked and then checks the matching one; any value other than 0 or
     * 1 leaves both unchecked. It stores gender in gUser because currentAccountProfileArg reads
     * "sex" from there.
     */
    private void updateGender() {
        setWarmHint(R.id.profile_gender_title_txt, gender < 0);
        mMaleBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_radio, 0, 0, 0);
        mFemaleBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_radio, 0, 0, 0);
        switch (gender) {
            case 0:
                mMaleBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_radio_choosen, 0, 0, 0);
                break;
            case 1:
                mFemaleBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_radio_choosen, 0, 0, 0);
                break;
        }
        addKeyValue2JsonObject(gUser, "sex", gender);
    }

    private void setupFonts() {
        mFemaleBtn.setText(id2String(R.string.profile_female));
        mMaleBtn.setText(id2String(R.string.profile_male));

        initTextFont(R.id.profile_avatar_title_txt);
        initTextFont(R.id.profile_alias_title_txt);
        initTextFont(R.id.profile_gender_title_txt);
        initTextFont(R.id.profile_gender_male_txt);
        initTextFont(R.id.profile_gender_female_txt);
        initTextFont(R.id.profile_age_title_txt);
        initTextFont(R.id.profile_age_txt);
        initTextFont(R.id.profile_signword_title_txt);

        initViewFont(mAliasEt);
        initViewFont(mSignwordEt);
    }

    /**
     * Runs the checks in order, and the first one that fails shows a toast and stops the save.
     */
    @Override
    public void onNaviRightClick(View v) {
        super.onNaviRightClick(v);

        if (etIsNull(mAliasEt)) {
            toast(id2String(R.string.profile_please_input_your_name));
            return;
        }

        if (gender < 0) {
            toast(id2String(R.string.profile_please_select_your_gender));
            return;
        }

        // The birthday counts as missing while the label still equals the choose text; the
        // dialog's OK replaces that text with the formatted date.
        if (id2String(R.string.choose_txt).equals(tvTxt(R.id.profile_age_txt))) {
            toast(id2String(R.string.profile_please_fill_in_the_birthday_information));
            return;
        }

        doTask();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.profile_avatar_img:
                pickPhoto(R.id.root_view);
                break;
            case R.id.profile_age_txt:
                // The dialog opens only when no birthday is stored, so once a birthday is on
                // record, tapping this label does nothing.
                if ("-".equals(gUser.optString("birthdayShow")) || StringUtils.isBlank(gUser.optString("birthdayShow"))) {
                    //弹出对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(INSTANCE);
                    LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_pick_birthday, null);
                    builder.setView(layout);
                    final DatePicker mDatePicker = (DatePicker) layout.findViewById(R.id.date_picker);
                    // DatePicker months are zero-based, so 11 opens the picker on 1 December 1989.
                    mDatePicker.updateDate(1989, 11, 1);
                    final Calendar mCalendar = Calendar.getInstance();
                    // Caps the picker at the current moment, so future dates cannot be picked.
                    mDatePicker.setMaxDate(mCalendar.getTime().getTime());
                    builder.setPositiveButton(getString(R.string.ok_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the date fields change; mCalendar keeps the current time of
                            // day.
                            mCalendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                            // For example, 5 March 2001 shows as "05 Mar,2001" (month name from
                            // the default locale), and formatBirthdayDate becomes "2001-03-05".
                            SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("dd MMM,yyyy");
                            SimpleDateFormat formatSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            addTextViewByIdAndStr(R.id.profile_age_txt, mSimpleDateFormat.format(mCalendar.getTime()));
                            setWarmHint(R.id.profile_age_title_txt, id2String(R.string.choose_txt).equals(tvTxt(R.id.profile_age_txt)));
                            formatBirthdayDate = formatSimpleDateFormat.format(mCalendar.getTime());
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        }
                    }).create().show();
                }
                break;
            case R.id.profile_gender_male_txt:
                // Tapping the gender that is already chosen skips the redraw and the write to
                // gUser.
                if (gender != 0) {
                    gender = 0;
                    updateGender();
                }
                break;
            case R.id.profile_gender_female_txt:
                if (gender != 1) {
                    gender = 1;
                    updateGender();
                }
                break;
        }
        // Records every click, including ids that no case handles.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);
        mAvatarImg.setImageBitmap(bitmap);
    }

    @Override
    public void setImageResponse(String result) {
        super.setImageResponse(result);
        mAvatarImg.setTag(R.string.app_name, result);
        // Starts handle type 1, which uploads the location just stored in the avatar tag.
        executeWeb(1, (Object[]) null);
    }

    /**
     * "sex" is read from gUser rather than from the gender field, so it relies on updateGender
     * keeping the two in step.
     */
    private HashMap<String, Object> currentAccountProfileArg() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", App.getUserId_2());// 会员ID
        params.put("userNick", etTxt(mAliasEt));// 会员昵称
        params.put("sex", gUser.optLong("sex"));// 性别
        // The same "-" or blank test as initProfile, so the birthday is sent only when it was
        // missing and has been picked in the dialog.
        if ("-".equals(gUser.optString("birthdayShow")) || StringUtils.isBlank(gUser.optString("birthdayShow"))) {
            params.put("birthday", formatBirthdayDate); // 生日
        }
        params.put("signWord", etTxt(mSignwordEt));// 个性签名
        return params;
    }

    @Override
    public HttpResult doTask(int handleType, Object... params) throws Exception {
        if (0 == handleType) {
            return HttpService.saveAccountProfile(currentAccountProfileArg());
        } else if (1 == handleType) {
            return HttpService.saveAccountHeadPhoto((String) mAvatarImg.getTag(R.string.app_name));
        }
        return super.doTask(handleType, params);
    }

    @Override
    public void taskDone(int handleType, HttpResult result) {
        if (0 == handleType || 1 == handleType) {
            if (null == result) {
                toast(DEFAULT_HTTP_ERROR);
                return;
            }

            if (result.isSuccess()) {
                if (1 == handleType) {
                    addKeyValue2JsonObject(gUser, "headPhoto", getImageUrl((String) mAvatarImg.getTag(R.string.app_name), null));
                    App.setUserInfo(AppUtil.toJsonObject(gUser.toString()));
                    setResult(200);
                    return;
                } else {
                    updateJpushAlias();
                    App.setUserInfo(AppUtil.toJsonObject((String) result.payload));
                    setResult(200);
                    goBack();
                }
            } else {
                toast(result.returnMsg);
            }
        }
        super.taskDone(handleType, result);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject p = new JSONObject();
        p.put("$screen_name", "ProfileEdit");
        return p;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Updates the signature warning icon while the user types.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setWarmHint(R.id.profile_signword_title_txt, etIsNull(mSignwordEt));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
