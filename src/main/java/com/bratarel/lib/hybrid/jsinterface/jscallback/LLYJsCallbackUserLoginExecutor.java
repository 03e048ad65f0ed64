/*
 * Passes the server token as the only argument to the page's login callback.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackUserLoginExecutor extends LLYJsCallbackExecutor {
    public void executeCallback(String serverToken) {
        super.executeCallback(serverToken);
    }
}
