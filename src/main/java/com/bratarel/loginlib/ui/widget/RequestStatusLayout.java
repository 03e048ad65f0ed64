/*
 * A container that shows one of three pages from a MultiViewSwitcher: loading, failure or normal
 * content. Each state setter picks a page and starts or stops the spinning animation on
 * loadingImg. The failure setters also rewrite the status icon and text on every page that has a
 * status text view. Normal content comes from an attribute or from setNormalLayoutRes or
 * setNormalLayoutView, and is placed in the third page, which must be a FrameLayout. The layout
 * starts in the normal state.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renladex.bike.R;

public class RequestStatusLayout extends FrameLayout {
    private static final String TAG = "RequestStatusLayout";

    /**
     * These indices must match the child order in the inflated status layout.
     */
    private final static int VIEW_SWITCHER_CHILD_LOADING = 0;
    private final static int VIEW_SWITCHER_CHILD_FAILURE_NETWORK = 1;
    private final static int VIEW_SWITCHER_CHILD_NORMAL = 2;

    /**
     * Loaded on the first startLoading call and reused afterwards; stopLoading does nothing until
     * then.
     */
    private Animation animation;
    private MultiViewSwitcher multiViewSwitcher;
    private View loadingImg;

    public RequestStatusLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public RequestStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.fragment_loading_status, this);
        multiViewSwitcher = ((MultiViewSwitcher) findViewById(R.id.multi_view_switcher));
        loadingImg = findViewById(R.id.loadingImg);
        if (attrs != null) {
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LLLoginSDK_RequestStatusLayout, 0, 0);
            try {
                // Layout resource for the Normal view
                int normalLayoutRes = ta.getResourceId(0, 0);
                setNormalLayoutRes(normalLayoutRes);
            } finally {
                ta.recycle();
            }
        }
        setStateNormal();
    }

    /**
     * Applies to every page that has a refresh view, and makes each such view visible.
     */
    public void setOnRefreshClickListener(OnClickListener l) {
        for (int i = 0; i < multiViewSwitcher.getChildCount(); i++) {
            View view = multiViewSwitcher.getChildAt(i);
            View refresh = view.findViewById(R.id.llloginsdk_status_refresh);
            if (refresh != null) {
                refresh.setVisibility(VISIBLE);
                refresh.setOnClickListener(l);
            }
        }
    }

    /**
     * Always clears the existing normal content; passing 0 leaves the page empty.
     */
    public void setNormalLayoutRes(@LayoutRes int normalLayoutRes) {
        FrameLayout frameLayout = (FrameLayout) multiViewSwitcher.getChildAt(VIEW_SWITCHER_CHILD_NORMAL);
        frameLayout.removeAllViews();
        if (normalLayoutRes != 0) {
            LayoutInflater.from(getContext()).inflate(normalLayoutRes, frameLayout);
        }
    }

    public void setNormalLayoutView(View view) {
        FrameLayout frameLayout = (FrameLayout) multiViewSwitcher.getChildAt(VIEW_SWITCHER_CHILD_NORMAL);
        frameLayout.removeAllViews();
        // A null view, or one that already has a parent, is not added, so the page is left empty.
        // Adding a view that already has a parent would throw.
        if (view != null && view.getParent() == null) {
            frameLayout.addView(view);
        }
    }

    public void setStateNormal() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_NORMAL);
        stopLoading();
    }

    public void setStateNetworkFailure() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_FAILURE_NETWORK);
        stopLoading();
        // All three failure states share page 1 and the same icon, and differ only in the message.
        setStatusText(R.drawable.llloginsdk_request_status_no_network, R.string.llloginsdk_status_network_failure);
    }

    public void setState404() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_FAILURE_NETWORK);
        stopLoading();
        setStatusText(R.drawable.llloginsdk_request_status_no_network, R.string.llloginsdk_status_404);
    }

    public void setState5xx() {
        multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_FAILURE_NETWORK);
        stopLoading();
        setStatusText(R.drawable.llloginsdk_request_status_no_network, R.string.llloginsdk_status_5xx);
    }

    /**
     * The state is tested as a bit mask: values 2 and 3 switch to loading, while 1 and 4 change
     * nothing and leave the current page on screen.
     */
    public void setStateLoading(int requestStatusState) {
        // bit 2 of the state flags marks loading
        if ((requestStatusState & 2) == 2) {
            multiViewSwitcher.setDisplayedChild(VIEW_SWITCHER_CHILD_LOADING);
            startLoading();
        }
    }

    /**
     * Puts the icon above the text, and updates every page that contains the status text view.
     */
    private void setStatusText(@DrawableRes int icon, @StringRes int text) {
        for (int i = 0; i < multiViewSwitcher.getChildCount(); i++) {
            View view = multiViewSwitcher.getChildAt(i);
            TextView textView = (TextView) view.findViewById(R.id.llloginsdk_status_text_view);
            if (textView != null) {
                textView.setText(text);
                textView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
        }
    }

    private void startLoading() {
        if (loadingImg == null) {
            return;
        }
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);// 动画
        }
        loadingImg.startAnimation(animation);
    }


    /**
     * Does nothing if loadingImg is missing or the animation was never started.
     */
    private void stopLoading() {
        if (loadingImg == null || animation == null) {
            return;
        }
        animation.cancel();
    }
}
