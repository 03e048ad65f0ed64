/*
 * Builds a GET to the Articles path under the system base URL, appends the caller's query string
 * as given after "?", and tags the request with the caller's object.
 */
package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;

public class ArticlesRequest extends SessionIdHeaderRequest<Articles> {

    public ArticlesRequest(Object tag, ApiCallback<Articles> callback, String query) {
        super(Method.GET, SDKApiClient.getBaseSystemUrl("/Articles") + "?" + query, null, Articles.class, callback);
        setTag(tag);
    }

}
