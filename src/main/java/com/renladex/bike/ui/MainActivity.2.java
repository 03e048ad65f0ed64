package com.renladex.bike.ui;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.gmap.BikeMarker;
import com.renladex.bike.gmap.GMapView;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYTip;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.GlobalStuff;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import productflavor.MapViewControllerImpl;

/**
 * Home map screen. It shows nearby bike markers, the top bike panel, the side drawer and the
 * unlock buttons, and it starts search, scan and city-choice screens for a result.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    @Deprecated
    private static final  int REQUEST_CODE_SCAN;
    public  static final  int REQUEST_CODE_SEARCHLOCATION;
    public  static final  int REQUEST_CODE_EDITLOCATION;
    public  static final  int REQUEST_CODE_CITY_CHOOSE;

    /**
     * Set in onCreate, so getInstance returns null before the first creation and the most recently
     * created activity after it.
     */
    private static MainActivity instance;
    private long lastBackPressedTime;


    private AMapEventListener mAMapEventListener = new AMapEventListener();

    /**
     * Set to true when a nearby-bike request fails and to false when one succeeds. Dismissing the
     * top panel refetches only while this is true.
     */
    private boolean mIsNearbyBikeDataDirty;
    private boolean mNearbyBikeVisible = true;    //附近单车marker 可见性

    private List<Bike> mBikes = new ArrayList<>();
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();

    enum EnmAddressShowType {
        GONE,
        SELECT,
        CITY
    }

    private EnmAddressShowType mAddressShowType = EnmAddressShowType.GONE;
    private double AROUND_BIKE_DISTANCE = 10.0;

    @Nullable
    public  LatLngAddress mMyLocationPoint;         //我的位置
    @Nullable
    public  LatLngAddress mWalkStartPoint;
    @Nullable
    public  LatLngAddress mWalkEndPoint;

    @BindView(R.id.drawer_layout) DrawerLayout mDrawerLayout;

    @BindView(R.id.avatar) SimpleDraweeView avatar;
    @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer;
    @BindView(R.id.stepview) DrawerStepView stepView;
    @BindView(R.id.main_button_container) ViewGroup btnMapMainContainer;
    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;

    private TextView myLiandou;
    private TextView totalKm;
    private TextView burnedKcal;

    private TextView tvSeasonTick;       //赛季车票
    private TextView tvSeasonCountDown;  //赛季车票倒计时
    @BindView(R.id.navigationBar) NavigationBar navigationBar;

    @BindView(R.id.check_box_map_menu) CheckBox cbMapMenu;
    private ViewGroup mMenuPopViewContainer;//菜单弹窗容器
    private HomMapMenuPopView mMenuPopView;

    private LLYMapView mMapView;
    private LLYMap llyMap;
    private MapViewController mMapViewController;

    private boolean topUseBikeViewClosed;

    private LockButtonControllerImpl mLockButtonController;

    private ViewGroup userStatusContainer;                    // 用户信息

    @BindView(R.id.rbCheckBike) RadioButton mRBBike;
    @BindView(R.id.rbCheckStation) RadioButton mRBStation;

    private TextView searchView;                                // 搜索

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is reused and every activity above
        // it is finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private static boolean shouldRefreshMap;

    public static void setRefreshMapView(boolean is) {
        shouldRefreshMap = is;
    }

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before any other setup so getInstance works for code that runs during creation.
        instance = this;

        SDKEventBus.getDefault().register(this);
        // The greenrobot bus delivers LoadBikeIconFinishEvent to onEvent below, so this
        // registration is what triggers marker icon refreshes.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initNavigationBar();
        initDrawerView();
        initMenuPopupWindow();
        mRBBike.setText(getString(R.string.P1_0_W5));
        mRBStation.setText(getString(R.string.P1_0_W6));

        mTopUseBikeView.setActivity(this);
        mTopUseBikeView.setOnDismissListener(new HomeTopPopWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //adjust mapCenter
                if (!MainActivity.this.topUseBikeViewClosed) {
                    adjustedCenterPosition(false);
                }
                topUseBikeViewClosed = true;

                mWalkEndPoint = null;
                mAMapEventListener.clearPreviousClickedBike();
                BikeManager.getInstance().refresh(null, null);
                clearWalkRouteOverlay();
                setUnlockButtonVisibilityByState();

                hideHomeMiddleAds();
                // Refetches only when markers are visible and the last fetch failed or returned an
                // API error status.
                if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
                    MainActivity.this.requestBikesAroundMapCenter();
                    mMapViewController.requestBikesAroundMapCenter();
                }
                configWalkStartMarker(false);
                enableAroundBikeVisible(false,false);
            }
        });
        mTopUseBikeView.setOnTroubleClickListener(v -> goReportFailureActivity());

        mLockButtonController = new LockButtonControllerImpl(btnMapMainContainer);
        mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                // enable() only requests Bluetooth to turn on and returns at once, so the adapter
                // may still be off when the next activity starts.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
                startBluetoothActivity();
            }
        });
        mLockButtonController.setOnUnlockQrClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                startScanActivity();
            }
        });

        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

        mMapViewController = new MapViewControllerImpl(getContext());
        // The map controller and the Google MapView each get onCreate forwarded; a MapView needs
        // the activity lifecycle forwarded before it is used.
        mMapViewController.onCreate(savedInstanceState);

        mMapView = new GMapView((com.google.android.gms.maps.MapView) findViewById(R.id.map));
        mMapView.onCreate(savedInstanceState);
        // setUpMap runs after mMapView.onCreate so llyMap refers to a created map.
        setUpMap();
        cbMapMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMenuPopViewContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        adjustMapArea();
        initTopCheck();
        initAroundBike();

        // This check runs after all the views and the map are set up. Without Play services the
        // activity finishes straight away.
        int googlePlayServiceAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (googlePlayServiceAvailable != ConnectionResult.SUCCESS) {
            ToastUtil.showToast("don't find google play service.");
            finish();
            return;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, so the location is set up again every time the screen returns to
        // the foreground.
        initMyLocation();

        if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
            MainApplication.getApplication().checkOrderState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SEARCHLOCATION && RESULT_OK == resultCode) {
            // A search result resets the walk start to the current location before the camera
            // moves.
            mWalkStartPoint = mMyLocationPoint;

            // The key must match the extra that the search screen puts into its result intent.
            LLYTip tip = data.getParcelableExtra("extra_city");
            LatLngAddress llyAddress = LatLngAddress.newInstance(tip);

            LLYLatLng target = llyAddress.getLatLng();
            // Zoom level 16 is applied only for search results. The edit-location branch keeps the
            // current zoom.
            llyMap.moveCamera(target, 16f);

            // The top panel closes only when there is no active order, so an order in progress
            // stays on screen.
            if (BikeManager.getInstance().bikeWithoutOrder()) {//没有订单的情况
                this.mTopUseBikeView.dismiss();
            }
        } else {
            if (requestCode == REQUEST_CODE_EDITLOCATION && RESULT_OK == resultCode) {
                mWalkStartPoint = mMyLocationPoint;

                LLYTip tip = data.getParcelableExtra("extra_city");
                LatLngAddress llyAddress = LatLngAddress.newInstance(tip);
                // The camera moves only once a location fix exists.
                if (mWalkStartPoint != null) {
                    LLYLatLng poiLatLng = llyAddress.getLatLng();
                    llyMap.moveCamera(poiLatLng);
                }

            } else {
                // The request codes are assigned at run time, so they cannot be switch case
                // labels; that is why this is an if chain.
                if (requestCode == REQUEST_CODE_SCAN && RESULT_OK == resultCode) {
                    // a scan result needs no handling here
                } else if(requestCode == REQUEST_CODE_CITY_CHOOSE && RESULT_OK == resultCode){
                    onChangeCity(true);
                }
            }
        }

    }


    private void initNavigationBar() {
        navigationBar.setTitleText("");
        navigationBar.hideBackView();
        ImageView v = new ImageView(getContext());
        v.setImageResource(R.drawable.home_nav_bar_me_with_padding);
        navigationBar.addLeftView(v, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
                    mDrawerLayout.closeDrawer(leftDrawer);
                } else {
                    mDrawerLayout.openDrawer(leftDrawer);
                }
            }
        });

        // 48 dp in pixels, for example 96 px at a density of 2.0.
        int size = DimenUtil.dpToPx(getContext(), 48f);
        searchView = navigationBar.addLeftView2(R.drawable.home_nav_bar_search_location, 0, size, v1 -> {
            // Search stays inert until the first location fix. While an order exists, a toast is
            // shown instead of opening search.
            if (mMyLocationPoint == null) {
                return;
            }

            if (mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
                LocationInfo appLocation = MainApplication.getApplication().getAppLocation();
                // The city is null when the application has no location yet.
                String city = appLocation == null ? null : appLocation.getCity();
                SearchLocationActivity.launchFromForResult(this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, city);
            } else {
                ToastUtil.showToast(R.string.P1_0_3_W27);
            }
        });
        initAddressUI();
        setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
    }

    private void initDrawerView() {

        // left Drawer
        mDrawerLayout.removeDrawerListener(mDrawerListener);
        mDrawerLayout.addDrawerListener(mDrawerListener);

        avatar.setOnClickListener(mOnDrawerItemClickListener);

        leftDrawer.findViewById(R.id.login_or_register).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.settings).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_liandou_container).setOnClickListener(mOnDrawerItemClickListener);

        ((TextView)leftDrawer.findViewById(R.id.tvMyWallet)).setText(R.string.P2_0_W3);

        leftDrawer.findViewById(R.id.drawer_need_authentication_click).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.report_failure).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tvReportFault)).setText(R.string.P2_0_W7);

        leftDrawer.findViewById(R.id.charge_my_phone).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tvPhoneCharging)).setText(R.string.P2_0_W8);

        leftDrawer.findViewById(R.id.user_guide).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.user_guide)).setText(R.string.P2_0_W9);

        leftDrawer.findViewById(R.id.tv_my_route).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tv_my_route)).setText(R.string.P2_0_W6);

        leftDrawer.findViewById(R.id.tv_my_order).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tv_my_order)).setText(R.string.P2_0_W5);

        ((TextView)leftDrawer.findViewById(R.id.tvLoginOrRegister)).setText(R.string.P2_0_W10);
        ((TextView)leftDrawer.findViewById(R.id.total_km_intro)).setText(R.string.P2_0_W1);
        ((TextView)leftDrawer.findViewById(R.id.power_cal_intro)).setText(R.string.P2_0_W2);
        ((TextView)leftDrawer.findViewById(R.id.tvNeedAuthentication)).setText(R.string.P2_0_W12);

        userStatusContainer = (ViewGroup) leftDrawer.findViewById(R.id.user_status_container);
        myLiandou = (TextView) leftDrawer.findViewById(R.id.my_liandou);
        totalKm = (TextView) leftDrawer.findViewById(R.id.total_km);
        burnedKcal = (TextView) leftDrawer.findViewById(R.id.burned_Kcal);

        stepView.setTextSize(12);
        stepView.setImageViewBackgroudColor(Color.WHITE);
        stepView.setSelectedDrawable(R.drawable.user_center_drawable);

        // These views are looked up on the activity, not inside leftDrawer.
        tvSeasonTick = (TextView) findViewById(R.id.tv_season_ticks);
        tvSeasonCountDown = (TextView) findViewById(R.id.season_tick_countdown);

        leftDrawer.findViewById(R.id.my_seasonticks).setOnClickListener(mOnDrawerItemClickListener);
    }


    private void initMenuPopupWindow() {
        mMenuPopViewContainer = (ViewGroup) findViewById(R.id.menu_pop_container);
        // Tapping the backdrop unchecks the menu box and hides the popup. The checkbox listener
        // only shows the popup on check, so hiding happens only here.
        mMenuPopViewContainer.setOnClickListener(v -> {
            cbMapMenu.setChecked(false);
            mMenuPopViewContainer.setVisibility(View.INVISIBLE);
        });
        mMenuPopView = (HomMapMenuPopView) mMenuPopViewContainer.findViewById(R.id.menu_pop);
        mMenuPopView.setOnItemClickListener(mOnMenuItemClickListener);
    }

    /**
     * When bike.icon is set, the icon download starts and the marker gets its icon right away.
     * Once LoadBikeIconFinishEvent arrives, every marker's icon is set again.
     */
    private LLYBikeMarker createBikeMarker(Bike bike) {
        LLYBikeMarker bikeMarker = llyMap.addBikeMarker(bike);
        bikeMarker.setObject(bike);

        if (!TextUtils.isEmpty(bike.icon)) {
            BikeIconManager.getIns().loadIcon(bike.icon);
            showBikeMarkerIcon(bike, bikeMarker);
        }
        return bikeMarker;
    }

    private void refreshAllBikeMarkerIcon() {
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }
        for (LLYMarker llyMarker : mBikeMarkers) {
            if(llyMarker == null){
                continue;
            }
            Bike bike = (Bike) llyMarker.getObject();
            if(bike == null){
                continue;
            }
            showBikeMarkerIcon(bike, (BikeMarker) llyMarker);
        }
    }

    public void onEvent(LoadBikeIconFinishEvent loadBikeIconFinishEvent) {
        // The event can arrive on a background thread, so marker updates are moved to the UI
        // thread.
        runOnUiThread(() -> refreshAllBikeMarkerIcon("bike icon manager"));
    }

    /**
     * Besides refreshing icons, this shows the marquee ads every time an icon load finishes, even
     * when there are no markers.
     */
    private void refreshAllBikeMarkerIcon(String text) {
        showHomeMarqueeAds();
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }
        for (LLYBikeMarker llyMarker : mBikeMarkers) {
            if(llyMarker == null){
                continue;
            }
            Bike bike = (Bike) llyMarker.getObject();
            if(bike == null){
                continue;
            }
            showBikeMarkerIcon(bike, llyMarker);
        }
    }

    private void showBikeMarkerIcon(Bike bike, LLYBikeMarker bikeMarker) {
        bikeMarker.setIcon(bike);
    }

    private LLYBikeStationMarker createBikeStationMarker(BikeStation bikeStation, boolean nearbyBikeVisible) {
        LLYBikeStationMarker bikeStationMarker = llyMap.addBikeStationMarker(bikeStation, nearbyBikeVisible);
        bikeStationMarker.setObject(bikeStation);
        return bikeStationMarker;
    }

    /**
     * No request is sent while the camera has no target.
     */
    private void requestBikesAroundMapCenter() {
        LLYLatLng mapCenter = llyMap.getCameraPositionTarget();
        if (mapCenter != null) {
            requestNearbyBikes(mapCenter.latitude, mapCenter.longitude, true);
        }
    }

    private void requestNearbyBikes(final double latitude, final double longitude, final boolean shouldClearWalkRouteOverlay) {
        DebugLog.i("requestNearbyBikes:" + latitude + "," + longitude);
        setLoadingIconStatus(true);
        showLoadingDialog(getContext());
        ApiClient.requestGetBikes(getContext(), latitude, longitude, 2, new ApiCallback<GetBikesResponse>() {
            @Override
            public void onSuccess(Map<String, String> response_headers, GetBikesResponse bikesResponse) {
                setLoadingIconStatus(false);
                dismisLoading();
                // Old markers are cleared before new ones are added, and the walk route is cleared
                // only when the caller asks.
                clearNearbyBikeMarkers();
                if (shouldClearWalkRouteOverlay) {
                    clearWalkRouteOverlay();
                }

                // The dirty flag is cleared only on success. Both error callbacks set it again so
                // the next panel dismissal retries.
                mIsNearbyBikeDataDirty = false;

                ArrayList<Bike> bikes = bikesResponse.getData().items;
                // An empty or null list leaves the map with no bike markers, because they were
                // cleared above.
                if (!ListUtil.isEmpty(bikes)) {
                    mMapViewController.setNearbyBikes(bikes);
                    mBikes.addAll(bikes);
                    // Markers are created from the last entry of mBikes to the first, and each
                    // takes the current nearby visibility.
                    for (int i = mBikes.size() - 1; i >= 0; i--) {
                        Bike bike = mBikes.get(i);
                        LLYBikeMarker bikeMarker = createBikeMarker(bike);
                        bikeMarker.setVisible(mNearbyBikeVisible);
                        mBikeMarkers.add(bikeMarker);
                    }
                    refreshAllBikeMarkerIcon();
                }
            }

            @Override
            public void onFailure(int status_code, Map<String, String> error_headers, Throwable throwable, String errors) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(status_code, throwable);
                mIsNearbyBikeDataDirty = true;
            }

            @Override
            public void onApiStatusCode(int resultCode, Map<String, String> error_headers, String resultText) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(resultCode, resultText);
                mIsNearbyBikeDataDirty = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes priority: back only closes it.
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Pressing back twice within 1500 ms exits. For example, a press at 0 ms shows the
            // toast and a press at 1200 ms exits, but a press at 2000 ms only shows the toast
            // again. The temporary parking state and icon download records are cleared before
            // exiting.
            if (currentTimeMillis - lastBackPressedTime > 1500) {
                ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
                lastBackPressedTime = currentTimeMillis;
            } else {
                BikeManager.getInstance().clearTempParking();
                BikeIconManager.getIns().clearDownloadRecords();
                super.onBackPressed();
            }
        }
    }

    static {
        // The values come from GlobalStuff.getFreshInt() when the class loads, so they are not
        // compile-time constants.
        REQUEST_CODE_SCAN       = GlobalStuff.getFreshInt();
        REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
        REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
        REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();
    }

}
