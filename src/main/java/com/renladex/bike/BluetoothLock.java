package com.renladex.bike;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.text.TextUtils;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.annotation.BikeKind;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.bratarel.loginlib.util.DebugLog;
import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleDeviceServices;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.exceptions.Exceptions;

/**
 * The Bluetooth lock of one bike, reached through RxAndroidBle.
 * <p>
 * A lock advertises a name made of a 3-character prefix and its bike number; the lock code is
 * LLBluetoothDevice.getLockCode(bike number), the same code the server keeps as Bike.lockCode.
 * It offers the service AppConstants.LOCK_SERVICEID with a notify characteristic LOCK_C_N and a
 * write characteristic LOCK_C_W, in the 128-bit form (index 0) or on the Bluetooth base UUID
 * (index 2).
 * <p>
 * Frames in both directions are 16 bytes, AES-128/ECB/NoPadding with the order's bikeKey (32 hex
 * digits) as the key.
 * <ul>
 * <li>Command, written to LOCK_C_W: bytes 0-1 = 0x05 0x01 (unlock), bytes 2-5 = the phone's time
 * in seconds since 1970, big-endian, bytes 6-15 = 0.</li>
 * <li>Reply, notified on LOCK_C_N: bytes 0-1 = status, 0x02 0x00 unlocked ("0200"), 0x01 0x00
 * refused ("0100"); bytes 2-15 are not read.</li>
 * </ul>
 */
public class BluetoothLock {
    /**
     * How long one search listens for locks.
     */
    private static final long SCAN_SECONDS = 5;
    private static final int FRAME_LENGTH = 16;
    private static final byte[] COMMAND_UNLOCK = {0x05, 0x01};

    private final LLBluetoothDevice device;
    private final RxBleClient rxBleClient;
    private final String bikeKey;

    public BluetoothLock(Context context, LLBluetoothDevice device, RxBleClient rxBleClient, String bikeKey) {
        this.device = device;
        this.rxBleClient = rxBleClient;
        this.bikeKey = bikeKey;
    }

    /**
     * Connects, sends the unlock command and emits the 2 status bytes of the lock's first reply,
     * then completes and disconnects. A key that is not 16 bytes fails with InvalidKeyException
     * before connecting; connection faults come as RxAndroidBle's exceptions. There is no time
     * limit here: the caller sets one.
     */
    public Observable<byte[]> unlock() {
        return Observable.defer(() -> {
            final byte[] key = TextUtils.isEmpty(bikeKey) ? new byte[0] : AESUtils.toByte(bikeKey);
            if (key.length != FRAME_LENGTH) {
                return Observable.error(new InvalidKeyException("AES-128 key expected, got " + key.length + " bytes"));
            }
            final byte[] command;
            try {
                command = AESUtils.encrypt(key, unlockCommand());
            } catch (Exception e) {
                return Observable.error(e);
            }
            return rxBleClient.getBleDevice(device.device.getAddress())
                    .establishConnection(false)
                    .flatMap(connection -> connection.discoverServices()
                            .flatMap(services -> {
                                int index = lockUuidIndex(services);
                                if (index < 0) {
                                    return Observable.<byte[]>error(new IllegalStateException("The device has no lock service."));
                                }
                                UUID notifyUuid = UUID.fromString(AppConstants.LOCK_C_N[index]);
                                UUID writeUuid = UUID.fromString(AppConstants.LOCK_C_W[index]);
                                // The notification is set up first, so the reply to the command
                                // cannot be missed.
                                return connection.setupNotification(notifyUuid)
                                        .flatMap(notification -> Observable.merge(notification,
                                                connection.writeCharacteristic(writeUuid, command).ignoreElements()));
                            }))
                    .take(1)
                    .map(reply -> {
                        try {
                            byte[] clear = AESUtils.decrypt(key, reply);
                            DebugLog.d("lock reply: " + AESUtils.toHex(clear));
                            return new byte[]{clear[0], clear[1]};
                        } catch (Exception e) {
                            throw Exceptions.propagate(e);
                        }
                    });
        });
    }

