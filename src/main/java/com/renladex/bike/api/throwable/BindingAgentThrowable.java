package com.renladex.bike.api.throwable;

/**
 * Extends Throwable, not Exception; a catch on Exception lets it pass through.
 */
public class BindingAgentThrowable extends Throwable{


    /**
     * Constructs a new {@code Throwable} with the current stack trace
     * and the specified detail message.
     *
     * @param detailMessage the detail message for this {@code Throwable}.
     */
    public BindingAgentThrowable(String detailMessage) {
        super(detailMessage);
    }
}
