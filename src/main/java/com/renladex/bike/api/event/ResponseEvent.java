package com.renladex.bike.api.event;

import java.util.Map;

/**
 * Posted by BaseApiCallback on every non-success result; throwable is set only for onFailure and
 * is null for status-code replies.
 */
public class ResponseEvent {

    // mode here is to distinguish result with different sender
    // ex: default -> error -> handle error type
    public int mode;

    // response code
    public int responseCode;

    // response code / exception message
    public String responseMessage;

    public Map<String, String> headers;

    public Throwable throwable;

    public Object tag;

    public ResponseEvent(int mode,
                         int responseCode,
                         String responseMessage,
                         Map<String, String> headers,
                         Object tag,
                         Throwable throwable) {
        this.mode = mode;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.headers = headers;
        this.throwable = throwable;
        this.tag = tag;
    }
}
