/*
 * Binds the layout's views to PersonalInfoActivity's fields and wires the avatar, nickname and
 * change-password clicks to its handlers. The constructor looks up each view by id and fails if
 * one is missing or of the wrong type. It keeps the three clickable views so that unbind can
 * detach their listeners. unbind nulls every field the constructor set and may run only once.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PersonalInfoActivity_ViewBinding<T extends PersonalInfoActivity> implements Unbinder {
  /**
   * Set to null by unbind; a second unbind sees this and throws.
   */
  protected T target;

  /**
   * Kept so unbind can remove the listeners set on these three views.
   */
  private View avatarClickView;
  private View nickNameClickView;
  private View changePasswordClickView;

  @UiThread
  public PersonalInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The avatar is both a bound field and a click target, so it is looked up once and then cast;
    // the error text names both uses.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClickAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    avatarClickView = view;
    // ButterKnife's DebouncingOnClickListener ignores clicks that follow too quickly, so a double
    // tap does not open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAvatar(p0);
      }
    });
    target.tvAvatar = Utils.findRequiredViewAsType(source, R.id.tvAvatar, "field 'tvAvatar'", TextView.class);
    target.tvNickNameLabel = Utils.findRequiredViewAsType(source, R.id.tvNickName, "field 'tvNickNameLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nick_name, "field 'tvNickName' and method 'onClickNickname'");
    target.tvNickName = Utils.castView(view, R.id.nick_name, "field 'tvNickName'", TextView.class);
    nickNameClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNickname(p0);
      }
    });
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.change_password, "field 'tvChangePwd' and method 'onClickChangePassword'");
    target.tvChangePwd = Utils.castView(view, R.id.change_password, "field 'tvChangePwd'", TextView.class);
    changePasswordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword(p0);
      }
    });
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'tvMobile'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because every field below is already null after the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.tvAvatar = null;
    target.tvNickNameLabel = null;
    target.tvNickName = null;
    target.tvUserName = null;
    target.tvChangePwd = null;
    target.tvMobile = null;

    avatarClickView.setOnClickListener(null);
    avatarClickView = null;
    nickNameClickView.setOnClickListener(null);
    nickNameClickView = null;
    changePasswordClickView.setOnClickListener(null);
    changePasswordClickView = null;

    this.target = null;
  }
}
