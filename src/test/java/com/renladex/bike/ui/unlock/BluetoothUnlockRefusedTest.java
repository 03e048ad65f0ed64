/*
 * Checks that a simulated Bluetooth lock holding a different key refuses the unlock. The unlock
 * screen starts with an empty lock list from the Bluetooth home activity. The refusal must reach
 * the server as an abnormity report naming bike 100003 and UnlockError. The lock must stay shut,
 * no order may be Confirmed, and a dialog titled with the P1_2_3_2_W22 string must show.
 */
package com.renladex.bike.ui.unlock;

import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.BluetoothHome;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import devices.BluetoothLockDevice;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BluetoothUnlockRefusedTest {

    @Test
    public void aLockWithAnotherKeyRefusesAndTheFailureIsReported() {
        MainActivity main = BluetoothHome.start();
        // The extra fourth argument gives this device its own key, unlike the three-argument
        // devices used where the lock is expected to open.
        BluetoothLockDevice lock = new BluetoothLockDevice(SERVER, "100003", -50,
                "ffeeddccbbaa99887766554433221100").start();
        BluetoothUnlockActivity.launchForm(main, new ArrayList<>());
        BluetoothUnlockActivity unlock = Robolectric.buildActivity(BluetoothUnlockActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The report is posted after the refusal, not during setup, so the test polls before
        // reading the received list.
        waitFor(() -> SERVER.received("abnormities").size() > 0);
        String report = SERVER.received("abnormities").toString();
        // The whole report is passed as the assertion message, so a failure shows what was
        // actually sent.
        assertTrue(report, report.contains("\"BikeCode\":\"100003\"") && report.contains("UnlockError"));
        assertFalse(lock.isOpen());
        assertFalse(SERVER.received("orders").toString().contains("Confirmed"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(unlock.getString(R.string.P1_2_3_2_W22), title.getText().toString());
        // Stops the device so it no longer answers scans once this test ends.
        lock.stop();
    }
}
