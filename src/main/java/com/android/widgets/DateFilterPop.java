/*
 * Builds its layout in code: a row with the start and end date labels around a dash, and a row
 * with the All and Confirm buttons, all routed to onClick. Tapping a date label opens one shared
 * picker dialog, created on first use and told the type, TYPE_START or TYPE_END. The dialog
 * reports back through onPickChange, which stores the text in start or end and the numbers in
 * picked. The listener hears about the range only on All or Confirm, so picking dates alone
 * changes nothing outside the popup.
 */
package com.android.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.AppUtil;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.dialog.CustomDataPickerDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * Drop-down for filtering orders by creation date: a start and an end date, each picked in a
 * CustomDataPickerDialog as YYYY-MM-DD. Confirm reports the range (an unpicked end is ""); All
 * reports "" for both, which lifts the filter. Either closes the popup.
 */
public class DateFilterPop extends PopupWindow implements View.OnClickListener, CustomDataPickerDialog.DatePickerChangedListener {

    public interface DateFilterListener {
        void onFilterChange(String start, String end);
    }

    /**
     * These types are also the row indexes into picked, and the picker passes them back.
     */
    private static final int TYPE_START = 0;
    private static final int TYPE_END = 1;

    private final Context context;
    private final DateFilterListener listener;
    private final TextView startTxt;
    private final TextView endTxt;
    private final TextView allBtn;
    private final TextView confirmBtn;
    private CustomDataPickerDialog pickerDialog;
    /**
     * Both stay empty until a date is picked, and are passed to the listener as they are.
     */
    private String start = "";
    private String end = "";
    /** Picked year, zero-based month and day per type, so the picker reopens on them. */
    private final int[][] picked = new int[2][3];

    public DateFilterPop(Context context, DateFilterListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // One padding value, read in pixels from the dimension resource, is reused for the root
        // and for every label and button.
        int padding = (int) context.getResources().getDimension(R.dimen.common_10);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        root.setPadding(padding, padding, padding, padding);

        LinearLayout dateRow = new LinearLayout(context);
        dateRow.setGravity(Gravity.CENTER_VERTICAL);
        startTxt = newText(padding);
        endTxt = newText(padding);
        TextView dash = newText(padding);
        dash.setText("-");
        // Zero width with weight 1 gives the two date labels equal halves of the row on either
        // side of the dash.
        dateRow.addView(startTxt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        dateRow.addView(dash);
        dateRow.addView(endTxt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(dateRow);

        LinearLayout btnRow = new LinearLayout(context);
        allBtn = newText(padding);
        allBtn.setText(R.string.all_txt);
        confirmBtn = newText(padding);
        confirmBtn.setText(R.string.confirm_txt);
        confirmBtn.setTextColor(ContextCompat.getColor(context, R.color.orange));
        btnRow.addView(allBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btnRow.addView(confirmBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(btnRow);

        startTxt.setHint("YYYY-MM-DD");
        endTxt.setHint("YYYY-MM-DD");
        startTxt.setOnClickListener(this);
        endTxt.setOnClickListener(this);
        allBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes focus. With outside touches allowed and the background set
        // below, a touch outside closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is what lets a touch outside dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Shared styling for every label and button: the app font, centred text, the common padding
     * and the dark text colour.
     */
    private TextView newText(int padding) {
        TextView txt = new TextView(context);
        AppUtil.initViewFont(txt);
        txt.setGravity(Gravity.CENTER);
        txt.setPadding(padding, padding, padding, padding);
        txt.setTextColor(ContextCompat.getColor(context, R.color.color_33));
        return txt;
    }

    private void openPicker(int type) {
        if (pickerDialog == null) {
            pickerDialog = new CustomDataPickerDialog(context, this);
        }
        pickerDialog.show();
        // Reopens on the last date picked for this type. Before any pick, or after All, that date
        // is three zeros.
        pickerDialog.refreshType(type, picked[type][0], picked[type][1], picked[type][2]);
    }

    @Override
    public void onPickChange(int type, String result, int y, int m, int d) {
        // A fresh array replaces the row, so the two types' stored dates never share an array.
        picked[type] = new int[]{y, m, d};
        if (type == TYPE_START) {
            start = result;
            startTxt.setText(result);
        } else {
            end = result;
            endTxt.setText(result);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startTxt) {
            openPicker(TYPE_START);
        } else if (v == endTxt) {
            openPicker(TYPE_END);
        } else if (v == allBtn) {
            start = "";
            end = "";
            picked[TYPE_START] = new int[3];
            picked[TYPE_END] = new int[3];
            startTxt.setText("");
            endTxt.setText("");
            // All clears the labels and stored dates before reporting two empty strings, so the
            // next picker opens on zeros again.
            if (listener != null) listener.onFilterChange(start, end);
            dismiss();
        } else if (v == confirmBtn) {
            if (listener != null) listener.onFilterChange(start, end);
            dismiss();
        }
        // Every click, date labels included, is passed to the auto-track helper after it has been
        // handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
