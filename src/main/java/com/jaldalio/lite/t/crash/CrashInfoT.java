/*
 * Shows a stored crash report as text and lets the user copy it to the clipboard. onCreate loads
 * the text once into the info field, and the copy click handler reuses that same field.
 */
package com.jaldalio.lite.t.crash;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class CrashInfoT extends BaseT implements View.OnClickListener {

    TextView infoTxt;
    private String info;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt, "Crash Info");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crash_info);
        infoTxt = findViewById(R.id.info_txt);
        findViewById(R.id.copy_txt).setOnClickListener(this);
        initNaviHeadView();
        // The text comes from getSp under the key "crashInfos" with an empty default, so with
        // nothing stored the screen is blank and copying puts an empty string on the clipboard.
        info = getSp("crashInfos", "");
        infoTxt.setText(info);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the copy branch runs only for the copy view.
        super.onClick(v);
        if (v.getId() == R.id.copy_txt){
            putTextIntoClip(info);
            toast("You have copied to clipboard");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
