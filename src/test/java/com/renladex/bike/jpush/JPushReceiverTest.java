/*
 * Drives the app's push receiver with broadcasts shaped like the push service's and checks the
 * effects: the registration id and member alias, ride updates on the home screen with the track
 * upload service, and the speed-zero order check. setUp grants location permissions, feeds a fixed
 * GPS fix and sends the sticky connectivity broadcast before each test. call() and startRide()
 * talk to the test server directly under the current session, push() delivers a payload, and
 * drainServices() and runStartedService() clear and then run the services the app queued.
 */
package com.renladex.bike.jpush;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;
import com.renladex.bike.ui.home.BikeManager;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login library keeps the application of the first test for goSignIn, so the test that signs
 * in on the sign-in screen runs first.
 */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JPushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The track test later checks that the first uploaded point carries this latitude.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The host's sticky connectivity broadcast: the home screen refreshes when online.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Delivers a push as the push service does: a broadcast to the app's receiver. */
    private void push(String action, String json) {
        // The payload rides in the push service's extra key and setPackage limits delivery to this
        // app; idling afterwards runs the receiver and what it posts before the caller asserts.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String orderPush(String id, String status, boolean locked) {
        // Puts the same id in id and orderId, with fixed bike id and code; orderPush("7",
        // "Completed", true) gives ..."status":"Completed",..."bikeLocked":true,"orderId":"7".
        return "{\"kind\":\"Order\",\"data\":{\"id\":\"" + id + "\",\"status\":\"" + status
                + "\",\"bikeId\":\"1\",\"bikeCode\":\"100001\",\"bikeLocked\":" + locked + ",\"orderId\":\"" + id + "\"}}";
    }

    /** A ride started at the stand-in as the unlock screen starts it; the order's id. */
    private static String startRide() {
        // Creates the pending order, reads its id from data.id, then sends the unlock command for
        // the same bike code; the home screen later reads the order back as Confirmed.
        String id = call("POST", "/me/orders", "{\"bikeCode\":\"100001\",\"status\":\"Pending\"}")
                .getAsJsonObject("data").get("id").getAsString();
        call("POST", "/bikes/command", "{\"command\":\"Unlock\",\"bikeCode\":\"100001\"}");
        return id;
    }

    private static JsonObject call(String method, String path, String body) {
        try {
            // The session id goes on every request, so callers must sign in first; output is
            // always enabled and the body always written, and both callers use POST.
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url("bike") + path + "?sessionId="
                    + LoginLibrary.getInstance().getSessionId()).openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // The \\A delimiter makes next() return the whole reply as one token, parsed as a JSON
            // object; an empty reply makes next() throw.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.next()).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            // I/O failures fail the test at this point instead of being declared by callers.
            throw new AssertionError(e);
        }
    }

    private void drainServices() {
        // Each call removes one queued intent, so the loop empties the queue and later checks see
        // only services started by the step under test.
        while (shadowOf(app).getNextStartedService() != null) {
            // services started before the step under test
        }
    }

    private void runStartedService(Class<?> expected) {
        // Fails unless the oldest queued service is the expected one; the location service gets
        // one start command, anything else runs as SendNotificationIdService with its intent
        // handled at once.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        if (expected == MapLocationService.class) {
            Robolectric.buildService(MapLocationService.class, intent).create().startCommand(0, 1);
        } else {
            Robolectric.buildIntentService(SendNotificationIdService.class, intent).create().handleIntent();
        }
    }

    @Test
    public void b_orderPushesUpdateTheRideOnTheHomeScreenAndItsTrack() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        String orderId = startRide();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen loads the current order after it is built, so the test waits until
        // BikeManager holds one.
        waitFor(() -> BikeManager.getInstance().getCurOrder() != null);
        assertEquals(OrderStatus.Confirmed, BikeManager.getInstance().getCurOrder().status);

        // The ride goes on: the track service starts and uploads the host's fix while riding.
        drainServices();
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", orderPush(orderId, "Confirmed", false));
        // Started services are only queued under the test runner, so the track service is run by
        // hand here.
        runStartedService(MapLocationService.class);
        waitFor(() -> SERVER.received("tracks").size() > 0);
        JsonArray points = SERVER.received("tracks").get(0).getAsJsonObject().getAsJsonArray("points");
        assertEquals(51.5074, points.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-6);
        // Thirty more seconds on the clock must bring a second tracks upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> SERVER.received("tracks").size() > 1);

        // The ride ends at the stand-in and the push tells the home screen.
        drainServices();
        SERVER.lockReport("100001", false);
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", orderPush(orderId, "Completed", true));
        // Either outcome passes: the order gone, or its status moved off Confirmed.
        waitFor(() -> BikeManager.getInstance().getCurOrder() == null
                || BikeManager.getInstance().getCurOrder().status != OrderStatus.Confirmed);
        // Since services were drained first, the next queued one must be the request to stop the
        // track upload.
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("action_stop_upload_track", stop.getAction());

        // A push for another order, or one the app cannot read, changes nothing.
        int asked = SERVER.requests().size();
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", orderPush("999", "Confirmed", true));
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", "{not json");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only requests made after the count taken above are searched for the foreign id; the
        // malformed push passes as long as nothing throws.
        assertTrue(SERVER.requests().subList(asked, SERVER.requests().size()).stream()
                .noneMatch(r -> r.contains("id=999")));
    }

    @Test
    public void c_speedZeroRaisesTheOrderCheckAndOpeningItBringsTheAppToFront() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        String orderId = startRide();
        // The controller is kept so the screen can later be paused and stopped, putting the app in
        // the background.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // An Event push, not an order one, carrying the speed-zero code and the ride's order id.
        String speedZero = "{\"kind\":\"Event\",\"data\":{\"eventCode\":\"RidingSpeedZero\",\"orderId\":\"" + orderId + "\"}}";
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", speedZero);
        // The raised check shows a dialog with the speed-zero text, and the app must have asked
        // the server for that order by id.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.P1_0_6_W18),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertTrue(SERVER.requests().stream().anyMatch(r -> r.startsWith("GET /bike/me/orders") && r.contains("id=" + orderId)));
        // Shown once per order: the stored order is cleared.
        ShadowDialog.getLatestDialog().dismiss();
        MainApplication.getApplication().checkOrderState();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // In the background, opening an order notification does nothing; opening a speed-zero one
        // brings the last screen back.
        welcome.pause().stop();
        // Empties the started-activity queue so the checks below see only what the two opened
        // notifications start.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the welcome screen started
        }
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", orderPush(orderId, "Confirmed", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", speedZero);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void a_registrationIdIsRecordedAndTheMemberBoundAsAlias() {
        Robolectric.buildActivity(MainActivity.class).setup();
        drainServices();
        // The receiver queues SendNotificationIdService, which runs here and leaves reg-2 where
        // getsLatestNotificationID reads it.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.REGISTRATION_ID", "reg-2"));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(SendNotificationIdService.class);
        assertEquals("reg-2", SendNotificationIdService.getsLatestNotificationID());

        // The member signs in on the sign-in screen; the home screen binds the member as alias.
        LoginLibrary.getInstance().goSignIn();
        LoginEntryActivity login = Robolectric.buildActivity(LoginEntryActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.mobileField)).setText("rider@example.com");
        ((PasswordEditText) login.findViewById(R.id.passwordLayout)).getClearEditText().setText("secret123");
        login.findViewById(R.id.loginClick).performClick();
        waitFor(() -> "1".equals(MainApplication.getApplication().getMemberId()));
        // Six more seconds let the home screen bind member 1 as alias, read back from the
        // preferences file, and the retry counter must end at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("1", app.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals(0, SendNotificationIdService.sTryTime);
    }
}
