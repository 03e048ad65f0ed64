package com.renladex.bike.api.callback;

import com.renladex.bike.api.event.ResponseEvent;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * it helps event bus to send messages to activity
 */

public abstract class BaseApiCallback<T extends ResponseModel> extends ApiCallback<T> {

    private int mode;
    private Object object;
    private Object tag;
    private EventBus eventBus;

    /**
     * in case you're gonna listen to different callback
     * just implement this with different #mode
     *
     * @param mode   the callback mode
     * @param object always put yourself(Object) as second param
     */
    public BaseApiCallback(int mode, Object object, Object tag) {
        this.mode = mode;
        this.object = object;
        this.tag = tag;
        eventBus = EventBus.getDefault();
        // EventBus rejects a second registration of the same subscriber, so only one such callback
        // per object may be pending at a time.
        eventBus.register(object);
    }

    /**
     * Posts before unregistering so the registered object still receives the event; onFinish runs
     * last on every path.
     */
    @Override
    public void onFailure(int responseCode, Map<String, String> headers, Throwable throwable,
                          String responseMessage) {
        eventBus.post(new ResponseEvent(mode, responseCode, responseMessage, headers, tag, throwable));
        eventBus.unregister(object);
        onFinish();
    }

    @Override
    public void onApiStatusCode(int responseCode, Map<String, String> headers, String responseMessage) {
        eventBus.post(new ResponseEvent(mode, responseCode, responseMessage, headers, tag, null));
        eventBus.unregister(object);
        onFinish();
    }

    @Override
    public void onSuccess(Map<String, String> headers, T model) {
        onSuccessImpl(headers, model);
        eventBus.unregister(object);
        onFinish();
    }

    public void onFinish() {
    }

    public abstract void onSuccessImpl(Map<String, String> headers, T model);
}
