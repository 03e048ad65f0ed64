/*
 * Adapts a list of Order.Item into item_order rows. Each row shows the order number, the net price
 * with its currency, the ride duration, the summed trip distance, a normal or admin-closed status
 * and a time label. The adapter's own item click listener and the holder's bound click handlers
 * both open OrderDetailActivity for the row's order. ViewHolder.bindData does all the formatting,
 * building two-line spannable text: the first line is a large number with its unit and the second
 * is a small caption.
 */
package com.renladex.bike.ui.order;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

public class OrderAdapter extends BaseRecyclerViewAdapter<Order.Item, OrderAdapter.ViewHolder> {

    /**
     * Registers a click handler that opens the detail screen for the item at the clicked position.
     */
    public OrderAdapter(Context context) {
        super(context);
        setOnItemClickListener(position -> {
            OrderDetailActivity.launchForm(context, getItem(position));
        });
    }

    @Override public void onBindViewHolderImp(ViewHolder holder, int position) {
        holder.bindData(getItem(position));
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, null);
        return new ViewHolder(view);
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_order_no) TextView tvOrderNo;
        @BindView(R.id.tv_price) TextView tvPrice;
        @BindView(R.id.tv_bike_time) TextView tvBikeTime;
        @BindView(R.id.tv_bike_distance) TextView tvBikeDistance;
        @BindView(R.id.tv_bike_type) TextView tvBikeType;
        @BindView(R.id.iv_icon) ImageView ivIcon;
        @BindView(R.id.tv_order_status) TextView tvOrderStatus;
        @BindView(R.id.tv_finish_time) TextView tvBikeFinishTime;
        @BindView(R.id.tv_view_more) TextView tvViewMore;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Set by bindData, so viewMore opens the order this holder currently shows.
         */
        private Order.Item order;

        /**
         * Bound to both the view-more label and the row container; both open the detail screen for
         * the current order.
         */
        @OnClick({R.id.tv_view_more, R.id.rl_order}) public void viewMore() {
            OrderDetailActivity.launchForm(itemView.getContext(), order);
        }

        public void bindData(final Order.Item order) {
            tvViewMore.setText(R.string.P2_12_W11);
            this.order = order;
            tvOrderNo.setText(itemView.getContext().getString(R.string.P2_12_W9) + String.valueOf(order.id));

            ivIcon.setImageResource(R.drawable.my_order_single_bike_icon);

            // bikeKind 2 picks the All_W9 label and any other value picks the scan label; the
            // result fills the {0} slot of P2_12_W2.
            String bikeType = itemView.getContext().getString(order.bikeKind == 2 ? R.string.All_W9 : R.string.orderlist_bike_type_scan);
            String bikeTypeText = itemView.getContext().getString(R.string.P2_12_W2).replace("{0}", bikeType);
            tvBikeType.setText(bikeTypeText);
            // Net price is the sum of amount minus discount over all bills: a bill of 5 with
            // discount 1 plus a bill of 3 with none gives 7. No bills give 0.
            double actualAmount = 0;
            for (Order.Bill bill : order.bills) {
                actualAmount += (bill.amount - bill.discount);
            }
            // top is true here, so the currency text comes before the number.
            tvPrice.setText(
                    makeFirstLineFont(NumericUtil.doubleRemovedTrailZero(actualAmount),
                            AppSettings.getInstance().getAppSettings().getCurrency().customFormatting,
                            true
                    ).append(
                            "\n"
                    ).append(makeSecondLineFont(itemView.getContext().getString(R.string.P2_12_W5)))
            );

            // Both timestamps are dereferenced, so an item missing either one throws here.
            long costTime = order.completedAt.getMillis() - order.startedAt.getMillis();
            int distance = 0;
            for (Order.Trip trip : order.trips) {
                distance += trip.distance;
            }

            // Any started minute counts in full: 61 seconds gives ceil(1.02) = 2 minutes, and a
            // zero duration gives 0.
            int minuteTime = (int) Math.ceil(costTime / 1000d / 60d);
            int hourTime = minuteTime / 60;
            // From 60 minutes on, the text shows hours plus any remaining minutes: 125 minutes
            // gives 2 hours 5 minutes, and 120 gives just 2 hours.
            if (hourTime > 0) {
                tvBikeTime.setText(makeFirstLineFont(
                        "" + hourTime,
                        itemView.getContext().getString(R.string.All_W16),
                        false
                ).append(
                        (minuteTime % 60 == 0 ? "" : makeFirstLineFont(
                                "" + minuteTime % 60,
                                itemView.getContext().getString(R.string.All_W15),
                                false))
                ).append(
                        "\n"
                ).append(makeSecondLineFont(getString(R.string.P2_12_W6))));
            } else {
                // Below an hour, minuteTime % 60 equals minuteTime, so this shows the full minute
                // count.
                tvBikeTime.setText(makeFirstLineFont(
                        "" + minuteTime % 60,
                        itemView.getContext().getString(R.string.All_W15),
                        false
                ).append(
                        "\n"
                ).append(makeSecondLineFont(getString(R.string.P2_12_W6))));
            }

            tvBikeDistance.setText(makeFirstLineFont(
                    "" + distance,
                    itemView.getContext().getString(R.string.All_W12),
                    false
            ).append(
                    "\n"
            ).append(makeSecondLineFont(getString(R.string.P2_12_W8))));
            boolean abnormalFinish = false;
            // Closing notes equal to admin in any letter case mark the order as abnormally
            // finished, shown in red with its own status text. Null notes count as normal.
            if (order.closedNotes != null && "admin".equals(order.closedNotes.toLowerCase())) {
                abnormalFinish = true;
            }
            tvOrderStatus.setTextColor(itemView.getContext().getResources().getColor(abnormalFinish ? R.color.text_red : R.color.text_black));
            tvOrderStatus.setText(
                    abnormalFinish ? itemView.getContext().getResources().getString(R.string.P2_12_W12) :
                            itemView.getContext().getResources().getString(R.string.P2_12_W3)
            );
            // Appends the order's startedAt, formatted as year-month-day hours:minutes:seconds, to
            // the P2_12_W10 label.
            tvBikeFinishTime.setText(tvBikeFinishTime.getContext().getString(R.string.P2_12_W10) + TimeUtil
                    .getFormattedTime(this.order.startedAt, "yyyy-MM-dd HH:mm:ss"));
        }

        private String getString(@IdRes int resId) {
            return itemView.getContext().getString(resId);
        }

        /**
         * Builds number-plus-unit text in black: the number goes through SpanableUtil with size
         * 28, and the unit is sized to text_assist_1 pixels. top set to true puts the unit before
         * the number, as for a currency; false puts it after, as for minutes or distance.
         */
        private SpannableStringBuilder makeFirstLineFont(String numberText, String text, boolean top) {
            Spannable numberSpan = SpanableUtil.createCustomTypeface(itemView.getContext(), 28, numberText);
            numberSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, numberText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString unitSpan = new SpannableString(text);
            int textSize = itemView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.text_assist_1);
            unitSpan.setSpan(new AbsoluteSizeSpan(textSize, false), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unitSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!top) {
                return new SpannableStringBuilder().append(numberSpan).append(unitSpan);
            } else {
                return new SpannableStringBuilder().append(unitSpan).append(numberSpan);
            }

        }

        /**
         * Caption for the second line, in text_assist_1 pixels and the light purple text colour.
         */
        private SpannableString makeSecondLineFont(String text) {
            SpannableString secondLineSpan = new SpannableString(text);
            int textSize = itemView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.text_assist_1);
            int textColor = itemView.getContext().getResources()
                    .getColor(R.color.text_light_purple);

            secondLineSpan.setSpan(new AbsoluteSizeSpan(textSize, false), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondLineSpan.setSpan(new ForegroundColorSpan(textColor), 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return secondLineSpan;
        }
    }


}
