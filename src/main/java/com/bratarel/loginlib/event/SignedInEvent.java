/*
 * Event that keeps only the data part of a sign-in response, taken when the event is constructed.
 */
package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

public class SignedInEvent {

    public final SignInResponse.Data signInResponseData;

    public SignedInEvent(SignInResponse response) {
        signInResponseData = response.data;
    }
}
