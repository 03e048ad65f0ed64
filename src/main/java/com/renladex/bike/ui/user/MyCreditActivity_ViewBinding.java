/*
 * Connects MyCreditActivity's fields and click handlers to views under a given root view, and
 * undoes that on unbind. The constructor looks up each required view by id, assigns three of them
 * to the target's fields and gives three others click listeners that call the matching handler
 * methods. It keeps those three clickable views so unbind can detach their listeners. unbind
 * clears every field and listener and then drops the target, so a second call throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyCreditActivity_ViewBinding<T extends MyCreditActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can remove the listener set on this view.
   */
  private View view2131297268;

  private View view2131297364;

  private View view2131297265;

  @UiThread
  public MyCreditActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another type throws, and the quoted description names the field in
    // the message.
    target.myCreditPoint = Utils.findRequiredViewAsType(source, R.id.tv_credit_point, "field 'myCreditPoint'", TextView.class);
    target.itemCredit = Utils.findRequiredViewAsType(source, R.id.item_credit, "field 'itemCredit'", ItemCredit.class);
    target.tvCreditTip = Utils.findRequiredViewAsType(source, R.id.tv_credit_tip, "field 'tvCreditTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_credit_rule, "method 'onCreditRileClick'");
    view2131297268 = view;
    // The debouncing listener drops rapid repeated clicks, so a quick double tap opens one screen,
    // not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditRileClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_view_more, "method 'onClickViewMore'");
    view2131297364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewMore();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_credit_negative, "method 'onCreditNegativeClick'");
    view2131297265 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreditNegativeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myCreditPoint = null;
    target.itemCredit = null;
    target.tvCreditTip = null;

    // Removing the listeners releases the anonymous classes that hold a reference to the target.
    view2131297268.setOnClickListener(null);
    view2131297268 = null;
    view2131297364.setOnClickListener(null);
    view2131297364 = null;
    view2131297265.setOnClickListener(null);
    view2131297265 = null;

    // Clearing the target makes the guard above fire on any later call.
    this.target = null;
  }
}
