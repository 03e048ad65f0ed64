package com.renladex.bike.ui;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ModifyOrderThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCameraPosition;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;

    private LLYMap llyMap;
    private LLYMapUtil llyMapUtil;
    private boolean followingMode = false;
    private boolean refreshRideArea = false;
    private LockButtonControllerImpl mLockButtonController;

    @Nullable
    public LatLngAddress mMyLocationPoint;
    private LLYMarker mMyLocationMarker;
    private LLYMarker mStationInfoMarker;
    private LLYBikeMarker mOrderedBikeMarker;
    private LLYMarker mOutOfRideAreaMarker;
    private boolean isInitAppSettings = false;

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private List<Bike> mBikes = new ArrayList<>();
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();

    private TextView mTVAddress;
    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;

    /**
     * Sends the lock command first and only after it succeeds marks the order Completed at the
     * current position. mMyLocationPoint must be non-null here, because both steps read its
     * coordinates without a check.
     */
    private void processBikeCommand(final Order.Item order, final Bike currentBike) {
        BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeCode(currentBike.code)
                .longitude(mMyLocationPoint.getLatLng().longitude)
                .latitude(mMyLocationPoint.getLatLng().latitude)
                .build();
        showLoadingDialog(this);
        // Keeps the button state from before this attempt so the error handler can put it back
        // after the temporary state 6.
        final int state = mLockButtonController.getState();
        mLockButtonController.setState(6);
        //1. 请求车辆指令锁车
        ApiClient.requestPostBikeCommand(bikeCommand)
                //2. 锁车成功
                .flatMap(aVoid -> {
                    DebugLog.i("park bike command succeed");
                    //请求订单数据修改,更新订单信息
                    final com.renladex.bike.model.request.Order mOrder = new com.renladex.bike.model.request.Order();
                    mOrder.id = String.valueOf(order.id);
                    mOrder.status = OrderStatus.Completed;
                    mOrder.longitude = mMyLocationPoint.getLatLng().longitude;
                    mOrder.latitude = mMyLocationPoint.getLatLng().latitude;
                    // Any failure of the order update is replaced by a ModifyOrderThrowable. The
                    // handler can then tell "lock failed" apart from "locked but order not
                    // completed". It also means service codes from this step never reach the
                    // ServiceThrowable branch below.
                    return ApiClient.requestModifyOrder(this, mOrder)
                            .onErrorResumeNext(throwable -> Observable.error(new ModifyOrderThrowable("modify order throwable")));
                })
                .subscribe(response -> {
                    //3. 改单成功,行程结束,跳转完成页面
                    DebugLog.i("park modify order succeed");
                    dismisLoading();
                    // The trip is complete, so this bike's temporary-parking flag is cleared
                    // before the finish page opens.
                    BikeManager.getInstance().setBikeTempParking(currentBike.code, false);
                    BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
                }, throwable -> {
                    //一切还处于修改之前的状态,不能让用户觉得还处于停车状态
                    DebugLog.i("park bike throwable : " + throwable.getMessage());
                    dismisLoading();
                    // Restored before any dialog is shown, so retrying from a dialog starts from
                    // the same state as the first attempt.
                    mLockButtonController.setState(state);
                    if (throwable instanceof ServiceThrowable) {
                        int code = ((ServiceThrowable) throwable).getCode();
                        // The cancel button retries the whole sequence, lock command included,
                        // with the same order and bike.
                        if (code == 470) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_W28))
                                    .setMessage(getString(R.string.P1_0_3_W29))
                                    .setCancelButton(getString(R.string.P1_0_3_W31),
                                            view -> processBikeCommand(order, currentBike))
                                    .setOkButton(getString(R.string.P1_0_3_W30), null)
                                    .build();
                            CommonDialog.show(getContext(), params);

                        } else if (code == 4701) {//4701 超出派单区
                            // A missing settings object is handled like a disallowed cross-area
                            // return.
                            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {
                                //允许跨区还车
                                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_0_3_Add_W2))
                                        .setMessage(getString(R.string.P1_0_3_Add_W3))
                                        //跨区还车
                                        .setCancelButton(getString(R.string.P1_0_3_Add_W4),
                                                view -> processBikeCommand(order, currentBike))
                                        .setOkButton(getString(R.string.P1_0_3_Add_W5),
                                                view -> onClickRideArea())
                                        .build();
                                CommonDialog.show(getContext(), params);

                            } else {
                                //不允许跨区还车
                                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_0_3_Add_W58))
                                        .setMessage(getString(R.string.P1_0_3_Add_W49))
                                        .setCancelButton(getString(R.string.P1_0_3_Add_W50),
                                                view -> Util.callServiceTel(getContext()))
                                        .setOkButton(getString(R.string.P1_0_3_Add_W51), null)
                                        .build();
                                CommonDialog.show(getContext(), params);

                            }

                        } else if (code == 4702) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_Add_W6))
                                    .setMessage(getString(R.string.P1_0_3_Add_W7))
                                    .setCancelButton(getString(R.string.P1_0_3_Add_W8),
                                            view -> processBikeCommand(order, currentBike))
                                    .setOkButton(getString(R.string.P1_0_3_Add_W9), view -> {
                                        // The temporary-parking flag is read when the button is
                                        // tapped, not when the dialog is built.
                                        boolean isTempParking = BikeManager.getInstance().isBikeTempParking(currentBike.code);
                                        doPark(order, currentBike, isTempParking);
                                    }).build();
                            CommonDialog.show(getContext(), params);

                        } else if (code == 4703) {
                            boolean isTempParking = BikeManager.getInstance().isBikeTempParking(currentBike.code);
                            processInForbiddenAreas(isTempParking, currentBike);

                        } else {
                            // Other service codes only show a toast with the message and code.
                            // Errors that are neither kind only dismiss loading and restore the
                            // button state.
                            ToastUtil.showToast(throwable.getMessage() + ":" + code);
                        }
                    }
                    // Here the lock already succeeded but the order is still open. The bike is
                    // switched to temporary parking once, and the guard stops repeat failures from
                    // calling startBike again.
                    if (throwable instanceof ModifyOrderThrowable) {
                        DebugLog.i("park bike throwable of modify order, change state to temp parking");
                        if (!BikeManager.getInstance().isBikeTempParking(currentBike.code)) {
                            //改单失败,切换车辆停车状态
                            BikeManager.getInstance().setBikeTempParking(currentBike.code, true);
                            //地图切换至用车页面
                            mTopUseBikeView.startBike();
                            setUnlockButtonVisibilityByState();
                        }
                    }
                });
    }


    private void initAddressUI() {
        int iconSize = (int) DimenUtil.dpToPx(getContext(), 45);
        int padding = (int) DimenUtil.dpToPx(getContext(), 4);
        mTVAddress = navigationBar.addRightView(R.drawable.ic_home_current_address, v -> {
            // While riding, the label opens the city chooser only when it shows a city; taps in
            // SELECT state do nothing.
            if (isBikeRiding() && mAddressShowType != EnmAddressShowType.CITY) {
                return;
            }
            CityChooseActivity.launchFromForResult(MainActivity.this, REQUEST_CODE_CITY_CHOOSE);
        });
        mTVAddress.setMaxLines(1);
        mTVAddress.setTextSize(12);
    }

    private EnmAddressShowType mAddressShowType = EnmAddressShowType.GONE;

    /**
     * Calls made before initAddressUI are dropped, and mAddressShowType is left unchanged too.
     */
    private void setAddressUI(EnmAddressShowType addressShowType, String addressContent) {
        if (mTVAddress == null) {
            return;
        }
        DebugLog.i("setAddressUI type: " + addressShowType + ", content: " + addressContent);
        mAddressShowType = addressShowType;
        int textColor;
        if (addressShowType != EnmAddressShowType.GONE) {
            mTVAddress.setSelected(true);
            textColor = getResources().getColor(R.color.text_white);
            mTVAddress.setTextColor(textColor);
            mTVAddress.setVisibility(View.VISIBLE);
            if (addressShowType == EnmAddressShowType.CITY) {
                mTVAddress.setText(buildCityShowContent(addressContent));
            } else {
                mTVAddress.setText(addressContent);
            }
        } else {
            mTVAddress.setVisibility(View.GONE);
        }
    }

    private int CITY_SHOW_MAX_LENGTH = 6;

    private String buildCityShowContent(String city) {
        if (TextUtils.isEmpty(city)) {
            return city;
        }
        // Lengths count UTF-16 chars. "Los Angeles" (11) becomes "Los An...", "Paris" (5) stays as
        // is, and null or empty comes back unchanged.
        return city.length() <= CITY_SHOW_MAX_LENGTH ? city : city.substring(0, CITY_SHOW_MAX_LENGTH) + "...";
    }

    /**
     * Returns true only when the label is in SELECT state and the dialog was shown, so the caller
     * can stop its own action.
     */
    private boolean processSelectCity() {
        if (mAddressShowType == EnmAddressShowType.SELECT) {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(getString(R.string.P1_0_Add_W6))
                    .setMessage(getString(R.string.P1_0_Add_W7))
                    //go to select city
                    .setOkButton(getString(R.string.P1_0_2_W1),
                            v -> CityChooseActivity.launchFromForResult(MainActivity.this, REQUEST_CODE_CITY_CHOOSE))
                    .setCancelButton(getString(R.string.P1_0_Add_W8), null)
                    .build();
            CommonDialog.show(getContext(), params);
            return true;
        }
        return false;
    }

    enum EnmAddressShowType {
        GONE,//隐藏
        SELECT,//选择
        CITY,//城市
    }


    private boolean mHasChangeCity;

    /**
     * Runs at most once per activity. It needs a location, loaded app settings and a last city
     * with a placeId; if any is missing it returns without setting the flag, so a later call can
     * try again.
     */
    private void configAddress(LLYLatLng location) {
        final LocationInfo locationInfo = MainApplication.getApplication().getLastCityInfo();
        if (mAddressInited || (location == null) || !isInitAppSettings || locationInfo == null || TextUtils.isEmpty(locationInfo.getPlaceId())) {
            return;
        }
        // Set before the async geocode, so a second call while the geocode is running starts no
        // second request.
        mAddressInited = true;
        List<String> serviceCities = BusinessScopeUtil.getInstance().inWhichCitiesByPlaceId(locationInfo.getPlaceId());
        if (!ListUtil.isEmpty(serviceCities)) {
            // When several service cities match the placeId, the first one is used.
            String placeId = ListUtil.getFirst(serviceCities);
            String city = BusinessScopeUtil.getInstance().getCityName(placeId);
            setAddressUI(EnmAddressShowType.CITY, city);
            MainApplication.getApplication().setServiceCityInfo(new LocationInfo(city, placeId));
            refreshRideArea(false);
        } else {
            //compute city name from location
            MapServicesClient.geocodeAddressFromLocationObservable(location).subscribe(
                    addresses -> {
                        // If cities exist but none matches the geocoded placeId, the label is left
                        // as it was. refreshRideArea still runs.
                        List<String> cities = BusinessScopeUtil.getInstance().allCities();
                        if (!ListUtil.isEmpty(cities)) {
                            for (String city : cities) {
                                if (!TextUtils.isEmpty(city) && city.equalsIgnoreCase(addresses.placeId)) {
                                    String cityName = BusinessScopeUtil.getInstance().getCityName(city);
                                    setAddressUI(EnmAddressShowType.CITY, cityName);
                                    MainApplication.getApplication().setServiceCityInfo(new LocationInfo(cityName, city));
                                    break;
                                }
                            }
                        } else {
                            //当前无城市,显示选择城市
                            setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
                        }
                        // The ride area is refreshed on every outcome: match, no match, empty list
                        // or geocode error.
                        refreshRideArea(false);
                    },
                    throwable -> {
                        //当前无城市, 显示选择城市
                        setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
                        refreshRideArea(false);
                    }
            );
        }
    }

    private void onChangeCity(boolean needAre) {
        mHasChangeCity = true;
        final LocationInfo locationInfo = MainApplication.getApplication().getServiceCityInfo();
        // A missing service city shows an empty label, because buildCityShowContent returns ""
        // unchanged.
        setAddressUI(EnmAddressShowType.CITY, locationInfo == null ? "" : locationInfo.getCity());
        if (!isBikeRiding()) {
            mTopUseBikeView.dismiss();
        }
        //清空车辆大头针
        clearNearbyBikeMarkers();
        //清空停车点大头针
        clearNearbyBikeStationMarkers();
        // Markers are cleared first so the new request does not mix bikes or stations from the old
        // city.
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            //切换城市,重新查询车辆信息
            requestBikesAroundMapCenter();
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            refreshBikeStations(null, null);
        }
        clearRideArea();
        refreshRideArea(needAre);
    }

    private void initAroundBike() {
        mTopUseBikeView.getTopViewAddressView().setAroundBikesClickListener(v -> {
            AroundBikesDialogFragment.instance(mAroundBikeList, view -> onClickAroundBikeItem(view))
                    .show(getSupportFragmentManager(), "AroundBikesDialogFragment");
        });

    }

    private void enableAroundBikeVisible(boolean b1, boolean b2) {
        mTopUseBikeView.getTopViewAddressView().setAroundBikesVisible(b1);
    }

    private double AROUND_BIKE_DISTANCE = 10;

    /**
     * Lists other bikes close to the selected one, nearest-first filtering, then sorted by
     * battery. It applies only to kind 2 bikes, and only while there is no Pending order, bikes
     * are loaded and a location is known.
     */
    private void checkAroundBike(Bike mLocateddBike) {
        if (mLocateddBike == null || mLocateddBike.kind != 2) {
            //没有选中的单车
            enableAroundBikeVisible(false, false);
            return;
        }
        if (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {
            //如果已预约不看周边车
            enableAroundBikeVisible(false, false);
            return;
        }
        if (ListUtil.isEmpty(mBikes)) {
            //如果没有查询到附近的车
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            //如果当前定位信息为空
            enableAroundBikeVisible(false, false);
            return;
        }
        // The same list instance is cleared and refilled, never replaced. A dialog that was handed
        // this list sees the new contents.
        if (mAroundBikeList == null) {
            mAroundBikeList = new ArrayList<>();
        }
        mAroundBikeList.clear();
        LLYLatLng l1 = new LLYLatLng(mLocateddBike.latitude, mLocateddBike.longitude);
        for (Bike bike : mBikes) {
            if (bike == null || TextUtils.isEmpty(bike.code) || bike.kind != 2) {
                //去除非单车信息
                continue;
            }
            // The selected bike itself is skipped by code. The cut-off is strict, in the units
            // GMapUtil.calculateLineDistance returns.
            if (!bike.code.equals(mLocateddBike.code)) {
                LLYLatLng l2 = new LLYLatLng(bike.latitude, bike.longitude);
                double distanceWithBike = GMapUtil.calculateLineDistance(l1, l2);
                if (distanceWithBike < AROUND_BIKE_DISTANCE) {
                    double distanceWithMyLocation = GMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), new LLYLatLng(bike.latitude, bike.longitude));
                    mAroundBikeList.add(new AroundBikesDialogFragment.MyAroundBikeInfo(bike, distanceWithBike, distanceWithMyLocation));
                }
            }
        }
        if (ListUtil.isEmpty(mAroundBikeList)) {
            //如果没有周边车
            enableAroundBikeVisible(false, false);
            return;
        }
        // 电量高的车排在前面
        Collections.sort(mAroundBikeList, (l, r) -> {
            if (l == null || r == null) {
                return 0;
            }
            if (l.bike == null || r.bike == null) {
                return 0;
            }
            return r.bike.powerBattery - l.bike.powerBattery;
        });
        enableAroundBikeVisible(true, false);
    }

    /**
     * The tapped view's tag must hold a MyAroundBikeInfo. The bike is found by code and the click
     * is replayed through the marker listener, so it takes the same path as tapping its marker.
     */
    private void onClickAroundBikeItem(View view) {
        if (view == null) {
            return;
        }
        if (view.getTag() == null) {
            return;
        }
        AroundBikesDialogFragment.MyAroundBikeInfo info = (AroundBikesDialogFragment.MyAroundBikeInfo) view.getTag();
        if (info != null && info.bike != null) {
            enableAroundBikeVisible(false, false);
            mTopUseBikeView.dismiss();
            // The top view is already dismissed at this point even when no marker exists to
            // select.
            if (ListUtil.isEmpty(mBikeMarkers)) {
                return;
            }
            LLYBikeMarker marker = null;
            for (LLYBikeMarker bikeMarker : mBikeMarkers) {
                if (bikeMarker == null) {
                    continue;
                }
                Bike bike = (Bike) bikeMarker.getObject();
                if (bike == null || TextUtils.isEmpty(bike.code)) {
                    continue;
                }
                if (bike.code.equals(info.bike.code)) {
                    marker = bikeMarker;
                    break;
                }
            }
            if (marker != null) {
                mAMapEventListener.onMarkerClick(marker);
            }
            return;
        }
    }

    private void adjustedCenterPosition(boolean myLocation) {
    }

    @Override
    public void onItemClick(int position) {
    }


    //////////////////////////////////////////////////////////////////////////
    //7. Around bike                                           ==========//
    //////////////////////////////////////////////////////////////////////////
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    enum EnmTopCheckType {
        ENM_BIKE,//车辆
        ENM_STATION//停车点
    }

    //////////////////////////////////////////////////////////////////////////
    //8. Around bike station                                   ==========//
    //////////////////////////////////////////////////////////////////////////
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();
    private Handler mBikeStationHandler = new Handler();

    /**
     * Reschedules itself every 5 s on every path, so it keeps running until its callbacks are
     * removed from mBikeStationHandler. Stations are fetched only in following mode and only after
     * moving at least MIN_DISTANCE from the last fetch point.
     */
    private class RefreshBikeStationsRunnable implements Runnable {
        private static final int REFRESH_INTERVAL_MILLIS = 5 * 1000;
        private static final int MIN_DISTANCE = 20;

        LLYLatLng lastRefreshLocation;

        @Override
        public void run() {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            if (lastRefreshLocation != null) { // 上次定位信息不为空
                double distance = LLYMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation);
                if (distance < MIN_DISTANCE) {
                    DebugLog.v("定位点移动距离小于20米, 不刷新停车位...");
                    mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                    return;
                }
            }
            if (!followingMode) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            DebugLog.v("刷新停车位...");
            // Updated only when a fetch happens, so the distance is measured from the last fetch,
            // not from the last tick. The first run fetches as soon as following mode is on.
            lastRefreshLocation = mMyLocationPoint.getLatLng();
            requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, null);
            mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    }

    private boolean mAddressInited = false;

    private interface IRequestStationsListener {
        void onFinish();
    }

    private final class AMapEventListener implements LLYMap.OnMarkerClickListener,
            LLYMap.OnMarkerDragListener, LLYMap.OnCameraChangeListener, LLYMap.OnMapClickListener, LLYMap.InfoWindowAdapter, LLYMap.OnInfoWindowClickListener {
        @Override
        public void onMapClick(LLYLatLng latLng) {
            // The top bike view is closed only when the bike has no order; during an order it
            // stays open.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
            }
            hideStationInfoMarker();
        }

        @Override
        public boolean onMarkerClick(final LLYMarker marker) {
            // Order matters: bike markers, including the ordered bike, are checked before
            // stations. Returning true consumes the click. My-location and station-info markers
            // are consumed with no action, and unknown markers fall through to the map's default
            // handling.
            if (marker.equals(mOrderedBikeMarker) || mBikeMarkers.contains(marker)) {
                onBikeMarkerClicked(marker);
            } else if (!ListUtil.isEmpty(mBikeStationMarkers) && mBikeStationMarkers.contains(marker)) {
                onBikeStationMarkerClicked(marker);
            } else if (marker.equals(mMyLocationMarker)) {
            } else if (marker.equals(mStationInfoMarker)) {
            } else if (marker.equals(mOutOfRideAreaMarker)) {//离开用车范围的大头针
                onOutOfRideAreaMarkerClicked(marker);
            } else {
                return false;
            }
            return true;
        }

        private Bike previousClickedBike;

        private void onBikeStationMarkerClicked(LLYMarker marker) {
            BikeStation bikeStation = (BikeStation) marker.getObject();
            // Focusing a station leaves following mode, so the periodic station refresh stops
            // until the my-location button is used.
            followingMode = false;
            llyMap.animateCamera(new LLYLatLng(marker.getPosition().latitude, marker.getPosition().longitude), 16f);
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }

        @Override
        public void onMarkerDragStart(LLYMarker marker) {
        }

        @Override
        public void onMarkerDrag(LLYMarker marker) {
        }

        @Override
        public void onMarkerDragEnd(LLYMarker marker) {
        }

        @Override
        public void onCameraChangeFinish(LLYCameraPosition cameraPosition) {
            // The button flag is used up once. Following mode comes back only for the camera move
            // that the button itself started.
            if (llyMapUtil.isMyLocationButtonClick()) {
                llyMapUtil.setMyLocationButtonClick(false);
                followingMode = true;
            }
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                //do nothing
            } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                // In station mode the info marker is hidden only if zoom or target moved since
                // lastCameraPosition. With no earlier position, it stays.
                if (lastCameraPosition != null) {
                    if (!(cameraPosition.zoom == lastCameraPosition.zoom && cameraPosition.target.equals(lastCameraPosition.target))) {
                        hideStationInfoMarker();
                    }
                }
            }
        }

        @Override
        public View getInfoWindow(LLYMarker marker) {
            // Returning the same view for the window and for its contents gives a single custom
            // layout.
            return getInfoContents(marker);
        }

        @Override
        public View getInfoContents(LLYMarker marker) {
            if (marker == null || marker.getObject() == null) {
                return null;
            }
            Object object = marker.getObject();
            if (object instanceof Bike) {
                return getRideAreaInfoTips();
            }
            return null;
        }

        private View mRideAreaInfoView;

        /**
         * Inflated once and reused; the text is reset on every call. Only markers holding a Bike
         * get this window.
         */
        private View getRideAreaInfoTips() {
            if (mRideAreaInfoView == null) {
                mRideAreaInfoView = LayoutInflater.from(MainActivity.this).inflate(R.layout.layout_common_info_window_gray, null);
            }
            TextView mTextView = (TextView) mRideAreaInfoView.findViewById(R.id.info);
            mTextView.setText(getString(R.string.P1_0_W30));
            return mRideAreaInfoView;
        }

        @Override
        public void onInfoWindowClick(LLYMarker marker) {
            if (mStationInfoMarker != null) {
                hideStationInfoMarker();
            }
        }

        private LLYCameraPosition lastCameraPosition;
    }
}
