/*
 * Binds the parking-photo screen's views onto a BikeParkingPhotoActivity and later undoes that
 * binding. The constructor looks up the comment text, the like button and the zoomable photo
 * inside the source view, stores them in the activity's fields, and routes like-button clicks to
 * onClickLikeParkingPhoto. unbind may run only once; it clears those fields and detaches the click
 * listener.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

import me.relex.photodraweeview.PhotoDraweeView;

public class BikeParkingPhotoActivity_ViewBinding<T extends BikeParkingPhotoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the target's field so unbind can still remove the click listener from this
   * view.
   */
  private View likeParkingPhotoView;

  @UiThread
  public BikeParkingPhotoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btn_like_parking_photo, "field 'tvLikeParkingPhoto' and method 'onClickLikeParkingPhoto'");
    target.tvLikeParkingPhoto = Utils.castView(view, R.id.btn_like_parking_photo, "field 'tvLikeParkingPhoto'", TextView.class);
    likeParkingPhotoView = view;
    // The debouncing listener filters rapid repeat clicks before they reach the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLikeParkingPhoto(clickedView);
      }
    });
    target.photoDraweeView = Utils.findRequiredViewAsType(source, R.id.parking_photo, "field 'photoDraweeView'", PhotoDraweeView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.tvComment = null;
    target.tvLikeParkingPhoto = null;
    target.photoDraweeView = null;

    likeParkingPhotoView.setOnClickListener(null);
    likeParkingPhotoView = null;

    this.target = null;
  }
}
