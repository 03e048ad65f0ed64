/*
 * Hosts one inflated layout that slides down into view and back up, toggled by onRopeClick. The
 * view starts hidden. Opening shows it at once and animates the curtain down from one of its own
 * heights above to its place. Closing slides it back up and hides the view only once the animation
 * ends. mOpen carries the state between pulls.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * A guide that hangs like a curtain: it starts rolled up (hidden) and each pull of the rope
 * (onRopeClick) drops it down over the screen or rolls it up again.
 */
public class CurtainView extends FrameLayout {
    private static final long DURATION = 300;

    private final View mCurtain;
    private boolean mOpen;

    public CurtainView(Context context, @LayoutRes int layoutRes) {
        super(context);
        // Inflated against this view to get its layout params, then added by hand.
        mCurtain = LayoutInflater.from(context).inflate(layoutRes, this, false);
        addView(mCurtain);
        setVisibility(GONE);
    }

    public void onRopeClick() {
        mOpen = !mOpen;
        // Offsets are fractions of the curtain's own height: -1 is fully above its place and 0 is
        // in place.
        TranslateAnimation animation = mOpen
                ? new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        animation.setDuration(DURATION);
        if (mOpen) {
            setVisibility(VISIBLE);
        } else {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    // A pull during the roll-up reopens the curtain, so the end of the old
                    // animation must not hide it.
                    if (!mOpen) {
                        setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
        }
        mCurtain.startAnimation(animation);
    }
}
