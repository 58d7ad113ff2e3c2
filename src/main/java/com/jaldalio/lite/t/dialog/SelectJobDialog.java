/*
 * Presents job options in a bottom dialog spanning the screen width and keeps a single selection
 * in the items' "isChoosed" flags. Rows bind name text and a checkbox from each JSONObject.
 * Tapping one resets the flag on every item of jobDatas, marks the tapped one and redraws, then
 * passes its key and value to JobListener and dismisses. The flags stay in the caller's array, so
 * a later dialog built from it starts with the previous pick checked.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.DeviceInfo;
import com.android.util.JsonArrayAdapter;
import com.android.util.ViewHolder;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectJobDialog extends Dialog {
    private BaseT baseT;
    private JobListener listener;
    private String titleName;
    private JSONArray jobDatas;

    /**
     * mContext has to be a BaseT; any other Context makes the cast below fail with
     * ClassCastException.
     */
    public SelectJobDialog(Context mContext, String titleName, JSONArray jobDatas, JobListener listener) {
        super(mContext, R.style.dialog);
        this.baseT = (BaseT) mContext;
        this.jobDatas = jobDatas;
        this.titleName = titleName;
        this.listener = listener;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // FLAG_DIM_BEHIND is set with a zero amount, so nothing behind the dialog is darkened.
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);

        // Back presses and outside taps are ignored, so only a row tap or the caller's dismiss
        // closes it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_job);

        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // The root gets FrameLayout params sized to the full screen width, matching its
        // content-frame parent, with the height wrapping the list.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = findViewById(R.id.tv_job_title);
        baseT.initViewFont(title);
        title.getPaint().setFakeBoldText(true);
        title.setText(titleName);

        ListView jobList = findViewById(R.id.lv_job);
        jobList.setDivider(null);
        jobList.setDividerHeight(0);
        final JobAdapter jobAdapter = new JobAdapter(baseT);
        jobList.setAdapter(jobAdapter);
        jobAdapter.fillNewData(jobDatas);
    }

    private class JobAdapter extends JsonArrayAdapter {
        JobAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_job_cell, parent, false);
            }

            TextView name = (TextView) ViewHolder.get(convertView, R.id.tv_job_name);
            CheckBox cb = (CheckBox) ViewHolder.get(convertView, R.id.cb_job);
            // Disabled so the whole row handles the tap and the box reflects only the stored flag.
            cb.setClickable(false);

            baseT.initViewFont(name);

            final JSONObject each = (JSONObject) getItem(position);
            name.setText(each.optString("value"));
            cb.setChecked(each.optBoolean("isChoosed"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting first leaves at most one item true; e.g. picking the second of
                    // four yields false, true, false, false. A null array skips this loop.
                    for (int i = 0; jobDatas != null && i < jobDatas.length(); i++) {
                        baseT.addKeyValue2JsonObject(jobDatas.optJSONObject(i), "isChoosed", false);
                    }

                    baseT.addKeyValue2JsonObject(each, "isChoosed", true);
                    notifyDataSetChanged();

                    if (listener != null) {
                        // The key is read with optInt, so a missing or non-numeric key arrives as
                        // 0.
                        listener.onSelectJob(each.optInt("key"), each.optString("value"));
                    }

                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return convertView;
        }
    }

    public interface JobListener {
        void onSelectJob(int key, String value);
    }
}
