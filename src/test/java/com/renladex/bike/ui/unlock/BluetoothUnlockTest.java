/*
 * Exercises the Bluetooth unlock screen when it is launched with no lock given, so it must pick
 * the nearest simulated lock itself. setUp builds the Bluetooth home activity. Each test starts
 * devices on the test server, launches the screen from home, then checks lock state, the server's
 * received orders and what the screens show. The outcomes covered are the ride on the home screen,
 * the unlock-error dialog once the countdown runs out, and the out-of-reach and location-off
 * messages.
 */
package com.renladex.bike.ui.unlock;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.BluetoothHome;
import com.renladex.bike.R;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import devices.BluetoothLockDevice;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BluetoothUnlockTest {

    /**
     * Home activity from setUp; startUnlock launches from it and builds the screen from the intent
     * it queued.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        main = BluetoothHome.start();
    }

    /** As a shake starts it: no lock given, so the screen looks for the nearest. */
    private BluetoothUnlockActivity startUnlock() {
        // launchForm only queues an intent on main. Building an activity from that intent is what
        // actually runs the screen.
        BluetoothUnlockActivity.launchForm(main, new ArrayList<>());
        return Robolectric.buildActivity(BluetoothUnlockActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void lockOpensAndTheHomeScreenShowsTheRide() {
        // Signals of -80 and -50: the stronger -50 lock must be chosen, so the farther lock must
        // receive no commands at all.
        BluetoothLockDevice farther = new BluetoothLockDevice(SERVER, "100003", -80).start();
        BluetoothLockDevice lock = new BluetoothLockDevice(SERVER, "100002", -50).start();
        BluetoothUnlockActivity unlock = startUnlock();
        waitFor(lock::isOpen);
        assertTrue(farther.commands().isEmpty());
        String orders = SERVER.received("orders").toString();
        // The fragment match depends on bikeCode being serialized directly before billingCode.
        assertTrue(orders, orders.contains("\"bikeCode\":\"100002\",\"billingCode\":\"Time30B\""));
        assertTrue(orders, orders.contains("\"status\":\"Confirmed\""));
        // The screen learns of the open lock from the order, on its next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // peek leaves the intent queued, so the get that follows still returns it.
        waitFor(() -> shadowOf(unlock).peekNextStartedActivity() != null);
        Intent home = shadowOf(unlock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity riding = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Waits for both the bike code and visibility, because the ride panel fills in only after
        // the home screen loads its data.
        waitFor(() -> "100002".equals(((TextView) riding.findViewById(R.id.lable2)).getText().toString())
                && riding.findViewById(R.id.lable2).isShown());
        lock.stop();
        farther.stop();
    }

    @Test
    public void anOpenLockThatTheServerNeverConfirmsEndsInTheUnlockError() throws InterruptedException {
        // A 20 s unlock countdown in the settings.
        com.renladex.bike.model.response.AppSettings.AppConfig config = AppSettings.getInstance().getAppSettings().appConfig;
        // Mutates the shared app config. The end of the test puts 100 back so later tests see that
        // countdown.
        config.unlockCountdown = 20;
        BluetoothLockDevice lock = new BluetoothLockDevice(SERVER, "100002", -50).start();
        // The deadline is taken before the screen starts, so the loop below runs until 10 s after
        // the 20 s countdown would end.
        long over = System.currentTimeMillis() + 20000;
        BluetoothUnlockActivity unlock = startUnlock();
        waitFor(lock::isOpen);
        // The lock's report is lost: the back end keeps the order Pending.
        JsonObject order = null;
        // Flips every Confirmed order in the server's live state to Pending. The last one flipped
        // is kept so the test can restore it.
        for (JsonElement e : SERVER.state().getAsJsonArray("orders")) {
            if ("Confirmed".equals(e.getAsJsonObject().get("status").getAsString())) {
                order = e.getAsJsonObject();
                order.addProperty("status", "Pending");
            }
        }
        // The countdown runs out while the screen polls (the looper's clock kept with the real one).
        while (System.currentTimeMillis() < over + 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        waitFor(() -> BluetoothHome.dialogText().contains(main.getString(R.string.P1_2_3_2_W22)));
        // Dismissing the error dialog with OK must finish the unlock screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(unlock.isFinishing());
        // Restores the order and the countdown so later tests start from a confirmed order and the
        // 100 setting.
        order.addProperty("status", "Confirmed");
        config.unlockCountdown = 100;
        lock.stop();
    }

    @Test
    public void withoutALockInReachOrWithoutLocationTheScreenSaysSo() {
        // Baseline count taken first, so the final check proves neither attempt created an order.
        int orders = SERVER.received("orders").size();
        // No device is started, so the screen finds no lock and shows the out-of-reach message.
        startUnlock();
        waitFor(() -> BluetoothHome.dialogText().contains(main.getString(R.string.P1_2_3_2_W18)));

        // With location off, the second attempt must show the location message instead.
        BluetoothHome.locationOff();
        startUnlock();
        waitFor(() -> BluetoothHome.dialogText().contains(main.getString(R.string.Auth_W20)));
        assertEquals(orders, SERVER.received("orders").size());
    }
}
