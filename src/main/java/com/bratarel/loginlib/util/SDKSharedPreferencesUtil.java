/*
 * Persists login state in the SharedPreferences held by the LoginLibrary singleton: session id,
 * last account, last sign-in response serialized as JSON through JSONParser, and per-account
 * verification-code timestamps. Writes use apply, which commits to disk asynchronously. Reads
 * return "", null or 0 when nothing has been stored.
 */
package com.bratarel.loginlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.SignInResponse;

public class SDKSharedPreferencesUtil {
    public static final String PREFERENCES_FILE_NAME = "lllogin_sdk_prefs";

    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_SIGN_IN_RESPONSE_DATA = "sign_in_response_data";
    private static final String KEY_LATEST_ACCOUNT = "latest_account";
    /**
     * The three %s slots take the account, the kind's string form and LoginLibrary's sApplication
     * value.
     */
    private static final String KEY_VERI_CODE_TIMESTAMP_FORMAT = "veri_code_timestamp_%s_%s_%s";

    public static void saveLatestSessionId(Context context, String sessionId) {
        SharedPreferences preferences = getLoginLibrarySharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SESSION_ID, sessionId);
        editor.apply();
    }

    public static String getLatestSessionId(Context context) {
        return getLoginLibrarySharedPreferences().getString(KEY_SESSION_ID, "");
    }

    public static void saveLatestSignInResponseData(SignInResponse.Data data) {
        // A null from JSONParser.toJson after a serialization failure is stored as-is, which later
        // reads as the "" default.
        String json = JSONParser.toJson(data);
        SharedPreferences preferences = getLoginLibrarySharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_SIGN_IN_RESPONSE_DATA, json);
        editor.apply();
    }

    public static SignInResponse.Data getLatestSignInResponseData() {
        String json = getLoginLibrarySharedPreferences().getString(KEY_SIGN_IN_RESPONSE_DATA, "");
        SignInResponse.Data data = null;
        try {
            // Empty or missing JSON yields null, and a parse failure is logged and also yields
            // null.
            data = !TextUtils.isEmpty(json) ? JSONParser.fromJson(json, SignInResponse.Data.class) : null;
        } catch (Throwable throwable) {
            DebugLog.w(Log.getStackTraceString(throwable));
        }
        return data;
    }

    public static void saveLatestAccount(Context context, String account) {
        SharedPreferences preferences = getLoginLibrarySharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_LATEST_ACCOUNT, account);
        editor.apply();
    }

    public static String getLatestAccount(Context context) {
        return getLoginLibrarySharedPreferences().getString(KEY_LATEST_ACCOUNT, "");
    }

    public static void saveVeriCodeTimestamp(Context context, String account, MemberVeriCodeBusinessKind kind, long timestamp) {
        // The key combines account, kind and sApplication, so each combination keeps its own
        // timestamp. For example, account "u1" with a kind whose string is K and an sApplication
        // value A gives "veri_code_timestamp_u1_K_A".
        String key = String.format(KEY_VERI_CODE_TIMESTAMP_FORMAT, account, kind, LoginLibrary.getInstance().sApplication);

        SharedPreferences preferences = getLoginLibrarySharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, timestamp);
        editor.apply();
    }

    public static long getVeriCodeTimestamp(Context context, String account, MemberVeriCodeBusinessKind kind) {
        String key = String.format(KEY_VERI_CODE_TIMESTAMP_FORMAT, account, kind, LoginLibrary.getInstance().sApplication);
        // 0 is returned when no timestamp has been saved for this key.
        return getLoginLibrarySharedPreferences().getLong(key, 0);
    }

    private static SharedPreferences getLoginLibrarySharedPreferences() {
        return LoginLibrary.getInstance().getLoginLibrarySharedPreferences();
    }
}
