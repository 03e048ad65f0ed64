/*
 * Stand-in for the Bluetooth lock of a Bluetooth bike, a device that no host here has. It plays
 * the lock over the host's Bluetooth as Robolectric shadows it (ShadowBluetoothAdapter's LE scans,
 * ShadowBluetoothDevice's GATT connections, ShadowBluetoothGatt), so the app reaches it through
 * RxAndroidBle as it would reach the real lock:
 * - it advertises, to every LE scan that runs, from the MAC address the back end keeps for the
 *   bike, the name of a lock (a 3-character prefix and the bike number) with a signal of rssi;
 * - a GATT connection to it finds the lock service AppConstants.LOCK_SERVICEID[0] with the notify
 *   characteristic LOCK_C_N[0] and the write characteristic LOCK_C_W[0];
 * - a 16-byte command written to LOCK_C_W is decrypted (AES-128/ECB/NoPadding) with the lock's
 *   key, the bike's key at the back-end stand-in; 05 01 (unlock) opens the lock, which answers
 *   02 00 on LOCK_C_N and reports to the back end that it opened; anything else is refused with
 *   01 00. Replies are 16-byte frames encrypted with the lock's key.
 * It drives Android classes, so it lives in the test's sandbox (package devices, not backend,
 * which the test runner keeps outside the sandbox) and is made inside a test.
 */
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.renladex.bike.common.AppConstants;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

public class BluetoothLockDevice {
    private static final String NAME_PREFIX = "LLB";
    private static final long ADVERTISING_INTERVAL_MS = 200;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BackendServer server;
    private final String bikeCode;
    private final byte[] key;
    private final int rssi;
    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            advertiseOnce();
            radio.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };
    private final List<byte[]> commands = new ArrayList<>();
    private boolean open;

    /** The lock of a bike the back end knows, holding the bike's key as the back end has it now. */
    public BluetoothLockDevice(BackendServer server, String bikeCode, int rssi) {
        this(server, bikeCode, rssi, server.bikeKey(bikeCode));
    }

    /** A lock holding another key than the back end has for its bike (32 hex digits). */
    public BluetoothLockDevice(BackendServer server, String bikeCode, int rssi, String key) {
        this.server = server;
        this.bikeCode = bikeCode;
        this.key = hex(key);
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(server.lockAddress(bikeCode));
        shadowOf(device).setName(NAME_PREFIX + bikeCode);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Starts advertising, every 200 ms of the main looper's clock, until stop(). */
    public BluetoothLockDevice start() {
        radio.post(advertising);
        return this;
    }

    public void stop() {
        radio.removeCallbacks(advertising);
    }

    public boolean isOpen() {
        return open;
    }

    /** The commands written to the lock, as received (encrypted). */
    public List<byte[]> commands() {
        return commands;
    }

    private void advertiseOnce() {
        List<BluetoothAdapter.LeScanCallback> scans;
        try {
            scans = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            // A scan started or stopped on another thread: this advertisement is missed, as on air.
            return;
        }
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, rssi, scanRecord());
        }
    }

    /** Flags, then the complete local name. */
    private byte[] scanRecord() {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[62];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        return record;
    }

    /** A phone connects: the lock offers its service and accepts the connection. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(AppConstants.LOCK_SERVICEID[0]),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(AppConstants.LOCK_C_N[0]),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(AppConstants.LOCK_C_W[0]),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        BluetoothGattCallback phone = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link(phone, gatt, notify));
        radio.post(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    /** What the lock does with a command; the reply, encrypted. */
    private byte[] answer(byte[] command) throws Exception {
        commands.add(command);
        byte[] clear = cipher(Cipher.DECRYPT_MODE).doFinal(command);
        byte[] reply = new byte[16];
        if (clear[0] == 0x05 && clear[1] == 0x01) {
            open = true;
            reply[0] = 0x02;
            server.lockReport(bikeCode, true);
        } else {
            reply[0] = 0x01;
        }
        return cipher(Cipher.ENCRYPT_MODE).doFinal(reply);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The air between the phone's GATT client and the lock: the phone's callbacks pass through,
     * and a write to LOCK_C_W reaches the lock, whose reply comes back as a notification on
     * LOCK_C_N when the phone enabled it.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;
        private final BluetoothGatt gatt;
        private final BluetoothGattCharacteristic notify;

        Link(BluetoothGattCallback phone, BluetoothGatt gatt, BluetoothGattCharacteristic notify) {
            this.phone = phone;
            this.gatt = gatt;
            this.notify = notify;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicWrite(g, characteristic, status);
            if (!characteristic.getUuid().equals(UUID.fromString(AppConstants.LOCK_C_W[0]))) {
                return;
            }
            byte[] command = characteristic.getValue().clone();
            radio.post(() -> {
                try {
                    byte[] reply = answer(command);
                    byte[] enabled = notify.getDescriptor(CLIENT_CONFIG).getValue();
                    if (Arrays.equals(enabled, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                        notify.setValue(reply);
                        phone.onCharacteristicChanged(gatt, notify);
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            phone.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            phone.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            phone.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            phone.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorRead(g, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            phone.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            phone.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            phone.onMtuChanged(g, mtu, status);
        }
    }
}
