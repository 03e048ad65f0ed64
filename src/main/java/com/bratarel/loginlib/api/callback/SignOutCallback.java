/*
 * Adapts the generic API callback for sign-out so subclasses see only two outcomes. The inherited
 * success and status-code entry points are final, and both are routed to onSignOutSuccess or
 * onSignOutFailure.
 */
package com.bratarel.loginlib.api.callback;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.model.response.SignOutResponse;

import java.util.Map;

/**
 * 登出接口回调
 */
public abstract class SignOutCallback extends ApiCallback<SignOutResponse> {

    @Override
    public final void onSuccess(Map<String, String> header, SignOutResponse response) {
        onSignOutSuccess(header, response);
    }

    @Override
    public final void onApiStatusCode(int apiCode, Map<String, String> header, String message) {
        // A session-not-expired status (425) still counts as a successful sign-out, reported with
        // an empty SignOutResponse in place of a parsed one.
        if (apiCode == StatusCode.ERROR_SESSION_NOT_EXPIRED) {
            onSignOutSuccess(header, new SignOutResponse());
        } else {
            onSignOutFailure(apiCode, message);
        }
    }

    public abstract void onSignOutSuccess(Map<String, String> headers, SignOutResponse response);

    public abstract void onSignOutFailure(int apiCode, String message);

}