    private static byte[] unlockCommand() {
        byte[] frame = new byte[FRAME_LENGTH];
        frame[0] = COMMAND_UNLOCK[0];
        frame[1] = COMMAND_UNLOCK[1];
        long seconds = System.currentTimeMillis() / 1000;
        frame[2] = (byte) (seconds >> 24);
        frame[3] = (byte) (seconds >> 16);
        frame[4] = (byte) (seconds >> 8);
        frame[5] = (byte) seconds;
        return frame;
    }

    /**
     * 0 or 2, the form of the lock UUIDs the device offers, or -1 when it offers neither.
     */
    private static int lockUuidIndex(RxBleDeviceServices services) {
        for (BluetoothGattService service : services.getBluetoothGattServices()) {
            for (int index : new int[]{0, 2}) {
                if (service.getUuid().equals(UUID.fromString(AppConstants.LOCK_SERVICEID[index]))) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Listens for SCAN_SECONDS and emits once the locks found that pass the filter, each with its
     * bike; the list may be empty. A lock whose code matches bike gets that bike, the others are
     * looked up on the server by lock code, and a lock the server does not know is left out.
     * Scanning faults (BleScanException, for example LOCATION_SERVICES_DISABLED) come as errors.
     */
    public static Observable<List<LLBluetoothDevice>> findBikeWithBluetooth(Context context,
                                                                           LLBluetoothDeviceFilter filter,
                                                                           Bike bike) {
        return Observable.defer(() -> {
            // Each lock is taken once, with the signal of its first advertisement.
            final Set<String> addresses = new HashSet<>();
            return MainApplication.bleClient.scanBleDevices()
                    .take(SCAN_SECONDS, TimeUnit.SECONDS)
                    .filter(result -> isLockName(result.getBleDevice().getBluetoothDevice().getName())
                            && addresses.add(result.getBleDevice().getMacAddress()))
                    .map(result -> new LLBluetoothDevice(result.getRssi(), result.getBleDevice().getBluetoothDevice(), null))
                    .filter(filter::filter)
                    .toList()
                    .flatMap(devices -> attachBikes(context, devices, bike));
        });
    }

    /**
     * Names the filter can decode: a 3-character prefix and at least one character of the lock
     * code alphabet.
     */
    private static boolean isLockName(String name) {
        return name != null && name.length() > 3 && name.substring(3).matches("[0-9a-zA-Z#$]+");
    }

    private static String lockCodeOf(LLBluetoothDevice device) {
        return LLBluetoothDevice.getLockCode(device.device.getName().substring(3));
    }

    private static Observable<List<LLBluetoothDevice>> attachBikes(Context context, List<LLBluetoothDevice> devices, Bike bike) {
        List<String> lockCodes = new ArrayList<>();
        for (LLBluetoothDevice device : devices) {
            if (bike != null && lockCodeOf(device).equals(bike.lockCode)) {
                device.bike = bike;
            } else {
                lockCodes.add(lockCodeOf(device));
            }
        }
        if (lockCodes.isEmpty()) {
            return Observable.just(devices);
        }
        com.renladex.bike.model.request.Bike request = com.renladex.bike.model.request.Bike.instance(null, null,
                lockCodes, null, BikeKind.BluetoothLock);
        return ApiClient.requestGetBikes(context, request).map((GetBikesResponse response) -> {
            List<Bike> bikes = response.getData() == null ? new ArrayList<>() : response.getData().items;
            List<LLBluetoothDevice> found = new ArrayList<>();
            for (LLBluetoothDevice device : devices) {
                if (device.bike == null) {
                    String lockCode = lockCodeOf(device);
                    for (Bike b : bikes) {
                        if (lockCode.equals(b.lockCode)) {
                            device.bike = b;
                            break;
                        }
                    }
                }
                if (device.bike != null) {
                    found.add(device);
                }
            }
            return found;
        });
    }
}
