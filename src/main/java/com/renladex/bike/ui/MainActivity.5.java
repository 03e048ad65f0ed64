package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NetworkUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

/**
 * Main map screen. Drawer contents, map markers and the unlock buttons are driven by the current
 * order and bike held by BikeManager.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    /**
     * Left top avatar
     */
    @BindView(R.id.avatar) SimpleDraweeView avatar;

    /**
     * Left drawer
     */
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    @BindView(R.id.view_switcher_btn_map_top) ViewSwitcher viewSwitcherBtnMapTop;

    @BindView(R.id.btn_map_top) TextView btnMapTop;
    private boolean btnMapTopVisibleWhenAtBike = false;

    @BindView(R.id.btn_map_top_hang_tag) ImageView btnMapTopHangTag;

    /**
     * Order tips in left drawer.
     */
    private ViewGroup userStatusContainer;

    private TextView myLiandou;

    /**
     * Map menu
     */
    private HomMapMenuPopView mMenuPopView;

    @BindView(R.id.map_refresh_container) ViewGroup mapRefreshContainer;
    @BindView(R.id.iv_map_refresh) ImageView ivMapRefresh;

    private MapViewController mMapViewController;

    private LLYMap llyMap;
    private LockButtonControllerImpl mLockButtonController;

    private LLYCircle mMyLocationCircle;

    @Nullable public LatLngAddress mMyLocationPoint;

    private LLYMarker mMyLocationMarker;

    @Nullable public LatLngAddress mWalkStartPoint;
    private LLYMarker mWalkStartMarker;

    private LLYMarker mStationInfoMarker;

    private LLYBikeMarker mOrderedBikeMarker;

    private LLYRouteOverlay walkRouteOverlay;

    /**
     * When set while nearby bikes are visible, refreshOrderAndBikeDisplay requests bikes around
     * the map center again.
     */
    private boolean mIsNearbyBikeDataDirty;

    private AMapEventListener mAMapEventListener = new AMapEventListener();

    private TextView searchView;

    private ObjectAnimator rotate;

    enum EnmAddressShowType {
        GONE, SELECT, CITY
    }

    /**
     * True only with no order or a Cancelled or Completed order; recomputed on every
     * refreshOrderAndBikeDisplay call.
     */
    private boolean mNearbyBikeVisible = true;

    /**
     * Cleared together with mBikeMarkers in clearNearbyBikeMarkers, so the data and the markers
     * stay in step.
     */
    private List<Bike> mBikes = new ArrayList<>();

