/*
 * Binds the activity's annotated fields to views in the given layout and wires three of those
 * views to the activity's click handlers, then undoes both in unbind(). Each required lookup fails
 * with a message naming the field when the id is missing. Clicks go through
 * DebouncingOnClickListener, which filters taps that come too quickly after one another.
 */
package com.renladex.bike.ui.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class BluetoothShakeActivity_ViewBinding<T extends BluetoothShakeActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept so unbind() can remove their listeners.
   */
  private View view2131297290;

  private View view2131297281;

  private View view2131297335;

  @UiThread
  public BluetoothShakeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.sdGif = Utils.findRequiredViewAsType(source, R.id.sd_gif, "field 'sdGif'", SimpleDraweeView.class);
    target.tvLeftGif = Utils.findRequiredViewAsType(source, R.id.tv_left_gif, "field 'tvLeftGif'", TextView.class);
    target.llShake = Utils.findRequiredViewAsType(source, R.id.ll_shake, "field 'llShake'", LinearLayout.class);
    target.shakeTop = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'shakeTop'", ImageView.class);
    target.shakeBottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom, "field 'shakeBottom'", ImageView.class);
    View view;
    // This view serves as both a field and a click target, so it is looked up once and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.tv_input_bikecode, "field 'tvInputBikecode' and method 'onClickInputBikeCode'");
    target.tvInputBikecode = Utils.castView(view, R.id.tv_input_bikecode, "field 'tvInputBikecode'", TextView.class);
    view2131297290 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInputBikeCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_find_bluetooth_self, "field 'tvFindBle' and method 'onClickFindBluetoothSelf'");
    target.tvFindBle = Utils.castView(view, R.id.tv_find_bluetooth_self, "field 'tvFindBle'", TextView.class);
    view2131297281 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFindBluetoothSelf();
      }
    });
    target.ivShakeFull = Utils.findRequiredViewAsType(source, R.id.iv_bluetooth_shake_full, "field 'ivShakeFull'", ImageView.class);
    target.rlShakeAni = Utils.findRequiredView(source, R.id.rl_shake_ani, "field 'rlShakeAni'");
    view = Utils.findRequiredView(source, R.id.tv_shake_none_response, "field 'shakeNoneResponse' and method 'shakeNoeResponse'");
    target.shakeNoneResponse = Utils.castView(view, R.id.tv_shake_none_response, "field 'shakeNoneResponse'", TextView.class);
    view2131297335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.shakeNoeResponse();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sdGif = null;
    target.tvLeftGif = null;
    target.llShake = null;
    target.shakeTop = null;
    target.shakeBottom = null;
    target.tvInputBikecode = null;
    target.tvFindBle = null;
    target.ivShakeFull = null;
    target.rlShakeAni = null;
    target.shakeNoneResponse = null;

    // Removing the listeners stops these views from holding anonymous listeners that reference
    // target.
    view2131297290.setOnClickListener(null);
    view2131297290 = null;
    view2131297281.setOnClickListener(null);
    view2131297281 = null;
    view2131297335.setOnClickListener(null);
    view2131297335 = null;

    this.target = null;
  }
}
