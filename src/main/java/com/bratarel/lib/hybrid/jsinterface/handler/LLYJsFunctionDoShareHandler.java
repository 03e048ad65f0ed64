/*
 * Turns a "doShare" JavaScript call into a DoShareData with url, pic, title and desp strings. It
 * hands that object and an integer-result executor to a subclass hook.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.DoShareData;

import java.util.Map;

public abstract class LLYJsFunctionDoShareHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor> {

    public LLYJsFunctionDoShareHandler() {
        super(PREDEFINED_FUNCTION_NAME_DO_SHARE, LLYJsCallbackResultIntegerExecutor.class);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params, LLYJsCallbackResultIntegerExecutor executor) throws Throwable {
        // Each field is copied straight from its key, so a missing key leaves that field null, but
        // the hook always gets a non-null data object. A non-string value throws
        // ClassCastException.
        DoShareData data = new DoShareData();
        data.url = (String) params.get("url");
        data.pic = (String) params.get("pic");
        data.title = (String) params.get("title");
        data.desp = (String) params.get("desp");
        handleJsFunctionDoShare(executor, data);
    }

    protected abstract void handleJsFunctionDoShare(LLYJsCallbackResultIntegerExecutor executor, @NonNull DoShareData data);
}
