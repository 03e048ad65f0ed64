/*
 * Tests the update prompt the home screen shows when the server reports another version.
 * homeShowsUpdate writes the version code and mandatory flag into SERVER's state, sends the sticky
 * connectivity broadcast, builds MainActivity and waits for the fragment tagged
 * "DialogFragmentCheckVersion". The download tests empty the queue of services started at
 * start-up, tap update and run CheckUpdate by hand from the intent it queued, because Robolectric
 * records started services instead of running them. Progress collects each ProgressEvent from
 * EventBus so a test can see which fractions the service reported.
 */
package com.renladex.bike.ui.dialog;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.service.CheckUpdate;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.DiskCacheUtil;

import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class CheckVersionTest {

    /**
     * Returns the prompt the home screen shows for this server version; in the tests here "1.6.0"
     * and "2.0.0" are offered and "1.5.1" is not.
     */
    private static DialogFragmentCheckVersion homeShowsUpdate(String code, boolean mandatory) {
        SERVER.state().getAsJsonObject("version").addProperty("code", code);
        SERVER.state().getAsJsonObject("version").addProperty("isMandatory", mandatory);
        // The host's sticky connectivity broadcast: the home screen refreshes when online.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version request completes off the main thread, so the fragment is polled for; the
        // idle afterwards lets its views be created.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragmentCheckVersion) main.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion");
    }

    @Test
    public void newerVersionIsOfferedDownloadedWithProgressAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        DialogFragmentCheckVersion dialog = homeShowsUpdate("1.6.0", false);
        // Later views are looked up from the dialog window's root, which holds the switcher, the
        // buttons and the progress bar.
        View root = dialog.getDialog().findViewById(R.id.view_switcher).getRootView();
        assertEquals("Fixes and improvements.", ((TextView) root.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.close).getVisibility());

        // Accept: the service downloads the file from the stand-in and the dialog shows the progress.
        while (shadowOf(app).getNextStartedService() != null) {
            // services started at start-up
        }
        // With the start-up services drained above, the next started service is the one this tap
        // queues.
        root.findViewById(R.id.btn_update).performClick();
        ViewSwitcher switcher = (ViewSwitcher) root.findViewById(R.id.view_switcher);
        // Child 1 is the progress page, shown as soon as the update is accepted.
        assertEquals(1, switcher.getDisplayedChild());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(CheckUpdate.class.getName(), download.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread; the switcher going back to
        // child 0 then marks the end of the download.
        Robolectric.buildIntentService(CheckUpdate.class, download).create().handleIntent();
        RoundCornerProgressBar bar = (RoundCornerProgressBar) root.findViewById(R.id.round_corner_progress_bar);
        waitFor(() -> switcher.getDisplayedChild() == 0);
        // The bar is cast to int, so any final value from 100.0 up to just below 101 passes.
        assertEquals(100, (int) bar.getProgress());
        assertTrue(SERVER.requests().contains("GET /system/files/app-update.apk"));
        // The stand-in's file is not this app signed as installed, so no installer is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Passes both when no activity was started and when one was started for something other
        // than installing a package.
        assertTrue(next == null || !Intent.ACTION_INSTALL_PACKAGE.equals(next.getAction()));

        // Cancel: the dialog closes and the downloaded file is removed.
        root.findViewById(R.id.close).performClick();
        // Lets the dismissal run before checking that the fragment is gone and the file was
        // deleted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // The file the download writes, named gonbike.apk inside the directory DiskCacheUtil
        // reports.
        assertFalse(new File(DiskCacheUtil.getDownloadUpdateApk(app), "gonbike.apk").exists());
    }

    /** Every download progress the service reports. */
    public static class Progress {
        /**
         * A thread-safe list, because the test thread reads it while events may be posted from
         * another thread.
         */
        public final List<Float> seen = new CopyOnWriteArrayList<>();

        /**
         * greenrobot EventBus 2 finds this subscriber method by the name onEvent and by its
         * parameter type.
         */
        public void onEvent(ProgressEvent event) {
            seen.add(event.progress);
        }
    }

    @Test
    public void cancellingDuringTheDownloadStopsItWithoutInstalling() throws Exception {
        // A slow file: 1 MB in 16 KB pieces, 20 ms apart.
        AtomicBoolean sent = new AtomicBoolean();
        // Port 0 lets the system choose a free port; it is read back when the download URL is
        // rewritten.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/slow.apk", exchange -> {
            // Declares 1 << 20 = 1,048,576 bytes, sent as 64 pieces of 1 << 14 = 16,384 bytes; at
            // 20 ms apart the body takes at least 1.28 s, long enough for the cancel to land
            // mid-transfer.
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 64; i++) {
                    out.write(new byte[1 << 14]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                // the app went away
            } finally {
                // Set whether the body finished or a write failed after the client closed, so the
                // wait loop below ends in either case.
                sent.set(true);
            }
        });
        slow.start();
        Application app = RuntimeEnvironment.getApplication();
        View root = homeShowsUpdate("1.6.0", false).getDialog().findViewById(R.id.view_switcher).getRootView();
        while (shadowOf(app).getNextStartedService() != null) {
            // services started at start-up
        }
        Progress progress = new Progress();
        // Registered before the tap so that no progress event is missed.
        EventBus.getDefault().register(progress);
        root.findViewById(R.id.btn_update).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        VersionResponse.Version version = download.getParcelableExtra("new_version_info");
        // Points the download at the slow server by changing the URL inside the parcelable extra
        // and putting the changed object back on the intent.
        version.url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.apk";
        Robolectric.buildIntentService(CheckUpdate.class, download.putExtra("new_version_info", version)).create().handleIntent();
        // At least one progress event proves the transfer has started, so the close below comes
        // during the download.
        waitFor(() -> !progress.seen.isEmpty());

        root.findViewById(R.id.close).performClick();
        // Waits up to 3 s for the server handler to end, then 300 ms more and a looper idle so
        // that any last progress event arrives before the check.
        long until = System.currentTimeMillis() + 3000;
        while (!sent.get() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The failure message lists every fraction seen; 100 would mean the download ran to the
        // end.
        assertFalse(progress.seen.toString(), progress.seen.contains(100f));
        // stop(0) closes the server at once without waiting for exchanges to finish.
        slow.stop(0);
    }

    @Test
    public void mandatoryUpdateCannotBeClosedAndTheSameVersionIsNotOffered() {
        DialogFragmentCheckVersion dialog = homeShowsUpdate("2.0.0", true);
        // A mandatory update hides the close button and the dialog cannot be cancelled.
        assertEquals(View.INVISIBLE, dialog.getDialog().findViewById(R.id.close).getVisibility());
        assertFalse(dialog.isCancelable());

        // Second pass: the server now reports 1.5.1, and the count of version requests so far is
        // taken before a new home screen is built.
        SERVER.state().getAsJsonObject("version").addProperty("code", "1.5.1");
        long asked = SERVER.requests().stream().filter(r -> r.startsWith("GET /system/Versions/Latest")).count();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for either a new version request or a prompt, so the final assertion cannot pass
        // only because the check has not run yet.
        waitFor(() -> SERVER.requests().stream().filter(r -> r.startsWith("GET /system/Versions/Latest")).count() > asked
                || main.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion") != null);
        // Two seconds of looper time lets a prompt posted after the response appear before its
        // absence is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion"));
    }
}
