package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Shows one of any number of children (ViewSwitcher allows two).
 */
public class MultiViewSwitcher extends ViewAnimator {

    public MultiViewSwitcher(Context context) {
        super(context);
    }

    public MultiViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
