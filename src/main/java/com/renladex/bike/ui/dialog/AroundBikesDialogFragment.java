/*
 * Shows a full-screen dialog that the user can cancel, listing nearby bikes as tappable rows, each
 * with a picture, code, distance from the user and battery state. The static factory stores the
 * list and click listener in fields. onCreateView inflates the layout, binds views and builds one
 * row per valid entry. onStart stretches the window to fill the screen with a transparent
 * background and a custom animation. Tapping the space view dismisses the dialog; tapping a row
 * dismisses it and then hands that row's view to the listener.
 */
package com.renladex.bike.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.List;
import java.util.Locale;

public class AroundBikesDialogFragment extends DialogFragment {

    private static final String TAG = "AroundBikesDialogFragment";
    @BindView(R.id.rlRoot) RelativeLayout mRLRoot;
    @BindView(R.id.llContainer) LinearLayout mLLContainer;
    /**
     * Read only when the view is created, so changing the list afterwards does not rebuild the
     * rows.
     */
    private List<MyAroundBikeInfo> mAroundBikes;
    /**
     * May be null, in which case rows are built without click handling.
     */
    private View.OnClickListener mItemClickListener;

    /**
     * Both values go straight onto the new instance; nothing is placed in the arguments Bundle.
     */
    public static AroundBikesDialogFragment instance(List<MyAroundBikeInfo> bikes, View.OnClickListener itemClickListener) {
        AroundBikesDialogFragment fg = new AroundBikesDialogFragment();
        fg.setAroundBikes(bikes);
        fg.setOnItemClick(itemClickListener);
        return fg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(View.VISIBLE, R.style.LLLoginSDK_dialog);
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the Dialog and its Window exist, so the size, background and animation set
        // here can take effect.
        setWindowAttrs();
    }

    private void setWindowAttrs() {
        // Either guard returns quietly, for example when the fragment is shown as an embedded view
        // with no dialog.
        if (getDialog() == null) return;
        Window window = getDialog().getWindow();
        if (window == null) return;
        // A transparent background lets the inflated layout, not the default dialog frame, decide
        // what is visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Matching the parent in both directions makes the dialog cover the whole screen, so taps
        // around the list land on this layout.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AroundBikesDialogAnimation);
    }

    /**
     * Holds a bike with two distances; the row displays distanceByMe, taken as an absolute value.
     */
    public static class MyAroundBikeInfo {
        public Bike bike;
        public double distanceByBike;
        public double distanceByMe;

        public MyAroundBikeInfo(Bike bike, double distanceByBike, double distanceByMe) {
            this.bike = bike;
            this.distanceByBike = distanceByBike;
            this.distanceByMe = distanceByMe;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dialog_fragment_around_bikes, container, false);
        ButterKnife.bind(this, root);
        initView(root);
        return root;
    }

    private void initView(View root) {
        // Tapping the view with id space closes the dialog, standing in for an outside touch
        // because the window fills the screen.
        root.findViewById(R.id.space).setOnClickListener(v -> dismiss());
        updateItems();
    }

    private void updateItems() {
        // Clearing first means a repeated call rebuilds the rows instead of appending duplicates;
        // a null or empty list leaves the container empty.
        mLLContainer.removeAllViews();
        if (ListUtil.isEmpty(mAroundBikes)) return;

        for (int i = 0; i < mAroundBikes.size(); i++) {
            MyAroundBikeInfo bike = mAroundBikes.get(i);
            // Null entries and entries without a bike are skipped, so there can be fewer rows than
            // list entries.
            if (bike == null || bike.bike == null) continue;
            View view = buildItem(bike);
            mLLContainer.addView(view);
        }
    }

