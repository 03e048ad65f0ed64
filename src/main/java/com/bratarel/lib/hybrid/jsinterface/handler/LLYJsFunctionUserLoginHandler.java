/*
 * Routes the "userLogin" call to a subclass hook that receives only the login callback executor.
 * The base class has already set that executor's WebView and its callback name from the "callback"
 * key.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackUserLoginExecutor;

import java.util.Map;

public abstract class LLYJsFunctionUserLoginHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackUserLoginExecutor> {

    public LLYJsFunctionUserLoginHandler() {
        super(PREDEFINED_FUNCTION_NAME_USER_LOGIN, LLYJsCallbackUserLoginExecutor.class);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params, LLYJsCallbackUserLoginExecutor executor) throws Throwable {
        handleJsFunctionUserLogin(executor);
    }

    protected abstract void handleJsFunctionUserLogin(LLYJsCallbackUserLoginExecutor executor);
}
