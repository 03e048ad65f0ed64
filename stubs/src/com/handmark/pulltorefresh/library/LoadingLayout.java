// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.LoadingLayout): the row
// shown at the pulled end, with the pull / release / refreshing label, the last-updated label, the
// loading image and the progress line.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds its views in code with fixed English labels and no animation, unlike the library's
 * abstract FrameLayout version, whose subclasses rotate or flip the loading image; here the image
 * stays hidden until setLoadingDrawable gives one.
 */
class LoadingLayout extends LinearLayout {
    private final LinearLayout mHeaderView;
    private final ImageView mImage;
    private final TextView mLabel;
    private final TextView mSubLabel;
    private final ProgressBar mPointToLine;

    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading...";

    LoadingLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        mHeaderView = new LinearLayout(context);
        mHeaderView.setOrientation(HORIZONTAL);
        mHeaderView.setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mImage.setVisibility(GONE);
        mHeaderView.addView(mImage);
        LinearLayout labels = new LinearLayout(context);
        labels.setOrientation(VERTICAL);
        labels.setGravity(Gravity.CENTER_HORIZONTAL);
        mLabel = new TextView(context);
        mSubLabel = new TextView(context);
        mSubLabel.setVisibility(GONE);
        labels.addView(mLabel);
        labels.addView(mSubLabel);
        mHeaderView.addView(labels);
        addView(mHeaderView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mPointToLine = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mPointToLine.setIndeterminate(true);
        mPointToLine.setVisibility(GONE);
        addView(mPointToLine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        hide();
    }

    void hide() {
        setVisibility(GONE);
    }

    /**
     * Shown while pulling; pastThreshold tells whether letting go now starts a refresh.
     */
    void pulled(boolean pastThreshold) {
        mLabel.setText(pastThreshold ? mReleaseLabel : mPullLabel);
        setVisibility(VISIBLE);
    }

    void refreshing() {
        mLabel.setText(mRefreshingLabel);
        setVisibility(VISIBLE);
    }

    void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
        mImage.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    void setPullLabel(CharSequence label) {
        mPullLabel = label;
    }

    void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
    }

    void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    void setHeaderViewVisible(boolean visible) {
        mHeaderView.setVisibility(visible ? VISIBLE : GONE);
    }

    void setPointToLineVisible(boolean visible) {
        mPointToLine.setVisibility(visible ? VISIBLE : GONE);
    }
}
