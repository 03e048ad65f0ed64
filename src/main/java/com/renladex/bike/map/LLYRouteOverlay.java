package com.renladex.bike.map;

import android.content.Context;
import android.graphics.Color;

import com.bratarel.loginlib.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route drawn on an LLYMap: its start and end, the markers and the lines a subclass adds
 * in addToMap, all taken off again by removeFromMap.
 */
public abstract class LLYRouteOverlay {

    protected Context mContext;
    protected LLYMap llyMap;
    protected LLYLatLng startPoint;
    protected LLYLatLng endPoint;
    protected LLYMarker startMarker;
    protected LLYMarker endMarker;
    protected List<LLYPolyline> allPolyLines = new ArrayList<>();

    public LLYRouteOverlay(Context context) {
        mContext = context;
    }

    public abstract void addToMap();

    protected int getWalkColor() {
        return Color.parseColor("#6db74d");
    }

    /**
     * Line width in pixels.
     */
    protected float getRouteWidth() {
        return DimenUtil.dpToPx(mContext, 6);
    }

    /**
     * Centres the camera between the start and the end at the current zoom.
     */
    public void zoomToSpan() {
        if (llyMap == null || startPoint == null || endPoint == null) {
            return;
        }
        llyMap.moveCamera(new LLYLatLng((startPoint.latitude + endPoint.latitude) / 2,
                (startPoint.longitude + endPoint.longitude) / 2));
    }

    public void removeFromMap() {
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
        for (LLYPolyline polyline : allPolyLines) {
            polyline.remove();
        }
        allPolyLines.clear();
    }
}
