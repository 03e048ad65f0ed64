/*
 * Converts the "data" value of a "pay" call into a PayData and gives it, with a pay-result
 * executor, to a subclass hook.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackPayExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.PayData;

import java.util.Map;

public abstract class LLYJsFunctionPayHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackPayExecutor> {

    private final Gson gson = new Gson();

    public LLYJsFunctionPayHandler() {
        super(PREDEFINED_FUNCTION_NAME_PAY, LLYJsCallbackPayExecutor.class);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params, LLYJsCallbackPayExecutor executor) throws Throwable {
        Object data = params.get("data");
        // The JSON round trip through Gson maps whatever map or object "data" holds onto PayData's
        // fields. If "data" is missing, toJson gives "null", fromJson returns null, and the hook
        // is skipped.
        String dataString = gson.toJson(data);
        PayData payData = gson.fromJson(dataString, PayData.class);
        if (payData != null) {
            handleJsFunctionPay(payData, executor);
        }
    }

    protected abstract void handleJsFunctionPay(@NonNull PayData payData, LLYJsCallbackPayExecutor executor);
}
