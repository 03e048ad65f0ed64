package com.renladex.bike;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.ui.ShadowLondonGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see the README): starts the app as Android would, under Robolectric, against
 * the back-end stand-in. The host has a network and a location fix, and runs the services the app
 * starts; the launcher activity of the manifest is
 * started with the MAIN intent, and each activity it starts after it is followed. For each screen it
 * prints the texts shown and writes a PNG under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowLondonGeocoder.class)
public class StartApp {
    private static final double LATITUDE = 51.5074, LONGITUDE = -0.1278;

    @Test
    public void start() throws Exception {
        // The user lets the app use the location, as its first start asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The host has a network connection, and says so as Android does.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        intent.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        File folder = new File(System.getProperty("screens.dir", "target/screens"));
        folder.mkdirs();
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            if (intent.getComponent() == null) {
                System.out.println("=== the app asks another app for: " + intent);
                break;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets the screen load what it asks the back end for, and run what it schedules; the
            // services it starts run, and the host's location fix reaches them.
            long end = System.currentTimeMillis() + 8000;
            AppTestRunner.waitFor(() -> {
                runStartedServices();
                giveLocationFix();
                return System.currentTimeMillis() > end;
            });
            print(screen, activity, folder);
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, services.size());
        }
    }

    private static void giveLocationFix() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
    }

    private static void print(int screen, Activity activity, File folder) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName());
        printTexts(root, "  ");
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The host draws no frames: a first drawing starts the fades (Fresco fades its images in),
        // which have ended when the picture is drawn, as on a device's screen.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        root.draw(new Canvas(bitmap));
        File png = new File(folder, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + png.getPath() + ")");
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
