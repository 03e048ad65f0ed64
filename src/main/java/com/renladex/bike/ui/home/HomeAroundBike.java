/*
 * A panel that lists nearby bikes, one inflated row per entry, inside a vertical container.
 * updateItems rebuilds all rows from a list of AroundBikeInfo, up to a limit. Each row gets an
 * alternating background, the bike code, a battery icon and percent, and a distance in small or
 * large units. A listener set by setOnItemClick is attached to each row's check button when the
 * row is built, and it receives the row view, whose tag holds the entry.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;
import java.util.Locale;

/**
 * 首页下面的附近单车
 */

public class HomeAroundBike extends FrameLayout {
    private Context mContext;
    @BindView(R.id.llContainer)
    LinearLayout mLLContainer;


    /**
     * Read only while rows are built, so it must be set before updateItems to reach those rows.
     */
    private OnClickListener mItemClickListener;

    public HomeAroundBike(Context context) {
        super(context);
        initView(context);
    }

    public HomeAroundBike(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeAroundBike(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeAroundBike(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_home_around_bike, this);
        ButterKnife.bind(this, this);
    }

    /**
     * 设置数据
     *
     * @param list 数据
     * @param maxLength 需要显示的条目个数
     */
    public void updateItems(List<AroundBikeInfo> list,int maxLength) {
        // Old rows are removed first, so a null or empty list, or a limit of zero or less, leaves
        // the panel empty.
        mLLContainer.removeAllViews();
        if (ListUtil.isEmpty(list) || maxLength <= 0) {
            return;
        }
        // Stops at the smaller of the list size and maxLength. Skipped entries still use up a
        // slot: with 5 entries, maxLength 3 and entry 1 null, only entries 0 and 2 are shown.
        for (int i = 0; i < list.size()&&i<maxLength; i++) {
            AroundBikeInfo info = list.get(i);
            if (info == null || info.bike == null) {
                continue;
            }
            View childView = buildItem(info, i);
            mLLContainer.addView(childView);
        }
    }

    private View buildItem(AroundBikeInfo info, int position) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_around_bike, null);
        // The tag lets the click listener get the AroundBikeInfo back from the view it receives.
        itemView.setTag(info);
        Bike bike = info.bike;
        // The stripe follows the list index, not the row count, so a skipped entry can leave two
        // shown rows with the same color.
        if (position % 2 == 0) {
            itemView.setBackgroundColor(getResources().getColor(R.color.bg_content_white));
        } else {
            itemView.setBackgroundColor(getResources().getColor(R.color.around_bike_item_bg_color));
        }
        // 单车编号
        TextView bikeCodeText = (TextView) itemView.findViewById(R.id.tvBikeCode);
        bikeCodeText.setText(bike.code);
        // 电量
        int battery = bike.powerBattery;
        ImageView ivBattery = (ImageView) itemView.findViewById(R.id.ivBattery);
        // Battery bands: 0 gives battery_6; 1-30 battery_1; 31-50 battery_2; 51-80 battery_3;
        // 81-99 battery_4. Anything else, such as 100 or a negative value, falls to battery_5.
        if (battery == 0) {
            ivBattery.setImageResource(R.drawable.battery_6);
        } else if (battery > 0 && battery <= 30) {
            ivBattery.setImageResource(R.drawable.battery_1);
        } else if (30 < battery && battery <= 50) {
            ivBattery.setImageResource(R.drawable.battery_2);
        } else if (50 < battery && battery <= 80) {
            ivBattery.setImageResource(R.drawable.battery_3);
        } else if (80 < battery && battery <= 99) {
            ivBattery.setImageResource(R.drawable.battery_4);
        } else {
            ivBattery.setImageResource(R.drawable.battery_5);
        }
        TextView tvBattery = (TextView) itemView.findViewById(R.id.tvBattery);
        // The raw value is shown with a percent sign, for example 45 becomes "45%".
        tvBattery.setText(String.format(Locale.getDefault(), "%d%%", battery));
        // 距离
        TextView distanceText = (TextView) itemView.findViewById(R.id.tvDistance);
        String distanceStr;
        // The sign is dropped. Values under 1000 are shown as they are with the All_W12 unit;
        // others are divided by 1000 first, so 1250 becomes 1.25 before NumericUtil formats it
        // with the All_W13 unit.
        double distance = Math.abs(info.distanceByMe);
        if (distance < 1000) {
            String dString = NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleWithNoTrailZero(distance));
            distanceStr = String.format(Locale.getDefault(), "%s%s", dString, getResources().getString(R.string.All_W12));
        } else {
            String dString = NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleWithOneTrailZero(distance / 1000d));
            distanceStr = String.format(Locale.getDefault(), "%s%s", dString, getResources().getString(R.string.All_W13));
        }
        distanceText.setText(distanceStr);
        // 点击响应
        if (mItemClickListener != null) {
            TextView checkText = (TextView) itemView.findViewById(R.id.btnCheck);
            checkText.setText(R.string.P1_0_3_W11);
            checkText.setOnClickListener(v -> {
                // Passing the whole row rather than the button gives the listener the tagged
                // entry.
                mItemClickListener.onClick(itemView);
            });
        }
        return itemView;
    }


    public void setOnItemClick(OnClickListener l) {
        this.mItemClickListener = l;
    }

    /**
     * 待显示的车辆数据
     */
    public static class AroundBikeInfo{

        /**
         * 车辆对象
         */
        public Bike bike;
        public double distanceByBike;
        /**
         * 距离我
         */
        public double distanceByMe;

        /**
         * Stores the three values as given; no check is made for a null bike here, but updateItems
         * skips such entries.
         */
        public AroundBikeInfo(Bike bike, double distanceByBike, double distanceByMe) {
            this.bike = bike;
            this.distanceByBike = distanceByBike;
            this.distanceByMe = distanceByMe;
        }
    }
}
