/*
 * An event that keeps only the data part of a sign-in response; a null response throws.
 */
package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

public class RenewEvent {

    public final SignInResponse.Data signInResponseData;

    public RenewEvent(SignInResponse response) {
        signInResponseData = response.data;
    }
}
