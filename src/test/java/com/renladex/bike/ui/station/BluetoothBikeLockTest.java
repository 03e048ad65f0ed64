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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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
        MainActivity main = BluetoothHome.start(latitude, longitude);
        Order order = new Order();
        order.bikeCode = "100002";
        order.status = OrderStatus.Pending;
        order.billingCode = "Time30B";
        AtomicBoolean opened = new AtomicBoolean();
        ApiClient.requestPostOrder(main, order).subscribe(response -> opened.set(true));
        waitFor(opened::get);
        SERVER.lockReport("100002", true);
        Intent intent = new Intent(main, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> "100002".equals(((TextView) home.findViewById(R.id.lable2)).getText().toString()));
        return home;
    }

    private static void slide(SlideView view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, y, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
    }

    @Test
    public void slideToLockAtAStationEndsTheRide() {
        // Inside the Trafalgar Square station.
        MainActivity home = riding(51.5080, -0.1281);
        home.findViewById(R.id.iv_map_recommended_bike_station).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BikeStationActivity.class.getName(), intent.getComponent().getClassName());
        BikeStationActivity station = Robolectric.buildActivity(BikeStationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        slide(station.findViewById(R.id.slide_view));
        waitFor(() -> shadowOf(station).peekNextStartedActivity() != null);
        assertEquals(BikeFinishActivity.class.getName(),
                shadowOf(station).getNextStartedActivity().getComponent().getClassName());
        String commands = SERVER.received("commands").toString();
        assertTrue(commands, commands.contains("\"command\":\"Lock\""));
        String orders = SERVER.received("orders").toString();
        assertTrue(orders, orders.contains("\"status\":\"Completed\"") && orders.contains("\"parkedInStation\":1"));
    }
}
