/*
 * True on API level 14, Ice Cream Sandwich, or later.
 */
package com.bratarel.loginlib.util;

import android.os.Build;

public class AndroidVersionUtil {

    public static boolean hasIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
