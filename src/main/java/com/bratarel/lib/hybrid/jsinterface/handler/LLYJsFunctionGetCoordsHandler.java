/*
 * Routes the "getCoords" JavaScript call to a subclass hook that receives only a coordinate
 * callback executor. The parameters are not read here; the base class has already taken the
 * callback name from the "callback" key.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetCoordsExecutor;

import java.util.Map;

public abstract class LLYJsFunctionGetCoordsHandler extends LLYJsFunctionHandlerWithCallback<LLYJsCallbackGetCoordsExecutor> {

    public LLYJsFunctionGetCoordsHandler() {
        super(PREDEFINED_FUNCTION_NAME_GET_COORDS, LLYJsCallbackGetCoordsExecutor.class);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params, LLYJsCallbackGetCoordsExecutor executor) throws Throwable {
        handleJsFunctionGetCoords(executor);
    }

    protected abstract void handleJsFunctionGetCoords(LLYJsCallbackGetCoordsExecutor executor);
}
