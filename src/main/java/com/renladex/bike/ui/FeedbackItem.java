/*
 * A vertical LinearLayout: each of the four constructors passes its arguments to the matching
 * LinearLayout constructor and then sets the orientation, so the layout is vertical however it is
 * created.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FeedbackItem extends LinearLayout {


    public FeedbackItem(Context context) {
        super(context);
        intView();
    }

    public FeedbackItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView();
    }

    public FeedbackItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        intView();
    }

    /**
     * Only usable on Lollipop and later, where LinearLayout has the four-argument constructor.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FeedbackItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        intView();
    }

    private void intView() {
        setOrientation(VERTICAL);

    }

}
