/*
 * Shows the home-screen panel for a ride in progress. It switches between a single-ride view with
 * a running fare counter and a timed-package view with a countdown. refresh copies the current
 * order and bike from BikeManager into fields that the display, timers and order-completion code
 * then read, so it has to run before showHomeTopDailyUsing, which uses the cached bike. Both
 * timers share one Subscription, so starting either one cancels the other. When the package
 * countdown reaches zero, a locked bike ends the order through cancelDailyBike and an unlocked one
 * gets a dialog. The finish button sends a lock command that can be retried, forced, or retried
 * after a Wi‑Fi prompt.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.TimerObservable;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Both constructors inflate the layout and bind the child views, so the panel works the same
 * whether it is created from code or from XML.
 */
public class HomeTopBikeUsing extends LinearLayout {

    @BindView(R.id.singleusing)
    HomeTopSingleUsing homeTopSingleUsingBike;
    @BindView(R.id.dailyusing)
    HomeTopDailyUsing homeTopDailyUsing;
    @BindView(R.id.tv_appeal)
    TextView tvAppeal;
    @BindView(R.id.lable1)
    LabelEditTextView lable1;
    @BindView(R.id.lable2)
    LabelEditTextView lable2;
    @BindView(R.id.batteryview)
    BatteryView batteryView;
    @BindView(R.id.viewswitcher)
    FrameLayout viewSwitcher;
    @BindView(R.id.tv_bike_status)
    TextView tvBikeStatus;

    /**
     * Shared by countSingleBikeTime and countDailyBikeTime. Each one unsubscribes the previous
     * timer before storing its own, and reset cancels whatever is running.
     */
    Subscription timeSubscribe;
    /**
     * Set by refresh from BikeManager and replaced by showHomeTopDailyUsing. cancelDailyBike reads
     * its id and billing code, and the countdown reads its end time.
     */
    private Order.Item order;
    /**
     * Set only in refresh, so code that reads it must run after a refresh call.
     */
    private Bike bike;
    /**
     * Captured in refresh and passed to calculateOrderPrice on every tick of the single-ride
     * timer.
     */
    private String billingCode;
    private boolean stopCountTime;

    private HomeTopPopWindow homeTopPopWindow;

    /**
     * Read once at construction, so later dialogs and the finish screen use the MainActivity
     * instance that existed when this view was built.
     */
    private MainActivity activity;
    public CommonDialog biekFinishDialog;
    /**
     * Keeps the last package-finished dialog so it can be dismissed before a new one is shown.
     */
    private CommonDialog packageTimeBikeFinishDialog;

