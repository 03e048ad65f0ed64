package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.MultipartRequest;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

public class RxMultipartRequest extends MultipartRequest {

    public RxMultipartRequest(String url,
                              RequestModel queryParams,
                              RequestModel postBody,
                              Class responseClass,
                              ApiCallback callback,
                              List multipartFiles) {
        // Always passes false for skipSessionIdHeader, so the session id header is sent.
        super(url + ApiClient.getParams(queryParams), postBody, responseClass, callback, false, multipartFiles);
    }

    /**
     * Same as the other constructor, but the caller chooses through skipSessionIdHeader whether the
     * session id header is skipped.
     */
    public RxMultipartRequest(String url,
                              RequestModel queryParams,
                              RequestModel postBody,
                              Class responseClass,
                              boolean skipSessionIdHeader, ApiCallback callback,
                              List multipartFiles) {
        super(url + ApiClient.getParams(queryParams), postBody, responseClass, callback, skipSessionIdHeader, multipartFiles);
    }
}
