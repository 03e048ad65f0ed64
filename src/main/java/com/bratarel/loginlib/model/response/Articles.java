/*
 * Response model for an article listing: a count plus the article items, each with an id,
 * category, title, code and body.
 */
package com.bratarel.loginlib.model.response;

import java.util.ArrayList;

public class Articles extends ResponseModel {
    public Data data;

    public static class Data {
        public long count;
        public ArrayList<Article> items;

        public static class Article {
            public long id;
            public String category;
            public String title;
            public String code;
            public String body;

        }
    }

}
