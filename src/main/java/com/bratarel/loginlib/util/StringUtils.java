/*
 * Null-safe string checks and a mask for mobile numbers. Each validator uses a precompiled regex
 * and returns false on null.
 */
package com.bratarel.loginlib.util;

import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * The lookaheads need one letter and one digit, and each character must be printable ASCII
     * other than a space: abc123 passes and abcdef fails.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7e]{6,20}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * 11-digit mobile number starting with 1.
     */
    public static boolean isMobileNO(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean checkEmailUserName(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /**
     * 6 to 20 characters with letters and digits.
     */
    public static boolean isValidPassword(String s) {
        return s != null && PASSWORD.matcher(s).matches();
    }

    /**
     * Masks the middle of a mobile number: 138****5678.
     */
    public static String getSafeMobileNumber(String s) {
        if (s == null || s.length() < 7) {
            return s;
        }
        // Keeps the first 3 and last 4 characters with four stars between: 1234567 becomes
        // 123****4567, and text shorter than 7 is returned unchanged.
        return s.substring(0, 3) + "****" + s.substring(s.length() - 4);
    }
}
