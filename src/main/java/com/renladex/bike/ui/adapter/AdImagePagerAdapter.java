/*
 * Pages through advertisement images in a ViewPager, and subclasses supply the page layout and
 * image view id through getLayoutRes and getDraweeViewId. Ads are supplied with setData. With
 * infinite scrolling on, getCount reports a large fixed page count, and instantiateItem maps each
 * page index back onto the ad list with a modulo. Tapping a page opens the ad's target when it has
 * one, then tells the optional click listener.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.OpenAdsIntent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;

/**
 * 广告图片PagerAdapter - Drawee版本
 */
public abstract class AdImagePagerAdapter extends PagerAdapter {

    public interface IClickAdImageListener {
        void onClickAdImage(JumpKindData jumpData);
    }

    private Context mContext;

    private List<Ads> mAds;

    private IClickAdImageListener mListener;
    /**
     * Set once in the constructor. The single-argument constructor turns it off.
     */
    private boolean mInfiniteScroll;


    public AdImagePagerAdapter(Context context) {
        this(context, false);
    }

    public AdImagePagerAdapter(final Context context, final boolean infiniteScroll) {
        mContext = context;
        mInfiniteScroll = infiniteScroll;
    }

    public void setAdImageListener(IClickAdImageListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        if (!mInfiniteScroll) {
            return getRealCount();
        }

        if (ListUtil.isEmpty(mAds)) {
            return 0;
        }

        // A single ad is not repeated, so it shows as one page with nothing to swipe to.
        if (mAds.size() == 1) {
            return mAds.size();
        }

        // With two or more ads the pager sees 1000 pages that cycle through the list.
        return 1000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the pager index onto the ad list: with 3 ads, page 7 gives 7 % 3 = 1, the second
        // ad. getCount is zero for an empty or null list, so the pager asks for pages only when
        // there are ads.
        position = position % mAds.size();

        final Ads ad = mAds.get(position);

        View view = LayoutInflater.from(mContext).inflate(getLayoutRes(), container, false);

        SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(getDraweeViewId());
        ImageLoader.displayImage(draweeView, ad.image, true);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target is opened before the listener is told. The listener still gets the
                // ad's jump data when there is no target.
                if (!TextUtils.isEmpty(ad.target)) {
                    OpenAdsIntent.openIntent(mContext, ad.target, false);
                }

                if (mListener != null) {
                    mListener.onClickAdImage(ad.data);
                }
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getRealCount() {
        return mAds != null ? mAds.size() : 0;
    }

    public void setData(List<Ads> ads) {
        mAds = ads;
    }

    public List<Ads> getData() {
        return mAds;
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    @IdRes
    protected abstract int getDraweeViewId();
}
