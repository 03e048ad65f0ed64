package com.bratarel.loginlib.api.callback.base;

import java.util.Map;

/**
 * Callback of an API request.
 */
public abstract class ApiCallback<T> {

    public abstract void onSuccess(Map<String, String> headers, T response);

    /**
     * @param httpCode the HTTP status, 0 when there was no response
     */
    public abstract void onFailure(int httpCode, Map<String, String> headers, Throwable error, String response);

    public abstract void onApiStatusCode(int apiCode, Map<String, String> headers, String message);
}
