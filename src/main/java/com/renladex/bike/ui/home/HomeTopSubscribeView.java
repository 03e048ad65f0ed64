/*
 * Drives the reserve and cancel button at the top of the home screen. A click stream checks
 * sign-in, deposit balance and account state, then either sends a reservation or, after a
 * confirmation dialog, a cancellation. subscribe() sends the order change through BikeManager and,
 * on the reply, switches the flipper between the battery, keep-time and countdown panels and
 * starts or stops the countdown timer. refresh() and reset() rebuild the display from
 * BikeManager's current order and bike, and bike must be set by refresh() before any order is
 * sent. Event-bus registration starts at construction and then follows window attach and detach.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.DailtRentConfirmEvent;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.rx.TimerObservable;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.ui.weight.HomeTopTimeView;
import com.renladex.bike.util.NumericUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import org.joda.time.DateTime;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * des:任务栏
 */

public class HomeTopSubscribeView extends RelativeLayout {

    @BindView(R.id.timeView) HomeTopTimeView timeView;
    @BindView(R.id.btn_subscribe) TextView cbSubscribe;
    @BindView(R.id.batteryview) BatteryView batteryView;
    /**
     * Flipper whose panels are chosen by index: 1 is the battery, 2 the keep-time text and 3 the
     * countdown.
     */
    @BindView(R.id.vs_battery) ViewFlipper viewSwitcher;
    @BindView(R.id.tv_keep_time) TextView tvKeepTime;

    /**
     * Taken from MainActivity's singleton at init and used for dialogs and the loading indicator.
     */
    private MainActivity activity;

    /**
     * Last known order, set by refresh() from BikeManager and by a successful subscribe() reply;
     * each countdown tick decrements its countdown.
     */
    private Order.Item order;

    /**
     * Current bike, set only in refresh(); subscribe() and preBike() read it without a null check,
     * so refresh() must run before either.
     */
    private Bike bike;

    public enum BikeWay {
        DAYILY, ONCETIME
    }

    private BikeWay bikeWay = BikeWay.ONCETIME;//先默认是按时购买

    private final int MAXSEC = 900;//15分钟

    /**
     * Holds the running countdown; startCountTime and cancelCoutTime unsubscribe it, so at most
     * one timer updates the views.
     */
    private Subscription timeSubscription;//倒计时的监听

    /**
     * True while this view is on SDKEventBus, so that detach never unregisters twice.
     */
    private boolean eventRegistered;

    /**
     * Set on detach only if the view was registered at that moment, so attach restores exactly
     * that registration.
     */
    private boolean reRegisterOnAttach;

    public HomeTopSubscribeView(Context context) {
        super(context);
        initView();
    }

