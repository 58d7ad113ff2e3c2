/*
 * Free-text logistics claim screen, opened with an "expressNo" extra. As the user types, a
 * character counter updates, and the submit button's background switches at 30 characters. Submit
 * is refused below 30 characters; otherwise it logs a Sensors event with type 4 and runs task 1,
 * which sends the express number, the typed text and isOK false through accountNotReceived. On
 * success it sets result 200 and goes back, which the preset claim screen passes on to its own
 * caller. The right navigation button acts as cancel and goes back.
 */
package com.jaldalio.lite.t.logistics;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.http.HttpResult;
import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.core.HttpService;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：物流索赔-支持输入其他物流索赔信息
 */
public class InputLogisticClaimT extends BaseT implements ScreenAutoTracker, View.OnClickListener
{

    TextView navRightTxt;
    EditText claimEt;
    TextView claimSubmitTxt;
    TextView strCountTxt;

    /**
     * Navigation bar background, recolored in initNaviHeadView.
     */
    LinearLayout topLayout;

    private String expressNo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_logistic_claim);

        topLayout = findViewById(R.id.navi_top_bg_layout);

        navRightTxt = findViewById(R.id.navi_right_txt);
        claimEt = findViewById(R.id.claim_et);
        claimSubmitTxt = findViewById(R.id.claim_txt);
        strCountTxt = findViewById(R.id.str_count_txt);
        findViewById(R.id.claim_txt).setOnClickListener(this);

        // Must run after navRightTxt and topLayout are assigned above, because initNaviHeadView
        // recolors both.
        initNaviHeadView();
        expressNo = getIntentString("expressNo");
        // Puts the cursor in the text field as soon as the screen opens.
        claimEt.requestFocus();

        claimEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Uses the same 30-character threshold as the submit check. Example: at 29
                // characters the button is dimmed and the counter reads "29"; at 30 it turns full
                // orange. Only the lower bound is checked here.
                int length = s.toString().length();
                if(length >= 30){
                    claimSubmitTxt.setBackgroundResource(R.drawable.small_round_orange_full);
                }else{
                    claimSubmitTxt.setBackgroundResource(R.drawable.small_round_orange_full_useless);
                }
                if(length == 0){
                    // An empty field shows the accepted range in place of a count.
                    strCountTxt.setText("30-200");
                }else{
                    strCountTxt.setText(""+length);
                }
            }
        });
    }

    @Override
    protected void initNaviHeadView()
    {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_left_txt, id2String(R.string.logistics_claim_content));
        addTextViewByIdAndStr(R.id.navi_right_txt, getString(R.string.cancel1_txt));

        hideViewId(R.id.navi_top_bottom_line,true);
        hideViewId(R.id.navi_left_img,true);
        showViewById(R.id.navi_right_layout);

        navRightTxt.setTextColor(getResources().getColor(R.color.orange));
        topLayout.setBackgroundColor(getResources().getColor(R.color.color_fa));
    }

    /**
     * Left as an empty body, so a tap on the left navigation item does nothing here.
     */
    @Override
    public void onNaviLeftClick(View view)
    {
    }

    @Override
    public void onNaviRightClick(View view)
    {
        super.onNaviRightClick(view);
        // Cancel leaves without setting a result.
        goBack();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()){
            case R.id.claim_txt:
                // Text shorter than 30 characters shows a toast and sends neither the event nor
                // the request.
                if(etTxt(claimEt).length() < 30){
                    toast("Please enter 30-200 characters");
                }else{
                    try
                    {
                        JSONObject properties = new JSONObject();

                        properties.put("ClaimForLogistics_Msg", "");
                        // Type 4 with an empty message marks a free-text claim in the same event
                        // that the preset screen sends with types 1-3.
                        properties.put("ClaimForLogistics_Type", 4);

                        SensorsDataAPI.sharedInstance(this).track("ClaimForLogisticsClick", properties);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    doTask(1);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public HttpResult doTask(int taskId, Object... params)
            throws Exception {
        if (1 == taskId) {
            // The text is read from the field at request time; isOK is always false for free text.
            return HttpService.accountNotReceived(expressNo, etTxt(claimEt), false);
        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if(result.isSuccess()){
            if (1 == taskId && !AppUtil.isNull(result.rawJson)) {
               toast(result.rawJson.optString("obj"));
               // Result 200 is set before going back so that the preset screen, waiting on request
               // 300, closes as well.
               setResult(200);
               goBack();
            }
        }else{
            toast(result.returnMsg);
        }

        super.taskDone(taskId, result);
    }

    @Override
    public String getScreenUrl()
    {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException
    {
        //在这里增加你需要的自定义属性
        JSONObject properties = new JSONObject();
        properties.put("$screen_name", "PackageTrackDetail");
        return properties;
    }
}
