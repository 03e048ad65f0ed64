/*
 * Base class for API calls: it builds headers and a JSON body, parses the reply into the
 * subclass's ResponseModel type and routes the result to an ApiCallback. parseNetworkResponse
 * parses and stores or clears sign-in data. The private listener then reads the StatusCode and
 * RequestId headers, saves or clears the session id, and either calls the callback or re-sends or
 * queues the same request through SDKApiClient. bNeedDestory carries state from the listener to
 * onFinish: while a re-send is pending it is false, which keeps the callback and listener for the
 * next attempt.
 */
package com.bratarel.loginlib.api.request;

import android.text.TextUtils;

import com.renladex.bike.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.annotation.RequestModelArray;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.callback.error.DefaultErrorListener;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.JSONParser;
import com.bratarel.loginlib.util.NetworkResponseUtil;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class ApiRequest<T extends ResponseModel> extends Request<ResponseModel> {

    /**
     * Class the response JSON is parsed into; the constructor replaces null with ResponseModel, so
     * it is never null.
     */
    protected Class<T> clazz;
    protected ApiCallback<T> callback;
    protected RequestModel model;
    /**
     * False only while a re-send or queued retry of this same request object is pending. onFinish
     * then keeps the callback and listener and resets the flag to true.
     */
    protected boolean bNeedDestory = true;

    /**
     * Created lazily by addHeader; until then getHeaders falls back to the base class's headers.
     */
    private Map<String, String> headers;

    /**
     * Every request gets a 10-second timeout with no retries and no caching. It also gets an
     * Accept-Language header: zh-CN only when the default locale is exactly language zh and
     * country CN, and en-GB otherwise, so zh-TW and en-US both send en-GB.
     */
    private ApiRequest(int method, String url, RequestModel model, Class<T> clazz, final ApiCallback<T> callback,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.model = model;
        this.clazz = clazz == null ? (Class<T>) (Class) ResponseModel.class : clazz;
        this.callback = callback;

        setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        setShouldCache(false);

        String language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        if (!language.equals("zh-CN")) {
            language ="en-GB";
        }
        addHeader("Accept-Language",language);
    }

    public ApiRequest(int method, String url, RequestModel model, Class<T> clazz, final ApiCallback<T> callback) {
        this(method, url, model, clazz, callback, DefaultErrorListener.newInstance(callback));
    }

    public ApiCallback<T> getCallback() {
        return callback;
    }

    /**
     * Null or empty header names are ignored, and an empty value removes the header instead of
     * storing it. On first use, the base map is taken only when it is non-empty; otherwise a new
     * HashMap is created, since Volley's default empty map cannot be modified.
     */
    public void addHeader(String header, String body) {
        if (TextUtils.isEmpty(header)) {
            return;
        }

        try {
            if (headers == null) {
                if (super.getHeaders().isEmpty()) {
                    headers = new HashMap<String, String>();
                } else {
                    headers = super.getHeaders();
                }
            }
            if (TextUtils.isEmpty(body)) {
                headers.remove(header);
            } else {
                headers.put(header, body);
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + getParamsEncoding();
    }

    /**
     * A null model sends no body. For a model class annotated with RequestModelArray, the first
     * declared field holding an array is serialized on its own, so the body is a JSON array rather
     * than an object. If that class declares no fields, the whole model is serialized instead.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        if (model == null) {
            return null;
        }

        String modelToJson = null;
        if (model.getClass().isAnnotationPresent(RequestModelArray.class)) {
            Field[] fields = model.getClass().getDeclaredFields();
            if (fields.length > 0) {
                Object o;
                for (Field field : fields) {
                    try {
                        o = field.get(model);
                        if (o.getClass().isArray()) {
                            modelToJson = JSONParser.toJson(o);
                            break;
                        }
                    } catch (IllegalAccessException e) {
                        DebugLog.d("数组序获取对象失败");
                    }
                }
            } else {
                modelToJson = JSONParser.toJson(model);
            }
        } else {
            modelToJson = JSONParser.toJson(model);
        }
        DebugLog.d(modelToJson);
        return modelToJson.getBytes();
    }

    @Override
    protected void deliverResponse(ResponseModel response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<ResponseModel> parseNetworkResponse(NetworkResponse response) {
        DebugLog.d("Http status code = " + response.statusCode + ".");
        DebugLog.v("networkTimeMs = " + response.networkTimeMs);
        try {
            String dataString = NetworkResponseUtil.getDataString(response);
            DebugLog.d(dataString);
            ResponseModel model = JSONParser.fromJson(dataString, this.clazz);
            model.headers = response.headers;

            // Only a successful sign-in stores its data, and the latest account name is saved only
            // if that left a user signed in; a successful sign-out clears the stored data.
            if (SignInResponse.class == this.clazz && model.success) {
                LoginLibrary.getInstance().saveSignInResponseData(((SignInResponse) model).data);
                if (LoginLibrary.getInstance().isUserSignedIn()) {
                    SDKSharedPreferencesUtil.saveLatestAccount(LoginLibrary.getInstance().getApplicationContext(), LoginLibrary.getInstance().getUserLoginName());
                }

            } else if (SignOutResponse.class == this.clazz && model.success) {
                LoginLibrary.getInstance().saveSignInResponseData(null);
            }

            return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Throwable e) {
            return Response.error(new ParseError(e));
        }
    }

    private Response.Listener<ResponseModel> listener = new Response.Listener<ResponseModel>() {

        @Override
        public void onResponse(ResponseModel response) {
            String body = response.message;
            Map<String, String> headers = response.headers;

            // Header handling must come first, because a StatusCode header overrides the status
            // parsed from the body and the checks below read that value.
            disposeHeader(response, headers);
            saveSessionIdIfNecessary(response);

            // Either a status of 200 or a true success flag counts as success. A body with success
            // true still reaches onSuccess even when a header sets an error status.
            if (response.statusCode == StatusCode.SUCCESS || response.success) {
                bNeedDestory = true;
                if (callback != null) {
                    ((ApiCallback) callback).onSuccess(headers, response);
                } else {
                    DebugLog.w("Null in " + callback + ".");
                }

            } else {
                switch (response.statusCode) {
                    case StatusCode.ERROR_SESSION_MISSING:

                    case StatusCode.ERROR_SESSION_EXPIRED:

                        bNeedDestory = false;
                        try {
                            // If the current session id no longer matches the SessionId header
                            // this request was sent with, the same request is sent again.
                            // Otherwise it is queued with SDKApiClient as a retry, flagged with
                            // whether a user is signed in. Session-missing responses fall through
                            // to this same handling.
                            String requestSessionId = LoginLibrary.getInstance().getSessionId();
                            String sessionID = getHeaders().get("SessionId");
                            if (!requestSessionId.equals(sessionID)) {
                                SDKApiClient.getInstance().performRequest(ApiRequest.this);
                                return;
                            }
                        } catch (AuthFailureError e) {
                            e.printStackTrace();
                        }
                        SDKApiClient.getInstance().addRetryRequest(ApiRequest.this, StatusCode.ERROR_SESSION_EXPIRED, LoginLibrary.getInstance().isUserSignedIn());

                        break;

                    case StatusCode.ERROR_CREDENTIAL_REQUEST_ID_INVALID:
                        // Only session-header requests recover: a new credential request id is
                        // generated for the same HTTP method and the request is re-sent. Other
                        // request types get no callback for this status.
                        if (SessionIdHeaderRequest.class.isInstance(ApiRequest.this)) {
                            bNeedDestory = false;
                            ((SessionIdHeaderRequest) ApiRequest.this).makeCredentialRequestId(getMethod());
                            SDKApiClient.getInstance().performRequest(ApiRequest.this);
                        }
                        break;

                    // A signed-in user is signed out locally: the data is cleared, a
                    // SignedOutEvent is posted, a toast is shown and the callback is told. For a
                    // guest, the request's own SessionId header decides the outcome. No header
                    // queues a retry. A differing id re-sends with the current id when one exists.
                    // In every other case the status goes to the callback.
                    case StatusCode.ERROR_NO_RENEWSESSION:
                        bNeedDestory = true;
                        if (LoginLibrary.getInstance().isUserSignedIn()) { // 当前用户处于登录状态
                            LoginLibrary.getInstance().saveSignInResponseData(null);
                            SDKEventBus.getDefault().post(new SignedOutEvent(true));
                            ToastUtil.showToast(R.string.P1_0_6_W9);
                            getCallback().onApiStatusCode(response.statusCode, headers, null);
                        } else { // 当前用户处于未登录状态
                            try {
                                String requestSessionId = getHeaders().get("SessionId");
                                String currentSessionId = LoginLibrary.getInstance().getSessionId();

                                if (StringUtils.isEmpty(requestSessionId)) {

                                    bNeedDestory = false;
                                    // The last argument is always true here, because this branch
                                    // only runs when the status is ERROR_NO_RENEWSESSION.
                                    SDKApiClient.getInstance().addRetryRequest(ApiRequest.this, response.statusCode, StatusCode.ERROR_NO_RENEWSESSION == response.statusCode);

                                } else if (!requestSessionId.equalsIgnoreCase(currentSessionId)) {

                                    if (!StringUtils.isEmpty(currentSessionId)) {

                                        bNeedDestory = false;
                                        // addHeader replaces the SessionId value before the same
                                        // request object is sent again.
                                        addHeader("SessionId", currentSessionId);
                                        SDKApiClient.getInstance().performRequest(ApiRequest.this);

                                    } else if (getCallback() != null) {

                                        getCallback().onApiStatusCode(response.statusCode, headers, null);
                                    } else {

                                        DebugLog.w("Null in " + ApiRequest.this + ".");
                                    }

                                } else if (getCallback() != null) {

                                    getCallback().onApiStatusCode(response.statusCode, headers, null);
                                } else {

                                    DebugLog.w("Null in " + ApiRequest.this + ".");
                                }

                            } catch (AuthFailureError e) {
                                e.printStackTrace();
                            }
                        }

                        break;

                    // Any other failing status goes to onApiStatusCode with the response message
                    // as its text, while the session cases above pass null.
                    default:
                        DebugLog.w("apiCode = " + response.statusCode);
                        DebugLog.w(body);
                        bNeedDestory = true;
                        if (callback != null) {
                            callback.onApiStatusCode(response.statusCode, headers, body);
                        } else {
                            DebugLog.w("Null in " + callback + ".");
                        }
                        break;
                }
            }

        }

        /**
         * 保存SessionId
         * @param response
         */
        private void saveSessionIdIfNecessary(ResponseModel response) {
            // A successful sign-in with a non-empty session id stores it together with the login
            // mobile, and a successful sign-out clears both. Failed responses leave the stored
            // session untouched.
            if (SignInResponse.class.isInstance(response)) { // 保存sessionId到LoginLibrary
                if (response.success) {
                    SignInResponse model = (SignInResponse) response;
                    String sessionId = model.data.getSessionId();
                    DebugLog.d("sessionId = " + sessionId);
                    if (!TextUtils.isEmpty(sessionId)) {
                        LoginLibrary.getInstance().saveSessionId(sessionId, model.data.getUserLoginMobile());
                    }
                }
            } else if (SignOutResponse.class.isInstance(response)) {
                if (response.success) {
                    LoginLibrary.getInstance().saveSessionId(null, null);
                }
            }
        }


        // Values are parsed with Integer.valueOf and Long.valueOf, so a non-numeric header throws
        // NumberFormatException out of the listener. RequestId is stored on the shared
        // LoginLibrary instance, not per request.
        private void disposeHeader(ResponseModel response, Map<String, String> headers) {
            if (headers != null && !headers.isEmpty()) {
                if (headers.containsKey("StatusCode")) {
                    response.statusCode = Integer.valueOf(headers.get("StatusCode"));
                }
                if (headers.containsKey("RequestId")) {
                    LoginLibrary.getInstance().lRequestId = Long.valueOf(headers.get("RequestId"));
                }
            }
        }
    };

    /**
     * Called after delivery. When a re-send was just arranged, the base cleanup is skipped and the
     * callback and listener are kept. The flag always returns to true, so the next finish releases
     * them unless the listener clears it again.
     */
    @Override
    protected void onFinish() {
        if (bNeedDestory) {
            super.onFinish();
            this.listener = null;
            this.callback = null;
        }
        bNeedDestory = true;

    }
}
