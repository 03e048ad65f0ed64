package com.bratarel.loginlib.event;

public class SignedOutEvent {

    /**
     * True when the server signed the member out (not the member's own choice).
     */
    public final boolean bPassive;

    public SignedOutEvent() {
        this(false);
    }

    public SignedOutEvent(boolean passive) {
        bPassive = passive;
    }
}
