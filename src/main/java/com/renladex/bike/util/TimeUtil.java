/*
 * Formats Joda-Time values and splits durations given in seconds into hours, minutes, seconds and
 * days. The formatting helpers return "" for bad patterns or unparsable input instead of throwing.
 * The duration helpers use integer division, so every part is truncated.
 */
package com.renladex.bike.util;

import android.content.Context;

import com.renladex.bike.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public class TimeUtil {

    public static final String FORMAT_PATTERN_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_PATTERN_2 = "yyyy-MM-dd HH:mm";

    public static String getFormattedTime(DateTime time, String pattern) {
        String result = "";
        try {
            // Joda throws IllegalArgumentException for an invalid pattern; it is caught so the
            // method returns "".
            result = time.toString(pattern);
        } catch (IllegalArgumentException ignore) {
        }
        return result;
    }

    public static String getFormattedTimeISO(String time, String pattern) {
        String result = "";
        try {
            // Accepts any date-time form that ISODateTimeFormat.dateTimeParser() parses.
            // Unparsable text falls through and returns "".
            DateTime dateTime = DateTime.parse(time, (new DateTimeFormatterBuilder()).append(ISODateTimeFormat.dateTimeParser()).toFormatter());
            result = getFormattedTime(dateTime, pattern);
        } catch (IllegalArgumentException ignore) {
        }
        return result;
    }

    public static long getMillis(DateTime time) {
        // A null time yields 0.
        if (time == null)
            return 0;
        return time.getMillis();
    }

    /**
     * True from 3600 seconds upward; 3599 gives 59 whole minutes and returns false.
     */
    public static boolean moreThanHour(int costTime) {
        boolean result = false;
        if (costTime / 60 >= 60) {
            result = true;
        }
        return result;
    }

    /**
     * Chooses hours at 60 minutes or more, so 5400 seconds is truncated to 1 hour; otherwise it
     * shows whole minutes. The number goes into the per_hour or per_min string.
     */
    public static String formatTime(Context context, int costTime) {
        String result;
        int minTime = costTime / 60;
        if (minTime >= 60) {
            minTime = minTime / 60;
            result = context.getString(R.string.per_hour, String.valueOf(minTime));
        } else {
            result = context.getString(R.string.per_min, String.valueOf(minTime));
        }
        return result;
    }

    public static int getHour(int costTime) {
        return costTime / 3600;
    }

    /**
     * Returns the total minutes, not the minutes within the hour, so 3725 gives 62.
     */
    public static int getMin(int costTime) {
        return costTime / 60;
    }

    /**
     * Returns the seconds within the current minute, the same as costTime % 60, so 3725 gives 5.
     */
    public static int getSec(int costTime) {
        return costTime % 3600 % 60;
    }

    /**
     * Counts whole days from the truncated hours: 90000 gives 25 hours, then 1 day.
     */
    public static int getDay(int costTime) {
        return TimeUtil.getHour(costTime) / 24;
    }
}
