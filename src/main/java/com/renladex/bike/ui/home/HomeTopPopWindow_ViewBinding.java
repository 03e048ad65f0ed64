/*
 * Binds HomeTopPopWindow's close control and view frame, and sends clicks on the close control to
 * target.close(). The close view is also kept in a private field so that unbind() can remove its
 * click listener after the target's fields are cleared. A second unbind() throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomeTopPopWindow_ViewBinding<T extends HomeTopPopWindow> implements Unbinder {
  protected T target;

  private View view2131297261;

  @UiThread
  public HomeTopPopWindow_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_colse, "field 'tvClose' and method 'close'");
    target.tvClose = view;
    view2131297261 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one burst of taps calls close() only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'mViewSwitcher'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvClose = null;
    target.mViewSwitcher = null;

    // Removing the listener lets go of the anonymous class's reference to target, so the view no
    // longer keeps the window alive.
    view2131297261.setOnClickListener(null);
    view2131297261 = null;

    this.target = null;
  }
}
