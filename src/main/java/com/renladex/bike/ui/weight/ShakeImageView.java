/*
 * An image view that pulls itself upward by setting a negative top margin of 0.2666666667 times
 * the screen width. The margin is applied in a runnable posted from each constructor. Its parent
 * must be a LinearLayout, because the runnable casts getLayoutParams to LinearLayout.LayoutParams.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.util.DimenUtil;

public class ShakeImageView extends AppCompatImageView {
    public ShakeImageView(Context context) {
        super(context);
        initView();
    }

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShakeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Posting delays the margin change until the view has layout params from its parent, which
        // a constructor does not yet have.
        post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics=new DisplayMetrics();
                // 320 dp is the fallback width, used when MainActivity's instance or its window
                // manager is unavailable.
                int width = DimenUtil.dpToPx(getContext(), 320);
                if (MainActivity.getInstance() != null && MainActivity.getInstance().getWindowManager() != null) {
                    MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    width = metrics.widthPixels;
                }
                LinearLayout.LayoutParams linearLayout = (LinearLayout.LayoutParams) getLayoutParams();
                // For example, a 1080 px wide display gives -(int)(1080 × 0.2666666667) = -288 px.
                linearLayout.topMargin = -(int)(width * 0.2666666667f);
                setLayoutParams(linearLayout);
            }
        });

    }
}
