/*
 * Shows a completion screen titled with the app suggestion string; its back-to-home button returns
 * to the main screen, and the screen reports itself to analytics under a fixed screen name.
 */
package com.jaldalio.lite.t.sub;

import android.os.Bundle;
import android.view.View;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSuggestionCompleteT extends BaseT implements ScreenAutoTracker, View.OnClickListener {

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, id2String(R.string.settings_app_suggestion));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_suggestion_completed);
        findViewById(R.id.back_to_home_txt).setOnClickListener(this);
        initNaviHeadView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // BaseT handles every click first; only the back-to-home view adds navigation here.
        if (v.getId() == R.id.back_to_home_txt) {
            goMain();
        }
        // Every click is reported, including back-to-home, after any navigation.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public String getScreenUrl() {
        return "";
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject properties = new JSONObject();
        // Screen name reported through the ScreenAutoTracker properties for this page.
        properties.put("$screen_name", "FeedBackWrite");
        return properties;
    }
}
