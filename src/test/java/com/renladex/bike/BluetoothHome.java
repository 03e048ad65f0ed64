package com.renladex.bike;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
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

import com.bratarel.loginlib.util.ListUtil;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone of the Bluetooth jobs: location permission, the radio on, the rider signed in, and
 * the home screen up with the app settings loaded and a location fix.
 */
public final class BluetoothHome {
    private static ServiceController<MapLocationService> locationService;
    private static Application serviceApp;

    private BluetoothHome() {
    }

    public static MainActivity start() {
        signIn();
        return home(51.5074, -0.1278);
    }

    public static void signIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppTestRunner.signIn("rider@example.com", "secret123");
    }

    /** The home screen as the app opens it, the phone at the given place. */
    public static MainActivity home(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // The city found on an earlier run, which the home screen's buttons need.
        MainApplication.getApplication().setLastCityInfo(new LocationInfo(latitude, longitude, "London", "London"));
        // The system's sticky network broadcast, on which the home screen loads its settings.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestRunner.waitFor(() -> AppSettings.getInstance().getAppSettings().appConfig != null
                && !ListUtil.isEmpty(BusinessScopeUtil.getInstance().allCities()));
        fix(latitude, longitude);
        AppTestRunner.waitFor(() -> MainApplication.getApplication().getServiceCityInfo() != null
                && MainApplication.getApplication().getUserInfo() != null);
        return main;
    }

    /** Runs the location service the app started, as Android would, and gives it a GPS fix. */
    public static void fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (MapLocationService.class.getName().equals(started.getComponent().getClassName())) {
                if (locationService == null || serviceApp != app) {
                    serviceApp = app;
                    locationService = Robolectric.buildService(MapLocationService.class, started).create();
                }
                locationService.withIntent(started).startCommand(0, 1);
            }
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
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
