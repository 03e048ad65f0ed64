/*
 * Parses numbers with a fallback value and formats doubles as plain strings with a fixed number of
 * decimals. All formatters use US symbols and no digit grouping, so the commas in their patterns
 * never show up.
 */
package com.renladex.bike.util;

import android.support.annotation.NonNull;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class NumericUtil {

    /**
     * Null or unparseable text yields the caller's default rather than an exception. The long and
     * double variants below work the same way.
     */
    public static int parseIntFromString(String aString, int defaultValue) {
        if(aString == null)
            return defaultValue;
        try {
            return Integer.parseInt(aString);
        } catch(NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public static long parseLongFromString(String aString, long defaultValue) {
        if(aString == null)
            return defaultValue;
        try {
            return Long.parseLong(aString);
        } catch(NumberFormatException ignored) {
            return defaultValue;
        }
    }

    public static double parseDoubleFromString(String aString, double defaultValue) {
        if(aString == null)
            return defaultValue;
        try {
            return Double.parseDouble(aString);
        } catch(NumberFormatException ignored) {
            return defaultValue;
        }
    }

    /**
     * Rounds half-up to two places first, then hands the result to the double overload for
     * formatting.
     */
    public static String doubleWithTwoTrailZero(BigDecimal value) {
        value = value.setScale(2, RoundingMode.HALF_UP);
        return doubleWithTwoTrailZero(Double.valueOf(value.toString()));
    }

    /**
     * Truncates toward negative infinity instead of rounding: 3.999 gives "3.99", -1.231 gives
     * "-1.24", and 1234567.8 gives "1234567.80".
     */
    public static String doubleWithTwoTrailZero(double value) {
        // TODO: 平台 Site 和 locale 属性值
        final DecimalFormat df = getDecimalFormat("#,###,##0.00");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setGroupingUsed(false);
        return df.format(value);
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, using the default half-even rounding:
     * 2.50 gives "2.5" and 3.0 gives "3".
     */
    public static String doubleRemovedTrailZero(double value) {
        final DecimalFormat df = getDecimalFormat("#,###,##0.##");
        df.setGroupingUsed(false);
        return df.format(value);
    }

    /**
     * One decimal place, floored: 7.89 gives "7.8".
     */
    public static String doubleWithOneTrailZero(double value) {
        final DecimalFormat df = getDecimalFormat("#,###,##0.0");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setGroupingUsed(false);
        return df.format(value);
    }

    /**
     * Whole number, floored: 7.89 gives "7".
     */
    public static String doubleWithNoTrailZero(double value) {
        final DecimalFormat df = getDecimalFormat("#,###,##0");
        df.setRoundingMode(RoundingMode.FLOOR);
        df.setGroupingUsed(false);
        return df.format(value);
    }

    /**
     * Null or unparseable text is formatted as 0, giving "0".
     */
    public static String doubleRemovedTrailZero(String value) {
        final DecimalFormat df = getDecimalFormat("#,###,##0.##");
        df.setGroupingUsed(false);
        return df.format(parseDoubleFromString(value, 0));
    }

    /**
     * Locale.US pins '.' as the decimal separator whatever the device locale is.
     */
    private static DecimalFormat getDecimalFormat(@NonNull String pattern) {
        final DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        df.applyPattern(pattern);
        return df;
    }
}
