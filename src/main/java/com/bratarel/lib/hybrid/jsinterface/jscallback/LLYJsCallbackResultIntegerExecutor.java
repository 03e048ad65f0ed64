package com.bratarel.lib.hybrid.jsinterface.jscallback;

/**
 * Reports success to the page callback as 1 and failure as 0.
 */
public class LLYJsCallbackResultIntegerExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(boolean nativeOperationSuccess) {
        super.executeCallback(nativeOperationSuccess ? 1 : 0);
    }
}
