/*
 * Wraps a click handler so that an optional Interceptor can veto each click. onClick asks the
 * interceptor first and calls onRealClick only when no interceptor is set or it returns false.
 */
package com.renladex.bike.ui.home;

import android.view.View;

public abstract class InterceptOnClickListener implements View.OnClickListener {

    private Interceptor mInterceptor;

    public interface Interceptor {
        boolean intercept(View v);
    }

    public InterceptOnClickListener() {
        this(null);
    }

    public InterceptOnClickListener(Interceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    /**
     * Final, so subclasses cannot skip the interceptor; their work goes in onRealClick.
     */
    @Override
    public final void onClick(View v) {
        if (mInterceptor == null || !mInterceptor.intercept(v)) {
            onRealClick(v);
        }
    }

    public Interceptor getInterceptor() {
        return mInterceptor;
    }

    public void setInterceptor(Interceptor interceptor) {
        this.mInterceptor = interceptor;
    }

    public abstract void onRealClick(View v);
}
