/*
 * Shows a language list where a tap applies the choice at once. The tapped row's code is stored in
 * SP_APP_LANGUAGE and the list is redrawn. The app's language-dependent data is then fetched
 * again, and the main activity is opened with tabIndex 4 before all activities are closed. Leaving
 * by goBack calls initLanguage2 after the base handling.
 */
package com.jaldalio.lite.t.sub;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.SensorsUtil;
import com.android.util.ViewHolder;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.mode.LanguageMode;
import com.jaldalio.lite.t.BaseT;
import com.jaldalio.lite.ui.MainActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

public class LanguageT extends BaseT {
    ListView mListView;
    private SetAdapter mAdapter;
    @Override
    protected void initNaviHeadView() {
        super.initNaviHeadView();
        addTextViewByIdAndStr(R.id.navi_title_txt,
                id2String(R.string.settings_language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signle_listview);
        mListView = (ListView) findViewById(R.id.listview);
        initNaviHeadView();
        mAdapter = new SetAdapter(INSTANCE);
        mListView.setAdapter(mAdapter);
        // The gap between rows uses the same common_5 dimension as the top margin set below.
        mListView.setDividerHeight(getDimen(R.dimen.common_5));

        // The top margin equals the divider height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = getDimen(R.dimen.common_5);
        mListView.setLayoutParams(params);
    }

    @Override
    public void goBack() {
        super.goBack();
        initLanguage2();
    }

    /**
     * Holds the same five language entries as the picker with a confirm button, but here each
     * row's click handler applies the change by itself.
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
            // Clearing first keeps the list at exactly five entries however many times it is
            // rebuilt.
            layouts.clear();
            layouts.add(new LanguageMode("English","en"));
            layouts.add(new LanguageMode("Français","fr"));
            layouts.add(new LanguageMode("Kiswahili","sw"));
            layouts.add(new LanguageMode("español","es"));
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
            // Every row reports id 0, so rows are identified only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View layout = null;
            // An existing row view is reused and only rebound; a new one is inflated only when
            // none is passed in.
            if (convertView == null) {
                layout = mInflater.inflate(R.layout.address_detail_item_layout, null);
            } else {
                layout = convertView;
            }
            TextView textView = ViewHolder.get(layout, R.id.text);
            ImageView choosenImg = ViewHolder.get(layout, R.id.choosen_img);

            final LanguageMode mLanguageMode = (LanguageMode) getItem(position);
            textView.setText(mLanguageMode.languageName);

             // The check mark is set on every bind because a reused row may still show the mark
             // from another language.
             if (getSp("SP_APP_LANGUAGE","").equals(mLanguageMode.languageType)) {
                choosenImg.setVisibility(View.VISIBLE);
            } else {
                choosenImg.setVisibility(View.GONE);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics event records the display name, such as "Français", while the
                    // stored value is the code, such as "fr".
                    SensorsUtil.track("LanguagePageClick","LanguagePageClick_ButtonName",mLanguageMode.languageName);
                    setSp("SP_APP_LANGUAGE", mLanguageMode.languageType);
                    notifyDataSetChanged();
                    App.getInstance().tryFetchNewCategory();
                    App.getInstance().tryFetchSearchFilterCategory();
                    // The force flag is raised before tryFetchBaseData so that call sees it, which
                    // matches the order used on the confirm path of the other language screen.
                    App.forceTryFetchBaseData = true;
                    App.getInstance().tryFetchBaseData(5);
                    App.getInstance().tryFetchPreloadBanner();
                    App.getInstance().tryFetchCopywriting();
                    // The main activity is opened at tabIndex 4, and then the task manager closes
                    // all activities.
                    open(MainActivity.class, "tabIndex", 4, true);
                    tTaskManager.closeAllActivity();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return layout;
        }
    }
}
