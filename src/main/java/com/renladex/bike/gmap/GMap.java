/*
 * Adapts a Google Maps `GoogleMap` to the app's `LLYMap` interface, so callers never touch Google
 * types directly. Each drawing method turns `LLYLatLng` points and model objects into Google
 * options, adds them to the map and wraps the returned Google object in a matching wrapper
 * (`GMarker`, `BikeMarker`, `GCircle`, `GPolyline`, `GPolygon`). The listener setters work the
 * other way: they install Google callbacks that wrap each Google object in an LLY type before
 * passing it to the caller, and a null listener clears the Google side. The `context` and
 * `googleMap` fields are shared by all methods: `context` supplies drawables, colours, dimensions
 * and strings, and every add or camera call goes to `googleMap`. The constructor runs `init` at
 * once, so the UI settings are in place before any other call.
 */
package com.renladex.bike.gmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.NumericUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Z-indexes set here order the layers from the bottom up: location, area and out-of-area markers
 * and circles at 0, bike and station markers at 1, the station info bubble at 2, and the walk
 * start marker at 3.
 */
public class GMap implements LLYMap {

    /**
     * Used for resource lookups and layout inflation in almost every add method, so it must stay
     * valid for as long as this object draws.
     */
    private Context context;
    private GoogleMap googleMap;

    /**
     * `googleMap` must be non-null here, because `init` dereferences it straight away.
     */
    public GMap(Context context, GoogleMap googleMap) {
        this.context = context;
        this.googleMap = googleMap;

        init();
    }

    private Context getContext() {
        return context;
    }

    @Override
    public Object getMap() {
        return googleMap;
    }

