/*
 * Context wrapper that routes string lookups and layout inflation through replacements:
 * getResources returns a RestringResources built over the base context's resources, and the layout
 * inflater service returns a RestringLayoutInflater carrying the ViewTransformerManager. Instances
 * are created only through wrap, since the constructor is private.
 */
package com.renladex.bike.globalization;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

public class RestringContextWrapper extends ContextWrapper {
    private RestringLayoutInflater layoutInflater;
    private RestringResources restringResources;
    private ViewTransformerManager viewTransformerManager;

    public static RestringContextWrapper wrap(Context base, ViewTransformerManager viewTransformerManager) {
        return new RestringContextWrapper(base, viewTransformerManager);
    }

    private RestringContextWrapper(Context base, ViewTransformerManager viewTransformerManager) {
        super(base);
        this.viewTransformerManager = viewTransformerManager;
        restringResources = new RestringResources(base.getResources());
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            // Built lazily and cached, so every inflater request on this wrapper gets one
            // instance; it starts from the base context's inflater, because asking this wrapper
            // would re-enter this method while the field is still null.
            if (layoutInflater == null) {
                layoutInflater = new RestringLayoutInflater(
                        LayoutInflater.from(getBaseContext()), this, viewTransformerManager, true);
            }
            return layoutInflater;
        }
        return super.getSystemService(name);
    }

    /**
     * Every call returns the same RestringResources created in the constructor.
     */
    @Override
    public Resources getResources() {
        return restringResources;
    }
}
