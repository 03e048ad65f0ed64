/*
 * Event object carrying a single article code, fixed at construction and read back through its
 * getter.
 */
package com.bratarel.loginlib.event;

public class ArticleRequestEvent {
    private String code;

    public ArticleRequestEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
