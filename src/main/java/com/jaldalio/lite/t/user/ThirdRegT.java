/*
 * Completes sign-up for a user who arrives from a third-party login. It collects a phone number or
 * email, a password and a country, plus a verification code when base data asks for one, checks
 * them as they are typed, and sends an account activation request. onCreate binds the views,
 * restores the saved country and attaches text and focus listeners that recompute the shared flags
 * isAccountEmpty, isPwdEmpty, isPwdValid and isAccountValid and repaint the submit button. Phone
 * checks depend on the selected country through getPhoneRegex, so every country change re-runs
 * them. The request for task id 0 is built in doTask(int, ...), and its result is handled in
 * taskDone.
 */
package com.jaldalio.lite.t.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.android.http.HttpResult;
import com.android.util.ALog;
import com.android.util.AppUtil;
import com.android.util.CheckInputUtil;
import com.android.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.AppService;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.mode.EmailBean;
import com.jaldalio.lite.t.adapter.EmailAdapter;
import com.jaldalio.lite.t.dialog.CountryPicker;
import com.jaldalio.lite.t.dialog.DialogSelectCountry;
import com.jaldalio.lite.t.iconics.EcIconics;
import com.jaldalio.lite.t.sub.ChooseCountryT;
import com.jaldalio.lite.t.sub.WebViewT;
import com.jaldalio.lite.t.view.TouchAndClickScrollView;
import com.mikepenz.iconics.IconicsDrawable;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leans on inherited members such as country, gl, getSp/setSp, etTxt, open and doTask. Receives
 * the email-suggestion callback from EmailAdapter and handles all of its registered clicks in one
 * onClick switch.
 */
public class ThirdRegT extends MobileCodeFecthT implements ScreenAutoTracker, EmailAdapter.EmailListener, View.OnClickListener {
  @Override
  public void onNaviLeftClick(View v) {
    SensorsDataAPI.sharedInstance(this)
      .track("RegistrationReturn");
    if (!isValidContext(this)) {
      goBack();
      return;
    }
    showExitDialog();
  }

