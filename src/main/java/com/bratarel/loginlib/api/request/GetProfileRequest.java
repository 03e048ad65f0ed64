/*
 * Sends a GET to the absolute /Me/Profile URL and parses the reply into GetProfileResponse. The
 * URL is a static constant, so it is resolved once when the class is loaded.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.GetProfileResponse;

public class GetProfileRequest extends SessionIdHeaderRequest<GetProfileResponse> {

    private final static String URL = SDKApiClient.getAbsoluteUrl("/Me/Profile");

    public GetProfileRequest(Object tag, ApiCallback<GetProfileResponse> callback) {
        super(Method.GET, URL, null, GetProfileResponse.class, callback);
        setTag(tag);
    }

}
