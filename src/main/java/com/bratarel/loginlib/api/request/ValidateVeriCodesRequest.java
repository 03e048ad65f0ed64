/*
 * Builds a GET to /VeriCodes that carries an email or mobile value, a business kind and a
 * verification code in the query string, with no body; instances are made only through
 * newInstance.
 */
package com.bratarel.loginlib.api.request;

import android.net.Uri;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;

public class ValidateVeriCodesRequest extends ApiRequest<ValidateVeriCodesResponse> {

    public static ValidateVeriCodesRequest newInstance(String param, boolean isEmail, MemberVeriCodeBusinessKind kind,
                                                       String veriCode, ApiCallback<ValidateVeriCodesResponse> callback) {
        // The values are URL-encoded into the query string. The key is "email" or "mobile",
        // and kind is written through its string form.
        String url = SDKApiClient.getAbsoluteUrl("/VeriCodes") + "?" + (isEmail ? "email" : "mobile") + "=" + Uri.encode(param) + "&businessKind=" + kind +
                "&veriCode=" + Uri.encode(veriCode);
        return new ValidateVeriCodesRequest(url, callback);
    }

    /**
     * Private so the url is always assembled by newInstance; the null body leaves the query as the
     * only data sent.
     */
    private ValidateVeriCodesRequest(String url, ApiCallback<ValidateVeriCodesResponse> callback) {
        super(Method.GET, url, null, ValidateVeriCodesResponse.class, callback);
    }
}
