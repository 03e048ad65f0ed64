// Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider
// .HorizontalDividerItemDecoration): a horizontal line of the given colour and height under each
// row of a vertical list, inset by the given margin on the left and right.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {
    private final int mLeftMargin;
    private final int mRightMargin;

    private HorizontalDividerItemDecoration(Builder builder) {
        super(builder.mColor, builder.mSize, builder.mShowLastDivider, builder.mVisibilityProvider);
        mLeftMargin = builder.mMargin;
        mRightMargin = builder.mMargin;
    }

    @Override
    protected Rect getDividerBound(int position, RecyclerView parent, View child) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        int translationX = (int) child.getTranslationX();
        int left = parent.getPaddingLeft() + mLeftMargin + translationX;
        int right = parent.getWidth() - parent.getPaddingRight() - mRightMargin + translationX;
        int top = child.getBottom() + params.bottomMargin + (int) child.getTranslationY();
        return new Rect(left, top, right, top + mSize);
    }

    @Override
    protected void setItemOffsets(Rect outRect, int position, RecyclerView parent) {
        outRect.set(0, 0, 0, mSize);
    }

    public static class Builder {
        private static final int DEFAULT_SIZE = 2;

        /**
         * With no colour set, this stub draws a light grey bar, whereas the library falls back to
         * the theme's android.R.attr.listDivider drawable.
         */
        private int mColor = Color.LTGRAY;
        private int mSize = DEFAULT_SIZE;
        private int mMargin;
        private boolean mShowLastDivider;
        private VisibilityProvider mVisibilityProvider;

        /**
         * The context is ignored in this stub, while the library uses it to read resources and the
         * theme's default divider.
         */
        public Builder(Context context) {
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder size(int size) {
            mSize = size;
            return this;
        }

        /**
         * The same inset, in pixels, on the left and the right.
         */
        public Builder margin(int margin) {
            mMargin = margin;
            return this;
        }

        public Builder showLastDivider() {
            mShowLastDivider = true;
            return this;
        }

        public Builder visibilityProvider(VisibilityProvider provider) {
            mVisibilityProvider = provider;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
