/*
 * Builds a POST to /Members from the account, password and verification code; it extends
 * ApiRequest directly, so no SessionId header is added, and the reply is parsed as a
 * SignInResponse.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.Register;
import com.bratarel.loginlib.model.response.SignInResponse;

public class RegisterRequest extends ApiRequest<SignInResponse> {

    private static final String URL = SDKApiClient.getAbsoluteUrl("/Members");

    public RegisterRequest(String account, String password, String veriCode, ApiCallback<SignInResponse> callback) {
        super(Method.POST, URL, Register.newInstance(account, password, veriCode), SignInResponse.class, callback);
    }
}
