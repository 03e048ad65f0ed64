/*
 * Draws one dot per real page in a LinearLayout and keeps the selected dot in step with a
 * ViewPager. setPageCount only stores the count. show() must follow it to rebuild the dots and
 * register this object as the pager's page-change listener. Pager positions are folded onto the
 * dots with modulo, so a pager with more positions than pages still maps each position to a dot.
 * cleanup() drops the listener when the indicator is no longer needed.
 */
package com.renladex.bike.ui.ad;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.bratarel.loginlib.util.DimenUtil;

/**
 * Row of dots, one per real page; the dot of the current page is selected. Pager positions past
 * the page count (an endless pager) fold back onto the dots.
 */
public class MyPageIndicator implements ViewPager.OnPageChangeListener {
    private static final int DOT_SIZE_DP = 8;
    private static final int DOT_SPACING_DP = 5;

    private final Context mContext;
    private final LinearLayout mContainer;
    private final ViewPager mViewPager;
    @DrawableRes
    private final int mDrawable;
    /**
     * Number of real pages, not the pager's count. It is zero until setPageCount is called.
     */
    private int mPageCount;

    public MyPageIndicator(Context context, LinearLayout containerView, ViewPager viewPager, @DrawableRes int drawable) {
        mContext = context;
        mContainer = containerView;
        mViewPager = viewPager;
        mDrawable = drawable;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
    }

    /**
     * Rebuilds the dots for the current page count; one page or none shows no dots.
     */
    public void show() {
        // Removing first stops repeated show() calls from adding the same listener twice. It also
        // leaves no listener when there are no dots.
        mViewPager.removeOnPageChangeListener(this);
        mContainer.removeAllViews();
        if (mPageCount <= 1) {
            return;
        }
        mViewPager.addOnPageChangeListener(this);
        int size = DimenUtil.dpToPx(mContext, DOT_SIZE_DP);
        int spacing = DimenUtil.dpToPx(mContext, DOT_SPACING_DP);
        for (int i = 0; i < mPageCount; i++) {
            View item = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // Only the first dot has no left margin, so the spacing falls between dots.
            lp.setMargins(i == 0 ? 0 : spacing, 0, 0, 0);
            item.setLayoutParams(lp);
            item.setBackgroundResource(mDrawable);
            mContainer.addView(item);
        }
        // Example: with 3 pages and the pager on position 7, dot 7 % 3 = 1 is selected, which is
        // the second dot.
        setSelected(mViewPager.getCurrentItem() % mPageCount);
    }

    private void setSelected(int position) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Guards against a modulo by zero before any count is set.
        if (mPageCount > 0) {
            setSelected(position % mPageCount);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void cleanup() {
        mViewPager.removeOnPageChangeListener(this);
    }
}
