/*
 * Plays a welcome sequence of ad frames in a pager, advancing one frame per interval and reporting
 * the end through OnPlayFinish. The close button and the dot container are hidden from the start,
 * though the indicator still receives the page count. Data goes in through setAdsData, and the
 * data observer restarts the timer. Each page selection then reposts it, forming a chain. The
 * chain stops at the last frame when the adapter is not in infinite scroll, and stopAutoPlay or
 * onDestroy also stop it.
 */
package com.renladex.bike.ui.ad;

import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;
import com.renladex.bike.ui.weight.NoScrollViewPager;

import java.util.List;

public class WelcomeAdsViewController {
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
            cancelPendingScroll();
            scheduleNextScroll();
        }
    };
    /**
     * Default delay of 1500 ms between frames; only a positive value passed to
     * setAutoScrollInterval replaces it.
     */
    private int mAutoScrollInterval = 1500;
    private Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int current = viewPager.getCurrentItem();

            int next = current < adapter.getCount() - 1 ? current + 1 : 0;

            // In non-infinite mode the last frame ends play instead of wrapping; with 3 frames the
            // steps are 0 to 1, 1 to 2, then onFinish at 2. Returning without a page change fires
            // no onPageSelected, so no further run is posted.
            if (!adapter.isInfiniteScroll() && current >= adapter.getCount() - 1) {
                if (mListener != null) {
                    mListener.onFinish();
                }
                return;
            }

            viewPager.setCurrentItem(next, true);
        }
    };
    private WelcomeAdImagePagerAdapter adapter;
    private NoScrollViewPager viewPager;
    private ViewGroup mAdsView;
    private View close;
    private LinearLayout indicatorContainer;
    private MyPageIndicator mIndicator;
    private List<WelcomeAdImagePagerAdapter.AdsInfo> mData;
    private OnCloseClickListener mOnCloseClickListener;

    private OnPlayFinish mListener;


    public WelcomeAdsViewController(ViewGroup itemAdsView) {
        mAdsView = itemAdsView;
        viewPager = (NoScrollViewPager) itemAdsView.findViewById(R.id.pager);
        // Passes false to setScroll on the pager; within this class, pages change only through the
        // timer runnable.
        viewPager.setScroll(false);
        // Built with false as its second argument; the runnable checks isInfiniteScroll to choose
        // between wrapping and finishing.
        adapter = new WelcomeAdImagePagerAdapter(itemAdsView.getContext(), false) {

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
        close.setVisibility(View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onCloseClicked(mAdsView);
                }
            }
        });

        indicatorContainer = (LinearLayout) itemAdsView.findViewById(R.id.indicator_container);
        // Hidden from the start, yet the indicator below is still built on this container and
        // given the page count on each data change.
        indicatorContainer.setVisibility(View.GONE);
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
     * Set the auto scroll interval, millisecond unit.
     */
    public void setAutoScrollInterval(int autoScrollInterval) {
        // Zero or negative values are ignored; a new value applies to the next post, not to one
        // already waiting.
        if (autoScrollInterval > 0) {
            mAutoScrollInterval = autoScrollInterval;
        }
    }

    /**
     * Set a callback to notify when all frames have played.
     */
    public void setOnPlayFinishListener(OnPlayFinish listener) {
        this.mListener = listener;
    }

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

    public void setAdsData(List<WelcomeAdImagePagerAdapter.AdsInfo> mData) {
        this.mData = mData;
        adapter.setData(mData);
        adapter.notifyDataSetChanged();
    }

    private void scheduleNextScroll() {
        // With zero or one real frame nothing is posted, so the timer never reaches onFinish.
        if (adapter == null || adapter.getRealCount() <= 1) {
            return;
        }
        viewPager.postDelayed(mAutoScrollRunnable, mAutoScrollInterval);
    }

    private void cancelPendingScroll() {
        viewPager.removeCallbacks(mAutoScrollRunnable);
    }

    /**
     * Only removes the waiting post; a later data change or page selection schedules playback
     * again.
     */
    public void stopAutoPlay() {
        cancelPendingScroll();
    }

    public void setOnCloseClickListener(OnCloseClickListener onCloseClickListener) {
        this.mOnCloseClickListener = onCloseClickListener;
    }

    /**
     * Forwards the listener to the adapter; this class keeps no copy of it.
     */
    public void setOnClickAdListener(WelcomeAdImagePagerAdapter.OnClickWelcomeAdImageListener onClickAdListener) {
        if (adapter != null) {
            adapter.setOnClickAdListener(onClickAdListener);
        }
    }

    public interface OnCloseClickListener {
        void onCloseClicked(ViewGroup adsView);
    }

    public interface OnPlayFinish {
        void onFinish();
    }
}
