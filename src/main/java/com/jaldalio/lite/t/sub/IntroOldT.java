/*
 * Runs the intro screen, whose skip, sign-in and sign-up buttons all go through onClick and record
 * the intro as shown before moving on. onCreate binds the views and sets the button labels. It
 * starts task 1, which doTask turns into the welcome-page request; taskDone then shows or hides
 * the two promotional GIF images from the reply. It also asks for phone and storage permissions
 * and registers analytics super properties once they are granted. The scrolling background runs
 * only between onResume and onPause, and back navigation exits instead of returning.
 */
package com.jaldalio.lite.t.sub;

import android.Manifest;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.widgets.scrollingimageview.ScrollingImageView;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.t.user.LoginAndRegContainerT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intro screen with skip, sign-in and sign-up buttons. Each button sets SP_JALDALIO_INTRO_SHOWED to
 * true before leaving the screen.
 */
public class IntroOldT extends BaseT implements ScreenAutoTracker , View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_intro_old);
        scrollingImageView = findViewById(R.id.scrolling_background);
        joinJaldalioImg = findViewById(R.id.join_jaldalio_img);
        receiveGiftImg = findViewById(R.id.receive_gift_img);

        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.btn_sign_up).setOnClickListener(this);
        findViewById(R.id.btn_sign_in).setOnClickListener(this);
        doSensorsTaskClick("GetGuidePage");

        addTextViewByIdAndStr(R.id.btn_sign_in, gl("LOGIN", "Connectez-vous"));
        addTextViewByIdAndStr(R.id.btn_sign_up, gl("REGISTER", "Inscrivez-vous"));
        // Task id 1 is the same id that doTask and taskDone branch on for the welcome-page request
        // and its images.
        executeWeb(1, null);
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).
                subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            try {
                                JSONObject superProperties = new JSONObject();
                                superProperties.put("platformType","android");
                                superProperties.put("brand","kukumall");
                                superProperties.put("deviceId",DeviceInfo.getDeviceId(App.getInstance()));
                                SensorsDataAPI.sharedInstance(IntroOldT.this).registerSuperProperties(superProperties);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        App.INSTANCE.tryFetchBaseData(12);
    }

    /**
     * Sends a bare analytics event by name; here it is used only for the page-view event in
     * onCreate.
     */
    private void doSensorsTaskClick(String taskName) {
        SensorsUtil.track(taskName);
    }

    /**
     * Sends the guide-page click event with the pressed button recorded as a property; onClick
     * passes "skip", "Login" or "Register".
     */
    private void doSensorsTaskNew(String content) {
        SensorsUtil.track("GetGuidePageClick","GetGuidePageClick_ButtonName",content);
    }

    /**
     * Assigned in onCreate from the layout; onResume and onPause null-check scrollingImageView
     * before using it.
     */
    ScrollingImageView scrollingImageView;
    ImageView joinJaldalioImg;
    ImageView receiveGiftImg;

    @Override
    protected void onResume() {
        super.onResume();
        // The animation is started here and stopped in onPause, so it runs only while the screen
        // is in the foreground.
        if (scrollingImageView!= null)
            scrollingImageView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scrollingImageView!= null)
            scrollingImageView.stop();
    }

    @Override
    public void goBack() {
        // Both this and the hardware back key call exit(), so the user cannot go back from the
        // intro to an earlier screen.
        exit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                exit();
                // Returning true consumes the back key, so the default handling in super never
                // runs for it.
                return true;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                doSensorsTaskNew("skip");
                // The flag is stored before navigating, in each of the three branches.
                setSp("SP_JALDALIO_INTRO_SHOWED", true);
                JSONArray countrys = gDatas4Base("countrys");
                // The country list comes from cached base data. When AppUtil.isNull reports it as
                // empty, the list falls back to the "countrys" array bundled in the country_json
                // string resource.
                if (AppUtil.isNull(countrys)) {
                    countrys = AppUtil.toJsonObject(getResources().getString(R.string.country_json)).optJSONArray("countrys");
                }
                // Pick the country matching the device locale, if any
                for (int i = 0; null != countrys && i < countrys.length(); i++) {
                    JSONObject jsonObject = countrys.optJSONObject(i);
                    if (jsonObject.optJSONObject("value").optString("code").equals(getResources().getConfiguration().locale.getCountry())) {
                        setSp("SP_SELECT_COUNTRY", jsonObject.optJSONObject("value").optLong("id") + "");
                        goMain();
                        // The early return skips the shared trackViewOnClick at the end of
                        // onClick, so the click is tracked here as well.
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                }
                // When no entry matches the locale but a country was saved earlier, that saved
                // choice is kept and the user goes straight to the main screen.
                if (!StringUtils.isBlank(getSp("SP_SELECT_COUNTRY",""))) {
                    goMain();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                // The country chooser opens only when there is neither a locale match nor a saved
                // country.
                SensorsUtil.track("SelectCountryPageView","SelectCountryPageView_From","SelectCountrySkip");
                open(ChooseCountryT.class,false);
                break;
            case R.id.btn_sign_in:
                doSensorsTaskNew("Login");
                setSp("SP_JALDALIO_INTRO_SHOWED", true);

                // Sign-in opens the login/register container with tabIndex 1, while sign-up opens
                // it with no extras.
                open(LoginAndRegContainerT.class, "tabIndex", 1);
                break;
            case R.id.btn_sign_up:
                doSensorsTaskNew("Register");
                setSp("SP_JALDALIO_INTRO_SHOWED", true);
                AppUtil.setSensor2Register("GuidePage");
                open(LoginAndRegContainerT.class);
                break;
            default:
                break;
        }
        // Reached by every branch that ends in break, including taps on unknown ids.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public HttpResult doTask(int taskId, Object... objects) throws Exception {
        if (1 == taskId) {
            return HttpService.appWelcomePageInfo();
        } else {
            return super.doTask(taskId, objects);
        }
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result shows the default HTTP error and returns before super.taskDone. Every
        // non-null result reaches super.
        if (null == result) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if (1 == taskId) {
            if (result.isSuccess()) {
                // The payload is read as a JSON string. If it cannot be parsed, or parses to
                // nothing, both images are hidden.
                JSONObject data = AppUtil.toJsonObject((String) result.payload);
                if (AppUtil.isNull(data)) {
                    hideView(joinJaldalioImg,true);
                    hideView(receiveGiftImg,true);
                } else {
                    // Each image is handled on its own. A non-blank URL shows its view and loads
                    // the GIF, and a missing or blank URL hides it, so one image can appear
                    // without the other.
                    if (StringUtils.isNotBlank(data.optString("introduceImgUrl"))) {
                        showView(joinJaldalioImg);
                        displayGifWithGlide(this,joinJaldalioImg,data.optString("introduceImgUrl"));
                    } else {
                        hideView(joinJaldalioImg,true);
                    }
                    if (StringUtils.isNotBlank(data.optString("registerGetGiftImgUrl"))) {
                        showView(receiveGiftImg);
                        displayGifWithGlide(this,receiveGiftImg,data.optString("registerGetGiftImgUrl"));
                    } else {
                        hideView(receiveGiftImg,true);
                    }
                }
            } else {
                toast(result.returnMsg);
            }
        }
        super.taskDone(taskId, result);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("$screen_name","Introduce");
        return o;
    }

    @Override
    protected int setStatusColorId() {
        return R.color.transparent;
    }

}
