/*
 * Builds a POST to /VeriCodes whose body is the VeriCodes model passed in, parsed back as a
 * VeriCodesResponse; no SessionId header is attached.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.VeriCodesResponse;

public class VeriCodesRequest extends ApiRequest<VeriCodesResponse> {

    private static final String URL = SDKApiClient.getAbsoluteUrl("/VeriCodes");

    public VeriCodesRequest(String account, VeriCodes codes, ApiCallback<VeriCodesResponse> callback) {
        super(Method.POST, URL, codes, VeriCodesResponse.class, callback);
    }
}
