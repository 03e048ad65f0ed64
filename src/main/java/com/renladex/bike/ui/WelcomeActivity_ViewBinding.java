/*
 * Fills WelcomeActivity's view fields from the layout by id, and clears them again. The
 * constructor looks up each view with findRequiredViewAsType, which throws when the id is missing
 * or the view has another type. unbind nulls every field and then drops the target, so a second
 * unbind fails.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    protected T target;

    /**
     * Must run after the layout is inflated, because each lookup searches source.
     */
    @UiThread public WelcomeActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.mIVDefaultAd = Utils.findRequiredViewAsType(source, R.id.ivDefaultAd,
                "field 'mIVDefaultAd'", ImageView.class);
        target.mFLFlash = Utils.findRequiredViewAsType(source, R.id.flFlash, "field 'mFLFlash'",
                FrameLayout.class);
        target.mFLAutoFlash = Utils.findRequiredViewAsType(source, R.id.flAutoFlash,
                "field 'mFLAutoFlash'", FrameLayout.class);
        target.mSDVFlash = Utils.findRequiredViewAsType(source, R.id.sdvFlash, "field 'mSDVFlash'",
                SimpleDraweeView.class);
        target.mTVSkipFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipFlash,
                "field 'mTVSkipFlash'", TextView.class);
        target.mCBAutoFlash = Utils.findRequiredViewAsType(source, R.id.cbAutoFlash,
                "field 'mCBAutoFlash'", ViewGroup.class);
        target.mTVSkipAutoFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipAutoFlash,
                "field 'mTVSkipAutoFlash'", TextView.class);
    }

    @CallSuper @Override public void unbind() {
        T target = this.target;
        // A second call throws instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mIVDefaultAd = null;
        target.mFLFlash = null;
        target.mFLAutoFlash = null;
        target.mSDVFlash = null;
        target.mTVSkipFlash = null;
        target.mCBAutoFlash = null;
        target.mTVSkipAutoFlash = null;

        this.target = null;
    }
}
