/*
 * Checks that WiFi state broadcasts reach the help dialog the unlock scan screen opens while WiFi
 * is off. With the camera permission granted and WiFi disabled, the test opens the scan screen,
 * taps help, finds the dialog among the screen's fragments and follows its button through state
 * changes sent by wifi().
 */
package com.renladex.bike.receiver;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WiFiStateReceiverTest {

    /**
     * Sends both the new and the previous state, then idles the main looper so the receiver has
     * run before the caller asserts.
     */
    private static void wifi(Application app, int state, int previous) {
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, state).putExtra("previous_wifi_state", previous));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiChangesReachTheHelpDialogThatWaitsForWifi() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The scan screen of an unlock, as the home screen opens it; its help waits for WiFi.
        GetBikeCodeActivity scan = Robolectric.buildActivity(GetBikeCodeActivity.class,
                new Intent(app, GetBikeCodeActivity.class).putExtra("bike_code_purpose", 1)).setup().get();
        scan.findViewById(R.id.help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment help = null;
        // Keeps the last matching fragment; if none matches, help stays null and the next lookup
        // fails.
        for (android.support.v4.app.Fragment f : scan.getSupportFragmentManager().getFragments()) {
            if (f instanceof HelpLockBtAfterOpenWifiDialogFragment) {
                help = (DialogFragment) f;
            }
        }
        View button = help.getView().findViewById(R.id.button);
        assertFalse(button.isEnabled());

        // Enabled after enabling is the change that turns the button on.
        wifi(app, WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_ENABLING);
        assertTrue(button.isEnabled());
        // Passing states leave the button as it is; only "disabled" turns it off again.
        wifi(app, WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_ENABLED);
        assertTrue(button.isEnabled());
        wifi(app, WifiManager.WIFI_STATE_DISABLED, WifiManager.WIFI_STATE_DISABLING);
        assertFalse(button.isEnabled());
        // A broadcast without the state extra reads as "disabling": no change.
        wifi(app, WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLED);
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
    }
}
