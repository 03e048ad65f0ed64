/*
 * Connects the upload screen's views to the activity. The constructor looks up the image, camera
 * icon, tip text and comment widget by id and stores them in the target's fields, then attaches a
 * listener to the submit button that calls onClickSubmit. unbind undoes all of this and may be
 * called only once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.facebook.drawee.view.SimpleDraweeView;

public class UpLoadBikeActivity_ViewBinding<T extends UpLoadBikeActivity> implements Unbinder {
  protected T target;

  private View view2131296407;

  @UiThread
  public UpLoadBikeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.bikeImageView = Utils.findRequiredViewAsType(source, R.id.bike_image, "field 'bikeImageView'", SimpleDraweeView.class);
    target.ivTakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_take_photo, "field 'ivTakePhoto'", ImageView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.ceAddLableEditext = Utils.findRequiredViewAsType(source, R.id.cet_add_lable, "field 'ceAddLableEditext'", CharacterEditext.class);
    // Only the button needs a kept reference, so that unbind can remove its listener.
    view2131296407 = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClickSubmit'");
    // A debouncing listener ignores a tap that follows another within the same main-loop pass,
    // which guards against a double submit.
    view2131296407.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.bikeImageView = null;
    target.ivTakePhoto = null;
    target.tvTip = null;
    target.ceAddLableEditext = null;

    view2131296407.setOnClickListener(null);
    view2131296407 = null;

    this.target = null;
  }
}
