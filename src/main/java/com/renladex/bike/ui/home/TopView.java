/*
 * A FrameLayout with no behaviour of its own: each of the four constructors passes its arguments
 * to the matching FrameLayout constructor, so the view can be inflated from XML or built in code.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TopView extends FrameLayout {

  public TopView(Context context) {
    super(context);
  }

  public TopView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TopView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public TopView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
}
