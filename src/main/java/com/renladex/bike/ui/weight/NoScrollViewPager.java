/*
 * ViewPager whose swipe paging stays off until setScroll(true). With isScroll false, the default,
 * it never intercepts touches, so child views still receive them. It also consumes its own touch
 * events without passing them to ViewPager, so a drag cannot change the page.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {
  private boolean isScroll;

  public NoScrollViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NoScrollViewPager(Context context) {
    super(context);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (isScroll) {
      return super.onInterceptTouchEvent(ev);
    } else {
      return false;
    }

  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    if (isScroll) {
      return super.onTouchEvent(ev);
    } else {
      // Returning true claims the event, so it is not handed on to the parent view.
      return true;
    }
  }

  public void setScroll(boolean isScroll) {
    this.isScroll = isScroll;
  }

}
