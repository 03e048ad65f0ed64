/*
 * Tests the fault report screen opened with no bike code. Before each test it signs in, grants the
 * camera permission, builds the screen with the extras the home screen passes and waits for the
 * fault grid to fill. scan answers the screen's code-scanning request with a code, takePhoto takes
 * a photo through Camera and waits for its upload URL, and click idles the looper after each tap.
 * One test sends a full report and checks the JSON the server received; the other checks the
 * refusals that send nothing.
 */
package com.renladex.bike.ui.report;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.Camera;
import com.renladex.bike.R;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ReportFailureActivityTest {

    private ReportFailureActivity screen;

    @Before
    public void openFromTheHomeScreen() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the screen starts so the photo taking below finds the permission already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // As MainActivity.goReportFailureActivity builds it when no ride is going on.
        Intent intent = new Intent(app, ReportFailureActivity.class)
                .putExtra("bike_code", (String) null).putExtra("show_can_billing", false);
        screen = Robolectric.buildActivity(ReportFailureActivity.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gvFailure);
        // The fault types arrive asynchronously, so the grid has no children until they load.
        waitFor(() -> grid.getChildCount() > 0);
    }

    /** A tap, then the main looper runs, as between two taps of a user. */
    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps scan, checks the screen asked for the code screen with purpose 0, then delivers
     * RESULT_OK carrying the code as if a bike had been scanned.
     */
    private void scan(String code) {
        click(R.id.tv_scan);
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GetBikeCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(0, scan.intent.getIntExtra("bike_code_purpose", -1));
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("bike_code", code));
    }

    /**
     * uploads is the number of upload URLs expected once this photo is done, e.g. 2 for the second
     * photo; returns the newest URL.
     */
    private String takePhoto(int uploads) {
        Camera.takePhoto(screen, R.id.layout_pick_pic);
        waitFor(() -> screen.imageUrl.size() == uploads);
        return screen.imageUrl.get(uploads - 1);
    }

    @Test
    public void reportWithScannedCodeFaultTextAndPhotoReachesTheServer() {
        scan("100002");
        assertEquals("100002", ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());
        GridView grid = screen.findViewById(R.id.gvFailure);
        TextView brake = grid.getChildAt(0).findViewById(R.id.tvFailureType);
        // The first and third tiles, which the server must receive as fault ids 1 and 3.
        TextView tyre = grid.getChildAt(2).findViewById(R.id.tvFailureType);
        assertEquals("Brake", brake.getText().toString());
        brake.performClick();
        tyre.performClick();
        ((TextView) screen.findViewById(R.id.et_label)).setText("Front brake is loose");
        ViewGroup photos = screen.findViewById(R.id.layout_pick_pic);
        // the add-photo tile is the layout's 72dp square, to tap
        int tile = Math.round(72 * screen.getResources().getDisplayMetrics().density);
        assertEquals(tile, photos.getChildAt(0).getWidth());
        assertEquals(tile, photos.getChildAt(0).getHeight());
        String dropped = takePhoto(1);
        String kept = takePhoto(2);
        // Deletes the first photo, so only the second URL is expected in the report.
        photos.getChildAt(0).findViewById(R.id.btn_del).performClick();

        click(R.id.btn_bottom);
        // Sending is asynchronous, so the test polls until the server holds one fault.
        waitFor(() -> SERVER.received("faults").size() == 1);
        JsonObject fault = SERVER.received("faults").get(0).getAsJsonObject();
        assertEquals("1,3", fault.get("faultIds").getAsString());
        assertEquals("100002", fault.get("bikeCode").getAsString());
        assertEquals("Front brake is loose", fault.get("description").getAsString());
        assertEquals(1, fault.getAsJsonArray("photoUrls").size());
        assertEquals(kept, fault.getAsJsonArray("photoUrls").get(0).getAsString());
        // The two uploads got different URLs, and the kept one is stored on the server.
        assertTrue(!kept.equals(dropped) && SERVER.file(kept) != null);
        assertTrue(screen.isFinishing());
        // The thanks toast appears asynchronously after the screen starts finishing.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Thank you for the report", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.llloginsdk_toast_text)).getText().toString());
    }

    @Test
    public void aReportWithoutCodeOrFaultIsRefusedOnTheScreen() {
        // The fault count before any refusal, compared at the end to prove nothing was sent.
        int before = SERVER.received("faults").size();
        click(R.id.btn_bottom);
        // First refusal: no bike code yet.
        assertEquals("Please scan the bike code first", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        scan("100001");
        View brake = ((GridView) screen.findViewById(R.id.gvFailure)).getChildAt(0).findViewById(R.id.tvFailureType);
        brake.performClick();
        // A second tap deselects the tile, so a code is set but no fault is selected.
        brake.performClick();
        assertFalse(brake.isSelected());
        click(R.id.btn_bottom);
        assertEquals("Select the fault", dialogMessage());
        assertEquals(before, SERVER.received("faults").size());
        assertFalse(screen.isFinishing());
    }

    /**
     * Reads the message text of the most recent dialog from its content view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
    }
}
