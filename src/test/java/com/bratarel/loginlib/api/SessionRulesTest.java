/*
 * Exercises the session rules through a real change-password call against the test server. After
 * sign-in, the server expires the session: the first PUT is refused, the library signs in once
 * more and resends, and the stored id stays the same. The server then drops the session: the
 * renewal is refused, the caller gets the 412 code, and the library signs out, posts a passive
 * SignedOutEvent and shows a toast. A second test checks that a request built with a session id in
 * its URL returns a newer, longer id in full.
 */
package com.bratarel.loginlib.api;

import com.android.volley.Request;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.Screens;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.util.JSONParser;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.RxSessionIdRequest;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The session rules every member request rests on: an expired session (402) is renewed once and
 * the request sent again; a session the back end no longer knows (401, whose renew gets 412)
 * signs the member out on the spot.
 */
@RunWith(AppTestRunner.class)
public class SessionRulesTest {

    /**
     * The server logs each request as method and path, so these strings are counted in
     * SERVER.requests().
     */
    private static final String PUT_PASSWORD = "PUT /members/Me/Password";
    private static final String SIGN_IN = "POST /members/Members/SignedIn";

    @Test
    public void expiredSessionIsRenewedAndUnknownSessionSignsOut() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        // Kept to tell the server which session to expire or drop, and to compare after renewal.
        String session = LoginLibrary.getInstance().getSessionId();
        final AtomicReference<String> outcome = new AtomicReference<>();
        final AtomicReference<SignedOutEvent> signedOut = new AtomicReference<>();
        SDKEventBus.getDefault().register(new Object() {
            public void onEvent(SignedOutEvent event) {
                signedOut.set(event);
            }
        });

        SERVER.expireSession(session);
        // Counted before the call because signIn above already logged one; renewal must add
        // exactly one more.
        int signIns = Collections.frequency(SERVER.requests(), SIGN_IN);
        changePassword(outcome);
        waitFor(() -> outcome.get() != null);
        assertEquals("success", outcome.get());
        // Two PUTs: the refused first attempt and the resend after renewal.
        assertEquals(2, Collections.frequency(SERVER.requests(), PUT_PASSWORD));
        assertEquals(signIns + 1, Collections.frequency(SERVER.requests(), SIGN_IN));
        assertEquals(session, LoginLibrary.getInstance().getSessionId());
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());

        outcome.set(null);
        // With the session gone, the renewal sign-in itself is refused. The code reaches
        // onApiStatusCode rather than onFailure, which gives the outcome "code 412".
        SERVER.dropSession(session);
        changePassword(outcome);
        waitFor(() -> outcome.get() != null);
        assertEquals("code 412", outcome.get());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        assertTrue(signedOut.get().bPassive);
        // The toast appears asynchronously, so its text is polled and compared with the library's
        // string resource.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.P1_0_6_W9).equals(Screens.toastText()));
    }

    @Test
    public void urlSessionIdIsSwappedWholeForAnIdOfAnotherLength() throws Throwable {
        AppTestRunner.signIn("rider@example.com", "secret123");
        String session = LoginLibrary.getInstance().getSessionId();
        // The agent parameter follows the session id, so the expected URL shows that the id was
        // replaced whole and that the rest of the query was kept.
        String agent = "&agent=" + AppSettings.gAgent;
        // The request is built while the current id is stored; the test then stores a longer id
        // and expects getUrl to carry the new one.
        RxSessionIdRequest request = new RxSessionIdRequest(null,
                ApiClient.getAbsoluteUrlWithSessionId(ApiClient.ApiConstants.BIKES) + agent,
                Request.Method.GET, null, null, GetBikesResponse.class, null);

        // The session is stored again, as the library stores a sign-in answer, with a longer id;
        // then it is cleared, as a sign-out does, so that the next sign-in is not skipped.
        String json = JSONParser.toJson(LoginLibrary.getInstance().getSignInResponseData());
        // The JSON round trip with a text replace gives stored data that differs only by a session
        // id two characters longer, so "abc" becomes "abc0a".
        LoginLibrary.getInstance().saveSignInResponseData(
                JSONParser.fromJson(json.replace(session, session + "0a"), SignInResponse.Data.class));
        // Read while the longer id is stored; clearing afterwards does not change the string
        // already taken.
        String url = request.getUrl();
        LoginLibrary.getInstance().saveSignInResponseData(null);
        assertEquals(ApiClient.getAbsoluteUrl(ApiClient.ApiConstants.BIKES) + "?sessionId=" + session + "0a" + agent, url);
    }

    /**
     * Sends a password change with the same old and new password. Each callback writes its own
     * outcome string, so the test can tell success, an HTTP failure and an API status code apart.
     */
    private static void changePassword(final AtomicReference<String> outcome) {
        SDKApiClient.getInstance().requestChangePassword("rider@example.com", "secret123", "secret123",
                new ApiCallback<PasswordResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> headers, PasswordResponse response) {
                        outcome.set("success");
                    }

                    @Override
                    public void onFailure(int status, Map<String, String> headers, Throwable error, String raw) {
                        outcome.set("failure " + status);
                    }

                    @Override
                    public void onApiStatusCode(int code, Map<String, String> headers, String message) {
                        outcome.set("code " + code);
                    }
                });
    }
}
