/*
 * Runs the unlock screen for one bike and walks it from order to ride. launchFrom checks sign-in
 * and starts the screen with the bike in its extras. onCreate picks a bluetooth or QR layout and
 * calls checkBikeOrdered, which makes sure the user has a pending order for this bike before
 * requestUnlockBike posts the Unlock command. Once the command is accepted, a countdown timer
 * drives the progress bar while a 10-second poll runs on the main-thread handler. Success can come
 * from an OrderPushEvent on EventBus or from a poll result, and the successViaPush and
 * successViaPoll flags let whichever arrives first run the success steps. cleanUpWhenSuccess, the
 * countdown's onFinish and onDestroy all clear the shared timer, handler callbacks and poll
 * subscription.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.FeedbackRequest;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.UnlockFailedWhenTempParkingDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.layout.AbsUnlockBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockBtBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockQrBikeLayout;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Screen that unlocks one bike and reports the result. It registers on EventBus in onCreate and
 * unregisters in onDestroy, so order pushes are only handled while it exists.
 */
public class UnlockBikeActivity extends BaseActivity {

    private final static int MAX_WAITING_SECONDS = 2 * 60;
    /**
     * Extra key for the go-on-riding flag. retreiveIntentData reads it back with a default of
     * false, so launches without it take the normal unlock path.
     */
    private final static String INTENT_KEY_FOR_GO_ON_RIDING = "isForGoOnRiding";

    /**
     * Created by waitForPushMessage2 for each unlock attempt. stopTimer cancels it and sets it
     * back to null.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Filled from the "bike_code" extra. For the Bike overloads of launchFrom it equals bike.code,
     * and it is the code matched against orders and bikes while polling.
     */
    @Deprecated
    private String mBikeCode;
    /**
     * Filled from the "parcelable_bike" extra. When it is null, retreiveIntentData finishes the
     * screen and onCreate returns before any layout or request is made.
     */
    @NonNull
    private Bike mBikeViaIntent;
    /**
     * True only when the bike's kind is 2. It picks the layout and, after a client error, which
     * network failure dialog is shown.
     */
    private boolean mIsBluetoothLayout;
    /**
     * Bound to the main looper, so poll runnables and their UI updates run on the UI thread.
     * removeCallbacksAndMessages(null) drops every pending poll tick at once.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Request started by the latest poll tick. Each tick unsubscribes the previous one first, so
     * at most one poll request is live.
     */
    private Subscription pollSubscription;
    /**
     * Set when a Confirmed push arrives. Poll results check it so they don't run the success steps
     * a second time.
     */
    private boolean successViaPush;
    /**
     * Set by poll results. onEvent checks it so a late push doesn't repeat the success steps.
     */
    private boolean successViaPoll;
    private boolean isForGoOnRiding;
    private FrameLayout mFrameLayout;
    /**
     * Either UnlockBtBikeLayout or UnlockQrBikeLayout, chosen in initLayout. Animation, progress
     * and the success view all go through it.
     */
    private AbsUnlockBikeLayout mUnlockBikeLayout;
    /**
     * Reset to null at the start of each unlock request and set when the server accepts the
     * command. displayUnlockSuccess passes it to the layout.
     */
    private BikeCommandResponse bikeCommandResponse;
    /**
     * Stays null unless requestBottomAds finds an ad. That request is only made for the bluetooth
     * layout.
     */
    private Ads mBottomAd;

    /**
     * Fault category sent as faultIds when the user files an error report after a failed
     * go-on-riding unlock.
     */
    private final static String FAILURE_CATEGORY_ITEM_ID = "101";


    /**
     * Passes no Bike, so retreiveIntentData finds no parcelable, shows a toast and finishes the
     * screen.
     */
    @Deprecated
    public static void launchFrom(Context context, String bikeCode) {
        launchFrom(context, bikeCode, null, false);
    }

    /**
     * Normal entry point. The bike's own code becomes the "bike_code" extra.
     */
    public static void launchFrom(Context context, @NonNull Bike bike) {
        launchFrom(context, bike.code, bike, false);
    }

    /**
     * Same as the two-argument overload, but isForGoOnRiding switches polling, timeout and failure
     * handling to the go-on-riding variants.
     */
    public static void launchFrom(Context context, @NonNull Bike bike, boolean isForGoOnRiding) {
        launchFrom(context, bike.code, bike, isForGoOnRiding);
    }

    /**
     * A signed-out user is sent to sign-in and the screen is never started. Otherwise all three
     * extras are put on the intent.
     */
    private static void launchFrom(Context context, String bikeCode, Bike bike, boolean isForGoOnRiding) {
        if (!LoginLibrary.getInstance().isUserSignedIn()){
            LoginLibrary.getInstance().goSignIn();
        }else{
            Intent intent = new Intent(context, UnlockBikeActivity.class);
            intent.putExtra("bike_code", bikeCode);
            intent.putExtra("parcelable_bike", bike);
            intent.putExtra(INTENT_KEY_FOR_GO_ON_RIDING, isForGoOnRiding);
            context.startActivity(intent);
        }
    }

