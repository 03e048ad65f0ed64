/*
 * Builds a GET request for the latest version record from the ads host, with the caller's query
 * string appended after "?".
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

/**
 * Marked deprecated, so the compiler warns at each use.
 */
@Deprecated
public class VersionRequest extends SessionIdHeaderRequest<VersionResponse> {

    public VersionRequest(Object tag, ApiCallback<VersionResponse> callback, String queryParams) {
        super(Request.Method.GET, ApiClient.getAbsoluteUrl(ApiClient.BASE_ADS_URL, "/Versions/Latest") + "?" + queryParams, null,
                VersionResponse.class, callback);
        setTag(tag);
    }
}
