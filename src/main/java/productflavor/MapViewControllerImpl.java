/*
 * Supplies a MapViewController whose lifecycle callbacks, nearby-bike request and bike display
 * refresh all have empty bodies, and whose map center is null. It only passes the context to the
 * parent constructor.
 */
package productflavor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.model.response.Bike;

import java.util.List;

public class MapViewControllerImpl extends MapViewController {
    public MapViewControllerImpl(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected Pair<Double, Double> getMapCenterLatLng() {
        // Always null, which the @Nullable annotation permits callers to receive.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void requestNearbyBikes(double lat, double lon) {

    }

    @Override
    protected void refreshNearbyBikeDisplay(@NonNull List<Bike> bikes, boolean forceRefresh) {

    }
}
