/*
 * Draws a three-step strip, each step with an icon and label, plus a progress bar; the current
 * step's icon plays an animation. setSelectedDrawable stores the animation resource. Each selected
 * call loads that resource fresh and sets all three icons, so the view's look depends only on the
 * latest step number.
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

public class DrawerStepView extends FrameLayout {

  private ImageView ivRL;
  private ImageView ivRecharge;
  private ImageView ivUseCar;
  private ImageView ivAuth;
  private TextView tvRL;
  private TextView tvRecharge;
  private TextView tvUseCar;
  private TextView tvAuth;
  private ProgressBar pb_auth;
  private Animation animation;
  /**
   * AnimationDrawable resource id for the active step; it starts at 0 and must be set before
   * selected is called.
   */
  private int drawable;

  public DrawerStepView(Context context) {
    super(context);
    init();
  }

  public DrawerStepView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DrawerStepView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) public DrawerStepView(Context context,
      AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_drawerstepview, this);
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
   * Applies the same size, in dip units, to each label.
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

  public void setSelectedDrawable(int drawableId) {
    this.drawable = drawableId;
  }

  /**
   * Step 1 marks the first icon done and the others undone; 2 animates the second; any other
   * number, 3 or out of range, marks two done and animates the third.
   */
  public void selected(int position) {
    // The bar gets position minus one, so step 3 shows progress 2.
    pb_auth.setProgress(position - 1);
    requestLayout();
    // The cast fails unless the stored resource is an animation-list drawable.
    AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(drawable);
    if (position == 1) {
      ivRL.setImageResource(R.drawable.authenticationed);// 上
      ivRecharge.setImageResource(R.drawable.auth_step_undone);
      ivUseCar.setImageResource(R.drawable.auth_step_undone);
    } else if (position == 2) {
      ivRL.setImageResource(R.drawable.authenticationed);// 上
      ivRecharge.setImageDrawable(animationDrawable);
      ivUseCar.setImageResource(R.drawable.auth_step_undone);
    } else {
      ivRL.setImageResource(R.drawable.authenticationed);// 上
      ivRecharge.setImageResource(R.drawable.authenticationed);
      ivUseCar.setImageDrawable(animationDrawable);
    }
    // start is ignored on a running AnimationDrawable, so it is stopped first to restart.
    if (animationDrawable.isRunning()) {
      animationDrawable.stop();
    }
    animationDrawable.start();
  }
}
