/*
 * Drives an auto-rotating ad banner inside the given view group by wiring a pager, an anonymous
 * image adapter, a dot indicator and a close button. setAdsData pushes a list into the adapter and
 * notifies it, and the registered data observer then resizes the indicator and restarts a 5 second
 * timer. Each page selection, from the timer or from a swipe, cancels and reposts the timer, so
 * the banner keeps advancing until onDestroy removes the observer and the pending post.
 */
package com.renladex.bike.ui.ad;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;

import java.util.List;

public class AdsViewController {
    private static final int AUTO_SCROLL_INTERVAL = 5000;
    /**
     * Fires on the notifyDataSetChanged in setAdsData, so the indicator and the timer follow every
     * data update.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshUI();
        }

        @Override
        public void onInvalidated() {
            refreshUI();
        }

        private void refreshUI() {
            mIndicator.setPageCount(adapter.getRealCount());
            mIndicator.show();
            // Cancelling before scheduling keeps a refresh from leaving two posted runnables,
            // which would advance the pager twice per interval.
            cancelPendingScroll();
            scheduleNextScroll();
        }
    };

    private Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int current = viewPager.getCurrentItem();

            // Uses the adapter's full count, not the real count, and wraps to 0 after the last
            // item; with 4 items, item 3 moves to 0.
            int next = current < adapter.getCount() - 1 ? current + 1 : 0;
            // The page change fires onPageSelected below, which posts the next run; this runnable
            // does not repost itself.
            viewPager.setCurrentItem(next, true);
        }
    };

    private AdImagePagerAdapter adapter;
    private ViewPager viewPager;
    private ViewGroup mAdsView;
    private View close;
    private LinearLayout indicatorContainer;
    private MyPageIndicator mIndicator;
    private List<Ads> mData;
    private OnCloseClickListener mOnCloseClickListener;

    public AdsViewController(ViewGroup itemAdsView) {
        mAdsView = itemAdsView;
        viewPager = (ViewPager) itemAdsView.findViewById(R.id.pager);
        adapter = new AdImagePagerAdapter(itemAdsView.getContext(), true) {

            @Override
            protected int getLayoutRes() {
                return R.layout.item_ad_image;
            }

            @Override
            protected int getDraweeViewId() {
                return R.id.drawee_view;
            }
        };
        adapter.registerDataSetObserver(mDataSetObserver);

        viewPager.setAdapter(adapter);

        close = itemAdsView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloseClickListener != null) {
                    // Only forwards the click; hiding or removing the view is left to the
                    // listener.
                    mOnCloseClickListener.onCloseClicked(mAdsView);
                }
            }
        });

        indicatorContainer = (LinearLayout) itemAdsView.findViewById(R.id.indicator_container);
        mIndicator = new MyPageIndicator(itemAdsView.getContext(), indicatorContainer, viewPager, R.drawable.indicator_home_top_ads);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                cancelPendingScroll();
                scheduleNextScroll();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The owner must call this when the banner goes away, or a runnable already posted can still
     * run against the pager.
     */
    public void onDestroy() {
        adapter.unregisterDataSetObserver(mDataSetObserver);
        mIndicator.cleanup();
        cancelPendingScroll();
    }

    @Deprecated
    public void show() {
        mAdsView.setVisibility(View.VISIBLE);
    }

    @Deprecated
    public void hide() {
        mAdsView.setVisibility(View.GONE);
    }

    public void setAdsData(List<Ads> mData) {
        this.mData = mData;
        adapter.setData(mData);
        adapter.notifyDataSetChanged();
    }

    private void scheduleNextScroll() {
        // With zero or one real ad nothing is posted, so a single ad stays still.
        if (adapter == null || adapter.getRealCount() <= 1) {
            return;
        }
        viewPager.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    private void cancelPendingScroll() {
        viewPager.removeCallbacks(mAutoScrollRunnable);
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.mOnCloseClickListener = onCloseClickListener;
    }

    public interface OnCloseClickListener {
        void onCloseClicked(ViewGroup adsView);
    }
}
