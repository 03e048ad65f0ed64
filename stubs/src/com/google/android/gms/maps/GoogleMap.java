/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (the real one needs the
 * Google Play services app). It keeps the markers, circles, polygons, polylines, camera position
 * and listeners the app adds, draws them into its MapView, and calls the listeners: camera
 * callbacks after each camera change, and marker, info window, map click and marker drag
 * callbacks for the touches its MapView receives.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM);

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private Marker infoWindowMarker;
    private View infoWindowView;

    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraMoveCanceledListener onCameraMoveCanceledListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    private boolean cameraEventsPending;
    private int cameraMoveReason;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight(),
                mapView.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * The camera lands at once; the listeners hear of it as they would of a finished animation.
     */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /**
     * The move-started, move and idle callbacks follow on the main thread, once for the changes
     * made before they run, as the map reports them after it has drawn the new frame.
     */
    void changeCamera(CameraUpdate update, int reason) {
        cameraPosition = update.change.apply(getProjection());
        mapView.invalidate();
        // A change made while callbacks are pending only moves the camera: the batch reports the
        // first change's reason, and onCameraMove runs once, whereas the real map calls it
        // repeatedly while a camera animates.
        if (cameraEventsPending) {
            return;
        }
        cameraEventsPending = true;
        cameraMoveReason = reason;
        handler.post(() -> {
            cameraEventsPending = false;
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(cameraMoveReason);
            }
            if (onCameraMoveListener != null) {
                onCameraMoveListener.onCameraMove();
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> onMarkerChanged(marker[0]));
        markers.add(marker[0]);
        mapView.invalidate();
        return marker[0];
    }

    public Circle addCircle(CircleOptions options) {
        Circle[] circle = new Circle[1];
        circle[0] = new Circle(options, () -> {
            if (circle[0].isRemoved()) {
                circles.remove(circle[0]);
            }
            mapView.invalidate();
        });
        circles.add(circle[0]);
        mapView.invalidate();
        return circle[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] polyline = new Polyline[1];
        polyline[0] = new Polyline(options, () -> {
            if (polyline[0].isRemoved()) {
                polylines.remove(polyline[0]);
            }
            mapView.invalidate();
        });
        polylines.add(polyline[0]);
        mapView.invalidate();
        return polyline[0];
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mapView::invalidate);
        polygons.add(polygon);
        mapView.invalidate();
        return polygon;
    }

    /**
     * One info window at a time: showing one hides the one shown before.
     */
    private void onMarkerChanged(Marker marker) {
        if (marker.isRemoved()) {
            markers.remove(marker);
        }
        if (marker.isInfoWindowShown() && marker != infoWindowMarker) {
            Marker previous = infoWindowMarker;
            infoWindowMarker = marker;
            infoWindowView = createInfoWindow(marker);
            if (previous != null) {
                previous.hideInfoWindow();
            }
        } else if (!marker.isInfoWindowShown() && marker == infoWindowMarker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
        mapView.invalidate();
    }

    /**
     * The adapter's window first, then its contents, then the marker's title; null shows none.
     */
    private View createInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // Unlike the real default window, this fallback shows the title alone and no snippet, so a
        // marker without a title gets no window unless the adapter gives one.
        if (view == null && marker.getTitle() != null) {
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            title.setBackgroundColor(0xffffffff);
            title.setTextColor(0xff000000);
            view = title;
        }
        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return view;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /**
     * The listener is stored but never called, as changes land at once; the real map calls it when
     * a movement is interrupted.
     */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        onCameraMoveCanceledListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    // ---- touches, from MapView ----

    /**
     * A tap goes to the shown info window, else to the top marker under it (whose default, when
     * no listener takes the click, is to show its info window and centre on it), else to the map,
     * which also closes the shown info window.
     */
    void onTap(float x, float y) {
        if (infoWindowView != null && infoWindowRect(getProjection()).contains(x, y)) {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(infoWindowMarker);
            }
            return;
        }
        Marker marker = markerAt(x, y);
        if (marker != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
                changeCamera(CameraUpdateFactory.newLatLng(marker.getPosition()),
                        OnCameraMoveStartedListener.REASON_API_ANIMATION);
            }
            return;
        }
        if (infoWindowMarker != null) {
            infoWindowMarker.hideInfoWindow();
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        }
    }

    void onPan(float dx, float dy) {
        changeCamera(CameraUpdateFactory.scrollBy(dx, dy), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    Marker draggableMarkerAt(float x, float y) {
        Marker marker = markerAt(x, y);
        return marker != null && marker.isDraggable() ? marker : null;
    }

    void onMarkerDragStart(Marker marker) {
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
    }

    void onMarkerDrag(Marker marker, float x, float y) {
        marker.setPosition(getProjection().fromScreenLocation(new Point(Math.round(x), Math.round(y))));
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
        }
    }

    void onMarkerDragEnd(Marker marker) {
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    private List<Marker> markersByZIndex() {
        List<Marker> sorted = new ArrayList<>(markers);
        Collections.sort(sorted, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return sorted;
    }

    private Marker markerAt(float x, float y) {
        Projection projection = getProjection();
        List<Marker> sorted = markersByZIndex();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Marker marker = sorted.get(i);
            if (marker.isVisible() && marker.getPosition() != null && iconRect(projection, marker).contains(x, y)) {
                return marker;
            }
        }
        return null;
    }

    private RectF iconRect(Projection projection, Marker marker) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        // A marker with no bitmap is hit-tested and drawn as a red oval 24 dp wide, in place of
        // the real default pin.
        float size = 24 * mapView.getResources().getDisplayMetrics().density;
        float width = icon != null ? icon.getWidth() : size;
        float height = icon != null ? icon.getHeight() : size;
        float left = point.x - marker.getAnchorU() * width;
        float top = point.y - marker.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    private RectF infoWindowRect(Projection projection) {
        RectF icon = iconRect(projection, infoWindowMarker);
        float x = icon.left + infoWindowMarker.getInfoWindowAnchorU() * icon.width();
        float y = icon.top + infoWindowMarker.getInfoWindowAnchorV() * icon.height();
        float left = x - infoWindowView.getWidth() / 2f;
        return new RectF(left, y - infoWindowView.getHeight(), left + infoWindowView.getWidth(), y);
    }

    // ---- drawing, from MapView ----

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        // Only a flat background is painted, with no map tiles or labels as on the real map.
        canvas.drawColor(0xffe9e5dc);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Overlays are drawn by kind, polygons then polylines then circles then markers, and no
        // shape's z-index is read, unlike the real map, which orders overlays by z-index.
        for (Polygon polygon : polygons) {
            if (!polygon.isVisible()) {
                continue;
            }
            Path path = path(projection, polygon.getPoints(), true);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        for (Polyline polyline : polylines) {
            if (!polyline.isVisible()) {
                continue;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            paint.setPathEffect(dashes(polyline.getPattern()));
            canvas.drawPath(path(projection, polyline.getPoints(), false), paint);
        }
        paint.setPathEffect(null);
        for (Circle circle : circles) {
            if (!circle.isVisible() || circle.getCenter() == null) {
                continue;
            }
            Point center = projection.toScreenLocation(circle.getCenter());
            float radius = (float) (circle.getRadius() / projection.metersPerPixel(circle.getCenter().latitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
        for (Marker marker : markersByZIndex()) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            RectF rect = iconRect(projection, marker);
            canvas.save();
            canvas.rotate(marker.getRotation(), rect.left + marker.getAnchorU() * rect.width(),
                    rect.top + marker.getAnchorV() * rect.height());
            if (marker.getIcon() != null && marker.getIcon().getBitmap() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), rect.left, rect.top, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffe53935);
                canvas.drawOval(rect, paint);
            }
            canvas.restore();
        }
        if (infoWindowView != null) {
            RectF rect = infoWindowRect(projection);
            canvas.save();
            canvas.translate(rect.left, rect.top);
            // The view is drawn live each frame, whereas the real map draws an image taken when
            // the window opens, so later changes to the view show here only.
            infoWindowView.draw(canvas);
            canvas.restore();
        }
    }

    private static Path path(Projection projection, List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            Point point = projection.toScreenLocation(points.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private static DashPathEffect dashes(List<PatternItem> pattern) {
        // Patterns with an odd count or fewer than two items are drawn solid, and any item other
        // than Dash or Gap, such as a Dot, becomes a 1 px dash, unlike the real map's round dots.
        if (pattern == null || pattern.size() < 2 || pattern.size() % 2 != 0) {
            return null;
        }
        float[] intervals = new float[pattern.size()];
        for (int i = 0; i < intervals.length; i++) {
            PatternItem item = pattern.get(i);
            intervals[i] = item instanceof Dash ? ((Dash) item).length : item instanceof Gap ? ((Gap) item).length : 1;
        }
        return new DashPathEffect(intervals, 0);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
