/*
 * Shows a half-screen-wide drop-down list of sort options, built from JSON objects, and reports
 * the tapped one through SortSelectListener. The constructor inflates the view, and initDateView
 * wires the ListView to the inner adapter and preloads an empty-state image. refreshData refills
 * the adapter and toggles that image. The adapter's getView delegates row binding to
 * fillConvertView, so a row click calls the optional listener with that row's object and then
 * closes the popup.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.bumptech.glide.Glide;
import com.jaldalio.lite.App;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackSortPop extends PopupWindow {

    BaseT context;
    private View view;
    private SortSelectListener selectListener;
    private ImageView noDatasImg;
    private ListView sortLv;
    private FeedbackSortAdapter mAdapter;

    public interface SortSelectListener {
        void onSelectSort(JSONObject trace);
    }

    /**
     * Reuses convertView when given and inflates feedback_sort_cell only for new rows; binding
     * goes through the outer fillConvertView, so every row shares the popup's listener and
     * dismiss.
     */
    private class FeedbackSortAdapter extends JsonArrayAdapter {

        public FeedbackSortAdapter(Activity context) {
            super(context);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.feedback_sort_cell, null);
            }
            JSONObject each = (JSONObject) getItem(position);
            fillConvertView(convertView, each);
            return convertView;
        }
    }

    /**
     * initDateView reads both view and the context field, so it must run after they are set and
     * before the content is attached. The width is half the screen, e.g. a 1080 px wide screen
     * gives a 540 px popup.
     */
    public FeedbackSortPop(final BaseT context, SortSelectListener selectListener) {
        super(context);
        this.context = context;
        this.selectListener = selectListener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.feedback_sort_pop_view, null);
        initDateView(context);
        setContentView(view);
        setWidth(DeviceInfo.getScreenWidth(context) / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        setFocusable(true);

        // Elevation is only available from Lollipop on; older versions get a drawable shadow as
        // the background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(16f);
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.immersive_drawable ));
        } else {
            setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.drop_down_shadow ));
        }
    }

    /**
     * The empty-state image becomes visible exactly when the adapter holds zero rows after the
     * fill, and is hidden otherwise.
     */
    public void refreshData(JSONArray datas) {
        mAdapter.fillNewData(datas);
        noDatasImg.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    protected void initDateView(Activity c) {
        sortLv = (ListView) view.findViewById(R.id.lv_feedback_sort);
        noDatasImg = (ImageView) view.findViewById(R.id.no_data_hint_img);
        sortLv.setDivider(null);
        sortLv.setDividerHeight(0);
        mAdapter = new FeedbackSortAdapter(c);
        sortLv.setAdapter(mAdapter);
        // The empty image starts hidden until refreshData finds no rows; its picture comes from
        // the "noCouponImage" entry of the app's base data.
        context.hideView(noDatasImg, true);
        Glide.with(context).load(App.INSTANCE.getBaseData().optString("noCouponImage")).into(noDatasImg);
    }

    /**
     * Runs on every getView, so a recycled row gets a new click listener bound to its current
     * item. The listener may be null, but the popup is dismissed after any row click.
     */
    public void fillConvertView(View convertView, final JSONObject each) {
        TextView sortNameTxt = ViewHolder.get(convertView, R.id.tv_sort_name);
        context.initViewFont(sortNameTxt);
        sortNameTxt.setText(each.optString("value"));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) selectListener.onSelectSort(each);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    /**
     * Redraws the rows without replacing the data, and unlike refreshData it does not update the
     * empty-state image.
     */
    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

}
