/*
 * Shows a tip text passed in the "content" extra under a fixed "logistics tips" title, and reports
 * itself to Sensors analytics as "LogisticsTips".
 */
package com.jaldalio.lite.t.logistics;

import android.os.Bundle;
import android.widget.TextView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：物流-tips信息
 */
public class LogisticsTipsT  extends BaseT implements ScreenAutoTracker
{
    TextView tipsTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_tips);
        tipsTxt = findViewById(R.id.tips_txt);

        // Runs after setContentView because it edits views in the layout set there.
        initNaviHeadView();
        String contentStr = getIntentString("content");
        // The extra is shown exactly as passed, with no formatting.
        tipsTxt.setText(contentStr);
    }

    @Override
    protected void initNaviHeadView()
    {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.logistics_logistics_tips));
        hideViewId(R.id.navi_top_bottom_line,true);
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
        properties.put("$screen_name", "LogisticsTips");
        return properties;
    }
}
