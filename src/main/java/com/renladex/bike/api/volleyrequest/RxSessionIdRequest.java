/*
 * Builds a generic session-id request from a caller-supplied URL, method, query model, body model
 * and response class.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.request.RequestModel;

public class RxSessionIdRequest extends SessionIdHeaderRequest {

    public RxSessionIdRequest(Object tag,
                              String url,
                              int method,
                              RequestModel queryParams,
                              RequestModel postBody,
                              Class responseClass,
                              ApiCallback callback) {
        // The query model is rendered by getParams and appended directly to url.
        super(method, url + ApiClient.getParams(queryParams), postBody, responseClass, callback);
    }
}