    public HomeTopSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopSubscribeView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        activity = MainActivity.getInstance();

        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_subscribe, this);
        ButterKnife.bind(this, this);
        // Registering here rather than on attach means events can arrive before the view is on
        // screen; after the first detach the attach/detach pair takes over.
        SDKEventBus.getDefault().register(this);
        eventRegistered = true;
        timeView.setDesText(getContext().getString(R.string.P1_0_3_W12));
        cbSubscribe.setText(R.string.P1_0_3_W9);

        // Click pipeline in which each filter drops the tap when a check fails, so only a
        // signed-in user with user info, a deposit balance and a healthy account reaches the order
        // step.
        RxView.clicks(cbSubscribe)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void aVoid) {
                        return LoginLibrary.getInstance().isUserSignedIn();
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Users who are not signed in are sent to sign-in here, and the next
                        // filter then drops the tap.
                        if (!aBoolean) {
                            LoginLibrary.getInstance().goSignIn();
                        }
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // Also requires cached user info, because the next map dereferences it.
                        return aBoolean && MainApplication.getApplication().getUserInfo() != null;
                    }
                })//如果是已经登录的
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return MainApplication.getApplication()
                                .getUserInfo().foregiftAccount.availableAmount > 0;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // With no deposit balance, the current order state is cleared; the user
                        // goes to authentication if there was never a deposit record, and
                        // otherwise straight to deposit recharge.
                        if (!aBoolean) {
                            BikeManager.getInstance().refresh(null, null);
                            MainActivity.getInstance().mTopUseBikeView.reset();
                            if (!MainApplication.getApplication()
                                    .getUserInfo().hasForegiftRecord) {
                                AuthenticationActivity.launchForm(HomeTopSubscribeView.this.getContext(),
                                        AuthenticationActivity.AuthType.RECHARGE);
                            } else {
                                CashDepositRechargeActivity.launchFrom(
                                        HomeTopSubscribeView.this.getContext());
                            }
                        }
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean;
                    }
                })//点击只继续有押金的
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean aBoolean) {
                        return "";
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String msg) {
                        return false;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return !aBoolean;
                    }
                })//需要继续进行检测账号，可否预约
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        // Any result other than GOODHEALTH becomes false, and the filter below
                        // then drops the tap.
                        if (ErrorCodeAction
                                .preconditionAccount(getContext(),
                                        MainApplication.getApplication().getUserInfo(), true,
                                        ErrorCodeAction.WorkType.USEBIKE)
                                == ErrorCodeAction.WorkableType.GOODHEALTH) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean aBoolean) {
                        return aBoolean;//继续预约
                    }
                })
                .map(new Func1<Boolean, OrderStatus>() {
                    @Override
                    public OrderStatus call(Boolean aBoolean) {
                        // The button toggles: a pending current order turns the tap into a cancel
                        // request, while no order, or an order in any other state, makes it a new
                        // reservation.
                        Order.Item order = BikeManager.getInstance().getCurOrder();
                        if (null != order) {
                            if (OrderStatus.Pending == order.status) {
                                return OrderStatus.Cancelled;
                            }
                            return OrderStatus.Pending;
                        } else {
                            return OrderStatus.Pending;
                        }
                    }
                })
                .filter(new Func1<OrderStatus, Boolean>() {
                    @Override
                    public Boolean call(final OrderStatus orderStatus) {
                        // A cancel is not sent from the stream. A dialog quoting the cancel limit
                        // from AppSettings is shown, and only the listener passed to it calls
                        // subscribe(Cancelled, true); returning false here ends this tap.
                        if (orderStatus == OrderStatus.Cancelled) {
                            String maxCount = NumericUtil.doubleRemovedTrailZero(
                                    AppSettings.getInstance().getAppSettings().orderCancelMaxCount);
                            DialogUtil.showDialogOkCancel(activity,
                                    getContext().getString(R.string.P1_0_3_W39),
                                    getContext().getString(R.string.P1_0_3_W40).replace("{0}",
                                            maxCount), getContext().getString(R.string.P1_0_3_W41),
                                    getContext().getString(R.string.P1_0_3_W15), true, null,
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            subscribe(orderStatus, true);
                                        }
                                    }
                            );
                        }
                        return orderStatus != OrderStatus.Cancelled;
                    }
                })
                .retry()
                .subscribe(new Action1<OrderStatus>() {
                    @Override
                    public void call(OrderStatus orderStatus) {
                        try {
                            // Only Pending reaches this point, because Cancelled was filtered out
                            // above; true marks the request as user-initiated.
                            subscribe(orderStatus, true);
                        } catch (RuntimeException e) {
                            // Keeps the click stream alive for later taps.
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * A confirmed daily-rent event disables the button until a reply arrives and sends a
     * reservation. The view then leaves the bus whether or not the event was confirmed, and
     * because eventRegistered becomes false, later detach and attach do not register it again.
     */
    public void onEvent(DailtRentConfirmEvent confirmEvent) {
        if (confirmEvent.confirm) {
            cbSubscribe.setClickable(false);
            subscribe(OrderStatus.Pending, true);
        }
        SDKEventBus.getDefault().unregister(this);
        eventRegistered = false;
    }

    public void onEvent(SignedInEvent signedInEvent) {
    }

    /**
     * Idle state. With a bike, the flipper shows the battery when kind is 2 and the keep-time text
     * otherwise; with no bike, the flipper is left as it was. The label depends on sign-in and on
     * a deposit balance above zero.
     */
    private void showNormal() {
        if (null != bike) {
            if (bike.kind == 2) {
                showBattery();
            } else {
                showKeepTime();
            }
        }

        cbSubscribe.setSelected(false);
        if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication()
                .getUserInfo() != null) {
            if (MainApplication
                    .getApplication().getUserInfo().foregiftAccount.availableAmount <= 0) {
                cbSubscribe.setText(R.string.P1_0_5_W2);
            } else {
                cbSubscribe.setText(R.string.P1_0_3_W9);
            }
        } else {
            cbSubscribe.setText(R.string.P1_0_4_W1);
        }
    }

    private void showKeepTime() {
        viewSwitcher.setDisplayedChild(2);
        // The pending duration is divided by 60 to give the minutes shown.
        tvKeepTime.setText(String.format("预约保留%s分钟", AppSettings.getInstance().getAppSettings().orderPendingDuration / 60));
    }

    private void showBattery() {
        viewSwitcher.setDisplayedChild(1);
        if (null != bike) {
            // The battery level is always updated, but its visibility is decided by
            // bike.shouldShowPowerBattery().
            batteryView.setBatteryQuantity(bike.powerBattery, null, null, null);
            if (bike.shouldShowPowerBattery()) {
                batteryView.setVisibility(View.VISIBLE);
            } else {
                batteryView.setVisibility(GONE);
            }
        }
    }

    private void showTimeView() {
        viewSwitcher.setDisplayedChild(3);
    }

    /**
     * Reserved state, which needs bike to be non-null. Kind-2 bikes keep the battery panel with a
     * two-line button; other bikes show the countdown panel with a one-line button.
     */
    private void preBike() {
        cbSubscribe.setSelected(true);
        if (bike.kind == 2) {
            showBattery();
            cbSubscribe.setMaxLines(2);
        } else {
            showTimeView();
            cbSubscribe.setMaxLines(1);
        }
        cbSubscribe.setEllipsize(null);
        cbSubscribe.setClickable(true);
    }

    /**
     * Returns to idle after a cancel and also stops the timer; unlike showNormal, it always shows
     * the battery panel and the reserve label, whatever the deposit.
     */
    private void noPreBike() {
        cbSubscribe.setSelected(false);
        cbSubscribe.setText(R.string.P1_0_3_W9);
        showBattery();
        cancelCoutTime();
        cbSubscribe.setClickable(true);
    }

    @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reRegisterOnAttach) {
            SDKEventBus.getDefault().register(this);
            eventRegistered = true;
            reRegisterOnAttach = false;
        }
    }

    @Override protected void onDetachedFromWindow() {
        if (eventRegistered) {
            SDKEventBus.getDefault().unregister(this);
            eventRegistered = false;
            reRegisterOnAttach = true;
        }
        super.onDetachedFromWindow();
    }

    public void refresh() {
        // 检测当前是否有订单
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        if (order != null && order.status == OrderStatus.Pending) {
            // 有预约订单
            order.countdown = (int) (AppSettings.getInstance().getAppSettings().orderPendingDuration +
                    (order.createdAt.getMillis() / 1000) - ((DateTime.now().toDate().getTime()
                            / 1000)));
            showPeddingView(order.countdown);
            preBike();
        } else {
            // 没有预约订单, 默认状态
            showNormal();
        }
    }

    /**
     * Stops the timer and redraws the idle state without touching order or bike.
     */
    public void reset() {
        cancelCoutTime();
        showNormal();
    }

    /**
     * Sends a reserve or cancel for the current bike. isManul is false only for the timer's
     * automatic cancel, which decides whether the timeout dialog is shown and how a failure resets
     * state.
     */
    private void subscribe(OrderStatus orderStatus, final boolean isManul) {
        final com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        if (this.order != null) {
            // The cached order id is sent so that the server changes that order; with no cached
            // order the id stays unset.
            order.id = this.order.id + "";
        }
        order.bikeCode = bike.code;
        // The billing code depends only on the bike kind.
        order.billingCode = bike.kind == 2 ? "Time30B" : "Time30";
        order.status = orderStatus;
        LatLngAddress mMyLocationPoint = MainActivity.getInstance().mMyLocationPoint;
        // Coordinates are added only when MainActivity has a location fix; otherwise they are left
        // unset.
        if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
            order.longitude = mMyLocationPoint.getLatLng().longitude;
            order.latitude = mMyLocationPoint.getLatLng().latitude;
        }
        activity.showLoadingDialog(activity);
        BikeManager.getInstance().modifyOrder(order).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse response) {
                MainActivity.getInstance().dismisLoading();
                // The reply replaces the cached order, so its countdown drives the timer started
                // below.
                HomeTopSubscribeView.this.order = response.data;
                if (response.data.status == OrderStatus.Pending) {
                    BikeManager.getInstance()
                            .refresh(HomeTopSubscribeView.this.order, BikeManager.getInstance().getCurBike());
                    preBike();
                    // The server's countdown is used here, instead of the local calculation done
                    // in refresh().
                    startCountTime(response.data.countdown);
                    ToastUtil.showToast(R.string.P1_0_3_W16);
                } else if (response.data.status == OrderStatus.Cancelled) {
                    BikeManager.getInstance().refresh(null, null);
                    noPreBike();
                    cancelCoutTime();
                    // Only the timer-triggered cancel shows the timeout dialog; a user cancel
                    // already went through a confirmation.
                    if (!isManul) {
                        int orderCancelMaxCount = AppSettings.getInstance().getAppSettings().orderCancelMaxCount;
                        //提示超时自动取消
                        DialogUtil.showDialogOk(activity, HomeTopSubscribeView.this.getResources()
                                        .getString(R.string.P1_0_3_W43),
                                HomeTopSubscribeView.this.getContext().getString(R.string.P1_0_3_W40)
                                        .replace("{0}", String.valueOf(orderCancelMaxCount)),
                                HomeTopSubscribeView.this.getResources().getString(R.string.P1_0_3_W36),
                                true, null);
                    }
                    activity.mTopUseBikeView.reset();
                }
            }
        }, new ErrorCodeAction(activity) {

            @Override
            public void call(Throwable throwable, boolean showDialog) {
                super.call(throwable, showDialog);
                if (!showDialog && throwable instanceof ServiceThrowable || throwable instanceof ClientThrowable) {
                    ToastUtil.showToast(throwable.getMessage());
                }
            }

            @Override
            public void call(Throwable throwable) {
                // Every failure dismisses the loading indicator and re-enables the button,
                // including when the daily-rent event disabled it.
                MainActivity.getInstance().dismisLoading();
                cbSubscribe.setClickable(true);
                // Any failure stops the countdown, except a failed manual cancel of a pending order.
                if (!(order.status == OrderStatus.Cancelled && isManul)) {
                    cancelCoutTime();
                }
                // Here order is the request built above, not the field, so its status is the one
                // requested; a failed automatic cancel still clears local state as if it had
                // succeeded.
                if (order.status == OrderStatus.Cancelled && !isManul) {
                    BikeManager.getInstance().refresh(null, null);
                    noPreBike();
                    activity.mTopUseBikeView.reset();
                }
                if (throwable instanceof ServiceThrowable) {
                    ServiceThrowable error = (ServiceThrowable) throwable;
                    // Code 466 shows the server message in a dialog and returns to the reserved
                    // state; the return skips the generic handler and the reset at the end.
                    if (error.getCode() == 466) {
                        DialogUtil.showDialogOk(activity, HomeTopSubscribeView.this.getResources()
                                        .getString(R.string.P1_0_3_W43), throwable.getMessage(),
                                HomeTopSubscribeView.this.getResources().getString(R.string.P1_0_3_W36),
                                true, null);
                        preBike();
                        return;

                    } else if (error.getCode() == 467) {
                        DialogUtil.showDialogOk(activity, throwable.getMessage(),
                                HomeTopSubscribeView.this.getResources().getString(R.string.P1_0_3_W36),
                                true, new OnClickListener() {
                                    @Override public void onClick(View v) {
                                        // 恢复正常状态
                                        BikeManager.getInstance().refresh(null, null);
                                        activity.mTopUseBikeView.reset();
                                    }
                                });
                        return;
                    } else {
                        // Other service codes fall back to ErrorCodeAction's default handling.
                        super.call(throwable);
                    }
                } else {
                    super.call(throwable);
                }

                if (order.status == OrderStatus.Pending) {
                    //如果正在预约的情况，发生其他未知的错误，必须回到正常状态
                    activity.mTopUseBikeView.reset();
                }
            }
        });
    }

    private void showPeddingView(double time) {
        showTimeView();
        startCountTime(time);
    }

    /**
     * Counts down from time; any earlier timer is stopped first so that two timers never update
     * the label.
     */
    private void startCountTime(double time) {
        if (null != timeSubscription && !timeSubscription.isUnsubscribed()) {
            timeSubscription.unsubscribe();
        }
        // Values are observed on the main thread because the subscriber writes to views.
        timeSubscription = TimerObservable.createReverseSecObservable(time).map(
                new Func1<Integer, Integer>() {
                    @Override public Integer call(Integer integer) {
                        return integer;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            public void call(Integer integer) {
                // At zero or below, an automatic cancel is sent and the timer stopped; the label
                // is still formatted for that last value.
                if (integer <= 0) {
                    subscribe(OrderStatus.Cancelled, false);
                    cancelCoutTime();
                }
                // Keeps the cached order's countdown in step with the ticks, which needs order to
                // be non-null.
                order.countdown--;
                // Example: 3725 s gives 01 hours, 02 minutes and 05 seconds.
                String hour = String.format("%02d", getHour(integer));
                String min = String.format("%02d", getMin(integer));
                String sec = String.format("%02d", getSec(integer));
                cbSubscribe.setText(R.string.P1_0_3_W15);
                timeView.setTime(hour, min, sec);
                // The same time is mirrored into the bike info view of the top container.
                activity.mTopUseBikeView.getTopBikeInfoView().setLeftTime(hour, min, sec);
            }
        });
    }

    public void cancelCoutTime() {
        if (null != timeSubscription && !timeSubscription.isUnsubscribed()) {
            timeSubscription.unsubscribe();
        }
    }

    /**
     * Hours are not wrapped, so 90000 s gives 25.
     */
    private int getHour(int integer) {
        return integer / 3600;
    }

    private int getMin(int integer) {
        return (integer % 3600) / 60;
    }

    private int getSec(int integer) {
        // Equals integer % 60, since 3600 is a multiple of 60.
        return (integer % 3600) % 60;
    }
}
