/*
 * Pairs the current and previous Wi-Fi state integers in two public fields.
 */
package com.renladex.bike.event;

public class WifiStateChangedEvent {
    public int wifiState;
    public int previousWifiState;
}
