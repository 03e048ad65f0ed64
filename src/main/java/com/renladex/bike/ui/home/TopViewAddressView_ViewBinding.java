/*
 * Connects TopViewAddressView's fields and handlers to the views in its inflated layout, and later
 * undoes that. The constructor finds each id in source, casts the view to the field's type and
 * throws if an id is missing or has the wrong type. Four of the views also get click listeners
 * that call the matching package-private method on the target, and the end field gets a touch
 * listener as well. Each of those four views is kept in its own field so that unbind can remove
 * their listeners after it nulls the target's fields.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.BatteryView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;

public class TopViewAddressView_ViewBinding<T extends TopViewAddressView> implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value is how a second unbind call is detected.
   */
  protected T target;

  private View editAddressClickView;

  private View startEditClickView;

  private View endEditClickView;

  private View aroundBikesClickView;

  @UiThread
  public TopViewAddressView_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each lookup so the same found view can be cast into a field and also given
    // listeners.
    View view;
    target.editAddress = Utils.castView(view = Utils.findRequiredView(source, R.id.iv_edit, "field 'editAddress' and method 'editAddress'"), R.id.iv_edit, "field 'editAddress'", ImageView.class);
    editAddressClickView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap calls
    // editAddress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editAddress();
      }
    });
    target.etStart = Utils.castView(view = Utils.findRequiredView(source, R.id.et_start, "field 'etStart' and method 'startEditClick'"), R.id.et_start, "field 'etStart'", LabelEditTextView.class);
    startEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startEditClick();
      }
    });
    target.etEnd = Utils.castView(view = Utils.findRequiredView(source, R.id.et_end, "field 'etEnd', method 'endEditClick', and method 'endEditTouch'"), R.id.et_end, "field 'etEnd'", LabelEditTextView.class);
    endEditClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.endEditClick();
      }
    });
    // The target's return value is passed straight through. endEditTouch returns false, so the
    // touch is not consumed and the click listener above still fires.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.endEditTouch(p0, p1);
      }
    });
    target.batteryViewSwitcher = Utils.findRequiredViewAsType(source, R.id.vs_battery_edit, "field 'batteryViewSwitcher'", ViewSwitcher.class);
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.batteryView, "field 'batteryView'", BatteryView.class);
    target.mRLAroundBikes = Utils.castView(view = Utils.findRequiredView(source, R.id.rlAroundBikes, "field 'mRLAroundBikes' and method 'onClickAroundBikes'"), R.id.rlAroundBikes, "field 'mRLAroundBikes'", RelativeLayout.class);
    aroundBikesClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAroundBikes();
      }
    });
    target.mSDVBikeColor = Utils.findRequiredViewAsType(source, R.id.sdvBikeColor, "field 'mSDVBikeColor'", SimpleDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second call, since by then the target and the click views are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.editAddress = null;
    target.etStart = null;
    target.etEnd = null;
    target.batteryViewSwitcher = null;
    target.batteryView = null;
    target.mRLAroundBikes = null;
    target.mSDVBikeColor = null;

    // Clearing the listeners breaks the links back to the target that the anonymous listener
    // classes hold.
    editAddressClickView.setOnClickListener(null);
    editAddressClickView = null;
    startEditClickView.setOnClickListener(null);
    startEditClickView = null;
    endEditClickView.setOnClickListener(null);
    // The end field is the only view with a touch listener, so only it needs
    // setOnTouchListener(null).
    endEditClickView.setOnTouchListener(null);
    endEditClickView = null;
    aroundBikesClickView.setOnClickListener(null);
    aroundBikesClickView = null;

    this.target = null;
  }
}
