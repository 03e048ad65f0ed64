/*
 * Binds InviteActivity's tip text view and wires the two share buttons to its click methods,
 * keeping each button in a field so unbind can detach its listener. The listeners are
 * DebouncingOnClickListener instances, which ignore clicks that arrive too soon after the previous
 * one. Lookups throw if a view is missing, and unbind throws on a second call.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  protected T target;

  private View view2131297408;

  private View view2131297407;

  @UiThread
  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTVInvitationTip = Utils.findRequiredViewAsType(source, R.id.tvInvitationTip, "field 'mTVInvitationTip'", TextView.class);
    view2131297408 = Utils.findRequiredView(source, R.id.wechatmoments, "method 'onClickWechat'");
    view2131297408.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickWechat();
      }
    });
    view2131297407 = Utils.findRequiredView(source, R.id.wechat, "method 'onClickWechatMoments'");
    view2131297407.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickWechatMoments();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVInvitationTip = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call into
    // the unbound activity.
    view2131297408.setOnClickListener(null);
    view2131297408 = null;
    view2131297407.setOnClickListener(null);
    view2131297407 = null;

    this.target = null;
  }
}
