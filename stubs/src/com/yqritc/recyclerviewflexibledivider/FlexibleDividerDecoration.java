// Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider
// .FlexibleDividerDecoration): draws a divider of one colour after each row of a RecyclerView,
// leaving out the rows that the VisibilityProvider hides and, unless asked, the last row.
package com.yqritc.recyclerviewflexibledivider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }

    protected final int mSize;
    private final Paint mPaint = new Paint();
    private final boolean mShowLastDivider;
    private final VisibilityProvider mVisibilityProvider;

    protected FlexibleDividerDecoration(int color, int size, boolean showLastDivider,
                                        VisibilityProvider visibilityProvider) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = size;
        mShowLastDivider = showLastDivider;
        mVisibilityProvider = visibilityProvider;
    }

    /**
     * Where the divider after the child at this adapter position is drawn.
     */
    protected abstract Rect getDividerBound(int position, RecyclerView parent, View child);

    /**
     * The room the divider after the row at this adapter position takes.
     */
    protected abstract void setItemOffsets(Rect outRect, int position, RecyclerView parent);

    private boolean hasDivider(int position, RecyclerView parent, RecyclerView.State state) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        if (!mShowLastDivider && position >= state.getItemCount() - 1) {
            return false;
        }
        return mVisibilityProvider == null || !mVisibilityProvider.shouldHideDivider(position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (hasDivider(position, parent, state)) {
                c.drawRect(getDividerBound(position, parent, child), mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent, state)) {
            setItemOffsets(outRect, position, parent);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
