/*
 * Response shape for one article, carrying its numeric id, title and content under the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class ArticleResponse extends ResponseModel {
    public TheArticle data;

    public static class TheArticle {
        public int id;

        public String title;

        public String content;
    }
}
