/*
 * Declares the map controller lifecycle callbacks: create with an optional saved state, destroy,
 * low memory, pause, resume and saving state.
 */
package com.renladex.bike.amap;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface LifecycleMapViewController {
    void onCreate(@Nullable Bundle savedInstanceState);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(@NonNull Bundle outState);
}
