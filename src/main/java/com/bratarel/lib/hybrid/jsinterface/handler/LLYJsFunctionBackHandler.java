/*
 * Maps the "back" JavaScript call to a subclass hook, ignoring every parameter and creating no
 * callback executor.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import java.util.Map;

public abstract class LLYJsFunctionBackHandler extends LLYJsFunctionHandler {

    public LLYJsFunctionBackHandler() {
        super(PREDEFINED_FUNCTION_NAME_BACK);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params) throws Throwable {
        handleJsFunctionBack();
    }

    protected abstract void handleJsFunctionBack();
}
