/*
 * Shows a fixed "Super perks" screen: onCreate sets the layout and finds the background image,
 * then sets the navigation title and shows the right-hand navigation area.
 */
package com.jaldalio.lite.t.assist;

import android.os.Bundle;
import android.widget.ImageView;

import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;

public class MissionOverActivity extends BaseT {
    ImageView ivSuperPerksBg;

    @Override
    protected void initNaviHeadView() {
        addTextViewByIdAndStr(R.id.navi_title_txt, "Super perks");
        showViewById(R.id.navi_right_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_over);
        ivSuperPerksBg = findViewById(R.id.iv_super_perks_bg);
        initNaviHeadView();
    }
}
