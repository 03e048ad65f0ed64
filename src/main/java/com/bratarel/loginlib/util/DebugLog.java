/*
 * Thin wrappers over android.util.Log at five levels, all under one fixed tag. There is no switch,
 * so every level is written and a null message logs as "null".
 */
package com.bratarel.loginlib.util;

import android.util.Log;

/**
 * Log with one tag; a null message logs as "null".
 */
public class DebugLog {

    private static final String TAG = "LLLoginSDK";

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
