/*
 * Runs the account appeal form: the user picks a country, enters an account as a phone number or
 * email (toggled by a row), and enters a contact email, then submits. Text watchers on both fields
 * recompute shared validity flags after every edit and restyle the submit button. Focus loss shows
 * inline notes under the fields. Global layout events place a row of email domain suffixes just
 * above the keyboard. A click on the submit button re-checks the input and runs task id 10, which
 * calls HttpService.doAccountAppeal; taskDone then opens ComplainSuccessT or shows a toast, and
 * each outcome is logged to analytics.
 */
package com.jaldalio.lite.t.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.CheckInputUtil;
import com.android.util.KeyboardUtils;
import com.android.util.SensorsUtil;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.mode.EmailBean;
import com.jaldalio.lite.t.adapter.EmailAdapter;
import com.jaldalio.lite.t.dialog.CountryPicker;
import com.jaldalio.lite.t.dialog.DialogSelectCountry;
import com.jaldalio.lite.t.view.TouchAndClickScrollView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 提交申诉
 */
public class SubmitComplainT extends MobileCodeFecthT implements ScreenAutoTracker, EmailAdapter.EmailListener,
        View.OnClickListener {

    EditText accountEt, emailEt;
    ImageView countryImg;
    Button submitComplainBtn;
    TextView changeCTv;
    RelativeLayout llRootView;
    ImageView clearIv;
    TextView selectCountryTxt, accountNoteTv, contactEmailNoteTv;
    /**
     * Set to a new random UUID each time a submit passes every check.
     */
    private String uuid;
    /**
     * Time in milliseconds when the latest appeal request began.
     */
    private long startTime;
    TouchAndClickScrollView mScrollView;
    private CountryPicker countryPicker;
    /**
     * Country list, taken from base data under "countrys" or, when that is null, parsed from the
     * bundled country_json string. Each entry has a numeric "key" id and a "value" JSON string
     * that holds the phone rules.
     */
    private JSONArray countrys;

    @Override
    public void onNaviLeftClick(View view) {
        super.onNaviLeftClick(view);
    }

    /**
     * Validation state shared by the two text watchers, the country callback and the submit click.
     * Only the change-account row flips isAccountEmail; the other flags are recomputed from the
     * fields. isAccountValid is assigned only for non-empty account text, so clearing the field
     * keeps its last value.
     */
    private boolean isAccountEmail, isAccountEmpty, isContactEmailEmpty, isContactEmailValid, isAccountValid;
    TextView accountChangeTv;

    View lineView;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        // lineView is bound in onCreate before onCreate calls this method.
        lineView.setVisibility(View.GONE);
        // When the "inputAccount" intent extra is set, the title is a fixed English string instead
        // of the localized resource.
        if (getIntentBoolean("inputAccount")) {
            // 输入账号
            addTextViewByIdAndStr(R.id.navi_title_txt, "Bind the account");
        } else {
            addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.submit_complain_title));
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_complain);
        llRootView = findViewById(R.id.root_view);
        accountEt = findViewById(R.id.reg_username_et);
        emailEt = findViewById(R.id.email_et);
        countryImg = findViewById(R.id.country1_img);
        selectCountryTxt = findViewById(R.id.country1_txt);
        submitComplainBtn = findViewById(R.id.submit_complain_btn);
        changeCTv = findViewById(R.id.change_country_txt);
        lineView = findViewById(R.id.navi_top_bottom_line);
        accountChangeTv = findViewById(R.id.tv_phone_or_email);
        accountNoteTv = findViewById(R.id.tv_account_note);
        contactEmailNoteTv = findViewById(R.id.tv_contact_email_note);
        clearIv = findViewById(R.id.iv_clear);
        mScrollView = findViewById(R.id.tcsv_sign);
        // These five clickable areas all go to this class's onClick, which switches on the view
        // id.
        findViewById(R.id.submit_complain_btn).setOnClickListener(this);
        findViewById(R.id.select_country_img).setOnClickListener(this);
        findViewById(R.id.select_country_layout).setOnClickListener(this);
        findViewById(R.id.ll_change_account).setOnClickListener(this);
        findViewById(R.id.ll_clear).setOnClickListener(this);
        initNaviHeadView();
        setupFonts();
        // Restores the country id saved by the picker callback, so the choice persists across
        // visits. When none is saved, country is not set here.
        if (!org.apache.commons.lang.StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
            country = getDefaultCountry(getSp("SP_SELECT_COUNTRY", ""));
        }
        // Called in both cases, so either the flag and name or the select prompt is shown.
        updateUIWithCountryInfo();
        // Assigns and tests in one expression. The bundled resource is used only when base data
        // has no country list.
        if (AppUtil.isNull(countrys = gDatas4Base("countrys"))) {
            countrys = AppUtil.toJsonObject(getResources().getString(R.string.country_json)).
                    optJSONArray("countrys");
        }
        // A tap reported by the custom scroll view hides the keyboard.
        mScrollView.setTouchClickListener(new TouchAndClickScrollView.TouchClickListener() {
            @Override
            public void onTouchClickHide() {
                KeyboardUtils.hideKeyboard(mScrollView);
            }
        });

        accountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are re-read on every edit because the button state depends on all
                // the flags together.
                isAccountEmpty = StringUtils.isEmpty(s.toString());
                if (isAccountEmpty) {
                    clearIv.setVisibility(View.INVISIBLE);
                } else {
                    clearIv.setVisibility(View.VISIBLE);
                }
                isContactEmailEmpty = org.apache.commons.lang.StringUtils.isEmpty(etTxt(emailEt));
                isContactEmailValid = CheckInputUtil.checkEmail(etTxt(emailEt));
                // With no country chosen, the regex is not looked up, so typing shows no alert.
                String regex = country != null && country.optLong("id") > 0 ? getPhoneRegex("phoneRegex") : "";
                // An "@" selects the email check whatever the mode is. Otherwise the text is
                // matched against the country's phone regex, which is the empty string when no
                // country is chosen.
                if (org.apache.commons.lang.StringUtils.isNotEmpty(s.toString())) {
                    if (s.toString().contains("@")) {
                        isAccountValid = CheckInputUtil.checkEmail(s.toString());
                    } else {
                        isAccountValid = CheckInputUtil.isMatch(regex, s.toString());
                    }
                }
                updateComplainBtnState(isAccountEmpty || isContactEmailEmpty ||
                        !isContactEmailValid || !isAccountValid ? false : true);
            }
        });
        // On focus loss, shows a note under the account field when its text fails the check for
        // the current mode. On focus gain, re-evaluates the suffix strip.
        accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Read by showAViewOverKeyBoard and onSelectEmail to decide whether the strip
                // shows and which field a suffix goes to.
                isAccountEtHasFocus = hasFocus;
                if (!hasFocus) {
                    if (org.apache.commons.lang.StringUtils.isNotEmpty(etTxt(accountEt))) {
                        // Here the mode flag chooses the check. The text watchers use the presence
                        // of "@" instead.
                        if (isAccountEmail) {
                            if (CheckInputUtil.checkEmail(etTxt(accountEt))) {
                                accountNoteTv.setVisibility(View.GONE);
                            } else {
                                accountNoteTv.setText(id2String(R.string.submit_complain_enter_valid_email));
                                accountNoteTv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // No country check is made before this call, so with no country
                            // chosen, getPhoneRegex shows the select-country alert when the field
                            // loses focus.
                            String regex = getPhoneRegex("phoneRegex");
                            if (CheckInputUtil.isMatch(regex, etTxt(accountEt))) {
                                accountNoteTv.setVisibility(View.GONE);
                            } else {
                                // The example is appended only when a country is set; otherwise
                                // the hint ends with the bare example label.
                                String phoneExample = "";
                                if (country != null && country.optLong("id") > 0) {
                                    phoneExample = getPhoneRegex("phoneExample");
                                }
                                // Produces "message(label+example)"; for example, with the example
                                // "0123" the hint ends in "(label0123)".
                                String phoneExampleHint = String.format("%s(%s)", id2String(R.string.submit_complain_enter_validate_phone), id2String(R.string.submit_complain_phone_example) + phoneExample);
                                accountNoteTv.setText(phoneExampleHint);
                                accountNoteTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        accountNoteTv.setVisibility(View.GONE);
                    }
                }else{
                    showEmail();
                }
            }
        });
        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the account watcher with the roles reversed, so an edit to either field
                // yields the same button state.
                isAccountEmpty = org.apache.commons.lang.StringUtils.isEmpty(etTxt(accountEt));
                isContactEmailEmpty = StringUtils.isEmpty(s.toString());
                String regex = country != null && country.optLong("id") > 0 ? getPhoneRegex("phoneRegex") : "";
                isContactEmailValid = CheckInputUtil.checkEmail(s.toString());
                if (org.apache.commons.lang.StringUtils.isNotEmpty(etTxt(accountEt))) {
                    if (etTxt(accountEt).contains("@")) {
                        isAccountValid = CheckInputUtil.checkEmail(etTxt(accountEt));
                    } else {
                        isAccountValid = CheckInputUtil.isMatch(regex, etTxt(accountEt));
                    }
                }
                updateComplainBtnState(isAccountEmpty || isContactEmailEmpty ||
                        !isContactEmailValid || !isAccountValid ? false : true);
            }
        });
        // The contact field gets the same treatment on focus loss: a note when its text is
        // non-empty and not an email, hidden otherwise.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (org.apache.commons.lang.StringUtils.isNotEmpty(etTxt(emailEt))) {
                        if (CheckInputUtil.checkEmail(etTxt(emailEt))) {
                            contactEmailNoteTv.setVisibility(View.GONE);
                        } else {
                            contactEmailNoteTv.setText(id2String(R.string.submit_complain_enter_valid_email));
                            contactEmailNoteTv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        contactEmailNoteTv.setVisibility(View.GONE);
                    }
                }
            }
        });

        initkeyboard();
    }

    /**
     * Global layout fires when the window is resized as the keyboard opens or closes, so the strip
     * follows the keyboard.
     */
    private void initkeyboard(){
        accountEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                showEmail();
            }
        });
    }

    private boolean isAccountEtHasFocus;
    private View view;
    /**
     * The keyboard height is the root view height minus the bottom of the visible frame. For
     * example, a root of 2000 px with a visible bottom of 1200 px gives 800. It is 0 when the
     * visible frame reaches the bottom of the display area, as when only a navigation bar is there.
     */
    private void showEmail(){
        Rect r = new Rect();
        //获取当前界面可视部分
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = getWindow().getDecorView().getRootView().getHeight();
        //获取键盘高度
        int keyboardHeight = screenHeight - r.bottom;
        // The visible bottom is compared with the display height, not the root height.
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
        if (r.bottom >= displaySize.y) {
            keyboardHeight = 0;
        }
        ALog.i("Keyboard SizeSize: " + keyboardHeight);
        showAViewOverKeyBoard(keyboardHeight);
    }

    /**
     * Shows the strip only while the keyboard height is positive, the account field has focus and
     * the account is in email mode. In any other case it hides the strip if the strip exists.
     */
    private void showAViewOverKeyBoard(int keyboardHeight){
        if (keyboardHeight > 0 && isAccountEtHasFocus && isAccountEmail){

            // Inflated and added to the root RelativeLayout once, pinned to the bottom; later
            // calls reuse it.
            if (view == null) {
                view = View.inflate(this, R.layout.item_email_layout, null);
                RecyclerView recyclerView = view.findViewById(R.id.rv_email);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                // This activity is both the context and the EmailListener, so a tap on a suffix
                // reaches onSelectEmail.
                EmailAdapter emailAdapter = new EmailAdapter(this, getEmails(), this);
                recyclerView.setAdapter(emailAdapter);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.bottomMargin = keyboardHeight;
                llRootView.addView(view, layoutParams);
            }

            // Set on every call because the keyboard height can change while the strip is
            // attached. A keyboard of 800 px gives a bottom margin of 800, which puts the strip's
            // lower edge on the top of the keyboard.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = keyboardHeight;
            view.setLayoutParams(layoutParams);

            view.setVisibility(View.VISIBLE);
        }else{
            if (view!=null)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * 上报数据
     * @param country
     * @param account
     * @param email
     * @param result
     * @param isRequest
     */
    private void doSensorsComplainTask(String country,String account,
                                       String email,String result,boolean isRequest){
        // Sends one analytics event with five properties. The request flag is sent as one of two
        // fixed strings, not as a boolean.
        HashMap<String, Object> map = new HashMap<>();
        map.put("RepresentationButtonClick_country", country);
        map.put("RepresentationButtonClick_account", account);
        map.put("RepresentationButtonClick_email", email);
        map.put("RepresentationButtonClick_result", result);
        map.put("RepresentationButtonClick_isrequest", isRequest ? "是" : "否");
        SensorsUtil.track("RepresentationButtonClick", map);
    }
    @Override
    public void onSelectEmail(String email) {

        if (isAccountEtHasFocus) {
            String s = etTxt(accountEt);
            if (s.contains("@")) {
                s = s.substring(0, s.indexOf("@"));
                s += email;
            } else {
                s += email;
            }
            // setText triggers the account TextWatcher, which re-validates; the cursor then moves
            // to the end.
            accountEt.setText(s);
            accountEt.setSelection(s.length());
        } else {
            String s = etTxt(emailEt);
            if (s.contains("@")) {
                s = s.substring(0, s.indexOf("@"));
                s += email;
            } else {
                s += email;
            }
            emailEt.setText(s);
            emailEt.setSelection(s.length());
        }

    }

    /**
     * Six fixed suffixes, each starting with "@" so onSelectEmail can append them directly.
     */
    private List<EmailBean> getEmails() {
        List<EmailBean> emails = new ArrayList<>();
        String[] emailArr = new String[]{"@gmail.com", "@yahoo.com", "@hotmail.com", "@ymail.com", "@yahoo.fr", "@icloud.com"};
        for (String email: emailArr) {
            EmailBean emailBean = new EmailBean();
            emailBean.setEmail(email);
            emails.add(emailBean);
        }

        return emails;
    }

    /**
     * Reads one field, "phoneRegex" or "phoneExample", from the selected country's phone rules.
     * With no positive country id it shows the select-country alert and returns an empty string.
     * With no stored base data it scans countrys for the entry whose "key" equals the id;
     * otherwise it reads the rules through getBaseDataValue. If no entry matches, the result is
     * null.
     */
    private String getPhoneRegex(String type) {
        String phoneRegex = null;
        if (country == null || country.optLong("id") <= 0) {
            showAlert(id2String(R.string.select_country_hint));
            return "";
        }
        if (StringUtils.isBlank(getSp("SP_APP_BASEDATA", ""))) {
            // The loop does not stop at a match, so when keys repeat, the last matching entry
            // wins.
            for (int i = 0; countrys != null && i < countrys.length(); i++) {
                JSONObject jsonObject = countrys.optJSONObject(i);
                if (jsonObject.optLong("key") == country.optLong("id")) {
                    phoneRegex = AppUtil.toJsonObject(jsonObject.optString("value")).optString(type);
                }
            }
        } else {
            phoneRegex = AppUtil.toJsonObject(getBaseDataValue("countrys",country.optLong("id"))).optString(type);
        }
        return phoneRegex;
    }

    private void setupFonts() {
        initViewFont(accountEt);
        initViewFont(emailEt);
        initTextFont(R.id.reg_policy_txt);
        initTextFont(R.id.tv_social_account);
        initViewFont(selectCountryTxt);
        initTextFont(R.id.tv_reg_sign_title);
        initTextFont(R.id.tv_service_head);
        initTextFont(R.id.tv_service_content);
        initTextFont(R.id.tv_change_account);
        initTextFont(R.id.tv_phone_or_email);
        // Fake bold is applied to the change link's paint instead of using a bold typeface.
        changeCTv.getPaint().setFakeBoldText(true);
        addTextViewByIdAndStr(R.id.change_country_txt, id2String(R.string.change_txt));
        addTextViewByIdAndStr(R.id.tv_change_account, id2String(R.string.submit_complain_change_to_complaint));
        selectCountryTxt.setHint(id2String(R.string.select_country_txt));
        accountEt.setHint(id2String(R.string.submit_complain_account_mobile_phone));
        emailEt.setHint(id2String(R.string.submit_complain_input_your_email_address));
        submitComplainBtn.setText(id2String(R.string.submit_txt));
    }

    @Override
    protected void updateUIWithCountryInfo() {
        super.updateUIWithCountryInfo();
        if (country != null) {
            Glide.with(this).load(country.optString("icon")).into(countryImg);
            addTextViewByIdAndStr(R.id.country1_txt, country.optString("name"));
            showViewById(R.id.change_country_txt);
            hideViewId(R.id.select_country_img, true);
        } else {
            showViewById(R.id.select_country_img);
            hideViewId(R.id.change_country_txt, true);
        }
    }

    /**
     * Changes only the background drawable; the button stays clickable in both states.
     */
    private void updateComplainBtnState(boolean enable) {
        submitComplainBtn.setBackgroundResource(enable ? R.drawable.round_corner_shade_black_style :
                R.drawable.round_corner_shade_useless_style);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_change_account:
                // Switching mode clears the field, which triggers the watcher and sets the empty
                // flag, and hides the old note. The keyboard is then hidden and reopened after the
                // input type changes between number and email text.
                accountEt.setFocusable(true);
                accountEt.setFocusableInTouchMode(true);
                accountEt.requestFocus();
                // 在手机号和邮箱账号之间切换
                isAccountEmail = !isAccountEmail;
                if (isAccountEmail) {
                    accountChangeTv.setText(getResources().getString(R.string.mobile_phone_txt));
                    accountEt.setHint(id2String(R.string.submit_complain_account_email_address));
                    accountEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else {
                    accountChangeTv.setText(getResources().getString(R.string.reg_email_txt));
                    accountEt.setHint(id2String(R.string.submit_complain_account_mobile_phone));
                    accountEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                accountEt.setText("");
                accountNoteTv.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(accountEt);
                KeyboardUtils.showKeyboard(accountEt);
                break;
            case R.id.ll_clear:
                // Clearing triggers the account watcher, which also hides the clear icon; it is
                // hidden here as well.
                accountEt.setText("");
                accountEt.setFocusable(true);
                accountEt.setFocusableInTouchMode(true);
                accountEt.requestFocus();
                KeyboardUtils.showKeyboard(accountEt);
                clearIv.setVisibility(View.INVISIBLE);
                break;
            case R.id.select_country_img:
            case R.id.select_country_layout:
                // The picker opens only when the context is valid and a country list exists.
                if (isValidContext(this) && !AppUtil.isNull(countrys)) {
                    DialogSelectCountry countryPicker = new DialogSelectCountry(this, country, countrys,
                            new DialogSelectCountry.setCountryListener() {
                                @Override
                                public void setCountry (JSONObject editCountry) {
                                    // Saves the country's default locale and id to preferences;
                                    // onCreate restores the id on the next visit.
                                    country = editCountry;
                                    setSp("SP_APP_LANGUAGE", country.optString("defaultLocale"));
                                    setSp("SP_SELECT_COUNTRY", country.optLong("id") + "");
                                    updateUIWithCountryInfo();
                                    isAccountEmpty = org.apache.commons.lang.StringUtils.isEmpty(etTxt(accountEt));
                                    isContactEmailEmpty = org.apache.commons.lang.StringUtils.isEmpty(etTxt(emailEt));
                                    isContactEmailValid = CheckInputUtil.checkEmail(etTxt(emailEt));
                                    // country is already set at this point, so this lookup shows
                                    // no alert. The re-check matches the text watchers, so the
                                    // button reflects the new country's regex.
                                    String regex = getPhoneRegex("phoneRegex");
                                    if (org.apache.commons.lang.StringUtils.isNotEmpty(etTxt(accountEt))) {
                                        if (etTxt(accountEt).contains("@")) {
                                            isAccountValid = CheckInputUtil.checkEmail(etTxt(accountEt));
                                        } else {
                                            isAccountValid = CheckInputUtil.isMatch(regex, etTxt(accountEt));
                                        }
                                    }
                                    updateComplainBtnState(isAccountEmpty || isContactEmailEmpty ||
                                            !isContactEmailValid || !isAccountValid ? false : true);
                                    // In phone mode the note text gets the new country's example,
                                    // but its visibility is left as it was.
                                    if (!isAccountEmail) {
                                        String phoneExample = getPhoneRegex("phoneExample");
                                        String phoneExampleHint = String.format("%s(%s)", id2String(R.string.submit_complain_enter_validate_phone), id2String(R.string.submit_complain_phone_example) + phoneExample);
                                        accountNoteTv.setText(phoneExampleHint);
                                    }

                                }
                            });
                    countryPicker.show();
                    // Called after show so the dialog can mark the current country.
                    countryPicker.setDefaultCountry();
                }
                break;
            case R.id.submit_complain_btn:
                // Submit checks run in order and stop at the first failure: country, empty
                // account, account validity flag, contact email. The first three log a failed
                // analytics event and show an alert; the email check only shows a toast.
                if (country == null || country.optLong("id") <= 0) {
                    doSensorsComplainTask("", etTxt(accountEt), etTxt(emailEt), "失败", false);
                    showAlert(id2String(R.string.select_country_hint));
                    break;
                }
                if (etIsNull(accountEt)) {
                    doSensorsComplainTask(country.optString("name"), "", etTxt(emailEt), "失败", false);
                    showAlert(id2String(R.string.submit_complain_phone_or_email));
                    break;
                }
                // Read before the validity check because the phone hint needs it; country is known
                // to be valid here, so no alert appears.
                String phoneExample = getPhoneRegex("phoneExample");
                // 账户信息验证
                if (!isAccountValid) {
                    doSensorsComplainTask(country.optString("name"), etTxt(accountEt), etTxt(emailEt), "失败", false);
                    // The message follows the mode flag, even when an "@" in the text selected the
                    // other check.
                    String promt = isAccountEmail ? id2String(R.string.submit_complain_enter_valid_email):
                            String.format("%s(%s)", id2String(R.string.submit_complain_enter_validate_phone),
                                    id2String(R.string.submit_complain_phone_example) + phoneExample);
                    showAlert(promt);
                    break;
                }
                if (!CheckInputUtil.checkEmail(etTxt(emailEt))) {
                    toast(id2String(R.string.submit_complain_please_right_email));
                    break;
                }
                // Runs only after every check passes: new UUID, keyboard hidden, start time
                // recorded, then task 10.
                uuid = UUID.randomUUID().toString();
                hideKb();
                startTime = System.currentTimeMillis();
                doTask(10);
                break;
        }

        // Reported to analytics after every click, including clicks whose case broke out early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    /**
     * Built on INSTANCE. The OK button only reports the click to analytics; the dialog's default
     * button handling closes it.
     */
    private void showAlert(String prompt) {
        new android.app.AlertDialog.Builder(INSTANCE).setMessage(prompt)
                .setPositiveButton(id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        // Task 10 sends the account and contact email text as they are at that moment; other ids
        // go to the base class.
        if (10 == taskId) {
            return HttpService.doAccountAppeal(etTxt(accountEt), etTxt(emailEt));
        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult hr) {
        // A null result counts as a network failure. For task 10 it logs a failed event with the
        // account left blank, and any task id then gets the default error toast.
        if (null == hr) {
            if (10 == taskId) {
                doSensorsComplainTask(country.optString("name"), "", etTxt(emailEt), "失败", true);
            }
            toast(DEFAULT_HTTP_ERROR);
        } else {
            if (10 == taskId) {
                // On success, logs the event and passes the payload, cast to String, to
                // ComplainSuccessT as the "data" extra. On failure, shows the server's message.
                if (hr.isSuccess()) {
                    doSensorsComplainTask(country.optString("name"), etTxt(accountEt), etTxt(emailEt), "成功", true);
                    open(ComplainSuccessT.class, "data", (String) hr.payload, true);
                } else {
                    toast(hr.returnMsg);
                }
            } else {
                super.taskDone(taskId, hr);
            }
        }
    }

    @Override
    protected void onPause() {
        // Dismisses and clears the picker held in the field, if one is set, when the screen
        // pauses.
        super.onPause();
        if (countryPicker != null) {
            countryPicker.dismiss();
            countryPicker = null;
        }
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject dataJson = new JSONObject();
        dataJson.put("$screen_name", "SubmitComplain");
        return dataJson;
    }
}
