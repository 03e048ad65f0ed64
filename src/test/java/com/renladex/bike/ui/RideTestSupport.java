/*
 * Brings the app to a ride-ready state for Robolectric tests. startHome signs in, grants
 * permissions, starts MainActivity and feeds GPS fixes until the application knows the user, the
 * location, the city London and the service city. moveTo and runServices do Android's part: they
 * run MapLocationService on each start intent the app queued, then simulate a fix. endRides and
 * openRide post orders through ApiClient and block on a done flag, and openRide also shifts
 * SERVER's clock.
 */
package com.renladex.bike.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.ui.home.BikeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import rx.Observable;

import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the home screen as a signed-in rider standing near the stand-in's bikes. Test classes
 * using it run with {@code @Config(shadows = ShadowLondonGeocoder.class)}.
 */
public final class RideTestSupport {
    /**
     * Central London, equal to the London row of ShadowLondonGeocoder, used for every fix that
     * startHome sends.
     */
    public static final double LAT = 51.5074;
    public static final double LNG = -0.1278;

    /**
     * The service and the application it was built for. A new application per test makes
     * runServices build a fresh service instead of reusing one tied to an old context.
     */
    private static ServiceController<MapLocationService> locationService;
    private static Application serviceApp;

    private RideTestSupport() {
    }

    public static ActivityController<MainActivity> startHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        AppTestRunner.signIn("rider@example.com", "secret123");
        // Sent as a sticky broadcast before setup, so receivers that the activity registers still
        // get the connectivity state at once.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The first fix follows setup, once MainActivity has had the chance to queue
        // MapLocationService. The wait after it also needs the geocoder shadow to name the city
        // London.
        moveTo(LAT, LNG);
        waitFor(() -> MainApplication.getApplication().getUserInfo() != null
                && MainApplication.getApplication().getAppLocation() != null
                && "London".equals(MainApplication.getApplication().getLastCityInfo().getPlaceId()));
        moveTo(LAT, LNG);
        waitFor(() -> MainApplication.getApplication().getServiceCityInfo() != null);
        idle(1);
        return home;
    }

    /** Runs the services the app started, as Android would, then moves the rider's fix. */
    public static void moveTo(double lat, double lng) {
        // Queued services run first so that MapLocationService exists before the fix is simulated.
        runServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        // Both the wall-clock stamp and the elapsed-realtime stamp come from the current clocks,
        // so the fix carries consistent ages.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        idle(1);
    }

    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every queued service start, and intents for other services are consumed and
        // ignored.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!MapLocationService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // One service instance is kept per application, and it gets each intent as a new start
            // command with id 1.
            if (locationService == null || serviceApp != app) {
                serviceApp = app;
                locationService = Robolectric.buildService(MapLocationService.class, intent).create();
            }
            locationService.withIntent(intent).startCommand(0, 1);
        }
    }

    public static void idle(int seconds) {
        // Advances the main looper's clock by that many seconds, running every task that falls due
        // in the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next activity the given one started, which must be of the given class. */
    public static Intent started(Activity from, Class<? extends Activity> expected) {
        // The start may come from asynchronous work, so it is awaited before the intent is
        // consumed.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the stand-in last received of the app's orders. */
    public static JsonObject lastOrder() {
        // The last element is taken, and with nothing received get(-1) throws.
        JsonArray orders = AppTestRunner.SERVER.received("orders");
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    /** Cancels the rider's open orders through the app's API client, so that the next test starts free. */
    public static void endRides() {
        // Only Pending and Confirmed orders are fetched. Each is cancelled by a modify call
        // carrying just its id and the Cancelled status.
        FilterOrder open = new FilterOrder();
        open.status = new OrderStatus[]{OrderStatus.Pending, OrderStatus.Confirmed};
        // A single-element array lets the lambdas set the flag. It is set both on completion and
        // on error, so a failed cancel does not stall waitFor.
        boolean[] done = new boolean[1];
        ApiClient.requestGetOrder(RuntimeEnvironment.getApplication(), open)
                .flatMap(r -> Observable.from(r.data.items))
                .flatMap(item -> {
                    Order order = new Order();
                    order.id = String.valueOf(item.id);
                    order.status = OrderStatus.Cancelled;
                    return ApiClient.requestModifyOrder(RuntimeEnvironment.getApplication(), order);
                })
                .subscribe(r -> { }, e -> done[0] = true, () -> done[0] = true);
        waitFor(() -> done[0]);
        BikeManager.getInstance().refresh(null, null);
    }

    /**
     * Opens a ride on a bike through the app's API client, as the unlock screen does (order, then
     * unlock command), started the given number of minutes ago by the stand-in's clock.
     */
    public static void openRide(String bikeCode, int minutesAgo) {
        // The clock moves back 60 per minute, so 1860 seconds for 31 minutes, while the order and
        // unlock go out. It then moves forward by the same amount, so the ride starts that long
        // before now.
        AppTestRunner.SERVER.advanceClock(-60L * minutesAgo);
        Order order = new Order();
        order.bikeCode = bikeCode;
        order.status = OrderStatus.Pending;
        boolean[] done = new boolean[1];
        // The unlock is sent only after the order post emits, through flatMap.
        ApiClient.requestPostOrder(RuntimeEnvironment.getApplication(), order)
                .flatMap(r -> ApiClient.requestPostBikeCommand(new BikeCommand.Builder(BikeCommand.CommandCode.Unlock)
                        .bikeCode(bikeCode).build()))
                .subscribe(r -> done[0] = true);
        waitFor(() -> done[0]);
        AppTestRunner.SERVER.advanceClock(60L * minutesAgo);
    }
}
