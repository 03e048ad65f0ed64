package com.bratarel.lib.hybrid.jsinterface.jscallback;

import android.text.TextUtils;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.util.JavascriptUtils;
import com.bratarel.lib.hybrid.util.Logger;

public abstract class LLYJsCallbackExecutor {

    private String callbackName;
    private WebView webView;

    public String getCallbackName() {
        return callbackName;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * @param args The argument list pass to the javascript callback function.
     */
    protected void executeCallback(Object... args) {
        if (TextUtils.isEmpty(callbackName)) {
            Logger.w("Callback name null, skip load Javascript.");
            return;
        }
        String js = JavascriptUtils.assembleJavascriptStatement(callbackName, args);
        // Arguments may carry user tokens, so only the callback name is logged
        Logger.d("Run js callback: " + callbackName);
        JavascriptUtils.loadJavascript(webView, js);
    }
}
