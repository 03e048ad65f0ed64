/*
 * Connects a BottomDialogFragment to its inflated view. The constructor looks up each required
 * view by id, stores it in the fragment's fields and attaches click listeners that forward to the
 * fragment's handler methods. Every clicked view is also kept in a private field here, so unbind
 * can detach its listener. unbind reverses all of this by nulling the fragment's view fields and
 * the listeners, and it may run only once per binding.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PartScrollView;
import com.facebook.drawee.view.SimpleDraweeView;

public class BottomDialogFragment_ViewBinding<T extends BottomDialogFragment> implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the binding as already released.
   */
  protected T target;

  /**
   * Each of these holds one clicked view so that unbind can remove its listener. They are set in
   * the constructor in the same order they are cleared.
   */
  private View view2131297206;
  private View view2131297170;
  private View view2131297163;
  private View view2131297157;
  private View view2131297174;
  private View view2131297210;
  private View view2131297140;
  private View view2131296662;

  @UiThread
  public BottomDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has the wrong type, so a
    // mismatched layout fails here at bind time rather than later as a null field.
    target.mVSGuide = Utils.findRequiredViewAsType(source, R.id.vsGuide, "field 'mVSGuide'", ViewSwitcher.class);
    target.mSDVBTBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage1, "field 'mSDVBTBikeImage1'", SimpleDraweeView.class);
    target.mSDVBTBikeImage2 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage2, "field 'mSDVBTBikeImage2'", SimpleDraweeView.class);
    target.mSDVBTBikeImage3 = Utils.findRequiredViewAsType(source, R.id.sdvBTBikeImage3, "field 'mSDVBTBikeImage3'", SimpleDraweeView.class);
    target.mRGBikeType = Utils.findRequiredViewAsType(source, R.id.rgBikeType, "field 'mRGBikeType'", RadioGroup.class);
    target.mSDVQRBikeImage1 = Utils.findRequiredViewAsType(source, R.id.sdvQRBikeImage1, "field 'mSDVQRBikeImage1'", SimpleDraweeView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.svRoot, "field 'mScrollView'", PartScrollView.class);
    // A view that is both a field and a click target is looked up once as a plain View and then
    // cast for the field, so the same instance gets the listener.
    view = Utils.findRequiredView(source, R.id.tvReportFault, "field 'tvReportFault' and method 'onClickReportFault'");
    target.tvReportFault = Utils.castView(view, R.id.tvReportFault, "field 'tvReportFault'", TextView.class);
    view2131297206 = view;
    // DebouncingOnClickListener ignores further taps until the frame after a handled one, so a
    // quick double tap opens the target screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickReportFault();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvFeedback, "field 'tvFeedback' and method 'onClickFeedback'");
    target.tvFeedback = Utils.castView(view, R.id.tvFeedback, "field 'tvFeedback'", TextView.class);
    view2131297170 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCommonQuestion, "field 'tvCommonQuestion' and method 'onClickCommonQuestion'");
    target.tvCommonQuestion = Utils.castView(view, R.id.tvCommonQuestion, "field 'tvCommonQuestion'", TextView.class);
    view2131297163 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCommonQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCallService, "field 'tvCallService' and method 'onClickCallService'");
    target.tvCallService = Utils.castView(view, R.id.tvCallService, "field 'tvCallService'", TextView.class);
    view2131297157 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCallService();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHowToPark, "field 'tvHowToPark' and method 'onClickHowToPark'");
    target.tvHowToPark = Utils.castView(view, R.id.tvHowToPark, "field 'tvHowToPark'", TextView.class);
    view2131297174 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickHowToPark();
      }
    });
    target.tvPAD1 = Utils.findRequiredViewAsType(source, R.id.tvPAD1, "field 'tvPAD1'", TextView.class);
    target.tvPAD2 = Utils.findRequiredViewAsType(source, R.id.tvPAD2, "field 'tvPAD2'", TextView.class);
    target.tvPAD3 = Utils.findRequiredViewAsType(source, R.id.tvPAD3, "field 'tvPAD3'", TextView.class);
    // This view and the next two have no field on the fragment; only their listeners tie them to
    // it.
    view = Utils.findRequiredView(source, R.id.tvRideAreaDescription, "method 'onClickRideAreaDescription'");
    view2131297210 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickRideAreaDescription();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAboutPortage, "method 'onClickAboutPortage'");
    view2131297140 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAboutPortage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivGuideTitle, "method 'onClickGuideTitle'");
    view2131296662 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickGuideTitle();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the check and the clearing use one reference. A second unbind finds
    // null and throws.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's fields drops its references to the view tree, so the views can be
    // collected once the view is destroyed.
    target.mVSGuide = null;
    target.mSDVBTBikeImage1 = null;
    target.mSDVBTBikeImage2 = null;
    target.mSDVBTBikeImage3 = null;
    target.mRGBikeType = null;
    target.mSDVQRBikeImage1 = null;
    target.mScrollView = null;
    target.tvReportFault = null;
    target.tvFeedback = null;
    target.tvCommonQuestion = null;
    target.tvCallService = null;
    target.tvHowToPark = null;
    target.tvPAD1 = null;
    target.tvPAD2 = null;
    target.tvPAD3 = null;

    // Listeners are removed so the views no longer hold the anonymous listeners, which reference
    // the fragment.
    view2131297206.setOnClickListener(null);
    view2131297206 = null;
    view2131297170.setOnClickListener(null);
    view2131297170 = null;
    view2131297163.setOnClickListener(null);
    view2131297163 = null;
    view2131297157.setOnClickListener(null);
    view2131297157 = null;
    view2131297174.setOnClickListener(null);
    view2131297174 = null;
    view2131297210.setOnClickListener(null);
    view2131297210 = null;
    view2131297140.setOnClickListener(null);
    view2131297140 = null;
    view2131296662.setOnClickListener(null);
    view2131296662 = null;

    // Cleared last, so any later unbind call hits the IllegalStateException above.
    this.target = null;
  }
}
