/*
 * Logs under one fixed tag. Debug lines appear only after setDebuggable(true), warnings are always
 * written, and a null message prints as "null".
 */
package com.bratarel.lib.hybrid.util;

import android.util.Log;

public class Logger {

    private static final String TAG = "LLYHybrid";

    private static boolean debuggable;

    public static void setDebuggable(boolean isDebuggable) {
        debuggable = isDebuggable;
    }

    public static void d(String message) {
        if (debuggable) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }
}
