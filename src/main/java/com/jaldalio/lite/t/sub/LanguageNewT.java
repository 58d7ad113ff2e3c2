/*
 * Shows a language picker that lists a fixed set of languages. Tapping a row only stores its code
 * and moves the check mark; the confirm button is what applies the choice. On confirm, the app
 * refreshes its language-dependent data, goes to the main screen and logs the stored language.
 * Leaving by goBack calls initLanguage2 after the base handling.
 */
package com.jaldalio.lite.t.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.mode.LanguageMode;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class LanguageNewT extends BaseT {
    ListView mListView;
    private SetAdapter mAdapter;

    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt,
                id2String(R.string.settings_language));
        hideViewId(R.id.navi_left_layout,false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        mListView = (ListView) findViewById(R.id.listview);
        // The confirm button uses this activity as its listener, so its taps arrive in the onClick
        // override below.
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        initNaviHeadView();
        mAdapter = new SetAdapter(INSTANCE);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void goBack() {
        super.goBack();
        initLanguage2();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                App.getInstance().tryFetchNewCategory();
                App.getInstance().tryFetchSearchFilterCategory();
                // The force flag is set just before tryFetchBaseData, so that call runs with the
                // flag already raised.
                App.forceTryFetchBaseData = true;
                App.getInstance().tryFetchBaseData(5);
                App.getInstance().tryFetchPreloadBanner();
                App.getInstance().tryFetchCopywriting();
                goMain();
                // The logged language is read back from SP_APP_LANGUAGE, so it is the last row the
                // user tapped.
                SensorsUtil.track("SelectLanguage","SelectLanguage_language",getSp("SP_APP_LANGUAGE",""));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Builds list rows from a fixed, ordered list of language names and codes, and marks the row
     * whose code equals the stored SP_APP_LANGUAGE.
     */
    private class SetAdapter extends BaseAdapter {
        private List<LanguageMode> layouts = new ArrayList<>();
        private LayoutInflater mInflater;
        private int fontSize;
        public SetAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);

            int screenWidth = DeviceInfo.getScreenWidth(INSTANCE);
            if (screenWidth < 500) {
                fontSize = 14;
            } else if (screenWidth < 1000) {
                fontSize = 14;
            } else {
                fontSize = 15;
            }

            initDatas();
        }

        private void refrehDatas() {
            initDatas();
            notifyDataSetChanged();
        }

        private void initDatas() {
            // Clearing first means a repeated call leaves exactly five entries instead of
            // appending duplicates.
            layouts.clear();
            layouts.add(new LanguageMode("English","en"));
            layouts.add(new LanguageMode("Français","fr"));
            layouts.add(new LanguageMode("Kiswahili","sw"));
            layouts.add(new LanguageMode("Español","es"));
            layouts.add(new LanguageMode("Português","pt"));
        }

        @Override
        public int getCount() {
            return layouts.size();
        }

        @Override
        public Object getItem(int position) {
            return layouts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows can only be told apart by their position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is rebound rather than reinflated, so every visible property below
            // must be set on each call.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.address_detail_item_layout1, null);
            }
            TextView textView = ViewHolder.get(convertView, R.id.text);
            ImageView choosenImg = ViewHolder.get(convertView, R.id.choosen_img);
            View lineView = ViewHolder.get(convertView, R.id.line_view);
            // The last row hides its separator line. Other rows show it explicitly, because a
            // recycled view may have been the last row before.
            if (position == getCount() - 1) {
                hideView(lineView, true);
            } else {
                showView(lineView);
            }

            final LanguageMode mLanguageMode = (LanguageMode) getItem(position);
            textView.setText(mLanguageMode.languageName);

            if (getSp("SP_APP_LANGUAGE","").equals(mLanguageMode.languageType)) {
                choosenImg.setVisibility(View.VISIBLE);
            } else {
                choosenImg.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind so that it holds this row's language.
            // Tapping "Kiswahili", for example, stores "sw", and notifyDataSetChanged redraws
            // every row so the check mark moves.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSp("SP_APP_LANGUAGE", mLanguageMode.languageType);
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return convertView;
        }
    }
}