    public HomeTopBikeUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopBikeUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_using_bike, this);
        // Binding must follow inflate, because the views are looked up by id inside the layout
        // just added to this view.
        ButterKnife.bind(this, this);
        homeTopDailyUsing.getFinishBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the order and bike from BikeManager at click time rather than from the
                // cached fields, and asks for a normal, not forced, lock.
                requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false);
            }
        });
    }

    /**
     * Dereferences bike.code and order.startedAt, so refresh must have set both fields first.
     */
    private void showHomeTopSingleUsingBike() {
        homeTopSingleUsingBike.setVisibility(View.VISIBLE);
        homeTopDailyUsing.setVisibility(View.GONE);
        lable1.setVisibility(View.GONE);
        lable1.setLableText(getContext().getString(R.string.P1_0_4_S1_1));
        lable2.setLableText(getContext().getString(R.string.P1_0_3_W19));
        // A temporarily parked bike gets a different status string. In both branches {0} is
        // replaced by a label chosen by whether bike.kind equals 2.
        if (BikeManager.getInstance().isBikeTempParking(bike.code)) {
            tvBikeStatus.setText(getContext().getString(R.string.P1_0_3_Add_W48)
                    .replace("{0}", bike.kind == 2 ? getString(R.string.All_W9) : getString(R.string.order_detail_scan_bike)));
        } else {
            tvBikeStatus.setText(getContext().getString(R.string.P1_0_3_W18)
                    .replace("{0}", bike.kind == 2 ? getString(R.string.All_W9) : getString(R.string.order_detail_scan_bike)));
        }

        lable2.setText(BikeManager.getInstance().getCurBike().code);

        homeTopSingleUsingBike.refresh();
        // Starts the elapsed-time timer from the order start time converted to milliseconds. This
        // cancels any package countdown that is running.
        countSingleBikeTime(TimeUtil.getMillis(order.startedAt));
    }

    /**
     * Reloads the order and bike from BikeManager and redraws the panel. Bikes of kind 2 show the
     * battery view and the marquee; other kinds hide both. The order branch then selects
     * single-ride mode, or calls reset when the order is null.
     */
    public void refresh() {
        //延迟刷新广播内容
        postDelayed(() -> {
            TextView tv_use_bike_marquee = (TextView) findViewById(R.id.tv_use_bike_marquee);
            // A TextView set to marquee ellipsizing only scrolls while it is selected.
            tv_use_bike_marquee.setSelected(true);
            // The fine text is set only after app settings have loaded; until then the marquee
            // keeps its previous text.
            if (AppSettings.getInstance().getAppSettings() != null) {
                String parkingFineAmount = NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().parkingFineAmount);
                tv_use_bike_marquee.setText(String.format(getString(R.string.P1_0_3_W17), parkingFineAmount));
            }
        }, 200);

        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        billingCode = order.getBillingCode();

        if (bike.kind == 2) {
            if (bike.shouldShowPowerBattery()) {
                batteryView.setVisibility(View.VISIBLE);
            } else {
                batteryView.setVisibility(View.GONE);
            }
            batteryView.setBatteryQuantity(
                    bike.powerBattery,
                    null
                    ,null,null
            );
            findViewById(R.id.tv_use_bike_marquee).setVisibility(View.VISIBLE);
        } else {
            batteryView.setVisibility(View.GONE);
            findViewById(R.id.tv_use_bike_marquee).setVisibility(View.GONE);
        }

        if (order != null) {
            showHomeTopSingleUsingBike();
            lable1.setText(getContext().getString(R.string.P1_0_1_S5_6));
        } else {
            reset();
        }
    }

    /**
     * Stops whichever timer is running. Does nothing if no timer was started or the timer has
     * already ended.
     */
    public void reset() {
        if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
            timeSubscribe.unsubscribe();
        }
    }

    /**
     * Switches to the timed-package view for the given order. It reads the bike field, so refresh
     * must have run first. The countdown starts from order.countdown, which is the remaining time
     * passed to the reverse timer.
     */
    public void showHomeTopDailyUsing(Order.Item order) {
        this.order = order;

        homeTopSingleUsingBike.setVisibility(View.GONE);
        homeTopDailyUsing.setVisibility(View.VISIBLE);
        lable1.setVisibility(View.VISIBLE);
        lable1.setLableText(getContext().getString(R.string.P1_6_S1_5));
        lable2.setLableText(getContext().getString(R.string.P1_0_3_W19));
        lable2.setText(order.bikeCode);

        homeTopDailyUsing.refresh();
        // The lock state selects the status string. Both strings take one format argument: the
        // label for kind 2 or the scan-bike label.
        if (bike.isLocked()) {
            tvBikeStatus.setText(getContext().getString(R.string.packge_bike_locked,
                    bike.kind == 2 ?
                    getContext().getString(R.string.All_W9) :
                    getContext().getString(R.string.scan_bike)));
        } else {

            tvBikeStatus.setText(getContext().getString(R.string.package_bike_unlock,
                    bike.kind == 2 ?
                            getContext().getString(R.string.All_W9) :
                            getString(R.string.order_detail_scan_bike)));
        }

        countDailyBikeTime(order.countdown);
    }

    /**
     * Gives the same pop window to both child views. cancelDailyBike also calls it on success, so
     * it must be set before an order is completed.
     */
    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
        homeTopSingleUsingBike.setHomeTopPopWindow(homeTopPopWindow);
        homeTopDailyUsing.setHomeTopPopWindow(homeTopPopWindow);
    }

    /**
     * Completes the package order on the server by sending its id and billing code with status
     * Completed. On success the loading dialog closes, BikeManager reloads, the pop window resets
     * and the finish screen opens with the returned order id. fromUser is false only on the
     * countdown path. There a 471 reply just clears the cached lock flag; from the user, the same
     * code shows the server message in a dialog.
     */
    public void cancelDailyBike(boolean fromUser, boolean isForced) {
        //取消包时段
        com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        // Refers to the field; inside this method the local request object shadows the name order.
        order.billingCode = this.order.getBillingCode();
        // The numeric id is sent as a string.
        order.id = this.order.id + "";
        order.status = OrderStatus.Completed;
        order.isForced = isForced;
        BikeManager.getInstance().modifyOrder(order).subscribe(new Action1<PutAndPostOrderResponse>() {
            @Override
            public void call(PutAndPostOrderResponse response) {
                MainActivity.getInstance().dismisLoading();
                BikeManager.getInstance().refresh(null, null);
                homeTopPopWindow.reset();
                BikeFinishActivity.launchForm(activity, response.data.id + "");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                MainActivity.getInstance().dismisLoading();
                if (throwable instanceof ServiceThrowable) {
                    ServiceThrowable serviceThrowable = (ServiceThrowable) throwable;
                    switch (serviceThrowable.getCode()) {
                        case 471:
                            if (!fromUser) {
                                // On the automatic path the error shows no message; this view
                                // treats the bike as unlocked from now on.
                                bike.isLocked = false;
                                return;
                            }
                            if (fromUser) {
                                DialogUtil.showDialogOk(activity, serviceThrowable.getMessage(), getResources().getString(R.string.P1_0_3_W36), true, null);
                                return;
                            }
                            break;
                        case 4702://禁停区
                            // The dialog's OK button retries completion with fromUser and isForced
                            // both true.
                            showNotStopIegalLocation();
                            return;
                    }
                }
                // Reached for errors that are not ServiceThrowable and for service codes without a
                // case.
                ToastUtil.showToast(throwable.getMessage());
            }
        });
    }

    private void returnToSingleBike() {
        //用时段单车
        String billingCode = bike.kind == 1 ? "Time30" : "Time30B";
        Order.Item seasonOrder = BikeManager.getInstance().getCurOrder();
        seasonOrder.startedAt = order.willCompleteAt;
        seasonOrder.createdAt = order.willCompleteAt;
        seasonOrder.billingCode = billingCode;
        Order.Bill bill = new Order.Bill();
        bill.billingCode = billingCode;
        bill.usedSeasonTicket = BikeManager.getInstance().isSeasonTickUser();
        bill.startedAt = seasonOrder.startedAt;
        bill.unitLength = BikeManager.getInstance().getBikeUnitInterval(bike.code);
        bill.unitPrice = bill.usedSeasonTicket ? 0 : BikeManager.getInstance().getBikeUnitPrice(bike.code);
        BikeManager.getInstance().getCurOrder().bills.add(bill);
        homeTopPopWindow.startBike();
    }

    /**
     * Counts down from time and shows hh:mm:ss on each tick. For example, 3725 seconds gives hour
     * 1, minute 2 (125 / 60) and second 5 (125 % 60), shown as 01:02:05.
     */
    private void countDailyBikeTime(double time) {
        // Cancels the previous timer so only one subscription writes to the shared field and the
        // display.
        if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
            timeSubscribe.unsubscribe();
        }
        timeSubscribe = TimerObservable.createReverseSecObservable(time)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer second) {
                if (second > 0) {
                    String hour = String.format("%02d", getHour(second));
                    String min = String.format("%02d", getMin(second));
                    String sec = String.format("%02d", getSec(second));
                    homeTopDailyUsing.timeView.setTime(hour, min, sec);
                } else {
                    homeTopDailyUsing.timeView.setTime("00", "00", "00");
                    // At zero, a locked bike ends the order automatically with a forced
                    // completion. An unlocked bike gets a dialog showing the package end time
                    // formatted as MM-dd HH:mm, and the user info is refreshed.
                    if (bike.isLocked) {
                        cancelDailyBike(false, true);
                    } else {
                        String finishedMessage = getContext().getString(R.string.packgetime_has_finished);
                        // Closes an earlier finish dialog that is still open, so this view shows
                        // at most one of these dialogs.
                        if (packageTimeBikeFinishDialog != null) {
                            if (packageTimeBikeFinishDialog.isShowing()) {
                                packageTimeBikeFinishDialog.dismiss();
                            }
                        }
                        packageTimeBikeFinishDialog = DialogUtil.showDialogOk(activity,
                                String.format(finishedMessage,
                                        TimeUtil.getFormattedTime(HomeTopBikeUsing.this.order.willCompleteAt, "MM-dd HH:mm")),
                                getContext().getString(R.string.P1_0_1_D5_2),
                                getResources().getString(R.string.P1_0_3_W36), true, null);
                        UserInfoRequester.refreshUserInfo();
                    }
                    // Stops the countdown after the zero tick, so the end handling runs once for
                    // this subscription.
                    if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
                        timeSubscribe.unsubscribe();
                    }
                }
            }
        });
    }

    /**
     * Built with the view's context. OK retries completion with fromUser and isForced both true;
     * cancel only closes the dialog.
     */
    private void showNotStopIegalLocation() {
        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                .setTitle(R.string.dialog_title_error_code_4702)
                .setMessage(GoBikeHtml.fromHtml(getContext(), R.string.dialog_message_error_code_4702))
                .setOkButton(R.string.dialog_ok_error_code_4702, view -> cancelDailyBike(true, true))
                .setCancelButton(R.string.P1_1_W2, null)
                .build();
        CommonDialog.show(getContext(), params);
    }


    /**
     * Counts elapsed seconds from millis. On each tick it shows the bike's unit price, the
     * seconds, and the fare that calculateOrderPrice returns for the cached billingCode; both
     * prices are formatted by doubleRemovedTrailZero.
     */
    private void countSingleBikeTime(long millis) {
        if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
            timeSubscribe.unsubscribe();
        }
        // onBackpressureDrop discards ticks the main thread has not consumed yet instead of
        // queueing them.
        timeSubscribe = TimerObservable.createSurplusSecObservable(millis)
                .observeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                               @Override
                               public void call(Integer second) {
                                   double unit = BikeManager.getInstance().getBikeUnitPrice(bike.code);
                                   double price = BikeManager.getInstance().calculateOrderPrice(second, billingCode);
                                   homeTopSingleUsingBike.setDriveMessage(
                                           NumericUtil.doubleRemovedTrailZero(unit),
                                           second,
                                           NumericUtil.doubleRemovedTrailZero(price));
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   // Timer errors are only printed. The display keeps its last
                                   // values, and no further ticks arrive after an error.
                                   throwable.printStackTrace();
                               }
                           }
                );
    }

    /**
     * Whole hours in the second count; for example, 7265 gives 2.
     */
    private int getHour(int second) {
        return second / 3600;
    }

    /**
     * Minutes left after removing whole hours; 7265 gives 65 / 60 = 1.
     */
    private int getMin(int second) {
        return (second % 3600) / 60;
    }

    /**
     * Seconds left after removing whole minutes; 7265 gives 65 % 60 = 5.
     */
    private int getSec(int second) {
        return (second % 3600) % 60;
    }

    /**
     * Shortcut for the resource lookups throughout this class.
     */
    private String getString(int resId) {
        return getContext().getString(resId);
    }


    /**
     * 鎖藍牙車
     *
     * @param order   訂單
     * @param bike    車
     * @param isForce true:強制鎖車 false:正常鎖車
     */
    @SuppressWarnings("ResourceType")
    private void requestLockBluetooth(final Order.Item order, final Bike bike, final boolean isForce) {
        // Returns with only a log entry unless the order exists and is Confirmed and the bike
        // exists, is unlocked and has kind 2. In that case no loading dialog appears and the
        // button is not changed.
        if (order == null || !OrderStatus.Confirmed.equals(order.status) || bike == null || bike.isLocked() || 2 != bike.kind) {
            DebugLog.w("【找停车位-锁车】: 订单或单车状态有误.");
            return;
        }

        MainActivity.getInstance().showLoadingDialog(getContext());

        // Saves the button text so both result handlers can restore it. The button stays disabled
        // until one of the handlers runs.
        final CharSequence normalText = HomeTopBikeUsing.this.homeTopDailyUsing.getFinishBtn().getText();
        HomeTopBikeUsing.this.homeTopDailyUsing.getFinishBtn().setEnabled(false);
        HomeTopBikeUsing.this.homeTopDailyUsing.getFinishBtn().setText(getString(R.string.P1_15_W12));

        // The coordinates stay 0,0 when no last city location is known.
        double longitude = 0, latitude = 0;
        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
        if (lastCityInfo != null) {
            latitude = lastCityInfo.getLatitude();
            longitude = lastCityInfo.getLongitude();
        }

        // Sends a Lock command built from the bike id and code, the order's billing code, the
        // force flag and the coordinates.
        ApiClient.requestPostBikeCommand(new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.getBillingCode())
                .isForced(isForce)
                .latitude(latitude)
                .longitude(longitude)
                .build()).subscribe(new Action1<BikeCommandResponse>() {
                    @Override
                    public void call(BikeCommandResponse response) {
                        MainActivity.getInstance().dismisLoading();
                        // On success the finish button is hidden, then re-enabled with its text
                        // restored for the next time it is shown.
                        homeTopDailyUsing.getFinishBtn().setVisibility(INVISIBLE);
                        HomeTopBikeUsing.this.homeTopDailyUsing.getFinishBtn().setEnabled(true);
                        HomeTopBikeUsing.this.homeTopDailyUsing.getFinishBtn().setText(normalText);
                        ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MainActivity.getInstance().dismisLoading();
                        HomeTopBikeUsing.this.homeTopDailyUsing.getFinishBtn().setEnabled(true);
                        HomeTopBikeUsing.this.homeTopDailyUsing.getFinishBtn().setText(normalText);
                        // A ClientThrowable shows a fixed dialog that cannot be cancelled.
                        if (throwable instanceof ClientThrowable) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.P1_2_3_W12))
                                    .setMessage(getString(R.string.P1_2_3_W13))
                                    .setOkButton(getString(R.string.P1_0_3_W36), null)
                                    .build();
                            CommonDialog.show(getContext(), params);
                        } else if (throwable instanceof ServiceThrowable && 4701 == ((ServiceThrowable) throwable).getCode()) {
                            // Service code 4701 offers two retries: the cancel button retries with
                            // a forced lock, and the OK button retries normally. Each retry calls
                            // this method again with the captured order and bike, so the
                            // precondition check runs again.
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true).setShowClose(true)
                                    .setTitle(getString(R.string.P1_15_W13))
                                    .setMessage(throwable.getMessage())
                                    .setCancelButton(R.string.P1_15_W15, new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            HomeTopBikeUsing.this.requestLockBluetooth(order, bike, true);
                                        }

                                    }).setOkButton(getString(R.string.P1_15_W16), new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            // With Wi‑Fi already on, a toast is shown before the
                                            // immediate normal retry. Otherwise a help dialog
                                            // appears, and its button performs the normal retry.
                                            if (NetworkUtil.isWifiEnabled(getContext())) {
                                                ToastUtil.showToast(R.string.P1_15_W18);
                                                HomeTopBikeUsing.this.requestLockBluetooth(order, bike, false);
                                            } else {
                                                HelpLockBtAfterOpenWifiDialogFragment.showDialog1(activity.getSupportFragmentManager(), R.layout.dialog_unlock_qr_help, getString(R.string.P1_15_W19), new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        HomeTopBikeUsing.this.requestLockBluetooth(order, bike, false);
                                                    }
                                                });
                                            }
                                        }
                                    })
                                    .build();
                            CommonDialog.show(getContext(), params);

                        } else {
                            // Any other error is shown as a toast with its message.
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * The listener goes only to the single-ride view. A null binding, as after unbind, makes this
     * call do nothing.
     */
    public void setOnTroubleClickListener(OnClickListener onClickTroubleTipsLister) {
        if (homeTopSingleUsingBike != null) {
            homeTopSingleUsingBike.setOnClickTroubleTip(onClickTroubleTipsLister);
        }
    }
}
