/*
 * Shows one order's details, opened through launchForm with the order packed into the intent.
 * onCreate reads the order back and either fills the screen in initView or closes at once if none
 * was passed. initView writes the bike type, bike code, net price, duration, distance, order
 * number, start and end times and the service phone. It then appends one SingleBikeOrderView per
 * bill. A tap on the trip row opens either a multi-trip journey list or a single route, and the
 * service row hands off to Util.callServiceTel.
 */
package com.renladex.bike.ui.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.bike.RouteDetailActivity;
import com.renladex.bike.ui.bike.SingleBikeOrderView;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;
import com.renladex.bike.util.Util;

public class OrderDetailActivity extends BaseUiActivity {
    /**
     * Intent extra key shared by launchForm and onCreate.
     */
    private static final String ORDER = "ORDER";

    @BindView(R.id.tv_order_no)
    TextView tvOrderNo;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.tv_price)
    TextView tvOrderPrice;
    @BindView(R.id.tv_bikeno)
    TextView tvBikeNo;
    @BindView(R.id.tv_order_abnormal_finish)
    TextView orderAbnormalFinish;
    @BindView(R.id.tv_distance)
    TextView tvBikeDistance;
    @BindView(R.id.tv_time)
    TextView tvBikeTime;
    @BindView(R.id.tv_order_start_end)
    TextView tvOrderStartEnd;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.customer_service)
    TextView tvCustomerService;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_bike_type)
    TextView tvBikeType;
    @BindView(R.id.tv_tripdetail)
    TextView tvTripDetail;

    /**
     * Set once in onCreate; initView and the click handlers read it afterwards.
     */
    Order.Item order;

    public static void launchForm(Context context, final Order.Item order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        // Stored as a Serializable extra and read back in onCreate with getSerializableExtra under
        // the same key.
        intent.putExtra(ORDER, order);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_detail);
        navigationBar.setTitleText(getString(R.string.P2_12_1_W1));
        ButterKnife.bind(this);
        tvCustomerService.setText(R.string.P1_0_W13);
        tvTripDetail.setText(R.string.P2_12_1_W11);
        order = (Order.Item) getIntent().getSerializableExtra(ORDER);
        if (order != null) {
            initView();
        } else {
            // Without an order there is nothing to show, so the screen closes instead of binding
            // null data.
            finish();
        }
    }

    @OnClick(R.id.ll_trip_detail) public void gotoTripDetail() {
        // No trips means nothing to open; a null list and an empty list are handled alike.
        if (order.trips == null || order.trips.size() == 0){
            return;
        }
        // Several trips open the journey list by order id. Exactly one trip opens its route
        // directly with the trip id and order id, both passed as strings.
        if (order.trips.size() > 1) {
            JourneyActivity.launchForm(this, order.id + "");
        } else {
            RouteDetailActivity.launchForm(this, order.trips.get(0).id + "", order.id + "");
        }
    }

    private void initView() {
        ivIcon.setImageResource(R.drawable.order_detail_single_icon);
        // bikeKind 2 chooses the All_W9 text and anything else chooses the scan-bike text, placed
        // in the {0} slot.
        tvBikeType.setText(getString(R.string.P2_12_1_W2).replace("{0}", getString(order.bikeKind ==2 ? R.string.All_W9 : R.string.order_detail_scan_bike)));
        tvBikeNo.setText(getString(R.string.P2_12_1_W3) + order.bikeCode);
        orderAbnormalFinish.setText(getString(R.string.P2_12_1_W4));
        // Fills the abnormal-finish label with fixed text in white.
        orderAbnormalFinish.setTextColor(getResources().getColor(R.color.text_white));

        // Net price comes from order.getActualAmount, with the currency text before the number
        // since top is true.
        tvOrderPrice.setText(
                makeFirstLineFont(NumericUtil.doubleRemovedTrailZero(order.getActualAmount()),
                        AppSettings.getInstance().getAppSettings().getCurrency().customFormatting,
                        true
                ).append(
                        "\n"
                ).append(makeSecondLineFont(getString(R.string.P2_12_1_W6)))
        );

        // Minutes are rounded up, so 59 minutes 1 second shows as 60 and takes the hour branch as
        // 1 hour.
        int minuteTime = (int) Math.ceil((order.completedAt.getMillis() - order.startedAt.getMillis()) / 1000d / 60d);
        if (minuteTime < 60) {
            tvBikeTime.setText(makeFirstLineFont(
                    "" + minuteTime % 60,
                    getString(R.string.All_W15),
                    false
            ).append(
                    "\n"
            ).append(makeSecondLineFont(getString(R.string.P2_12_W6))));
        } else {
            // From 60 minutes on, 95 minutes shows as 1 hour 35 minutes. The caption in this
            // branch is P2_12_1_W9, while the short branch uses P2_12_W6.
            tvBikeTime.setText(makeFirstLineFont(
                    "" + minuteTime / 60,
                    getString(R.string.All_W16),
                    false
            ).append(
                    (minuteTime % 60 == 0 ? "" : makeFirstLineFont(
                            "" + minuteTime % 60,
                            getString(R.string.All_W15),
                            false))
            ).append(
                    "\n"
            ).append(makeSecondLineFont(getString(R.string.P2_12_1_W9))));
        }
        // Distance gets only the number-and-unit line, with no caption.
        tvBikeDistance.setText(makeFirstLineFont(order.getDistance() + "", getString(R.string.All_W12), false));
        tvOrderNo.setText(getString(R.string.P2_12_1_W12) + order.id);
        // Start and end times both use year-month-day hours:minutes:seconds, joined by the
        // P2_12_1_W26 text.
        tvOrderStartEnd.setText(getString(R.string.P2_12_1_W13) + TimeUtil
                .getFormattedTime(order.startedAt, "yyyy-MM-dd HH:mm:ss") + getString(R.string.P2_12_1_W26) + TimeUtil
                .getFormattedTime(order.completedAt, "yyyy-MM-dd HH:mm:ss"));
        tvTel.setText(AppSettings.getInstance().getAppSettings().tel);
        // Each bill becomes its own row view, bound with the bill and the whole order, in the
        // order of the bills list.
        for (Order.Bill bill : order.bills) {
            SingleBikeOrderView singleBikeOrderView = new SingleBikeOrderView(this);
            singleBikeOrderView.bindData(bill, order);
            llContent.addView(singleBikeOrderView);
        }
    }

    @OnClick(R.id.ll_service)
    public void callService() {
        Util.callServiceTel(this);
    }
    /**
     * Same layout as the list row's version but larger and white: the number goes through
     * SpanableUtil with size 32 and the unit is in text_assist_1 pixels. top set to true puts the
     * unit first.
     */
    private SpannableStringBuilder makeFirstLineFont(String numberText, String text, boolean top) {
        Spannable numberSpan = SpanableUtil.createCustomTypeface(getContext(), 32, numberText);
        numberSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, numberText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString unitSpan = new SpannableString(text);
        int textSize = getContext().getResources()
                .getDimensionPixelSize(R.dimen.text_assist_1);
        unitSpan.setSpan(new AbsoluteSizeSpan(textSize, false), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        unitSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!top) {
            return new SpannableStringBuilder().append(numberSpan).append(unitSpan);
        } else {
            return new SpannableStringBuilder().append(unitSpan).append(numberSpan);
        }

    }

    /**
     * Caption in text_assist_1 pixels and the dark purple colour.
     */
    private SpannableString makeSecondLineFont(String text) {
        SpannableString secondLineSpan = new SpannableString(text);
        int textSize = getContext().getResources()
                .getDimensionPixelSize(R.dimen.text_assist_1);
        int textColor = getContext().getResources()
                .getColor(R.color.text_dark_purple);

        secondLineSpan.setSpan(new AbsoluteSizeSpan(textSize, false), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        secondLineSpan.setSpan(new ForegroundColorSpan(textColor), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return secondLineSpan;
    }
}
