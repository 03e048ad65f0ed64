/*
 * Exercises the Bluetooth shake-to-unlock screen under Robolectric. setUp adds a shadow
 * accelerometer, opens the home screen through BluetoothHome.start, taps the Bluetooth unlock
 * button and builds the shake activity from the intent that tap recorded. Tests then feed readings
 * through accelerate, or tap the find-myself button and read the device dialog, and check which
 * activity the screen starts and with what LLBLUETOOTHDEVICE extra. Locks are BluetoothLockDevice
 * instances reporting to SERVER, and the main looper is idled after each step so posted UI work
 * has run before any assertion.
 */
package com.renladex.bike.ui.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.BluetoothHome;
import com.renladex.bike.R;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.BluetoothDeviceDialog;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devices.BluetoothLockDevice;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BluetoothShakeTest {

    /**
     * The sensor registered with the shadow SensorManager; accelerate tags every event with this
     * same instance so that listeners registered for it receive them.
     */
    private Sensor accelerometer;
    private BluetoothShakeActivity shake;

    @Before
    public void setUp() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Added before the shake activity is built, so the accelerometer is already listed when
        // the activity starts.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MainActivity main = BluetoothHome.start();
        main.findViewById(R.id.unlock_bt).performClick();
        // Robolectric only records the intent the click started, so the activity has to be built
        // from it by hand below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothShakeActivity.class.getName(), intent.getComponent().getClassName());
        shake = Robolectric.buildActivity(BluetoothShakeActivity.class, intent).setup().get();
        // Runs work the activity posted while starting, such as the first-use help dialog that the
        // shake test closes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one reading with the given axes, then advances the main looper one second so that work
     * the listener posts, delayed or not, runs before the caller asserts.
     */
    private void accelerate(float x, float y, float z) {
        SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aShakeStartsTheUnlock() {
        // First use: the help comes first, and shakes count once it is closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This reading has a magnitude of about 10.4 (sqrt(9 + 96.04 + 4)), close to gravity
        // alone, and must not start anything; the next one, about 20.6 (sqrt(324 + 96.04 + 4)),
        // must.
        accelerate(3f, 9.8f, 2f);
        assertNull(shadowOf(shake).getNextStartedActivity());
        accelerate(18f, 9.8f, 2f);
        Intent unlock = shadowOf(shake).getNextStartedActivity();
        assertEquals(BluetoothUnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // A shake picks no device, so the unlock screen receives an empty list.
        assertTrue(unlock.getParcelableArrayListExtra("LLBLUETOOTHDEVICE").isEmpty());
    }

    @Test
    public void findMyselfListsTheLocksNearbyByTheirSignal() {
        List<BluetoothLockDevice> locks = new ArrayList<>();
        // The third argument differs per lock, and the expected order below follows it from
        // highest to lowest: -40, then -60, then -70.
        locks.add(new BluetoothLockDevice(SERVER, "100002", -70).start());
        locks.add(new BluetoothLockDevice(SERVER, "200001", -60).start());
        locks.add(new BluetoothLockDevice(SERVER, "100003", -40).start());
        shake.findViewById(R.id.tv_find_bluetooth_self).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a fragment rather than a plain Dialog, so it is found among the activity's
        // fragments instead of through ShadowDialog.
        BluetoothDeviceDialog dialog = (BluetoothDeviceDialog) shake.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof BluetoothDeviceDialog).findFirst().get();
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.tv_finding).getVisibility());
        RecyclerView list = dialog.getView().findViewById(R.id.rv_device);
        // The search reaches the list asynchronously, so waitFor polls until all three rows are
        // laid out.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_bikeno)).getText().toString());
        }
        assertEquals("[100003, 200001, 100002]", shown.toString());
        // Row 0 is the lock with the strongest signal, so its unlock button must pass 100003 on.
        list.getChildAt(0).findViewById(R.id.tv_unlock).performClick();
        Intent unlock = shadowOf(shake).getNextStartedActivity();
        ArrayList<LLBluetoothDevice> chosen = unlock.getParcelableArrayListExtra("LLBLUETOOTHDEVICE");
        assertEquals("100003", chosen.get(0).bike.code);
        // Stops the three locks started at the top of this test.
        for (BluetoothLockDevice lock : locks) {
            lock.stop();
        }
    }

    @Test
    public void findMyselfWithoutLocksOrWithoutLocationSaysSo() {
        shake.findViewById(R.id.tv_find_bluetooth_self).performClick();
        // With no lock running, the tap ends in a message dialog and no device dialog is added.
        waitFor(() -> BluetoothHome.dialogText().contains(shake.getString(R.string.P1_2_3_W15)));
        assertTrue(shake.getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof BluetoothDeviceDialog));

        // Second case: with location off, the same tap leads to a different message.
        BluetoothHome.locationOff();
        shake.findViewById(R.id.tv_find_bluetooth_self).performClick();
        waitFor(() -> BluetoothHome.dialogText().contains(shake.getString(R.string.Auth_W20)));
    }
}
