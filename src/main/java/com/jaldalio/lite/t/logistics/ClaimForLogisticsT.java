/*
 * Screen where the user picks a logistics claim reason from three preset rows, or taps a fourth
 * row to open a free-text screen. Picking a preset highlights it, stores its text and type, and
 * shows the confirm button. Confirm sends an analytics event and then starts task 1, which submits
 * the express number, the chosen text and the isOK flag through accountNotReceived. A successful
 * reply, or result code 200 coming back from the free-text screen on request 300, sets result 200
 * and closes this screen.
 */
package com.jaldalio.lite.t.logistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
 * description：物流索赔
 */
public class ClaimForLogisticsT  extends BaseT implements ScreenAutoTracker, View.OnClickListener
{
    /**
     * Rows 1-3 are selectable presets; row 4 only opens the free-text screen.
     */
    LinearLayout claimLayout1;
    LinearLayout claimLayout2;
    LinearLayout claimLayout3;
    LinearLayout claimLayout4;
    TextView claimTxt1;
    TextView claimTxt2;
    TextView claimTxt3;
    TextView claimTxt4;

    /**
     * Read from the "expressNo" extra, then sent with the request and forwarded to the free-text
     * screen.
     */
    private String expressNo;
    /**
     * Set true by a tap on row 1 and false by a tap on any other row, whether or not that row ends
     * up selected.
     */
    private boolean isOK;
    /**
     * Text of the last highlighted row, used both in the analytics event and in the request.
     */
    private String commitClaim;
    /**
     * Set on every tap of rows 1-3, so it holds the row tapped most recently.
     */
    private int claimForLogisticsType; //用户选择的索赔类型: 1-3

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim_for_logistics);
        claimLayout1 = findViewById(R.id.claim_layout1);
        claimLayout2 = findViewById(R.id.claim_layout2);
        claimLayout3 = findViewById(R.id.claim_layout3);
        claimLayout4 = findViewById(R.id.claim_layout4);
        claimTxt1 = findViewById(R.id.claim_txt1);
        claimTxt2 = findViewById(R.id.claim_txt2);
        claimTxt3 = findViewById(R.id.claim_txt3);
        claimTxt4 = findViewById(R.id.claim_txt4);
        findViewById(R.id.claim_layout1).setOnClickListener(this);
        findViewById(R.id.claim_layout2).setOnClickListener(this);
        findViewById(R.id.claim_layout3).setOnClickListener(this);
        findViewById(R.id.claim_layout4).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        initNaviHeadView();
        expressNo = getIntentString("expressNo");
    }

    @Override
    protected void initNaviHeadView()
    {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.logistics_claim_for_logistics));

        hideViewId(R.id.navi_top_bottom_line,true);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.claim_layout1:
                // Tapping the same row twice deselects it. Example: row 1 tapped gives flag1 true
                // and a highlight; tapped again, flag1 is false and confirm is hidden. The other
                // flags are cleared so that a tap on another row always starts it as selected.
                flag1 = !flag1;
                updateBtnStatus(flag1,claimLayout1,claimTxt1);
                flag2 = false;
                flag3 = false;
                isOK = true;
                claimForLogisticsType = 1;
                break;
            case R.id.claim_layout2:
                flag2 = !flag2;
                updateBtnStatus(flag2,claimLayout2,claimTxt2);
                flag1 = false;
                flag3 = false;
                isOK = false;
                claimForLogisticsType = 2;
                break;
            case R.id.claim_layout3:
                flag3 = !flag3;
                updateBtnStatus(flag3,claimLayout3,claimTxt3);
                flag1 = false;
                flag2 = false;
                isOK = false;
                claimForLogisticsType = 3;
                break;
            case R.id.claim_layout4:
                // Clears the highlights, opens the free-text screen with request code 300 and
                // hides confirm. The result is handled in onActivityResult.
                initBtn();

                open(InputLogisticClaimT.class, 300, "expressNo", expressNo);
                hideViewId(R.id.confirm_btn, true);
                flag1 = false;
                flag2 = false;
                flag3 = false;
                isOK = false;
                break;
            case R.id.confirm_btn:
                doClaimForLogisticsSensorsTask(commitClaim, claimForLogisticsType);
                // Task 1's request is built in doTask(int, Object...), and its reply is handled in
                // taskDone.
                doTask(1);
                break;
        }
        // Reports the click to Sensors auto-tracking for every branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Selection state of rows 1-3; after any click, at most one of these three is true.
     */
    private boolean flag1,flag2,flag3,flag4;

    /**
     * Sends "ClaimForLogisticsClick" with the chosen text and type; a JSON error is only printed,
     * and no event is sent.
     */
    public void doClaimForLogisticsSensorsTask(String forLogisticsMsg, int forLogisticsType)
    {
        try
        {
            JSONObject properties = new JSONObject();

            properties.put("ClaimForLogistics_Msg", forLogisticsMsg);
            properties.put("ClaimForLogistics_Type", forLogisticsType);

            SensorsDataAPI.sharedInstance(this).track("ClaimForLogisticsClick", properties);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void updateBtnStatus(boolean boo, LinearLayout layout, TextView txt)
    {
        // Every row is reset first, so only the tapped row can end up highlighted.
        initBtn();
        if(boo)
        {
            layout.setBackgroundResource(R.drawable.round_corner_shade_orange_border_transparent_bg_style);
            txt.setTextColor(getResources().getColor(R.color.orange));
            showViewById(R.id.confirm_btn);
            // Copies the visible row text, so the request carries exactly what the user saw.
            commitClaim = tvTxt(txt);
        }
        else
        {
            initBtn();
            hideViewId(R.id.confirm_btn, true);
        }
    }

    /**
     * Resets rows 1-3 to no background and the default text color; row 4 is never highlighted.
     */
    private void initBtn(){
        claimLayout1.setBackgroundResource(0);
        claimTxt1.setTextColor(getResources().getColor(R.color.color_22));
        claimLayout2.setBackgroundResource(0);
        claimTxt2.setTextColor(getResources().getColor(R.color.color_22));
        claimLayout3.setBackgroundResource(0);
        claimTxt3.setTextColor(getResources().getColor(R.color.color_22));
    }

    @Override
    public HttpResult doTask(int taskId, Object... params)
            throws Exception {
        if (1 == taskId) {
            // The request carries the express number, the stored text and the isOK flag.
            return HttpService.accountNotReceived(expressNo, commitClaim,isOK);
        }
        return super.doTask(taskId, params);
    }

    @Override
    public void taskDone(int taskId, HttpResult result) {
        // A null result means no reply arrived; the method returns before reaching super.taskDone.
        if (result == null) {
            toast(DEFAULT_HTTP_ERROR);
            return;
        }
        if(result.isSuccess()){
            // On success for task 1 with a raw JSON body, the server's "obj" string is shown, and
            // 200 is returned to the caller before closing.
            if (1 == taskId && !AppUtil.isNull(result.rawJson)) {
               toast(result.rawJson.optString("obj"));
               setResult(200);
               finish();
            }
        }else{
            toast(result.returnMsg);
        }

        super.taskDone(taskId, result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The free-text screen returns 200 after a successful submit; this is passed on so that
        // the caller sees the same code whichever route was taken.
        if(requestCode == 300 && resultCode == 200){
            setResult(200);
            finish();
        }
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
        // Name under which Sensors records this screen.
        properties.put("$screen_name", "ClaimForLogistics");
        return properties;
    }
}
