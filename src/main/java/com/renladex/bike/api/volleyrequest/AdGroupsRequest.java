/*
 * Builds a GET request for ad groups against the ads base URL, with the caller's query string
 * appended after "?". The tag lets callers cancel it through Volley's request queue.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

public class AdGroupsRequest extends ApiRequest<AdGroupsResponse> {

    public AdGroupsRequest(Object tag, ApiCallback<AdGroupsResponse> callback, String queryParams) {
        // queryParams is appended as given, so it must already be encoded; an empty string leaves
        // a trailing "?".
        super(Request.Method.GET, ApiClient.getAdsAbsoluteUrl("/AdGroups") + "?" + queryParams, null,
                AdGroupsResponse.class, callback);
        setTag(tag);
    }
}
