/*
 * Shows the result of a Liandou recharge. launchFrom passes the Liandou amount and the money
 * actually paid as double extras. onCreate binds the views, and initView reads the amounts back
 * and fills the screen; the finish button simply closes the activity.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;

public class LiandouRechargeSuccessActivity extends BaseUiActivity {

  @BindView(R.id.mIVLetter) View mIVLetter;
  @BindView(R.id.tvLiandou) TextView mTVLiandou;
  @BindView(R.id.tvLiandouUnit) TextView tvLiandouUnit;
  @BindView(R.id.tvPay) TextView mTVPay;
  @BindView(R.id.btnFinish) Button mBtnFinish;

  /**
   * Extra keys written by launchFrom and read in initView; a missing extra reads as 0.
   */
  private static final String EXTRA_LIANDOU_AMOUNT = "extra_liandou_amount";
  private static final String EXTRA_MONEY_AMOUNT = "extra_money_amount";

  public static void launchFrom(Context ctx, double liandouAmount, double actualMoneyAmount) {
    Intent intent = new Intent(ctx, LiandouRechargeSuccessActivity.class);
    intent.putExtra(EXTRA_LIANDOU_AMOUNT, liandouAmount);
    intent.putExtra(EXTRA_MONEY_AMOUNT, actualMoneyAmount);
    ctx.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_liandou_recharge_success);
    ButterKnife.bind(this);
    initView();
  }

  private void initView() {
    navigationBar.setTitleText(R.string.P2_1_1_1_W1);
    // In a layout where mIVLetter is a TextView it gets text; otherwise the view is animated in
    // from the bottom.
    if (mIVLetter instanceof TextView) {
      ((TextView) mIVLetter).setText(R.string.P2_1_1_1_W2);
    } else {
      Animation amin = AnimationUtils.loadAnimation(this, R.anim.letter_slide_in_from_bottom);
      mIVLetter.startAnimation(amin);
    }
    tvLiandouUnit.setText(R.string.All_W11);

    double liandouPay = getIntent().getDoubleExtra(EXTRA_LIANDOU_AMOUNT, 0d);
    double moneyPay = getIntent().getDoubleExtra(EXTRA_MONEY_AMOUNT, 0d);

    // Both amounts are formatted through NumericUtil before display. The paid amount is then put
    // into a currency string that StringFormatHelper builds from a template string.
    mTVLiandou.setText(NumericUtil.doubleRemovedTrailZero(liandouPay));
    String moneyPayText = StringFormatHelper.getCurrencyNumber(this, getString(R.string.P2_1_1_1_W4), NumericUtil.doubleRemovedTrailZero(moneyPay));
    mTVPay.setText(moneyPayText);
    mBtnFinish.setOnClickListener(v -> finish());
    mBtnFinish.setText(R.string.P2_1_1_1_W5);
  }
}
