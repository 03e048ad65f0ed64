/*
 * A checked throwable with a message and, optionally, a numeric code and a SERVER or CLIENT
 * reason.
 */
package com.renladex.bike.api.throwable;

public class ServiceThrowable extends Throwable {

    private int code;

    private THROWABLERESON throwablereson;

    /**
     * Leaves code at 0 and the reason null.
     */
    public ServiceThrowable(String s) {
        super(s);
    }

    public ServiceThrowable(String s, int code, THROWABLERESON throwablereson) {
        super(s);
        this.code = code;
        this.throwablereson = throwablereson;
    }

    public enum THROWABLERESON {
        SERVER,
        CLIENT
    }

    public int getCode() {
        return code;
    }

    public THROWABLERESON getThrowablereson() {
        return throwablereson;
    }
}
