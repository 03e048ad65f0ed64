/*
 * Holds the numeric status codes that the request classes compare against a response's status, and
 * maps a code to a localized message. The codes are plain int constants grouped by topic; SUCCESS
 * (200) is the only non-error value. The message lookup builds a string resource name from the
 * code at run time. Every code that needs a message must therefore have a matching string resource
 * in the application package.
 */
package com.bratarel.loginlib.api.code;

import android.content.Context;
import android.content.res.Resources;

import com.bratarel.loginlib.LoginLibrary;

public class StatusCode {

    public static final int SUCCESS = 200;

    public static final int ERROR_COMMON = 400;
    public static final int ERROR_SESSION_MISSING = 401;
    public static final int ERROR_SESSION_EXPIRED = 402;
    public static final int ERROR_NOT_SIGN_IN = 403;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_ACTION_INVALID = 405;
    public static final int ERROR_KEY_INVALID = 406;
    public static final int ERROR_CREDENTIAL_INVALID = 407;
    public static final int ERROR_CREDENTIAL_REQUEST_ID_INVALID = 408;
    public static final int ERROR_CREDENTIAL_APPLICATION_INVALID = 409;
    public static final int ERROR_CREDENTIAL_DEVICE_KIND_INVALID = 410;
    public static final int ERROR_PROFILE_MISSING = 411;
    public static final int ERROR_NO_RENEWSESSION = 412;
    public static final int ERROR_DATA_READING = 415;

    public static final int ERROR_RSA_DECRYPTION = 416;
    public static final int ERROR_AES_DECRYPTION = 417;
    public static final int ERROR_GZIP_DECOMPRESS = 418;
    public static final int ERROR_JSON_FORMAT = 419;

    public static final int ERROR_DULPLICATE_SIGN_IN = 420;
    public static final int ERROR_FORBIDDEN_SIGN_IN = 421;
    public static final int ERROR_AES_KEY_INVALID = 422;
    public static final int ERROR_USER_NOT_EXIST = 423;
    public static final int ERROR_INCORRECT_PASSWORD = 424;

    /**
     * SignOutCallback treats this code as a successful sign-out rather than a failure.
     */
    public static final int ERROR_SESSION_NOT_EXPIRED = 425;
    public static final int ERROR_USER_BLOCKED = 426;

    public static final int ERROR_TOO_MANY_FAILS = 427;

    public static final int ERROR_GET_SMS_CODE_TOO_FAST= 430;
    public static final int ERROR_GET_SMS_CODE_FAILURE= 431;
    public static final int ERROR_GET_VOICE_CODE_FAILURE= 432;

    public static final int ERROR_VERIFY_CODE_OVER_LIMIT = 433;
    public static final int ERROR_VERIFY_CODE_EXPIRED= 434;
    public static final int ERROR_VERIFY_CODE_INVALID= 435;

    public static final int ERROR_SHORTAGE_AMOUNT = 440;

    public static final int ERROR_UNLOCKNUM_ACCOUNT = 441;
    public static final int ERROR_UNLOCK_ACCOUNT = 442;

    public static final int ERROR_INTERNAL = 500;

    public static final int ERROR_ACCOUNT_LOCKED = 446; // 账户冻结状态
    public static final int ERROR_ACCOUNT_SERIAL_NUMBER_ADDED = 447; // 当前账户信息已修改过
    public static final int ERROR_ACCOUNT_SERIAL_NUMBER_NOT_PENDING = 448; // 当前账户信息未修改过
    public static final int ERROR_ACCOUNT_TYPE_NOT_SAME = 449; // 提领账户、申赎账户类型不一致
    public static final int ERROR_ACCOUNT_TYPE_SAME = 450; //提领账户、申赎账户类型一致
    public static final int ERROR_CARD_EXIST = 451;

    /**
     * Resolves the resource named "llloginsdk_error_code_" plus the code; for example, 424 looks
     * up llloginsdk_error_code_424 in the application's package. getIdentifier returns 0 when no
     * such resource exists, and getString(0) then throws Resources.NotFoundException. Callers must
     * catch it for codes without a message. The lookup relies on LoginLibrary's application
     * context.
     */
    public static String getErrorMessageByCode(int code) throws Resources.NotFoundException {
        Context context = LoginLibrary.getInstance().getApplicationContext();
        int resId = context.getResources().getIdentifier("llloginsdk_error_code_" + code, "string", context.getPackageName());
        return context.getResources().getString(resId);
    }

}
