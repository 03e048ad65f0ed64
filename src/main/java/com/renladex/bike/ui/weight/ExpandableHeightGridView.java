/*
 * Grid view that, once setExpanded(true) is called, measures itself tall enough for every row
 * instead of taking the height its parent offers. Otherwise it measures like a plain GridView.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, measures all its rows so it can sit inside a scroll view.
 */
public class ExpandableHeightGridView extends GridView {
    private boolean expanded;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Forces a new measure so the change takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // A MeasureSpec keeps its mode in the top two bits, so shifting right by two gives the
            // largest size that still fits. AT_MOST with that size lets the grid take the full
            // height of all its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            // Keeps the measured full height in the layout params as well.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
