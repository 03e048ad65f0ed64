// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.LoadingLayoutProxy): hands
// each label, image and visibility change on to the loading layouts it was made for.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's class, this one does not implement ILoadingLayout and has no
 * setTextTypeface.
 */
public class LoadingLayoutProxy {
    private final List<LoadingLayout> mLayouts = new ArrayList<>();

    void addLayout(LoadingLayout layout) {
        mLayouts.add(layout);
    }

    public void setLastUpdatedLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setLastUpdatedLabel(label);
        }
    }

    public void setLoadingDrawable(Drawable drawable) {
        for (LoadingLayout layout : mLayouts) {
            layout.setLoadingDrawable(drawable);
        }
    }

    public void setPullLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setPullLabel(label);
        }
    }

    public void setRefreshingLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setRefreshingLabel(label);
        }
    }

    public void setReleaseLabel(CharSequence label) {
        for (LoadingLayout layout : mLayouts) {
            layout.setReleaseLabel(label);
        }
    }

    public void setHeaderViewVisible(boolean visible) {
        for (LoadingLayout layout : mLayouts) {
            layout.setHeaderViewVisible(visible);
        }
    }

    public void setPointToLineVisible(boolean visible) {
        for (LoadingLayout layout : mLayouts) {
            layout.setPointToLineVisible(visible);
        }
    }
}
