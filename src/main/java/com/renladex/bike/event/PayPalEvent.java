/*
 * Reports a result message and a success flag, both public fields left for the sender to fill.
 */
package com.renladex.bike.event;

public class PayPalEvent {
    public String message;
    public boolean successed;
}
