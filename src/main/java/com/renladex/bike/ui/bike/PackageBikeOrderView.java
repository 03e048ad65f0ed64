/*
 * Shows the bill of a package bike ride as a card. Each constructor inflates the card's own layout
 * into itself and binds the child views. bindData then fills those views from an Order.Bill: the
 * start and stop times, the charged amount in three places, and the discount and ride-ticket
 * deduction rows. A deduction row is hidden when its value is zero. The currency text is read from
 * the global app settings on every call, so those settings must be loaded before bindData runs.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.os.Build;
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
import com.renladex.bike.util.TimeUtil;

public class PackageBikeOrderView extends LinearLayout {

  @BindView(R.id.tv_orderno)
  TextView orderNo;
  @BindView(R.id.tv_start_time)
  TextView tvStartTime;
  @BindView(R.id.tv_finish_time)
  TextView tvEndTime;
  @BindView(R.id.tv_order_realprice)
  TextView realPrice;

  @BindView(R.id.tv_package_time_type)
  TextView tvPackageTimeType;
  @BindView(R.id.tv_orderdetail_actualprice)
  TextView tvActualprice;
  @BindView(R.id.tv_finish)
  TextView tvBikeFinishTitle;

  @BindView(R.id.tv_ticket_deduction)
  TextView tvTicketDeduction; // 骑行券抵扣
  @BindView(R.id.tv_privilege)
  TextView tvPrivilege; // 特权优惠

  @BindView(R.id.rl_ticket_deduction)
  View tickDeductionParent;
  @BindView(R.id.rl_privilege)
  View privilegeParent;

  /**
   * Kept so the deduction row's click handler can launch the ride-ticket screen.
   */
  Context mContext;

  public PackageBikeOrderView(Context context) {
    super(context);
    mContext = context;
    initView();
  }

  public PackageBikeOrderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initView();
  }

  public PackageBikeOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    initView();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public PackageBikeOrderView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    mContext = context;
    initView();
  }

  /**
   * Every constructor ends up here; the layout must be inflated before binding, or the bound views
   * would not exist yet.
   */
  private void initView() {
    LayoutInflater.from(getContext()).inflate(R.layout.layout_package_bike_order, this);
    ButterKnife.bind(this, this);
  }

  /**
   * bill must be non-null. A non-positive id hides the order number, and INVISIBLE keeps the space
   * it took in the layout.
   */
  public void bindData(Order.Bill bill) {
    if (bill.id > 0) {
      orderNo.setText(getContext().getString(R.string.P2_12_1_W14) + String.valueOf(bill.id));
    } else {
      orderNo.setVisibility(View.INVISIBLE);
    }
    tvStartTime.setText(TimeUtil.getFormattedTime(bill.startedAt, "yyyy-MM-dd HH:mm:ss"));
    tvEndTime.setText(TimeUtil.getFormattedTime(bill.stoppedAt, "yyyy-MM-dd HH:mm:ss"));

    tvBikeFinishTitle.setText(String.format("包车骑行，消费%s联豆",NumericUtil.doubleRemovedTrailZero(bill.amount)));

    SpannableStringBuilder ssb = new SpannableStringBuilder();

    // With a season ticket, an image span covers the four characters of "icon", and the trailing
    // space leaves a gap before the amount.
    if(bill.usedSeasonTicket) {
      SpannableString ss = new SpannableString("icon ");
      ss.setSpan(SpanableUtil.createCenterImageSpan(getContext(),R.drawable.icon_bike_finish_season), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb.append(ss);
    }
    // The amount goes in a size-24 span, followed by a space and the configured currency text.
    ssb.append(SpanableUtil.creaetTextSizeSpanable(24,NumericUtil.doubleRemovedTrailZero(bill.amount)));
    ssb.append(" ");
    ssb.append(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);

    tvActualprice.setText(ssb);

    realPrice.setText(
            NumericUtil.doubleRemovedTrailZero(bill.amount) + " "+AppSettings.getInstance().getAppSettings().getCurrency().customFormatting
    );

    // The comparison with zero is exact, so any non-zero discount, however small, shows the row
    // with a leading minus sign.
    if (bill.discount == 0d) {
      privilegeParent.setVisibility(GONE);
    } else {
      privilegeParent.setVisibility(VISIBLE);
      tvPrivilege.setText("-" + NumericUtil.doubleRemovedTrailZero(bill.discount) + " "+AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    }

    if (bill.coupon == 0d) {
      tickDeductionParent.setVisibility(GONE);
    } else {
      tickDeductionParent.setVisibility(VISIBLE);
      tvTicketDeduction.setText("-" + NumericUtil.doubleRemovedTrailZero(bill.coupon) + " "+AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    }
    // The listener is set whether or not the row is shown; a GONE row receives no clicks, so the
    // ticket screen opens only when a coupon was applied.
    tickDeductionParent.setOnClickListener(v -> {
      MyRideTicketActivity.launchFrom(mContext, 1);
    });
  }
}
