/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (the real one
 * needs the Google Play services app to be initialised).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    /**
     * These zoom limits are fixed for every update, while the real map's limits vary with map type
     * and place.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    static float clampZoom(double zoom) {
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(projection -> new CameraPosition(latLng, projection.getCamera().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(projection -> new CameraPosition(latLng, clampZoom(zoom)));
    }

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(projection -> new CameraPosition(projection.getCamera().target,
                clampZoom(projection.getCamera().zoom + amount)));
    }

    /**
     * Zooms while the given pixel of the map view keeps showing the same place.
     */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate(projection -> {
            LatLng focusLatLng = projection.fromScreenLocation(focus);
            CameraPosition zoomed = new CameraPosition(projection.getCamera().target,
                    clampZoom(projection.getCamera().zoom + amount));
            Projection after = new Projection(zoomed, projection.getWidth(), projection.getHeight(), densityOf(projection));
            Point moved = after.toScreenLocation(focusLatLng);
            LatLng target = after.fromScreenLocation(new Point(projection.getWidth() / 2 + moved.x - focus.x,
                    projection.getHeight() / 2 + moved.y - focus.y));
            return new CameraPosition(target, zoomed.zoom);
        });
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(projection -> new CameraPosition(
                projection.fromScreenLocation(new Point(Math.round(projection.getWidth() / 2f + xPixel),
                        Math.round(projection.getHeight() / 2f + yPixel))),
                projection.getCamera().zoom));
    }

    /**
     * Like the real one, this needs the map view to have been laid out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(projection -> {
            if (projection.getWidth() == 0 || projection.getHeight() == 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0.");
            }
            double west = Projection.x(bounds.southwest.longitude);
            double east = Projection.x(bounds.northeast.longitude);
            if (east < west) {
                east += 1;
            }
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double zoom0 = Projection.worldSize(0, densityOf(projection));
            double spanX = Math.max(east - west, 1e-9) * zoom0;
            double spanY = Math.max(south - north, 1e-9) * zoom0;
            double scale = Math.min(Math.max(projection.getWidth() - 2 * padding, 1) / spanX,
                    Math.max(projection.getHeight() - 2 * padding, 1) / spanY);
            LatLng target = new LatLng(Projection.latitude((north + south) / 2), Projection.longitude((west + east) / 2));
            return new CameraPosition(target, clampZoom(Math.log(scale) / Math.log(2)));
        });
    }

    private static float densityOf(Projection projection) {
        return projection.getDensity();
    }
}
