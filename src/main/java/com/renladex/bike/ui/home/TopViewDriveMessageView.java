/*
 * Shows three figures in a horizontal row: a price per time unit, a distance and a ride time, with
 * a vertical separator line. Every constructor inflates and binds the layout, then fills the row
 * with zeros. setDriveMessage formats numbers through StringFormatHelper and GoBikeHtml and hides
 * the separator. setText takes ready-made text and shows the separator, so whichever was called
 * last decides whether the line is visible.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.util.StringFormatHelper;

/**
 * 骑行消息视图, 骑行单价, 骑行单价时间, 骑行距离以及骑行时间
 */
public class TopViewDriveMessageView extends LinearLayout {

    // 骑行单价
    @BindView(R.id.tv_unit_price)
    TextView tvUnitPrice;
    // 骑行距离
    @BindView(R.id.tv_distance)
    TextView tvDistance;
    // 骑行时间
    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.verticalSpLine)
    View mVSPLine;

    public TopViewDriveMessageView(Context context) {
        super(context);
        init();
    }

    public TopViewDriveMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopViewDriveMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopViewDriveMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Set before inflating so the inflated children are laid out in a vertically centred row.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_drive_message, this);
        ButterKnife.bind(this);
        // This must follow bind, since it writes to the bound TextViews.
        setDriveMessage(0, 0, 0);
    }

    /**
     * Set drive message information
     *
     * @param earn unit price
     * @param cost distance, meters
     * @param distance drive time, minutes
     */
    public void setDriveMessage(int earn, int cost, int distance) {
        // Arguments are forwarded by position: earn becomes the price, cost the distance in
        // meters, distance the minutes, and seconds is fixed at 0.
        setDriveMessage(earn, cost, distance, 0);
    }

    public void setText(CharSequence unit, CharSequence distance, CharSequence time) {
        tvUnitPrice.setText(unit);
        tvDistance.setText(distance);
        tvTime.setText(time);
        mVSPLine.setVisibility(VISIBLE);
    }

    public void setDriveMessage(double moneyAtUnit, int distanceMeter, int minute, int seconds) {
        String priceMoneyText = StringFormatHelper.getCostMoneyText(getContext(), moneyAtUnit);
        String[] parsePrice = StringFormatHelper.getCostMoneyParts(getContext(), priceMoneyText);
        String priceTimeText = StringFormatHelper.getCostTimeText(getContext(), seconds);
        // If the formatted price splits into fewer than two parts, the previous price text stays;
        // the parts are passed in reverse, second part first.
        if (parsePrice.length >= 2) {
            tvUnitPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5, parsePrice[1], parsePrice[0], priceTimeText));
        }

        // A threshold of 10,000 meters: for example, 12000 passes true to getDistanceParts and
        // 8000 passes false, and the same value also goes to getDistanceText.
        int unitKilometer = 10 * 1000;
        String distanceText = StringFormatHelper.getDistanceText(getContext(), distanceMeter, unitKilometer);
        String[] parseDistance = StringFormatHelper.getDistanceParts(getContext(), distanceText, distanceMeter > unitKilometer);
        // As with the price, a distance that yields only one part leaves the old text in place.
        if (parseDistance.length > 1) {
            tvDistance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_10, parseDistance[0], parseDistance[1], getContext().getString(R.string.P1_0_3_W6)));
        }

        tvTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_4, minute, getContext().getString(R.string.All_W15), getContext().getString(R.string.P1_0_3_W7)));
        // Hidden here, but shown again by setText.
        mVSPLine.setVisibility(GONE);
    }
}
