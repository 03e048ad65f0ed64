/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the result
 * is worked out on a background thread and handed to the callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R extends Result> {

    /**
     * Works the result out; runs off the main thread.
     */
    protected abstract R await();

    public void setResultCallback(ResultCallback<? super R> callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            R result = await();
            mainHandler.post(() -> callback.onResult(result));
        }, "PendingResult").start();
    }
}