    private View buildItem(MyAroundBikeInfo myBikeItem) {
        // Inflating with a null parent drops the layout's root layout params; addView then gives
        // the row the LinearLayout's defaults.
        View mRoot = LayoutInflater.from(getContext()).inflate(R.layout.item_around_bike2, null);
        // The tag carries the info object, so the click listener can read which bike was tapped
        // from the view it receives.
        mRoot.setTag(myBikeItem);
        Bike bike = myBikeItem.bike;
        SimpleDraweeView mSdvBike = (SimpleDraweeView) mRoot.findViewById(R.id.sdvBike);
        DebugLog.i("colorIcon: " + bike.colorIcon);
        ImageLoader.displayImage(mSdvBike, bike.colorIcon, false);
        TextView mTvNumber = (TextView) mRoot.findViewById(R.id.tvBikeCode);
        mTvNumber.setText(bike.code);
        // The reward label is always hidden in this list.
        mRoot.findViewById(R.id.tvRewardBike).setVisibility(View.GONE);
        TextView mTvDistance =  (TextView) mRoot.findViewById(R.id.tvDistance);
        // The sign is dropped first. Below 1000 the value is shown as is with the All_W12 suffix;
        // from 1000 up it is divided by 1000 and shown with the All_W13 suffix, so 320 stays 320
        // and 1500 becomes 1.5.
        double distanceMe = Math.abs(myBikeItem.distanceByMe);
        String distanceText;
        if (distanceMe < 1000.0) {
            String value = NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleWithNoTrailZero((distanceMe)));
            // The leading empty string adds nothing, so the text is the value followed by the unit
            // string.
            distanceText = String.format(Locale.getDefault(), "%s%s%s", "", value, getResources().getString(R.string.All_W12));
        } else {
            String value = NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleWithOneTrailZero((distanceMe / 1000.0)));
            distanceText = String.format(Locale.getDefault(), "%s%s%s", "", value, getResources().getString(R.string.All_W13));
        }
        mTvDistance.setText(distanceText);

        int batteryLevel = bike.powerBattery;
        ImageView mIvBattery = (ImageView) mRoot.findViewById(R.id.ivBattery);
        // Six icons: 0 gives battery_0, 1-30 battery_1, 31-50 battery_2, 51-80 battery_3, 81-99
        // battery_4, and anything else, including 100 and negatives, battery_5. For example 45
        // satisfies 30 < 45 <= 50 and picks battery_2.
        mIvBattery.setImageResource(batteryLevel == 0
                ? R.drawable.ic_around_bike_battery_0
                : 0 < batteryLevel && batteryLevel <= 30
                ? R.drawable.ic_around_bike_battery_1
                : 30 < batteryLevel && batteryLevel <= 50
                ? R.drawable.ic_around_bike_battery_2
                : 50 < batteryLevel && batteryLevel <= 80
                ? R.drawable.ic_around_bike_battery_3
                : 80 < batteryLevel && batteryLevel <= 99
                ? R.drawable.ic_around_bike_battery_4
                : R.drawable.ic_around_bike_battery_5);
        TextView mTvBattery = (TextView) mRoot.findViewById(R.id.tvBattery);
        // %% prints a literal percent sign, so 45 shows as 45%.
        mTvBattery.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
        // The icon and text are filled in first and then shown or hidden as a pair, according to
        // the bike's own check.
        if (!bike.shouldShowPowerBattery()) {
            mIvBattery.setVisibility(View.GONE);
            mTvBattery.setVisibility(View.GONE);
        } else {
            mIvBattery.setVisibility(View.VISIBLE);
            mTvBattery.setVisibility(View.VISIBLE);
        }

        if (mItemClickListener != null) {
            // Dismisses before notifying and passes the row view, not the info object; callers
            // reach the data through getTag().
            mRoot.setOnClickListener(v -> {
                dismiss();
                mItemClickListener.onClick(mRoot);
            });
        }
        return mRoot;
    }

    private void setOnItemClick(View.OnClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    private void setAroundBikes(List<MyAroundBikeInfo> bikes) {
        this.mAroundBikes = bikes;
    }
}
