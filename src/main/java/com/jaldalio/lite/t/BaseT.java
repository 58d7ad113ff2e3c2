package com.jaldalio.lite.t;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.AppCc;
import com.android.AppT;
import com.android.http.HttpResult;
import com.android.util.ActivityTaskManager;
import com.android.util.AppUtil;
import com.android.util.SensorsUtil;
import com.android.util.SimpleOperation;
import com.android.util.TaskDelegate;
import com.android.util.ToastUtil;
import com.android.widgets.DialogProgress;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.assist.SuperPerksActivity;
import com.jaldalio.lite.t.m0.FeedBackDT;
import com.jaldalio.lite.t.m0.FlashSaleT;
import com.jaldalio.lite.t.m0.HomeActivityFloorT;
import com.jaldalio.lite.t.m0.LowPriceProductListT;
import com.jaldalio.lite.t.m0.ProductDTNew;
import com.jaldalio.lite.t.m0.SearchResultT;
import com.jaldalio.lite.t.m0.StoreDT;
import com.jaldalio.lite.t.m3.AddressLT;
import com.jaldalio.lite.t.m3.CartOrderDetail;
import com.jaldalio.lite.t.m3.CouponLT;
import com.jaldalio.lite.t.m3.MyOrderLT;
import com.jaldalio.lite.t.pay.PayOrderT;
import com.jaldalio.lite.t.sub.WebViewActivity;
import com.jaldalio.lite.t.user.InputInviteCodeT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.jaldalio.lite.t.user.RegMyPreferencesT;
import com.jaldalio.lite.t.util.TimeCountForNoHandler;
import com.jaldalio.lite.ui.MainActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every screen: network tasks (executeWeb → doTask off the UI thread → taskDone), the
 * SharedPreferences store, navigation (open, goMain, product detail, web pages, native "banner"
 * targets, deep links and pushes), the login session, the navigation header and small view
 * helpers.
 */
public class BaseT extends SupportActivity implements TaskDelegate, AppT, View.OnClickListener {

    /**
     * Shared fallback message shown when a request returns no result.
     */
    public static String DEFAULT_HTTP_ERROR = "Http Error, Please try again!";

    private static final int REQUEST_PERMISSIONS = 0x7f01;
    private static final String[][] LANGUAGES = {{"en", "English"}, {"fr", "Français"}};

    /**
     * One count shared by the screens that offer account recommendations; it exists only for a
     * signed-in user.
     */
    private static TimeCountForNoHandler recommendTimeCount;

    public BaseT INSTANCE = this;
    public ActivityTaskManager tTaskManager = ActivityTaskManager.getInstance();
    public RxPermissions rxPermissions = new RxPermissions();
    public SystemBarTintManager tintManager;
    /**
     * Set by screens (and their fragments) while a request of theirs runs; taskDone clears it.
     */
    public boolean taskRunning;

    private DialogProgress progressDialog;
    private PublishSubject<Boolean> permissionSubject;
    /** The result registry's request codes (past 16 bits) by the 16-bit code the screen was started with. */
    private final SparseIntArray registryCodes = new SparseIntArray();

    /**
     * The activity result registry (through which the Facebook SDK starts its screens) hands out codes past 16 bits,
     * which the served fragment library (1.2.5, where the SDK asks for 1.3) refuses: the screen starts with the low
     * 16 bits and its result goes back to the registry under the registry's code.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (requestCode > 0xffff) {
            registryCodes.put(requestCode & 0xffff, requestCode);
        }
        super.startActivityForResult(intent, requestCode > 0xffff ? requestCode & 0xffff : requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int registryCode = registryCodes.get(requestCode, -1);
        registryCodes.delete(requestCode);
        if (registryCode == -1 || !getActivityResultRegistry().dispatchResult(registryCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tTaskManager.putActivity(this);
        initLanguage2();
        tintManager = new SystemBarTintManager(this);
        if (isNeedLoadStatusBar()) {
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(setStatusColorId());
        }
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        tTaskManager.removeActivity(this);
        super.onDestroy();
    }

    protected boolean isNeedLoadStatusBar() {
        return true;
    }

    protected int setStatusColorId() {
        return R.color.white;
    }

    protected void loadMenuIcons() {
    }

    //=============================网络任务========================

    /**
     * A null progressText runs the task without the progress dialog. With no network only a toast
     * is shown and no task is started.
     */
    public void executeWeb(int taskId, String progressText, Object... params) {
        if (!isNetOk()) {
            toast(NET_WORK_UNABLE);
            return;
        }
        SimpleOperation.execute(this, this, taskId, progressText, params == null ? new Object[0] : params);
    }

    /**
     * Runs the task without the progress dialog.
     */
    public void executeWeb(int taskId, Object... params) {
        executeWeb(taskId, null, params);
    }

    /**
     * Runs the task even without network, for polling that must keep going; the failure arrives
     * as a null result.
     */
    public void executeWeb2(int taskId, Object... params) {
        SimpleOperation.execute(this, this, taskId, null, params == null ? new Object[0] : params);
    }

    /**
     * Runs a web task with the default progress text.
     */
    public void doTask(int taskId) {
        executeWeb(taskId, DEFAULT_TASK_TEXT);
    }

    /**
     * Screens with a single request run it as task 0.
     */
    public void doTask() {
        doTask(0);
    }

    @Override
    public HttpResult doTask(int taskId, Object... params) throws Exception {
        return null;
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        taskRunning = false;
    }

    /**
     * Asks the screen to reload what it shows (e.g. a message list for a message type).
     */
    public void refreshData(Object... params) {
    }

