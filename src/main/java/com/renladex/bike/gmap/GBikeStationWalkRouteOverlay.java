/*
 * Draws a walking route on a Google map as one polyline, adds a start marker, and can move the
 * camera to frame both ends. The polyline runs from the start point, through each step's points in
 * order, to the end point. addToMap rebuilds the polyline options, fills them, places the marker
 * and adds the line, recording it in the inherited allPolyLines list. The map, context, end points
 * and marker fields come from the parent overlay. The map is cast both to GMap and, through
 * getMap, to GoogleMap, so it must satisfy both.
 */
package com.renladex.bike.gmap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.renladex.bike.R;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LLYWalkPath;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class GBikeStationWalkRouteOverlay extends LLYRouteOverlay {

    private PolylineOptions mPolylineOptions;

    private LLYWalkPath walkPath;

    public GBikeStationWalkRouteOverlay(Context context, LLYMap llyMap, LLYWalkPath walkPath, LLYLatLng startPoint, LLYLatLng endPoint) {
        super(context);
        this.llyMap =llyMap;
        this.walkPath = walkPath;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void addToMap() {
        initPolylineOptions();
        // Any failure, such as a null path or step list, is only printed, and nothing after the
        // failing step is drawn.
        try {
            List<LLYWalkPath.LLYWarkStep> walkPaths = walkPath.steps;


            mPolylineOptions.add(new LatLng(startPoint.latitude, startPoint.longitude));

            for (int i = 0; i < walkPaths.size(); i ++){
                LLYWalkPath.LLYWarkStep step = walkPaths.get(i);
                addWalkPolyLines(step);
            }
            mPolylineOptions.add(new LatLng(endPoint.latitude, endPoint.longitude));
            addStartAndEndMarker();
            showPolyline();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends one step's points to the shared polyline in their given order. A null step, or one
     * with no points, adds nothing, and the line then joins the neighbouring steps directly.
     */
    private void addWalkPolyLines(LLYWalkPath.LLYWarkStep walkStep) {
        if (walkStep == null) {
            return;
        }
        List<LLYLatLng> listPolyline = walkStep.polyline;
        if (ListUtil.isEmpty(listPolyline)) {
            return;
        }
        List<LatLng> listPolylinel = new ArrayList<>();
        for (LLYLatLng polyline : listPolyline) {
            listPolylinel.add(new LatLng(polyline.latitude, polyline.longitude));
        }
        mPolylineOptions.addAll(listPolylinel);
    }

    /**
     * Only the start point gets a marker here: non-draggable, using the route-start drawable, and
     * stored in the inherited startMarker field.
     */
    protected void addStartAndEndMarker() {
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(startPoint.latitude, startPoint.longitude))
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_marker_bike_station_route_start)))
                .title("起点");
        startMarker = new GMarker(((GoogleMap) llyMap.getMap()).addMarker(markerOptions));
        startMarker.setDraggable(false);
    }

    @Override
    protected int getWalkColor() {
        return Color.parseColor("#4a8afc");
    }


    /**
     * A fresh options object for each addToMap call keeps points from an earlier call out of the
     * new line.
     */
    private void initPolylineOptions() {
        mPolylineOptions = null;
        mPolylineOptions = new PolylineOptions();
        mPolylineOptions.color(getWalkColor()).width(getRouteWidth());

    }

    private void showPolyline() {
        Polyline polyline = ((GMap) llyMap).getGoogleMap()
                .addPolyline(mPolylineOptions);
        if (polyline != null) {
            allPolyLines.add(new GPolyline(polyline));
        }
    }

    @Override
    public void zoomToSpan() {
        // Nothing happens without a start point or a map. The bounds cover only the start and end,
        // padded by 100 dp, and a missing end point or a camera error is caught and printed.
        if (startPoint != null) {
            if (llyMap == null) {
                return;
            }
            try {
                LatLngBounds bounds = getLatLngBounds();
                ((GoogleMap) llyMap.getMap()).animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, DimenUtil.dpToPx(mContext, 100)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    protected LatLngBounds getLatLngBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        b.include(new LatLng(startPoint.latitude, startPoint.longitude));
        b.include(new LatLng(endPoint.latitude, endPoint.longitude));

        return b.build();
    }
}
