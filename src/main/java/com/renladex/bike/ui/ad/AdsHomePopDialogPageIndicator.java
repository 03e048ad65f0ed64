/*
 * Draws one dot view per page into a horizontal container and keeps the dot for the pager's
 * current page marked as selected. After setPageCount and any optional setters, show builds the
 * dots and marks the initial page. The indicator registers itself as the pager's page change
 * listener, so each page change reselects a dot. With one page or fewer, no dots are built and no
 * listener is added. cleanup removes every listener on the pager.
 */
package com.renladex.bike.ui.ad;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratarel.loginlib.util.DimenUtil;

public class AdsHomePopDialogPageIndicator implements ViewPager.OnPageChangeListener {
    /**
     * With this true, initIndicators needs at least two pages to build dots; with false it would
     * need at least one.
     */
    protected static final boolean HIDE_INDICATOR_IF_SINGLE_PAGE = true;

    private ViewPager mViewPager;
    private int mInitialPage = 0;

    private Context mContext;
    @DrawableRes
    private int mDrawable;
    @DimenRes
    private int mSpacing;
    @DimenRes
    @Deprecated
    private int mSize;

    private int mPageCount;

    private LinearLayout mContainer;

    /**
     * Both sizes are 8 dp, so selecting a dot changes its selected state but not its size.
     */
    private int mSelectedSizeInDp = 8;
    private int mUnselectedSizeInDp = 8;

    private int defaultSpacingInDp = 5;

    /**
     * The adapter check only requires that one is set; the indicator never reads from it and takes
     * its page count from setPageCount.
     */
    public AdsHomePopDialogPageIndicator(@NonNull Context context, @NonNull LinearLayout containerView, @NonNull ViewPager viewPager, @DrawableRes int drawable) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }

        if (containerView == null) {
            throw new IllegalArgumentException("containerView cannot be null");
        }

        if (viewPager == null) {
            throw new IllegalArgumentException("ViewPager cannot be null");
        }

        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("ViewPager does not have an adapter set on it.");
        }

        mContext = context;
        mContainer = containerView;
        mDrawable = drawable;
        mViewPager = viewPager;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    public void setInitialPage(int initialPage) {
        mInitialPage = initialPage;
    }

    public void setDrawable(@DrawableRes int drawable) {
        mDrawable = drawable;
    }

    public void setSpacingRes(@DimenRes int res) {
        mSpacing = res;
    }

    @Deprecated
    public void setSize(@DimenRes int res) {
        mSize = res;
    }

    public void show() {
        initIndicators();
        setIndicatorAsSelected(mInitialPage);
    }

    private void initIndicators() {
        // Returns before clearing the container, so dots already drawn stay as they are when the
        // count drops to one or zero.
        if (mContainer == null || mPageCount <= (HIDE_INDICATOR_IF_SINGLE_PAGE ? 1 : 0)) {
            return;
        }

        // Registration happens on each call to show, so calling show twice with two or more pages
        // adds this listener twice.
        mViewPager.addOnPageChangeListener(this);

        ViewGroup.LayoutParams lp;

        final Resources resources = mContext.getResources();

        // Cleared first so that a repeated show replaces the dots instead of appending a second
        // row.
        mContainer.removeAllViews();
        for (int i = 0; i < mPageCount; i++) {
            boolean isSelected = i == 0;
            View item = new View(mContext);

            int size = DimenUtil.dpToPx(mContext, isSelected ? mSelectedSizeInDp : mUnselectedSizeInDp);

            // The default gap is density times 5 dp, truncated to whole pixels. At density 2.75 it
            // is 13 px.
            int spacing = mSpacing != 0 ? resources.getDimensionPixelSize(mSpacing) : (int) (resources.getDisplayMetrics().density * defaultSpacingInDp);

            lp = new LinearLayout.LayoutParams(size, size);
            ((LinearLayout.LayoutParams) lp).setMargins(i == 0 ? 0 : spacing, 0, 0, 0);
            item.setLayoutParams(lp);
            item.setBackgroundResource(mDrawable);
            item.setSelected(isSelected);

            mContainer.addView(item);
        }

        if (mContainer.getChildCount() == 0) {
            mContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Walks every existing child; a position past the last child leaves every dot unselected.
     */
    private void setIndicatorAsSelected(int position) {
        if (mContainer == null) {
            return;
        }

        ViewGroup.LayoutParams lp;
        View item;
        int size;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            boolean isSelected = i == position;
            size = DimenUtil.dpToPx(mContext, isSelected ? mSelectedSizeInDp : mUnselectedSizeInDp);


            item = mContainer.getChildAt(i);
            item.setSelected(isSelected);

            lp = item.getLayoutParams();
            lp.height = size;
            item.getLayoutParams().width = size;
            item.requestLayout();
        }

        if (mContainer.getChildCount() == 0) {
            mContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Folds the pager position into the dot range; with 3 pages, position 7 selects dot 1.
        setIndicatorAsSelected(position % mPageCount);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void cleanup() {
        mViewPager.clearOnPageChangeListeners();
    }
}