    /**
     * EventBus text events; a screen that registers receives them by overriding this with
     * {@literal @}Subscribe.
     */
    public void onEvent(String msg) {
    }

    public void showDialog() {
        if (!isValidContext(this)) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new DialogProgress(this, "");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    public void closeDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public boolean isNetOk() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isValidContext(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    //=============================启动参数========================

    /**
     * The launch extra as text: "" when missing, other extra types as their text.
     */
    public String getIntentString(String key) {
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public int getIntentInt(String key) {
        return NumberUtils.toInt(getIntentString(key));
    }

    public long getIntentLong(String key) {
        return NumberUtils.toLong(getIntentString(key));
    }

    public boolean getIntentBoolean(String key) {
        return Boolean.parseBoolean(getIntentString(key));
    }

    //=============================存储========================

    public String getSp(String key, String defValue) {
        return AppCc.getSp(key, defValue);
    }

    public boolean getSp(String key, boolean defValue) {
        return AppCc.getSp(key, defValue);
    }

    public int getSp(String key, int defValue) {
        return AppCc.getSp(key, defValue);
    }

    public long getLongSp(String key, long defValue) {
        return AppCc.getSp(key, defValue);
    }

    public void setSp(String key, String value) {
        AppCc.setSp(key, value);
    }

    public void setSp(String key, boolean value) {
        AppCc.setSp(key, value);
    }

    public void setSp(String key, int value) {
        AppCc.setSp(key, value);
    }

    public void setSp(String key, long value) {
        AppCc.setSp(key, value);
    }

    public void removeSp(String key) {
        AppCc.removeSp(key);
    }

    //=============================数据========================

    public boolean isLogin() {
        return App.isLogin();
    }

    public JSONArray gDatas4Base(String key) {
        return App.getInstance().getBaseDatasByKey(key);
    }

    /**
     * The "value" of the entry of base-data list key whose "key" is id, as text (an object value
     * comes back as its JSON); "" when there is none.
     */
    public String getBaseDataValue(String key, long id) {
        JSONArray datas = gDatas4Base(key);
        for (int i = 0; datas != null && i < datas.length(); i++) {
            JSONObject each = datas.optJSONObject(i);
            if (each != null && each.optLong("key") == id) {
                return each.optString("value");
            }
        }
        return "";
    }

    /**
     * The country (the "value" object) whose id is countryId, from base data or else the bundled
     * country list; the first country when none matches.
     */
    public JSONObject getDefaultCountry(String countryId) {
        JSONArray countrys = gDatas4Base("countrys");
        if (AppUtil.isNull(countrys)) {
            countrys = AppUtil.toJsonObject(id2String(R.string.country_json)).optJSONArray("countrys");
        }
        JSONObject first = null;
        for (int i = 0; countrys != null && i < countrys.length(); i++) {
            JSONObject each = countrys.optJSONObject(i);
            JSONObject value = each == null ? null : each.optJSONObject("value");
            if (value == null) {
                continue;
            }
            if (first == null) {
                first = value;
            }
            if (StringUtils.equals(countryId, value.optString("id"))) {
                return value;
            }
        }
        return first == null ? new JSONObject() : first;
    }

    /**
     * The default app language of the country, e.g. "fr" for Côte d'Ivoire.
     */
    public String getCountryLanguage(String countryId) {
        return getDefaultCountry(countryId).optString("defaultLocale", "en");
    }

    public String getCountryIcon() {
        return getSp("SP_COUNTRY_FLAG_URL", "");
    }

    public JSONObject getCopywritingData() {
        return App.getInstance().getCopywritingData();
    }

    public JSONObject getPageStructureData() {
        return App.getInstance().getPageStructureData();
    }

    public JSONObject getMyJaldalioData() {
        return AppUtil.toJsonObject(getSp("SP_MY_JALDALIO_CACHE_DATAS", ""));
    }

    public JSONObject getUserGuideData() {
        return AppUtil.toJsonObject(getSp("SP_USER_GUIDE_CACHE_DATAS", ""));
    }

    /**
     * The native guides show while the server reports the device as new (within 24 hours).
     */
    public boolean isShowNativeUserGuide(JSONObject guideData) {
        return !AppUtil.isNull(guideData) && guideData.optBoolean("isNewDevice");
    }

    public String getFocusHintKey(int flag) {
        return "SP_FOCUS_HINT_" + flag;
    }

    public String gl(String en, String fr) {
        return App.getInstance().gl(en, fr);
    }

    public int gl(int enResId, int frResId) {
        return "fr".equals(getSp("SP_APP_LANGUAGE", "en")) ? frResId : enResId;
    }

    public boolean isEn() {
        return "en".equals(getSp("SP_APP_LANGUAGE", "en"));
    }

    public boolean isLow() {
        return "low_resolution_mode".equals(getSp("SP_APP_VIEW_MODE", ""));
    }

    /**
     * The display name of the app language, e.g. "Français" for fr.
     */
    public String getCurrentLanguage() {
        String code = getSp("SP_APP_LANGUAGE", "en");
        for (String[] language : LANGUAGES) {
            if (language[0].equals(code)) {
                return language[1];
            }
        }
        return LANGUAGES[0][1];
    }

    /**
     * Applies the SP_APP_LANGUAGE locale to this screen's and the application's resources.
     */
    public void initLanguage2() {
        // The app language with the phone's own country (IntroOldT matches the country list on it).
        Locale locale = new Locale(getSp("SP_APP_LANGUAGE", "en"), Locale.getDefault().getCountry());
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        if (App.getInstance() != null) {
            App.getInstance().getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /**
     * The shared recommendation count (30 s on a screen), or null when nobody is signed in.
     */
    public TimeCountForNoHandler getTimeCountForNoHandler() {
        if (!isLogin()) {
            return null;
        }
        if (recommendTimeCount == null) {
            recommendTimeCount = new TimeCountForNoHandler(30 * 1000L);
        }
        return recommendTimeCount;
    }

    /**
     * Screens tell when they can show a popup (while visible); leaving one stops the
     * recommendation count, which the next screen starts again.
     */
    public void setIsShowDialog(boolean show) {
        if (!show && recommendTimeCount != null) {
            recommendTimeCount.cancel();
        }
    }

    //=============================JSON========================

    public void addKeyValue2JsonObject(JSONObject object, String key, Object value) {
        AppUtil.addKeyValue2JsonObject(object, key, value);
    }

    /**
     * The list as JSON array text, as the cart requests send it.
     */
    public String list2JSON(List<JSONObject> list) {
        return AppUtil.listToJsonArray(list).toString();
    }

    /**
     * The map as a JSON object text, e.g. {"12":3}.
     */
    public String map2String(Map<Long, Long> map) {
        return mapToJson(map);
    }

    public String map2String2(Map<Long, String> map) {
        return mapToJson(map);
    }

    private String mapToJson(Map<Long, ?> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<Long, ?> entry : map.entrySet()) {
                addKeyValue2JsonObject(object, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return object.toString();
    }

    /**
     * Copies every key of source into target, replacing the keys target already has.
     */
    public void mergeJSONData(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            addKeyValue2JsonObject(target, key, source.opt(key));
        }
    }

    //=============================文本========================

    public String id2String(int resId) {
        return getResources().getString(resId);
    }

    public int getDimen(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    public View inflateView(int layoutId) {
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    public String etTxt(EditText et) {
        return et.getText().toString().trim();
    }

    public boolean etIsNull(EditText et) {
        return StringUtils.isBlank(etTxt(et));
    }

    public String tvTxt(TextView tv) {
        return tv.getText().toString().trim();
    }

    public String tvTxt(int id) {
        return tvTxt((TextView) findViewById(id));
    }

    public boolean tvIsNull(TextView tv) {
        return StringUtils.isBlank(tvTxt(tv));
    }

    public void addTextViewByIdAndStr(int id, String text) {
        addTextViewByStr((TextView) findViewById(id), text);
    }

    public void addTextViewByIdAndStr(View parent, int id, String text) {
        addTextViewByStr((TextView) parent.findViewById(id), text);
    }

    public void addTextViewByIdAndStr(Map<Integer, String> texts) {
        for (Map.Entry<Integer, String> entry : texts.entrySet()) {
            addTextViewByIdAndStr(entry.getKey(), entry.getValue());
        }
    }

    public void addTextViewByIdAndStr(View parent, Map<Integer, String> texts) {
        for (Map.Entry<Integer, String> entry : texts.entrySet()) {
            addTextViewByIdAndStr(parent, entry.getKey(), entry.getValue());
        }
    }

    public void addTextViewByStr(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text);
        }
    }

    public void addTextByIdWithStringId(int id, int resId) {
        addTextViewByIdAndStr(id, id2String(resId));
    }

    public void addTextViewWithStringId(TextView tv, int resId) {
        addTextViewByStr(tv, id2String(resId));
    }

    public void addTextViewWithStringId(View parent, int textViewId, int resId) {
        addTextViewWithStringId((TextView) parent.findViewById(textViewId), resId);
    }

    /**
     * Blank text hides the view; any other text is shown.
     */
    public void updateContent(TextView tv, String text) {
        if (StringUtils.isBlank(text)) {
            hideView(tv, true);
        } else {
            showView(tv);
            tv.setText(text);
        }
    }

    /**
     * Amounts with thousands separators and two decimals, e.g. 1234.5 gives "1,234.50".
     */
    public String showMoney(double amount) {
        return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
    }

    public String showMoney(String amount) {
        return showMoney(NumberUtils.toDouble(amount));
    }

    public String showDistance(double km) {
        return String.format(Locale.ENGLISH, "%.2f", km);
    }

    public void initViewFont(View view) {
        AppUtil.initViewFont(view);
    }

    public void initTextFont(int id) {
        initViewFont(findViewById(id));
    }

    public void initTextFont(View parent, int id) {
        initViewFont(parent.findViewById(id));
    }

    public void initBtnFont(int id) {
        initTextFont(id);
    }

    /**
     * show=true displays the password as plain text; the cursor stays at the end.
     */
    public void pwdETShow(EditText et, boolean show) {
        et.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        et.setSelection(et.getText().length());
    }

    //=============================视图========================

    /**
     * gone=true removes the view from the layout; false keeps its space (INVISIBLE).
     */
    public void hideView(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        }
    }

    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideViewId(int id, boolean gone) {
        hideView(findViewById(id), gone);
    }

    public void showViewById(int id) {
        showView(findViewById(id));
    }

    public void hideViewWithHeaderById(View header, int id, boolean gone) {
        hideView(header.findViewById(id), gone);
    }

    public void showViewWithHeaderById(View header, int id) {
        showView(header.findViewById(id));
    }

    public void setImageResByResId(int id, int resId) {
        ((ImageView) findViewById(id)).setImageResource(resId);
    }

    public void addClickListener(int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void addClickListener(View parent, int... ids) {
        for (int id : ids) {
            parent.findViewById(id).setOnClickListener(this);
        }
    }

    public void hideKb() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void hideKeyboard() {
        hideKb();
    }

    public void displayGifWithGlide(Context context, ImageView view, String url) {
        if (isLoadable(context) && view != null) {
            Glide.with(context).load(url).into(view);
        }
    }

    public void displayGifWithPlaceholderGlide(Context context, ImageView view, String url, int placeholder) {
        if (isLoadable(context) && view != null) {
            Glide.with(context).load(url).placeholder(placeholder).into(view);
        }
    }

    private boolean isLoadable(Context context) {
        return !(context instanceof Activity) || isValidContext((Activity) context);
    }

    public boolean isGif(String url) {
        return StringUtils.substringBefore(StringUtils.defaultString(url), "?").toLowerCase(Locale.ENGLISH).endsWith(".gif");
    }

    /**
     * Shows an image stored on this device (the cached tab icons) by its path.
     */
    public void displayGifWithGlide3(Context context, ImageView view, String path) {
        if (isLoadable(context) && view != null) {
            Glide.with(context).load(new File(path)).into(view);
        }
    }

    public void loadAndShowGif(Context context, ImageView view, String url) {
        displayGifWithGlide(context, view, url);
    }

    /**
     * Slides the tip card down into place from above the screen.
     */
    public void openAnimator(View card) {
        showView(card);
        card.setTranslationX(0);
        ObjectAnimator.ofFloat(card, "translationY", -card.getResources().getDisplayMetrics().heightPixels / 4f, 0).setDuration(300).start();
    }

    public void startLeftAnimator(View card) {
        slideOut(card, -card.getResources().getDisplayMetrics().widthPixels);
    }

    public void startRightAnimator(View card) {
        slideOut(card, card.getResources().getDisplayMetrics().widthPixels);
    }

    private void slideOut(final View card, float toX) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(card, "translationX", 0, toX).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView(card, true);
                card.setTranslationX(0);
            }
        });
        animator.start();
    }

    public void toast(String msg) {
        ToastUtil.customToast(this, msg);
    }

    public void toast2(String msg, int line) {
        if (StringUtils.isNotBlank(msg)) {
            ToastUtil.customToast2(this, msg, line);
        }
    }

    public void toastLong(String msg) {
        if (StringUtils.isNotBlank(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    public void alert(String msg) {
        showAlert(msg, null, false);
    }

    public void alertWithCancel(String msg, DialogInterface.OnClickListener okListener) {
        showAlert(msg, okListener, true);
    }

    public void showCommonAlert(CharSequence msg) {
        showAlert(msg, null, false);
    }

    public void showConfirmAlert(String msg) {
        showAlert(msg, null, false);
    }

    public void showCommonAlertWithListener(String msg, DialogInterface.OnClickListener okListener) {
        showAlert(msg, okListener, true);
    }

    /**
     * The message must be confirmed: no cancel button and no dismissing by back.
     */
    public void showCommonAlertWithListener2(String msg, DialogInterface.OnClickListener okListener) {
        showAlert(msg, okListener, false).setCancelable(false);
    }

    /**
     * A must-confirm message whose button reads okText.
     */
    public void showCommonAlertWithCustomBtn2(String msg, String okText, DialogInterface.OnClickListener okListener) {
        showAlert(msg, okText, okListener, false).setCancelable(false);
    }

    private AlertDialog showAlert(CharSequence msg, DialogInterface.OnClickListener okListener, boolean withCancel) {
        return showAlert(msg, id2String(R.string.ok_txt), okListener, withCancel);
    }

    private AlertDialog showAlert(CharSequence msg, String okText, DialogInterface.OnClickListener okListener, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(okText, okListener);
        if (withCancel) {
            builder.setNegativeButton(id2String(R.string.cancel_txt), null);
        }
        AlertDialog dialog = builder.create();
        if (isValidContext(this)) {
            dialog.show();
        }
        return dialog;
    }

    public void putTextIntoClip(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    //=============================导航栏========================

    /**
     * Wires the shared header: the left area goes back, the right area calls onNaviRightClick.
     */
    protected void initNaviHeadView() {
        View left = findViewById(R.id.navi_left_layout);
        if (left != null) {
            left.setOnClickListener(this);
        }
        View right = findViewById(R.id.navi_right_layout);
        if (right != null) {
            right.setOnClickListener(this);
        }
        initViewFont(findViewById(R.id.navi_title_txt));
    }

    public void onNaviLeftClick(View v) {
        goBack();
    }

    public void onNaviRightClick(View v) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navi_left_layout) {
            onNaviLeftClick(v);
        } else if (v.getId() == R.id.navi_right_layout) {
            onNaviRightClick(v);
        }
    }

    public void goBack() {
        hideKb();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onBackPressedSupport() {
        goBack();
    }

    /**
     * Closes every screen of the app.
     */
    public void exit() {
        tTaskManager.closeAllActivity();
        finish();
    }

    //=============================页面跳转========================

    public void openTransition() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Null values are skipped. Boxed primitives and String keep their own extra types, other
     * Serializable values stay Serializable, a Bundle value has its extras merged in (its key is
     * ignored), and anything else (JSONObject, Uri...) is stored as its text.
     */
    private Intent intentWith(Class<? extends Activity> clazz, Map<String, ?> data) {
        Intent intent = new Intent(this, clazz);
        if (data == null) {
            return intent;
        }
        for (Map.Entry<String, ?> en : data.entrySet()) {
            Object value = en.getValue();
            if (value == null) {
                continue;
            }
            if (value instanceof Boolean) {
                intent.putExtra(en.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(en.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(en.getKey(), (Long) value);
            } else if (value instanceof String) {
                intent.putExtra(en.getKey(), (String) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(en.getKey(), (Serializable) value);
            } else if (value instanceof Bundle) {
                intent.putExtras((Bundle) value);
            } else {
                intent.putExtra(en.getKey(), String.valueOf(value));
            }
        }
        return intent;
    }

    private Map<String, Object> extra(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    public void open(Class<? extends Activity> clazz) {
        open(clazz, false);
    }

    /**
     * With isClose this screen finishes right after the new one starts.
     */
    public void open(Class<? extends Activity> clazz, boolean isClose) {
        open(clazz, (Map<String, ?>) null, isClose);
    }

    public void open(Class<? extends Activity> clazz, int requestCode) {
        open(clazz, requestCode, (Map<String, ?>) null);
    }

    public void open(Class<? extends Activity> clazz, Map<String, ?> data) {
        open(clazz, data, false);
    }

    public void open(Class<? extends Activity> clazz, Map<String, ?> data, boolean isClose) {
        startActivity(intentWith(clazz, data));
        if (isClose) {
            finish();
        }
        openTransition();
    }

    /**
     * options are the ActivityOptions bundle of a shared-element transition.
     */
    public void open(Class<? extends Activity> clazz, Map<String, ?> data, Bundle options) {
        startActivity(intentWith(clazz, data), options);
    }

    public void open(Class<? extends Activity> clazz, int requestCode, Map<String, ?> data) {
        startActivityForResult(intentWith(clazz, data), requestCode);
        openTransition();
    }

    public void open(Class<? extends Activity> clazz, String key, Object value) {
        open(clazz, extra(key, value), false);
    }

    public void open(Class<? extends Activity> clazz, String key, Object value, boolean isClose) {
        open(clazz, extra(key, value), isClose);
    }

    public void open(Class<? extends Activity> clazz, int requestCode, String key, Object value) {
        open(clazz, requestCode, extra(key, value));
    }

    public void openWithNoAnim(Class<? extends Activity> clazz, int requestCode, Map<String, ?> data) {
        startActivityForResult(intentWith(clazz, data), requestCode);
        overridePendingTransition(0, 0);
    }

    /**
     * Opens with a fade instead of the slide.
     */
    public void alphaOpen(Class<? extends Activity> clazz, boolean isClose) {
        startActivity(new Intent(this, clazz));
        if (isClose) {
            finish();
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    public void goMain() {
        goMain(null);
    }

    /**
     * Brings the home screen back on top of a fresh start (screens above it close) with the given
     * launch extras, and closes this screen.
     */
    private void goMain(Map<String, ?> extras) {
        Intent intent = intentWith(MainActivity.class, extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        openTransition();
    }

    public void goProductDetailTest(Map<String, ?> params) {
        open(ProductDTNew.class, params);
    }

    /**
     * params hold at least "url"; the web screen reads "title", "orderFrom", "isFromPay" and the
     * other page options from them.
     */
    public void openWebView(Map<String, ?> params) {
        open(WebViewActivity.class, params);
    }

    /**
     * Adds pageSource to a web address, e.g. "https://h/p?a=1" with "HomeFloat" gives
     * "https://h/p?a=1&pageSource=HomeFloat".
     */
    public String addPageSource2Url(String url, String source) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        return String.format("%s%spageSource=%s", url, url.contains("?") ? "&" : "?", source);
    }

    /**
     * True when the address (without its query) ends with suffix, e.g. ".js".
     */
    public boolean checkUrlSuffix(String url, String suffix) {
        return url != null && StringUtils.substringBefore(url, "?").endsWith(suffix);
    }

    /**
     * The resized variant of an image address: the size is put before the extension, so
     * "a/b.jpg" with "_152_111" gives "a/b_152_111.jpg". A blank size keeps the original.
     */
    public String getImageUrl(String url, String size) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(size) || url.contains(size)) {
            return StringUtils.defaultString(url);
        }
        int slash = url.lastIndexOf('/');
        int dot = url.lastIndexOf('.');
        if (dot <= slash) {
            return url + size;
        }
        return url.substring(0, dot) + size + url.substring(dot);
    }

    /**
     * A server "banner" target opens its native screen: "bannerSearch?keyWord=dress" the search
     * results, "bannerStore?sellerId=3" a store, "bannerFlashSale" the flash sale,
     * "bannerProduct?productId=9" a product, "bannerCoupon" the coupons, "bannerSuperPerks" the super
     * perks (friends help to get a product for free). The query parameters go
     * along as extras. A positive requestCode opens the screen for a result.
     */
    public void goNativePage(String target, String orderFrom, int requestCode) {
        if (StringUtils.isBlank(target) || !target.startsWith("banner")) {
            return;
        }
        String page = StringUtils.substringBefore(target.substring("banner".length()), "?");
        Uri uri = Uri.parse("banner://" + page + (target.contains("?") ? "?" + StringUtils.substringAfter(target, "?") : ""));
        Map<String, Object> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            params.put(key, uri.getQueryParameter(key));
        }
        params.put("orderFrom", orderFrom);
        Class<? extends Activity> clazz;
        if ("Search".equals(page)) {
            if (params.containsKey("keyWord")) {
                params.put("keyword", params.get("keyWord"));
            }
            clazz = SearchResultT.class;
        } else if ("Store".equals(page)) {
            clazz = StoreDT.class;
        } else if ("FlashSale".equals(page)) {
            clazz = FlashSaleT.class;
        } else if ("Coupon".equals(page)) {
            clazz = CouponLT.class;
        } else if ("SuperPerks".equals(page)) {
            clazz = SuperPerksActivity.class;
        } else if ("Product".equals(page)) {
            params.put("selectedProductId", params.get("productId"));
            params.put("source", orderFrom);
            clazz = ProductDTNew.class;
        } else {
            return;
        }
        if (requestCode > 0) {
            open(clazz, requestCode, params);
        } else {
            open(clazz, params);
        }
    }

    /**
     * Ads and banners: an activity (requestParameter.activityId) opens its floor page, a
     * "banner…" target its native screen, an http(s) target the web page. Without orderFrom the
     * ad's own "orderFrom" is used.
     */
    public void adTapHandler(JSONObject ad) {
        adTapHandler(ad, ad == null ? "" : ad.optString("orderFrom"));
    }

    public void adTapHandler(JSONObject ad, String orderFrom) {
        if (AppUtil.isNull(ad)) {
            return;
        }
        String target = ad.optString("target");
        JSONObject requestParameter = ad.optJSONObject("requestParameter");
        Map<String, Object> params = new HashMap<>();
        params.put("title", ad.optString("title"));
        params.put("orderFrom", orderFrom);
        if (ad.optInt("jumpType") == 0 && requestParameter != null && requestParameter.optLong("activityId") != 0) {
            params.put("img", requestParameter.optString("bannerImg"));
            params.put("id", ad.optString("id"));
            params.put("requestParameter", requestParameter.toString());
            params.put("position", 0);
            params.put("type", 2);
            params.put("entranceType", ad.optString("entranceType"));
            open(HomeActivityFloorT.class, params);
        } else if (target.startsWith("banner")) {
            goNativePage(target, orderFrom, 0);
        } else if (target.startsWith("http")) {
            params.put("url", target);
            openWebView(params);
        }
    }

    /**
     * The reply of a keyword search (searchResults) may redirect the keyword to a page: a JSON
     * object with "target" (or the target itself). Otherwise the result list opens; globalSearch
     * tells that screen where the search came from.
     */
    public void goSearchPage(String payload, String keyword, String pageFrom) {
        goSearchPage2(payload, keyword, 1, pageFrom);
    }

    public void goSearchPage2(String payload, String keyword, int globalSearch, String pageFrom) {
        JSONObject route = AppUtil.toJsonObject(payload);
        String target = AppUtil.isNull(route) ? StringUtils.defaultString(payload).trim() : route.optString("target");
        String orderFrom = "Search_common_" + keyword;
        if (target.startsWith("banner")) {
            goNativePage(target, orderFrom, 0);
        } else if (target.startsWith("http")) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", keyword);
            params.put("url", target);
            params.put("orderFrom", orderFrom);
            openWebView(params);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("keyword", keyword);
            params.put("pageFrom", pageFrom);
            params.put("globalSearch", globalSearch);
            open(SearchResultT.class, params);
        }
    }

    /**
     * The web page's "back" hook after a payment or form: a web address or a "banner…" target
     * opens; without one a payment returns to the orders, anything else to the home screen.
     */
    public void hookHandle(String hook, boolean isFromPay) {
        if (StringUtils.startsWith(hook, "http")) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", hook);
            params.put("isFromPay", isFromPay);
            openWebView(params);
        } else if (StringUtils.startsWith(hook, "banner")) {
            goNativePage(hook, "", 0);
        } else if (isFromPay) {
            open(MyOrderLT.class, "isFromPay", true);
        } else {
            goMain();
        }
    }

    /**
     * A jaldalio://mzone or kikuuapp://msite link. countryId is stored only when no country is
     * chosen yet, channel_name always. The home screen then opens the link's page: productId,
     * url (+title), storeId, assistId, orderDetailId, orderListId, activityId, tabIndex.
     */
    public void openTargetwithDeeplink(Uri uri) {
        Map<String, Object> extras = new HashMap<>();
        if (uri != null && uri.isHierarchical() && StringUtils.isNotBlank(uri.getQuery())) {
            if (StringUtils.isNotBlank(uri.getQueryParameter("countryId")) && StringUtils.isEmpty(getSp("SP_SELECT_COUNTRY", ""))) {
                setSp("SP_SELECT_COUNTRY", uri.getQueryParameter("countryId"));
            }
            if (StringUtils.isNotBlank(uri.getQueryParameter("channel_name"))) {
                setSp("SP_CHANNEL_NAME", uri.getQueryParameter("channel_name"));
            }
            if (StringUtils.isNotBlank(uri.getQueryParameter("productId"))) {
                JSONObject siteData = new JSONObject();
                addKeyValue2JsonObject(siteData, "fromSite", true);
                addKeyValue2JsonObject(siteData, "selectedProductId", uri.getQueryParameter("productId"));
                extras.put("fromSiteData", siteData.toString());
            }
            extras.put("fromMsiteH5URL", uri.getQueryParameter("url"));
            extras.put("fromMsiteH5Title", uri.getQueryParameter("title"));
            extras.put("fromMsiteStoreId", uri.getQueryParameter("storeId"));
            extras.put("fromMsiteAssistId", uri.getQueryParameter("assistId"));
            extras.put("fromMsiteOrderDetailId", uri.getQueryParameter("orderDetailId"));
            extras.put("fromMsiteOrderListId", uri.getQueryParameter("orderListId"));
            extras.put("fromMsiteActivityId", uri.getQueryParameter("activityId"));
            extras.put("tabIndex", NumberUtils.toInt(uri.getQueryParameter("tabIndex")));
        }
        goMain(extras);
    }

    /**
     * A push (or in-app notice) opens its target by actionType/actionParam, the codes of the
     * message list: 2 categories, 3 coupons, 5 web page, 6 product, 8 product list, 9 order,
     * 15 web page or review, 16 addresses; others the home screen.
     */
    public void openPushTargetAitivity(boolean fromNotification, JSONObject data) {
        int type = data.optInt("actionType");
        String param = data.optString("actionParam");
        String orderFrom = String.format("%s_%s", fromNotification ? "Other_Push" : "Other_InAppPush", data.optString("title"));
        Map<String, Object> params = new HashMap<>();
        params.put("orderFrom", orderFrom);
        if (2 == type) {
            open(MainActivity.class, "tabIndex", 1, true);
            tTaskManager.closeAllActivity();
        } else if (3 == type) {
            open(CouponLT.class);
        } else if ((5 == type || (15 == type && data.optInt("jumpType") == 2))) {
            params.put("url", 5 == type ? param : data.optString("jumpUrl"));
            params.put("extras", data.toString());
            openWebView(params);
        } else if (6 == type) {
            params.put("selectedProductId", param);
            params.put("source", orderFrom);
            goProductDetailTest(params);
        } else if (8 == type) {
            openProductListFromPush();
        } else if (9 == type) {
            JSONObject order = new JSONObject();
            addKeyValue2JsonObject(order, "id", param);
            open(CartOrderDetail.class, "data", order);
        } else if (15 == type) {
            params.put("ratingId", param);
            params.put("fromType", 3);
            open(FeedBackDT.class, params);
        } else if (16 == type) {
            open(AddressLT.class);
        } else if (!(this instanceof MainActivity)) {
            goMain();
        }
    }

    /**
     * The product list a push points to: the special offers.
     */
    public void openProductListFromPush() {
        open(LowPriceProductListT.class);
    }

    /**
     * Pays an order: the payment screen for its transaction.
     */
    public void pay(JSONObject order) {
        Map<String, Object> params = new HashMap<>();
        params.put("transactionNo", order.optString("transactionNo"));
        params.put("payNo", order.optString("payNo"));
        params.put("amount", order.optString("price"));
        params.put("isFromOrderList", true);
        open(PayOrderT.class, params);
    }

    public void openBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            toast(url);
        }
    }

    /**
     * Opens the app's page in the given store app, or in the browser without it.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (StringUtils.isNotBlank(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openBrowser("https://play.google.com/store/apps/details?id=" + appPkg);
        }
    }

    public void tel(String phone) {
        if (StringUtils.isBlank(phone)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim())));
        } catch (ActivityNotFoundException e) {
            toast(phone);
        }
    }

    public void call(String phone) {
        tel(phone);
    }

    public void telCustomService() {
        tel(App.getInstance().getBaseData().optString("customerServicesPhone"));
    }

    /**
     * Chats with account on WhatsApp with sayHi typed in; without WhatsApp the store's web chat
     * (h5Url) opens, or a notice when there is none.
     */
    public void openWhatsApp(String account, String sayHi, String title, String h5Url) {
        if (AppUtil.isApplicationAvilible(this, "com.whatsapp")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://api.whatsapp.com/send?phone=%s&text=%s",
                    account, Uri.encode(StringUtils.defaultString(sayHi)))));
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else if (StringUtils.isNotBlank(h5Url)) {
            Map<String, Object> params = new HashMap<>();
            params.put("title", title);
            params.put("url", h5Url);
            openWebView(params);
        } else {
            toast(id2String(R.string.about_us_whatsapp_not_found));
        }
    }

    /**
     * Shares text (the assist link) through WhatsApp, to account when one is given.
     */
    public void openWhatsAppForAssist(String account, String text, String title, String h5Url) {
        if (StringUtils.isNotBlank(account)) {
            openWhatsApp(account, text, title, h5Url);
        } else if (AppUtil.isApplicationAvilible(this, "com.whatsapp")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else {
            toast(id2String(R.string.about_us_whatsapp_not_found));
        }
    }

    public void openNotificationUI() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * True when a location provider is on; otherwise offers the location settings.
     */
    public boolean isLocEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (!enabled) {
            alertWithCancel(gl("Please turn on location services", "Veuillez activer la localisation"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
        }
        return enabled;
    }

    /**
     * Addresses near the position (at most 5); empty when none is known.
     */
    public List<Address> getAddress(double latitude, double longitude) {
        try {
            List<Address> list = new Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 5);
            return list == null ? new ArrayList<Address>() : list;
        } catch (IOException | IllegalArgumentException e) {
            return new ArrayList<>();
        }
    }

    //=============================登录========================

    /**
     * Not signed in: opens the login screen and returns false.
     */
    public boolean checkLoginAndRegState() {
        if (isLogin()) {
            return true;
        }
        open(LoginAndRegContainerT.class);
        return false;
    }

    /**
     * Like checkLoginAndRegState, but the login screen closes after signing in and the waiting
     * screen is told by an EventBus JSONObject (see userLoginCallbackFinsh).
     */
    public boolean checkLoginAndRegStateFinsh() {
        if (isLogin()) {
            return true;
        }
        open(LoginAndRegContainerT.class, "loginFinsh", true);
        return false;
    }

    /**
     * Keeps the session of a login reply (the account object with its token, secretKey and
     * vipara) and the typed account (never the password), and makes it the pushed-to user.
     */
    private JSONObject saveLoginSession(String account, String password, String payload) {
        JSONObject user = AppUtil.toJsonObject(payload);
        App.getInstance().clearCache();
        setSp("SP_LAST_LOGIN_TOKEN", user.optString("token"));
        setSp("SP_LAST_LOGIN_SERECTKEY", user.optString("secretKey"));
        setSp("SP_VIPARA", user.optString("vipara", "0000000000000000"));
        if (StringUtils.isNotBlank(account)) {
            setSp("SP_LAST_LOGIN_USER_USERNAME", account);
        }
        if (StringUtils.isNotBlank(user.optString("country"))) {
            setSp("SP_SELECT_COUNTRY", user.optString("country"));
        }
        App.setUserInfo(user);
        updateJpushAlias();
        return user;
    }

    /**
     * Login done; with goNext the home screen opens (the login screens close).
     */
    public void userLoginCallback(String account, String password, String payload, boolean goNext) {
        saveLoginSession(account, password, payload);
        if (goNext) {
            goMain();
        }
    }

    /**
     * Registration done; with goNext the next step opens: the invite code, the favourite
     * categories, or the home screen.
     */
    public void userLoginCallback2(String account, String password, String payload, boolean goNext) {
        JSONObject user = saveLoginSession(account, password, payload);
        if (!goNext) {
            return;
        }
        if (user.optBoolean("isOpenInvite")) {
            open(InputInviteCodeT.class, "isOpenFavourite", user.optBoolean("isOpenFavourite"), true);
        } else if (user.optBoolean("isOpenFavourite")) {
            open(RegMyPreferencesT.class, true);
        } else {
            App.gHomeData = null;
            goMain();
        }
    }

    /**
     * Login inside another flow (assist, order): only the session is kept, the caller goes on.
     */
    public void userLoginCallback22(String account, String password, String payload, boolean isLoginPage) {
        saveLoginSession(account, password, payload);
    }

    public void userLoginCallback33(String account, String password, String payload, boolean isLoginPage) {
        saveLoginSession(account, password, payload);
    }

    /**
     * Login opened by a screen that waits for it: the session is kept, the user is posted on the
     * EventBus (that screen replays the action) and the login screen closes.
     */
    public void userLoginCallbackFinsh(String account, String password, String payload, boolean isLoginPage) {
        EventBus.getDefault().post(saveLoginSession(account, password, payload));
        finish();
    }

    public void userLoginCallbackFinsh2(String account, String password, String payload, boolean isLoginPage) {
        userLoginCallbackFinsh(account, password, payload, isLoginPage);
    }

    /**
     * A third-party account bound on the country screen: its login reply starts the session.
     */
    public void handleThirdPartLoginPayload(JSONObject payload) {
        saveLoginSession(null, null, payload.toString());
    }

    public void updateJpushAlias() {
        App.setJpushAlias(isLogin() ? String.valueOf(App.getUserId_2()) : "");
    }

    //=============================埋点========================

    public void doSimpleSensorsTask(String event, String key, String value) {
        SensorsUtil.track(event, key, value);
    }

    /**
     * Reports how long a request took, from startTime (ms) to now.
     */
    public void doSensorsTask2(String interfaceName, boolean success, long startTime) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("InterfaceRequest_Name", interfaceName);
        properties.put("InterfaceRequest_Success", success);
        properties.put("InterfaceRequest_Duration", System.currentTimeMillis() - startTime);
        SensorsUtil.track("InterfaceRequest", properties);
    }

    public void doInterfaceSensorsTask(long startTime, String interfaceName, String efficientKey) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("InterfaceRequest_Name", interfaceName);
        properties.put("InterfaceRequest_Key", efficientKey);
        properties.put("InterfaceRequest_Duration", System.currentTimeMillis() - startTime);
        SensorsUtil.track("InterfaceRequest", properties);
    }

