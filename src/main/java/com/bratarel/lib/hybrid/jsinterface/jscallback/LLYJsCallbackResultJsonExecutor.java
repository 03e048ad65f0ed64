/*
 * Reports success to the page callback as an object with one boolean field, success, instead of an
 * integer. JavascriptUtils.assembleJavascriptStatement decides how that object is written into the
 * script.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackResultJsonExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(boolean nativeOperationSuccess) {
        super.executeCallback(ResultObject.newInstance(nativeOperationSuccess));
    }

    private static final class ResultObject {
        private boolean success;

        static ResultObject newInstance(boolean nativeOperationSuccess) {
            ResultObject ro = new ResultObject();
            ro.success = nativeOperationSuccess;
            return ro;
        }
    }
}
