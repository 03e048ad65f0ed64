/*
 * Binds the two share targets in ShareDialog's view to its click methods and undoes that binding
 * on unbind. The constructor finds each required view, keeps a reference and sets a debouncing
 * listener that forwards to the target's method.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class ShareDialog_ViewBinding<T extends ShareDialog> implements Unbinder {
  protected T target;

  private View view2131297407;

  private View view2131297408;

  @UiThread
  public ShareDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the view is absent; the text names the bound method for that
    // error.
    view = Utils.findRequiredView(source, R.id.wechat, "method 'onClickweChatSession'");
    view2131297407 = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickweChatSession(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.wechatmoments, "method 'onClickweChatTimeLine'");
    view2131297408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickweChatTimeLine(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131297407.setOnClickListener(null);
    view2131297407 = null;
    view2131297408.setOnClickListener(null);
    view2131297408 = null;

    this.target = null;
  }
}
