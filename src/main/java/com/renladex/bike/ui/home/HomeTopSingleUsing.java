/*
 * Shows the single-ride "bike in use" panel: a tip line, an appeal link and a trip-details view.
 * refresh() picks the content by the current bike's kind. For kind 1 it shows a fixed tip and an
 * underlined appeal link. For any other kind it either hides the content layer while the bike is
 * in temporary parking, or shows a tip whose link calls the trouble listener. setDriveMessage()
 * builds three formatted lines from the cost, elapsed time and location and gives them to the
 * trip-details view. Tapping the appeal link opens a billing-error feedback form, but only for
 * kind 1.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;

public class HomeTopSingleUsing extends LinearLayout {
    @BindView(R.id.vsContent)
    RelativeLayout mVSContent;
    @BindView(R.id.bike_info)
    TopViewDriveMessageView drivemessageView;

    /**
     * Set through setOnClickTroubleTip. While it is null, tapping the tip link does nothing.
     */
    View.OnClickListener mTroubleListener;

    private HomeTopPopWindow homeTopPopWindow;

    @BindView(R.id.tv_appeal)
    TextView tvAppeal;

    @BindView(R.id.tv)
    TextView tvTip;

    public HomeTopSingleUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopSingleUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_single_using, this);
        ButterKnife.bind(this, this);
    }

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }

    public void refresh() {
        // Requires a non-null current bike, because kind is read here before any null check.
        if (BikeManager.getInstance().getCurBike().kind == 1) {
            tvTip.setText(R.string.P1_0_1_S5_2);
            // setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing is
            // switched back on right after.
            tvAppeal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvAppeal.getPaint().setAntiAlias(true);
            tvAppeal.setVisibility(VISIBLE);
        } else {
            // 非日租车的情况，如果当前车处于临时停车，那么隐藏掉提示层
            Bike curBike = BikeManager.getInstance().getCurBike();
            if (curBike != null && BikeManager.getInstance().isBikeTempParking(curBike.code)) {
                mVSContent.setVisibility(GONE);
            } else {
                mVSContent.setVisibility(VISIBLE);
                // The tip is the W24 string followed by W25 wrapped as a link, parsed as HTML.
                // addHrefClick then makes that link yellow and clickable.
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), getContext().getString(R.string.P1_0_3_W24) + StringFormatHelper.getLinkFormat(getContext().getString(R.string.P1_0_3_W25))));
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.yellow_1), new NoLineCllikcSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (mTroubleListener != null) {
                            // The tip TextView, not the span's widget, is passed as the clicked
                            // view.
                            mTroubleListener.onClick(tvTip);
                        }
                    }

                });
            }
            // 非日租车时 隐藏申诉计费错误按钮
            tvAppeal.setVisibility(GONE);
        }

    }

    public void setOnClickTroubleTip(OnClickListener listener) {
        mTroubleListener = listener;
    }

    public void setDriveMessage(String truCost, int usedtime, String location) {
        Bike curBike = BikeManager.getInstance().getCurBike();
        // The bike's unit interval is cast to int before formatting, which truncates it: 15.9
        // becomes 15.
        double interval = BikeManager.getInstance().getBikeUnitInterval(curBike.code);
        String currency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;

        Spanned driveAddressText = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5,
                new Object[]{currency, NumericUtil.doubleRemovedTrailZero(truCost),
                StringFormatHelper.getCostTimeText(getContext(), (int)interval)});

        // Integer division by 60 plus one rounds every value up to the next whole unit. So 0 shows
        // 1, 59 shows 1, 60 shows 2 and 125 shows 3.
        int minutes = usedtime / 60;
        Spanned driveMeter = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_6,
                new Object[]{String.valueOf(minutes + 1), getContext().getString(R.string.All_W15), getContext().getString(R.string.P1_0_3_W21)});

        boolean isSeason = BikeManager.getInstance().isSeasonTickUser();

        Spanned driveMessage = null;
        // Both branches use the same template and arguments. Only the third argument, the
        // season-ticket flag, differs.
        if (isSeason)
            driveMessage = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7,
                    new Object[]{location, R.drawable.icon_bike_finish_season,
                    true, currency, getContext().getString(R.string.P1_0_3_W23)});
        else
            driveMessage = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7,
                    new Object[]{location, R.drawable.icon_bike_finish_season,
                    false, currency, getContext().getString(R.string.P1_0_3_W23)});

        drivemessageView.setText(driveAddressText, driveMeter, driveMessage);

    }


    @OnClick(R.id.tv_appeal)
    public void tvAppealClick() {
        // The appeal link is visible only for kind 1, and this check keeps the click from doing
        // anything for any other kind.
        if (BikeManager.getInstance().getCurBike().kind == 1) {
            FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "BillingError");
        }
    }
}