    /**
     * Registers for pushes before any request starts, so a Confirmed push that arrives during the
     * unlock request is still delivered. The layout must exist before checkBikeOrdered, because
     * requestUnlockBike starts the layout's animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ================= 处理推送消息
        EventBus.getDefault().register(this);
        // A bare FrameLayout is the content view. initLayout adds the chosen unlock layout into
        // it.
        mFrameLayout = new FrameLayout(getContext());
        setContentView(mFrameLayout);
        retreiveIntentData();
        // retreiveIntentData has already called finish in this case, so nothing else is set up.
        if (mBikeViaIntent == null) {
            return;
        }
        initLayout();
        checkBikeOrdered(mBikeViaIntent, mBikeCode);
        // Only the bluetooth layout shows the bike code and fetches the bottom ad that
        // displayUnlockSuccess shows later.
        if (mIsBluetoothLayout) {
            mUnlockBikeLayout.displayBikeCode(mBikeCode);
            requestBottomAds();
        }
    }

    /**
     * Kind 2 gets the bluetooth layout. Every other kind, and a null bike, gets the QR layout.
     */
    private void initLayout() {
        // kind 2 is a bluetooth bike
        mIsBluetoothLayout = (mBikeViaIntent != null && 2 == mBikeViaIntent.kind);
        mUnlockBikeLayout = mIsBluetoothLayout ? new UnlockBtBikeLayout(getContext())
                : new UnlockQrBikeLayout(getContext());
        mFrameLayout.addView(mUnlockBikeLayout);
    }

    /**
     * Pending poll ticks are removed before the timer and subscription are stopped, so no tick
     * reposts itself or starts a new request after teardown.
     */
    @Override
    protected void onDestroy() {
        // ================= 推送消息
        mHandler.removeCallbacksAndMessages(null);
        stopTimer();
        unsubscribePolling();
        EventBus.getDefault().unregister(this);
        // ================= 推送消息
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back is ignored on this screen
    }

    /**
     * Called by EventBus for order pushes. Only a Confirmed status is acted on. Other statuses are
     * only logged.
     */
    public void onEvent(OrderPushEvent event) {
        OrderPush.Data orderPushData = event.getOrderPushData();
        DebugLog.v("order id: " + orderPushData.id);
        // The flag is set even when the poll already succeeded, so a later poll result sees it and
        // skips the success steps.
        if (OrderStatus.Confirmed.equals(orderPushData.status)) {
            successViaPush = true;
            if (!successViaPoll) {
                cleanUpWhenSuccess();
                goOnRidingUnlockSuccess();
                displayUnlockSuccess();
            }
        }
    }

    /**
     * The bike is read first because a missing bike ends the screen. In that case the bike code
     * extra is never read.
     */
    private void retreiveIntentData() {
        mBikeViaIntent = getIntent().getParcelableExtra("parcelable_bike");
        isForGoOnRiding = getIntent().getBooleanExtra(INTENT_KEY_FOR_GO_ON_RIDING, false);

        if (mBikeViaIntent == null) {
            ToastUtil.showToast("数据错误");
            finish();
            return;
        }
        mBikeCode = getIntent().getStringExtra("bike_code");
    }

