/*
 * Shows the stations passed in the launching intent on a map, together with the user's position, a
 * walking route to the selected station and nearby no-parking areas, and lets the user slide to
 * lock the current bike and end the current order. Location events drive most of the state. Each
 * fix moves the my-location marker and decides whether the user counts as inside the selected
 * station, which is kept as a hidden tolerance circle. It also refreshes the distance bubble on
 * the selected marker, and the first fix also loads forbidden areas and the route. A slide goes
 * through onSlideView, requestLockBluetooth and doPark, which run client-side forbidden-area and
 * scope checks. processBikeCommand then sends the lock command and, chained after it, marks the
 * order Completed, mapping server error codes to the same dialogs. Map work waits for the
 * getMapAsync callback, and the activity finishes at once when BikeManager has no current order.
 */
package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import cheekiat.slideview.SlideView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.AMapSensorEventHelper;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ModifyOrderThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.ForbiddenAreasResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.WifiStateChangedEvent;
import com.renladex.bike.gmap.GBikeStationWalkRouteOverlay;
import com.renladex.bike.gmap.GLatLngBoundsBuilder;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.gmap.GMapView;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.settings.ForbiddenAreasManager;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LoadingDialogWithText;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 【找停车位】
 */
public class BikeStationActivity extends BaseUiActivity {
    /**
     * Extra keys written by launchFrom; getBikeStationsFromIntent reads the list and index, and
     * setUpMap reads the location once the map is ready.
     */
    private static final String INTENT_KEY_BIKE_STATIONS = "bike_stations";
    private static final String INTENT_KEY_SELECTED_INDEX = "selected_index";
    private static final String INTENT_KEY_LOCATION = "key_location";

    @BindView(R.id.tv_address)
    TextView tvAddress;

    @BindView(R.id.tv_amount)
    TextView tvAmount;

    @BindView(R.id.locking)
    TextView locking;

    @BindView(R.id.slide_view)
    SlideView slideView;

    @BindView(R.id.view_switcher_lock)
    ViewSwitcher viewSwitcherLock;

    /**
     * Shown by showWifiTips when wifi is off at creation and hidden again when WifiTipsCountDown
     * finishes five seconds later.
     */
    @BindView(R.id.tvWifiTips)
    TextView mTVWifiTips;

    /**
     * Carries the highlighted fine text built in onCreate; renderDistanceInfoWindow hides it while
     * the user counts as arrived and shows it otherwise.
     */
    @BindView(R.id.tvNotReachTip)
    TextView mTVNotReachTip;

    /**
     * Keyed by station name, the same key used by mBikeStationMarkers, mBikeStationPolygons and
     * mSelectedStationId; two stations with the same name leave only the later one from the
     * intent.
     */
    private Map<String, BikeStation> mBikeStations = new HashMap<>();
    /**
     * Holds a station name rather than the numeric id; processBikeCommand turns a name into the
     * numeric id only when building the lock command.
     */
    private String mSelectedStationId;

    //my location circle
    private LLYCircle mMyLocationCircle;
    //my location marker;
    private LLYMarker mMyLocationMarker;
    /**
     * Flipped by the first accepted LocationChangedEvent so that the camera animation and the
     * first walk route happen only once.
     */
    private boolean mHasSuccessfulPosition = false;

    //bike station marker
    private Map<String, LLYMarker> mBikeStationMarkers = new HashMap<>();
    /**
     * Only the selected station's polygon is made visible by resetSelectedBikeStation; onEvent
     * tests the selected one for arrival and onSlideView tests the others for the lock's station.
     */
    private Map<String, LLYPolygon> mBikeStationPolygons = new HashMap<>();

    //distance to selected station
    private double distanceToSelectedBikeStation;

    private Handler mHandler = new Handler();
    /**
     * Assigned a GMapUtil in onCreate and used only by calculateDistance for the straight-line
     * distance.
     */
    private LLYMapUtil mapUtil;

    private LLYMapView mMapView;
    /**
     * Null until the getMapAsync callback in setUpMap; the drawing helpers dereference it, so they
     * may only run from that callback or from events after it, which onEvent checks.
     */
    private LLYMap mMap;
    /**
     * Created in the same map callback; onResume and onPause null-check it because they can run
     * before the map is ready.
     */
    private AMapSensorEventHelper mSensorHelper;

    /**
     * One object serves as marker click listener, info window adapter and info-window click
     * listener, and calculateDistance also uses it to render the distance bubble.
     */
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    /**
     * At most one walking route is on the map; clearWalkRouteOverlay removes it before a new route
     * is drawn or after a failed request.
     */
    private GBikeStationWalkRouteOverlay routeOverlay;

    /**
     * Non-null means the user counts as arrived at the selected station. onEvent creates or
     * re-centers it when a fix falls inside the selected polygon and keeps it while later fixes
     * stay within its radius. It is removed otherwise or when another station is selected. Its
     * presence changes the coordinates the slide sends, doPark's checks and the info window.
     */
    private LLYCircle validLocationOffsetCircle;

    @BindView(R.id.tvParkingVolume)
    TextView tvParkingVolume;

    @BindView(R.id.ivHowToPark)
    ImageView mIVHowToPark;

    private List<LLYPolygon> forbiddenAreaList = new ArrayList<>();
    private List<LLYPolyline> forbiddenAreaPolylineList = new ArrayList<>();
    /**
     * While true, each forbidden area also gets a closed dashed outline tracked in
     * forbiddenAreaPolylineList, which clearForbiddenAreas hides too.
     */
    private boolean forbiddenAreaUseDottedLine = true;
    /**
     * Set before the first forbidden-area request, so a failed request is not retried while this
     * activity lives.
     */
    private boolean showedForbiddenAreas = false;
    /**
     * Last successful response, kept so drawForbidden can draw from it.
     */
    private ForbiddenAreasResponse forbiddenAreasResponse;
    private List<LLYMarker> forbiddenMarkers = new ArrayList<>();

    /**
     * Convenience overload that preselects the first station in the list.
     */
    public static void launchFrom(Context context, ArrayList<BikeStation> bikeStationList, LLYLatLng location) {
        launchFrom(context, bikeStationList, 0, location);
    }

