package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackGetUserTokenExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(String serverToken, boolean isEqual, String envType, String appVersion) {
        // isEqual is inverted into an int: a matching token sends 0 and a differing one sends 1.
        super.executeCallback(serverToken, !isEqual ? 1 : 0, envType, appVersion);
    }
}
