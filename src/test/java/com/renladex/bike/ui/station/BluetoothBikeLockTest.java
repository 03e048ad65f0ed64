/*
 * Tests ending a Bluetooth bike ride by sliding to lock on the station screen. riding signs in,
 * opens a pending order for bike 100002 through ApiClient, reports its lock open to SERVER and
 * opens the home screen at a given position; stations taps the parking button and builds
 * BikeStationActivity from the intent; slide drags the SlideView; finished waits for the finish
 * screen and closes it. Each test then reads the commands and orders the server received as JSON
 * text and checks the lock command, the order status and the parkedInStation value for the
 * position used.
 */
package com.renladex.bike.ui.station;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.BluetoothHome;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import cheekiat.slideview.SlideView;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BluetoothBikeLockTest {

    /** Rides Bluetooth bike 100002: its order opened and its lock reported open; the home screen. */
    private static MainActivity riding(double latitude, double longitude) {
        BluetoothHome.signIn();
        Order order = new Order();
        order.bikeCode = "100002";
        order.status = OrderStatus.Pending;
        // The order is sent with this billing code and the Pending status, as the server expects
        // for a ride being opened.
        order.billingCode = "Time30B";
        AtomicBoolean opened = new AtomicBoolean();
        ApiClient.requestPostOrder(new Object(), order).subscribe(response -> opened.set(true));
        // The lock report below is only sent after the server has answered the order request.
        waitFor(opened::get);
        SERVER.lockReport("100002", true);
        MainActivity home = BluetoothHome.home(latitude, longitude);
        // The label showing the bike code proves the home screen has loaded the open ride.
        waitFor(() -> "100002".equals(((TextView) home.findViewById(R.id.lable2)).getText().toString()));
        return home;
    }

    /**
     * Same drag as on the station screen: down near the left edge, move and up at the right edge;
     * callers wait for the result through finished.
     */
    private static void slide(SlideView view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, y, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    /** The station screen as the home screen's "find a parking place" button opens it. */
    private static BikeStationActivity stations(MainActivity home) {
        home.findViewById(R.id.iv_map_recommended_bike_station).performClick();
        // peek leaves the intent queued, so waitFor can poll for it before getNextStartedActivity
        // takes it.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BikeStationActivity.class.getName(), intent.getComponent().getClassName());
        BikeStationActivity station = Robolectric.buildActivity(BikeStationActivity.class, intent).setup().get();
        // Runs work the station screen posted while starting before the test slides.
        shadowOf(Looper.getMainLooper()).idle();
        return station;
    }

    /** The ride's finish screen opens; the rider reads it and closes it. */
    private static void finished(BikeStationActivity station) {
        waitFor(() -> shadowOf(station).peekNextStartedActivity() != null);
        Intent intent = shadowOf(station).getNextStartedActivity();
        assertEquals(BikeFinishActivity.class.getName(), intent.getComponent().getClassName());
        // The finish screen is set up and then destroyed, as when the rider closes it.
        Robolectric.buildActivity(BikeFinishActivity.class, intent).setup().destroy();
    }

    @Test
    public void slideToLockAtAStationEndsTheRide() {
        // Inside the Trafalgar Square station.
        BikeStationActivity station = stations(riding(51.5080, -0.1281));
        slide(station.findViewById(R.id.slide_view));
        finished(station);
        String commands = SERVER.received("commands").toString();
        // The whole commands text is the failure message, so a failed check shows what the server
        // received.
        assertTrue(commands, commands.contains("\"command\":\"Lock\""));
        String orders = SERVER.received("orders").toString();
        assertTrue(orders, orders.contains("\"status\":\"Completed\"") && orders.contains("\"parkedInStation\":1"));
    }

    @Test
    public void aFixThatDriftsJustOutOfTheStationStillParksThere() {
        // Inside Trafalgar Square by its north edge, then 6 m north of it: within the 10 m circle.
        BikeStationActivity station = stations(riding(51.50829, -0.1281));
        BluetoothHome.fix(51.50835, -0.1281);
        slide(station.findViewById(R.id.slide_view));
        finished(station);
        JsonArray commands = SERVER.received("commands");
        // The lock is the most recent command, so the last element is taken.
        String lock = commands.get(commands.size() - 1).toString();
        // The lock carries station 1 and the earlier in-station latitude, not the drifted fix.
        assertTrue(lock, lock.contains("\"stationId\":1,\"latitude\":51.50829"));
        JsonArray orders = SERVER.received("orders");
        String order = orders.get(orders.size() - 1).toString();
        assertTrue(order, order.contains("\"parkedInStation\":1"));
    }

    @Test
    public void slideToLockBeforeAnyFixLeavesThePlaceToTheServer() {
        // The screen opened with no location passed and before any fix reaches it.
        MainActivity home = riding(51.5080, -0.1281);
        home.findViewById(R.id.iv_map_recommended_bike_station).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Without key_location the screen starts with no position passed to it.
        intent.removeExtra("key_location");
        BikeStationActivity station = Robolectric.buildActivity(BikeStationActivity.class, intent).setup().get();
        slide(station.findViewById(R.id.slide_view));
        finished(station);
        String commands = SERVER.received("commands").toString();
        assertTrue(commands, commands.contains("\"command\":\"Lock\""));
        String orders = SERVER.received("orders").toString();
        assertTrue(orders, orders.contains("\"status\":\"Completed\""));
    }

    @Test
    public void aForbiddenPlaceRefusesAndAPlaceOutsideTheStationsAsksFirst() {
        // On the riverside walk, where parking is forbidden.
        BikeStationActivity station = stations(riding(51.5055, -0.1200));
        // The count before sliding; a refusal must leave it unchanged.
        int commands = SERVER.received("commands").size();
        slide(station.findViewById(R.id.slide_view));
        waitFor(() -> BluetoothHome.dialogText().contains(station.getString(R.string.P1_15_W22)));
        assertEquals(commands, SERVER.received("commands").size());

        // In the ride area but outside any station: locking there is the rider's choice.
        BluetoothHome.fix(51.5074, -0.1278);
        slide(station.findViewById(R.id.slide_view));
        waitFor(() -> BluetoothHome.dialogText().contains(station.getString(R.string.P1_0_3_Add_W6)));
        // Cancel on this question still ends the ride, and the order is expected with
        // parkedInStation 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_cancel).performClick();
        finished(station);
        String orders = SERVER.received("orders").toString();
        assertTrue(orders, orders.contains("\"parkedInStation\":0"));
    }
}
