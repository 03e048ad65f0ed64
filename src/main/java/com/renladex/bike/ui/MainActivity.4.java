package com.renladex.bike.ui;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.AMapSensorEventHelper;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements
        BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener{


    /**
     * Which tab of the top switch is selected. It decides whether btnMapTop may be visible.
     */
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;
    @BindView(R.id.avatar)
    SimpleDraweeView avatar;
    private TextView myLiandou;
    private TextView tvSeasonTick;
    private TextView tvSeasonCountDown;

    private LLYMapView mMapView;
    private MapViewController mMapViewController;
    private LLYMap llyMap;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private LockButtonControllerImpl mLockButtonController;

    @Nullable
    public LatLngAddress mMyLocationPoint;
    private LLYMarker mMyLocationMarker;//我当前的位置

    private List<Bitmap> mOutOfRideAreaIconList;
    private Handler mOutOfRideAreaHandler;
    private int mOutOfRideAreaIconIndex = 0;
    private LLYMarker mOutOfRideAreaMarker;

    /**
     * Frame interval. With the 5-frame list, one full cycle takes 5 × 200 = 1000 ms.
     */
    private long OUT_OF_AREA_REFRESH_DELAY = 200; // 单位毫秒

    @BindView(R.id.btn_map_top)
    TextView btnMapTop;
    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;
    @BindView(R.id.btn_map_top_hang_tag)
    ImageView btnMapTopHangTag;
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    private boolean btnMapTopVisibleWhenAtBike = false;

    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };
    private AMapSensorEventHelper mSensorHelper;
    private boolean mHasSuccessfulPosition = false;
    //附近车辆是否显示
    private boolean mNearbyBikeVisible = true;

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;


    private static MainActivity instance;

    @Override
    protected void onResume() {
        super.onResume();
        mMapViewController.onResume();
        mMapView.onResume();
        if (null != mSensorHelper) {
            mSensorHelper.registerSensorListener();
            // The sensor helper drives the location marker's direction icon, so the marker is
            // re-attached on every resume.
            mSensorHelper.setCurrentMarker(mMyLocationMarker);//定位雷达小图标
        }
        registerNetWorkChanagedListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is registered in every onResume, so this pairing holds. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(netWorkChangedReceiver);
        if (null != mSensorHelper) {
            mSensorHelper.unRegisterSensorListener();
            // Detach the marker on pause. onResume attaches it again.
            mSensorHelper.setCurrentMarker(null);
        }
        mMapViewController.onPause();
        mMapView.onPause();

        // Forget the last station-refresh location and drop every pending post on this handler, so
        // no station refresh runs while paused.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);

    }

    private ArrayList<Ads> mHomePopAds;
    private boolean isUserSign = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mMapViewController.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewController.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        DebugLog.d("onDestroy...");
        // Clear the static reference so it does not keep a destroyed activity alive.
        MainActivity.instance = null;
        // Unregister from both buses before tearing down the map. Otherwise their events could
        // still reach this destroyed activity.
        SDKEventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        mHasSuccessfulPosition = false;//地图初始化数据
        mMapViewController.onDestroy();
        mMapView.onDestroy();
        mTopUseBikeView.onDestroy();
        BikeManager.getInstance().onDestory();
        destroyAdsControllers(homeTopAdsViewController,
                homeMiddleAdsViewController,
                personalTopAdsViewController,
                personalBottomAdsViewController);
        // super.onDestroy runs last, after all map and ad controllers are released.
        super.onDestroy();
    }

    private Handler mBikeStationHandler = new Handler();

    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    public void onEvent(BillRulesChanagedEvent event) {
        refresh();
    }

    public void onEvent(SignedInEvent event) {
        // Only a signed-in result refreshes bikes, clears the walk route and reloads. Push binding
        // and the analytics sign-in run in either case.
        isUserSign = event.signInResponseData.isUserSignedIn();
        if (isUserSign) {
            BikeManager.getInstance().refresh(null, null);
            clearWalkRouteOverlay();
            refresh();
        }
        bindJPush();
        MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
    }

    public void onEvent(SignedOutEvent event) {
        //1.改变UI
        MainApplication.getApplication().clearSession();
        MobclickAgent.onProfileSignOff();
        resetUI();

        BikeManager.getInstance().refresh(null, null);
        mTopUseBikeView.reset();

        // Passing nulls clears order, hang tag and station displays for the signed-out state.
        refreshOrderAndBikeDisplay(null, null);
        refreshQrLockHangTag(null, null);
        refreshBikeStations(null, null);

        refreshUserInfoDisplay(null);

        MapLocationService.stopUploadTrack(MainApplication.getApplication());

        dismisLoading();

        // Passive sign-out comes from elsewhere. CLEAR_TOP brings the existing MainActivity
        // forward and finishes anything stacked above it.
        if (event.bPassive) {//被动登出  比如其他设备强制登出
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        followingMode = false;
        actionByUser = false;
        hideOutOfAreaInfoWindow();
    }

    private void hideOutOfAreaInfoWindow() {
        hideOutOfAreaAnimation();
    }

    private void showOutOfAreaAnimation(LLYLatLng location) {
        // While the animation is showing, a second call returns here, so the marker keeps its
        // first position and is not moved to the new location.
        if (isShowingOutOfArea) return;
        if (mOutOfRideAreaMarker == null) {
            mOutOfRideAreaMarker = llyMap.addOutOfAreaMarker(location);
        }
        mOutOfRideAreaMarker.setPosition(location);
        mOutOfRideAreaMarker.setVisible(true);

        if (mOutOfRideAreaHandler == null) {
            mOutOfRideAreaHandler = new Handler();
        }
        if (mOutOfRideAreaIconList == null) {
            mOutOfRideAreaIconList = new ArrayList<>();
            // Frames are decoded once and kept for the activity's life. The list plays 0,1,2,1,0,
            // so drawables 1 and 0 are each decoded twice.
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area0));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area1));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area2));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area1));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area0));
        }
        if (mRefreshOutOfRideAreaRunnable == null) {
            // The runnable re-posts itself every OUT_OF_AREA_REFRESH_DELAY ms. The chain ends only
            // through removeCallbacks in hideOutOfAreaAnimation or when the marker is null at run
            // time.
            mRefreshOutOfRideAreaRunnable = () -> {
                if (mOutOfRideAreaMarker != null) {
                    mOutOfRideAreaMarker.setIcon(mOutOfRideAreaIconList.get(mOutOfRideAreaIconIndex));
                    // Index steps 0,1,2,3,4 and wraps: from 4, 5 % 5 gives 0. Over the 0,1,2,1,0
                    // list, frame 0 shows twice at the seam, once at the end of one cycle and
                    // again at the start of the next.
                    mOutOfRideAreaIconIndex = ++mOutOfRideAreaIconIndex % mOutOfRideAreaIconList.size();
                    mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
                }
            };
        }
        // Drop any pending frame before posting, so at most one animation chain runs on this
        // handler.
        mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
        isShowingOutOfArea = true;
    }

    private void hideOutOfAreaAnimation() {
        // Hiding is a no-op unless showOutOfAreaAnimation set the flag, so repeated hides are
        // harmless.
        if (!isShowingOutOfArea) return;
        if (mOutOfRideAreaMarker != null) {
            mOutOfRideAreaMarker.setVisible(false);
        }
        if (mOutOfRideAreaHandler != null) {
            mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        }
        isShowingOutOfArea = false;
    }

    /**
     * 用户信息更新后刷新界面和当前订单
     *
     * @param userInfo
     */
    public void onEvent(UserInfoUpdatedEvent userInfo) {
        refreshUserInfoDisplay(userInfo.userInfo);
        //重置有车、无车的按钮状态
        setUnlockButtonVisibilityByState();
        FilterOrder body = new FilterOrder();
        body.status = new OrderStatus[]{
                OrderStatus.Confirmed, OrderStatus.Pending};
        if (null != userInfo.userInfo) {
            ApiClient.requestGetOrder(this, body).subscribe(response -> {
                // The first returned item is checked again for Confirmed or Pending before it is
                // loaded. An empty list, or another status, falls back to updateTopView.
                if (!ListUtil.isEmpty(response.data.items) &&
                        (response.data.items.get(0).status == OrderStatus.Confirmed ||
                                response.data.items.get(0).status == OrderStatus.Pending)) {
                    requestOrderAndBike(String.valueOf(response.data.items.get(0).id));
                } else {
                    updateTopView();
                }
            }, new ErrorCodeAction(this));
        } else {
            updateTopView();
        }
    }


    private void updateTopView() {
        mNearbyBikeVisible = true;
        setUnlockButtonVisibilityByState();
        if (BikeManager.getInstance().hasCurOrderComplete(0)) { //TODO: 要不要每次都使用当前Order，Bike来进行刷新
            refreshOrderAndBikeDisplay(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike());

        } else {
            BikeManager.getInstance().refresh(null, BikeManager.getInstance().getCurBike());
        }
        MapLocationService.stopUploadTrack(MainApplication.getApplication());
        refreshBikeStations(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike());
        mTopUseBikeView.reset();
        // Following mode is on only while a bike is being ridden. The out-of-area warning is
        // hidden otherwise.
        followingMode = isBikeRiding();
        if (!isBikeRiding()) {
            hideOutOfAreaInfoWindow();
        }
    }


    /**
     * 订阅订单 刷新数据
     *
     * @param event
     */
    public void onEvent(OrderStateEvent event) {
        Order.Item order = event.order;
        Bike bike = event.bike;
        DebugLog.e("status=" + event.order.status);

        if (event.order.status == OrderStatus.Completed) {
            //=>进入还车完成页面
            mTopUseBikeView.reset();
            // Wait 500 ms after resetting the top view before opening the finish page for this
            // order id.
            mTopUseBikeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mTopUseBikeView.bikeikeFinishDialogIsShowing()) {
                        DebugLog.e("跳转到骑行结束界面");
                    }
                    BikeFinishActivity.launchForm(MainActivity.this, event.order.id + "");
                }
            }, 500);
            followingMode = false;
        } else {
            mTopUseBikeView.startBike();
            followingMode = isBikeRiding();
            actionByUser = false;
            topUseBikeViewClosed = false;
        }
        // The out-of-area warning is kept only for a Confirmed order. Any other status hides it.
        if (event.order.status != OrderStatus.Confirmed) {
            hideOutOfAreaInfoWindow();
        }

        refreshOrderAndBikeDisplay(order, bike);
        setUnlockButtonVisibilityByState(order, bike);
        refreshHomeMiddleAds(order);
        refreshQrLockHangTag(order, bike);
        refreshBikeStations(order, bike);
    }

    public void onEvent(OrderPushEvent event) {
        OrderPush.Data orderPushData = event.getOrderPushData();
        DebugLog.v("OrderStateEvent received:\norder id: " + orderPushData.id
                + ", status = " + orderPushData.status);
        // Pushes for orders other than the current one are ignored. An id that fails to parse
        // becomes -1 and is compared as such.
        if (BikeManager.getInstance().getCurOrder() == null
                || BikeManager.getInstance().getCurOrder().id !=
                NumericUtil.parseIntFromString(orderPushData.id, -1)) {
        } else {
            // A Confirmed push resumes following only when riding, and clears the user-action
            // flag. Any other status stops following.
            if (orderPushData.status == OrderStatus.Confirmed) {
                followingMode = isBikeRiding();
                actionByUser = false;
            } else {
                followingMode = false;
            }
            requestOrderAndBike(orderPushData.id);
        }
    }

    /**
     * 定位变化
     *
     * @param locationEvent
     */
    public void onEvent(LocationChangedEvent locationEvent) {
        // A fix where either coordinate is exactly 0 is treated as no fix and dropped entirely.
        if (0D != locationEvent.latitude && 0D != locationEvent.longitude) {
            LLYLatLng latLng = new LLYLatLng(locationEvent.latitude, locationEvent.longitude);
            //监听我的位置，保存到内存中：
            if (mMyLocationPoint == null) {
                mMyLocationPoint = LatLngAddress.newInstance(latLng,
                        latLng.getAddress(),
                        getString(R.string.mylocation));
            } else {
                mMyLocationPoint.setLatLng(latLng);
            }
            configMyLocationCircle(latLng, locationEvent.accuracy);
            configMyLocationMarker(latLng);
            configRidingMarkerTips(latLng);
            configAddress(latLng);

            mSensorHelper.setCurrentMarker(mMyLocationMarker);//定位雷达小图标

            // Re-centre at zoom 17 on each fix while following. This is skipped once a ride-area
            // refresh has been requested.
            if (followingMode && !refreshRideArea) {//如果是跟随模式，则视角移到当前位置
                llyMap.animateCamera(latLng, 17f);
            }
            /**
             * 没有步行路线时：起点设置为我的位置
             */
            boolean InitWalkRouteArgument = walkRouteOverlay == null
                    && (mWalkStartPoint == null
                    || getString(R.string.mylocation).equals(mWalkStartPoint.getName()));
            if (InitWalkRouteArgument) {
                mWalkStartPoint = mMyLocationPoint;
            }
            // Only the first fix after creation zooms to 16. The flag is cleared again in
            // onDestroy.
            if (!mHasSuccessfulPosition) {//第一次定位，缩放地图刻度到16
                mHasSuccessfulPosition = true;
                llyMap.animateCamera(latLng, 16F);
            }
        }
    }

    public void onEvent(OnCancelVersionUpdateEvent event) {
        // Pop-up ads held back during the update prompt are shown after it is cancelled, unless
        // the user already closed them.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) {
            showHomePopAdsIfNecessary();
        }
    }

    public void onEvent(RefreshRideAreaEvent event) {
        refreshRideArea = true;
        refreshRideArea(event.showAllArea);
    }

    private void requestOrderAndBike(String orderid) {
        showLoadingDialog(getContext());
        BikeManager.getInstance().requestOrderAndBike(orderid)
                .subscribe(new Action1<Pair<Bike, Order.Item>>() {
                    @Override
                    public void call(Pair<Bike, Order.Item> bikeItemPair) {
                        dismisLoading();
                        // No bike, or a locked bike, means no ride in progress, so track upload
                        // stops.
                        if (null == bikeItemPair.first || bikeItemPair.first.isLocked) {
                            MapLocationService.stopUploadTrack(MainApplication.getApplication());
                        }
                    }
                }, errorAction);
    }

    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        // Reset everything first. The signed-in branch below then fills in only what applies.
        resetUI();
        tvSeasonTick.setText(R.string.P2_0_Add_W1);
        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
            tvSeasonCountDown.setText("");
            ImageLoader.displayImage(avatar, userInfo.getPortraitUrl());
            leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
            leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.GONE);
            TextView tvNickName = (TextView) leftDrawer.findViewById(R.id.tv_nickname);
            tvNickName.setVisibility(View.VISIBLE);
            tvNickName.setText(userInfo.getNickName());

            btnMapTop.setVisibility(View.GONE);
            btnMapTopVisibleWhenAtBike = false;

            // This result picks the hang tag or top button shown now. The click interceptor below
            // checks the account again on each click.
            final ErrorCodeAction.WorkableType btnMapTopHangTagType =
                    ErrorCodeAction.preconditionAccount(this,
                            userInfo, false,
                            ErrorCodeAction.WorkType.USEBIKE);

            if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.FROZENFOREGIFT) {
                viewSwitcherBtnMapTop.setDisplayedChild(0);
                btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                btnMapTopHangTag.setOnClickListener(v -> {
                    HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null);
                });
            } else if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.PAYFOREGIFT) {
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                // The top button is shown only while the bike tab is active.
                // btnMapTopVisibleWhenAtBike records that it should reappear when that tab is
                // selected again.
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }

                btnMapTopVisibleWhenAtBike = true;

                btnMapTop.setText(R.string.P1_0_5_W1);
                btnMapTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CashDepositRechargeActivity.launchFrom(v.getContext());
                    }
                });
            } else if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.GOODHEALTH) {
                viewSwitcherBtnMapTop.setDisplayedChild(0);
                btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                btnMapTopHangTag.setOnClickListener(v -> {
                    HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null);
                });
                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
            } else if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.RECHARGEDEPOSIT) {
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }
                btnMapTopVisibleWhenAtBike = true;


                btnMapTop.setText(R.string.P1_0_6_W1);
                btnMapTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiandouRechargeActivity.launchFrom(v.getContext());
                    }
                });
            }

            // 账户状态不正常时拦截开锁按钮的点击
            InterceptOnClickListener.Interceptor interceptor = view -> ErrorCodeAction.WorkableType.GOODHEALTH !=
                    ErrorCodeAction.preconditionAccount(MainActivity.this, userInfo,
                            true, ErrorCodeAction.WorkType.USEBIKE);
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);

            // 设置联豆
            double liandou = userInfo.depositAccount.availableAmount;
            String symbol = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
            String value = symbol + " " + NumericUtil.doubleRemovedTrailZero(liandou);

            myLiandou.setText(value);
        } else {
            tvSeasonCountDown.setText("");
        }
    }

    private LLYRouteOverlay walkRouteOverlay;//步行路线覆盖物
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    private boolean topUseBikeViewClosed;
    private boolean isShowingOutOfArea;
    private boolean homePopAdsClosed;
    @Nullable
    public LatLngAddress mWalkStartPoint;
    private Runnable mRefreshOutOfRideAreaRunnable;

}
