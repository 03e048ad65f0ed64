package com.renladex.bike.ui.unlock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import me.philio.pinentry.PinEntryView;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UnlockByCodeTest {

    private MainActivity main;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        AppTestRunner.signIn("rider@example.com", "secret123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> com.renladex.bike.MainApplication.getApplication().getUserInfo() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void typedCodeUnlocksTheBike() {
        main.findViewById(R.id.unlock_qr).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(GetBikeCodeActivity.class.getName(), scan.getComponent().getClassName());
        GetBikeCodeActivity getCode = Robolectric.buildActivity(GetBikeCodeActivity.class, scan).setup().get();
        getCode.findViewById(R.id.btn_input_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PinEntryView pin = getCode.findViewById(R.id.pin_entry_view);
        pin.editText.setText("100001");
        View confirm = getCode.findViewById(R.id.btn_bottom);
        waitFor(confirm::isEnabled);
        confirm.performClick();
        Intent unlockIntent = shadowOf(getCode).getNextStartedActivity();
        assertEquals(UnlockBikeActivity.class.getName(), unlockIntent.getComponent().getClassName());
        UnlockBikeActivity unlock = Robolectric.buildActivity(UnlockBikeActivity.class, unlockIntent).setup().get();
        waitFor(() -> SERVER.received("commands").size() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shadowOf(unlock).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        System.out.println("ORDERS " + SERVER.received("orders"));
    }
}
