/*
 * Two Robolectric tests of MainActivity. The first follows one location fix through to the user's
 * marker, the camera, the bike markers and a tap on a bike. The second checks that each button of
 * the network error dialog calls the listener it was given. Private state is read through the
 * field helper. waitFor is used wherever a field is only filled some time after the call that
 * leads to it.
 */
package com.renladex.bike.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: started through MainActivity.launchFrom, its map becomes ready, a location fix on
 * the host's LocationManager shows the user's marker and brings the nearby bikes of the back-end
 * stand-in; tapping a bike draws the walk to it and opens the top window.
 */
@RunWith(AppTestRunner.class)
public class HomeMapTest {

    @Test
    public void mapShowsMyLocationAndNearbyBikes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Both the GPS and network providers are enabled, although the fix later arrives only on
        // GPS.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.launchFrom(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        // Runs the work MainActivity posted during setup, so the map is ready and the service
        // starts are queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNotNull("map ready", activity.getMap());

        // The activity asked for location through MapLocationService; run it as Android would.
        Intent service;
        // Each queued MapLocationService intent is created and started by hand; other started
        // services are just taken off the queue.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (MapLocationService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(MapLocationService.class, service).create().startCommand(0, 1);
            }
        }

        // A fix at 51.5074, -0.1278 with 20 m accuracy, stamped with the current wall clock and
        // elapsed-realtime clock.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);

        AppTestRunner.waitFor(() -> field(activity, "mMyLocationMarker") != null);
        LLYMarker me = (LLYMarker) field(activity, "mMyLocationMarker");
        // The marker must sit on the fix within 1e-9 degrees, while the camera target is checked
        // only to 1e-6.
        assertEquals(51.5074, me.getPosition().latitude, 1e-9);
        assertEquals(-0.1278, me.getPosition().longitude, 1e-9);
        GoogleMap googleMap = (GoogleMap) activity.getMap().getMap();
        assertEquals(51.5074, googleMap.getCameraPosition().target.latitude, 1e-6);

        // The camera settling on the fix requests the bikes around it.
        AppTestRunner.waitFor(() -> !((List<?>) field(activity, "mBikeMarkers")).isEmpty());
        LLYMarker bike = (LLYMarker) ((List<?>) field(activity, "mBikeMarkers")).get(0);

        MapView mapView = (MapView) activity.findViewById(R.id.map);
        // The projection turns the bike's LatLng into a screen point. The touch lands 10 pixels
        // above that point, and the down and up events 50 ms apart make a single tap.
        Point point = googleMap.getProjection().toScreenLocation(new LatLng(bike.getPosition().latitude, bike.getPosition().longitude));
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 10, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 10, 0));
        // The tap is counted as selecting the bike only once walkRouteOverlay is set, and then the
        // top bike view must be visible.
        AppTestRunner.waitFor(() -> field(activity, "walkRouteOverlay") != null);
        assertTrue(activity.mTopUseBikeView.getVisibility() == View.VISIBLE);
    }

    /**
     * Reads a private field declared on MainActivity by reflection; a wrong name throws
     * NoSuchFieldException out of the test.
     */
    private static Object field(MainActivity activity, String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    @Test
    public void theNetworkErrorDialogOffersRefreshAndCancel() {
        // Built straight from MainActivity, without launchFrom or location, because only the
        // dialog is under test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> taps = new java.util.ArrayList<>();
        // The first dialog is cancelled and the second confirmed. The list is ["cancel",
        // "refresh"] only if each button ran its own listener exactly once.
        NetWorkErrorDialog.showNetWorkErrorDialog(main, v -> taps.add("cancel"), v -> taps.add("refresh"));
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_cancel).performClick();
        NetWorkErrorDialog.showNetWorkErrorDialog(main, v -> taps.add("cancel"), v -> taps.add("refresh"));
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        assertEquals(java.util.Arrays.asList("cancel", "refresh"), taps);
    }
}
