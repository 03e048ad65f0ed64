/*
 * Reads device and app-level values through the LoginLibrary singleton's application context: the
 * secure ANDROID_ID setting and string forms of manifest meta-data entries. The one-argument
 * meta-data overload delegates to the two-argument one.
 */
package com.bratarel.loginlib.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bratarel.loginlib.LoginLibrary;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    public static String getUniqueId() {
        return Settings.Secure.getString(LoginLibrary.getInstance().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getStringFromMetaData(@NonNull String key) {
        // Casts the library's application context to Application, so that context must be the
        // Application object itself.
        return getStringFromMetaData((Application) LoginLibrary.getInstance().getApplicationContext(), key);
    }

    public static String getStringFromMetaData(Application application, @NonNull String key) {
        String ret = null;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA);
            // String.valueOf(Object) turns a missing key, whose value is null, into the text
            // "null" rather than a null return; a null result comes only from
            // NameNotFoundException.
            ret = String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, Log.getStackTraceString(e));
        }
        return ret;
    }
}
