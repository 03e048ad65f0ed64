/*
 * Builds a generic request from a caller-supplied URL, HTTP method, query model, body model and
 * response class, with raw generic types.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.model.request.RequestModel;

public class RXRequest extends ApiRequest {

    public RXRequest(Object tag,
                     String url,
                     int method,
                     RequestModel queryParams,
                     RequestModel postBody,
                     Class responseClass,
                     ApiCallback callback) {
        // getParams turns the query model into text that is appended straight onto url, so url
        // should not end with its own query string.
        super(method, url + ApiClient.getParams(queryParams), postBody, responseClass, callback);
    }
}
