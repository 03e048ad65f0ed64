/*
 * Binds BikeFinishActivity's views to its fields and routes clicks on the share view to
 * onClickShare. The constructor finds each view by id and keeps the share view so its listener can
 * be removed later. unbind() nulls every field, detaches that listener and drops the target. A
 * second unbind call throws.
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

public class BikeFinishActivity_ViewBinding<T extends BikeFinishActivity> implements Unbinder {
  protected T target;

  /**
   * Kept separately from target.share so the listener can still be detached after the target's
   * fields are nulled.
   */
  private View shareView;

  @UiThread
  public BikeFinishActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClickShare'");
    target.share = view;
    shareView = view;
    // DebouncingOnClickListener ignores clicks that follow too quickly after a handled one, so a
    // double tap cannot open two share dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    target.bottomView = Utils.findRequiredView(source, R.id.bottomview, "field 'bottomView'");
    target.tvOrderName = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvOrderName'", TextView.class);
    target.tvReason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tvReason'", TextView.class);
    target.tvDisplayPrice = Utils.findRequiredViewAsType(source, R.id.tv_display_price, "field 'tvDisplayPrice'", TextView.class);
    target.tvBikeTimeHint = Utils.findRequiredViewAsType(source, R.id.tv_bike_time_hint, "field 'tvBikeTimeHint'", TextView.class);
    target.tvBikeTime = Utils.findRequiredViewAsType(source, R.id.tv_bike_time, "field 'tvBikeTime'", TextView.class);
    target.tvBikeDistanceHint = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance_hint, "field 'tvBikeDistanceHint'", TextView.class);
    target.tvBikeDistance = Utils.findRequiredViewAsType(source, R.id.tv_bike_distance, "field 'tvBikeDistance'", TextView.class);
    target.priceMarker = Utils.findRequiredViewAsType(source, R.id.iv_season_ticks_icon, "field 'priceMarker'", ImageView.class);
    target.tvRealPrice = Utils.findRequiredViewAsType(source, R.id.tv_real_price, "field 'tvRealPrice'", TextView.class);
    target.tvRealPrice0 = Utils.findRequiredViewAsType(source, R.id.tv_real_price0, "field 'tvRealPrice0'", TextView.class);
    target.tvMistakePark = Utils.findRequiredViewAsType(source, R.id.mistake_park, "field 'tvMistakePark'", TextView.class);
    // tvCallService is the only optional lookup: it is null when the layout lacks the id, which
    // the activity checks before using it.
    target.tvCallService = Utils.findOptionalViewAsType(source, R.id.tvCallService, "field 'tvCallService'", TextView.class);
    target.tvReportFailure = Utils.findRequiredViewAsType(source, R.id.report_failure, "field 'tvReportFailure'", TextView.class);
    // Looked up as a plain View with no type check, since the activity only tests it with
    // instanceof.
    target.llCallService = Utils.findRequiredView(source, R.id.llCallService, "field 'llCallService'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind, after which target would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.share = null;
    target.bottomView = null;
    target.tvOrderName = null;
    target.tvReason = null;
    target.tvDisplayPrice = null;
    target.tvBikeTimeHint = null;
    target.tvBikeTime = null;
    target.tvBikeDistanceHint = null;
    target.tvBikeDistance = null;
    target.priceMarker = null;
    target.tvRealPrice = null;
    target.tvRealPrice0 = null;
    target.tvMistakePark = null;
    target.tvCallService = null;
    target.tvReportFailure = null;
    target.llCallService = null;

    // Removing the listener keeps the view from holding a reference back to the activity.
    shareView.setOnClickListener(null);
    shareView = null;

    this.target = null;
  }
}
