/*
 * An immutable event that carries a status code, a message and content text, all set in the
 * constructor.
 */
package com.bratarel.loginlib.event;

public class ArticleResponseEvent {

    public final int statusCode;

    public final String message;

    public final String content;

    public ArticleResponseEvent(int statusCode, String message, String content) {
        this.statusCode = statusCode;
        this.message = message;
        this.content = content;
    }
}
