package com.renladex.bike.ui.unlock;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import devices.BluetoothLockDevice;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BluetoothUnlockTest {

    private MainActivity main;

    @Before
    public void setUp() {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppTestRunner.signIn("rider@example.com", "secret123");
        app.sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("REQS " + SERVER.requests());
        waitFor(() -> com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().appConfig != null);
    }

    @Test
    public void unlocks() {
        BluetoothLockDevice lock = new BluetoothLockDevice(SERVER, "100002", -50).start();
        BluetoothUnlockActivity.launchForm(main, new ArrayList<>());
        BluetoothUnlockActivity unlock = Robolectric.buildActivity(BluetoothUnlockActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(lock::isOpen);
        waitFor(() -> shadowOf(unlock).peekNextStartedActivity() != null);
        System.out.println("ORDERS " + SERVER.received("orders"));
    }
}
