/*
 * Turns failed API results into user feedback: a toast, a state change on a RequestStatusLayout,
 * or both. Callers pass a mode bitmask built from UX_MODE_TOAST and UX_MODE_LAYOUT.
 * handleApiStatusError handles responses that carry an API status code, and
 * handleNetworkFailureError handles transport failures; each hands its toast to the matching show
 * method. All members are static and keep no state, and localized texts are read through the
 * application context held by LoginLibrary.
 */
package com.bratarel.loginlib.api;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.R;
import com.renladex.bike.globalization.RestringResources;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class ResponseErrorHandler {
    private static final String TAG = "ResponseErrorHandler";
    public static final int UX_MODE_TOAST = 1;
    /**
     * Distinct bits (1 and 2), so UX_MODE_TOAST | UX_MODE_LAYOUT, value 3, turns on both kinds of
     * feedback.
     */
    public static final int UX_MODE_LAYOUT = UX_MODE_TOAST << 1;

    /**
     * Each mode bit is tested on its own. If the layout bit is set and layout is null, a warning
     * is logged and no layout state is changed.
     */
    public static void handleApiStatusError(int statusCode, String message, int mode, @Nullable RequestStatusLayout layout) {
        if ((mode & UX_MODE_TOAST) == UX_MODE_TOAST) {
            showApiStatusToast(statusCode, message);
        }

        if ((mode & UX_MODE_LAYOUT) == UX_MODE_LAYOUT) {
            if (null == layout) {
                Log.w(TAG, "RequestStatusLayout should not be null at mode UX_MODE_LAYOUT.");
            } else {
                // Integer division selects the whole 5xx band: 503 / 100 gives 5, while 499 gives
                // 4 and 600 gives 6.
                if (statusCode / 100 == 5) {
                    layout.setState5xx();
                } else if (statusCode == StatusCode.ERROR_NOT_FOUND) {
                    layout.setState404();
                } else {
                    // Codes that are neither 5xx nor not-found reset the layout to its normal
                    // state and are reported through a toast instead.
                    layout.setStateNormal();
                    showApiStatusToast(statusCode, message);
                }
            }
        }
    }

    /**
     * Picks a localized resource string, the server message, or no toast, depending on the code. A
     * non-empty message is logged whichever branch runs.
     */
    public static void showApiStatusToast(int code, String message) {
        if (!TextUtils.isEmpty(message)) {
            Log.w(TAG, "[onApiStatusCode] code: " + code + ", message: " + message);
        }
        // These four codes ignore the server message and show text read through RestringResources
        // from the application resources.
        if (code == StatusCode.ERROR_INCORRECT_PASSWORD) {
            String content = new RestringResources(LoginLibrary.getInstance().getApplicationContext().getResources()).getString(R.string.P0_W15);
            ToastUtil.showToast(content);
        } else if (code == StatusCode.ERROR_GET_SMS_CODE_TOO_FAST) {
            String toast = new RestringResources(LoginLibrary.getInstance().getApplicationContext().getResources()).getString(R.string.P0_5_1_W9);
            ToastUtil.showToast(toast);
        } else if (code == StatusCode.ERROR_VERIFY_CODE_INVALID) {
            String toast = new RestringResources(LoginLibrary.getInstance().getApplicationContext().getResources()).getString(R.string.P0_5_1_W8);
            ToastUtil.showToast(toast);
        } else if (code == StatusCode.ERROR_TOO_MANY_FAILS) {
            String toast = new RestringResources(LoginLibrary.getInstance().getApplicationContext().getResources()).getString(R.string.P0_W14);
            ToastUtil.showToast(toast);
        } else if (code == StatusCode.ERROR_NOT_SIGN_IN || code == StatusCode.ERROR_USER_BLOCKED) {
            ToastUtil.showToast(message);
        } else if (code == StatusCode.ERROR_SESSION_NOT_EXPIRED || code == StatusCode.ERROR_CREDENTIAL_REQUEST_ID_INVALID) {
            // No toast for these codes
        } else if (code == StatusCode.ERROR_COMMON && !TextUtils.isEmpty(message)) {
            // Only a non-empty message is shown here. ERROR_COMMON with an empty message skips
            // this branch and reaches the final else.
            ToastUtil.showToast(message);
        } else if (code == StatusCode.ERROR_NO_RENEWSESSION) {
            // Precondition Failed: no toast
        } else {
            // Any other code shows the raw message. A Resources.NotFoundException from the toast
            // helper is logged instead of propagating to the caller.
            try {
                ToastUtil.showToast(message);
            } catch (Resources.NotFoundException notFoundException) {
                DebugLog.w(Log.getStackTraceString(notFoundException));
            }
        }
    }

    /**
     * Handles the mode bits the same way as handleApiStatusError, but the layout state depends
     * only on the HTTP status: 404, the listed 5xx codes, or a generic network failure.
     */
    public static void handleNetworkFailureError(int statusCode, Throwable throwable, int mode, @Nullable RequestStatusLayout layout) {
        if ((mode & UX_MODE_TOAST) == UX_MODE_TOAST) {
            showNetworkFailureToast(statusCode, throwable);
        }

        if ((mode & UX_MODE_LAYOUT) == UX_MODE_LAYOUT) {
            if (null == layout) {
                Log.w(TAG, "RequestStatusLayout should not be null at mode UX_MODE_LAYOUT.");
            } else {
                switch (statusCode) {
                    case 404:
                        layout.setState404();
                        break;
                    case 500:
                    case 501:
                    case 502:
                    case 503:
                    case 504:
                    case 505:
                    case 507:
                        layout.setState5xx();
                        break;
                    // Every other status, such as 0 or the unlisted 506, shows the network-failure
                    // state.
                    default:
                        layout.setStateNetworkFailure();
                        break;
                }
            }
        }
    }

    public static void showNetworkFailureToast(int statusCode, Throwable throwable) {
        // A positive status returns at once, so only zero or negative codes reach the toast.
        if (statusCode > 0) {
            return;
        }

        if ((throwable instanceof SocketTimeoutException)
                || (throwable instanceof TimeoutError)) {
        } else if (throwable instanceof UnknownHostException) {
        } else if (throwable instanceof NoConnectionError) {
        } else if (throwable instanceof JSONException || throwable instanceof ParseError) {
        }
        // Every throwable type ends here, so each non-positive status gets the same generic
        // string.
        ToastUtil.showToast(R.string.All_W31);
    }
}
