/*
 * Builds JavaScript calls and runs them in a WebView. assembleJavascriptStatement serializes the
 * arguments with one shared Gson into a "javascript:" URL, and loadJavascript passes that URL to
 * loadUrl on the main thread.
 */
package com.bratarel.lib.hybrid.util;

import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;

public class JavascriptUtils {

    private static final Gson GSON = new Gson();

    /**
     * "javascript:fn(a,b)" with each argument written as JSON.
     */
    public static String assembleJavascriptStatement(String functionName, Object... args) {
        StringBuilder builder = new StringBuilder("javascript:").append(functionName).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    builder.append(',');
                }
                // Gson quotes and escapes strings and writes a null argument as null, so ("f", 1,
                // "a") gives javascript:f(1,"a").
                builder.append(GSON.toJson(args[i]));
            }
        }
        return builder.append(')').toString();
    }

    /**
     * Runs the statement in the web view on the main thread.
     */
    public static void loadJavascript(final WebView webView, final String javascript) {
        if (webView == null || javascript == null) {
            return;
        }
        // WebView calls must run on the UI thread, so a call from any other thread is posted to
        // the view's queue and loads later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(javascript);
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(javascript);
                }
            });
        }
    }
}
