/*
 * Shows a full-screen, swipeable series of help images with a close control and a page indicator.
 * The drawable ids travel in the arguments Bundle; onCreateView hands them and the current click
 * listener to an inner PagerAdapter, and each page reports its drawable id to that listener when
 * tapped. The indicator is given the adapter's page count once, when the view is built.
 */
package com.renladex.bike.ui.dialog;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.ad.AdsHomePopDialogPageIndicator;

public class HelpViewPagerDialogFragment extends DialogFragment {

    private static final String INTENT_KEY_IMAGE_RESOURCES = "image_resources";

    @DrawableRes int[] imageResources;
    private LinearLayout indicatorContainer;
    private AdsHomePopDialogPageIndicator mIndicator;
    private OnClickHelpListener mListener;

    public interface OnClickHelpListener {
        void onClick(@DrawableRes int resId);
    }

    public static HelpViewPagerDialogFragment newInstance(@DrawableRes int[] imageResources) {
        HelpViewPagerDialogFragment fragment = new HelpViewPagerDialogFragment();
        Bundle args = new Bundle();
        args.putIntArray(INTENT_KEY_IMAGE_RESOURCES, imageResources);
        fragment.setArguments(args);
        return fragment;
    }

    public static HelpViewPagerDialogFragment newInstance(@DrawableRes int[] imageResources, OnClickHelpListener listener) {
        HelpViewPagerDialogFragment fragment = newInstance(imageResources);
        fragment.setOnClickHelpListener(listener);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogDim80Percent);

        // Null when there are no arguments; the adapter then reports zero pages.
        imageResources = getArguments() != null ? getArguments().getIntArray(INTENT_KEY_IMAGE_RESOURCES) : null;
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pager_help, container, false);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The adapter keeps the listener as it is now, so calling setOnClickHelpListener after the
        // view is built does not reach existing pages.
        HelpAdapter adapter = new HelpAdapter(imageResources, mListener);
        pager.setAdapter(adapter);

        indicatorContainer = (LinearLayout) view.findViewById(R.id.indicator_container);
        mIndicator = new AdsHomePopDialogPageIndicator(getContext(), indicatorContainer, pager, R.drawable.indicator_home_pop_dialog_ads);
        // Count is read once; the image array is not changed later in this code.
        mIndicator.setPageCount(adapter.getCount());
        mIndicator.show();

        return view;
    }

    public void setOnClickHelpListener(OnClickHelpListener listener) {
        this.mListener = listener;
    }

    static final class HelpAdapter extends PagerAdapter {

        @DrawableRes int[] imageResources;
        OnClickHelpListener mClickListener;

        public HelpAdapter(@DrawableRes int[] imageResources, OnClickHelpListener listener) {
            this.imageResources = imageResources;
            this.mClickListener = listener;
        }

        @Override public int getCount() {
            // Returning 0 for a null array keeps the pager empty rather than failing.
            return imageResources != null ? imageResources.length : 0;
        }

        /**
         * Each call builds a new ImageView, adds it to the container and returns it as the page
         * key, which isViewFromObject and destroyItem rely on.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(imageResources[position]);
            // The captured position picks this page's id, so tapping the second page of {a, b}
            // reports b.
            imageView.setOnClickListener(v -> {
                if (mClickListener != null) {
                    mClickListener.onClick(imageResources[position]);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The page key is the view itself, so identity comparison is enough.
         */
        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
