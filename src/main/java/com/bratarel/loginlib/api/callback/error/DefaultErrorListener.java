/*
 * Turns a transport-level request error into a call to the API callback's onFailure. It holds the
 * callback only through a weak reference, so a pending request does not keep it alive. If the
 * callback has already been collected, the error is only logged.
 */
package com.bratarel.loginlib.api.callback.error;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class DefaultErrorListener implements Response.ErrorListener {

    private WeakReference<ApiCallback> callbackRef;

    public static DefaultErrorListener newInstance(ApiCallback callback) {
        return new DefaultErrorListener(callback);
    }

    private DefaultErrorListener(ApiCallback callback) {
        callbackRef = new WeakReference<ApiCallback>(callback);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLog.w(Log.getStackTraceString(error));
        ApiCallback callback = callbackRef.get();
        if (callback != null) {
            // Status 0 and null headers are passed on when the error carries no HTTP response at
            // all, so callers must handle both.
            int apiStatusCode = 0;
            Map<String, String> headers = null;
            if (error.networkResponse != null) {
                apiStatusCode = error.networkResponse.statusCode;
                headers = error.networkResponse.headers;
            }
            callback.onFailure(apiStatusCode, headers, error, null);
        }
    }

}
