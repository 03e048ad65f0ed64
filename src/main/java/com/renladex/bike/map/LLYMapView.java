/*
 * The host forwards its lifecycle calls to the map view, and the LLYMap arrives later through the
 * getMapAsync callback.
 */
package com.renladex.bike.map;

import android.os.Bundle;
import android.support.annotation.Size;

public interface LLYMapView {
    void onCreate(Bundle bundle);

    void onResume();

    void onDestroy();

    void onPause();

    void onLowMemory();

    void onSaveInstanceState(Bundle bundle);

    void post(Runnable runnable);

    void getMapAsync(OnMapReadyCallback callback);

    void getLocationOnScreen(@Size(2L) int[] location);

    // 地图加载完成回调
    interface OnMapReadyCallback {
        void onMapReady(LLYMap map);
    }
}
