/*
 * Builds a bottom dialog in code whose day, month and year NumberPickers are created in onCreate,
 * so they exist only after the dialog is first shown. The month wheel keeps values 0-11 and only
 * displays names; every change of year or month runs updateDayRange, which sets the last day of
 * the day wheel from the calendar. onClick turns the wheel values into a 1-based month and hands
 * the formatted date to BirthdayListener. The wheels start on 1 January 2000 unless
 * refreshCurrentData is called afterwards.
 */
package com.jaldalio.lite.t.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.util.DensityUtil;
import com.android.util.DeviceInfo;
import com.jaldalio.lite.R;
import com.jaldalio.lite.t.BaseT;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.Calendar;

/**
 * Bottom dialog with three wheels (day, month, year) for the birthday. Done reports the date to
 * BirthdayListener as "yyyy-MM-dd", as display text ("11/Oct/1997", French month names when the
 * app is not in English) and as year, month and day (both 1-based), then closes; Cancel only
 * closes. Years run from 1900 to this year.
 */
public class BirthdayDialog extends Dialog implements View.OnClickListener {

    /**
     * Lowest year on the year wheel; the highest is the current year, read when the dialog is
     * created.
     */
    private static final int MIN_YEAR = 1900;
    /**
     * Indexed by the month wheel's values 0-11; onClick indexes it with the 1-based month minus
     * one.
     */
    private static final String[] MONTH_EN = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    private static final String[] MONTH_FR = {"janv.", "févr.", "mars", "avr.", "mai", "juin", "juill.", "août", "sept.", "oct.", "nov.", "déc."};

    /**
     * The cast context, used for views, strings, density and the language check.
     */
    private BaseT baseT;
    private BirthdayListener listener;
    private NumberPicker dayPicker;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;
    private TextView cancelTxt;
    private TextView doneTxt;

    public BirthdayDialog(Context context, BirthdayListener listener) {
        // Further down the constructor the window is placed at the bottom, dimmed behind and given
        // the bottom animation.
        super(context, R.style.dialog);
        // Throws ClassCastException unless the context is a BaseT.
        this.baseT = (BaseT) context;
        this.listener = listener;
        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 16dp in pixels, the padding used for the buttons and the wheels.
        int p16 = DensityUtil.dip2px(baseT, 16);
        LinearLayout root = new LinearLayout(baseT);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout buttons = new LinearLayout(baseT);
        cancelTxt = new TextView(baseT);
        cancelTxt.setText(baseT.getString(R.string.cancel_txt));
        cancelTxt.setTextColor(ContextCompat.getColor(baseT, R.color.color_af));
        cancelTxt.setPadding(p16, p16, p16, p16);
        cancelTxt.setOnClickListener(this);
        // Zero width with weight 1 gives Cancel and Done half of the row each.
        buttons.addView(cancelTxt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        doneTxt = new TextView(baseT);
        doneTxt.setText(baseT.getString(R.string.confirm_txt));
        doneTxt.setTextColor(ContextCompat.getColor(baseT, R.color.orange));
        doneTxt.setGravity(Gravity.END);
        doneTxt.setPadding(p16, p16, p16, p16);
        doneTxt.setOnClickListener(this);
        buttons.addView(doneTxt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        LinearLayout wheels = new LinearLayout(baseT);
        wheels.setPadding(p16, 0, p16, p16);
        dayPicker = new NumberPicker(baseT);
        monthPicker = new NumberPicker(baseT);
        yearPicker = new NumberPicker(baseT);
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(yearPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(MIN_YEAR);
        yearPicker.setMaxValue(thisYear);
        // Without wrapping, the year wheel stops at 1900 and at the current year; the day and
        // month wheels keep their default setting.
        yearPicker.setWrapSelectorWheel(false);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        // The displayed names replace the numbers 0-11 on screen, while getValue still returns
        // 0-11.
        monthPicker.setDisplayedValues(baseT.isEn() ? MONTH_EN : MONTH_FR);
        dayPicker.setMinValue(1);
        // Shared by the year and month wheels; changing the day never changes the range.
        NumberPicker.OnValueChangeListener dayLimiter = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(dayLimiter);
        monthPicker.setOnValueChangedListener(dayLimiter);
        // setValue does not call the change listener, so updateDayRange is called here directly to
        // size the day wheel for January 2000.
        yearPicker.setValue(2000);
        monthPicker.setValue(0);
        updateDayRange();
        dayPicker.setValue(1);

        // The content is as wide as the screen.
        setContentView(root, new ViewGroup.LayoutParams(DeviceInfo.getScreenWidth(baseT), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Turns the wheels to year (the year itself), month (0-11) and day (0-based, so 0 is the 1st).
     * Call it after show, when the wheels exist.
     */
    public void refreshCurrentData(int year, int month, int day) {
        // Before the dialog is shown the wheels are null and the call does nothing, so the date is
        // lost.
        if (yearPicker == null) {
            return;
        }
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        // The range is updated before the day is set so that, for example, day 31 fits after
        // switching to a 31-day month.
        updateDayRange();
        // day is 0-based, so 0 selects the 1st.
        dayPicker.setValue(day + 1);
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so only the year, month and day 1 set next decide the result.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        // For example February 2000 gives 29 and February 1900 gives 28; NumberPicker lowers a
        // selected day above the new maximum, so 31 becomes 28 or 29.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        if (v == doneTxt) {
            int year = yearPicker.getValue();
            // The wheel's 0-11 becomes 1-12 for the listener and the "yyyy-MM-dd" string.
            int month = monthPicker.getValue() + 1;
            int day = dayPicker.getValue();
            if (listener != null) {
                // For example 11 October 1997 gives "1997-10-11" and "11/Oct/1997".
                String birthdayString = String.format("%d-%02d-%02d", year, month, day);
                String months[] = baseT.isEn() ? MONTH_EN : MONTH_FR;
                String birthday = String.format("%02d/%s/%d", day, months[month - 1], year);
                listener.selectBirthday(birthdayString, birthday, year, month, day);
            }
            // The dialog closes after Done even when there is no listener.
            dismiss();
        } else if (v == cancelTxt) {
            dismiss();
        }
        // Clicks on both Cancel and Done are tracked after the dialog is dismissed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface BirthdayListener {
        /**
         * currentMonth is 1-12 and currentDay is the day of the month, both as shown in the
         * "yyyy-MM-dd" string.
         */
        void selectBirthday(String birthdayString, String birthday, int currentYear, int currentMonth, int currentDay);
    }
}
