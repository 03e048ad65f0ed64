/*
 * Builds POSTs to /Members/SignedIn whose body comes from one of three SignIn factory overloads,
 * picked by which arguments the caller has; it extends ApiRequest directly, so no SessionId header
 * is attached.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.SignIn;
import com.bratarel.loginlib.model.response.SignInResponse;

public class SignInRequest extends ApiRequest<SignInResponse> {

    public static final String URL = SDKApiClient.getAbsoluteUrl("/Members/SignedIn");

    public SignInRequest(String account, String password, ApiCallback<SignInResponse> callback) {
        super(Method.POST, URL, SignIn.newInstance(account, password), SignInResponse.class, callback);
    }

    /**
     * No account or password is passed, so the body is whatever SignIn.newInstance() builds on its
     * own.
     */
    public SignInRequest(ApiCallback<SignInResponse> callback) {
        super(Method.POST, URL, SignIn.newInstance(), SignInResponse.class, callback);
    }

    /**
     * Only the account is passed to SignIn.newInstance; no password is supplied here.
     */
    public SignInRequest(String account, ApiCallback<SignInResponse> callback) {
        super(Method.POST, URL, SignIn.newInstance(account), SignInResponse.class, callback);
    }
}
