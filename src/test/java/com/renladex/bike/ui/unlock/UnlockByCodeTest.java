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
    private org.robolectric.android.controller.ActivityController<MainActivity> mainCtl;

    @Before
    public void setUp() {
        System.out.println("T0 " + System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        AppTestRunner.signIn("rider@example.com", "secret123");
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainCtl.get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5074);
        fix.setLongitude(-0.1278);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        waitFor(() -> com.renladex.bike.MainApplication.getApplication().getUserInfo() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void typedCodeUnlocksTheBike() {
        System.out.println("T1 " + System.currentTimeMillis());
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
        System.out.println("T2 " + System.currentTimeMillis());
        UnlockBikeActivity unlock = Robolectric.buildActivity(UnlockBikeActivity.class, unlockIntent).setup().get();
        waitFor(() -> SERVER.received("commands").size() > 0);
        System.out.println("T3 " + System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shadowOf(unlock).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        System.out.println("T4 " + System.currentTimeMillis());
        System.out.println("ORDERS " + SERVER.received("orders"));
        mainCtl.pause().resume();
        View using = main.findViewById(R.id.home_top).findViewById(com.renladex.bike.R.id.singleusing);
        waitFor(() -> using.isShown());
        System.out.println("T5 " + System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView label = main.findViewById(R.id.home_top).findViewById(R.id.lable2);
        System.out.println("LABEL " + label.getText() + " / " + ((TextView) main.findViewById(R.id.tv_unit_price)).getText()
            + " / " + ((TextView) main.findViewById(R.id.tv_time)).getText()+ " / " + ((TextView) main.findViewById(R.id.tv_distance)).getText());
    }
}
