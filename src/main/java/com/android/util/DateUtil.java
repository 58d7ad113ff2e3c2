package com.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Hours and minutes of the time, "HH:mm".
     */
    public static String formatHmDate(long time) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * The time a push message arrived, "yyyy-MM-dd HH:mm".
     */
    public static String formatPushShowTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * Calendar days from the first date to the second (negative when the second is earlier).
     * Both start with "yyyy-MM-dd"; anything after the date is ignored. 0 when either will not
     * parse.
     */
    public static int daysOfTwo(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Calendar from = Calendar.getInstance();
            from.setTime(format.parse(fromDate));
            Calendar to = Calendar.getInstance();
            to.setTime(format.parse(toDate));
            // Both are local midnights; rounding absorbs a daylight-saving hour.
            return (int) Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24d * 60 * 60 * 1000));
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
