/*
 * Sends the payment outcome to the page callback as one object holding statusCode, payId, message
 * and service strings, any of which may be null.
 */
package com.bratarel.lib.hybrid.jsinterface.jscallback;

public class LLYJsCallbackPayExecutor extends LLYJsCallbackExecutor {

    public void executeCallback(PayResultCallbackParam resultCallbackParam) {
        super.executeCallback(resultCallbackParam);
    }

    public static class PayResultCallbackParam {
        public String statusCode;
        public String payId;
        public String message;
        public String service;
    }

}
