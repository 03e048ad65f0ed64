/*
 * Builds a GET request that lists articles in one catalog, passing the global agent setting and
 * the catalog name as query parameters.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.renladex.bike.settings.AppSettings;
import com.android.volley.Request;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;

public class ArticlesCategoryRequest extends ApiRequest<ArticlesCategoryResponse> {

    /**
     * These constants are the catalog values defined here for the constructor. Any other string is
     * still sent as given.
     */
    public static final String CATALOG_FAQ = "FAQ";
    public static final String CATALOG_USER_GUIDE = "UserGuide";

    public ArticlesCategoryRequest(Object tag, ApiCallback<ArticlesCategoryResponse> callback, String catalog) {
        // catalog is appended without encoding. With CATALOG_FAQ the URL ends "&catalog=FAQ".
        super(Request.Method.GET, ApiClient.getAbsoluteUrl("/articles") + "?agent=" + AppSettings.gAgent + "&catalog=" + catalog, null,
                ArticlesCategoryResponse.class, callback);
        setTag(tag);
    }
}
