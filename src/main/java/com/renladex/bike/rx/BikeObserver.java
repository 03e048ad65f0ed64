/*
 * Adapts an Rx Action1 so subclasses always get a ServiceThrowable: one is passed through, and any
 * other value is wrapped in a new ServiceThrowable with a fixed message.
 */
package com.renladex.bike.rx;

import com.renladex.bike.api.throwable.ServiceThrowable;

import rx.functions.Action1;

public abstract class BikeObserver<T> implements Action1<T> {
    @Override
    public void call(T e) {
        if (e instanceof ServiceThrowable) {
            onError((ServiceThrowable)e);
        }else{
            onError(new ServiceThrowable("内部错误"));
        }
    }

    public abstract void onError(ServiceThrowable e);
}
