/*
 * Drives the bluetooth unlock screen for a bike. It takes a device from the intent or scans for
 * one, makes sure a matching order exists, sends the unlock over bluetooth, then polls the server
 * until the order is confirmed. Control runs onCreate → unlock → requestUnlockBike, and
 * cancelOrderToContinue drops an order that belongs to another bike or to a failed unlock. One
 * Handler runs both the progress-bar runnable and the polling runnable. The countDown seconds
 * bound the bluetooth timeout, the progress pacing and the polling deadline, each measured from
 * startAnimTime. Failures end in dialogs that close the screen or offer a retry; success shows an
 * animation and an optional ad, then opens MainActivity.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Bike;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble.exceptions.BleGattException;
import com.polidea.rxandroidble.exceptions.BleGattOperationType;
import com.polidea.rxandroidble.exceptions.BleScanException;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BluetoothUnlockActivity extends BaseUiActivity {

    /**
     * Intent extra key under which launchForm stores the device list and onCreate reads it back.
     */
    private static final String LLBLUETOOTHDEVICE = "LLBLUETOOTHDEVICE";
    /**
     * Candidate devices, first from the intent, then replaced by the sorted scan result; the
     * timeout dialog's retry always unlocks the element at index 0.
     */
    private List<LLBluetoothDevice> device;
    @BindView(R.id.unlock_progress)
    ProgressBar progressBar;
    @BindView(R.id.anim)
    ImageView ivAnim;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_bikecode)
    TextView tvBikeCode;
    @BindView(R.id.tvBikeCodeTitle)
    TextView tvBikeCodeTitle;
    @BindView(R.id.vs_state)
    ViewSwitcher vsState;
    @BindView(R.id.iv_success)
    ImageView ivSuccess;
    @BindView(R.id.llBikeCode)
    LinearLayout mLLBikeCode;
    @BindView(R.id.tvBikeCode)
    TextView mTVBikeCode;
    private Vibrator vibrator;
    /**
     * Held but never assigned here; the connection itself lives inside BluetoothLock.
     */
    private RxBleConnection rxBleConnection;
    /**
     * The single in-flight order poll; unsubscribePolling drops it before each new round and in
     * onDestroy.
     */
    private Subscription pollSubscription;
    /**
     * Unlock time budget in seconds; it stays 0 until requestUnlockBike reads it from the app
     * config, or sets 100 when there is no config, and 0 makes aniRunnable tick every 200 ms.
     */
    public int countDown = 0;
    /**
     * Device of the running unlock, set by requestUnlockBike and read by unlockFailedAction and
     * reportBikeError, so those must not run before it.
     */
    private LLBluetoothDevice curDevice;
    /**
     * Bluetooth unlock subscriptions; the reply handler, the failure action and onDestroy
     * unsubscribe every one of them.
     */
    private List<Subscription> subscriptions;
    /**
     * Shared by aniRunnable, the polling runnable and their removal, so
     * removeCallbacksAndMessages(null) stops both at once.
     */
    private Handler handler = new Handler();
    /**
     * Elapsed time: requestUnlockBike recomputes it in seconds from startAnimTime before use, and
     * aniRunnable recomputes it in milliseconds on each tick.
     */
    private long waitTime;
    long startAnimTime = System.currentTimeMillis();
    /**
     * Set only by unlockSuccess; the failure paths check it so a bike that did open does not get
     * its order cancelled.
     */
    private boolean unlockSucceed = false;
    /**
     * True once the lock has sent any reply; the failure action then leaves the outcome to the
     * reply handler.
     */
    private boolean hasGetBluetoothNotify;

    /**
     * Wraps the single device in a one-element list and delegates to the list overload.
     */
    public static void launchForm(Context context, LLBluetoothDevice device) {
        List<LLBluetoothDevice> devices = new ArrayList<>();
        devices.add(device);
        launchForm(context, devices);
    }

    public static void launchForm(Context context, List<LLBluetoothDevice> devices) {
        Intent intent = new Intent(context, BluetoothUnlockActivity.class);
        // The raw cast needs devices to really be an ArrayList at runtime, otherwise it throws
        // ClassCastException.
        intent.putParcelableArrayListExtra(LLBLUETOOTHDEVICE, (ArrayList) devices);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new ArrayList<Subscription>();
        navigationBar.setTitleText(R.string.P1_2_3_2_W1);
        navigationBar.hideBackView();
        // setContentView must come before ButterKnife.bind, which looks up the annotated views in
        // the inflated layout.
        setContentView(R.layout.activity_bluetooth_unlock);
        ButterKnife.bind(this);
        tvState.setText(R.string.P1_2_3_2_W2);
        tvBikeCode.setText(R.string.P1_2_3_2_W3);
        tvBikeCodeTitle.setText(R.string.P1_2_3_2_W4);
        device = getIntent().getParcelableArrayListExtra(LLBLUETOOTHDEVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Restarts the animation clock, so countDown is measured from this point, scan and order
        // creation included.
        startUnlockAnim();
        List<LLBluetoothDevice> lastDevices = device;
        // A device handed in by the caller is unlocked directly. Otherwise a scan runs, filtered
        // by the RSSI window from the app config (0 and 0 when there is no bluetooth config), and
        // the device with the strongest signal is unlocked.
        if (lastDevices != null && device.size() != 0) {
            unlock(device.get(0));
        } else {
            final int minRssi;
            final int maxRssi;
            if (AppSettings.getInstance().getAppSettings().appConfig.bluetooth != null) {
                maxRssi = AppSettings.getInstance().getAppSettings().appConfig.bluetooth.shakeMax;
                minRssi = AppSettings.getInstance().getAppSettings().appConfig.bluetooth.shakeMin;
            } else {
                minRssi = 0;
                maxRssi = 0;
            }
            // The filter also carries the lock code of the bike on a confirmed order, or null when
            // there is none.
            BluetoothLock.findBikeWithBluetooth(this,
                    new LLBluetoothDeviceFilter(this).maxRssi(maxRssi).minRssi(minRssi).pointLockCode(getCurLockCode()), null)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<List<LLBluetoothDevice>>() {
                        @Override
                        public void call(List<LLBluetoothDevice> devices) {
                            device = devices;
                            if (devices != null && devices.size() > 0) {
                                Collections.sort(devices, new LLBluetoothDevice.RssiComparator());
                                // post hands the unlock to the UI thread, since unlock shows
                                // dialogs and touches views.
                                ivAnim.post(() -> unlock(device.get(0)));
                            } else {
                                ivAnim.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNoneBluetoothDevice(getContext());
                                    }
                                });
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ivAnim.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a scan refused because location services are off gets
                                    // the settings dialog; any other scan error is shown as no
                                    // device found.
                                    if (throwable instanceof BleScanException && ((BleScanException) throwable).getReason() == BleScanException.LOCATION_SERVICES_DISABLED) {
                                        showLocationServiceUnavailable(getContext());
                                    } else {
                                        showNoneBluetoothDevice(getContext());
                                    }
                                }
                            });
                        }
                    });
        }
        // Ads load in parallel with the unlock; the result is only kept here and is shown by
        // unlockSuccess.
        requestBottomAds();
    }

    private void requestBottomAds() {
        // Request errors become an empty stream, so onError is not reached for them and a failed
        // ad load just leaves mBottomAd null.
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup"))
                .onErrorResumeNext(Observable.<AdGroupsResponse>empty())
                .subscribe(new Subscriber<AdGroupsResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse response) {
                        AdGroupsResponse.Data data = response.data;
                        if (data != null && data.items != null) {
                            for (AdGroupsResponse.Data.AdGroup group : data.items) {
                                // Stops at the first group with this position, even when its ad
                                // list is empty, and keeps only its first ad.
                                if ("UnlockSuccessBottomSuspend".equals(group.adPosition)) {
                                    ArrayList<Ads> ads = group.ads;
                                    if (!ListUtil.isEmpty(ads)) {
                                        mBottomAd = ListUtil.getFirst(ads);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                });
    }

    private Ads mBottomAd;

    @BindView(R.id.sdvAd)
    SimpleDraweeView mSDVAd;

    /**
     * Shows the ad image only when the ad, its data and a non-empty image URL are all present;
     * otherwise the view keeps its current visibility.
     */
    public void displayBottomAd(Ads ad) {
        if (ad == null ||
                ad.data == null) {
            return;
        }

        if (TextUtils.isEmpty(ad.data.imageUrl)) {
            return;
        }

        mSDVAd.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(mSDVAd, ad.data.imageUrl, true);
    }

    /**
     * Hides the bike-code row for a null or empty code, otherwise shows it with the code.
     */
    public void displayBikeCode(@Nullable String bikeCode) {
        if (TextUtils.isEmpty(bikeCode)) {
            mLLBikeCode.setVisibility(View.GONE);
        } else {
            mLLBikeCode.setVisibility(View.VISIBLE);
            mTVBikeCode.setText(bikeCode);
        }
    }

    /**
     * Makes sure the current order matches this bike before unlocking: with no order a Pending
     * order is posted and its returned bikeKey used, an order for the same bike code reuses its
     * bikeKey, and an order for another bike asks the user first.
     */
    private void unlock(@NonNull final LLBluetoothDevice device) {
        com.renladex.bike.model.response.Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        if (null == curOrder) {
            Order order = new Order();
            order.bikeCode = device.bike.code;
            order.status = OrderStatus.Pending;
            order.billingCode = "Time30B";
            // Location is optional: without a known position the order is sent without
            // coordinates.
            LatLngAddress address = MainActivity.getInstance().mMyLocationPoint;
            if (null != address && null != address.getLatLng()) {
                order.longitude = address.getLatLng().longitude;
                order.latitude = address.getLatLng().latitude;
            }
            ApiClient.requestPostOrder(this, order).subscribe(new Action1<PutAndPostOrderResponse>() {
                @Override
                public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                    dismisLoading();
                    // BikeManager must hold the new order before requestUnlockBike, because
                    // unlockFailedAction later reads the current order from it.
                    BikeManager.getInstance().refresh(putAndPostOrderResponse.data, device.bike);
                    requestUnlockBike(device, putAndPostOrderResponse.data.bikeKey);
                }
            }, new ErrorCodeAction(getContext()) {
                @Override
                public void onClickOK(Throwable throwable) {
                    // Closing the error dialog leaves the screen, since no order exists to unlock
                    // against.
                    finish();
                }

                @Override
                public void call(Throwable throwable, boolean isHandle) {
                    super.call(throwable, isHandle);
                    dismisLoading();
                    // Errors ErrorCodeAction did not handle are shown as a toast only when they
                    // are service errors; others pass silently.
                    if (!isHandle) {
                        if (throwable instanceof ServiceThrowable) {
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    }
                }
            });
        } else if (BikeManager.getInstance().getCurOrder().bikeCode.equals(device.bike.code)) {
            requestUnlockBike(device, BikeManager.getInstance().getCurOrder().bikeKey);
        } else {
            //当前订单属于其他单车,询问是否取消后继续
            CommonDialog.show(BluetoothUnlockActivity.this, new CommonDialog.Params.Builder(this).setMessage(getString(R.string.P1_2_3_Add_W1)).setCancelable(true).setCancelButton(getString(R.string.P1_2_3_Add_W2), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }).setOkButton(R.string.P1_2_3_Add_W3, view -> {
                // isRetry is true, so once the old order is cancelled unlock runs again and, with
                // no current order, posts a fresh one.
                cancelOrderToContinue(BikeManager.getInstance().getCurOrder(),device,true);
            }).build());
        }
    }

    /**
     * Sends a Cancelled status for curOrder and clears BikeManager's order on success and on
     * failure; only a success with isRetry set starts unlock again.
     */
    private void cancelOrderToContinue(@NonNull final com.renladex.bike.model.response.Order.Item curOrder, @NonNull final LLBluetoothDevice device, final boolean isRetry) {
        Order order = new Order();
        order.status = OrderStatus.Cancelled;
        order.bikeCode = curOrder.bikeCode;
        order.id = String.valueOf(curOrder.id);
        ApiClient.requestModifyOrder(this, order).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                dismisLoading();
                // Clears the current order and bike so a later unlock takes the new-order branch.
                BikeManager.getInstance().refresh(null, null);
                if (isRetry){
                    unlock(device);
                }
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable, boolean isHandle) {
                super.call(throwable, isHandle);
                dismisLoading();
                BikeManager.getInstance().refresh(null, null);
                if (!isHandle) {
                    if (throwable instanceof ServiceThrowable) {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Sets up a BluetoothLock with the order's bikeKey and starts the unlock, limited to whatever
     * is left of the countDown window.
     */
    private void requestUnlockBike(@NonNull final LLBluetoothDevice device, String bikeKey) {
        curDevice = device;
        if (device != null && device.bike != null)
            displayBikeCode(device.bike.code);
        if (null != AppSettings.getInstance().getAppSettings().appConfig) {
            countDown = AppSettings.getInstance().getAppSettings().appConfig.unlockCountdown;
        } else {
            countDown = 100;
        }
        // Example: countDown 30 and 8 s spent scanning and creating the order give waitTime 8 and
        // a 22 s bluetooth timeout.
        waitTime = (System.currentTimeMillis() - startAnimTime) / 1000;
        final BluetoothLock lock = new BluetoothLock(getContext(), device, MainApplication.bleClient, bikeKey);
        // Registered in BikeManager so other parts of the app can reach the same lock object.
        BikeManager.getInstance().setCurBluetoothLock(lock);
        if (device.bike.code != null)
            displayBikeCode(device.bike.code);
        DebugLog.i("================= time out: " + (countDown - waitTime));
        // A timeout makes the stream fail with TimeoutException, which unlockFailedAction treats
        // as its own case.
        Subscription subscription = lock.unlock()
                .timeout(countDown - waitTime, TimeUnit.SECONDS)
                .subscribe(new Action1<byte[]>() {
                    @Override
                    public void call(byte[] bytes) {
                        // Set before the UI post, so a failure racing with this reply already sees
                        // that the lock answered.
                        hasGetBluetoothNotify = true;
                        ivAnim.post(new Runnable() {

                            @Override
                            public void run() {
                                // Unsubscribes every tracked unlock stream, this one included, so
                                // its timeout can no longer fire once a reply is in.
                                for (Subscription subscription1 : subscriptions) {
                                    if (!subscription1.isUnsubscribed()) {
                                        subscription1.unsubscribe();
                                    }
                                }
                                // The reply bytes are turned into a hex string and compared after
                                // trim against fixed codes.
                                String response = AESUtils.toHex(bytes);
                                if ("0200".equals(response.trim())) {
                                    // The "0200" reply does not end the flow; success is only
                                    // shown once polling finds a Confirmed order.
                                    startPolling();
                                } else if ("0100".equals(response.trim())) {
                                    stopUnlockAnim();
                                    // Reports the raw hex reply to the server before showing the
                                    // dialog, whose button closes the screen.
                                    reportBikeError(response);
                                    ivAnim.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            DialogUtil.showDialogOk(getContext(), "Fuck!!!Why response the code:" + response, ",I can do nothing for you", "Try again", false, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    finish();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    stopUnlockAnim();
                                    reportBikeError(response);
                                    ivAnim.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUnlockError();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, unlockFailedAction);
        subscriptions.add(subscription);
    }

    /**
     * Handles every unlock failure: it stops all tracked streams, decides whether the order is
     * cancelled, reports the error, then picks a dialog by exception type.
     */
    private Action1<Throwable> unlockFailedAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            throwable.printStackTrace();
            for (Subscription subscription : subscriptions) {
                if (null != subscription && !subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
            // The current order is read before cancelOrderToContinue runs, because that call clears
            // the current order in BikeManager on success and on failure. getCurOrder() must be
            // non-null here.
            final com.renladex.bike.model.response.Order.Item curOrder = BikeManager.getInstance().getCurOrder();
            final String bikeKey = curOrder.bikeKey;
            // The order is cancelled whenever the unlock has not succeeded. A timeout cancels it
            // only once the bike is known to be still locked. isRetry is false, so no new unlock
            // is started from here.
            if (!unlockSucceed && !(throwable instanceof TimeoutException && !hasGetBluetoothNotify)) {
                cancelOrderToContinue(curOrder, curDevice,false);
            }

            // After a reply from the lock, the reply handler or polling decides the outcome, so no
            // dialog is shown here.
            if (hasGetBluetoothNotify) return;

            reportBikeError("8000");
            //开锁指令响应超时,查询单车锁状态
            if (throwable instanceof TimeoutException) {
                // The server is asked for the bike by code to learn whether it is still locked.
                Bike bike = new Bike();
                bike.bikeCode = curDevice.bike.code;
                ApiClient.requestGetBikes(this, bike).subscribe(new Action1<GetBikesResponse>() {
                    @Override
                    public void call(GetBikesResponse getBikesResponse) {
                        com.renladex.bike.model.response.Bike bike = ListUtil.getFirst(getBikesResponse.getData().items);
                        // The returned price is cached in BikeManager under the bike code whenever
                        // a bike comes back.
                        if (null != bike)
                            BikeManager.getInstance().setBikePrice(bike.code, bike.price);
                        // A bike the server reports unlocked is treated as success even though the
                        // bluetooth reply never arrived.
                        if (null != bike && !bike.isLocked) {
                            stopUnlockAnim();
                            ivAnim.post(new Runnable() {
                                @Override
                                public void run() {
                                    unlockSuccess();
                                }
                            });
                        } else {
                            // Locked, or no bike returned: the order is cancelled unless success
                            // already happened, and the timeout dialog offers a retry.
                            if (!unlockSucceed)
                                cancelOrderToContinue(curOrder, curDevice, false);
                            ivAnim.post(new Runnable() {
                                @Override
                                public void run() {
                                    showUnlockTimeoutDialog(bikeKey);
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // If the lookup itself fails, the bike state is unknown and the code falls
                        // back to cancelling and the same timeout dialog.
                        if (!unlockSucceed)
                            cancelOrderToContinue(curOrder, curDevice, false);
                        ivAnim.post(new Runnable() {
                            @Override
                            public void run() {
                                showUnlockTimeoutDialog(bikeKey);
                            }
                        });
                    }
                });
                throwable.printStackTrace();
                return;
            } else if (throwable instanceof BleDisconnectedException) {
                ivAnim.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoneBluetoothDevice(getContext());
                    }
                });
                throwable.printStackTrace();
                return;
            } else if (throwable instanceof BleGattException) {
                BleGattException bleGattException = (BleGattException) throwable;
                // Only a failure of the connection-state operation is shown as no device; other
                // GATT failures fall through to the generic unlock error.
                if (bleGattException.getBleGattOperationType() == BleGattOperationType.CONNECTION_STATE) {
                    ivAnim.post(new Runnable() {
                        @Override
                        public void run() {
                            //连接出错啦
                            showNoneBluetoothDevice(getContext());
                        }
                    });
                    return;
                }
            } else if (throwable instanceof InvalidKeyException) {
                // A key rejected by the cipher gets a non-cancelable dialog with the exception
                // message, and its button closes the screen.
                CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false).setTitle("秘钥长度不够").setMessage(throwable.getMessage()).setOkButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).build();
                CommonDialog.show(getContext(), params);
                return;
            }
            // Reached by the GATT failures that are not connection-state and by any exception type
            // not matched above.
            ivAnim.post(new Runnable() {
                @Override
                public void run() {
                    showUnlockError();
                }
            });
        }


    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation and every stream so no callback posts a dialog on a destroyed
        // activity.
        stopUnlockAnim();
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        unsubscribePolling();
        // Removes the polling runnable too, which stopUnlockAnim alone leaves in place.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Back presses are swallowed, so this screen is not left through the back button.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Paces the progress bar with countDown: one step per tick, with the delay chosen so 80% of
     * the bar takes about 40% of the countdown and the rest takes the remaining time.
     */
    private Runnable aniRunnable = new Runnable() {
        // Delay in milliseconds before the next tick.
        private int speed = 0;
        // Delay of the first phase, computed once; it stays 0 if that phase had no time left.
        private int fastSpeed = 0;
        // Delay of the second phase, computed once when the bar first reaches 80%.
        private int slowSpeed = 0;

        @Override
        public void run() {
            progressBar.setProgress(progressBar.getProgress() + 1);
            if (countDown != 0) {
                //第一段进度条
                waitTime = System.currentTimeMillis() - startAnimTime;
                int nowMax = (int) (progressBar.getMax() * 0.8);//最快有80%的进度
                if (nowMax > progressBar.getProgress() && fastSpeed == 0) {
                    // Example: max 100, countDown 30 and 2000 ms elapsed at progress 20 give
                    // minTime 10000 and fastSpeed 10000 / 60 = 166 ms per step.
                    int minTime = (int) (1000 * countDown * 0.4 - waitTime);
                    if (minTime > 0) {
                        fastSpeed = minTime / (nowMax - progressBar.getProgress());
                    } else {
                        // With no time left for the first phase the bar jumps to 80%; speed
                        // becomes 0, so the next tick runs at once and enters the second phase.
                        progressBar.setProgress(nowMax);
                    }
                    speed = fastSpeed;
                } else if (slowSpeed == 0 && nowMax <= progressBar.getProgress()) {//第二段进度条
                    int nowSlow = progressBar.getMax() - nowMax;
                    if (nowSlow > 0) {
                        // Example: countDown 30, 12000 ms elapsed and 20 steps left give (30000 −
                        // 12000) / 20 = 900 ms per step.
                        speed = (int) ((1000 * countDown - waitTime) / nowSlow);
                        slowSpeed = speed;
                    } else {
                        handler.removeCallbacks(this);
                    }
                }
            } else {
                // Before requestUnlockBike sets countDown, the bar simply creeps one step every
                // 200 ms.
                speed = 200;
            }

            // Reposts itself with the last chosen speed; it stops only when stopUnlockAnim or a
            // handler clear removes it.
            handler.postDelayed(this, speed);
        }
    };

    private void unlockSuccess() {
        // The flag is set first so failure callbacks still in flight skip their order
        // cancellation.
        unlockSucceed = true;
        displayBottomAd(mBottomAd);
        // Clears the shared handler, which ends both the progress ticks and any polling round.
        handler.removeCallbacksAndMessages(null);
        startUnlockSuccessAnim();
        //1.2秒钟后关闭单车开锁页面
        vibrator.vibrate(new long[]{100, 200, 100, 200, 100, 200}, -1);
        navigationBar.setTitleText(R.string.P1_2_3_2_W5);
        tvState.setText(R.string.P1_2_3_2_W6);
        ivAnim.postDelayed(() -> MainActivity.launchFrom(getContext()), 1200);
    }

    /**
     * Sends an UnlockError report for curDevice's bike with the given data; success and failure
     * are both ignored, and curDevice must be set beforehand.
     */
    private void reportBikeError(String data) {
        ReportBikeError reportBikeError = new ReportBikeError();
        reportBikeError.BikeCode = curDevice.bike.code;
        reportBikeError.Code = ReportBikeError.ErrorType.UnlockError;
        reportBikeError.Data = data;
        ApiClient.reportUnlockError(reportBikeError).subscribe(new Action1<ResponseModel>() {
            @Override
            public void call(ResponseModel responseModel) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    /**
     * The first poll runs 10 s after "0200", then every 10 s. The runnable re-posts itself until
     * the handler is cleared by unlockSuccess or onDestroy, or the unlock countdown is over, when
     * the unlock error dialog closes the screen. Each round drops the previous request first, so
     * only one is ever in flight.
     */
    private void startPolling() {
        //启动轮询
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                unsubscribePolling();
                // Example: countDown 30 means any round starting 30 s or more after startAnimTime
                // shows the error instead of polling.
                if (System.currentTimeMillis() - startAnimTime >= TimeUnit.SECONDS.toMillis(countDown)) {
                    stopUnlockAnim();
                    showUnlockError();
                    return;
                }
                FilterOrder filterOrder = new FilterOrder();
                // Only Confirmed orders are requested, and the map step still checks the first
                // item's status before passing it on.
                filterOrder.status = new OrderStatus[]{OrderStatus.Confirmed};
                // first() takes one response, so each round makes at most one order request.
                pollSubscription = ApiClient.requestGetOrder(this, filterOrder).first().map(new Func1<GetOrderResponse, com.renladex.bike.model.response.Order.Item>() {
                    @Override
                    public com.renladex.bike.model.response.Order.Item call(GetOrderResponse getOrderResponse) {
                        com.renladex.bike.model.response.Order.Item item = ListUtil.getFirst(getOrderResponse.data.items);
                        if (item != null && OrderStatus.Confirmed.equals(item.status)) {
                            return item;
                        }
                        // A null result means no Confirmed order yet; onNext ignores it and the
                        // next round tries again.
                        return null;
                    }
                }).subscribe(new Subscriber<com.renladex.bike.model.response.Order.Item>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(com.renladex.bike.model.response.Order.Item item) {
                        if (item != null) {
                            stopUnlockAnim();
                            unlockSuccess();
                            // After success, track upload starts for the confirmed order's bike.
                            MapLocationService.startUploadTrack(MainApplication.getApplication(), item.bikeCode);
                        }
                    }
                });
                // Scheduled after the request was started, so rounds stay 10 s apart whatever the
                // request does.
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
            }
        }, TimeUnit.SECONDS.toMillis(10));
    }

    /**
     * Cancels the current order poll if one is still running; it does not remove the scheduled
     * polling runnable.
     */
    private void unsubscribePolling() {
        if (null != pollSubscription && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
    }

    /**
     * Resets startAnimTime, shows the in-progress view, starts the frame animation if the drawable
     * is one, and starts the progress runnable from 0.
     */
    private void startUnlockAnim() {
        startAnimTime = System.currentTimeMillis();
        vsState.setDisplayedChild(0);
        Drawable drawable = ivAnim.getDrawable();
        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.start();
        }
        progressBar.setProgress(0);
        handler.post(aniRunnable);
    }

    /**
     * Stops the frame animation and the progress ticks only; other handler callbacks such as
     * polling keep running.
     */
    private void stopUnlockAnim() {
        Drawable drawable = ivAnim.getDrawable();
        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.stop();
        }
        handler.removeCallbacks(aniRunnable);
    }

    /**
     * Fills the bar, switches the ViewSwitcher to the success child and starts its frame animation
     * if the drawable is one.
     */
    private void startUnlockSuccessAnim() {
        progressBar.setProgress(progressBar.getMax());
        vsState.setDisplayedChild(1);
        Drawable drawable = ivSuccess.getDrawable();
        if (drawable != null && AnimationDrawable.class.isInstance(drawable)) {
            AnimationDrawable animation = (AnimationDrawable) drawable;
            animation.start();
        }
    }

    @Nullable
    private String getCurLockCode() {
        String lockCode = null;
        if (null != getCurBike()) {
            lockCode = BikeManager.getInstance().getCurBike().lockCode;
        }
        return lockCode;
    }

    @Nullable
    private com.renladex.bike.model.response.Bike getCurBike() {
        com.renladex.bike.model.response.Bike bike = null;
        // only a confirmed order has a current bike
        if (BikeManager.getInstance().getCurOrder() != null &&
                BikeManager.getInstance().getCurOrder().status == OrderStatus.Confirmed) {
            bike = BikeManager.getInstance().getCurBike();
        }
        return bike;
    }

    /**
     * Both buttons finish the activity; the OK button opens the system location settings first.
     */
    private void showLocationServiceUnavailable(Context context) {
        CommonDialog.show(context, new CommonDialog.Params.Builder(context)
                .setMessage(R.string.Auth_W20)
                .setCancelButton(R.string.Auth_W9, view -> finish())
                .setOkButton(R.string.Auth_W10, view -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    finish();
                })
                .build());
    }

    /**
     * OK closes the screen; cancel opens GetBikeCodeActivity with purpose 2, passes on this
     * intent's CREATEORDER extra, and closes the screen.
     */
    private void showNoneBluetoothDevice(Context context) {
        CommonDialog.show(context, new CommonDialog.Params.Builder(context)
                .setTitle(R.string.P1_2_3_2_W18)
                .setMessage(R.string.P1_2_3_2_W19)
                .setOkButton(R.string.P1_2_3_2_W21, v -> finish())
                .setCancelButton(R.string.P1_2_3_2_W20, v -> {
                    Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
                    intent.putExtra("bike_code_purpose", 2);
                    intent.putExtra("CREATEORDER",getIntent().getStringExtra("CREATEORDER"));
                    startActivity(intent);
                    finish();
                })
                .build());
    }

    /**
     * Generic unlock failure dialog whose single button closes the screen.
     */
    private void showUnlockError() {
        CommonDialog.show(getContext(), CommonDialog.paramsBuilder(getContext())
                .setTitle(R.string.P1_2_3_2_W22)
                .setMessage(getString(R.string.P1_2_3_2_W33))
                .setOkButton(R.string.P1_2_3_2_W23, v -> finish()).build());
    }

    /**
     * Non-cancelable: one button returns to MainActivity, the other restarts unlock with the first
     * device, where the current order state decides whether a new order is posted.
     */
    private void showUnlockTimeoutDialog(final String bikeKey) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle(getString(R.string.P1_2_3_2_W24))
                .setMessage(getString(R.string.P1_2_3_2_W25))
                .setCancelButton(getString(R.string.P1_2_3_2_W26), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.launchFrom(BluetoothUnlockActivity.this);
                    }
                }).setOkButton(getString(R.string.P1_2_3_2_W27), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unlock(device.get(0));
                    }
                }).build();
        CommonDialog.show(getContext(), params);
    }

}
