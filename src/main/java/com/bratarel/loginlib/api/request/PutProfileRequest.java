/*
 * A PUT request that sends a Profile to the "/Me/Profile" path, resolved by SDKApiClient. It
 * parses the reply as PutProfileResponse and hands it to the given callback.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;

public class PutProfileRequest extends SessionIdHeaderRequest<PutProfileResponse> {

    private static final String URL = SDKApiClient.getAbsoluteUrl("/Me/Profile");

    public PutProfileRequest(Profile profile, ApiCallback<PutProfileResponse> callback) {
        super(Method.PUT, URL, profile, PutProfileResponse.class, callback);
    }
}
