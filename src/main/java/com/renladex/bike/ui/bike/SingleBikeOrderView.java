/*
 * Shows the bill of a single pay-per-use bike ride as a card. Each constructor inflates the card's
 * own layout into itself, binds the child views and sets the fixed row labels. bindData fills the
 * rest from an Order.Bill: the order number, the unit price, the start-to-stop span, the ride
 * length rounded up to whole minutes, the gross amount and the amount after the discount. Unlike
 * the package card, this card does not list the discount as its own row; it subtracts the discount
 * from the shown totals. Only the ride-ticket deduction row can appear, and only when it is
 * non-zero.
 */
package com.renladex.bike.ui.bike;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.renladex.bike.util.TimeUtil;

public class SingleBikeOrderView extends LinearLayout {

  @BindView(R.id.tv_orderno)
  TextView orderNo;
  @BindView(R.id.tv_unit_price)
  TextView tvUnitPrice;
  @BindView(R.id.tv_bike_time)
  TextView tvBikeTime;
  @BindView(R.id.tv_bike_section)
  TextView tvBikeSection;
  @BindView(R.id.tv_real_price)
  TextView realPrice;
  @BindView(R.id.tv_actualAmount)
  TextView actualPrice;
  @BindView(R.id.tv_ticket_deduction)
  TextView tvTicketDeduction;
  @BindView(R.id.tv_privilege)
  TextView tvPrivilege;

  @BindView(R.id.tv_amount)
  TextView tvAmount;

  @BindView(R.id.tvPriceUitLabel)
  TextView tvPriceUitLabel;
  @BindView(R.id.tvBikeTimeLabel)
  TextView tvBikeTimeLabel;
  @BindView(R.id.tvRealPriceLabel)
  TextView tvRealPriceLabel;
  @BindView(R.id.tvActualAmountLabel)
  TextView tvActualAmountLabel;

  @BindView(R.id.rl_privilege)
  View privilegeParent;
  @BindView(R.id.rl_ticket_deduction)
  View tickDeductionParent;

  /**
   * Kept so the deduction row's click handler can launch the ride-ticket screen.
   */
  private Context mContext;

  private Activity activity;


  public SingleBikeOrderView(Context context) {
    super(context);
    mContext = context;
    initView();
  }

  public SingleBikeOrderView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initView();
  }

  public SingleBikeOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    initView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public SingleBikeOrderView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    mContext = context;
    initView();
  }

  /**
   * The labels are set right after binding, because the bound fields are null until
   * ButterKnife.bind runs.
   */
  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_single_bike_order, this);
    ButterKnife.bind(this, this);
    tvPriceUitLabel.setText(R.string.P2_12_1_W16);
    tvRealPriceLabel.setText(R.string.P2_12_1_W20);
    tvBikeTimeLabel.setText(R.string.P2_12_1_W18);
    tvActualAmountLabel.setText(R.string.P2_12_1_W22);
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * bill must be non-null, because its fields are read without any check.
   */
  public void bindData(Order.Bill bill, Order.Item item) {
    // The timeout line is looked up directly rather than bound, and it is hidden on every bind.
    findViewById(R.id.tv_timeout).setVisibility(View.GONE);
    if (bill.id > 0) {
      orderNo.setText(getContext().getString(R.string.P2_12_1_W14) + String.valueOf(bill.id));
    } else {
      orderNo.setVisibility(View.INVISIBLE);
    }

    tvUnitPrice.setText(StringFormatHelper.getUnitCostTimeText(getContext(),getContext().getString(R.string.bike_unit_price_min), NumericUtil.doubleRemovedTrailZero(bill.unitPrice), bill.unitLength));
    String statedTime = TimeUtil.getFormattedTime(bill.startedAt, "MM-dd HH:mm:ss");
    String stoppedTime = TimeUtil.getFormattedTime(bill.stoppedAt, "MM-dd HH:mm:ss");
    tvBikeSection.setText(statedTime + "~" + stoppedTime);


    SpannableStringBuilder ssb = new SpannableStringBuilder();

    if(bill.usedSeasonTicket) {
      SpannableString ss = new SpannableString("icon ");
      ss.setSpan(SpanableUtil.createCenterImageSpan(getContext(),R.drawable.icon_bike_finish_season), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb.append(ss);
    }
    ssb.append(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    ssb.append(" ");
    // The large figure is the net charge. For example, amount 5.0 and discount 1.5 pass 3.5 to the
    // formatter. Here the currency text comes before the figure.
    ssb.append(SpanableUtil.creaetTextSizeSpanable(24,NumericUtil.doubleRemovedTrailZero(bill.amount-bill.discount)));

    actualPrice.setText(ssb);

    String moneySymbol = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
    // 计价金额
    realPrice.setText(moneySymbol + " "+NumericUtil.doubleRemovedTrailZero(bill.amount));
    // 总金额
    tvAmount.setText(StringFormatHelper.getCurrencyNumber(getContext(),getContext().getString(R.string.P2_12_1_W15), NumericUtil.doubleRemovedTrailZero(bill.amount-bill.discount)));

    // 计费时长
    long allTime = TimeUtil.getMillis(bill.stoppedAt) - TimeUtil.getMillis(bill.startedAt);
    // allTime / 1000 is integer division, so partial seconds are dropped before rounding up. For
    // example, 90,500 ms gives 90 s, which is 1.5 minutes, shown as 2; 60,999 ms gives 60 s,
    // exactly 1.
    long totalInMinutes = (long) Math.ceil(allTime / 1000 / 60d);
    // The minutes template has its {0} placeholder filled, and then the text named by TimeUnitKey
    // is swapped for the All_W15 text.
    tvBikeTime.setText(getResources().getString(R.string.min).replace("{0}", String.valueOf(totalInMinutes)).replace(getResources().getString(R.string.TimeUnitKey), getResources().getString(R.string.All_W15)));

    // The discount is already folded into the net amounts above, so its separate row is always
    // hidden in this card.
    privilegeParent.setVisibility(View.GONE);

    // 骑行券
    if (bill.coupon == 0d) {
      tickDeductionParent.setVisibility(GONE);
    } else {
      tickDeductionParent.setVisibility(VISIBLE);
      tvTicketDeduction.setText("-" + NumericUtil.doubleRemovedTrailZero(bill.coupon)+" "+moneySymbol);
    }

    // The listener is set even when the row is hidden; a GONE row gets no clicks, so the ticket
    // screen opens only when a coupon was applied.
    tickDeductionParent.setOnClickListener(v -> {
      MyRideTicketActivity.launchFrom(mContext, 1);
    });
  }
}