///////////////////////////////////////////////////////////////////////////
// Bikes nearby display
///////////////////////////////////////////////////////////////////////////

    /**
     * Nearby bike markers.
     */
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();

    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();

    /**
     * Puts the drawer and map buttons back to their signed-out look.
     */
    private void resetUI() {
        resetDrawer();

        resetMapButtons();
    }

    private void resetDrawer() {
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.VISIBLE);
        ((TextView) leftDrawer.findViewById(R.id.not_login_intro)).setText(R.string.P2_0_W11);
        leftDrawer.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.messagebadge).setVisibility(View.GONE);

        ViewUtil.hideAllChildrenViews(userStatusContainer);

        ImageLoader.displayImage(avatar, null);
        myLiandou.setText("");
    }

    /**
     * Reset map top button, hang tag and unlock buttons.
     */
    private void resetMapButtons() {
        viewSwitcherBtnMapTop.setDisplayedChild(0);

        // Hang tag opens the usage help.
        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_shiyongshuoming);
        btnMapTopHangTag.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // 首页提示引导图
                        HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES)
                                .show(getSupportFragmentManager(), null);
                    }
                });

        btnMapTop.setVisibility(View.GONE);
        // Reset together with hiding btnMapTop, so the two never disagree after a reset.
        btnMapTopVisibleWhenAtBike = false;
        btnMapTop.setText(R.string.map_btn_top_unlogin);

        // Reset unlock buttons; clicks go to sign in.
        mLockButtonController.setState(3);

        // Returns true on every click. The same interceptor instance is shared by both unlock
        // buttons.
        InterceptOnClickListener.Interceptor mIntercept = v -> {
            LoginLibrary.getInstance().goSignIn();
            return true;
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(mIntercept);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(mIntercept);
    }

    /**
     * Refreshes the map display for the current order and bike.
     *
     * @param item The current order. <i>null</i> if no order requested.
     * @param bike The current bike. <i>null</i> if no bike request.
     */
    private void refreshOrderAndBikeDisplay(@Nullable Order.Item item, @Nullable Bike bike) {
        // Nearby bike display.
        boolean nearbyBikeVisible = item == null
                || OrderStatus.Cancelled.equals(item.status)
                || OrderStatus.Completed.equals(item.status);
        mNearbyBikeVisible = nearbyBikeVisible;

        // Ordered bike display.
        boolean orderedBikeVisible = item != null && OrderStatus.Pending.equals(item.status);
        // With no order, a bike alone means a random bike was requested. The marker is then
        // focused but stays hidden, since orderedBikeVisible is false when item is null.
        boolean focusOrderedBike = orderedBikeVisible;
        // Requested a random bike.
        if (item == null) focusOrderedBike = bike != null;

        // Start point display.
        boolean walkStartVisible = item == null
                || !OrderStatus.Confirmed.equals(item.status);
        // Draggable only when there is no order, or the order is neither Confirmed nor Pending. A
        // Pending start point is shown but cannot move.
        boolean walkStartDraggable = item == null
                || (!OrderStatus.Confirmed.equals(item.status)
                && !OrderStatus.Pending.equals(item.status));

        // False only for Pending or Confirmed orders; every other case, including no order, shows
        // the refresh icon.
        boolean showSyncIv = !(item != null
                && (OrderStatus.Pending.equals(item.status)
                || OrderStatus.Confirmed.equals(item.status)));

        // Needs a Confirmed order, a bike and kind 1. A Confirmed order with no bike hides the
        // button.
        boolean showAdjustAmount = item != null && OrderStatus.Confirmed.equals(item.status) && bike != null && 1 == bike.kind;

        for (LLYBikeMarker bikeMarker : mBikeMarkers) {
            bikeMarker.setVisible(nearbyBikeVisible);
        }

        // Nearby bike data request.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        // Ordered bike not show when ordered 'completed' or 'canceled'.
        if (bike != null) {
            // configOrderedBikeMarker assigns mOrderedBikeMarker, creating it on first use, before
            // it is used below.
            configOrderedBikeMarker(bike);
            mOrderedBikeMarker.setVisible(orderedBikeVisible);

            // Show info window if the bike has a photo.
            if (!TextUtils.isEmpty(bike.photoUrl)) {
                mOrderedBikeMarker.showInfoWindow();
            } else {
                mOrderedBikeMarker.hideInfoWindow();
            }
        } else if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setVisible(false);
            mOrderedBikeMarker.hideInfoWindow();
        }

        // Any walk route is removed on every refresh, before the focus step below.
        clearWalkRouteOverlay();

        // Focus the ordered bike marker as if it was clicked.
        if (focusOrderedBike && mOrderedBikeMarker != null) {
            // Goes through the same handler as a user tap on the marker, after the route has been
            // cleared.
            mAMapEventListener.onMarkerClick(mOrderedBikeMarker);
        }

        // Start point marker display.
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setVisible(walkStartVisible);
            mWalkStartMarker.setDraggable(walkStartDraggable);
        }

        // INVISIBLE keeps the container's layout space when hidden.
        mapRefreshContainer.setVisibility(showSyncIv ? View.VISIBLE : View.INVISIBLE);

        if (showAdjustAmount) {
            mMenuPopView.showMoneyIncorrectButton();
        } else {
            mMenuPopView.hideMoneyIncorrectButton();
        }
    }

    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
    }

    /**
     * Unlock button show logic. Depending on
     * {@link BikeManager order & bike data}.
     *
     * @param item Current order.
     * @param bike Current bike.
     */
    private void setUnlockButtonVisibilityByState(Order.Item item, Bike bike) {
        // No order: the state follows the bike kind (2 gives state 2, any other kind 1, no bike
        // 3), and each click checks the account first.
        if (item == null) { // Order 不存在.
            if (searchView != null) {
                searchView.setVisibility(View.VISIBLE);
            }
            if (bike != null) {
                boolean btBike = 2 == bike.kind;
                mLockButtonController.setState(btBike ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }

            // Intercept the click when the account may not use a bike.
            InterceptOnClickListener.Interceptor mIntercept = v -> {
                // Checked at click time against the current user info. Any result other than
                // GOODHEALTH blocks the click.
                boolean preconditionError = ErrorCodeAction.preconditionAccount(this,
                        MainApplication.getApplication().getUserInfo(),
                        true,
                        ErrorCodeAction.WorkType.USEBIKE) != ErrorCodeAction.WorkableType.GOODHEALTH;
                return preconditionError;
            };
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(mIntercept);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(mIntercept);

            processTabContentUI();
            LocationInfo location = MainApplication.getApplication().getServiceCityInfo();
            // Falls back to the select prompt when no service city is known.
            if (location != null)
                setAddressUI(EnmAddressShowType.CITY, location.getCity());
            else
                setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
        } else if (bike == null) { // Order exists but bike is missing.
            mLockButtonController.setState(3);
            processTabContentUI();
        } else {
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }

            boolean btBike = 2 == bike.kind;
            // Confirmed order: track upload runs only while the bike is not temp parking.
            if (OrderStatus.Confirmed.equals(item.status)) {
                // Track upload depends on whether the bike is temp parking or not.
                if (BikeManager.getInstance().isBikeTempParking(bike.code)) {
                    // No need upload.
                    MapLocationService.stopUploadTrack(getContext());
                } else {
                    // Start upload to server.
                    MapLocationService.startUploadTrack(getContext(), item.bikeCode);
                }

                if (btBike) {
                    // Temp parking: state 9; the bluetooth button runs processParking and the QR
                    // button runs processGoOnRiding. Each lambda returns true after handling the
                    // click.
                    if (BikeManager.getInstance().isBikeTempParking(bike.code)) {
                        // On riding. on temp parking. It's locked now, need to unlock.
                        mLockButtonController.setState(9);
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                            processParking(item, bike);
                            return true;
                        });
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                            processGoOnRiding(item, bike);
                            return true;
                        });
                    } else {
                        // On riding. riding. It's unlocked now, need to lock.
                        mLockButtonController.setState(8);
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                            processTempParking(item, bike);
                            return true;
                        });
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                            processFinishBike(item, bike, false);
                            return true;
                        });
                    }
                } else {
                    // On riding. It's unlocked.
                    mLockButtonController.setState(0);
                }
            } else {
                // Order not confirmed.
                mLockButtonController.setState(btBike ? 2 : 1);
                // Any order that is not Confirmed stops track upload.
                MapLocationService.stopUploadTrack(getContext());
                processTabContentUI();
            }
        }
    }

    /**
     * Sends the lock command for a bluetooth bike and opens the finish screen on success.
     */
    private void lockBluetoothBike(@NonNull final Order.Item order, @NonNull final Bike bike, boolean isForced) {
        showLoadingDialog(getContext());
        mLockButtonController.setState(6);

        BikeCommand cmd = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.getBillingCode())
                .isForced(isForced)
                .build();
        ApiClient.requestPostBikeCommand(cmd).subscribe(new Action1<BikeCommandResponse>() {
            @Override
            public void call(BikeCommandResponse bikeCommandResponse) {
                dismisLoading();

                BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();

                mLockButtonController.setState(4);

                if (throwable instanceof ClientThrowable) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setTitle(getString(R.string.P1_2_3_W12))
                            .setMessage(getString(R.string.P1_2_3_W13))
                            .setOkButton(getString(R.string.P1_0_3_W36), null)
                            .build();
                    CommonDialog.show(getContext(), params);
                } else if (throwable instanceof ServiceThrowable && 4701 == ((ServiceThrowable) throwable).getCode()) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(true)
                            .setShowClose(true)
                            .setTitle(getString(R.string.P1_15_W13))
                            .setMessage(throwable.getMessage())
                            .setCancelButton(R.string.P1_15_W15, new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    lockBluetoothBike(order, bike, true);
                                }
                            })
                            .setOkButton(getString(R.string.P1_15_W16), new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    if (NetworkUtil.isWifiEnabled(getContext())) {
                                        ToastUtil.showToast(R.string.P1_15_W18);
                                        lockBluetoothBike(order, bike, false);
                                    } else {
                                        HelpLockBtAfterOpenWifiDialogFragment
                                                .showDialog1(getSupportFragmentManager(),
                                                        R.layout.dialog_unlock_qr_help,
                                                        getString(R.string.P1_15_W19),
                                                        new View.OnClickListener() {
                                                            @Override public void onClick(View v) {
                                                                lockBluetoothBike(order, bike, false);
                                                            }
                                                        });
                                    }
                                }
                            })
                            .build();
                    CommonDialog.show(getContext(), params);
                } else {
                    // Any other error shows only the throwable's message.
                    ToastUtil.showToast(throwable.getMessage());
                }
            }
        });
    }

    /*
     * Bike controller.
     */

    /**
     * Goto {@link ReportFailureActivity}, or to sign in when the user is not signed in.
     * The bike code of the riding bike is passed when the current order is confirmed.
     */
    private void goReportFailureActivity() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        String bikeCode = null;
        boolean showCanBilling = false;
        // bike_code stays null and show_can_billing false unless the current order is Confirmed.
        if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
            bikeCode = BikeManager.getInstance().getCurBike().code;
            showCanBilling = true;
        }
        Intent intent = new Intent(getContext(), ReportFailureActivity.class);
        // Extra keys must stay in step with the receiving activity.
        intent.putExtra("bike_code", bikeCode);
        intent.putExtra("show_can_billing", showCanBilling);
        startActivity(intent);
    }

    private void setLoadingIconStatus(boolean isLoading) {
        if (isLoading) {
            // Created once and reused; one turn takes config_longAnimTime and repeats until
            // stopped.
            if (rotate == null)
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0.0F, 360.0F).
                        setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            rotate.setStartDelay(0);
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.start();
        } else {
            if (rotate != null)
                rotate.end();
        }
    }

    /**
     * Ordered bike marker.
     */
    private void configOrderedBikeMarker(@NonNull Bike bike) {
        // Updated in place when present. Kind 2 gets the bluetooth icon, every other kind the
        // normal one.
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LLYLatLng(bike.latitude, bike.longitude));
            mOrderedBikeMarker.setIcon(BitmapFactory.decodeResource(getResources(),
                    2 == bike.kind
                            ? R.drawable.map_marker_bike_bluetooth
                            : R.drawable.map_marker_bike_normal));
            // The attached bike is what getObject returns for this marker later.
            mOrderedBikeMarker.setObject(bike);
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }

    /**
     * Needs both a location fix and a start point; otherwise it only logs and returns.
     */
    private void configWalkStartMarker(boolean isVisible) {
        if (mMyLocationPoint == null) {
            DebugLog.w("定位不成功.");
            return;
        }
        if (mWalkStartPoint == null) {
            DebugLog.w("出发点未初始化.");
            return;
        }

        LLYLatLng walkStartLatLng = mWalkStartPoint.getLatLng();
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setPosition(walkStartLatLng);
            mWalkStartMarker.setVisible(isVisible);
            // An existing marker is made non-draggable on update; a new one keeps what
            // addWalkStartMarker gives it.
            mWalkStartMarker.setDraggable(false);
        } else {
            mWalkStartMarker = llyMap.addWalkStartMarker(walkStartLatLng);
            mWalkStartMarker.setVisible(isVisible);
        }
    }

    /**
     * Circle radius equals the location accuracy. Created on the first call, moved and resized
     * after.
     */
    private void configMyLocationCircle(LLYLatLng latLng, double accuracy) {
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(latLng);
            mMyLocationCircle.setRadius(accuracy);
        } else {
            mMyLocationCircle = llyMap.addMyLocationCircle(latLng, accuracy);
        }
    }

    private void configMyLocationMarker(LLYLatLng latLng) {
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(latLng);
        } else {
            mMyLocationMarker = llyMap.addMyLocationMarker(latLng);
        }
    }

    /*
     * Map markers displaying actions.
     */

    private void configRidingMarkerTips(LLYLatLng latLng) {
        // A null position or a missing location marker returns without hiding the info window.
        if (latLng == null) {
            return;
        }

        if (mMyLocationMarker == null) {
            return;
        }

        // The animation shows only while a bluetooth bike is riding, the bike is riding and the
        // rider is out of the ride area. Any failed check hides the info window.
        if (!isBtBikeRiding()) {
            hideOutOfAreaInfoWindow();
            return;
        }

        if (!isBikeRiding()) {
            hideOutOfAreaInfoWindow();
            return;
        }

        if (!isOutOfRideArea()) {
            hideOutOfAreaInfoWindow();
            return;
        }

        showOutOfAreaAnimation(latLng);
    }

    /**
     * Display the station info while click a specific bike station marker.
     */
    private void showStationInfoMarker(LLYMarker llyBikeStationMarker) {
        // check
        if (llyBikeStationMarker == null) {
            return;
        }

        // Station markers must carry a BikeStation object; a marker without one is ignored.
        BikeStation bikeStation = (BikeStation) llyBikeStationMarker.getObject();
        if (bikeStation == null) {
            return;
        }

        // The previous info marker is overwritten without removal, so hideStationInfoMarker should
        // run first.
        mStationInfoMarker = llyMap.addStationInfoMarker(bikeStation, mMyLocationPoint.getLatLng());
    }

    private void hideStationInfoMarker() {
        if (mStationInfoMarker == null) {
            return;
        }

        mStationInfoMarker.setVisible(false);
        mStationInfoMarker.destroy();
        // Nulled so a repeat call is a no-op.
        mStationInfoMarker = null;
    }

    private void clearNearbyBikeMarkers() {
        mBikes.clear();

        for (LLYMarker marker : mBikeMarkers) {
            marker.remove();
        }
        mBikeMarkers.clear();
    }

    private void clearNearbyBikeStationMarkers() {
        if (!ListUtil.isEmpty(mBikeStations)) {
            mBikeStations.clear();
        }

        // The empty checks make this a no-op when nothing is shown.
        if (!ListUtil.isEmpty(mBikeStationMarkers)) {
            for (LLYBikeStationMarker marker : mBikeStationMarkers) {
                marker.remove();
            }
            mBikeStationMarkers.clear();
        }
    }

    private void enableNearbyBikeVisible(boolean visible) {
        // No markers means nothing to change.
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }

        for (LLYMarker nearByBikeMarker : mBikeMarkers) {
            nearByBikeMarker.setVisible(visible);
        }
    }

    private void clearWalkRouteOverlay() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            // Nulled so a repeat call is a no-op.
            walkRouteOverlay = null;
        }
    }
}