    /**
     * Makes sure the user has an order for this bike before unlocking. With no current order it
     * posts a new Pending one. If the current order is for the same code, it unlocks at once. If
     * it is for another bike, it asks whether to cancel that order, then runs again. An empty bike
     * code shows a dialog whose OK finishes the screen.
     */
    private void checkBikeOrdered(final @NonNull Bike bike, final String bikeCode) {
        if (TextUtils.isEmpty(bike.code)) {
            DebugLog.w("bikeCode cannot be empty");
            DialogUtil.showDialogOk(getContext(), getString(R.string.P1_2_W6), getString(R.string.P1_2_W7), false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
            return;
        }
        // BikeManager holds the user's current order. cancelOrder clears it and a posted order
        // refreshes it, which changes the branch taken on a retry.
        Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        DebugLog.d(curOrder != null ? curOrder.toString() : "Order is null.");
        // The billing code depends only on kind. Kind 1 gets "Time30", and any other kind,
        // including bluetooth kind 2, gets "Time30B".
        final String billing = (bike.kind == 1 ? "Time30" : "Time30B");
        // With no current order, a Pending order is posted for this code while a loading dialog is
        // shown. Both the success and error handlers dismiss that dialog.
        if (curOrder == null) {
            com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
            order.bikeCode = bikeCode;
            order.status = OrderStatus.Pending;
            order.billingCode = billing;
            showLoadingDialog(getContext());

            // The order gets coordinates only when MainActivity has a known location with a
            // LatLng. Otherwise they are left at their defaults.
            LatLngAddress mMyLocationPoint = MainActivity.getInstance().mMyLocationPoint;
            if (null != mMyLocationPoint && null != mMyLocationPoint.getLatLng()) {
                order.longitude = mMyLocationPoint.getLatLng().longitude;
                order.latitude = mMyLocationPoint.getLatLng().latitude;
            }

            // A final copy of the billing code, for use inside the success callback.
            final String billingCode = billing;
            ApiClient.requestPostOrder(this, order)
                    .subscribe(new Action1<PutAndPostOrderResponse>() {
                        @Override
                        public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                            dismisLoading();
                            // The new order is stored in BikeManager before the unlock request, so
                            // later timeout and report steps find it as the current order.
                            BikeManager.getInstance().refresh(putAndPostOrderResponse.data, bike);
                            requestUnlockBike(bike, bike.code, billingCode);
                        }
                    }, new ErrorCodeAction(getContext()) {
                        @Override
                        public void call(Throwable throwable, boolean proceed) {
                            boolean isServiceError = throwable instanceof ServiceThrowable;
                            // Service error 4641 gets its own dialog. The "{0}" placeholder is
                            // removed from the message, and OK opens MainActivity. The default
                            // error handling is skipped.
                            if (isServiceError && ((ServiceThrowable) throwable).getCode() == 4641) {
                                String dialogMessage = getString(R.string.P1_2_3_2_W7);
                                String replace = dialogMessage.replace("{0}", "");
                                dismisLoading();
                                CommonDialog.Params build = new CommonDialog.Params.Builder(UnlockBikeActivity.this)
                                        .setCancelable(false)
                                        .setMessage(replace)
                                        .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MainActivity.launchFrom(UnlockBikeActivity.this);
                                            }
                                        }).build();
                                CommonDialog.show(UnlockBikeActivity.this, build);
                                return;

                            }
                            // Any other error goes through ErrorCodeAction first. If that did not
                            // carry on and the error came from the service, its message is also
                            // shown as a toast.
                            super.call(throwable, proceed);
                            dismisLoading();
                            if (!proceed && isServiceError) {
                                ToastUtil.showToast(throwable.getMessage());
                            }
                        }
                    });
        } else if (curOrder.bikeCode.equals(bikeCode)) {
            // The current order is already for this bike, so the unlock is requested without
            // posting another order.
            requestUnlockBike(bike, bike.code, billing);
        } else {
            CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                    .setMessage(getString(R.string.P1_2_Add_W1))
                    .setCancelable(true)
                    .setCancelButton(getString(R.string.P1_2_Add_W2), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UnlockBikeActivity.this.finish();
                        }
                    })
                    .setOkButton(R.string.P1_2_Add_W3,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelOrder(curOrder, true, bike, bikeCode);
                                }
                            })
                    .build());
        }
    }

    /**
     * Sends a Cancelled status for the given order. With retry true (from the cancel-and-retry
     * dialog) success clears BikeManager and re-runs checkBikeOrdered, and failure gets the usual
     * error handling. With retry false (from a timeout) BikeManager is cleared on success and on
     * failure alike.
     */
    private void cancelOrder(Order.Item order, final boolean retry, final Bike bike, final String bikeCode) {
        com.renladex.bike.model.request.Order cancelOrder = new com.renladex.bike.model.request.Order();
        cancelOrder.bikeCode = order.bikeCode;
        cancelOrder.status = OrderStatus.Cancelled;
        cancelOrder.id = String.valueOf(order.id);
        ApiClient.requestModifyOrder(UnlockBikeActivity.this, cancelOrder).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
                dismisLoading();
                BikeManager.getInstance().refresh(null, null);
                if (retry) checkBikeOrdered(bike, bikeCode);
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable, boolean proceed) {
                if (retry) {
                    super.call(throwable, proceed);
                    dismisLoading();
                    if (!proceed && throwable instanceof ServiceThrowable) {
                        ToastUtil.showToast(throwable.getMessage());
                    }
                } else {
                    BikeManager.getInstance().refresh(null, null);
                }
            }
        });
    }

    /**
     * Posts the Unlock command for the bike. On success it starts the countdown and the polling,
     * and the result then comes from a push, a poll or the countdown's end. On failure it picks a
     * dialog by go-on-riding mode, error type and service code.
     */
    private void requestUnlockBike(@NonNull final Bike bike, @Deprecated final String bikeCode, final String billingCode) {
        startBikeAnimation();
        // Cleared so a retry never shows the previous command's response on success.
        bikeCommandResponse = null;
        BikeCommand.Builder builder = new BikeCommand.Builder(BikeCommand.CommandCode.Unlock)
                .bikeCode(bike.code)
                .billingCode(billingCode);
        // Kind 2 bikes send the command with isForced set.
        if (2 == bike.kind) {
            builder.isForced(true);
        }

        // The last known city location is attached when there is one. The command is sent without
        // coordinates otherwise.
        LocationInfo mLastLocationInfo = MainApplication.getApplication().getLastCityInfo();
        if (mLastLocationInfo != null) {
            builder.latitude(mLastLocationInfo.getLatitude())
                    .longitude(mLastLocationInfo.getLongitude());
        }
        ApiClient.requestPostBikeCommand(builder.build()).subscribe(new Action1<BikeCommandResponse>() {
            @Override
            public void call(BikeCommandResponse bikeCommandResponse) {
                UnlockBikeActivity.this.bikeCommandResponse = bikeCommandResponse;
                // The countdown length in seconds comes from the app config's unlockCountdown, not
                // from MAX_WAITING_SECONDS.
                waitForPushMessage2(AppSettings.getInstance().getAppSettings().appConfig.unlockCountdown);
                startPolling2();
            }
        }, new Action1<Throwable>() {
            // The animation stops first on every failure path. In go-on-riding mode every error
            // leads to the retry or report dialog.
            @Override
            public void call(Throwable throwable) {
                stopBikeAnimation();
                if (isForGoOnRiding) {
                    goOnRidingUnlockFailed();
                } else {
                    // ClientThrowable gets a network failure dialog chosen by layout. A throwable
                    // of any other type that isn't a ServiceThrowable shows nothing.
                    if (throwable instanceof ClientThrowable) {
                        if (mIsBluetoothLayout) {
                            showBtNetworkFailureDialog();
                        } else {
                            showQrNetworkFailureDialog();
                        }
                    } else if (throwable instanceof ServiceThrowable) {
                        int code = ((ServiceThrowable) throwable).getCode();
                        String message = throwable.getMessage();
                        // Service code 477 shows the QR unlock failure dialog with the server's
                        // message, whatever the layout.
                        if (477 == code) {
                            showUnlockQrFailureDialog(message);
                        } else {
                            // Other service codes show the server message in a dialog that can't
                            // be cancelled, whose OK finishes the screen.
                            CommonDialog.Params.Builder paramsBuilder = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                                    .setMessage(message)
                                    .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                            // Code 481 only adds a title. Code 4642 adds a cancel button that
                            // finishes the screen and swaps the OK button for one that only shows
                            // a toast.
                            switch (code) {
                                case 481:
                                    paramsBuilder.setTitle(R.string.P1_2_D7_1);
                                    break;
                                case 4642:
                                    paramsBuilder.setCancelButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).setOkButton(R.string.P1_2_D3_3, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ToastUtil.showToast(R.string.debug_toast_still_developing);
                                        }
                                    });
                                    break;
                            }
                            CommonDialog.show(getContext(), paramsBuilder.build());
                        }
                    }
                }
            }
        });
    }

    // Polls every 10 seconds for a confirmed order whose bike is no longer locked
    private void startPolling() {
        // The first tick runs 10 seconds after the call, and each run posts itself again 10
        // seconds later. Ticks stop only when the handler's callbacks are removed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Drops the previous tick's request so overlapping requests can't each report
                // success.
                unsubscribePolling();
                final FilterOrder filterOrder = new FilterOrder();
                filterOrder.status = new OrderStatus[]{OrderStatus.Confirmed};
                // Checks the first order response for a Confirmed order with this bike's code. It
                // then fetches that bike and lets a result through only when the bike reports
                // isLocked false.
                pollSubscription = ApiClient.requestGetOrder(this, filterOrder).first()
                        .filter(new Func1<GetOrderResponse, Boolean>() {
                            @Override
                            public Boolean call(GetOrderResponse getOrderResponse) {
                                Order.Item item = ListUtil.getFirst(getOrderResponse.data.items);
                                return item != null && OrderStatus.Confirmed.equals(item.status)
                                        && mBikeCode.equals(item.bikeCode);
                            }
                        }).flatMap(new Func1<GetOrderResponse, Observable<GetBikesResponse>>() {
                            @Override
                            public Observable<GetBikesResponse> call(GetOrderResponse getOrderResponse) {
                                com.renladex.bike.model.request.Bike bike = new com.renladex.bike.model.request.Bike();
                                bike.bikeCode = mBikeCode;
                                return ApiClient.requestGetBikes(getContext().toString(), bike);
                            }
                        }).filter(new Func1<GetBikesResponse, Boolean>() {
                            // A missing bike or a locked bike ends this tick with no result. The
                            // next tick tries again.
                            @Override
                            public Boolean call(GetBikesResponse getBikesResponse) {
                                Bike bike = ListUtil.getFirst(getBikesResponse.getData().items);
                                return bike != null && !bike.isLocked;
                            }
                        }).subscribe(new Subscriber<GetBikesResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    // Stores the bike's price in BikeManager, then runs the success steps and
                    // starts track upload, unless a push already did.
                    @Override
                    public void onNext(GetBikesResponse getBikesResponse) {
                        Bike bike = ListUtil.getFirst(getBikesResponse.getData().items);
                        BikeManager.getInstance().setBikePrice(bike.code, bike.price);
                        successViaPoll = true;
                        if (!successViaPush) {
                            cleanUpWhenSuccess();
                            goOnRidingUnlockSuccess();
                            displayUnlockSuccess();
                            MapLocationService.startUploadTrack(MainApplication.getApplication(),
                                    bike.code);
                        }
                    }
                });
                // The next tick is posted before this tick's request finishes. Requests are
                // asynchronous, so ticks stay 10 seconds apart.
                mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
            }
        }, TimeUnit.SECONDS.toMillis(10));
    }

    // Polls every 10 seconds until the unlock is confirmed
    private void startPolling2() {
        // Normal mode counts the unlock as done once the first order returned is Confirmed and has
        // this bike's code. Go-on-riding mode fetches the bike instead. Both repost every 10
        // seconds, and errors end only that tick.
        if (!isForGoOnRiding) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unsubscribePolling();
                    final FilterOrder filterOrder = new FilterOrder();
                    filterOrder.status = new OrderStatus[]{OrderStatus.Confirmed};
                    // first() takes only the first emitted response. The filter drops it when the
                    // first order is missing, is not Confirmed or is for another code.
                    pollSubscription = ApiClient.requestGetOrder(this, filterOrder).first()
                            .filter(new Func1<GetOrderResponse, Boolean>() {
                                @Override
                                public Boolean call(GetOrderResponse getOrderResponse) {
                                    Order.Item item = ListUtil.getFirst(getOrderResponse.data.items);
                                    return item != null && OrderStatus.Confirmed.equals(item.status)
                                            && mBikeCode.equals(item.bikeCode);
                                }
                            }).subscribe(new Subscriber<GetOrderResponse>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(GetOrderResponse getOrderResponse) {
                            Order.Item item = ListUtil.getFirst(getOrderResponse.data.items);
                            // The first matching order's bike code is given to the track upload
                            // started after the success steps.
                            successViaPoll = true;
                            if (!successViaPush) {
                                cleanUpWhenSuccess();
                                goOnRidingUnlockSuccess();
                                displayUnlockSuccess();
                                MapLocationService.startUploadTrack(MainApplication.getApplication(),
                                        item.bikeCode);
                            }
                        }
                    });
                    mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
                }
            }, TimeUnit.SECONDS.toMillis(10));
        } else { // 是否开锁成功的依据是看bike的isLocked字段为false
            // Each tick fetches the bike by code and stores its price when found.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unsubscribePolling();
                    com.renladex.bike.model.request.Bike bike = new com.renladex.bike.model.request.Bike();
                    bike.bikeCode = mBikeCode;
                    pollSubscription = ApiClient.requestGetBikes(getContext().toString(), bike)
                            .subscribe(new Subscriber<GetBikesResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(GetBikesResponse getBikesResponse) {
                                    Bike bike = ListUtil.getFirst(getBikesResponse.getData().items);
                                    if (bike != null) {
                                        BikeManager.getInstance().setBikePrice(bike.code, bike.price);
                                    }
                                    // Set again on every tick, so it stays false while the bike is
                                    // missing or still locked. Success runs only when it is true
                                    // and no push has run first.
                                    successViaPoll = bike != null && !bike.isLocked;
                                    if (successViaPoll && !successViaPush) {
                                        cleanUpWhenSuccess();
                                        goOnRidingUnlockSuccess();
                                        displayUnlockSuccess();
                                        MapLocationService.startUploadTrack(MainApplication.getApplication(),
                                                bike.code);
                                    }
                                }
                            });
                    // Reposted regardless of the result. On success, cleanUpWhenSuccess has
                    // already removed all handler callbacks.
                    mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
                }
            }, TimeUnit.SECONDS.toMillis(10));
        }
    }

    /**
     * The tick interval is one hundredth of the total, so the bar moves in about 100 steps. On
     * finish it asks the server for the bike's state and chooses the dialog from it.
     */
    private void waitForPushMessage(int waitingSeconds) {
        final long millisInFuture = waitingSeconds * 1000;
        // Example: 60 seconds gives 60000 ms and a tick every 600 ms. With 45000 ms left, progress
        // is (60000 − 45000) / 60000 × 100 = 25.
        mCountDownTimer = new CountDownTimer(millisInFuture, millisInFuture / 100) {
            @Override
            public void onTick(long waiting) {
                int progress = (int) (((float) (millisInFuture - waiting) / millisInFuture) * 100);
                DebugLog.v("Waiting for unlock result: " + progress + "%.");
                mUnlockBikeLayout.setProgress(progress);
            }

            @Override
            public void onFinish() {
                DebugLog.d("倒计时结束.");
                // Time ran out, so polling stops and pending ticks are removed before the final
                // bike check.
                unsubscribePolling();
                mHandler.removeCallbacksAndMessages(null);
                com.renladex.bike.model.request.Bike bike = new com.renladex.bike.model.request.Bike();
                bike.bikeCode = mBikeCode;
                ApiClient.requestGetBikes(getContext().toString(), bike).subscribe(new Action1<GetBikesResponse>() {
                    @Override
                    public void call(GetBikesResponse getBikesResponse) {
                        stopBikeAnimation();
                        Bike item = ListUtil.getFirst(getBikesResponse.getData().items);
                        if (item != null) {
                            BikeManager.getInstance().setBikePrice(item.code, item.price);
                        }
                        // A bike that is still locked gets a dialog by kind. For kind 2, isFaulty
                        // picks failure over timeout. For other kinds, isNewLockStatus picks
                        // failure over timeout.
                        if (item != null && item.isLocked) {
                            if (2 == item.kind) {
                                if (item.isFaulty) {
                                    showUnlockBtFailureDialog();
                                } else {
                                    showUnlockBtTimeoutDialog();
                                }
                            } else {
                                if (item.isNewLockStatus) {
                                    showUnlockQrFailureDialog(getString(R.string.unlock_failure_message));
                                } else {
                                    showUnlockQrTimeoutDialog();
                                }
                            }
                        } else {
                            // A missing bike, or one that reports unlocked, gets the QR network
                            // failure dialog here.
                            showQrNetworkFailureDialog();
                        }
                    }
                }, new ErrorCodeAction(getContext()) {
                    // In go-on-riding mode a failed final check offers retry or report. Otherwise
                    // the current order is cancelled without retry before the error dialog.
                    @Override
                    public void call(Throwable throwable) {
                        stopBikeAnimation();
                        if (isForGoOnRiding) {
                            goOnRidingUnlockFailed();
                            return;
                        }
                        // 取消订单
                        cancelOrder(BikeManager.getInstance().getCurOrder(), false, null, null);
                        // As with the unlock request, a client error picks the network dialog by
                        // layout. Other errors get ErrorCodeAction's default handling.
                        if (throwable instanceof ClientThrowable) {
                            if (mIsBluetoothLayout) {
                                showBtNetworkFailureDialog();
                            } else {
                                showQrNetworkFailureDialog();
                            }
                        } else {
                            super.call(throwable);
                        }
                    }
                });
            }
        };
        mCountDownTimer.start();
    }

    /**
     * The countdown started after the unlock command is accepted. Ticks update the progress the
     * same way as waitForPushMessage. When it runs out, it stops polling and shows a result
     * without asking the server again.
     */
    private void waitForPushMessage2(int waitingSeconds) {
        final long millisInFuture = waitingSeconds * 1000;
        // If a push or poll succeeds first, cleanUpWhenSuccess cancels this timer through
        // stopTimer, so onFinish does not run.
        mCountDownTimer = new CountDownTimer(millisInFuture, millisInFuture / 100) {
            @Override
            public void onTick(long waiting) {
                int progress = (int) (((float) (millisInFuture - waiting) / millisInFuture) * 100);
                DebugLog.v("Waiting for unlock result: " + progress + "%.");
                mUnlockBikeLayout.setProgress(progress);
            }

            @Override
            public void onFinish() {
                DebugLog.d("倒计时结束.");
                unsubscribePolling();
                mHandler.removeCallbacksAndMessages(null);
                // In normal mode time running out cancels the current order without retry and
                // shows the bluetooth network failure dialog, for both layouts.
                if (!isForGoOnRiding) {
                    // 取消订单
                    cancelOrder(BikeManager.getInstance().getCurOrder(), false, null, null);
                    showBtNetworkFailureDialog();
                } else {
                    // In go-on-riding mode the order is kept, and the timeout dialog offers a
                    // retry through checkBikeOrdered.
                    showUnlockBtTimeoutDialog();
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Safe to call when nothing was ever polled or the request already ended.
     */
    private void unsubscribePolling() {
        if (null != pollSubscription && !pollSubscription.isUnsubscribed()) {
            pollSubscription.unsubscribe();
        }
    }

    /**
     * Cancels queued requests tagged with this context's string, the same string passed to
     * requestGetBikes and feedback here.
     */
    private void cancelUnlockRequest() {
        SDKApiClient.getInstance().getmRequestQueue().cancelAll(getContext().toString());
    }

    // ============================================= UI Animation Begin

    private void startBikeAnimation() {
        mUnlockBikeLayout.startBikeAnimation();
    }

    private void stopBikeAnimation() {
        mUnlockBikeLayout.stopBikeAnimation();
    }

    // ============================================= UI Animation End

    private void stopTimer() {
        // Set to null after cancelling. A null field means there is nothing to cancel.
        if (mCountDownTimer != null) {
            // The field is nulled after cancel, so calling this twice (on success and again in
            // onDestroy) cancels nothing a second time.
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;
    }

    /**
     * Stops every pending part of the attempt: animation, countdown, poll request, queued poll
     * ticks and tagged requests. After this, no timeout or later poll can show a failure dialog
     * over the success view.
     */
    private void cleanUpWhenSuccess() {
        stopBikeAnimation();
        stopTimer();
        unsubscribePolling();
        mHandler.removeCallbacksAndMessages(null);
        cancelUnlockRequest();
    }

    /**
     * Shows the stored command response. The ad is null unless the bluetooth layout's ad request
     * found one.
     */
    private void displayUnlockSuccess() {
        mUnlockBikeLayout.displayUnlockSuccess(bikeCommandResponse);
        mUnlockBikeLayout.displayBottomAd(mBottomAd);
    }

    /**
     * Runs on every success, not only in go-on-riding mode. It clears BikeManager's temp-parking
     * flag for the bike when the bike has a code.
     */
    private void goOnRidingUnlockSuccess() {
        String bikeCode = mBikeViaIntent.code;
        if (!TextUtils.isEmpty(bikeCode)) {
            BikeManager.getInstance().setBikeTempParking(bikeCode, false);
        }
    }

    /**
     * Dialog for a failed go-on-riding unlock. Close finishes the screen, cancel opens the error
     * report, and OK runs checkBikeOrdered again for the same bike.
     */
    private void goOnRidingUnlockFailed() {
        CommonDialog.Params paramsBuilder =
                new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                        .setShowClose(true)
                        .setCloseClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setTitle(getString(R.string.P1_0_3_Add_W31))
                        .setMessage(getString(R.string.P1_0_3_Add_W32))
                        .setCancelButton(getString(R.string.P1_0_3_Add_W33), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                processErrorReport();
                            }
                        })
                        .setOkButton(getString(R.string.P1_0_3_Add_W34), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkBikeOrdered(mBikeViaIntent, mBikeCode);
                            }
                        }).build();
        CommonDialog.show(getContext(), paramsBuilder);
    }

    /**
     * Asks the user to report the failed unlock. Closing finishes the screen, and committing sends
     * feedback with the fixed fault category and this bike's code.
     */
    private void processErrorReport() {
        UnlockFailedWhenTempParkingDialog.Params params =
                UnlockFailedWhenTempParkingDialog.paramsBuilder(getContext()).setCancelable(false)
                        .setCloseListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        })
                        .setTip(getString(R.string.P1_0_3_Add_W42))
                        .setTitle(getString(R.string.P1_0_3_Add_W41))
                        .setCommitButton(getString(R.string.P1_0_3_Add_W43), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The loading dialog is dismissed in both the success and the
                                // error handler.
                                showLoadingDialog(UnlockBikeActivity.this);
                                FeedbackRequest request = new FeedbackRequest();
                                request.faultIds = FAILURE_CATEGORY_ITEM_ID;
                                request.bikeCode = mBikeViaIntent.code;
                                // Either way the screen finishes after a toast, and an error skips
                                // ErrorCodeAction's default handling.
                                ApiClient.feedback(getContext().toString(), request)
                                        .subscribe(new Action1<ResponseModel>() {
                                            @Override
                                            public void call(ResponseModel responseModel) {
                                                dismisLoading();
                                                UnlockBikeActivity.this.finish();
                                                ToastUtil.showToast(getString(R.string.P1_0_3_Add_W39));
                                                // The finish screen opens only while BikeManager
                                                // still holds a current order, and it gets that
                                                // order's id.
                                                if (BikeManager.getInstance().getCurOrder() != null) {
                                                    BikeFinishActivity.launchForm(getContext(),
                                                            String.valueOf(BikeManager.getInstance().getCurOrder().id));
                                                }
                                            }
                                        }, new ErrorCodeAction(getContext()) {
                                            @Override
                                            public void call(Throwable throwable) {
                                                dismisLoading();
                                                ToastUtil.showToast(getString(R.string.P1_0_3_Add_W40));
                                                UnlockBikeActivity.this.finish();
                                            }
                                        });
                            }
                        }).build();

        UnlockFailedWhenTempParkingDialog.show(getContext(), params);
    }

    /**
     * Can't be cancelled. The only way out is OK, which opens MainActivity.
     */
    private void showQrNetworkFailureDialog() {
        CommonDialog.Params paramsBuilder = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle(R.string.P1_2_3_W12)
                .setMessage(R.string.please_check_bike)
                .setOkButton(R.string.P1_2_3_2_W26,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity.launchFrom(getContext());
                            }
                        }).build();
        CommonDialog.show(getContext(), paramsBuilder);
    }

    /**
     * Can't be cancelled. OK finishes this screen and goes back to whatever started it.
     */
    private void showBtNetworkFailureDialog() {
        CommonDialog.Params paramsBuilder = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle(R.string.P1_2_3_2_W28)
                .setMessage(getString(R.string.P1_2_3_2_W29))
                .setOkButton(R.string.P1_2_3_2_W30, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
        CommonDialog.show(getContext(), paramsBuilder);
    }

    /**
     * Shown when a non-bluetooth bike is still locked after the countdown and is not flagged
     * isNewLockStatus. OK finishes the screen.
     */
    private void showUnlockQrTimeoutDialog() {
        CommonDialog.Params paramsBuilder = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle(R.string.unlock_time_out_long_waiting)
                .setMessage(R.string.please_check_bike_long_waiting)
                .setOkButton(R.string.P1_0_3_W36, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
        CommonDialog.show(getContext(), paramsBuilder);
    }

    /**
     * Shared by the go-on-riding countdown end and by a kind 2 bike that is still locked and not
     * faulty.
     */
    private void showUnlockBtTimeoutDialog() {
        CommonDialog.Params.Builder paramsBuilder = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle(getString(R.string.P1_2_3_2_W24))
                .setMessage(getString(R.string.P1_2_3_2_W25));

        // In go-on-riding mode the user can go home or retry the unlock through checkBikeOrdered.
        // Otherwise only the home button is offered.
        if (isForGoOnRiding) {
            paramsBuilder.setCancelButton(getString(R.string.P1_2_3_2_W26), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.launchFrom(getContext());
                }
            }).setOkButton(getString(R.string.P1_2_3_2_W27),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkBikeOrdered(mBikeViaIntent, mBikeCode);
                        }
                    });
        } else {
            paramsBuilder.setOkButton(getString(R.string.P1_2_3_2_W26),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainActivity.launchFrom(getContext());
                        }
                    });
        }

        CommonDialog.show(getContext(), paramsBuilder.build());
    }

    /**
     * The message comes from the caller, either the server's text or the local unlock failure
     * string. Cancel opens MainActivity, and OK finishes the screen.
     */
    private void showUnlockQrFailureDialog(String message) {
        CommonDialog.Params paramsBuilder = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle(R.string.P1_2_3_2_W22)
                .setMessage(message)
                .setCancelButton(R.string.P1_2_3_2_W26, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.launchFrom(getContext());
                    }

                })
                .setOkButton(R.string.P1_2_3_2_W27, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        CommonDialog.show(getContext(), paramsBuilder);
    }

    /**
     * For a kind 2 bike that is still locked and flagged faulty. The only button finishes the
     * screen.
     */
    private void showUnlockBtFailureDialog() {
        CommonDialog.Params paramsBuilder = new CommonDialog.Params.Builder(getContext()).setCancelable(false)
                .setTitle(R.string.P1_2_3_2_W22)
                .setMessage(R.string.P1_2_3_2_W33)
                .setOkButton(R.string.i_konw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        CommonDialog.show(getContext(), paramsBuilder);
    }

    /**
     * Loads the "BikeAdvertGroup" group and keeps the first ad whose position is
     * "UnlockSuccessBottomSuspend". It runs in parallel with the unlock, so the ad may not be
     * there yet when success is shown.
     */
    private void requestBottomAds() {
        AdGroup adGroup = AdGroup.newInstance("BikeAdvertGroup");
        // A failed request resumes with an empty Observable, so it completes without an error and
        // the success view just shows no ad.
        ApiClient.requestGetAdGroupsObservable(adGroup)
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AdGroupsResponse>>() {
                    @Override
                    public Observable<? extends AdGroupsResponse> call(Throwable throwable) {
                        return Observable.empty();
                    }
                }).subscribe(new Subscriber<AdGroupsResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                DebugLog.w(throwable.getMessage());
            }

            @Override
            public void onNext(AdGroupsResponse adGroupsResponse) {
                // A response with no data or no item list leaves mBottomAd unchanged.
                AdGroupsResponse.Data data = adGroupsResponse.data;
                if (data == null || data.items == null) {
                    return;
                }
                // Only the first group with the matching position is used. The loop breaks there
                // even when that group's ad list is empty.
                for (AdGroupsResponse.Data.AdGroup adGroupItem : data.items) {
                    if ("UnlockSuccessBottomSuspend".equals(adGroupItem.adPosition)) {
                        ArrayList<Ads> ads = adGroupItem.ads;
                        if (!ListUtil.isEmpty(ads)) {
                            // Only the group's first ad is kept.
                            mBottomAd = ListUtil.getFirst(ads);
                        }
                        break;
                    }
                }
            }
        });
    }

}
