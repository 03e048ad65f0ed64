/*
 * Builds OpenPageData from an "openPage" call and passes it to a subclass hook only when its url
 * is non-empty. No callback executor is involved.
 */
package com.bratarel.lib.hybrid.jsinterface.handler;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bratarel.lib.hybrid.jsinterface.model.OpenPageData;

import java.util.Map;

public abstract class LLYJsFunctionOpenPageHandler extends LLYJsFunctionHandler {

    public LLYJsFunctionOpenPageHandler() {
        super(PREDEFINED_FUNCTION_NAME_OPEN_PAGE);
    }

    @Override
    public final void handleJsFunction(Map<String, Object> params) throws Throwable {
        OpenPageData data = new OpenPageData();
        data.url = (String) params.get("url");
        data.title = (String) params.get("title");
        data.token = (String) params.get("token");
        // Boolean.TRUE.equals makes header and footerBar true only for an actual Boolean true. A
        // missing key, null or the string "true" all give false.
        data.header = Boolean.TRUE.equals(params.get("header"));
        data.footerBar = Boolean.TRUE.equals(params.get("footerBar"));
        if (!TextUtils.isEmpty(data.url)) {
            handleJsFunctionOpenPage(data);
        }
    }

    protected abstract void handleJsFunctionOpenPage(@NonNull OpenPageData data);
}
