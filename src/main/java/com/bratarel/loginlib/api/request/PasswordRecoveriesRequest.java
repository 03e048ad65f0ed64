package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.PasswordRecoveries;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;

public class PasswordRecoveriesRequest extends ApiRequest<PasswordRecoveriesResponse> {

    public static final String URL = SDKApiClient.getAbsoluteUrl("/PasswordRecoveries");

    /**
     * Posts the account, new password and verification code in the body. This class extends
     * ApiRequest directly, so no SessionId header is attached.
     */
    public PasswordRecoveriesRequest(String account, String newPassword, String veriCode, ApiCallback<PasswordRecoveriesResponse> callback) {
        super(Method.POST, URL, new PasswordRecoveries(account, newPassword, veriCode), PasswordRecoveriesResponse.class, callback);
    }
}
