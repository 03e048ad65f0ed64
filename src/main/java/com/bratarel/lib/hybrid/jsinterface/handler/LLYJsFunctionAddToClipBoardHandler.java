/*
 * Binds the "addToClipBoard" JavaScript call to a subclass hook and passes along an executor that
 * reports an integer result. The hook runs only when the call carries a non-empty "content"
 * string.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.text.TextUtils;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;

import java.util.Map;

public abstract class LLYJsFunctionAddToClipBoardHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor> {

    public LLYJsFunctionAddToClipBoardHandler() {
        super(PREDEFINED_FUNCTION_NAME_ADD_TO_CLIP_BOARD, LLYJsCallbackResultIntegerExecutor.class);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params, LLYJsCallbackResultIntegerExecutor executor) throws Throwable {
        // A missing "content" key gives null, which the next check drops without sending any
        // callback. A non-string value throws ClassCastException.
        String content = (String) params.get("content");
        if (!TextUtils.isEmpty(content)) {
            handleJsFunctionAddToClipBoard(content, executor);
        }
    }

    protected abstract void handleJsFunctionAddToClipBoard(String content, LLYJsCallbackResultIntegerExecutor executor);
}
