package com.bratarel.loginlib.api.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Credential;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.model.request.SignIn;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DeviceUtil;
import com.bratarel.loginlib.util.JSONParser;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Request object for requests require SessionId or Credential header
 */
public class SessionIdHeaderRequest<T extends ResponseModel> extends ApiRequest<T> {

    /**
     * Header name. The query parameter name below differs only in its lowercase first letter.
     */
    public static final String KEY_SESSION_ID = "SessionId";
    public static final String KEY_SESSION_ID_QUERMETER = "sessionId";

    public SessionIdHeaderRequest(int method, String url, RequestModel requestModel, Class<T> responseModelClz, ApiCallback<T> callback) {
        this(method, url, requestModel, responseModelClz, callback, false);
    }

    /**
     * @param skipSessionIdHeader deprecated
     */
    public SessionIdHeaderRequest(int method, String url,
                                  RequestModel requestModel, Class<T> responseModelClz, ApiCallback<T> callback, @Deprecated boolean skipSessionIdHeader) {
        super(method, url, requestModel, responseModelClz, callback);

        // The SessionId is read once, here in the constructor, so an id stored after this point is
        // not picked up by the header.
        if (!skipSessionIdHeader) {
            addSessionIdToHeader();
        }
    }

    /**
     * add SessionId to the header
     */
    private void addSessionIdToHeader() {
        String sessionId = LoginLibrary.getInstance().getSessionId();

        try {
            // A null or empty SessionId removes any existing SessionId header instead of sending
            // an empty value.
            if (!TextUtils.isEmpty(sessionId)) {
                super.addHeader(KEY_SESSION_ID, sessionId);
            } else {
                super.getHeaders().remove(KEY_SESSION_ID);
            }
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }
    }

    /**
     * replace the sessionId param in the request url with the stored sessionId
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        try {
            URL urlObj = new URL(url);
            String query = urlObj.getQuery();//sessionId=xxx&ie=yyy&referer=zzz

            if (query != null) {
                // The id in the url runs to the next '&' or the end of the query. For "sessionId=abc&ie=1"
                // with stored "xyz", "abc" is read and the url becomes "sessionId=xyz&ie=1".
                int sessionIdOffset = query.indexOf(KEY_SESSION_ID_QUERMETER + "=");

                if (sessionIdOffset != -1) {
                    String sessionIdInStore = LoginLibrary.getInstance().getSessionId();
                    int sessionIdStart = sessionIdOffset + (KEY_SESSION_ID_QUERMETER + "=").length();
                    int sessionIdEnd = query.indexOf('&', sessionIdStart);
                    if (sessionIdEnd == -1) {
                        sessionIdEnd = query.length();
                    }
                    String sessionIdInUrl = query.substring(sessionIdStart, sessionIdEnd);

                    if (!TextUtils.isEmpty(sessionIdInStore) && !sessionIdInStore.equalsIgnoreCase(sessionIdInUrl)) {
                        // String.replace swaps every occurrence of the old parameter anywhere in the url,
                        // not only inside the query.
                        return url.replace(KEY_SESSION_ID_QUERMETER + "=" + sessionIdInUrl,
                                KEY_SESSION_ID_QUERMETER + "=" + sessionIdInStore);
                    }
                }
            }

        } catch (MalformedURLException e) {
        }
        // A url that cannot be parsed, has no query or has no sessionId parameter is returned
        // unchanged.
        return url;
    }

    /**
     * @param skipConitionFlag non-zero to add a Credential header before the SessionId header
     */
    public void makeCredentialRequestId(int skipConitionFlag) {
        // Zero skips the Credential header. The SessionId header is added in either case.
        if (skipConitionFlag != 0) {
            //set user credential header first
            Credential credential = Credential.newCredentialDefault();

            // The credential source is chosen in this order: the credential of a sign-in body,
            // then the signed-in user's mobile, then the device id.
            if (model != null && model instanceof SignIn && ((SignIn) model).isSignIn()) {
                credential.kind = ((SignIn) model).credential.kind.name();
                credential.id = ((SignIn) model).credential.code;
            } else if (LoginLibrary.getInstance().isUserSignedIn()) {
                credential.kind = "Mobile";
                credential.id = LoginLibrary.getInstance().getUserLoginMobile();
            } else {
                credential.kind = "DeviceSN";
                credential.id = DeviceUtil.getUniqueId();
            }
            // If the credential cannot be serialized, the request still carries the SessionId
            // header.
            try {
                addHeader("Credential", JSONParser.toJson(credential));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addHeader(KEY_SESSION_ID, LoginLibrary.getInstance().getSessionId());
    }
}
