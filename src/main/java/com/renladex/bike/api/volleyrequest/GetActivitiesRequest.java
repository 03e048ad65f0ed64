/*
 * Builds a GET request for activities against the activities base URL, with the caller's query
 * string appended after "?". It is sent with the session id header and tagged for cancellation.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetActivitiesRequest extends SessionIdHeaderRequest<ActivitiesResponse> {

    public GetActivitiesRequest(Object tag, ApiCallback<ActivitiesResponse> callback, String queryParams) {
        // queryParams must already be encoded, since it is appended unchanged.
        super(Request.Method.GET, ApiClient.getActivitiesAbsoluteUrl("/Activities") + "?" + queryParams, null,
                ActivitiesResponse.class, callback);
        setTag(tag);
    }
}
