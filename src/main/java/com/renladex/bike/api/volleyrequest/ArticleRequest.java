/*
 * Builds GET requests for articles, looked up either by numeric id or by a code string. Both forms
 * add the global agent setting as a query parameter and set the caller's tag.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticleResponse;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

public class ArticleRequest extends ApiRequest<ArticleResponse> {

    public ArticleRequest(Object tag, ApiCallback<ArticleResponse> callback, int id) {
        // For id 5 the URL ends "/articles?agent=<agent>&id=5".
        super(Method.GET, ApiClient.getAbsoluteUrl("/articles") + "?agent=" + AppSettings.gAgent + "&id=" + id, null,
                ArticleResponse.class, callback);
        setTag(tag);
    }

    public ArticleRequest(Object tag, ApiCallback<ArticleResponse> callback, String code) {
        // code is concatenated without encoding, so callers must pass a URL-safe value.
        super(Method.GET, ApiClient.getAbsoluteUrl("/articles") + "?agent=" + AppSettings.gAgent + "&code=" + code, null,
                ArticleResponse.class, callback);
        setTag(tag);
    }
}