    public void doLogisticsSensorsTask(String expressNo, String status, String buttonName) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("LogisticsClick_ExpressNo", expressNo);
        properties.put("LogisticsClick_Status", status);
        properties.put("LogisticsClick_ButtonName", buttonName);
        SensorsUtil.track("LogisticsClick", properties);
    }

    public void doSelectCountrySensorsTask(String countryName) {
        SensorsUtil.track("SelectCountry", "SelectCountry_Country", countryName);
    }

    /**
     * A tapped notification, reported like the push receivers do; extra is the push payload.
     */
    public void doSensorsTaskForPushClick(String content, String extra, String clickText) {
        if (StringUtils.isBlank(extra)) {
            return;
        }
        JSONObject json = AppUtil.toJsonObject(extra);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("clickPushMessage_clickType", "通知栏点击");
        properties.put("clickPushMessage_clickText", clickText);
        properties.put("clickPushMessage_content", content);
        properties.put("clickPushMessage_msgType", json.optInt("msgType"));
        properties.put("clickPushMessage_actionType", json.optInt("actionType"));
        properties.put("clickPushMessage_actionParam", json.optString("actionParam"));
        SensorsUtil.track("clickPushMessage", properties);
    }

    /**
     * Adds whether notifications and location are allowed to the event properties.
     */
    public void checkPermission4Sensors(JSONObject properties) {
        addKeyValue2JsonObject(properties, "NotificationEnabled", NotificationManagerCompat.from(this).areNotificationsEnabled());
        addKeyValue2JsonObject(properties, "LocationEnabled",
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    //=============================权限和状态栏========================

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionSubject == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PublishSubject<Boolean> subject = permissionSubject;
        permissionSubject = null;
        subject.onNext(granted);
        subject.onComplete();
    }

    /**
     * Runtime permissions as an Observable: request emits true once every permission is granted,
     * false when any is refused.
     */
    public class RxPermissions {

        public Observable<Boolean> request(String... permissions) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(BaseT.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionSubject = PublishSubject.create();
                    ActivityCompat.requestPermissions(BaseT.this, permissions, REQUEST_PERMISSIONS);
                    return permissionSubject;
                }
            }
            return Observable.just(true);
        }
    }
}
