/*
 * Base map controller that holds the nearby bike list and a visibility flag, and calls the
 * subclass's refreshNearbyBikeDisplay whenever either one changes. Subclasses supply the map
 * center and send the bike request, and requestBikesAroundMapCenter joins the two. The dirty flag
 * is only stored and returned here and never triggers a redraw.
 */
package com.renladex.bike.amap;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.renladex.bike.model.response.Bike;

import java.util.ArrayList;
import java.util.List;

public abstract class MapViewController implements LifecycleMapViewController {
    private final Context mContext;
    /**
     * The controller owns this list. setNearbyBikes copies entries into it instead of keeping the
     * caller's list, but getNearbyBikes returns this same object, so a caller's edits change the
     * stored bikes.
     */
    private List<Bike> mBikes = new ArrayList<>();
    @SuppressWarnings("FieldCanBeLocal")
    private boolean mNearbyBikeVisible = true;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean mIsNearbyBikeDataDirty;

    public MapViewController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isNearbyBikeVisible() {
        return mNearbyBikeVisible;
    }

    /**
     * Redraws at once with the current bikes, even when the flag did not change.
     */
    public void setNearbyBikeVisible(boolean visible) {
        mNearbyBikeVisible = visible;
        refreshNearbyBikeDisplay(getNearbyBikes(), isNearbyBikeVisible());
    }

    public boolean isNearbyBikeDataDirty() {
        return mIsNearbyBikeDataDirty;
    }

    public void setNearbyBikeDataDirty(boolean dirty) {
        mIsNearbyBikeDataDirty = dirty;
    }

    @NonNull
    public List<Bike> getNearbyBikes() {
        return mBikes;
    }

    /**
     * A null argument leaves the list empty, which clears the displayed bikes. The list is cleared
     * before copying, so passing getNearbyBikes() itself would copy from an already-emptied list.
     */
    public void setNearbyBikes(List<Bike> bikes) {
        mBikes.clear();
        if (bikes != null) {
            mBikes.addAll(bikes);
        }
        refreshNearbyBikeDisplay(getNearbyBikes(), isNearbyBikeVisible());
    }

    public void requestBikesAroundMapCenter() {
        Pair<Double, Double> latlng = getMapCenterLatLng();
        // If the subclass returns no center, no request is sent and the current bikes stay as they
        // are.
        if (latlng != null) {
            requestNearbyBikes(latlng.first, latlng.second);
        }
    }

    @Nullable
    protected abstract Pair<Double, Double> getMapCenterLatLng();

    public abstract void requestNearbyBikes(double lat, double lng);

    protected abstract void refreshNearbyBikeDisplay(@NonNull List<Bike> bikes, boolean visible);
}
