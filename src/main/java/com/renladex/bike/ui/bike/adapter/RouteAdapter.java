/*
 * Shows a list of LocalTrip records as journey rows. The adapter inflates item_journey for each
 * row and hands the item at a position to the ViewHolder. The holder's constructor binds the views
 * once, and bindData fills them for each trip: start time, ride length in minutes, distance and
 * bike number. The two private helpers build the two-line text for the time and distance cells: a
 * black value with its unit, then a smaller purple label underneath.
 */
package com.renladex.bike.ui.bike.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.LocalTrip;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.TimeUtil;

public class RouteAdapter extends BaseRecyclerViewAdapter<LocalTrip, RouteAdapter.ViewHolder> {

    public RouteAdapter(Context context) {
        super(context);

    }

    @Override
    public void onBindViewHolderImp(ViewHolder holder, int position) {
        holder.bindData(getItem(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching to RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_journey, parent, false));
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_bike_time)
        TextView time;
        @BindView(R.id.tv_bike_distance)
        TextView distance;
        @BindView(R.id.iv_bike_way)
        ImageView ivBikeWay;
        @BindView(R.id.tv_view_more)
        TextView tvViewMore;
        @BindView(R.id.tv_bikeway)
        TextView bikeWay;
        @BindView(R.id.tv_bike_no)
        TextView tvBikeNo;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // This label is the same for every row, so it is set once here rather than on each
            // bind.
            tvViewMore.setText(R.string.P2_3_W7);
        }

        public void bindData(LocalTrip trip) {
            // Every field is rewritten on each bind, so a recycled row shows nothing from its
            // previous trip.
            ivBikeWay.setImageResource(R.drawable.my_order_single_bike_icon);
            bikeWay.setText(itemView.getContext().getString(R.string.P2_3_W3) + TimeUtil.getFormattedTime(trip.startTime, "yyyy-MM-dd HH:mm:ss"));
            // The millisecond difference is cast to int, integer-divided down to whole minutes and
            // then increased by one. For example, 5 min 30 s gives 330000 / 1000 / 60 = 5, plus 1
            // = 6; exactly 5 min also shows 6, and a zero-length trip shows 1.
            SpannableStringBuilder timeSpan = makeFirstLineFont("" + ((int) (TimeUtil.getMillis(trip.endTime) - TimeUtil.getMillis(trip.startTime)) / 1000 / 60 + 1), itemView.getContext().getString(R.string.All_W15)).append("\n").append(makeSecondLineFont(time.getContext().getResources().getString(R.string.P2_3_W4)));
            time.setText(timeSpan);
            // distance is shown as given with no formatting, and it must be non-null because
            // makeFirstLineFont takes its length.
            SpannableStringBuilder disanceSpan = makeFirstLineFont(trip.distance, itemView.getContext().getString(R.string.All_W12)).append("\n").append(makeSecondLineFont(itemView.getResources().getString(R.string.P2_3_W5)));
            distance.setText(disanceSpan);
            tvBikeNo.setText(itemView.getResources().getString(R.string.P2_3_W6) + trip.bikeNo);
        }

        /**
         * 订单的第一个信息的文字样式
         *
         * @param name
         * @return
         */
        private SpannableStringBuilder makeFirstLineFont(String name, String unit) {
            // The value text is built by SpanableUtil.createCustomTypeface with 28, then coloured
            // black across its whole length.
            Spannable largeTextSpan = SpanableUtil.createCustomTypeface(itemView.getContext(), 28, name);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            largeTextSpan.setSpan(foregroundColorSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString kmText = new SpannableString(unit);
            int textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_assist_1);
            // false makes the size a raw pixel count, which matches what getDimensionPixelSize
            // returns.
            kmText.setSpan(new AbsoluteSizeSpan(textSize, false), 0, unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            kmText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, unit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return new SpannableStringBuilder().append(largeTextSpan).append(kmText);
        }

        /**
         * 订单的第二个信息的文字样式
         *
         * @param orderTime
         * @return
         */
        private SpannableString makeSecondLineFont(String orderTime) {
            SpannableString spannable = new SpannableString(orderTime);
            int textSize = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.text_assist_1);
            int textColor = itemView.getContext().getResources().getColor(R.color.text_light_purple);
            // The label uses the same pixel size as the unit text but a light purple colour.
            spannable.setSpan(new AbsoluteSizeSpan(textSize, false), 0, orderTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(textColor), 0, orderTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        }
    }


}
