/*
 * Passes the page's local token from a "getUserToken" call to a subclass hook, together with an
 * executor for the reply.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetUserTokenExecutor;

import java.util.Map;

public abstract class LLYJsFunctionGetUserTokenHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackGetUserTokenExecutor> {

    public LLYJsFunctionGetUserTokenHandler() {
        super(PREDEFINED_FUNCTION_NAME_GET_USER_TOKEN, LLYJsCallbackGetUserTokenExecutor.class);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params, LLYJsCallbackGetUserTokenExecutor executor) throws Throwable {
        // This is null when the page sends no "token", so the hook must accept null. A non-string
        // value throws ClassCastException.
        String localToken = (String) params.get("token");
        handleJsFunctionGetUserToken(executor, localToken);
    }

    protected abstract void handleJsFunctionGetUserToken(LLYJsCallbackGetUserTokenExecutor executor, String localToken);
}
