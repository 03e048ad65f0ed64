/*
 * An ImageView subclass with no added behaviour: the four constructors pass their arguments
 * unchanged to ImageView, and the onDraw override only calls super.onDraw, so it draws exactly as
 * a plain ImageView. The four-argument constructor relies on an ImageView constructor that exists
 * only on newer Android API levels.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShakeImageViewFirst extends ImageView{


    public ShakeImageViewFirst(Context context) {
        super(context);
    }

    public ShakeImageViewFirst(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShakeImageViewFirst(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShakeImageViewFirst(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
