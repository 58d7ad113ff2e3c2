/*
 * Shows a non-cancelable bottom dialog, as wide as the screen, that lists income options and keeps
 * a single pick. Each row's checkbox is read from the item's "isChoosed" flag. A tap clears that
 * flag across the whole array, sets it on the tapped item, reports the item's key and value to
 * IncomeListener and dismisses. Because the flags are written into the caller's JSONObjects, a new
 * dialog built from the same array shows the last choice checked.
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

public class SelectIncomeDialog extends Dialog {
    private BaseT baseT;
    private IncomeListener listener;
    private String titleName;
    private JSONArray incomeDatas;

    /**
     * The context must be a BaseT, since the cast below throws ClassCastException for any other
     * Context.
     */
    public SelectIncomeDialog(Context mContext, String titleName, JSONArray incomeDatas, IncomeListener listener) {
        super(mContext, R.style.dialog);
        this.baseT = (BaseT) mContext;
        this.incomeDatas = incomeDatas;
        this.titleName = titleName;
        this.listener = listener;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A zero dim amount with FLAG_DIM_BEHIND keeps the screen behind fully visible while the
        // dialog slides in from the bottom.
        lp.dimAmount = 0f;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);

        // Neither back nor an outside tap closes the dialog; it closes on a row tap or when the
        // caller dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_income);

        View rootView = findViewById(R.id.root_view);
        int width = DeviceInfo.getScreenWidth(baseT);
        // FrameLayout params match the window's content frame and force the root to the full
        // screen width, with the height wrapping the list.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = findViewById(R.id.tv_income_title);
        baseT.initViewFont(title);
        title.getPaint().setFakeBoldText(true);
        title.setText(titleName);

        ListView incomeList = findViewById(R.id.lv_income);
        incomeList.setDivider(null);
        incomeList.setDividerHeight(0);
        final IncomeAdapter incomeAdapter = new IncomeAdapter(baseT);
        incomeList.setAdapter(incomeAdapter);
        incomeAdapter.fillNewData(incomeDatas);
    }

    private class IncomeAdapter extends JsonArrayAdapter {
        IncomeAdapter(Activity context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflating against the parent without attaching gives the row the list's layout
                // params.
                convertView = mInflater.inflate(R.layout.dialog_income_cell, parent, false);
            }

            TextView name = (TextView) ViewHolder.get(convertView, R.id.tv_income_name);
            CheckBox cb = (CheckBox) ViewHolder.get(convertView, R.id.cb_income);
            // The checkbox ignores touches so taps reach the row's click listener and the check
            // only follows "isChoosed".
            cb.setClickable(false);

            baseT.initViewFont(name);

            final JSONObject each = (JSONObject) getItem(position);
            name.setText(each.optString("value"));
            cb.setChecked(each.optBoolean("isChoosed"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with three items where the first was chosen, tapping the third
                    // leaves false, false, true; a null array skips the reset.
                    for (int i = 0; incomeDatas != null && i < incomeDatas.length(); i++) {
                        baseT.addKeyValue2JsonObject(incomeDatas.optJSONObject(i), "isChoosed", false);
                    }

                    baseT.addKeyValue2JsonObject(each, "isChoosed", true);
                    notifyDataSetChanged();

                    if (listener != null) {
                        // optInt returns 0 when "key" is missing or not numeric.
                        listener.onSelectIncome(each.optInt("key"), each.optString("value"));
                    }

                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return convertView;
        }
    }

    public interface IncomeListener {
        void onSelectIncome(int key, String value);
    }
}
