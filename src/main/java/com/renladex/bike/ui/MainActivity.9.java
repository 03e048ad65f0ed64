package com.renladex.bike.ui;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.gmap.GWalkRouteOverlay;
import com.renladex.bike.map.LLYAddress;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYCameraPosition;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LLYWalkPath;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import rx.Subscriber;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private static MainActivity instance;
    private LLYMap llyMap;
    private LLYMapUtil llyMapUtil;
    private float mCurrentZoomLevel;
    private boolean mIsNearbyBikeDataDirty;
    private LLYMarker mMyLocationMarker;
    @Nullable
    public LatLngAddress mMyLocationPoint;
    private LLYBikeMarker mOrderedBikeMarker;
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    @Nullable
    public LatLngAddress mWalkEndPoint;
    private LLYMarker mWalkStartMarker;
    @Nullable
    public LatLngAddress mWalkStartPoint;
    private boolean topUseBikeViewClosed;
    private LLYRouteOverlay walkRouteOverlay;
    private boolean mShouldEmptyFillColor = false;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean mHasSuccessfulPosition = false;
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private boolean mActionByClickRideArea = false;

    /**
     * This single listener handles camera, marker, info window and map click events for the home
     * map. Its state, such as the last camera position and the last clicked bike, lives here and
     * not in the activity.
     */
    private final class AMapEventListener
            implements LLYMap.OnMarkerClickListener,
            LLYMap.OnMarkerDragListener,
            LLYMap.OnCameraChangeListener,
            LLYMap.OnMapClickListener,
            LLYMap.InfoWindowAdapter,
            LLYMap.OnInfoWindowClickListener {

        // 地图当前参数
        private LLYCameraPosition lastCameraPosition;
        private View mRideAreaInfoView;

        //未使用
        @Override
        public void onCameraMoveStarted(int reason) {
        }

        // 用户移动地图时调用此方法
        @Override
        public void onCameraMove() {
            // This marks the move as a user action and cancels the ride area click state, so a
            // later long move refreshes nearby bikes again.
            actionByUser = true;
            mActionByClickRideArea = false;
        }

        @Override
        public void onCameraMoveFinish(LLYCameraPosition cameraPosition) {

            final LLYLatLng position = cameraPosition.getTarget();

            //放大缩小是是否更新骑行区域
            DebugLog.i("onCameraChangeFinish camera zoom from : " + mCurrentZoomLevel);
            DebugLog.i("onCameraChangeFinish camera zoom to: " + cameraPosition.getZoom());
            // A zoom change is detected with a small tolerance because float zoom values from the
            // map may differ slightly. The first zoom change only arms mShouldEmptyFillColor, and
            // every later one empties the ride area fill color.
            if (Math.abs(mCurrentZoomLevel - cameraPosition.getZoom()) > 0.0000001) {
                if (mShouldEmptyFillColor) {
                    emptyRideAreaFillColor();
                }
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.getZoom();

            //计算moveDistance
            final double movedDistance = lastCameraPosition == null ? 501
                    : llyMapUtil.calculateLineDistance(cameraPosition.getTarget(), lastCameraPosition.getTarget());
            // Saved only after the distance is measured, so each distance runs from the previous
            // camera stop. With no previous stop the distance is taken as 501 m, just over the 500
            // m threshold, so the first stop counts as a long enough move.
            lastCameraPosition = cameraPosition;

            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + position
                    + ", moved distanceByBike " + movedDistance + "m.");

            // Returning here skips every refresh below, and the dirty flag records that the nearby
            // bike data is stale.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                // 如果已有路线规划形成(用户已知晓车辆位置), 不刷新车辆
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
                return;
            }

            //如果在骑车中的话
            if(isBikeRiding() && mMyLocationPoint != null){

                if(actionByUser){
                    DebugLog.i("------------>骑行中，滑动了地图");
                    followingMode = false;

                    if(movedDistance > 500){

                        DebugLog.i("------------>骑行中，滑动了地图，并超过500m");

                        //最优停车位
                        requestGetBikeStations(true, position, false, null);
                    }

                } else {
                    DebugLog.i("------------>骑行中，没滑动地图");
                }

            }

            // This check runs after the riding branch, so while riding a long user pan still
            // requests stations before returning here.
            if (BikeManager.getInstance().getCurOrder() != null) {
                DebugLog.v("当前有订单, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
                return;
            }

            // 移动距离超过500m
            if (movedDistance > 500) {
                DebugLog.i("**************** request nearby bikes:" + movedDistance);
                if (mHasSuccessfulPosition) {
                    // Station mode never refreshes while riding, because the riding branch above
                    // already requests stations. Bike mode is skipped while the last move came
                    // from a ride area click.
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !mActionByClickRideArea) {
                        requestNearbyBikes(position.latitude, position.longitude, true);
                    }
                    else if (mTopCheckType == EnmTopCheckType.ENM_STATION && !isBikeRiding()) {
                        setLoadingIconStatus(true);
                        requestGetBikeStations(true, position, false, () -> setLoadingIconStatus(false));
                    }
                }
            }
            else {
                DebugLog.v("移动距离过小, 不刷新车辆");
            }
        }

        @Override
        public void onInfoWindowClick(LLYMarker marker) {
            // Only the ordered bike's info window opens the parking photo screen, and only when
            // that marker carries a Bike.
            if (!marker.equals(mOrderedBikeMarker)) {
                return;
            }

            if (!Bike.class.isInstance(marker.getObject())) {
                return;
            }

            BikeParkingPhotoActivity.launchFrom(getContext(), (Bike) marker.getObject());
        }

        private Bike previousClickedBike;

        private void onBikeMarkerClicked(LLYMarker marker) {


            Bike data = (Bike) marker.getObject();


            // 同一辆车重复点击时不再处理
            if (marker.equals(mOrderedBikeMarker) || previousClickedBike == null
                    || !previousClickedBike.code.equals(data.code)) {

                // The ordered bike marker is always handled. Other markers are handled only when
                // their code differs from the last clicked bike. A failed route search clears
                // previousClickedBike, so the same bike can be tried again.
                previousClickedBike = data;
                BikeManager.getInstance().setBikePrice(data.code, data.price);
                final LLYLatLng position = marker.getPosition();
                // The address starts empty and is filled from the walk path result in
                // onWalkRouteSearched.
                mWalkEndPoint = LatLngAddress.newInstance(position, "");

                mTopUseBikeView.getTopViewAddressView()
                        .setBikeCode(data.code);


                // A route is requested only when both ends are known. The start marker is
                // configured even without a route.
                if(mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null
                        && mWalkEndPoint != null && mWalkEndPoint.getLatLng() != null){
                    calculateWalkRoute(mMyLocationPoint.getLatLng(), mWalkEndPoint.getLatLng());
                }
                configWalkStartMarker(true);


                checkAroundBike(data);
            }
        }

        private void onOutOfRideAreaMarkerClicked(LLYMarker marker) {
            TextImageDialog.Params params = TextImageDialog.paramsBuilder(getContext())
                    .setTitle(R.string.P1_0_3_Add_W44)
                    .setMessage(R.string.P1_0_3_Add_W45)
                    .setImageId(R.drawable.fg_out_of_ride_area, null)
                    .setLeftButton(R.string.P1_0_3_Add_W46, null)
                    .setRightButton(R.string.P1_0_3_Add_W47, view -> refreshRideArea(true))
                    .setShowClose(true)
                    .build();
            TextImageDialog.show(getContext(), params);
        }

        private void calculateWalkRoute(LLYLatLng startPoint, LLYLatLng endPoint) {
            showLoadingDialog(getContext());
            // On failure, the loading dialog, the old route and the clicked bike are all cleared,
            // so a repeat click is not ignored.
            MapServicesClient.calculateWalkRoute(startPoint, endPoint).subscribe(this::onWalkRouteSearched, e -> {
                dismisLoading();
                clearWalkRouteOverlay();
                clearPreviousClickedBike();
                ToastUtil.showToast(getString(R.string.Auth_W6));
            });
        }

        public void clearPreviousClickedBike() {
            previousClickedBike = null;
        }

        private void onWalkRouteSearched(LLYWalkPath path) {
            dismisLoading();
            clearWalkRouteOverlay();

            // A path with no steps is treated the same as a failed search.
            if (path == null || ListUtil.isEmpty(path.steps)) {
                clearPreviousClickedBike();
                ToastUtil.showToast(getString(R.string.Auth_W6));
                return;
            }

            // 结束地址
            mWalkEndPoint.setAddress(path.endAddress);
            mTopUseBikeView.getTopViewAddressView().setBikeLocation(mWalkEndPoint);

            // gen & show route
            walkRouteOverlay = new GWalkRouteOverlay(getContext(), llyMap,
                    path, path.start, path.end);
            walkRouteOverlay.addToMap();

            // set walk distance & time & driver price
            int distance = (int) path.distance;
            // Both casts truncate. time / 60 below uses integer division, so 150 gives 2 and 59
            // gives 0.
            int time = (int) path.duration;
            DebugLog.d(distance + "," + time);

            BikeManager manager = BikeManager.getInstance();
            // This relies on previousClickedBike having been set by onBikeMarkerClicked before the
            // route was requested.
            double driverPrice = manager.getBikeUnitPrice(previousClickedBike.code);
            int driverUnitTime = manager.getBikeUnitInterval(previousClickedBike.code);

            // driver message
            mTopUseBikeView.getTopBikeInfoView()
                    .getTopViewDriveMessageView()
                    .setDriveMessage(driverPrice,
                            distance,
                            time / 60,
                            driverUnitTime);

            // The panel state is refreshed with the bike whose route is now shown.
            manager.refresh(manager.getCurOrder(), previousClickedBike);

            mTopUseBikeView.startBike();
            topUseBikeViewClosed = false;
            setUnlockButtonVisibilityByState();

        }

        @Override
        public void onMarkerDragEnd(LLYMarker marker) {

            // Only the walk start marker is draggable in a way that matters here.
            if (!marker.equals(mWalkStartMarker)) {
                return;
            }
            final LLYLatLng position = marker.getPosition();

            //start point needs to be relocated
            DebugLog.d("onMarkerDragEnd called, marker.getPosition() = " + position);
            MapServicesClient.geocodeAddressFromLocationObservable(position)
                    .subscribe(new Subscriber<LLYAddress>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismisLoading();
                            ToastUtil.showToast(R.string.cannot_analysis_start_location);
                        }

                        @Override
                        public void onNext(LLYAddress addr) {
                            mWalkStartPoint = LatLngAddress.newInstance(position, addr.address);
                            // The route is recalculated from the dragged position only when a
                            // route is already on the map. Otherwise just the start address is
                            // updated.
                            if(walkRouteOverlay != null){
                                calculateWalkRoute(position, mWalkEndPoint.getLatLng());
                            }
                        }
                    });
        }

        @Override
        public void onMarkerDragStart(LLYMarker marker) {

            if (!marker.equals(mWalkStartMarker)) {
                return;
            }

            final LLYLatLng position = marker.getPosition();
            DebugLog.v("onMarkerDragStart called, marker.getPosition() = " + position);
        }

        @Override
        public void onMarkerDrag(LLYMarker marker) {
            if (!marker.equals(mWalkStartMarker)) {
                return;
            }
        }

        @Override
        public View getInfoContents(LLYMarker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(LLYMarker marker) {
            // The ordered bike marker shows a photo window, and the user's location marker shows
            // the out-of-ride-area window. Returning null leaves other markers to the map's
            // default.
            if (marker.equals(mOrderedBikeMarker)) {
                View inflate = getLayoutInflater()
                        .inflate(R.layout.map_info_window_bike_photo, null);
                renderOrderedBikeInfoWindow(marker, inflate);
                return inflate;
            } else if (marker.equals(mMyLocationMarker)) {
                View inflate = getRideAreaInfoView();
                renderOutOfRideAreaInfoWindow(marker, inflate);
                return inflate;
            } else {
                return null;
            }
        }

        @Override
        public void onCameraMoveCanceled() {

        }

        /**
         * This view is inflated once and reused, so its running animation survives repeated
         * getInfoWindow calls.
         */
        private View getRideAreaInfoView() {
            if (mRideAreaInfoView != null) {
                return mRideAreaInfoView;
            }
            mRideAreaInfoView = getLayoutInflater()
                    .inflate(R.layout.map_info_window_out_of_ride_area, null);
            return mRideAreaInfoView;
        }

        public void renderOrderedBikeInfoWindow(LLYMarker marker, View view) {
            // When the marker object is not a Bike, a null URL is passed to the image loader.
            final String photoUrl = Bike.class.isInstance(marker.getObject()) ? ((Bike) marker.getObject()).photoUrl : null;
            ImageLoader.displayImage((SimpleDraweeView) view.findViewById(R.id.drawee_view), photoUrl);
        }

        public void renderOutOfRideAreaInfoWindow(LLYMarker marker, View view) {
            if (view == null) {
                return;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.ivOutOfArea);
            AnimationDrawable outOfRideAreaDrawable = (AnimationDrawable) imageView.getBackground();
            // An animation that is already running is left alone, so it does not restart each time
            // the window is rendered.
            if (outOfRideAreaDrawable != null && outOfRideAreaDrawable.isRunning()) {
                return;
            }
            outOfRideAreaDrawable = (AnimationDrawable) getResources()
                    .getDrawable(R.drawable.home_out_of_ride_area_drawable);
            if (outOfRideAreaDrawable == null) {
                return;
            }
            imageView.setBackground(outOfRideAreaDrawable);
            if (!outOfRideAreaDrawable.isRunning()) {
                outOfRideAreaDrawable.start();
            }
        }

    }

    /**
     * This sets what the home map refreshes after a long move: nearby bikes or bike stations.
     */
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

}
