/*
 * Shows a three-step strip: a progress bar plus an icon and label per step, with the current
 * step's icon animated. Callers set the animation resource through setSelectedDrawable and then
 * call selected with a step number. Each selected call reloads that resource and rewrites all
 * three icons, so earlier calls leave no state behind.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.ViewUtil;

public class AuthenticationStepView extends FrameLayout {

  private ImageView ivRL;
  private ImageView ivRecharge;
  private ImageView ivUseCar;
  private TextView tvRL;
  private TextView tvRecharge;
  private TextView tvUseCar;
  private ProgressBar pb_auth;
  private Animation animation;
  /**
   * Resource id of the AnimationDrawable for the current step; 0 until setSelectedDrawable is
   * called, and selected needs it set first.
   */
  private int drawable;

  public AuthenticationStepView(Context context) {
    super(context);
    init();
  }

  public AuthenticationStepView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AuthenticationStepView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public AuthenticationStepView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_authentioncationstepview, this);
    ivRL = ViewUtil.findViewById(this, R.id.iv_rl);
    ivRecharge = ViewUtil.findViewById(this, R.id.iv_recharge);
    ivUseCar = ViewUtil.findViewById(this, R.id.iv_usecar);
    pb_auth = ViewUtil.findViewById(this, R.id.pb_authentication);
    tvRL = ViewUtil.findViewById(this, R.id.tv_rl);
    tvRL.setText(R.string.P0_2_W2);
    tvRecharge = ViewUtil.findViewById(this, R.id.tv_recharge);
    tvRecharge.setText(R.string.P0_2_W3);
    tvUseCar = ViewUtil.findViewById(this, R.id.tv_usecar);
    tvUseCar.setText(R.string.P0_2_W4);
  }

  /**
   * Applies the size in dip units to all three labels.
   */
  public void setTextSize(int sp) {
    tvRL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
    tvRecharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
    tvUseCar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp);
  }

  public void setImageViewBackgroudColor(int color) {
    ivRL.setBackgroundColor(color);
    ivRecharge.setBackgroundColor(color);
    ivUseCar.setBackgroundColor(color);
  }

  public void setSelectedDrawable(int drawable) {
    this.drawable = drawable;
  }

  /**
   * Position 1 marks only the first step done; 2 marks the first done and animates the second; any
   * other value, such as 3 or 0, marks the first two done and animates the third.
   */
  public void selected(int position) {
    // Progress is position minus one, so step 2 gives progress 1.
    pb_auth.setProgress(position - 1);
    requestLayout();
    // The cast requires the resource set by setSelectedDrawable to be an animation-list drawable.
    AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(drawable);
    if (position == 1) {
      ivRL.setImageResource(R.drawable.authenticationed);// 上
      ivRecharge.setImageResource(R.drawable.auth_step_undone);
      ivUseCar.setImageResource(R.drawable.auth_step_undone);  //中间  底部
    } else if (position == 2) {
      ivRL.setImageResource(R.drawable.authenticationed);// 上
      ivRecharge.setImageDrawable(animationDrawable);
      ivUseCar.setImageResource(R.drawable.auth_step_undone );
    }else{
      ivRL.setImageResource(R.drawable.authenticationed);// 上
      ivRecharge.setImageResource(R.drawable.authenticationed);
      ivUseCar.setImageDrawable(animationDrawable);
    }
    // AnimationDrawable.start does nothing while the animation runs, so a running one is stopped
    // first to restart it.
    if (animationDrawable.isRunning()) {
      animationDrawable.stop();
    }
    animationDrawable.start();
  }
}
