/*
 * True only when called on the thread that owns the main Looper.
 */
package com.renladex.bike.util;

import android.os.Looper;

public class ThreadUtil {

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

}
