/*
 * Converts resource or literal strings into styled Spanned text. Each input is wrapped in an
 * html/body envelope when it lacks one, then parsed by HtmlTagHandler with a GoBikeTagHandler for
 * the custom tags. The varargs overloads format first, then delegate to the String form.
 */
package com.renladex.bike.html;

import android.content.Context;
import android.text.Spanned;

import com.bratarel.loginlib.util.DebugLog;

public class GoBikeHtml {

    public static Spanned fromHtml(Context context, int strId) {
        String source = context.getString(strId);
        // Only an exact leading "<html><body>" counts as already wrapped; anything else, including
        // leading whitespace, gets wrapped again.
        if (!source.startsWith("<html><body>")) {
            source = String.format("<html><body>%s</body></html>", source);
        }

        return HtmlTagHandler.fromHtml(source, null, new GoBikeTagHandler(context));
    }

    public static Spanned fromHtml(Context context, String source) {
        if (!source.startsWith("<html><body>")) {
            source = String.format("<html><body>%s</body></html>", source);
        }
        DebugLog.e(source);
        return HtmlTagHandler.fromHtml(source, null, new GoBikeTagHandler(context));
    }

    public static Spanned fromHtml(Context context, int str, Object... params) {
        return fromHtml(context, context.getString(str, params));
    }

    /**
     * Formatting runs on the raw source, so a literal percent sign in it must be written as %%.
     */
    public static Spanned fromHtml(Context context, String source, Object... params) {
        return fromHtml(context, String.format(source, params));
    }

}
