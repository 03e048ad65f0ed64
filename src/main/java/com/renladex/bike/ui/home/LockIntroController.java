/*
 * Shows and hides an intro panel held in a parent view group and sets its text. The close icon
 * hides the panel directly. The do-not-show-again control only forwards its click to a listener
 * the caller supplies, so hiding the panel in that case is up to that listener.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;

public class LockIntroController {
    private ViewGroup mParent;

    private TextView tvIntro;

    private View.OnClickListener mOnDoNotShowAgainClickListener;

    private final Context mContext;

    /**
     * The parent must contain iv_close and do_not_show_again; if either is missing, findViewById
     * returns null and this constructor throws. A missing tv_intro is tolerated.
     */
    public LockIntroController(ViewGroup parent) {
        if (null == parent) {
            throw new IllegalArgumentException("Parent ViewGroup must not be null.");
        }
        mParent = parent;
        mContext = mParent.getContext();
        tvIntro = (TextView) mParent.findViewById(R.id.tv_intro);
        mParent.findViewById(R.id.iv_close).setOnClickListener(introClickListener);
        mParent.findViewById(R.id.do_not_show_again).setOnClickListener(introClickListener);
    }

    public void show() {
        mParent.setVisibility(View.VISIBLE);

    }

    public void hide() {
        mParent.setVisibility(View.GONE);
    }

    public void onDestroy() {
    }

    /**
     * Both setText overloads do nothing when tv_intro was not found.
     */
    public void setText(@StringRes int resId) {
        if (null != tvIntro)
            tvIntro.setText(resId);
    }

    public void setText(CharSequence text) {
        if (null != tvIntro)
            tvIntro.setText(text);
    }

    /**
     * Shared by both controls, dispatching on view id; clicks on other ids are ignored.
     */
    private final View.OnClickListener introClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {
                case R.id.do_not_show_again:
                    if (null != mOnDoNotShowAgainClickListener)
                        mOnDoNotShowAgainClickListener.onClick(v);
                    break;
                case R.id.iv_close:
                    hide();
                    break;
            }
        }
    };

    public void setOnDoNotShowAgainClickListener(View.OnClickListener onDoNotShowAgainClickListener) {
        this.mOnDoNotShowAgainClickListener = onDoNotShowAgainClickListener;
    }
}
