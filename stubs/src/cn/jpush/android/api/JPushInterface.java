// Stand-in for JPush (cn.jpush.android.api.JPushInterface): a push service that runs locally. init
// registers the device under an id kept in the app's preferences and announces it with the
// REGISTRATION broadcast to the app's own receiver; setAlias keeps the alias there too, succeeds
// and answers through its callback on the main thread. No push messages arrive from outside.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bratarel.loginlib.util.DebugLog;

import java.util.UUID;

public class JPushInterface {
    private static final String ACTION_REGISTRATION = "cn.jpush.android.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    private static final String PREFERENCES = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_ALIAS = "alias";

    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        SharedPreferences preferences = preferences(context);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
        }
        log("registered as " + registrationId);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
        log("keeps the latest " + maxNum + " notifications");
    }

    /**
     * Null until init has registered the device.
     */
    public static String getRegistrationID(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, null);
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        log("alias set to " + alias);
        preferences(context).edit().putString(KEY_ALIAS, alias).apply();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    public static void stopPush(Context context) {
        log("push stopped");
    }

    public static void resumePush(Context context) {
        log("push resumed");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (sDebugMode) {
            DebugLog.d("[JPush] " + message);
        }
    }
}
