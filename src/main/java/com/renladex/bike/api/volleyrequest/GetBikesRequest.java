/*
 * Builds a GET request for bikes near a coordinate, filtered by an integer kind and the global
 * agent setting. It is sent with the session id header and tagged for cancellation.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.settings.AppSettings;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetBikesRequest extends SessionIdHeaderRequest<GetBikesResponse> {

    public GetBikesRequest(Object tag,
                           double latitude,
                           double longitude,
                           int kind,
                           ApiCallback<GetBikesResponse> callback) {
        // Parameters extend the query string already returned with the session id. The doubles use
        // Java's default string form: 31.25 gives "31.25", while a very small value such as 0.0001
        // becomes "1.0E-4".
        super(Request.Method.GET, ApiClient.getAbsoluteUrlWithSessionId("/bikes")
                + "&latitude=" + latitude
                + "&longitude=" + longitude
                + "&kind=" + kind
                + "&agent=" + AppSettings.gAgent
                , null,
                GetBikesResponse.class, callback);
        setTag(tag);
    }
}
