/*
 * Shows a centered date picker dialog that starts on today. refreshType stores a caller tag and
 * moves the picker to a given date. Done reads the picker, builds a zero-padded year-month-day
 * string and passes it, along with the tag and the raw values, to DatePickerChangedListener, then
 * closes. Cancel only closes.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Calendar;

public class CustomDataPickerDialog extends Dialog implements View.OnClickListener {
    private BaseT baseT;
    private DatePicker mDatePicker;

    private DatePickerChangedListener pickerChangedListener;

    /**
     * Caller-defined tag returned unchanged in onPickChange, so one dialog can serve several date
     * fields.
     */
    private int type;

    public CustomDataPickerDialog(Context context, DatePickerChangedListener pickerChangeListener) {
        super(context, R.style.dialog);
        baseT = (BaseT) context;
        this.pickerChangedListener = pickerChangeListener;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Before onCreate the picker is null, so only type is stored, and onCreate later shows today.
     * A zero y or d also selects today. m is passed as the zero-based month DatePicker
     * expects.
     */
    public void refreshType(int type, int y, int m, int d) {
        this.type = type;
        if (mDatePicker != null && y != 0 && d != 0) {
            mDatePicker.updateDate(y, m, d);
        } else {
            Calendar calendar = Calendar.getInstance();
            if (mDatePicker != null) {
                mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_data_picker);
        View rootView = findViewById(R.id.root_view);
        // Width is the screen minus common_20 on each side; on a 1080 px screen with a 40 px
        // common_20, that gives 1000 px.
        int screenWidth = DeviceInfo.getScreenWidth(baseT) - baseT.getResources().getDimensionPixelSize(R.dimen.common_20) * 2;
        rootView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        initData();
    }

    private void initData() {
        Calendar calender = Calendar.getInstance();
        // No change listener is set, so the date is read only when Done is tapped.
        mDatePicker.init(calender.get(Calendar.YEAR), calender.get(Calendar.MONTH), calender.get(Calendar.DAY_OF_MONTH), null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            if (null != pickerChangedListener) {
                int mYear = mDatePicker.getYear();
                // DatePicker months are zero-based; the raw value goes to onPickChange unchanged,
                // matching refreshType's m, and only the string adds 1.
                int mMonth = mDatePicker.getMonth();
                int mDay = mDatePicker.getDayOfMonth();
                // Month and day are padded to two digits: year y, getMonth 2 and day 5 become
                // "y-03-05", and getMonth 10 with day 12 become "y-11-12".
                String result = String.format("%d-%s-%s",
                        mYear,
                        (mMonth + 1 < 10 ? "0" + (mMonth + 1) : "" + (mMonth + 1)),
                        (mDay < 10 ? "0" + mDay : mDay + ""));
                pickerChangedListener.onPickChange(type, result, mYear, mMonth, mDay);
            }
            // Closes even when no listener is set.
            dismiss();
        } else if (v.getId() == R.id.tv_cancle) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface DatePickerChangedListener {
        void onPickChange(int type, String result, int y, int m, int d);
    }
}