    /**
     * The location may be null; then the map shows nothing of the user until a live
     * LocationChangedEvent arrives.
     */
    public static void launchFrom(Context context, ArrayList<BikeStation> bikeStationList, int selectedStationIndex, LLYLatLng location) {
        Intent intent = new Intent(context, BikeStationActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_BIKE_STATIONS, bikeStationList);
        intent.putExtra(INTENT_KEY_SELECTED_INDEX, selectedStationIndex);
        intent.putExtra(INTENT_KEY_LOCATION, location);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationBar().setTitleText(R.string.P1_15_W2);
        setContentView(R.layout.activity_bike_stations);

        ButterKnife.bind(this);

        locking.setText(R.string.P1_15_W12);
        ((TextView) findViewById(R.id.tv_amountUnit)).setText(getString(R.string.P1_15_W6).replace("{0}", ""));
        tvParkingVolume.setText(R.string.P1_15_W7);
        mTVWifiTips.setText(R.string.P1_15_W1);

        // Checked after view binding but before the map view is created, so finishing here leaves
        // mMapView null, which onDestroy guards against.
        if (BikeManager.getInstance().getCurOrder() == null) {
            finish();
            DebugLog.e("不应该出现到这里了还订单为空");
            return;
        }

        mapUtil = new GMapUtil();

        // EventBus delivers the order, location and wifi events to the onEvent methods;
        // SDKEventBus is registered as well, and both are undone in onDestroy.
        registerEventBus();
        SDKEventBus.getDefault().register(this);

        //MAP VIEW
        {
            // The wrapped map view gets onCreate with the saved state before setUpMap asks for the
            // map; onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy forward the
            // rest of the lifecycle.
            mMapView = new GMapView((MapView) findViewById(R.id.map));
            mMapView.onCreate(savedInstanceState);
            setUpMap();
        }


        //parse the intent extra
        getBikeStationsFromIntent();

        //display details
        displayBikeStationDetails(mBikeStations.get(mSelectedStationId));

        // Runs after the intent's stations are parsed and the selected station's name and space
        // count are shown; a null selection shows empty texts.
        refreshUnlockButton();

        //WIFI TIPS
        if (!NetworkUtil.isWifiEnabled(getContext())) {
            // The tip hides itself after five seconds through WifiTipsCountDown.
            showWifiTips();
        }

        // 修改滑动按钮的文案设置
        setSlideViewText(getString(R.string.P1_15_W4));
        // Finishing the slide is the only on-screen trigger for locking; onSlideView decides the
        // coordinates and station.
        slideView.setOnFinishListener(new SlideView.OnFinishListener() {
            @Override
            public void onFinish() {
                onSlideView();
            }
        });

        //文字颜色设置
        {
            // Stays empty when settings have not loaded; indexOf("") then returns 0 and the fine
            // highlight becomes a zero-length span at the start.
            String currencySymbol = "";
            if (null != AppSettings.getInstance().getAppSettings()) {
                // Concatenates the currency's customFormatting with parkingFineAmount passed twice
                // through doubleRemovedTrailZero; the whole concatenation is what gets
                // highlighted.
                currencySymbol = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting + NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().parkingFineAmount));
            }
            String tips = String.format(getString(R.string.bike_stations_not_reach_tip), currencySymbol);
            // Both highlights locate their text by first occurrence in the formatted message, so
            // the fine is colored wherever that text first appears.
            int currencySymbolStartIndex = tips.indexOf(currencySymbol);
            // The quoted arrival word gets the same yellow as the fine amount.
            int arrivalIndex = tips.indexOf("“" + "到达" + "”");
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tips);
            stringBuilder.setSpan(
                    new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)),
                    arrivalIndex,
                    arrivalIndex + ("“" + "到达" + "”").length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(
                    new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)),
                    currencySymbolStartIndex,
                    currencySymbolStartIndex + currencySymbol.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            mTVNotReachTip.setText(stringBuilder);
        }

        //how to park
        mIVHowToPark.setOnClickListener(v -> {
            // Opens the parking guide page in WebViewActivity under the P1_15_3_W1 title.
            String howToParkUrl = ApiClient.HOW_TO_PARK_URL;
            WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(howToParkUrl, true, false, getString(R.string.P1_15_3_W1)));
        });

        // Recenters on the known fix; before any fix exists it asks MapLocationService to locate,
        // and the result arrives later as a LocationChangedEvent.
        findViewById(R.id.btn_map_my_location).setOnClickListener(v -> {
            if (null != mMyLocationMarker) {
                mMap.moveCamera(mMyLocationMarker.getPosition());
            } else {
                MapLocationService.startLocation(getContext());
            }
        });
    }

    /**
     * Picks the coordinates and station sent with the lock. Without a fix it sends 0,0 and no
     * station. With the tolerance circle it sends the circle's center, the last fix inside the
     * selected polygon, with the selected station, so later GPS drift still parks there. Otherwise
     * it sends the current fix with the first other station polygon containing it, or no station.
     */
    private void onSlideView() {
        if (mMyLocationMarker == null) {
            requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, 0, 0, "");

        } else if (validLocationOffsetCircle != null) {
            requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, validLocationOffsetCircle.getCenter().latitude, validLocationOffsetCircle.getCenter().longitude, mSelectedStationId);

        } else {
            LLYLatLng center = mMyLocationMarker.getPosition();
            boolean containedInStations = false;
            // HashMap iteration has no defined order, so when polygons overlap, which station is
            // sent is not fixed. The selected station needs no test here: a fix inside it would
            // already have created the tolerance circle.
            for (Map.Entry<String, LLYPolygon> entry : mBikeStationPolygons.entrySet()) {
                String stationId = entry.getKey();
                BikeStation station = mBikeStations.get(stationId);
                LLYPolygon polygon = mBikeStationPolygons.get(stationId);
                if (!TextUtils.isEmpty(stationId)
                        && !stationId.equals(mSelectedStationId)
                        && polygon.contains(center)
                        ) {
                    containedInStations = true;

                    requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, center.latitude, center.longitude, stationId);
                    break;
                }
            }
            if (!containedInStations) {
                //用户可任意停
                requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, center.latitude, center.longitude, "");
            }
        }
    }

    /**
     * Hides the lock control, then shows it again unless a bike is known and its kind is not 2; a
     * null bike still gets the control. The slider is reset and its label rewritten.
     */
    private void refreshUnlockButton() {
        setLockButtonVisible(false);

        BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();

        if (bike != null && 2 != bike.kind) {
            DebugLog.w("【找停车位】: 非蓝牙车");
            return;
        }

        setLockButtonVisible(true);

        slideView.reset();
        // 修改滑动按钮的文案设置
        setSlideViewText(getString(R.string.P1_15_W4));
    }

    private void setLockButtonVisible(boolean show) {
        viewSwitcherLock.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setSlideViewText(String text) {
        // Pads the label with spaces on both sides, more before it than after.
        slideView.setSlideText("            " + text + "      ");
    }

    /**
     * Created lazily with the P1_15_W11 text and reused; the one-argument showLoadingDialog and
     * dismisLoading used by doPark and processBikeCommand are different calls that do not touch
     * this dialog.
     */
    private LoadingDialogWithText loadingDialog;

    private void showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialogWithText(getContext());
            loadingDialog.setText(R.string.P1_15_W11);
        }
        // Showing only when not already visible keeps repeated walk-route requests from stacking
        // dialogs.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //关锁
    private void requestLockBluetooth(final Order.Item order, final Bike bike, final boolean needForce, final double latitude, final double longitude, final String stationId) {
        // Any exception thrown synchronously by the kind check or doPark, such as from a null
        // bike, is logged and ends the activity. Bikes whose kind is not 2 are ignored after a log
        // line.
        try {
            if (2 != bike.kind) {
                DebugLog.w("【找停车位-锁车】: 非蓝牙车");
                return;
            }
            doPark(order, bike, latitude, longitude, stationId);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(e.getMessage());
            finish();
        }
    }

    /**
     * Dereferences mMyLocationMarker, so it needs a fix, and completes the order at that position
     * rather than at lock coordinates. Success opens the finish screen and failure shows a toast;
     * both close this activity.
     */
    private void completeOrderAfterReturnBike(final String orderId) {
        com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        order.id = orderId;
        order.status = OrderStatus.Completed;
        LLYLatLng location = mMyLocationMarker.getPosition();
        order.longitude = location.longitude;
        order.latitude = location.latitude;

        ApiClient.requestModifyOrder(this, order)
                .subscribe(postSuccessResponse -> {
                    BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
                    finish();

                }, throwable -> {
                    ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                    finish();
                });
    }

    private void getBikeStationsFromIntent() {
        // An index past the end of the list leaves mSelectedStationId unchanged, which is null on
        // first use, so nothing is selected.
        int selectedIndex = getIntent().getIntExtra(INTENT_KEY_SELECTED_INDEX, 0);
        // Cleared first so a reread does not mix in earlier stations.
        mBikeStations.clear();
        ArrayList<BikeStation> bikeStations = getIntent().getParcelableArrayListExtra(INTENT_KEY_BIKE_STATIONS);
        if (null != bikeStations) {
            for (int i = 0; i < bikeStations.size(); i++) {
                BikeStation station = bikeStations.get(i);
                mBikeStations.put(station.name, station);
                if (selectedIndex == i) {
                    mSelectedStationId = station.name;
                }
            }
        }
    }

    /**
     * Adds one marker and one polygon per station under the station's name; it needs mMap, so it
     * runs only inside the map callback.
     */
    private void drawBikeStations() {
        for (Map.Entry<String, BikeStation> entry : mBikeStations.entrySet()) {
            BikeStation station = entry.getValue();
            LLYMarker marker = createBikeStationMarker(station);
            mBikeStationMarkers.put(station.name, marker);

            LLYPolygon polygon = createBikeStationPolygon(station);
            mBikeStationPolygons.put(station.name, polygon);
        }
    }

    private LLYMarker createBikeStationMarker(BikeStation bikeStation) {
        LLYBikeStationMarker marker = mMap.addBikeStationMarker(bikeStation, true);
        // The attached station lets the listener tell station markers apart from forbidden-area
        // markers by the object's type.
        marker.setObject(bikeStation);

        return marker;
    }

    private LLYPolygon createBikeStationPolygon(BikeStation station) {
        return mMap.createBikeStationPolygon(station);
    }

    @Deprecated
    private void configSelectedBikeStationPolygon(BikeStation station) {
        List<LLYLatLng> latLngs = new ArrayList<>(station.points.length);
        for (int i = 0; i < station.points.length; i++) {
            latLngs.add(new LLYLatLng(station.points[i].latitude, station.points[i].longitude, false));
        }
    }

    /**
     * Stores the straight-line distance from the fix to the given point, then redraws the selected
     * marker's icon as a bitmap of its info window view, so the marker itself becomes the distance
     * bubble. Without a fix the old distance stays and nothing is redrawn.
     */
    private void calculateDistance(double endLatitude, double endLongitude) {
        if (null == mMyLocationMarker) {
            return;
        }

        distanceToSelectedBikeStation = mapUtil.calculateLineDistance(mMyLocationMarker.getPosition(),
                new LLYLatLng(endLatitude, endLongitude)
        );

        final LLYMarker marker = mBikeStationMarkers.get(mSelectedStationId);
        if (null == marker) {
            return;
        }

        // getInfoWindow builds a view only for the selected station, which this marker is.
        marker.setIcon(BitmapUtil.getBitmapFromView(mAMapEventListener.getInfoWindow(marker)));
    }

    //选中车位时作调用
    private void resetSelectedBikeStation(String stationId) {
        if (null != mBikeStationMarkers.get(stationId)) {
            mBikeStationMarkers
                    .get(stationId)
                    .setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_selected));
        }
        if (null != mBikeStationPolygons.get(stationId)) {
            mBikeStationPolygons.get(stationId).setVisible(true);
        }

        if (!stationId.equals(mSelectedStationId)) {
            if (null != mBikeStationMarkers.get(mSelectedStationId)) {
                mBikeStationMarkers
                        .get(mSelectedStationId)
                        .setIcon(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal));
            }
            if (null != mBikeStationPolygons.get(mSelectedStationId)) {
                mBikeStationPolygons.get(mSelectedStationId).setVisible(false);
            }
            removeLocationOffsetCircle();
        }

        //更新为点击车位
        mSelectedStationId = stationId;

        BikeStation station = mBikeStations.get(mSelectedStationId);
        if (null == station) {
            return;
        }

        // Runs before gLatitude and gLongitude are read by the distance and route calls below.
        station.makeCenterPoint();

        calculateDistance(station.gLatitude, station.gLongitude);
        calculateWalkRoute(station.gLatitude, station.gLongitude);
    }

    /**
     * Handles a null station despite the annotation by blanking both texts; otherwise it shows the
     * name and totalSpaces.
     */
    private void displayBikeStationDetails(@NonNull BikeStation station) {
        String name = "", amount = "";
        if (null != station) {
            name = station.name;
            amount = String.valueOf(station.totalSpaces);
        }

        tvAddress.setText(name);
        tvAmount.setText(amount);
    }

    /**
     * Needs a fix, else it does nothing. A path with steps is drawn and the camera zooms to it. An
     * empty path only clears the old route, and an error clears it and shows a toast. The loading
     * dialog is dismissed in all three callbacks.
     */
    private void calculateWalkRoute(double endLatitude, double endLongitude) {
        if (null == mMyLocationMarker) {
            return;
        }
        LLYLatLng longLatLng = new LLYLatLng(endLatitude, endLongitude);
        showLoadingDialog();
        MapServicesClient.calculateWalkRoute(mMyLocationMarker.getPosition(), longLatLng)
                .subscribe(walkPath -> {
                    dismissLoadingDialog();
                    clearWalkRouteOverlay();
                    if (null != walkPath && !ListUtil.isEmpty(walkPath.steps)) {
                        routeOverlay = new GBikeStationWalkRouteOverlay(getContext(), mMap, walkPath,
                                walkPath.start,
                                walkPath.end);
                        routeOverlay.addToMap();
                        routeOverlay.zoomToSpan();
                        return;
                    }
                }, throwable -> {
                    DebugLog.e("calculateWalkRoute err");
                    dismissLoadingDialog();
                    clearWalkRouteOverlay();
                    ToastUtil.showToast(R.string.P1_15_W10);
                }, () -> {
                    dismissLoadingDialog();
                });
    }

    private void clearWalkRouteOverlay() {
        if (null != routeOverlay) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
        }
    }

    // =============================================================================================
    // method of helps
    // =============================================================================================
    private HelpDialogFragment mHelpDialog;

    /**
     * Opens the wifi help dialog at most once at a time. Its confirm button retries the slide
     * flow, and its second callback enables that button only while wifi is on. The
     * WifiStateChangedEvent handler keeps that button in step afterwards.
     */
    private void onClickLocationIncorrect() {
        // 如果有弹窗就不用再显示了
        if (null != mHelpDialog && mHelpDialog.isVisible()) {
            return;
        }
        mHelpDialog = HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.fg_open_wifi_to_locate_correct, getString(R.string.bike_station_btn_i_have_opened_wifi), view -> {
            // The reference is cleared before retrying so a later call can open a fresh dialog.
            mHelpDialog = null;
            onSlideView();
        }, () -> {
            if (null != mHelpDialog) {
                mHelpDialog.enableButton(NetworkUtil.isWifiEnabled(getContext()));
            }
        });
    }

    private void doPark(final Order.Item order, final Bike bike, final double latitude, final double longitude, final String stationId) {
        if (null == mMyLocationMarker) {
            // No fix to check: the lock goes out with 0,0 as onSlideView sends it, and the server
            // judges the place.
            processBikeCommand(order, bike, latitude, longitude, stationId);
            return;
        }
        // With a fix, the forbidden-area check runs first and the lock is sent only from the
        // callbacks below.
        showLoadingDialog(this);

        // The check uses the current marker position, not the latitude and longitude arguments,
        // which may be the tolerance circle's center.
        ForbiddenAreasManager.getInstance().inForbiddenAreas(mMyLocationMarker.getPosition().longitude, mMyLocationMarker.getPosition().latitude)
                .subscribe(forbidden -> {
                    dismisLoading();
                    // The slider is restored before any branch so the user can slide again after
                    // closing a dialog.
                    viewSwitcherLock.setDisplayedChild(0);
                    slideView.reset();
                    // Inside a forbidden area only the forbidden-area dialog appears and no lock
                    // is sent.
                    if (forbidden) {
                        processInForbiddenAreas(false, bike);
                        return;
                    }

                    if (validLocationOffsetCircle != null) {
                        //不在禁停区，且落在窗口区内, 直接锁
                        processBikeCommand(order, bike, latitude, longitude, stationId);
                    } else {
                        //不在禁停区-没有落在正常范围内
                        if (BusinessScopeUtil.getInstance().isOutOfScopes(mMyLocationMarker.getPosition())) {
                            //超出服务范围
                            if (null != AppSettings.getInstance().getAppSettings() && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {
                                // Outside the service scope with allowFinishOrderOutofScope set:
                                // the cancel button locks anyway, and OK runs onSlideView again,
                                // which repeats these checks with a newer fix.
                                CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_15_W26))
                                        .setMessage(getString(R.string.P1_15_W27))
                                        .setCancelButton(getString(R.string.P1_15_W28), v -> {
                                            processBikeCommand(order, bike, latitude, longitude, stationId);
                                        })
                                        .setOkButton(getString(R.string.P1_15_W29), v -> onSlideView())
                                        .build();
                                CommonDialog.show(getContext(), dialogParams);
                            } else {
                                // Without that setting, the cancel button calls the service number
                                // and OK retries the slide flow; locking out of scope is not
                                // offered.
                                CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_15_W30))
                                        .setMessage(getString(R.string.P1_15_W31))
                                        .setCancelButton(getString(R.string.P1_15_W32), v -> {
                                            Util.callServiceTel(getContext());
                                        })
                                        .setOkButton(getString(R.string.P1_15_W33), v -> onSlideView())
                                        .build();
                                CommonDialog.show(getContext(), dialogParams);
                            }
                        } else {
                            //非车位内-在正常服务范围内
                            CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_Add_W6))
                                    .setMessage(getString(R.string.P1_0_3_Add_W7))
                                    .setCancelButton(getString(R.string.P1_0_3_Add_W8), v -> {
                                        // Cancel locks with the arguments unchanged, so the lock
                                        // carries whatever station onSlideView found, possibly
                                        // none; OK retries the slide flow.
                                        processBikeCommand(order, bike, latitude, longitude, stationId);
                                    })
                                    .setOkButton(getString(R.string.P1_0_3_Add_W9), v -> onSlideView())
                                    .build();
                            CommonDialog.show(getContext(), dialogParams);
                        }
                    }
                }, throwable -> {
                    // A failed check shows its message as a toast and sends no lock.
                    viewSwitcherLock.setDisplayedChild(0);
                    slideView.reset();
                    dismisLoading();
                    ToastUtil.showToast("forbidden area throwable: " + throwable.getMessage());
                });
    }

    /**
     * Sends the lock command with the coordinates and station that onSlideView picked, then marks
     * the order Completed with the same coordinates. Without a location marker both calls carry 0,0.
     */
    private void processBikeCommand(final Order.Item order, final Bike bike, final double latitude, final double longitude, final String stationId) {
        // Checked again here because the retry dialogs call this method directly.
        if (2 != bike.kind) {
            DebugLog.w("【找停车位-锁车】: 非蓝牙车");
            return;
        }

        showLoadingDialog(getContext());
        // Switches the lock switcher to its second child while the request runs; both callbacks
        // switch back to child 0 and reset the slider.
        viewSwitcherLock.setDisplayedChild(1);

        // An empty station sends id 0; otherwise the name is looked up in mBikeStations for the
        // numeric id.
        ApiClient.requestPostBikeCommand(new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeCode(bike.code)
                .longitude(longitude)
                .latitude(latitude)
                .stationId(TextUtils.isEmpty(stationId) ? 0 : mBikeStations.get(stationId).id)
                .build())
                .flatMap(postSuccessResponse -> {
                    // Completing the order runs only after the lock command succeeded, with the
                    // same coordinates. Its errors are rewrapped as ModifyOrderThrowable so the
                    // error handler can tell a failed completion from a failed lock.
                    DebugLog.i("park bike command succeed");

                    com.renladex.bike.model.request.Order modifyOrder = new com.renladex.bike.model.request.Order();
                    modifyOrder.id = String.valueOf(order.id);
                    modifyOrder.status = OrderStatus.Completed;
                    modifyOrder.longitude = longitude;
                    modifyOrder.latitude = latitude;
                    return ApiClient.requestModifyOrder(BikeStationActivity.this, modifyOrder)
                            .onErrorResumeNext(throwable -> Observable.error(new ModifyOrderThrowable("modify order throwable")));
                })
                .subscribe(modifyOrderSuccessResponse -> {
                    // Success means both the lock and the completion went through; the finish
                    // screen replaces this one.
                    dismisLoading();
                    viewSwitcherLock.setDisplayedChild(0);
                    slideView.reset();
                    BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
                    finish();
                }, throwable -> {
                    DebugLog.i("park bike throwable : " + throwable.getMessage());
                    dismisLoading();
                    viewSwitcherLock.setDisplayedChild(0);
                    slideView.reset();
                    // A client-side error only shows a non-cancelable notice whose OK button has
                    // no action.
                    if (throwable instanceof ClientThrowable) {
                        CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                .setCancelable(false)
                                .setTitle(getString(R.string.P1_2_3_W12))
                                .setMessage(getString(R.string.P1_2_3_W13))
                                .setOkButton(getString(R.string.P1_0_3_W36), null)
                                .build();
                        CommonDialog.show(getContext(), dialogParams);
                    } else if (throwable instanceof ServiceThrowable) {
                        int errorCode = ((ServiceThrowable) throwable).getCode();
                        // Cancel resends the identical command; OK only closes the dialog.
                        if (errorCode == 470) {
                            //关锁失败-重试
                            CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_W28))
                                    .setMessage(getString(R.string.P1_0_3_W29))
                                    .setCancelButton(getString(R.string.P1_0_3_W31), v -> {
                                        processBikeCommand(order, bike, latitude, longitude, stationId);
                                    })
                                    .setOkButton(getString(R.string.P1_0_3_W30), null)
                                    .build();
                            CommonDialog.show(getContext(), dialogParams);
                        } else if (errorCode == 4701) {
                            if (null != AppSettings.getInstance().getAppSettings() && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {
                                CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_15_W26))
                                        .setMessage(getString(R.string.P1_15_W27))
                                        .setCancelButton(getString(R.string.P1_15_W28), v -> {
                                            processBikeCommand(order, bike, latitude, longitude, stationId);
                                        })
                                        .setOkButton(getString(R.string.P1_15_W29), v -> {
                                            onSlideView();
                                        })
                                        .build();
                                CommonDialog.show(getContext(), dialogParams);
                            } else {
                                CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_15_W30))
                                        .setMessage(getString(R.string.P1_15_W31))
                                        .setCancelButton(getString(R.string.P1_15_W32), v -> {
                                            Util.callServiceTel(getContext());
                                        })
                                        .setOkButton(getString(R.string.P1_15_W33), v -> onSlideView())
                                        .build();
                                CommonDialog.show(getContext(), dialogParams);
                            }

                        } else if (errorCode == 4702) {
                            // Same dialog as doPark's outside-a-station branch: cancel locks with
                            // the same arguments, OK retries the slide flow.
                            CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_Add_W6))
                                    .setMessage(getString(R.string.P1_0_3_Add_W7))
                                    .setCancelButton(getString(R.string.P1_0_3_Add_W8), v -> {
                                        processBikeCommand(order, bike, latitude, longitude, stationId);
                                    })
                                    .setOkButton(getString(R.string.P1_0_3_Add_W9), v -> onSlideView())
                                    .build();
                            CommonDialog.show(getContext(), dialogParams);
                        } else if (errorCode == 4703) {
                            // Same forbidden-area dialog as doPark shows.
                            processInForbiddenAreas(BikeManager.getInstance().isBikeTempParking(bike.code), bike);
                        } else {
                            // Any other code shows the server message followed by the code.
                            ToastUtil.showToast(throwable.getMessage() + ":" + errorCode);
                        }
                    }

                    // A separate check from the chain above: this error arises only after the lock
                    // command succeeded, so the bike is flagged as temporarily parked while the
                    // order stays uncompleted.
                    if (throwable instanceof ModifyOrderThrowable) {
                        DebugLog.i("park bike throwable of modify order, change state to temp parking");
                        if (!BikeManager.getInstance().isBikeTempParking(bike.code)) {
                            BikeManager.getInstance().setBikeTempParking(bike.code, true);
                        }
                    }
                });
    }

    /**
     * Shows the same dialog for any arguments: the cancel button calls the service number and OK
     * only closes.
     */
    private void processInForbiddenAreas(boolean tempParking, Bike bike) {
        CommonDialog.Params dialogParams = CommonDialog.paramsBuilder(getContext())
                .setCancelable(true)
                .setTitle(getString(R.string.P1_15_W22))
                .setMessage(getString(R.string.P1_15_W23))
                .setCancelButton(getString(R.string.P1_15_W24), v -> {
                    Util.callServiceTel(getContext());
                })
                .setOkButton(getString(R.string.P1_15_W25), null)
                .build();
        CommonDialog.show(getContext(), dialogParams);
    }

    // =============================================================================================
    // map lifecycle
    // =============================================================================================

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the lifecycle, then reattaches the sensor listener to the current marker, which
        // is null before the first fix.
        mMapView.onResume();
        if (null != mSensorHelper) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor updates and detaches the marker while the screen is not visible.
        mMapView.onPause();

        if (null != mSensorHelper) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the lazily created dialog keeps a showing window from outliving the activity.
        dismissLoadingDialog();
        SDKEventBus.getDefault().unregister(this);
        unregisterEventBus();
        mHandler.removeCallbacksAndMessages(null);
        // onCreate may finish before the map view is created
        if (null != mMapView) {
            mMapView.onDestroy();
        }
        // Cancelling the timer keeps its onFinish from animating views after the activity is gone.
        if (null != mWifiTipsCountDown) {
            mWifiTipsCountDown.cancel();
            mWifiTipsCountDown = null;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view saves its own state into the same bundle it gets back in onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    // =============================================================================================
    // method of events
    // =============================================================================================
    public void onEvent(OrderStateEvent orderStateEvent) {
        Order.Item order = orderStateEvent.order;
        Bike bike = orderStateEvent.bike;
        // Only a Confirmed order with no remaining countdown and an unlocked kind-2 bike restores
        // the slide label; every other event is ignored.
        if (null == order || !OrderStatus.Confirmed.equals(order.status) || order.countdown > 0 || bike == null || bike.isLocked || 2 != bike.kind) {
            return;
        }
        setSlideViewText(getString(R.string.P1_15_W4));
    }

    public void onEvent(LocationChangedEvent event) {
        // A zero latitude or longitude counts as no fix, so points exactly on the equator or the
        // prime meridian are dropped too.
        if (0d == event.latitude || 0d == event.longitude) {
            return;
        }
        // Events before the map callback are dropped; setUpMap replays the intent location once
        // the map exists.
        if (null == mMap) {
            return;
        }

        LLYLatLng location = new LLYLatLng(event.latitude, event.longitude);
        // The accuracy circle's radius is the reported accuracy and follows each fix.
        configMyLocationCircle(location, event.accuracy);
        configMyLocationMarker(location);
        // Forbidden areas are requested only around the first fix; later calls return at once.
        refreshForbiddenAreas();
        mSensorHelper.setCurrentMarker(mMyLocationMarker);

        //用户在停车位范围内
        LLYPolygon mBikeStationPolygon = mBikeStationPolygons.get(mSelectedStationId);
        // Tolerance example with the default 10 m radius. A fix inside the polygon at P places the
        // circle at P. A next fix 6 m outside the polygon and 6 m from P keeps the circle, so the
        // user still counts as arrived. A fix 12 m from P removes it.
        if (!mBikeStationPolygon.contains(location)) {
            if (validLocationOffsetCircle != null
                    && validLocationOffsetCircle.contains(location)) {
                if (null != debugTextView2) {
                    GMapUtil mapUtil = new GMapUtil();
                    debugTextView2.setText("距离上次有效坐标: " + mapUtil.calculateLineDistance(validLocationOffsetCircle.getCenter(), location) + "米");
                }
            } else {
                removeLocationOffsetCircle();

                if (null != debugTextView2) {
                    debugTextView2.setText("没有有效的位置记录");
                }
            }
        } else {
            addLocationOffsetCircle(location);

            if (null != debugTextView2) {
                debugTextView2.setText("距离上次有效坐标: 0米.");
            }
        }

        //更新距离
        BikeStation station = mBikeStations.get(mSelectedStationId);
        // The distance bubble is recomputed on every accepted fix.
        station.makeCenterPoint();
        calculateDistance(station.gLatitude, station.gLongitude);

        //当前没有定位得到，则移动过去
        if (!mHasSuccessfulPosition) {
            // Only the first accepted fix animates the camera to zoom 17 and requests a walking
            // route.
            mHasSuccessfulPosition = true;
            mMap.animateCamera(location, 17);

            calculateWalkRoute(station.gLatitude, station.gLongitude);
        }
    }

    public void onEvent(WifiStateChangedEvent changedEvent) {
        // Only the enabled and disabled states change the help dialog's button; transitional and
        // unknown states are ignored.
        switch (changedEvent.wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                if (null != mHelpDialog) {
                    mHelpDialog.enableButton(true);
                }
                break;
            case WifiManager.WIFI_STATE_DISABLING:
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                if (null != mHelpDialog) {
                    mHelpDialog.enableButton(false);
                }
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                break;
        }
    }

    // =============================================================================================
    // method of event register
    // =============================================================================================
    private void registerEventBus() {
        // greenrobot EventBus throws when a subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // =============================================================================================
    // method of map operations
    // =============================================================================================
    private void setUpMap() {
        // Inside the callback the order matters. Listeners are set first, then the camera goes to
        // the app's last location at zoom 17 and the stations are drawn. Next the intent's station
        // is selected, and last the intent location is replayed as a fix.
        mMapView.getMapAsync(aMap -> {
            mMap = aMap;

            mSensorHelper = new AMapSensorEventHelper(this);
            mSensorHelper.registerSensorListener();

            mMap.setOnMarkerClickListener(mAMapEventListener);
            mMap.setInfoWindowAdapter(mAMapEventListener);
            mMap.setOnInfoWindowClickListener(mAMapEventListener);

            if (null != MainApplication.getApplication().getAppLocation()) {
                LocationInfo currentLocation = MainApplication.getApplication().getAppLocation();
                mMap.moveCamera(new LLYLatLng(currentLocation.getLatitude(), currentLocation.getLongitude(), false), 17);
            }
            drawBikeStations();

            // Must follow drawBikeStations because styling looks up the new markers and polygons
            // by name.
            resetSelectedBikeStation(mSelectedStationId);
            LLYLatLng location = getIntent().getParcelableExtra(INTENT_KEY_LOCATION);
            if (null != location) {
                LocationChangedEvent changedEvent = new LocationChangedEvent();
                changedEvent.latitude = location.latitude;
                changedEvent.longitude = location.longitude;
                // Calling onEvent directly runs the first-fix logic (marker, arrival check,
                // camera, route) with the launcher's position; this event's accuracy is not set
                // here.
                onEvent(changedEvent);
            }
        });
    }

    /**
     * Reuses one circle and only moves it and resizes it to the new accuracy after the first call.
     */
    private void configMyLocationCircle(final LLYLatLng position, final double accuracy) {
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(position);
            mMyLocationCircle.setRadius(accuracy);
        } else {
            mMyLocationCircle = mMap.addMyLocationCircle(position, accuracy);
        }
    }

    /**
     * Reuses one marker, created on the first fix with the my-location bitmap, and only moves it
     * afterwards.
     */
    private void configMyLocationMarker(final LLYLatLng position) {
        if (null != mMyLocationMarker) {
            mMyLocationMarker.setPosition(position);
        } else {
            mMyLocationMarker = mMap.addMyLocationMarker(
                    position,
                    0,
                    BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_my_location)
            );
        }
    }

    /**
     * The radius is fixed at creation: parkingFilteringParameters when settings are loaded and it
     * is positive, else 10. For example, a value of 0 or missing settings gives 10. Later calls
     * only move the center and keep it hidden.
     */
    private void addLocationOffsetCircle(final LLYLatLng position) {
        if (null != validLocationOffsetCircle) {
            validLocationOffsetCircle.setCenter(position);
            validLocationOffsetCircle.setVisible(false);
        } else {
            validLocationOffsetCircle = mMap.addLocationOffsetCircle(position, null != AppSettings.getInstance().getAppSettings() && AppSettings.getInstance().getAppSettings().parkingFilteringParameters > 0 ? AppSettings.getInstance().getAppSettings().parkingFilteringParameters : 10.0F, false);
        }
    }

    /**
     * Removes it from the map and nulls the field, which every caller reads as not arrived.
     */
    private void removeLocationOffsetCircle() {
        if (validLocationOffsetCircle != null) {
            validLocationOffsetCircle.remove();
            validLocationOffsetCircle = null;
        }
    }

    /**
     * Reacts to station marker clicks and renders the selected station's distance bubble;
     * info-window clicks and info contents do nothing.
     */
    private final class AMapEventListener implements LLYMap.OnMarkerClickListener, LLYMap.InfoWindowAdapter, LLYMap.OnInfoWindowClickListener {
        //marker click
        @Override
        public boolean onMarkerClick(LLYMarker marker) {
            // Only markers carrying a BikeStation change the selection; forbidden-area markers
            // carry their area item and are ignored. Both paths return true.
            if (BikeStation.class.isInstance(marker.getObject())) {
                BikeStation station = (BikeStation) marker.getObject();
                displayBikeStationDetails(station);
                resetSelectedBikeStation(station.name);
                return true;
            }
            return true;
        }

        @Override
        public void onInfoWindowClick(LLYMarker marker) {

        }

        @Override
        public View getInfoWindow(LLYMarker marker) {
            // Only the selected station gets a view, inflated fresh on every call; other markers
            // get null.
            if (BikeStation.class.isInstance(marker.getObject())) {
                BikeStation station = (BikeStation) marker.getObject();

                if (station.name.equals(mSelectedStationId)) {
                    View view = getLayoutInflater().inflate(R.layout.info_window_bike_station_distance, null);
                    renderDistanceInfoWindow(station, view);
                    DebugLog.e("getInfoWindow()");
                    return view;
                }
            }
            return null;
        }

        @Override
        public View getInfoContents(LLYMarker marker) {
            return null;
        }

        /**
         * Shows the distance truncated to whole units, e.g. 87.6 becomes 87. With the tolerance
         * circle the background is cleared, every child hidden and only llArrival shown, and the
         * tip under the map is hidden. Otherwise this is reversed. Because calculateDistance turns
         * this view into the marker icon, the marker shows an arrival badge or a distance bubble.
         */
        private void renderDistanceInfoWindow(BikeStation station, View infoWindowDetailsLayout) {
            TextView tvDistance = (TextView) infoWindowDetailsLayout.findViewById(R.id.tv_distance);
            ((TextView) infoWindowDetailsLayout.findViewById(R.id.tv_distanceUnit)).setText(R.string.All_W12);
            ((TextView) infoWindowDetailsLayout.findViewById(R.id.tvTips)).setText(R.string.P1_15_W3);
            tvDistance.setText(String.valueOf((int) distanceToSelectedBikeStation));

            if (null != debugTextView) {
                debugTextView.setText("真实距离: " + String.valueOf(distanceToSelectedBikeStation) + "米");
            }

            if (null != validLocationOffsetCircle) {
                infoWindowDetailsLayout.setBackgroundResource(0);
                ViewUtil.hideAllChildrenViews((ViewGroup) infoWindowDetailsLayout);
                infoWindowDetailsLayout.findViewById(R.id.llArrival).setVisibility(View.VISIBLE);
                mTVNotReachTip.setVisibility(View.GONE);
            } else {
                infoWindowDetailsLayout.setBackgroundResource(R.drawable.bg_bike_station_distance);
                ViewUtil.showAllChildrenViews((ViewGroup) infoWindowDetailsLayout);
                infoWindowDetailsLayout.findViewById(R.id.llArrival).setVisibility(View.GONE);
                mTVNotReachTip.setVisibility(View.VISIBLE);
            }
        }
    }


    // =============================================================================================
    // methods of wifi tips
    // =============================================================================================
    private WifiTipsCountDown mWifiTipsCountDown;

    // WIFI 提示 5 秒后消失
    private final class WifiTipsCountDown extends CountDownTimer {

        public WifiTipsCountDown() {
            // Runs 5000 ms with 500 ms ticks that do nothing; only onFinish matters.
            super(5000, 500);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            hideWifiTips();
        }
    }

    private void showWifiTips() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_enter);
        mTVWifiTips.startAnimation(animation);
        mTVWifiTips.setVisibility(View.VISIBLE);

        // A timer is started only if none is running, so repeated calls do not extend the five
        // seconds.
        if (null == mWifiTipsCountDown) {
            mWifiTipsCountDown = new WifiTipsCountDown();
            mWifiTipsCountDown.start();
        }
    }

    private void hideWifiTips() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_exit);
        mTVWifiTips.startAnimation(animation);
        mTVWifiTips.setVisibility(View.GONE);

        // Cancelling and nulling lets the next showWifiTips start a fresh countdown.
        if (null != mWifiTipsCountDown) {
            mWifiTipsCountDown.cancel();
            mWifiTipsCountDown = null;
        }
    }

    // 用做调试定位精度问题
    private TextView debugTextView;
    private TextView debugTextView2;
    private LLYCircle debugValidLocationOffsetCircleCenter;

    /**
     * Runs once per activity, after a fix exists, and draws the response around that fix; errors
     * leave the map without forbidden areas.
     */
    private void refreshForbiddenAreas() {
        if (showedForbiddenAreas) {
            return;
        }
        if (mMyLocationMarker == null || mMyLocationMarker.getPosition() == null) {
            return;
        }
        showedForbiddenAreas = true;

        ForbiddenAreasManager.getInstance().requestForbiddenAreas(false, mMyLocationMarker.getPosition().longitude, mMyLocationMarker.getPosition().latitude)
                .subscribe(forbiddenAreas -> {
                    forbiddenAreasResponse = forbiddenAreas;
                    drawForbidden();
                }, throwable -> {
                    // 请求失败时不显示禁停区
                });
    }

    private void drawForbidden() {
        // A response without data leaves the current drawing; an empty item list clears it.
        if (null == forbiddenAreasResponse || null == forbiddenAreasResponse.data) {
            return;
        }

        if (ListUtil.isEmpty(forbiddenAreasResponse.data.items)) {
            clearForbidden();
            return;
        }

        clearForbidden();

        for (ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem item : forbiddenAreasResponse.data.items) {
            // One-element array used as an out-parameter through which createForbiddenAreaPolygon
            // returns the area's center.
            LLYLatLng[] center = new LLYLatLng[1];
            LLYPolygon polygon = createForbiddenAreaPolygon(item, center);
            if (null != polygon) {
                forbiddenAreaList.add(polygon);
            }

            // The marker goes at the center even when no polygon was returned, as long as a center
            // was set.
            if (center[0] != null) {
                LLYMarker marker = createForbiddenMarker(center[0], item);
                forbiddenMarkers.add(marker);
            }
        }
    }


    private void clearForbidden() {
        clearForbiddenAreas();
        clearForbiddenMarkers();
    }

    /**
     * Polygons and dashed outlines are hidden, not removed from the map, and then dropped from the
     * lists; markers, by contrast, are removed.
     */
    private void clearForbiddenAreas() {
        if (!ListUtil.isEmpty(forbiddenAreaList)) {
            for (LLYPolygon polygon : forbiddenAreaList) {
                polygon.setVisible(false);
            }
            forbiddenAreaList.clear();
        }

        if (forbiddenAreaUseDottedLine && !ListUtil.isEmpty(forbiddenAreaPolylineList)) {
            for (LLYPolyline polyline : forbiddenAreaPolylineList) {
                polyline.setVisible(false);
            }
            forbiddenAreaPolylineList.clear();
        }
    }

    private void clearForbiddenMarkers() {
        if (!ListUtil.isEmpty(forbiddenMarkers)) {
            for (LLYMarker marker : forbiddenMarkers) {
                marker.remove();
            }
            forbiddenMarkers.clear();
        }
    }

    /**
     * Returns null without a map, area or points. The center is the middle of the bounding box.
     * For example, points (lat 1, lng 10), (3, 14) and (2, 11) give bounds lat 1..3, lng 10..14
     * and center (2, 12).
     */
    private LLYPolygon createForbiddenAreaPolygon(ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem area, LLYLatLng[] center) {
        if (null == mMap) {
            return null;
        }
        if (null == area) {
            return null;
        }
        if (null == area.points) {
            return null;
        }

        List<LLYLatLng> latLngs = new ArrayList<>();
        GLatLngBoundsBuilder builder = new GLatLngBoundsBuilder();
        for (int i = 0; i < area.points.length; i++) {
            double latitude = area.points[i].latitude;
            double longitude = area.points[i].longitude;
            LLYLatLng LLYLatLng = new LLYLatLng(latitude, longitude, false);
            latLngs.add(LLYLatLng);

            builder.include(LLYLatLng);
        }
        LatLngBounds bounds = builder.build();
        if (null != bounds && center != null && center.length >= 1) {
            double lngCenter = (bounds.northeast.longitude + bounds.southwest.longitude) / 2;
            double latCenter = (bounds.northeast.latitude + bounds.southwest.latitude) / 2;
            center[0] = new LLYLatLng(latCenter, lngCenter);
        }

        if (forbiddenAreaUseDottedLine && !ListUtil.isEmpty(latLngs)) {
            // Appending the first point closes the dashed ring; the same list then goes to the
            // polygon, so it also receives the closing point.
            latLngs.add(latLngs.get(0));
            LLYPolyline polyline = mMap.addForbiddenAreaUseDottedLine(latLngs);
            forbiddenAreaPolylineList.add(polyline);
        }

        return mMap.addForbiddenAreaPolygon(latLngs, true);
    }

    /**
     * The attached area item keeps onMarkerClick from treating this marker as a station.
     */
    private LLYMarker createForbiddenMarker(LLYLatLng center, ForbiddenAreasResponse.ForbiddenAreasData.ForbiddenAreaItem area) {
        LLYMarker marker = mMap.addForbiddenAreaMarker(center);
        marker.setObject(area);

        return marker;
    }
}