    @Override
    public void init() {
        // Only the listed controls and the rotate and tilt gestures are switched off. Zoom and
        // scroll gestures are not touched here.
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//设置显示默认缩放控件
        uiSettings.setRotateGesturesEnabled(false);//设置是否支持旋转手势
        uiSettings.setTiltGesturesEnabled(false);//是否支持倾斜手势
        uiSettings.setMyLocationButtonEnabled(false);//设置显示定位按钮 是否显示定位按钮
        uiSettings.setCompassEnabled(false);//是否支持罗盘手势 设置指南针
        uiSettings.setMapToolbarEnabled(false);//是否显示地图工具栏

    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public void moveCamera(float distance) {
        // Applies a fixed zoom step of 0.01 levels at once, without animation.
        googleMap.moveCamera(CameraUpdateFactory.zoomBy(0.01f));
    }

    @Override
    public void moveCamera(LLYLatLng latLng, float zoom) {
        // Jumps to the target at once. The `animateCamera` overload with the same arguments moves
        // there smoothly instead.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude),
                zoom));
    }

    @Override
    public void moveCamera(LLYLatLng latlng) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latlng.latitude, latlng.longitude)));
    }

    @Override
    public void moveCamera(LatLngBoundsBuilder latLngBounds, int padding) {
        // The cast means only `GLatLngBoundsBuilder` instances are accepted; any other builder
        // type throws `ClassCastException`. The padding is in pixels on each side, and the Maps
        // SDK needs the map to be laid out before this form of `newLatLngBounds` is used.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(((GLatLngBoundsBuilder) latLngBounds).build(),padding));
    }

    @Override
    public void animateCamera(LLYLatLng latLng, float zoom) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude),
                zoom));
    }

    @Override
    public void animateCamera(float xPixel, float yPixel) {
        // Scrolls by screen pixels. In the Maps API, positive x moves the camera right and
        // positive y moves it down.
        googleMap.animateCamera(CameraUpdateFactory.scrollBy(xPixel, yPixel));
    }

    @Override
    public LLYLatLng getCameraPositionTarget() {
        // Returns null when there is no camera position, so callers must handle a null target.
        if (googleMap.getCameraPosition() != null) {
            LatLng latLng = googleMap.getCameraPosition().target;
            return new LLYLatLng(latLng.latitude, latLng.longitude);
        }
        return null;
    }

    @Override
    public LLYBikeMarker addBikeMarker(Bike bike) {
        // A bike whose `kind` is 2 gets the bluetooth icon; any other kind gets the normal icon.
        // The icon bitmap is decoded again on every call. The marker sits at z 1, above location
        // markers and below the station bubble.
        MarkerOptions markerOptions = new MarkerOptions()
                .title("bikeId = " + bike.id)
                .snippet("bkeCode = " + bike.code)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                        bike.kind == 2 ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal)))
                .position(new LatLng(bike.latitude, bike.longitude))
                .zIndex(1f);
        Marker marker = googleMap.addMarker(markerOptions);
        return new BikeMarker(marker);
    }

    @Override
    public LLYBikeStationMarker addBikeStationMarker(BikeStation station, boolean visible) {
        // Stations are placed with the `gLatitude`/`gLongitude` fields, the same pair the info
        // bubble below uses.
        LatLng latLng = new LatLng(station.gLatitude, station.gLongitude);
        // The `visible` flag lets callers add station markers hidden and show them later through
        // the wrapper.
        MarkerOptions markerOptions = new MarkerOptions()
                .title(station.name)
                .snippet("totalSpaces = " + station.totalSpaces)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.map_marker_bike_station_normal)))
                .position(latLng)
                .zIndex(1f)
                .visible(visible)
        ;
        Marker marker = googleMap.addMarker(markerOptions);
        return new BikeStationMarker(marker);
    }

    @Override
    public LLYMarker addStationInfoMarker(BikeStation station, LLYLatLng myLocation) {
        // 停车位marker
        View stationWindowView = LayoutInflater.from(context).inflate(R.layout.map_info_window_station, null);
        TextView tvDistance = (TextView) stationWindowView.findViewById(R.id.tvDistance);
        // Stays empty when `myLocation` is null, so the distance line shows blank instead of
        // failing.
        String distanceContent = "";
        if (myLocation != null) {
            // `SphericalUtil` returns the great-circle distance in metres.
            double leftDistance = SphericalUtil.computeDistanceBetween(new LatLng(myLocation.latitude, myLocation.longitude), new LatLng(station.gLatitude, station.gLongitude));
            DebugLog.d("距离停车位：" + leftDistance);
            // Under 1000 m the value is shown in metres with the `All_W12` unit. Otherwise it is
            // divided by 1000, so for example 1530 m becomes 1.53, which is formatted and shown
            // with the `All_W13` unit.
            if (leftDistance < 1000) {
                String meter = NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleWithNoTrailZero(leftDistance));
                // The template's `{0}` is replaced by the number, and the text of the
                // `LengthUnitKey` string inside it is replaced by the unit string.
                distanceContent = context.getString(R.string.P1_0_W10).replace("{0}", meter)
                        .replace(context.getString(R.string.LengthUnitKey), context.getResources().getString(R.string.All_W12));
            } else {
                String kiloMeter = NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleWithOneTrailZero(leftDistance / 1000));
                distanceContent = context.getString(R.string.P1_0_W10).replace("{0}", kiloMeter)
                        .replace(context.getString(R.string.LengthUnitKey), context.getResources().getString(R.string.All_W13));
            }
        }
        tvDistance.setText(distanceContent);
        TextView tvTitle = (TextView) stationWindowView.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.P1_0_W6);
        TextView tvAddress = (TextView) stationWindowView.findViewById(R.id.tvAddress);
        tvAddress.setText(context.getString(R.string.P1_0_W11).replace("{0}", station.name));
        // The bitmap is a snapshot, so changing `stationWindowView` after this line does not
        // change the marker; a new marker has to be added instead.
        BitmapDescriptor stationBitmap = BitmapDescriptorFactory.fromBitmap(BitmapUtil.getBitmapFromView(stationWindowView));
        MarkerOptions stationMarkerOptions = new MarkerOptions()
                .icon(stationBitmap)
                .anchor(0.5f, 1.23f)
                .zIndex(2f)
                .position(new LatLng(station.gLatitude, station.gLongitude));
        Marker stationMarker = googleMap.addMarker(stationMarkerOptions);
        return new GMarker(stationMarker);
    }

    @Override
    public LLYMarker addWalkStartMarker(LLYLatLng latLng) {
        // The start marker uses z 3, the highest value in this class, so it is drawn above the
        // other markers added here. It cannot be dragged.
        MarkerOptions startMarkerMarkerOptions = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.map_start_point)))
                .position(new LatLng(latLng.latitude, latLng.longitude))
                .zIndex(3f)
                .draggable(false)
                ;
        Marker marker = googleMap.addMarker(startMarkerMarkerOptions);
        return new GMarker(marker);
    }

    @Override
    public LLYMarker addMyLocationMarker(LLYLatLng latLng) {
       // Delegates to the overload with the locked GPS drawable. The offset taken from the
       // out-of-ride-area dimension only matters there as zero or non-zero.
       return addMyLocationMarker(latLng, DimenUtil.dpToPx(context,context.getResources().getDimension(R.dimen.out_of_ride_area_margin_my_location)),BitmapFactory.decodeResource(context.getResources(),
               R.drawable.amap_navi_map_gps_locked));
    }

    @Override
    public LLYMarker addMyLocationMarker(LLYLatLng latLng, int disOffsetY, Bitmap bitmap) {
        // The centre anchor places the middle of the icon on the location, not its bottom edge.
        MarkerOptions currentMarkerOptions = new MarkerOptions()
                .title("me")
                .snippet("me")
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f);
        // Any non-zero offset applies the same fixed info-window anchor; the offset's size is not
        // used.
        if (disOffsetY != 0) {
            currentMarkerOptions.infoWindowAnchor(0.6f, -0.03f);
        }
        // z 0 keeps the location marker under bike and station markers where they overlap.
        currentMarkerOptions.zIndex(0f).position(new LatLng(latLng.latitude, latLng.longitude));
        Marker currentMarker = googleMap.addMarker(currentMarkerOptions);
        return new GMarker(currentMarker);
    }

    @Override
    public LLYMarker addOutOfAreaMarker(LLYLatLng latLng) {
        // No anchor is set, so the Maps default anchor (bottom centre of the icon) applies.
        MarkerOptions currentMarkerOptions = new MarkerOptions()
                .title("out of area")
                .snippet("out of area")
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.out_of_ride_area0)));
        currentMarkerOptions.zIndex(0f).position(new LatLng(latLng.latitude, latLng.longitude));
        Marker currentMarker = googleMap.addMarker(currentMarkerOptions);
        return new GMarker(currentMarker);
    }

    @Override
    public LLYMarker addForbiddenAreaMarker(LLYLatLng latLng) {
        // Follows the same pattern as the out-of-area marker, with the forbidden-area icon and z
        // 0.
        MarkerOptions currentMarkerOptions = new MarkerOptions()
                .title("forbidden area")
                .snippet("forbidden area")
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_forbidden_area2)));
        currentMarkerOptions.zIndex(0f).position(new LatLng(latLng.latitude, latLng.longitude));
        Marker currentMarker = googleMap.addMarker(currentMarkerOptions);
        return new GMarker(currentMarker);
    }

    @Override
    public LLYCircle addMyLocationCircle(LLYLatLng latLng, double radius) {
        // The radius is in metres. The fill alpha of 10 out of 255 keeps the disc almost
        // transparent, and the stroke alpha of 180 makes the outline clearly visible.
        CircleOptions circleOptions = new CircleOptions()
                .strokeWidth(1)
                .fillColor(Color.argb(10, 0, 0, 180))
                .strokeColor(Color.argb(180, 3, 145, 255))
                .center(new LatLng(latLng.latitude, latLng.longitude))
                .radius(radius)
                .zIndex(0f);
        Circle locationCircle = googleMap.addCircle(circleOptions);
        return new GCircle(locationCircle);
    }

    @Override
    public LLYCircle addLocationOffsetCircle(LLYLatLng latLng, float radius, boolean visible) {
        // 添加偏移圈
        CircleOptions circleOptions2 = new CircleOptions()
                .strokeWidth(1)
                .fillColor(Color.parseColor("#7fffff00"))
                .strokeColor(Color.YELLOW)
                .center(new LatLng(latLng.latitude, latLng.longitude))
                .radius(radius)
                .zIndex(0f)
                .visible(visible)
                ;

        Circle locationOffsetCircle = googleMap.addCircle(circleOptions2);
        return new GCircle(locationOffsetCircle);
    }

    @Override
    public LLYCircle addLocationOffsetCircleDebug(LLYLatLng latLng) {
        // 添加偏移圈
        CircleOptions circleOptions2 = new CircleOptions()
                .strokeWidth(0)
                .fillColor(Color.CYAN)
                .center(new LatLng(latLng.latitude, latLng.longitude))
                .radius(1)
                .zIndex(0f)
                ;
        Circle locationOffsetCircle = googleMap.addCircle(circleOptions2);
        return new GCircle(locationOffsetCircle);
    }

    @Override
    public LLYPolyline addRideAreaUseDottedLine(List<LLYLatLng> latLngs) {
        List<LatLng> list = new ArrayList<>();
        // A null `latLngs` throws `NullPointerException`. An empty list adds a polyline with no
        // points.
        for (LLYLatLng latLng : latLngs) {
            list.add(new LatLng(latLng.latitude, latLng.longitude));
        }
        // Dash and gap lengths are in pixels: 50 px drawn, then 20 px skipped, repeated. A
        // polyline is not closed automatically, so a closed outline needs its first point repeated
        // at the end.
        List<PatternItem> patternItems = Arrays.asList(new Dash(50), new Gap(20));
        Polyline line = googleMap.addPolyline(new PolylineOptions()
                .addAll(list)
                .width(context.getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))
                .color(ContextCompat.getColor(context,R.color.bike_station_polygon_stroke))
                .pattern(patternItems)
                .visible(true)
        );
        return new GPolyline(line);
    }

    @Override
    public LLYPolygon addRideAreaPolygon(List<LLYLatLng> latLngs, boolean isHideStroke, boolean showFill) {
        List<LatLng> list = new ArrayList<>();
        for (LLYLatLng latLng : latLngs) {
            list.add(new LatLng(latLng.latitude, latLng.longitude));
        }

        int strokeColor = ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke);
        // The stroke is hidden only when the list has points. A colour value of 0 is fully
        // transparent, so a hidden stroke keeps its width but cannot be seen.
        if(isHideStroke && !ListUtil.isEmpty(list)){
            strokeColor = 0;
        }
        // Without `showFill` the fill is also colour 0, so with `isHideStroke` true and `showFill`
        // false the polygon is added but draws nothing visible.
        int fillColor = 0;
        if(showFill){
            fillColor = ContextCompat.getColor(getContext(), R.color.out_of_ride_area_fill_color);
        }
        PolygonOptions parkAreaPolygonOptions = new PolygonOptions()
                .addAll(list)
                .strokeColor(strokeColor)
                .strokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))
                .fillColor(fillColor)
                .visible(true);
        Polygon parkAreaPolygon = googleMap.addPolygon(parkAreaPolygonOptions);
        return new GPolygon(parkAreaPolygon);
    }

    @Override
    public LLYPolyline addForbiddenAreaUseDottedLine(List<LLYLatLng> latLngs) {
        List<LatLng> list = new ArrayList<>();
        for (LLYLatLng latLng : latLngs) {
            list.add(new LatLng(latLng.latitude, latLng.longitude));
        }
        List<PatternItem> patternItems = Arrays.asList(new Dash(50), new Gap(20));
        Polyline line = googleMap.addPolyline(new PolylineOptions()
                .addAll(list)
                .width(context.getResources().getDimensionPixelSize(R.dimen.forbidden_area_stroke_width))
                .color(ContextCompat.getColor(context,R.color.text_red))
                .pattern(patternItems)
                .visible(true)
        );
        return new GPolyline(line);
    }

    @Override
    public LLYPolygon addForbiddenAreaPolygon(List<LLYLatLng> latLngs, boolean isHideStroke) {
        List<LatLng> list = new ArrayList<>();
        for (LLYLatLng latLng : latLngs) {
            list.add(new LatLng(latLng.latitude, latLng.longitude));
        }

        int strokeColor = ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke);
        // Follows the same stroke rule as the ride-area polygon, but the fill below is always the
        // forbidden-area colour, so there is no option to leave it unfilled.
        if(isHideStroke && !ListUtil.isEmpty(list)){
            strokeColor = 0;
        }
        int fillColor = ContextCompat.getColor(getContext(), R.color.forbidden_area_bg_color);

        PolygonOptions parkAreaPolygonOptions = new PolygonOptions()
                .addAll(list)
                .strokeColor(strokeColor)
                .strokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.forbidden_area_stroke_width))
                .fillColor(fillColor)
                .visible(true);
        Polygon parkAreaPolygon = googleMap.addPolygon(parkAreaPolygonOptions);
        return new GPolygon(parkAreaPolygon);
    }

    @Override
    public LLYPolygon createBikeStationPolygon(BikeStation station) {
        // `station.points` must be non-null, because its length is read before the loop.
        List<LatLng> list = new ArrayList<>(station.points.length);
        for (int i = 0; i < station.points.length; i++) {
            list.add(new LatLng(station.points[i].latitude, station.points[i].longitude));
        }
        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(list)
                .strokeColor(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke))
                .strokeWidth(getContext().getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width))
                .fillColor(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_fill))
                .visible(false);
        Polygon polygon = googleMap.addPolygon(polygonOptions);
        return new GPolygon(polygon);
    }

    @Override
    public LLYPolygon createPolygon(LLYLatLng[] points) {
        // Returns null for a null or empty array, so callers must check the result before using
        // it.
        if (points == null || points.length <= 0) {
            return null;
        }
        List<LatLng> list = new ArrayList<>(points.length);
        for (int i = 0; i < points.length; i++) {
            list.add(new LatLng(points[i].latitude, points[i].longitude));
        }
        // No stroke or fill colours are set, so Maps defaults apply, and the polygon starts
        // hidden.
        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(list)
                .visible(false)
                ;
        Polygon polygon = googleMap.addPolygon(polygonOptions);
        return new GPolygon(polygon);
    }

    @Override
    public void setPointToCenter(int x, int y) {
        // Raises the zoom by 14 levels relative to the current zoom, with animation. With a focus
        // point the Maps API keeps that screen pixel fixed while zooming.
        googleMap.animateCamera(CameraUpdateFactory.zoomBy(14f, new Point(x, y)));
    }

    @Override
    public void visibleRegion() {
        googleMap.getProjection().getVisibleRegion();
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        // A null listener clears all four camera callbacks together, so no stale forwarding is
        // left behind.
        if (listener == null) {
            googleMap.setOnCameraMoveCanceledListener(null);
            googleMap.setOnCameraMoveListener(null);
            googleMap.setOnCameraMoveStartedListener(null);
            googleMap.setOnCameraIdleListener(null);
            return;
        }
        // Each camera callback is forwarded as it arrives. The finish event is sent on idle, with
        // the current camera position wrapped in `GCameraPosition`.
        googleMap.setOnCameraMoveListener(() -> {
            listener.onCameraMove();
        });
        // `i` is the Maps move-start reason code, passed through unchanged.
        googleMap.setOnCameraMoveStartedListener(i -> {
            listener.onCameraMoveStarted(i);
        });
        googleMap.setOnCameraMoveCanceledListener(() -> {
            listener.onCameraMoveCanceled();
        });
        googleMap.setOnCameraIdleListener(()->{
            listener.onCameraMoveFinish(new GCameraPosition(googleMap.getCameraPosition()));
        });
    }

    @Override
    public void setOnMapClickListener(OnMapClickListener listener) {
        if (listener == null) {
            googleMap.setOnMapClickListener(null);
            return;
        }
        // Converts the clicked Google `LatLng` into an `LLYLatLng` before calling the listener.
        googleMap.setOnMapClickListener((latLng) -> {
            listener.onMapClick(new LLYLatLng(latLng.latitude, latLng.longitude));
        });
    }

    @Override
    public void setOnMarkerClickListener(LLYMap.OnMarkerClickListener listener) {
        if (listener == null) {
            googleMap.setOnMarkerClickListener(null);
            return;
        }
        // A new `GMarker` wraps the clicked marker on every event, so wrappers from separate
        // events are distinct objects. Returning true consumes the click, which stops the default
        // info window and camera move.
        googleMap.setOnMarkerClickListener(marker -> {
           return listener.onMarkerClick(new GMarker(marker));
        });
    }

    @Override
    public void setOnMarkerDragListener(OnMarkerDragListener onMarkerDragListener) {
        if (onMarkerDragListener == null) {
            googleMap.setOnMarkerDragListener(null);
            return;
        }
        // An anonymous class is used because the Google listener has three methods. Each one wraps
        // the marker afresh before forwarding it.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
                onMarkerDragListener.onMarkerDragStart(new GMarker(marker));
            }

            @Override
            public void onMarkerDrag(Marker marker) {
                onMarkerDragListener.onMarkerDrag(new GMarker(marker));

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                onMarkerDragListener.onMarkerDragEnd(new GMarker(marker));

            }
        });
    }

    @Override
    public void setInfoWindowAdapter(InfoWindowAdapter infoWindowAdapter) {
        if (infoWindowAdapter == null) {
            googleMap.setInfoWindowAdapter(null);
            return;
        }
        // Maps calls `getInfoWindow` first and uses `getInfoContents` in the default frame only
        // when that returns null. Both calls are forwarded with a wrapped marker.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return infoWindowAdapter.getInfoWindow(new GMarker(marker));
            }

            @Override
            public View getInfoContents(Marker marker) {
                return infoWindowAdapter.getInfoContents(new GMarker(marker));
            }
        });
    }

    @Override
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        if (listener == null) {
            googleMap.setOnInfoWindowClickListener(null);
            return;
        }
        // Forwards info-window clicks with a fresh `GMarker`, like the marker click listener
        // above.
        googleMap.setOnInfoWindowClickListener(marker -> {
            listener.onInfoWindowClick(new GMarker(marker));
        });
    }
}
