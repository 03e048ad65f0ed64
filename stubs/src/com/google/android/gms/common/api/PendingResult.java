/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: a result
 * handed to its callback on the main thread after setResultCallback returns.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R extends Result> {

    protected abstract R await();

    public void setResultCallback(ResultCallback<? super R> callback) {
        R result = await();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
