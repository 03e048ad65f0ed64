/*
 * Supplies ViewPager pages for a list of ads. Each page is inflated from a subclass's layout, and
 * its image is loaded from the ad's local file path into a SimpleDraweeView. With infinite scroll
 * on and two or more ads, the pager sees a fixed large count and each position maps back to an ad
 * by modulo, so swiping keeps cycling through the ads. A click on a page hands its ad to the click
 * listener, if one is set.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.model.response.Ads;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.util.ListUtil;

import java.io.File;
import java.util.List;

/**
 * Pager of the welcome screen's ads, each shown from the image file cached for it.
 */
public abstract class WelcomeAdImagePagerAdapter extends PagerAdapter {

    public interface OnClickWelcomeAdImageListener {
        void onClickAd(Ads ads);
    }

    /**
     * Pairs an ad with the local file its image is read from. A null path leaves the page without
     * an image.
     */
    public static class AdsInfo {
        public Ads ads;
        public String localPath;

        public AdsInfo(Ads ads, String localPath) {
            this.ads = ads;
            this.localPath = localPath;
        }
    }

    private Context mContext;
    private List<AdsInfo> mData;
    private boolean mInfiniteScroll;
    private OnClickWelcomeAdImageListener mListener;

    public WelcomeAdImagePagerAdapter(Context context, boolean infiniteScroll) {
        mContext = context;
        mInfiniteScroll = infiniteScroll;
    }

    public void setOnClickAdListener(OnClickWelcomeAdImageListener listener) {
        mListener = listener;
    }

    public boolean isInfiniteScroll() {
        return mInfiniteScroll;
    }

    /**
     * With infinite scroll and more than one ad, a large page count lets the pages wrap around.
     */
    @Override
    public int getCount() {
        // With infinite scroll off, or with zero or one ad, the pager sees exactly the real count,
        // so a single ad cannot be swiped.
        if (!mInfiniteScroll || getRealCount() <= 1) {
            return getRealCount();
        }
        // Example: 3 ads give 1000 positions, which cycle through the ads about 333 times.
        return 1000;
    }

    public int getRealCount() {
        return ListUtil.isEmpty(mData) ? 0 : mData.size();
    }

    /**
     * The list is kept by reference; callers call notifyDataSetChanged.
     */
    public void setData(List<AdsInfo> data) {
        mData = data;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 ads, position 7 shows ad 7 % 3 = 1. getCount is zero for an empty list,
        // so this line is not reached then.
        final AdsInfo info = mData.get(position % mData.size());
        View view = LayoutInflater.from(mContext).inflate(getLayoutRes(), container, false);
        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(getDraweeViewId());
        if (info.localPath != null) {
            draweeView.setImageURI(Uri.fromFile(new File(info.localPath)));
        }
        // The listener is read at click time, so a listener set after the page was built still
        // receives the click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickAd(info.ads);
                }
            }
        });
        container.addView(view);
        // The page view itself is the key object, which isViewFromObject and destroyItem depend
        // on.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Layout of one page. getDraweeViewId must name a SimpleDraweeView inside it.
     */
    @LayoutRes
    protected abstract int getLayoutRes();

    @IdRes
    protected abstract int getDraweeViewId();
}