  @Override
  protected void initNaviHeadView() {
    // The title is built from an English and a French text handed to gl, the same pattern used for
    // every label on this screen.
    addTextViewByIdAndStr(R.id.navi_title_txt,gl("REGISTER", "Inscrivez-vous"));
    lineView.setVisibility(View.GONE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.third_reg);
    llRootView = (RelativeLayout) findViewById(R.id.root_view);
    accountEt = (EditText) findViewById(R.id.reg_username_et);
    confirmPwdEt = (EditText) findViewById(R.id.reg_confirm_password_et);
    verfiyCodeEt = (EditText) findViewById(R.id.reg_verfiy_code_et);
    fetchCodeBtn = (TextView) findViewById(R.id.reg_fetch_code_btn);
    countryImg = (ImageView) findViewById(R.id.country1_img);
    selectCountryTxt = (TextView) findViewById(R.id.country1_txt);
    eyeImgBtn = (ImageButton)findViewById(R.id.ic_eye_imgbtn);
    showPopView = (LinearLayout) findViewById(R.id.showPopView);
    showPopViewDown = (LinearLayout) findViewById(R.id.reg_select_country_layout);
    codeNoteTxt = (TextView) findViewById(R.id.code_note_txt);

    regSubmitBtn = (Button) findViewById(R.id.reg_submit_btn);
    changeCTv = (TextView) findViewById(R.id.change_country_txt);
    serviceTv = (TextView) findViewById(R.id.tv_service_content);
    thirdTitle = (TextView) findViewById(R.id.tv_third_title);
    accountChangeTv = (TextView) findViewById(R.id.tv_phone_or_email);
    accountNoteTv = (TextView) findViewById(R.id.tv_account_note);
    passwordNoteTv = (TextView) findViewById(R.id.tv_password_note);
    clearIv = (ImageView) findViewById(R.id.iv_clear);
    lineView = findViewById(R.id.navi_top_bottom_line);
    mScrollView = findViewById(R.id.tcsv_sign);
    findViewById(R.id.reg_submit_btn).setOnClickListener(this);
    findViewById(R.id.reg_select_country_layout).setOnClickListener(this);
    findViewById(R.id.reg_policy_img).setOnClickListener(this);
    findViewById(R.id.ll_service_content).setOnClickListener(this);
    findViewById(R.id.reg_fetch_code_btn).setOnClickListener(this);
    findViewById(R.id.reg_policy_txt).setOnClickListener(this);
    findViewById(R.id.select_country_img).setOnClickListener(this);
    findViewById(R.id.navi_right_txt).setOnClickListener(this);
    findViewById(R.id.ll_eye).setOnClickListener(this);
    findViewById(R.id.select_country_layout).setOnClickListener(this);
    findViewById(R.id.ll_change_account).setOnClickListener(this);
    findViewById(R.id.ll_clear).setOnClickListener(this);

    // The verification-code row is shown only when base data has isRegisterCode set to true.
    // optBoolean yields false for a missing key, so the row is hidden by default.
    JSONObject base = App.getInstance().getBaseData();
    if (base.optBoolean("isRegisterCode")) {
      showViewById(R.id.verify_code_layout);
    } else {
      hideViewId(R.id.verify_code_layout, true);
    }
    initNaviHeadView();
    // Hands the code input and the send-code button to the inherited code-fetch helper, which the
    // reg_fetch_code_btn click later triggers through getCheckCode.
    initIdentifyTouchBtn(0, 0, verfiyCodeEt, null, fetchCodeBtn);
    initIdentifyHint(codeNoteTxt);
    // 设置各种字体
    setupFonts();

    // The policy starts out agreed, so updatePolicyUI draws the selected checkbox until the user
    // taps it off.
    policyCheck = true;
    // 先设置用户之前选择的国家
    if (!StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
      // The saved value is a country id stored as text, written by the country dialog or the skip
      // action. An empty value leaves country unchanged.
      this.country = getDefaultCountry(getSp("SP_SELECT_COUNTRY", ""));
    }
    // 更新ui
    updatePolicyUI();
    // 更新国家ui
    updateUIWithCountryInfo();
    pwdETShow(confirmPwdEt,false);
    // 帐号验证功能是否开启
    isAccountVerifyOpen();
    accountVerifyOpen = true;
    // Country data comes from base data first. When that is null, the bundled country_json string
    // resource is parsed and its countrys array is used instead, so both the dialog and the regex
    // lookup always get a list to work from.
    countrys = gDatas4Base("countrys");
    if (AppUtil.isNull(countrys)) countrys = AppUtil.toJsonObject(getResources().getString(R.string.country_json)).optJSONArray("countrys");

    // Any tap on the scroll view's content hides the soft keyboard.
    mScrollView.setTouchClickListener(new TouchAndClickScrollView.TouchClickListener() {
      @Override
      public void onTouchClickHide() {
        KeyboardUtils.hideKeyboard(mScrollView);
      }
    });
    // Each account edit recomputes all four validation flags and reads the password field as well,
    // so the button reflects both fields together. Text containing '@' is checked as an email and
    // anything else against the country's phone regex, whatever the isAccountEmail toggle says.
    // Validity flags change only for non-empty input, so clearing a field leaves its old validity
    // value in place; the emptiness flag still turns the button off.
    accountEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        isAccountEmpty = StringUtils.isEmpty(s.toString());
        if (isAccountEmpty) {
          clearIv.setVisibility(View.INVISIBLE);
        } else {
          clearIv.setVisibility(View.VISIBLE);
        }
        isPwdEmpty = StringUtils.isEmpty(etTxt(confirmPwdEt));
        // With no country chosen, this returns an empty regex and may raise the one-time
        // select-country alert.
        String phoneRegex = getPhoneRegex("phoneRegex");
        if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
          // The valid range is 6 to 20 characters inclusive: 5 fails, 6 and 20 pass, 21 fails.
          isPwdValid = 20 >= etTxt(confirmPwdEt).length() && etTxt(confirmPwdEt).length() >= 6;
        }
        if (StringUtils.isNotEmpty(s.toString())) {
          if (s.toString().contains("@")) {
            isAccountValid = CheckInputUtil.checkEmail(s.toString());
          } else {
            isAccountValid = CheckInputUtil.isMatch(phoneRegex, s.toString());
          }
        }
        updateRegBtnState(!isAccountEmpty && !isPwdEmpty && isPwdValid && isAccountValid);
      }
    });
    // On losing focus, a non-empty account that fails its check gets an inline hint. Here the
    // choice between email and phone follows isAccountEmail, not the '@' test used by the
    // watchers. On gaining focus, the suggestion bar is re-evaluated and the kind of account being
    // filled is logged.
    accountEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        isAccountEtHasFocus = hasFocus;
        if (!hasFocus) {
          if (StringUtils.isNotEmpty(etTxt(accountEt))) {
            if (isAccountEmail) {
              if (CheckInputUtil.checkEmail(etTxt(accountEt))) {
                accountNoteTv.setVisibility(View.GONE);
              } else {
                accountNoteTv.setText(gl("Please enter a valid Email.(e.g.xxxxxxx@gmail.com)",
                  "S'il vous plaît, entrez une adresse mail valide.(Exemple.xxxxxxx@gmail.com)"));
                accountNoteTv.setVisibility(View.VISIBLE);
              }
            } else {
              String phoneRegex = getPhoneRegex("phoneRegex");
              if (CheckInputUtil.isMatch(phoneRegex, etTxt(accountEt))) {
                accountNoteTv.setVisibility(View.GONE);
              } else {
                String phoneExample = "";
                // The example is looked up only when a country with a positive id is set. Without
                // one, the parentheses hold just the example label with nothing after it.
                if (country != null && country.optLong("id") > 0) {
                  phoneExample = getPhoneRegex("phoneExample");
                }
                String phoneDes =
                  gl("Please enter a validate Mobile Phone", "s'il vous plaît entrer un téléphone portable valable") + "(" +
                    gl("Phone Example ", "Numéro de téléphone ") + phoneExample + ")";
                accountNoteTv.setText(phoneDes);
                accountNoteTv.setVisibility(View.VISIBLE);
              }
            }
          } else {
            accountNoteTv.setVisibility(View.GONE);
          }
        } else {
          // Runs after isAccountEtHasFocus has been set to true above, because the suggestion bar
          // is shown only while the field has focus.
          showEmial();
          if (isAccountEmail) {
            SensorsDataAPI.sharedInstance(ThirdRegT.this)
              .track("RegistrationFillAccountEmail");
          } else {
            SensorsDataAPI.sharedInstance(ThirdRegT.this)
              .track("RegistrationFillAccountMobilePhone");
          }
        }
      }
    });
    // onTextChanged shows the eye button while the password has text. afterTextChanged recomputes
    // the same four flags with the same rules as the account watcher, so an edit in either field
    // ends in the same button state.
    confirmPwdEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        setImgVisible(s.length() > 0);
      }

      @Override
      public void afterTextChanged(Editable s) {
        isAccountEmpty = StringUtils.isEmpty(etTxt(accountEt));
        isPwdEmpty = StringUtils.isEmpty(s.toString());
        String phoneRegex = getPhoneRegex("phoneRegex");
        if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
          isPwdValid = 20 >= s.length() && s.length() >= 6;
        }
        if (StringUtils.isNotEmpty(etTxt(accountEt))) {
          if (etTxt(accountEt).contains("@")) {
            isAccountValid = CheckInputUtil.checkEmail(etTxt(accountEt));
          } else {
            isAccountValid = CheckInputUtil.isMatch(phoneRegex, etTxt(accountEt));
          }
        }
        updateRegBtnState(!isAccountEmpty && !isPwdEmpty && isPwdValid && isAccountValid);


      }
    });
    // On blur, a non-empty password outside 6 to 20 characters gets a hint, and an empty one
    // clears it. On focus, only an analytics event is sent.
    confirmPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
            String txt = etTxt(confirmPwdEt);
            if (20 >= txt.length() && txt.length() >= 6) {
              passwordNoteTv.setVisibility(View.GONE);
            } else {
              String noteInfo = gl("Password must be 6-20 characters (numbers and letters)",
                "le mot de passe doit avoir entre 6 et 20 caractères. (chiffres et lettres )");
              passwordNoteTv.setText(noteInfo);
              passwordNoteTv.setVisibility(View.VISIBLE);
            }
          } else {
            passwordNoteTv.setVisibility(View.GONE);
          }
        } else {

          SensorsDataAPI.sharedInstance(ThirdRegT.this)
            .track("RegistrationSetPassword");
        }
      }
    });
    if (StringUtils.isNotBlank(getIntentString("SSDKUser"))) {
      // The SSDKUser extra is parsed as a JSON string, and its email field is used to pre-fill the
      // account.
      thirdEmail = AppUtil.toJsonObject(getIntentString("SSDKUser")).optString("email");
    }
    if (StringUtils.isNotBlank(thirdEmail)) {
      again_show = true;
      // setText fires the account watcher, which calls getPhoneRegex. That is why again_show is
      // raised first.
      accountEt.setText(thirdEmail);
    } else {
      // This also fires the watcher. With no email and no saved country, the select-country alert
      // can therefore appear as soon as the screen opens.
      accountEt.setText("");
    }
    // Needs accountEt to be bound already, because the layout listener is attached to that field's
    // view tree.
    initkeyboard();
  }

  /**
   * A new dropdown picker is created on each tap of the country row. onPause dismisses it and
   * drops the reference.
   */
  private CountryPicker countryPicker;

  EditText accountEt;
  EditText confirmPwdEt;
  EditText verfiyCodeEt;
  TextView fetchCodeBtn;
  Button regSubmitBtn;
  TextView serviceTv, thirdTitle;
  ImageView countryImg;
  TextView selectCountryTxt;
  TouchAndClickScrollView mScrollView;
  LinearLayout showPopView;
  LinearLayout showPopViewDown;
  TextView codeNoteTxt;
  TextView accountChangeTv;
  TextView accountNoteTv;
  TextView passwordNoteTv;//密碼提示

  ImageView clearIv;
  ImageButton eyeImgBtn;
  // 分割线
  View lineView;
  private boolean policyCheck = false; // 同意用户使用协议

  TextView changeCTv; // 切换国家按钮
  /**
   * 切换国家集合
   */
  private JSONArray countrys;
  private boolean accountVerifyOpen;

  /**
   * 是否是邮箱
   */
  private boolean isAccountEmail = false;

  private String thirdEmail = "";

  /**
   * Guards the one-time select-country alert in getPhoneRegex. It is only ever set to true, so
   * once raised it stays raised for the life of the screen.
   */
  private boolean again_show = false;
  /**
   * Validation state shared by both watchers, both country callbacks and the submit check. The
   * button looks active only when the account and password are non-empty and both are valid.
   */
  private boolean isAccountEmpty = true;
  private boolean isPwdEmpty = true;
  private boolean isPwdValid = false;
  private boolean isAccountValid = false;
  /**
   * Flipped by showPassword on each tap of the eye button.
   */
  private boolean isShowPassword;
  /**
   * Written by the account focus listener and read by showAViewOverKeyBoard.
   */
  private boolean isAccountEtHasFocus;
  RelativeLayout llRootView;
  /**
   * The email suggestion bar. It is inflated once on first need; after that it is only
   * repositioned and shown or hidden.
   */
  private View view;

  private void initkeyboard() {
    // Every global layout pass in the account field's tree re-runs showEmial. This is how the
    // suggestion bar follows the keyboard as it opens, closes or resizes.
    accountEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        showEmial();
      }
    });
  }

  /**
   * Estimates the keyboard height as the root view's height minus the bottom of the visible frame.
   * For example, a root 2000 px tall with the frame ending at 1200 gives 800 px. When the frame's
   * bottom already reaches the display height, the gap is forced to 0 and is not taken for a
   * keyboard.
   */
  private void showEmial() {
    Rect rect = new Rect();
    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    View rootLayout = getWindow().getDecorView().getRootView();
    int rootInvisibleHeight = rootLayout.getHeight() - rect.bottom;
    Point displaySize = new Point();
    getWindowManager().getDefaultDisplay().getSize(displaySize);
    if (rect.bottom >= displaySize.y) {
      rootInvisibleHeight = 0;
    }
    ALog.i("Keyboard SizeSize: " + rootInvisibleHeight);
    showAViewOverKeyBoard(rootInvisibleHeight);
  }

  /**
   * The bar appears only when the keyboard height is positive, the account field has focus and
   * email mode is on. The first time, it inflates a horizontal RecyclerView of domain suffixes and
   * pins it to the bottom of the root RelativeLayout, with a bottom margin equal to the keyboard
   * height so it sits just above the keyboard. Later calls only update that margin and make the
   * bar visible. In every other case, an existing bar is hidden.
   */
  private void showAViewOverKeyBoard(int rootInvisibleHeight) {
    if (rootInvisibleHeight > 0 && isAccountEtHasFocus && isAccountEmail) {
      if (view == null) {
        view = View.inflate(this, R.layout.item_email_layout, null);
        RecyclerView rvEmail = view.findViewById(R.id.rv_email);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvEmail.setLayoutManager(llm);
        EmailAdapter emailAdapter = new EmailAdapter(this, getEmails(), this);
        rvEmail.setAdapter(emailAdapter);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParam.bottomMargin = rootInvisibleHeight;
        llRootView.addView(view, layoutParam);
      }
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
      lp.bottomMargin = rootInvisibleHeight;
      view.setLayoutParams(lp);
      view.setVisibility(View.VISIBLE);
    } else {
      if (view != null) {
        view.setVisibility(View.GONE);
      }

    }
  }

  @Override
  public void onSelectEmail(String email) {
    String account = etTxt(accountEt);
    if (account.contains("@")) {
      account = account.substring(0, account.indexOf("@")) + email;
    } else {
      account = account + email;
    }
    accountEt.setText(account);
    accountEt.setSelection(account.length());
  }

  /**
   * Builds six fixed suffixes, each starting with '@', in the order the bar shows them.
   * onSelectEmail relies on that leading '@'.
   */
  private List<EmailBean> getEmails() {
    List<EmailBean> emails = new ArrayList<>();
    String[] e = {"@gmail.com", "@yahoo.com", "@hotmail.com", "@ymail.com", "@yahoo.fr", "@icloud.com"};
    for (String s : e) {
      EmailBean email = new EmailBean();
      email.setEmail(s);
      emails.add(email);
    }
    return emails;
  }

  /**
   * Returns the named field (the callers pass "phoneRegex" or "phoneExample") from the selected
   * country's data. When SP_APP_BASEDATA is blank, it scans countrys for entries whose key equals
   * the country id and parses each match's value string as JSON; the last match wins, and with no
   * match the result stays null. Otherwise it reads the entry through getBaseDataValue. Without a
   * country that has a positive id, it returns an empty string.
   */
  private String getPhoneRegex(String regex) {
    String phoneRegex = null;
    if (this.country != null && country.optLong("id") > 0) {
      if (StringUtils.isBlank(getSp("SP_APP_BASEDATA", ""))) {
        if (this.countrys != null) {
          for (int i = 0; i < countrys.length(); i++) {
            JSONObject countryOne = countrys.optJSONObject(i);
            if (countryOne.optLong("key") == country.optLong("id")) {
              JSONObject countryData = AppUtil.toJsonObject(countryOne.optString("value"));
              phoneRegex = countryData.optString(regex);
            }
          }
        }
      } else {
        JSONObject countryOne = AppUtil.toJsonObject(getBaseDataValue("countrys",country.optLong("id")));
        phoneRegex = countryOne.optString(regex);
      }
    } else {
      // The alert is skipped while again_show is true, which onCreate sets before filling in a
      // third-party email, and which is set once the alert has been shown.
      if (again_show != true) {
        showAlert(gl("Please select your country", "Sélectionnez votre pays s'il vous plaît"));
        again_show = true;
      }
      phoneRegex = "";
    }
    return phoneRegex;
  }

  /**
   * Applies the screen font to the inputs and labels, then sets each label, hint and button text
   * from an English/French pair. The phone hint set here matches isAccountEmail starting as false;
   * the change-account click swaps it.
   */
  private void setupFonts() {
    initViewFont(accountEt);
    initViewFont(confirmPwdEt);
    initViewFont(verfiyCodeEt);
    initViewFont(fetchCodeBtn);
    initTextFont(R.id.reg_policy_txt);
    initViewFont(selectCountryTxt);
    initTextFont(R.id.note_txt);
    initTextFont(R.id.tv_service_head);
    initTextFont(R.id.tv_service_content);

    initTextFont(R.id.tv_third_title);
    initTextFont(R.id.tv_change_account);
    initTextFont(R.id.tv_phone_or_email);

    // Draws the CHANGE label in bold through the paint, without changing the typeface.
    changeCTv.getPaint().setFakeBoldText(true);//切换國家 加粗
    addTextViewByIdAndStr(R.id.tv_third_title, gl("Hold on, you need to bind your Shopvale account.",
      "Attendez, vous avez besoin de lier votre compte de Shopvale."));
    addTextViewByIdAndStr(R.id.change_country_txt, gl("CHANGE", "Remplacer"));
    addTextViewByIdAndStr(R.id.tv_change_account, gl("Change to register by ", "Changer par "));
    // 发送验证码
    addTextViewByIdAndStr(R.id.reg_fetch_code_btn, gl("Send verification code",
      "Envoyer un code de vérification"));
    addTextViewByIdAndStr(R.id.note_txt, gl("Note: the country cannot be altered after registration.",
      "Note: le pays ne peut pas être modifié après l'enregistrement."));
    addTextViewByIdAndStr(R.id.reg_policy_txt, gl("Agreed to user agreement", " Accepte les conditions d’utilisations"));
    addTextViewByIdAndStr(R.id.tv_service_head, gl("By registration, you agree to the ",
      "En vous inscrivant, vous acceptez "));
    addTextViewByIdAndStr(R.id.tv_service_content, gl("Terms of Service.",
      "Conditions d'utilisation."));

    selectCountryTxt.setHint(gl("Select your country", "Choisissez votre pays"));
    accountEt.setHint(gl("Account：Mobile phone number",
      "Compte: numéro de téléphone"));
    verfiyCodeEt.setHint(gl("4-digit code", "code à 4 chiffres"));
    confirmPwdEt.setHint(gl("Set Password：6 characters or above", "Mot de passe : au moins 6 caractères"));
    regSubmitBtn.setText(gl("CREATE ACCOUNT", "CRÉER UN COMPTE"));
  }

  private void setImgVisible(boolean flag) {
    // INVISIBLE rather than GONE keeps the eye button's space, so the password row does not shift
    // while the user types.
    eyeImgBtn.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
  }

  private void updatePolicyUI() {
    // Swaps only the checkbox image. policyCheck itself is read by the submit check.
    setImageResByResId(R.id.reg_policy_img, policyCheck ? R.drawable.rb_selected_white : R.drawable.rb_blank_white);
  }

  @Override
  public String getBizType() {
    return "1";
  }

  /**
   * 根据用户选择国家，更新UI
   */
  @Override
  protected void updateUIWithCountryInfo() {
    // The superclass update runs first. With a country set, the note is shown, the icon URL is
    // loaded through Glide, the name is written and CHANGE replaces the select arrow; without one,
    // the arrow is shown and CHANGE is hidden.
    super.updateUIWithCountryInfo();
    if (country != null) {
      showViewById(R.id.note_txt);
      Glide.with(this).load(country.optString("icon")).into(countryImg);
      addTextViewByIdAndStr(R.id.country1_txt, country.optString("name"));
      showViewById(R.id.change_country_txt);
      hideViewId(R.id.select_country_img, true);
    } else {
      showViewById(R.id.select_country_img);
      hideViewId(R.id.change_country_txt, true);
    }
  }

  private void updateRegBtnState(boolean flag) {
    // Changes only the background. The button stays clickable, and onClick runs its own checks, so
    // tapping a dimmed button still shows the matching alert.
    regSubmitBtn.setBackgroundResource(
      flag ? R.drawable.round_corner_shade_black_style : R.drawable.round_corner_shade_useless_style);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.ll_eye://密碼顯示或隱藏
        showPassword();
        break;
      case R.id.ll_clear:
        // Clearing fires the account watcher with empty text, which marks the account empty and
        // dims the button. The field is then refocused and the keyboard opened.
        accountEt.setText("");
        accountEt.setFocusable(true);
        accountEt.setFocusableInTouchMode(true);
        accountEt.requestFocus();
        KeyboardUtils.showKeyboard(accountEt);
        clearIv.setVisibility(View.INVISIBLE);
        break;
      case R.id.ll_change_account://改变登陆类型
        // Flips between email and phone entry: it logs the choice and switches the toggle label,
        // the hint and the input type (email text or the numeric class).
        accountEt.setFocusable(true);
        accountEt.setFocusableInTouchMode(true);
        accountEt.requestFocus();
        isAccountEmail = !isAccountEmail;
        if (isAccountEmail) {
          JSONObject changeObj = null;
          try {
            changeObj = new JSONObject();
            changeObj.put("RegistrationFillConvertButton_ButtonName", "Email");
            SensorsDataAPI.sharedInstance(ThirdRegT.this).track("RegistrationFillConvertButton", changeObj);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          accountChangeTv.setText(getResources().getString(R.string.mobile_phone_txt));
          accountEt.setHint(gl("Account：Email address",
            "Compte: adresse mail"));
          accountEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        } else {
          try {
            JSONObject changeObj = new JSONObject();
            changeObj.put("RegistrationFillConvertButton_ButtonName", "MobilePhone");
            SensorsDataAPI.sharedInstance(ThirdRegT.this).track("RegistrationFillConvertButton", changeObj);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          accountChangeTv.setText(getResources().getString(R.string.reg_email_txt));
          accountEt.setHint(gl("Account：Mobile phone number",
            "Compte: numéro de téléphone"));
          accountEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
          // The field is cleared after the input type changes, which fires the watcher with empty
          // text and leaves isAccountValid at its previous value.
          accountEt.setText("");
        accountNoteTv.setVisibility(View.GONE);
        // The keyboard is hidden and shown again so it reopens for the new input type.
        KeyboardUtils.hideKeyboard(accountEt);
        KeyboardUtils.showKeyboard(accountEt);
        break;
      case R.id.reg_policy_img: // 政策
        this.policyCheck = !this.policyCheck;
        updatePolicyUI();
        break;
      case R.id.reg_fetch_code_btn: // 获取验证码
        // The inherited handler reads the account text from the field it is given.
        getCheckCode(accountEt);
        break;
      case R.id.reg_select_country_layout:// 下拉选择国家
        // On pick, the country is stored and the UI refreshed. Only a phone-style account, one
        // without '@', is re-checked, because email checks do not depend on the country. Unlike
        // the dialog path, this choice is not written to preferences.
        countryPicker = new CountryPicker(this, new CountryPicker.CountryPickListener() {
          @Override
          public void onCountryPicked(JSONObject country) {
            ThirdRegT.this.country = country;
            updateUIWithCountryInfo();
            String phoneRegex = getPhoneRegex("phoneRegex");
            if (StringUtils.isNotEmpty(etTxt(accountEt)) && !etTxt(accountEt).contains("@")) {
              isAccountValid = CheckInputUtil.isMatch(phoneRegex, etTxt(accountEt));
            }
            updateRegBtnState(!isAccountEmpty && !isPwdEmpty && isPwdValid && isAccountValid);
          }
        });
        int[] location = new int[2];
        showPopViewDown.getLocationOnScreen(location);
        // The dropdown opens under showPopView, shifted to the on-screen x position of the country
        // row.
        countryPicker.showAsDropDown(showPopView, location[0], 0);
        break;
      case R.id.select_country_layout:// 弹出选择国家
      case R.id.select_country_img:// 选择国家
        SensorsDataAPI.sharedInstance(ThirdRegT.this).track("RegistrationChooseCountry");
        // 选择国家
        doSensorsTask("CHANGE");
        // The dialog opens only while the context is valid and a country list exists; otherwise
        // the click does nothing beyond analytics.
        if(isValidContext(this)) {
          if (!AppUtil.isNull(countrys)) {

            final DialogSelectCountry countryDialog = new DialogSelectCountry(this,
              this.country,
              countrys, new DialogSelectCountry.setCountryListener() {
              @Override
              public void setCountry(JSONObject country) {
                // Saves the country's default locale and its id to preferences, refreshes the UI,
                // then recomputes all four flags with the same rules as the watchers.
                ThirdRegT.this.country = country;
                setSp("SP_APP_LANGUAGE", country.optString("defaultLocale"));
                setSp("SP_SELECT_COUNTRY", "" + ThirdRegT.this.country.optLong("id"));
                updateUIWithCountryInfo();
                isAccountEmpty = StringUtils.isEmpty(etTxt(accountEt));
                isPwdEmpty = StringUtils.isEmpty(etTxt(confirmPwdEt));
                String phoneRegex = getPhoneRegex("phoneRegex");

                if (StringUtils.isNotEmpty(etTxt(confirmPwdEt))) {
                  isPwdValid = 20 >= etTxt(confirmPwdEt).length() && etTxt(confirmPwdEt).length() >= 6;
                }
                if (StringUtils.isNotEmpty(etTxt(accountEt))) {
                  if (etTxt(accountEt).contains("@")) {
                    isAccountValid = CheckInputUtil.checkEmail(etTxt(accountEt));
                  } else {
                    isAccountValid = CheckInputUtil.isMatch(phoneRegex, etTxt(accountEt));
                  }
                }
                updateRegBtnState(!isAccountEmpty && !isPwdEmpty && isPwdValid
                  && isAccountValid);
                // In phone mode, the inline note is rewritten with the new country's example. Its
                // visibility is left as it was.
                if (!isAccountEmail) {
                  String phoneExample = getPhoneRegex("phoneExample");
                  String phoneDes =
                    gl("Please enter a validate Mobile Phone", "s'il vous plaît entrer un téléphone portable valable") + "(" +
                      gl("Phone Example ", "Numéro de téléphone ") + phoneExample + ")";
                  accountNoteTv.setText(phoneDes);
                }
              }
            });
            countryDialog.show();
            countryDialog.setDefaultCountry();
          }
        }
        break;
      case R.id.reg_submit_btn: // 注册
        SensorsDataAPI.sharedInstance(ThirdRegT.this).track("RegistrationCreateAccount");
        // Checks run in this order: a country is chosen, the account is non-empty, the account is
        // valid, the password is non-empty, the password rule holds, and the policy is agreed. The
        // first failure shows an alert and stops. Every failure except the policy one also logs a
        // Failure event with request false. Only when all checks pass is the keyboard hidden and
        // the task started.
        if (this.country != null && this.country.optLong("id") > 0) {
          if (etIsNull(accountEt)) {//如果帐号为空
            doSensorsRegTask(this.country.optString("name"), "", etTxt(confirmPwdEt).length(), "Failure", false);
            showAlert(gl("Please enter phone number or email to create a new account",
              "S’il vous plaît entrer le numéro de téléphone ou une adresse mail pour ouvrir une session"));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
          }
          doSensorsTask("CREATEACCOUNT");
          String phoneExample = getPhoneRegex("phoneExample");
          // Uses the flag kept by the watchers and country callbacks rather than checking the text
          // again here.
          if (!isAccountValid) {
            doSensorsRegTask(this.country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);

            String phoneDes = "";
            if (isAccountEmail) {
              phoneDes = gl("Please enter a valid Email.(e.g.xxxxxxx@gmail.com)",
                "S'il vous plaît, entrez une adresse mail valide.(Exemple.xxxxxxx@gmail.com)");
            } else {
              phoneDes = String.format("%s(%s)",
                gl("Please enter a validate Mobile Phone", "s'il vous plaît entrer un téléphone portable valable")
                , gl("Phone Example ", "Numéro de téléphone ") + phoneExample);
            }
            showAlert(phoneDes);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
          }
          if (etIsNull(confirmPwdEt)) {
            doSensorsRegTask(this.country.optString("name"), etTxt(accountEt), 0, "Failure", false);
            showAlert(gl("Please enter password", "Entrer le mot de passe"));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
          }
          //判断密码的长度
          if (!(etTxt(confirmPwdEt).length() >= 6 && CheckInputUtil.validatePassword(etTxt(confirmPwdEt)))) {
            doSensorsRegTask(this.country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);
            showAlert(getResources().getString(R.string.password_wrong_txt));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
          }
          if (!policyCheck) {
            showAlert(gl("Please check policy detail",
              "Vérifier les détails de la politique, s'il vous plaît"));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
          }
          hideKb();
          doTask();
        } else {
          doSensorsRegTask("", etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", false);
          showAlert(gl("Please select your country", "Sélectionnez votre pays s'il vous plaît"));
        }
        break;
      case R.id.navi_right_txt:// 跳过
        // Looks for a country whose value.code equals the device locale's country code. A match
        // saves its id and goes to main. Otherwise a country already selected is saved and used,
        // and with none the country chooser opens.
        SensorsDataAPI.sharedInstance(ThirdRegT.this).track("RegistrationSkip");
        doSensorsTask("SKIP");
        boolean existCurCountry = false;
        for (int i = 0;countrys != null && i < countrys.length();i++) {
          JSONObject jsonCountry = countrys.optJSONObject(i);
          if (jsonCountry.optJSONObject("value").optString("code").equals(getResources().getConfiguration().locale.getCountry())) {
            existCurCountry = true;
            setSp("SP_SELECT_COUNTRY", jsonCountry.optJSONObject("value").optLong("id") + "");
            break;
          }
        }

        if(existCurCountry) {
          goMain();
        }else{
          if (this.country == null) {
            open(ChooseCountryT.class, true);
          } else {
            setSp("SP_SELECT_COUNTRY", this.country.optLong("id") + "");
            goMain();
          }
        }
        break;
      case R.id.reg_policy_txt:
      case R.id.ll_service_content://点击查看政策
        SensorsDataAPI.sharedInstance(ThirdRegT.this).track("RegistrationTOS");
        // Opens the agreement URL from base data in the web view screen, with a title and moreType
        // 3.
        Map<String, Object> param = new HashMap<>();
        param.put("title", gl("Policy", "Politiques"));
        param.put("url", App.INSTANCE.getBaseData().optString("agreementShowUrl"));
        param.put("moreType", 3);
        open(WebViewT.class, param);
        break;
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  // 注册页按钮点击统计
  private void doSensorsTask(String name) {
    // put is called on a fresh object with simple values; the catch exists because put declares
    // JSONException.
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("RegistrationpageButtonClick_ButtonName", name);
      SensorsDataAPI.sharedInstance(this).track("RegistrationpageButtonClick", jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Logs one registration attempt: the country name, the raw account text, the password length but
   * not the password, a result label, and whether a server request was made. Local check failures
   * pass false; taskDone passes true.
   */
  private void doSensorsRegTask(String country, String account, int passwordLength,
                                String result, boolean request) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("RegistrationButtonClick_Country", country);
      jsonObject.put("RegistrationButtonClick_Account", account);
      jsonObject.put("RegistrationButtonClick_PasswordLength", passwordLength);
      jsonObject.put("RegistrationButtonClick_Result", result);
      jsonObject.put("RegistrationButtonClick_request", request);
      SensorsDataAPI.sharedInstance(this).track("RegistrationButtonClick", jsonObject);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void showAlert(String msg) {
    // A message dialog with a single OK button whose listener only records the click; closing is
    // left to the dialog's default button behaviour.
    new AlertDialog
      .Builder(INSTANCE)
      .setMessage(msg)
      .setPositiveButton(id2String(R.string.ok_txt), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }
      })
      .show();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (countryPicker != null) {
      countryPicker.dismiss();
      countryPicker = null;
    }
  }

  @Override
  public HttpResult doTask(int id, Object... params) throws Exception {
    // Task 0 sends the activation with the area code, the current account and password text, the
    // SNSRegUserId extra, the channel meta-data, the stored referrer and invite code, and a
    // trailing empty string. Any other id goes to the superclass.
    switch (id) {
      case 0: // 激活
        return HttpService.activeAccount(
          getAreaCode(),
          etTxt(accountEt),
          etTxt(confirmPwdEt),
          getIntentString("SNSRegUserId"),
          AppService.getAppMetaData(INSTANCE, "UMENG_CHANNEL"),
          getSp("SP_REFERRER", ""),
          getSp("SP_INVITE_CODE", ""),
          "");

    }
    return super.doTask(id, params);
  }

  @Override
  public void taskDone(int id, HttpResult hr) {
    switch (id) {
      case 0: // 激活
        if (hr == null) {
          doSensorsRegTask(country != null ? country.optString("name") : "", etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);
          toast(DEFAULT_HTTP_ERROR);
          return;
        }
        if (hr.isSuccess()) {
          // The payload is a JSON string. Its id field becomes the analytics login id, so a
          // missing id would log in as "0".
          JSONObject info = AppUtil.toJsonObject((String) hr.payload);
          toast(gl("Success", "Succès"));
          doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Succeed", true);
          SensorsDataAPI.sharedInstance(this)
            .login(info.optLong("id") + "");
          String registrationID = JPushInterface.getRegistrationID(this);
          if (StringUtils.isNotBlank(registrationID))
            SensorsDataAPI.sharedInstance().profilePushId("jgId", registrationID);
          userLoginCallback(etTxt(accountEt), etTxt(confirmPwdEt), (String) hr.payload, false);
          Map<String, Object> map = new HashMap<>();
          map.put("customPageName", "Register_StepProfile");
          if (StringUtils.isNotBlank(getIntentString("SSDKUser"))) {
            map.put("SSDKUser", getIntentString("SSDKUser"));
          }
          // 转到偏好设置
          if (getIntentBoolean("backWhenFinish")) {
            goBack();
          } else {
            if (App.getInstance().getBaseData().optBoolean("showFavoriteCategorys")) {
              open(RegMyPreferencesT.class, true);
            } else {
              App.gHomeData = null;
              goMain();
            }
          }
          // Removes this screen from the task manager's named list when it is registered there.
          if(tTaskManager.containsName("ThirdRegT")) {
            tTaskManager.removeActivity("ThirdRegT");
          }
        } else {
          doSensorsRegTask(country.optString("name"), etTxt(accountEt), etTxt(confirmPwdEt).length(), "Failure", true);
          toast(hr.returnMsg);
        }
        break;
    }
    super.taskDone(id, hr);
  }

  /**
   * 展示密码
   */
  private void showPassword() {
    // Toggles between visible and hidden password input types. The typeface is reset to DEFAULT
    // because setInputType can switch password fields to a monospace face. The cursor goes to the
    // trimmed length, so for "ab12  " it lands at 4, before the trailing spaces.
    isShowPassword = !isShowPassword;
    confirmPwdEt.setInputType(isShowPassword ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT :
      InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    confirmPwdEt.setTypeface(Typeface.DEFAULT);
    IconicsDrawable faOpenColor = new IconicsDrawable(this).icon(EcIconics.kuu_md_eyeon)
      .colorRes(R.color.color_af)
      .sizeDp(24);
    IconicsDrawable faCloseColor = new IconicsDrawable(this).icon(EcIconics.kuu_md_eyeoff)
      .colorRes(R.color.color_af)
      .sizeDp(24);
    eyeImgBtn.setImageDrawable(isShowPassword ? faOpenColor:faCloseColor);
    confirmPwdEt.setSelection(etTxt(confirmPwdEt).trim().length());
  }

  /**
   * 物理返回按键
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key is always consumed, with the same choice as the header arrow. Other keys pass
    // to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (!isValidContext(this)) {
        goBack();
        return true;
      }
      showExitDialog();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void showExitDialog() {
    // Confirm sits on the negative button and leaves the screen; Cancel sits on the positive
    // button and only dismisses. Buttons are restyled after show() because getButton returns them
    // only once the dialog is built: Cancel is bold orange and Confirm bold grey.
    AlertDialog alertDialog = new AlertDialog
      .Builder(INSTANCE)
      .setMessage(getString(R.string.alter_third_sign_content))
      .setNegativeButton(getString(R.string.confirm_txt), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          goBack();
          SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }
      })
      .setPositiveButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {

          dialogInterface.dismiss();
          SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
        }
      })
      .create();
    alertDialog.show();
    Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
    initViewFont(button);
    button.getPaint().setFakeBoldText(true);
    button.setTextColor(getResources().getColor(R.color.orange));

    Button button_ = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
    initViewFont(button_);
    button_.getPaint().setFakeBoldText(true);
    button_.setTextColor(getResources().getColor(R.color.color_af));
  }

  @Override
  public String getScreenUrl() {
    return "";
  }

  @Override
  public JSONObject getTrackProperties() throws JSONException {
    JSONObject properties = new JSONObject();
    properties.put("$screen_name", "Reg");
    return properties;
  }
}
