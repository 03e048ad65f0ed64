/*
 * Builds a POST to /Me/SignedOut with an empty anonymous RequestModel as the body; the
 * SessionIdHeaderRequest parent supplies the stored SessionId header when one is set.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.SignOutResponse;

public class SignOutRequest extends SessionIdHeaderRequest<SignOutResponse> {

    private static final String URL = SDKApiClient.getAbsoluteUrl("/Me/SignedOut");

    public SignOutRequest(SignOutCallback callback) {
        super(Method.POST, URL, new RequestModel() {
        }, SignOutResponse.class, callback);
    }
}
