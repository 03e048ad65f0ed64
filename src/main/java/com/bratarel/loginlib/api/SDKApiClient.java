/*
 * Central client for the member API. Each requestX method wraps its arguments in an ApiRequest
 * subclass and adds it to one shared Volley queue backed by an OkHttp3 stack. The client is a
 * lazily created singleton whose queue is built from LoginLibrary's application context, so
 * LoginLibrary must be ready before the first getInstance call. addRetryRequest merges requests
 * that failed for session reasons. The first one queued starts a single anonymous sign-in (code
 * 401) or session renew (code 402), and later ones wait in pendingRetries. When that call answers,
 * each waiting request is either resent with the new SessionId header or told the outcome. Both
 * base URLs come from system properties and fall back to built-in defaults.
 */
package com.bratarel.loginlib.api;

import android.support.annotation.Nullable;

import com.renladex.bike.api.okhttp3.OkHttp3Stack;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.api.request.GetProfileRequest;
import com.bratarel.loginlib.api.request.MemberCredentialsRequest;
import com.bratarel.loginlib.api.request.PasswordRecoveriesRequest;
import com.bratarel.loginlib.api.request.PasswordRequest;
import com.bratarel.loginlib.api.request.PutProfileRequest;
import com.bratarel.loginlib.api.request.RegisterRequest;
import com.bratarel.loginlib.api.request.SignInRequest;
import com.bratarel.loginlib.api.request.SignOutRequest;
import com.bratarel.loginlib.api.request.ValidateVeriCodesRequest;
import com.bratarel.loginlib.api.request.VeriCodesRequest;
import com.bratarel.loginlib.event.RenewEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.GetProfileResponse;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKApiClient {
    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a partly constructed client.
     */
    private static volatile SDKApiClient mApiClient;
    private RequestQueue mRequestQueue;

    public static final boolean isSSLVerify = true;

    public static final boolean isTestUrl = false;

    public static final String BASE_SYSTEM_URL;
    static {
        // Read once at class load; setting the bike.system.url property later does not change this
        // value.
        BASE_SYSTEM_URL = System.getProperty("bike.system.url", "http://api-system.service.example");
    }

    /**
     * 拼接新的基础系统的地址
     */
    public static String getBaseSystemUrl(String relativeUrl) {
        // Plain concatenation, so relativeUrl should begin with a slash like the ApiConstants
        // values: "/Articles" yields BASE_SYSTEM_URL followed directly by "/Articles".
        return BASE_SYSTEM_URL + relativeUrl;
    }

    /**
     * Relative paths, each starting with "/", that can be appended to a base URL by getAbsoluteUrl
     * or getBaseSystemUrl.
     */
    public static final class ApiConstants {
        public static final String ARTICLES = "/Articles";
        public static final String MEMBERS = "/Members";
        public static final String MEMBER_CREDENTIALS = "/MemberCredentials";
        public static final String PASSWORD = "/Me/Password";
        public static final String PASSWORD_RECOVERIES = "/PasswordRecoveries";
        public static final String PROFILE = "/Me/Profile";
        public static final String SIGNED_IN = "/Members/SignedIn";
        public static final String SIGNED_OUT = "/Me/SignedOut";
        public static final String VERI_CODES = "/VeriCodes";
    }

    public static final String BASE_URL;
    static {
        // Follows the same load-time rule as BASE_SYSTEM_URL, but reads the bike.members.url
        // property.
        BASE_URL = System.getProperty("bike.members.url", "https://api-members.service.example");
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    /**
     * Requests waiting on the single sign-in or renew call in flight. The list is shared by the
     * 401 and 402 paths, emptied when that call answers, and may hold null entries.
     */
    private List<ApiRequest> pendingRetries;

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both passed the outer check from each creating a client.
     */
    public static SDKApiClient getInstance() {
        if (mApiClient == null) {
            synchronized (SDKApiClient.class) {
                if (mApiClient == null) {
                    mApiClient = new SDKApiClient();
                }
            }
        }
        return mApiClient;
    }

    private SDKApiClient() {
        pendingRetries = new ArrayList<>();
        // isSSLVerify is a compile-time true, so the OkHttp3 stack is always constructed with
        // true.
        mRequestQueue = Volley.newRequestQueue(LoginLibrary.getInstance().getApplicationContext(), new OkHttp3Stack((isSSLVerify)));
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public void requestSignIn(String account, String password, ApiCallback<SignInResponse> callback) {
        performSecRequestIfNecessary(new SignInRequest(account, password, callback));
    }

    public void requestAnonymousSignIn(ApiCallback<SignInResponse> callback) {
        performSecRequestIfNecessary(new SignInRequest(callback));
    }

    /**
     * With no current session, a null entry goes down the 401 path: it starts an anonymous
     * sign-in, and the passed callback is not used. Otherwise the renew request itself joins the
     * 402 queue.
     */
    public void requestRenew(String oldSessionId, ApiCallback<SignInResponse> callback) {
        if (LoginLibrary.getInstance().getSessionId() == null) {
            addRetryRequest(null, 401, false);
        } else {
            addRetryRequest(new SignInRequest(oldSessionId, callback), 402, LoginLibrary.getInstance().isUserSignedIn());
        }
    }

    /**
     * Enqueues the renew at once without touching pendingRetries. addRetryRequest calls this after
     * queuing, because going through requestRenew would add another entry to the list.
     */
    private void requestRenewInner(String oldSessionId, ApiCallback<SignInResponse> callback) {
        performSecRequestIfNecessary(new SignInRequest(oldSessionId, callback));
    }

    public void requestSignedOut(SignOutCallback callback) {
        performSecRequestIfNecessary(new SignOutRequest(callback));
    }

    public void requestMemberCredentials(String mobile, ApiCallback<MemberCredentialsResponse> callback) {
        performSecRequestIfNecessary(MemberCredentialsRequest.newInstance(mobile, callback));
    }

    public void requestPostMembers(String mobile, String password, String veriCode, ApiCallback<SignInResponse> callback) {
        performSecRequestIfNecessary(new RegisterRequest(mobile, password, veriCode, callback));
    }

    public void requestPostPasswordRecoveries(String mobile, String password, String freeVeriCode,
            ApiCallback<PasswordRecoveriesResponse> callback) {
        performSecRequestIfNecessary(new PasswordRecoveriesRequest(mobile, password, freeVeriCode, callback));
    }

    public void requestPostVeriCodes(String mobile, VeriCodes data,
            ApiCallback<VeriCodesResponse> callback) {
        performSecRequestIfNecessary(new VeriCodesRequest(mobile, data, callback));
    }

    public void getMockVeriCode(String mobile, MemberVeriCodeBusinessKind codeBusinessKind, Response.Listener<JSONObject> responseListener) {
    }

    public void requestGetVeriCodes(String mobile, boolean isEmail, MemberVeriCodeBusinessKind codeBizKind,
            String freeVeriCode, ApiCallback<ValidateVeriCodesResponse> callback) {
        performSecRequestIfNecessary(ValidateVeriCodesRequest.newInstance(mobile, isEmail, codeBizKind, freeVeriCode,
                callback));
    }

    public void requestChangePassword(String account, String password, String newPassword,
            ApiCallback<PasswordResponse> callback) {
        performSecRequestIfNecessary(new PasswordRequest(account, password, newPassword, callback));
    }

    public void requestGetProfile(Object tag, ApiCallback<GetProfileResponse> callback) {
        performSecRequestIfNecessary(new GetProfileRequest(tag, callback));
    }

    public void requestPutProfile(Profile profile, ApiCallback<PutProfileResponse> callback) {
        performSecRequestIfNecessary(new PutProfileRequest(profile, callback));
    }

    /**
     * Articles call performRequest directly instead of performSecRequestIfNecessary; both end in
     * the same queue.
     */
    public void requestGetArticles(Object tag, ApiCallback<Articles> callback, String parameters) {
        performRequest(new ArticlesRequest(tag, callback, parameters));
    }

    /**
     * 进行一次请求
     */
    public void performRequest(ApiRequest request) {
        // A null request is ignored, so callers need no null check of their own.
        if (null == request) return;
        DebugLog.v(request.toString());
        mRequestQueue.add(request);
    }

    /**
     * Forwards unchanged to performRequest; every request method above except requestGetArticles
     * goes through here.
     */
    public void performSecRequestIfNecessary(final ApiRequest request) {
        performRequest(request);
    }

    /**
     * Cancels queued or running requests whose Volley tag equals key. A null key returns without
     * cancelling anything.
     */
    public void cancelAll(Object key) {
        if (null == key) return;
        mRequestQueue.cancelAll(key);
    }

    /**
     * result selects the recovery: 401 runs an anonymous sign-in, 402 a session renew, and any
     * other value does nothing. bHasLogged is read only on the 401 path: false resends the waiting
     * requests with the new session, while true gives each callback the 401 code instead.
     */
    public void addRetryRequest(@Nullable final ApiRequest request, final int result,
            final boolean bHasLogged) {
        if (result == 401) {
            // The request is added before the size check, so a size of 1 means no recovery call is
            // in flight. Because the list is shared, a 402 that arrives during a pending 401
            // sign-in only joins the list, and that sign-in's callback settles it.
            pendingRetries.add(request);
            // Only perform one sign-in request
            if (pendingRetries.size() == 1) {
                requestAnonymousSignIn(new ApiCallback<SignInResponse>() {

                    @Override
                    public void onSuccess(Map<String, String> responseHeaders, SignInResponse signInResponse) {
                        if (signInResponse.success) {
                            // SignedInEvent is posted on every successful sign-in, however the
                            // waiting requests are then handled.
                            SDKEventBus.getDefault().post(new SignedInEvent(signInResponse));
                            if (!bHasLogged) {
                                for (ApiRequest request : pendingRetries) {
                                    if (request != null) {
                                        // Sets the session header so the resent request carries
                                        // the new session id rather than the one that drew the
                                        // 401.
                                        request.addHeader("SessionId", signInResponse.data.getSessionId());
                                        SDKApiClient.getInstance().performRequest(request);
                                    }
                                }
                            } else {
                                for (ApiRequest request : pendingRetries) {
                                    if (request != null) {
                                        if (request.getCallback() != null) {
                                            // The request is not resent; its callback receives the
                                            // original 401 with a null message.
                                            request.getCallback().onApiStatusCode(result, responseHeaders, null);
                                        } else {
                                            DebugLog.w("Null in " + request + ".");
                                        }
                                    }
                                }
                            }
                        } else {
                            // A sign-in that answered but reported failure passes its own
                            // statusCode to every waiting callback.
                            int errCode = signInResponse.statusCode;
                            for (ApiRequest request : pendingRetries) {
                                if (request != null) {
                                    if (request.getCallback() != null) {
                                        request.getCallback().onApiStatusCode(errCode, responseHeaders, null);
                                    } else {
                                        DebugLog.w("Null in " + request + ".");
                                    }
                                }
                            }
                        }
                        // Clearing only after the loop lets the next 401 or 402 start a fresh
                        // recovery call.
                        pendingRetries.clear();
                    }

                    @Override
                    public void onApiStatusCode(int decreasedCode, Map<String, String> responseHeaders, String errorMessage) {
                        for (ApiRequest request : pendingRetries) {
                            if (request != null) {
                                if (request.getCallback() != null) {
                                    request.getCallback().onApiStatusCode(decreasedCode, responseHeaders, null);
                                } else {
                                    DebugLog.w("Null in " + request + ".");
                                }
                            }
                        }
                        pendingRetries.clear();
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseString) {
                        for (ApiRequest request : pendingRetries) {
                            if (request != null && request.getCallback() != null) {
                                request.getCallback().onFailure(statusCode, headers, throwable, responseString);
                            } else {
                                DebugLog.w("Null in " + request + ".");
                            }
                        }
                        pendingRetries.clear();
                    }
                });
            }
        } else if (result == 402) {
            pendingRetries.add(request);
            // Only perform one renew request
            if (pendingRetries.size() == 1) {
                // Renews with the library's current session id, not the oldSessionId given to
                // requestRenew.
                requestRenewInner(LoginLibrary.getInstance().getSessionId(), new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(Map<String, String> responseHeaders, SignInResponse signInResponse) {
                        SDKEventBus.getDefault().post(new RenewEvent(signInResponse));
                        for (ApiRequest request : pendingRetries) {
                            // The request queued by requestRenew matches SignInRequest.URL, so its
                            // caller gets this response directly and no second renew is sent.
                            // Every other request is resent with the new SessionId.
                            if (request.getUrl().contains(SignInRequest.URL)) {
                                request.getCallback().onSuccess(responseHeaders, signInResponse);
                            } else {
                                request.addHeader("SessionId", signInResponse.data.getSessionId());
                                performRequest(request);
                            }
                        }
                        pendingRetries.clear();
                    }

                    @Override
                    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String responseString) {
                        for (ApiRequest request : pendingRetries) {
                            // Each waiting request, including the one from requestRenew, receives
                            // the transport failure.
                            request.getCallback().onFailure(statusCode, headers, throwable, responseString);
                        }
                        pendingRetries.clear();
                    }

                    @Override
                    public void onApiStatusCode(int code, Map<String, String> responseHeaders, String responseString) {
                        for (ApiRequest request : pendingRetries) {
                            // The code and response text are passed on exactly as the renew call
                            // returned them.
                            request.getCallback().onApiStatusCode(code, responseHeaders, responseString);
                        }
                        pendingRetries.clear();
                    }
                });
            }
        }
    }
}
