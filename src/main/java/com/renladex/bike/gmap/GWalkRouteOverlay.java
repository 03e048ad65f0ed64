package com.renladex.bike.gmap;

import android.content.Context;

import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LLYWalkPath;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.bratarel.loginlib.util.DebugLog;

import java.util.List;

/**
 * The home map's walk from the user to a bike: one line from the start through every step's points
 * to the end. The home screen shows the walk start and the bike with markers of its own, so this
 * overlay adds none.
 */
public class GWalkRouteOverlay extends LLYRouteOverlay {

    private LLYWalkPath walkPath;

    public GWalkRouteOverlay(Context context, LLYMap llyMap, LLYWalkPath walkPath, LLYLatLng startPoint, LLYLatLng endPoint) {
        super(context);
        this.llyMap = llyMap;
        this.walkPath = walkPath;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void addToMap() {
        PolylineOptions options = new PolylineOptions().color(getWalkColor()).width(getRouteWidth());
        options.add(new LatLng(startPoint.latitude, startPoint.longitude));
        for (LLYWalkPath.LLYWarkStep step : walkPath.steps) {
            if (step == null || step.polyline == null) {
                continue;
            }
            List<LLYLatLng> points = step.polyline;
            for (LLYLatLng point : points) {
                options.add(new LatLng(point.latitude, point.longitude));
            }
        }
        options.add(new LatLng(endPoint.latitude, endPoint.longitude));
        Polyline polyline = ((GoogleMap) llyMap.getMap()).addPolyline(options);
        allPolyLines.add(new GPolyline(polyline));
        DebugLog.d("walk route drawn with " + walkPath.steps.size() + " steps");
    }
}
