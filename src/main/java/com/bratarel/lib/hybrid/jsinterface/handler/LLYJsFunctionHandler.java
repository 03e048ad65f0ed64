/*
 * Base type for native handlers of named JavaScript functions. Each instance holds a non-empty
 * function name fixed at construction and a WebView that is set later. Subclasses implement
 * handleJsFunction on the call's parameter map. handleError formats a failure with the name,
 * parameters and stack trace and logs it as a warning. The predefined name constants are the names
 * that the specialised handlers pass to this constructor.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.util.Logger;

import java.util.Map;

public abstract class LLYJsFunctionHandler {

    public static final String PREDEFINED_FUNCTION_NAME_PAY = "pay";
    public static final String PREDEFINED_FUNCTION_NAME_DO_SHARE = "doShare";
    public static final String PREDEFINED_FUNCTION_NAME_USER_LOGIN = "userLogin";
    public static final String PREDEFINED_FUNCTION_NAME_GET_USER_TOKEN = "getUserToken";
    public static final String PREDEFINED_FUNCTION_NAME_BACK = "back";
    public static final String PREDEFINED_FUNCTION_NAME_GET_COORDS = "getCoords";
    public static final String PREDEFINED_FUNCTION_NAME_SHOW_NATIVE_PAGE = "showNativePage";
    public static final String PREDEFINED_FUNCTION_NAME_ADD_TO_CLIP_BOARD = "addToClipBoard";
    public static final String PREDEFINED_FUNCTION_NAME_OPEN_PAGE = "openPage";

    /**
     * The javascript function name.
     */
    private String functionName;

    /**
     * Null until setWebView is called. Handlers with callbacks copy it into each new executor, so
     * it must be set before a call is handled.
     */
    private WebView webView;

    /**
     * @param functionName The javascript function name.
     * @throws IllegalArgumentException if <code>functionName</code> is null or empty.
     */
    public LLYJsFunctionHandler(String functionName) {
        if (TextUtils.isEmpty(functionName)) {
            throw new IllegalArgumentException("functionName must not be empty.");
        }
        this.functionName = functionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public abstract void handleJsFunction(Map<String, Object> params) throws Throwable;

    /**
     * Logs an error raised while handling a javascript function.
     * Sub class can overrides this method to implement custom error handling mechanism.
     */
    public void handleError(String functionName, Map<String, Object> params, Throwable t) {
        // This uses the functionName argument, not the field. The map prints through its toString,
        // so a call to "back" with no parameters gives "Error handling Js function back({})", a
        // newline, then the trace.
        String sb = "Error handling Js function " +
                functionName +
                "(" +
                params +
                ")\n" +
                Log.getStackTraceString(t);
        Logger.w(sb);
    }
}
