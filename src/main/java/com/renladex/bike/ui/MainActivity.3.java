package com.renladex.bike.ui;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.AMapSensorEventHelper;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.gmap.GLatLngBoundsBuilder;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.RideAreaDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class MainActivity extends BaseActivity implements
        BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    @BindView(R.id.btn_map_top)
    TextView btnMapTop;
    @BindView(R.id.btn_ride_area)
    ImageView mIVRideArea;

    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;
    @BindView(R.id.rbCheckBike)
    RadioButton mRBBike;
    @BindView(R.id.rbCheckStation)
    RadioButton mRBStation;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    enum EnmTopCheckType {
        ENM_BIKE, //扫码用车
        ENM_STATION,//站点
    }

    private boolean homeTopAdsClosed;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomeTopAds;

    private LLYMap llyMap;
    private LLYMapUtil llyMapUtil;
    private LLYMapView mMapView;
    private AMapSensorEventHelper mSensorHelper;
    private float mCurrentZoomLevel;

    @OnClick(R.id.btn_map_top_station)
    public void onClickMapRecommendedStation() {
        processFinishBike(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), true);
    }

    @OnClick(R.id.btn_map_refresh)
    public void onClickMapRefresh() {
        // The top panel is dismissed only when a bike is held without an order.
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        hideStationInfoMarker();
        if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
            LLYLatLng latLng = llyMap.getCameraPositionTarget();
            if (latLng != null) {
                setLoadingIconStatus(true);
                // While riding or on the station tab the refresh reloads stations around the
                // camera target rather than the user's position. It also remembers that target so
                // onCheckStation can skip a reload within 500 m.
                requestGetBikeStations(true, latLng, true, () -> setLoadingIconStatus(false));//刷新站点 单车toast提示
                mPreStationPosition = latLng;
            }
        } else {
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                requestBikesAroundMapCenter();
                mMapViewController.requestBikesAroundMapCenter();
            }
        }
    }

    @OnClick(R.id.btn_map_location)
    public void onClickMapMyLocation() {
        // While riding, the city check is skipped and the camera goes straight to the current
        // position.
        if (isBikeRiding()) {
            processClickMyLocation();
        } else {
            LocationInfo serviceCity = MainApplication.getApplication().getServiceCityInfo();
            if (serviceCity != null && mMyLocationPoint != null) {
                LocationInfo lastCity = MainApplication.getApplication().getLastCityInfo();
                boolean isSameCity = false;
                if (lastCity != null) {
                    // Cities are compared by place id, ignoring case. A missing last city counts
                    // as a different city.
                    isSameCity = serviceCity.getPlaceId().equalsIgnoreCase(lastCity.getPlaceId());
                }
                if (isSameCity) {
                    processClickMyLocation();
                } else {
                    // The last city's place id is preferred. The raw GPS position is used only
                    // when no last city is stored.
                    List<String> cities = null;
                    if (lastCity != null) {
                        cities = BusinessScopeUtil.getInstance().inWhichCitiesByPlaceId(lastCity.getPlaceId());
                    } else {
                        cities = BusinessScopeUtil.getInstance().inWhichCitiesByPos(mMyLocationPoint.getLatLng());
                    }
                    if (!ListUtil.isEmpty(cities)) {
                        // cities is assigned twice, so the listener needs this separate,
                        // effectively final reference to capture.
                        List<String> citiesCopy = cities;
                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                .setCancelable(true)
                                .setTitle(getString(R.string.P1_0_Add_W9))
                                .setMessage(getString(R.string.P1_0_Add_W10))
                                .setOkButton(getString(R.string.P1_0_Add_W12), view -> {
                                    // Only the first matching city is used when the point falls
                                    // inside several service areas.
                                    String cityId = (String) ListUtil.getFirst(citiesCopy);
                                    String cityName = BusinessScopeUtil.getInstance().getCityName(cityId);
                                    MainApplication.getApplication().setServiceCityInfo(new LocationInfo(cityName, cityId));
                                    onChangeCity(false);
                                })
                                .setCancelButton(getString(R.string.P1_0_Add_W11), null)
                                .build();
                        CommonDialog.show(getContext(), params);
                    } else {
                        processClickMyLocation();
                    }
                }
            } else {
                processClickMyLocation();
            }
        }
    }

    private void processClickMyLocation() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        // recommend is false only while the current order is Pending. In that case the walk start
        // point keeps its earlier value.
        boolean recommend = !(BikeManager.getInstance().getCurOrder() != null && OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status));
        if (mMyLocationPoint != null) {
            llyMap.animateCamera(new LLYLatLng(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude), 16.0F);
            if (recommend) {
                mWalkStartPoint = mMyLocationPoint;
            }
            if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
                setLoadingIconStatus(true);
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> setLoadingIconStatus(false));//刷新站点
            } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE && mMyLocationPoint.getLatLng() != null) {
                requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, false);
            }
        } else {
            // Without a fix the success flag is reset before a new location request starts, so the
            // next result is treated as fresh.
            mHasSuccessfulPosition = false;
            MapLocationService.startLocation(getContext());
        }
        // Following mode is forced on only while riding. actionByUser is cleared so later camera
        // moves are not taken as the user's own.
        if (isBikeRiding()) {
            followingMode = true;
            actionByUser = false;
        }
        refreshRideArea = false;
    }

    @OnClick(R.id.btn_map_customer_service)
    public void onClickMapCustomerService() {
        // The "{0}" placeholder in the template is replaced with the configured service phone
        // number.
        String tel = getString(R.string.P1_0_W18).replace("{0}", AppSettings.getInstance().getAppSettings().tel);
        DialogUtil.showDialogOkCancel(getContext(), tel, getString(R.string.P1_0_W19), getString(R.string.P1_0_W20), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.callServiceTel(getContext());
            }
        });
    }

    @OnClick(R.id.btn_map_more_service)
    public void onClickMapMoreService() {
        BottomDialogFragment.instance().show(getSupportFragmentManager(), "BottomDialogFragment");
    }

    @OnClick(R.id.btn_ride_area)
    public void onClickMapRideArea() {
        onClickRideArea();
    }

    public void onClickRideArea() {
        // If processSelectCity returns true, the ride area flow stops here.
        if (processSelectCity()) return;
        mActionByClickRideArea = true;
        // The flag is saved before the dialog opens, so the intro dialog appears at most once. The
        // area is drawn only from the dialog's callback.
        if (SharedPreferencesUtil.hasShowedRidingArea(getContext())) {
            refreshRideArea(true);
        } else {
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            RideAreaDialogFragment.showDialog(getSupportFragmentManager(), view -> refreshRideArea(true));
        }
    }

    /**
     * getRideArea emits once from local data through Observable.just, so the subscriber runs on
     * this thread before the method returns.
     */
    private void refreshRideArea(boolean showRideArea) {
        LocationInfo city = MainApplication.getApplication().getServiceCityInfo();
        String placeId = city != null ? city.getPlaceId() : "";
        getRideArea(placeId)
                .subscribe(busScopeData -> {
                    if (busScopeData != null) {
                        followingMode = false;
                        mRideAreaData = busScopeData;
                        if (ListUtil.isEmpty(mRideAreaData.items)) {
                            mIVRideArea.setVisibility(View.GONE);
                        } else {
                            mIVRideArea.setVisibility(View.VISIBLE);
                        }
                        if (showRideArea) {
                            // Showing the area again resets both fill flags, so
                            // emptyRideAreaFillColor can clear the new polygons later.
                            mShouldEmptyFillColor = false;
                            isFillColorEmptied = false;
                            hideStationInfoMarker();
                        }
                        drawRideArea(showRideArea);
                    } else {
                        // Both the null-data branch and the error branch clear refreshRideArea and
                        // hide the button, which leaves the same state either way.
                        refreshRideArea = false;
                        mIVRideArea.setVisibility(View.GONE);
                    }
                }, error -> {
                    refreshRideArea = false;
                    mIVRideArea.setVisibility(View.GONE);
                });
    }

    // 从本地获取服务区域
    private Observable<BusinessScopesResponse.Data> getRideArea(String placeId) {
        List<BusinessScopesResponse.Data.ScopeItem> scopeItems = BusinessScopeUtil.getInstance().getAllScopes(placeId);
        BusinessScopesResponse.Data data = new BusinessScopesResponse.Data();
        // count always equals the list size, so callers can use either one.
        data.count = scopeItems.size();
        data.items = scopeItems;
        return Observable.just(data);
    }

    private void drawRideArea(boolean showRideArea) {
        if (mRideAreaData == null) {
            refreshRideArea = false;
            return;
        }
        if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                // With no service areas the camera falls back to the user's position at zoom 16
                // instead of fitting bounds.
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), 16.0F);
            }
            refreshRideArea = false;
            return;
        }
        // Old shapes are hidden before new ones are added, so polygons never pile up across
        // refreshes.
        clearRideArea();
        // A fresh builder is needed before createRideAreaPolygon runs, because that method adds
        // every point to it. The bounds then cover only the current items.
        mRideAreaBoundsBuilder = new GLatLngBoundsBuilder();
        for (BusinessScopesResponse.Data.ScopeItem scopeItem : mRideAreaData.items) {
            LLYPolygon polygon = createRideAreaPolygon(scopeItem, showRideArea);
            if (polygon != null) {
                mRideAreaList.add(polygon);
            }
        }
        if (showRideArea) {
            // The padding is given in dp and converted per device. For example, 80 dp becomes 240
            // px at density 3.
            int padding = DimenUtil.dpToPx(this, 80);
            llyMap.moveCamera(mRideAreaBoundsBuilder, padding);
        }
    }

    private LatLngBoundsBuilder mRideAreaBoundsBuilder;

    private void clearRideArea() {
        if (mRideAreaList == null) return;
        for (LLYPolygon polygon : mRideAreaList) {
            polygon.setVisible(false);
        }
        mRideAreaList.clear();
        // Polylines exist only when dotted outlines are drawn, so they are cleared only under the
        // same flag.
        if (mRideAreaUseDottedLine) {
            for (LLYPolyline polyline : mRideAreaPolylineList) {
                polyline.setVisible(false);
            }
            mRideAreaPolylineList.clear();
        }
    }

    private LLYPolygon createRideAreaPolygon(BusinessScopesResponse.Data.ScopeItem scopeItem, boolean showRideArea) {
        if (llyMap == null) return null;
        if (scopeItem == null) return null;
        // Items without points add nothing to the bounds and produce no polygon. The caller drops
        // the null result.
        if (scopeItem.points == null || scopeItem.points.length == 0) return null;
        List<LLYLatLng> latLngList = new ArrayList<>();
        for (LLYLatLng latLng : scopeItem.points) {
            latLngList.add(latLng);
            mRideAreaBoundsBuilder.include(latLng);
        }
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(latLngList)) {
            // The first point is appended to close the ring. For example, 4 corners become 5
            // points with the last equal to the first, so the dotted outline draws the closing
            // edge. The polygon also receives this closed list.
            latLngList.add(latLngList.get(0));
            LLYPolyline polyline = llyMap.addRideAreaUseDottedLine(latLngList);
            mRideAreaPolylineList.add(polyline);
        }
        return llyMap.addRideAreaPolygon(latLngList, mRideAreaUseDottedLine, showRideArea);
    }

    private List<LLYPolygon> mRideAreaList = new ArrayList<>();
    private List<LLYPolyline> mRideAreaPolylineList = new ArrayList<>();
    private BusinessScopesResponse.Data mRideAreaData;
    private boolean mRideAreaUseDottedLine = true;//是否用虚线
    private boolean mShouldEmptyFillColor = false;
    private boolean isFillColorEmptied = false;

    private void emptyRideAreaFillColor() {
        DebugLog.i("emptyRideAreaFillColor");
        // The flag makes this run at most once until showRideArea resets it.
        if (isFillColorEmptied) return;
        if (mRideAreaList == null) return;
        for (LLYPolygon eachPolygon : mRideAreaList) {
            eachPolygon.setFillColor(Color.TRANSPARENT);
        }
        isFillColorEmptied = true;
    }

    /**
     * Any missing piece (location, data, items or drawn polygons) counts as inside. The result is
     * true only when no drawn polygon contains the current position.
     */
    private boolean isOutOfRideArea() {
        if (mMyLocationPoint == null) return false;
        LLYLatLng latLng = mMyLocationPoint.getLatLng();
        if (latLng == null) return false;
        if (mRideAreaData == null) return false;
        if (ListUtil.isEmpty(mRideAreaData.items)) return false;
        if (ListUtil.isEmpty(mRideAreaList)) return false;
        for (LLYPolygon polygon : mRideAreaList) {
            // Null polygons are skipped. Being inside any one polygon is enough.
            if (polygon != null && polygon.contains(latLng)) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public LatLngAddress mMyLocationPoint;
    @Nullable
    public LatLngAddress mWalkStartPoint;

    private MapViewController mMapViewController;
    private boolean followingMode = false;//跟随模式
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean btnMapTopVisibleWhenAtBike = false;
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private boolean mHasSuccessfulPosition = false;

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private boolean mActionByClickRideArea = false;
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();

    private void initTopCheck() {
        // Only the two known radio ids change the tab. Any other id is ignored.
        mRGTopCheck.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbCheckBike:
                    onCheckBike();
                    break;
                case R.id.rbCheckStation:
                    onCheckStation();
                    break;
                default:
                    break;
            }
        });
    }

    private void onCheckBike() {
        mTopCheckType = EnmTopCheckType.ENM_BIKE;
        // The selected tab is marked by bold text. Both buttons are set each time so exactly one
        // is bold.
        mRBBike.getPaint().setFakeBoldText(true);
        mRBStation.getPaint().setFakeBoldText(false);
        if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
            showHomeMarqueeAds();
        }
        // Top ads come back only if the user has not closed them.
        if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
            showHomeTopAds();
        }
        // On the bike tab the top button's visibility follows the saved flag. On the station tab
        // it is always hidden.
        if (btnMapTopVisibleWhenAtBike) {
            btnMapTop.setVisibility(View.VISIBLE);
        } else {
            btnMapTop.setVisibility(View.GONE);
        }
        hideStationInfoMarker();
        enableNearbyStationsVisible(false);
        enableNearbyBikeVisible(true);
        LLYLatLng latLng = llyMap.getCameraPositionTarget();
        if (latLng != null) {
            // skip the reload when the camera moved less than 500 m since the last bike request
            if (mPreBikePosition != null && LLYMapUtil.calculateLineDistance(latLng, mPreBikePosition) < 500) return;
            requestBikesAroundMapCenter();
            // The position is stored only after a request, so the 500 m check compares against the
            // last loaded center.
            mPreBikePosition = latLng;
        }
    }

    private void onCheckStation() {
        mTopCheckType = EnmTopCheckType.ENM_STATION;
        mRBBike.getPaint().setFakeBoldText(false);
        mRBStation.getPaint().setFakeBoldText(true);
        hideHomeMarqueeAds();
        hideHomeTopAds();
        btnMapTop.setVisibility(View.GONE);
        enableNearbyBikeVisible(false);
        enableNearbyStationsVisible(true);
        LLYLatLng latLng = llyMap.getCameraPositionTarget();
        if (latLng != null) {
            // skip the reload when the camera moved less than 500 m since the last station request
            if (mPreStationPosition != null && LLYMapUtil.calculateLineDistance(latLng, mPreStationPosition) < 500) return;
            setLoadingIconStatus(true);
            requestGetBikeStations(true, latLng, false, () -> setLoadingIconStatus(false));
            // The position is stored only after a station request, which keeps the distance check
            // tied to loaded data.
            mPreStationPosition = latLng;
        }
    }

    private void enableNearbyStationsVisible(boolean visible) {
        // Nothing happens until station markers exist. Markers are only shown or hidden here,
        // never removed.
        if (ListUtil.isEmpty(mBikeStationMarkers)) return;
        for (LLYBikeStationMarker item : mBikeStationMarkers) {
            item.setVisible(visible);
        }
    }

    private LLYLatLng mPreBikePosition, mPreStationPosition;

    /**
     * This hides the layer that belongs to the inactive tab.
     */
    private void processTabContentUI() {
        if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            enableNearbyBikeVisible(false);
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            enableNearbyStationsVisible(false);
        }
    }

    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();

    private void startScanActivity() {
        Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
        intent.putExtra("bike_code_purpose", 1);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    public void startBluetoothActivity() {
        if (processSelectCity()) return;
        startActivity(new Intent(this, BluetoothShakeActivity.class));
    }

    @OnClick(R.id.btn_message)
    public void onClickMessage() {
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            mDrawerLayout.closeDrawer(leftDrawer);
            startActivity(new Intent(this, MessageActivity.class));
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    private void initMyLocation() {
        boolean shouldRequestMyLocation = true;
        // No location request is made when a point is already held with an empty address, or when
        // location permission is missing.
        if (mMyLocationPoint != null && TextUtils.isEmpty(mMyLocationPoint.getAddress())) {
            shouldRequestMyLocation = false;
        } else if (!checkLocationPermission()) {
            shouldRequestMyLocation = false;
        }
        if (shouldRequestMyLocation) {
            MapLocationService.startLocation(getContext());
        }
    }

    private void setUpMap() {
        // llyMap is set only inside this callback, so it stays null until the map is ready.
        mMapView.getMapAsync(llyMap -> {
            this.llyMap = llyMap;
            llyMapUtil = new GMapUtil();
            mSensorHelper = new AMapSensorEventHelper(MainActivity.this);
            mSensorHelper.registerSensorListener();
            // A known position wins and gets zoom 16. Otherwise the last city is shown at zoom 10.
            // If neither exists, the camera stays where it is.
            if (mMyLocationPoint != null) {
                DebugLog.e("已有定位信息");
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), 16.0F);
            } else {
                LocationInfo lastCity = MainApplication.getApplication().getLastCityInfo();
                if (lastCity != null) {
                    DebugLog.e("-------------------------- animate to city position");
                    llyMap.moveCamera(new LLYLatLng(lastCity.getLatitude(), lastCity.getLongitude()), 10.0F);
                    // The zoom level is recorded by hand only on the city path.
                    mCurrentZoomLevel = 10.0F;
                    llyMap.visibleRegion();
                }
            }
            // Listeners are attached after the initial camera move.
            llyMap.setOnCameraChangeListener(mAMapEventListener);
            llyMap.setOnMapClickListener(mAMapEventListener);
            llyMap.setOnMarkerClickListener(mAMapEventListener);
            llyMap.setOnMarkerDragListener(mAMapEventListener);
            llyMap.setInfoWindowAdapter(mAMapEventListener);
            llyMap.setOnInfoWindowClickListener(mAMapEventListener);
        });
    }

    public LLYMap getMap() {
        return llyMap;
    }

    private void bindJPush() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        String userId = "";
        if (userInfo != null) {
            userId = userInfo.id;
        }
        // When no user id is cached, the id is fetched from the server before the push member is
        // set. Errors go to ErrorCodeAction.
        if (TextUtils.isEmpty(userId)) {
            ApiClient.getUserInfo().subscribe(getUserInfoResponse -> {
                MainApplication.getApplication().setJPushMember(null, getUserInfoResponse.data.id);
            }, new ErrorCodeAction(getContext()));
        } else {
            MainApplication.getApplication().setJPushMember(null, userId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // Location starts only when the first result is granted. An empty result array,
                // for example from a cancelled request, does nothing.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMyLocation();
                }
            }
            break;
        }
    }
}
