/*
 * Stand-in for Google Play services' com.google.android.gms.maps.MapView (the real one needs the
 * Google Play services app). A FrameLayout that hands a GoogleMap stand-in to getMapAsync, draws
 * that map, and passes it taps, pans and marker drags.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {

    private GoogleMap googleMap;
    private float lastX;
    private float lastY;
    private boolean moved;
    private Marker draggedMarker;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The stand-in keeps no state outside the GoogleMap object, so the lifecycle calls that the
     * real view needs forwarded have nothing to do here.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The callback runs on the main thread after this call returns, as the real one does.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (googleMap == null) {
            googleMap = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(googleMap));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (googleMap != null) {
            googleMap.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (googleMap == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                moved = false;
                draggedMarker = googleMap.draggableMarkerAt(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - lastX, y - lastY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                if (!moved && draggedMarker != null) {
                    googleMap.onMarkerDragStart(draggedMarker);
                }
                moved = true;
                if (draggedMarker != null) {
                    googleMap.onMarkerDrag(draggedMarker, x, y);
                } else {
                    googleMap.onPan(lastX - x, lastY - y);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    googleMap.onTap(x, y);
                } else if (draggedMarker != null) {
                    googleMap.onMarkerDragEnd(draggedMarker);
                }
                draggedMarker = null;
                return true;
            default:
                return true;
        }
    }
}
