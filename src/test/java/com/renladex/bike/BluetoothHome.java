package com.renladex.bike;

import android.Manifest;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of the Bluetooth jobs: location permission and a fix near the seeded bikes, the
 * radio on, the rider signed in, and the home screen up with the app settings loaded.
 */
public final class BluetoothHome {

    private BluetoothHome() {
    }

    public static MainActivity start() {
        return start(51.5074, -0.1278);
    }

    public static MainActivity start(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppTestRunner.signIn("rider@example.com", "secret123");
        // The city found on an earlier run, which the home screen needs for its buttons.
        MainApplication.getApplication().setLastCityInfo(new LocationInfo(latitude, longitude, "London", "London"));
        // The system's sticky network broadcast, on which the home screen loads its settings.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        AppTestRunner.waitFor(() -> AppSettings.getInstance().getAppSettings().appConfig != null);
        return main;
    }

    /** Turns the phone's location services off, as in the system settings. */
    public static void locationOff() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    /** The texts of the dialog on top, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder texts = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) {
            texts.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
