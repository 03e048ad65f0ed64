/*
 * Builds a GET to the MemberCredentials endpoint that sends a credential and its kind in the query
 * string, with no body. The static factory is the only way to create one, because the constructor
 * is private. The factory picks the kind from the credential's format and hands the finished URL
 * to that constructor. Unlike the profile and article requests, this class extends ApiRequest
 * directly.
 */
package com.bratarel.loginlib.api.request;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.util.StringUtils;

public class MemberCredentialsRequest extends ApiRequest<MemberCredentialsResponse> {

    /**
     * memberCredential goes into the query string URL-encoded. The email check runs first, then
     * isMobileNO; a value matching neither uses the kind configured in LoginLibrary.
     */
    public static MemberCredentialsRequest newInstance(@NonNull String memberCredential, ApiCallback<MemberCredentialsResponse> callback) {
        // Uri.encode escapes reserved characters; for example, a "+" in a phone number becomes
        // %2B, so it is not read as a space.
        String url = SDKApiClient.getAbsoluteUrl("/MemberCredentials") + "?code=" + Uri.encode(memberCredential) + "&kind=";

        if (StringUtils.checkEmailUserName(memberCredential)) {
            url += MemberCredentialKind.Email;
        } else if (StringUtils.isMobileNO(memberCredential)) {
            url += MemberCredentialKind.Mobile;
        } else {
            url += LoginLibrary.getInstance().getMemberCredentialKind();
        }

        return new MemberCredentialsRequest(url, callback);
    }

    private MemberCredentialsRequest(String url, ApiCallback<MemberCredentialsResponse> callback) {
        super(Method.GET, url, null, MemberCredentialsResponse.class, callback);
    }

}
