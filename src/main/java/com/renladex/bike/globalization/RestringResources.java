/*
 * Resources subclass that checks a replacement text map from StringFormatHelper before the
 * packaged strings. Lookups by id turn the id into its resource entry name and look that name up
 * as given or in lower case, falling back to the normal resource when no usable entry exists. Text
 * lookups parse replacement values as HTML.
 */
package com.renladex.bike.globalization;

import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Html;

import com.renladex.bike.util.StringFormatHelper;

import java.util.Map;

public class RestringResources extends Resources {

    public RestringResources(@NonNull Resources resources) {
        // Shares the asset manager, display metrics and configuration of the wrapped resources, so
        // ids without a replacement resolve as they would there.
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
    }

    @NonNull
    @Override
    public String getString(int id) throws NotFoundException {
        String result = getStringFromRepository(id);
        if (result != null) return result;
        return super.getString(id);
    }

    @NonNull
    public String getString(String key) throws NotFoundException {
        // Lookup by key name has no packaged fallback: a missing key gives an empty string.
        String result = getStringFromRepository(key);
        if (result != null) return result;
        return "";
    }


    @NonNull
    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        String result = getStringFromRepository(id);
        // Replacement text becomes the String.format pattern, so "%1$d km" with argument 5 gives
        // "5 km", and a specifier the arguments cannot satisfy makes String.format throw.
        if (result != null) return String.format(result, formatArgs);
        return super.getString(id, formatArgs);
    }

    @NonNull
    @Override
    public CharSequence getText(int id) throws NotFoundException {
        String result = getStringFromRepository(id);
        // Replacement text goes through fromHtml, so tags such as <b> become styled spans.
        if (result != null) return fromHtml(result);
        return super.getText(id);
    }


    @Override
    public CharSequence getText(int id, CharSequence def) {
        String result = getStringFromRepository(id);
        if (result != null) return fromHtml(result);
        return super.getText(id, def);
    }

    private String getStringFromRepository(int id) {
        try {
            // getResourceEntryName throws NotFoundException for unknown ids; the catch turns that
            // into null so callers fall back to the packaged string.
            String key = getResourceEntryName(id);
            Map<String, String> textsMap = StringFormatHelper.getReplacedTextString();
            if (textsMap != null) {
                if (textsMap.containsKey(key) || textsMap.containsKey(key.toLowerCase())) {
                    // The lowercase key wins when it maps to a non-null value; otherwise the exact
                    // key is used. For entry "Login_Title" and a map holding only "login_title",
                    // that value is returned.
                    return textsMap.get(textsMap.get(key.toLowerCase()) != null ? key.toLowerCase() : key);
                }
            }
        } catch (NotFoundException ignored) {
        }
        return null;
    }


    private String getStringFromRepository(String key) {
        try {
            // Same matching as the id version, minus the entry-name step, since the caller
            // supplies the key directly.
            Map<String, String> textsMap = StringFormatHelper.getReplacedTextString();

            if (textsMap != null) {
                if (textsMap.containsKey(key) || textsMap.containsKey(key.toLowerCase())) {
                    return textsMap.get(textsMap.get(key.toLowerCase()) != null ? key.toLowerCase() : key);
                }
            }


        } catch (NotFoundException ignored) {
        }
        return null;
    }

    private CharSequence fromHtml(String source) {
        // Below API 24 only the one-argument fromHtml exists; from N onward compact mode separates
        // block elements with single line breaks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //noinspection deprecation
            return Html.fromHtml(source);
        } else {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT);
        }
    }

}
