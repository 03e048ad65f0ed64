/*
 * Forwards Wi-Fi on/off state changes from the system broadcast to the app's EventBus as a sticky
 * WifiStateChangedEvent holding the new and previous state.
 */
package com.renladex.bike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.renladex.bike.event.WifiStateChangedEvent;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

public class WiFiStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.v("Action: " + intent.getAction());
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as 0, which is also the value of WIFI_STATE_DISABLING.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            int previousWifiState = intent.getIntExtra("previous_wifi_state", 0);
            DebugLog.v("wifiState = " + wifiState + ", previousWifiState = " + previousWifiState + ".");
            WifiStateChangedEvent event = new WifiStateChangedEvent();
            event.wifiState = wifiState;
            event.previousWifiState = previousWifiState;
            // Sticky, so a subscriber that registers later still gets the latest state.
            EventBus.getDefault().postSticky(event);
        }
    }
}
