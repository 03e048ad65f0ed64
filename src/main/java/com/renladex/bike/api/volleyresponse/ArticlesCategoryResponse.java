/*
 * Response shape for an article catalogue. The data field is a list of categories, each holding
 * article summaries with only an id and a title.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class ArticlesCategoryResponse extends ResponseModel {
    public List<CategoryInfo> data;

    public static class CategoryInfo {
        public String title;

        public List<ArticleInfo> articles;

        /**
         * Child categories of the same type, so the catalogue can nest to any depth.
         */
        public List<CategoryInfo> catalogs;
    }

    public static class ArticleInfo{
        public int id;
        public String title;
    }
}
