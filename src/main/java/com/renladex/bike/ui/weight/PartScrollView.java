/*
 * ScrollView that reports through IScrollToTopBottomListener whether a scroll left it at the top,
 * at the bottom or in between. onOverScrolled derives two flags from the vertical position and
 * whether it was clamped. notifyScroll then fires one callback, checking bottom before top.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PartScrollView extends ScrollView {
    private IScrollToTopBottomListener mListener;
    private boolean isScrolledToTop, isScrolledToBottom;

    public PartScrollView(Context context) {
        super(context);
    }

    public PartScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PartScrollView(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);
    }

    @RequiresApi(api = 21)
    public PartScrollView(Context context, AttributeSet attributeSet, int def, int res) {
        super(context, attributeSet, def, res);
    }

    public void setOnScrollWhereListener(IScrollToTopBottomListener listener) {
        mListener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // scrollY 0 and clamped means top. scrollY 0 and not clamped means neither flag is set, so
        // center is reported. A nonzero scrollY that is clamped, such as the maximum offset, means
        // bottom.
        if (scrollY == 0) {
            isScrolledToTop = clampedY;
            isScrolledToBottom = false;
        } else {
            isScrolledToTop = false;
            isScrolledToBottom = clampedY;
        }
        // Runs on every call, so the listener can receive the same callback many times in a row.
        notifyScroll();
    }

    private void notifyScroll() {
        if (mListener == null) return;
        if (isScrolledToBottom) {
            mListener.onScrollToBottom();
        } else if (isScrolledToTop) {
            mListener.onScrollToTop();
        } else {
            mListener.onScrollToCenter();
        }
    }

    public interface IScrollToTopBottomListener {
        void onScrollToTop();

        void onScrollToBottom();

        void onScrollToCenter();
    }
}
