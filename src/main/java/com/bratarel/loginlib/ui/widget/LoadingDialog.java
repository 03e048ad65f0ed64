/*
 * A dialog built from the loading_dialog layout whose loadingImg view spins while it is shown.
 * show starts the loading animation with a linear interpolator so it turns at an even speed, and
 * dismiss clears the animation before closing. Subclasses reach the loadingText view through
 * getTextView.
 */
package com.bratarel.loginlib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.renladex.bike.R;

/**
 * A dialog with a spinning loading image.
 */
public class LoadingDialog extends Dialog {

    protected final View contentView;

    public LoadingDialog(Context context) {
        super(context, R.style.LLLoginSDK_dialog);
        contentView = View.inflate(context, R.layout.loading_dialog, null);
        setContentView(contentView);
        // The back key cannot close the dialog, so code must call dismiss.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
        animation.setInterpolator(new LinearInterpolator());
        contentView.findViewById(R.id.loadingImg).startAnimation(animation);
    }

    @Override
    public void dismiss() {
        contentView.findViewById(R.id.loadingImg).clearAnimation();
        super.dismiss();
    }

    protected TextView getTextView() {
        return (TextView) contentView.findViewById(R.id.loadingText);
    }
}
