/*
 * Map surface the app draws on: camera moves, markers, dotted lines, polygons and circles, plus
 * listener hooks, all in LLYLatLng coordinates. Each add method returns a handle (LLYMarker,
 * LLYPolyline, LLYPolygon or LLYCircle) that the caller keeps in order to change or remove the
 * drawn item later. The listener interfaces are nested here and report in the same LLY types, so
 * the underlying map object is reachable only through getMap.
 */
package com.renladex.bike.map;

import android.graphics.Bitmap;
import android.view.View;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;

import java.util.List;

public interface LLYMap {
    // camera 缩放
    void setOnCameraChangeListener(OnCameraChangeListener listener);

    void moveCamera(float zoom);

    void animateCamera(float zoom, float tile);

    // camera 移动
    void moveCamera(LLYLatLng latLng);

    void moveCamera(LLYLatLng latLng, float zoom);

    void moveCamera(LatLngBoundsBuilder boundsBuilder, int padding);

    void animateCamera(LLYLatLng latLng, float zoom);

    // marker
    LLYMarker addMyLocationMarker(LLYLatLng position, int rotateAngle, Bitmap icon);


    LLYMarker addMyLocationMarker(LLYLatLng position);

    LLYMarker addForbiddenAreaMarker(LLYLatLng position);

    LLYMarker addOutOfAreaMarker(LLYLatLng position);

    LLYMarker addWalkStartMarker(LLYLatLng position);

    LLYMarker addStationInfoMarker(BikeStation bikeStation,LLYLatLng position);

    /**
     * Returns the bike-specific marker, so its icon can later be set from a Bike object.
     */
    LLYBikeMarker addBikeMarker(Bike bike);

    /**
     * Returns the station-specific marker, so its icon can later be set from a BikeStation object.
     */
    LLYBikeStationMarker addBikeStationMarker(BikeStation bikeStation, boolean vectorFloat);

    // polyline
    LLYPolyline addForbiddenAreaUseDottedLine(List<LLYLatLng> polylines);

    LLYPolyline addRideAreaUseDottedLine(List<LLYLatLng> polylines);

    // polygon
    LLYPolygon addRideAreaPolygon(List<LLYLatLng> polygons,boolean isRideArea, boolean showRide);

    LLYPolygon addForbiddenAreaPolygon(List<LLYLatLng> polygons,boolean isForbiddenArea);

    // cycle
    LLYCircle addMyLocationCircle(LLYLatLng center, double radius);

    LLYCircle addLocationOffsetCircle(LLYLatLng center, float radius, boolean isValid);

    LLYCircle addLocationOffsetCircleDebug(LLYLatLng center);

    // 地图显示范围
    void visibleRegion();

    void setOnMarkerClickListener(OnMarkerClickListener listener);

    void setOnMapClickListener(OnMapClickListener listener);

    void setOnMarkerDragListener(OnMarkerDragListener listener);

    void setInfoWindowAdapter(InfoWindowAdapter adapter);

    void setOnInfoWindowClickListener(OnInfoWindowClickListener listener);

    /**
     * Typed as Object, so code that needs the underlying map has to cast it to the concrete type.
     */
    Object getMap();

    void init();

    interface OnCameraChangeListener {
        /**
         * Camera-move reason codes 1 to 3, declared beside onCameraMoveStarted, whose argument is
         * a plain int.
         */
        int REASON_GESTURE = 1;

        int REASON_API_ANIMATION = 2;

        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int i);

        void onCameraMove();

        void onCameraMoveFinish(LLYCameraPosition llyCameraPosition);

        void onCameraMoveCanceled();
    }

    interface OnMarkerClickListener {
        boolean onMarkerClick(LLYMarker marker);
    }

    interface OnMapClickListener {
        void onMapClick(LLYLatLng latLng);
    }

    interface OnMarkerDragListener {
        void onMarkerDragStart(LLYMarker marker);

        void onMarkerDrag(LLYMarker marker);

        void onMarkerDragEnd(LLYMarker marker);
    }

    interface InfoWindowAdapter {
        View getInfoWindow(LLYMarker marker);

        View getInfoContents(LLYMarker marker);
    }

    interface OnInfoWindowClickListener {

        void onInfoWindowClick(LLYMarker marker);
    }

    void setPointToCenter(int x, int y);

    /**
     * 获取屏幕的地图上显示是中间点
     */
    LLYLatLng getCameraPositionTarget();

    /**
     * 创建polygon
     */
    LLYPolygon createPolygon(LLYLatLng[] polygonOptions);

    LLYPolygon createBikeStationPolygon(BikeStation station);
}
