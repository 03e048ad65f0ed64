/*
 * Bridges ApiCallback results into an Rx Subscriber: a success emits the response and completes,
 * and a failure passes its throwable to onError.
 */
package com.renladex.bike.rx;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.Map;
import java.util.UnknownFormatConversionException;

import rx.Subscriber;

public class RxApiCallback<T extends ResponseModel> extends ApiCallback<T> {
    private Subscriber<? super T> subscriber;

    public RxApiCallback(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorString) {
        subscriber.onError(throwable);
    }

    @Override
    public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
        // The status code and message are not passed on; the subscriber receives an
        // UnknownFormatConversionException with a fixed text.
        subscriber.onError(new UnknownFormatConversionException("111"));
    }

    @Override
    public void onSuccess(Map<String, String> headers, T response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }
}
