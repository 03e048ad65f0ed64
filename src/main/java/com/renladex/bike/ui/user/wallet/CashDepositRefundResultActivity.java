/*
 * Shows the outcome of a successful refund. launchFrom compares the requested amount with the
 * actual amount and builds an optional explanatory line. It packs that line and both amounts into
 * Intent extras and starts the activity. onCreate reads the extras back and displays the actual
 * amount after the currency prefix. The extra line is shown only when it is non-empty.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;

public class CashDepositRefundResultActivity extends BaseUiActivity {

  @BindView(R.id.tvTipSuccess) TextView tvTipSuccess;
  @BindView(R.id.tvTipExplain) TextView tvTipExplain;
  @BindView(R.id.tv_money_flag) TextView tvMoneyFlag;
  @BindView(R.id.tv_amount) TextView tvAmount;
  @BindView(R.id.btn_bottom) TextView tvBottom;

  @BindView(R.id.tv_extra_info) TextView tvExtraInfo;

  private static final String INTENT_KEY_REFUND_EXTRA_INFO = "refund_extra_info";
  private static final String INTENT_KEY_REFUND_AMOUNT = "refund_amount";
  private static final String INTENT_KEY_REFUND_ACTUAL_AMOUNT = "refund_actual_amount";

  public static void launchFrom(Context context, PostRefundResponse.Data data) {
    Intent intent = new Intent(context, CashDepositRefundResultActivity.class);
    // With amount 100 and actualAmount 80, deposits is 20 and is formatted into the extra line;
    // when actualAmount is equal or larger, an empty string is stored, and onCreate then hides the
    // view.
    if (data.actualAmount < data.amount) {
      double deposits = data.amount - data.actualAmount;
      intent.putExtra(INTENT_KEY_REFUND_EXTRA_INFO,
          StringFormatHelper.getCurrencyNumber(context, context.getString(R.string.P2_1_4_1_W5),
              NumericUtil.doubleRemovedTrailZero(deposits)));
    } else {
      intent.putExtra(INTENT_KEY_REFUND_EXTRA_INFO, "");
    }
    // Both amounts travel as double extras under the keys declared above.
    intent.putExtra(INTENT_KEY_REFUND_AMOUNT, data.amount);
    intent.putExtra(INTENT_KEY_REFUND_ACTUAL_AMOUNT, data.actualAmount);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getNavigationBar().setTitleText(R.string.P2_1_4_1_W1);

    setContentView(R.layout.activity_cash_deposit_refund_result);

    ButterKnife.bind(this);

    tvTipSuccess.setText(R.string.P2_1_4_1_W2);
    tvTipExplain.setText(R.string.P2_1_4_1_W3);
    tvBottom.setText(R.string.P2_1_4_1_W4);

    tvMoneyFlag.setText(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    // A missing extra falls back to 0.
    tvAmount.setText(
        NumericUtil.doubleRemovedTrailZero(getIntent().getDoubleExtra(INTENT_KEY_REFUND_ACTUAL_AMOUNT, 0)));

    String refundExtraInfo = getIntent().getStringExtra(INTENT_KEY_REFUND_EXTRA_INFO);
    if (!TextUtils.isEmpty(refundExtraInfo)) {
      tvExtraInfo.setVisibility(View.VISIBLE);
      tvExtraInfo.setText(refundExtraInfo);
    } else {
      tvExtraInfo.setVisibility(View.GONE);
    }
    // 隐藏账户明细入口
    int id = R.id.view_account_details;
    // INVISIBLE keeps the entry's space in the layout, unlike GONE, which the extra-info view
    // uses.
    findViewById(id).setVisibility(View.INVISIBLE);
  }

  @OnClick(R.id.view_account_details) public void onClickAccountDetails(View v) {
    // Finishing first means the account details screen replaces this one rather than stacking on
    // top of it.
    finish();
    AccountDetailsActivity.launchFrom(getContext());
  }

  @OnClick(R.id.btn_bottom) public void onClickConfirm(View v) {
    finish();
  }
}
