/*
 * A checked Throwable subclass that carries only a detail message.
 */
package com.renladex.bike.api.throwable;

public class BikeCommandThrowable extends Throwable {

    public BikeCommandThrowable(String detailMessage) {
        super(detailMessage);
    }
}
