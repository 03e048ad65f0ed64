/*
 * Builds a PUT to /Me/Password carrying the account, current password and new password; the
 * SessionIdHeaderRequest parent adds the stored SessionId header when one is set and removes it
 * otherwise.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.Password;
import com.bratarel.loginlib.model.response.PasswordResponse;

public class PasswordRequest extends SessionIdHeaderRequest<PasswordResponse> {

    private static final String URL = SDKApiClient.getAbsoluteUrl("/Me/Password");

    public PasswordRequest(String account, String password, String newPassword, ApiCallback<PasswordResponse> callback) {
        super(Method.PUT, URL, new Password(account, password, newPassword), PasswordResponse.class, callback);
    }
}
