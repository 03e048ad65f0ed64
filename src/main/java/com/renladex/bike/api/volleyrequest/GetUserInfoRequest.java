/*
 * Builds a GET request for the signed-in user's profile at "/me". It is sent with the session id
 * header and tagged for cancellation.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetUserInfoRequest extends SessionIdHeaderRequest<UserInfoResponse> {

    public GetUserInfoRequest(Object tag, ApiCallback<UserInfoResponse> callback) {
        // There is no request body, and the response is parsed into UserInfoResponse.
        super(Request.Method.GET, ApiClient.getAbsoluteUrlWithSessionId("/me"), null,
                UserInfoResponse.class, callback);
        setTag(tag);
    }
}
