/*
 * Result screen after buying or renewing a season ticket. It shows the ticket's period and price
 * from the launching intent. It then fetches user info to show the new expiry time and to set the
 * title for the BUY or RENEW result. The fetch subscription is kept so onDestroy can cancel it,
 * and the return button opens the main screen for either result.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;

import rx.Subscription;
import rx.functions.Action1;

public class BuySeasonTickReultActivity extends BaseUiActivity {
    /**
     * Extra key for the ticket item, stored as a Parcelable; the Result enum travels under RESULT
     * as a Serializable.
     */
    private static final String QUEYSEASONTICK = "QUEYSEASONTICK";
    @BindView(R.id.rlContent)
    RelativeLayout mRLContent;
    @BindView(R.id.tvPeriod)
    TextView mTVPeriod;
    @BindView(R.id.tvLiandou)
    TextView mTVLiandou;
    @BindView(R.id.tvLiandouUnit)
    TextView mTVLiandouUnit;
    @BindView(R.id.tvExpire)
    TextView mTVExpire;
    @BindView(R.id.pay_price_title)
    TextView mPayPriceTitle;
    @BindView(R.id.period_title)
    TextView mPeriodTitle;
    @BindView(R.id.tvPeriodUnit)
    TextView tvPeriodUnit;
    @BindView(R.id.btn_return_home)
    TextView btnReturnHome;
    @BindView(R.id.buy_success_title)
    TextView buySuccessTitle;
    @BindView(R.id.tvRidingPass)
    TextView tvRidingPass;

    private QuerySeasonTicketReponse.Item data;
    public static final String RESULT = "RESULT";
    private Result result;
    /**
     * Held only so onDestroy can unsubscribe and keep the callback from touching views after the
     * screen is gone.
     */
    private Subscription mUserInfoSubscription;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.buy_season_tick_success);
        ButterKnife.bind(this);
        mPayPriceTitle.setText(R.string.P2_2_1_W5);
        mPeriodTitle.setText(R.string.P2_2_1_W6);
        btnReturnHome.setText(R.string.P2_2_1_W7);
        tvPeriodUnit.setText(R.string.All_W17);
        buySuccessTitle.setText(R.string.P2_2_1_W2);

        Intent intent = getIntent();
        // launchForm sets both extras together, and data is dereferenced right below, so the
        // screen needs an intent carrying both keys.
        data = intent.getParcelableExtra(QUEYSEASONTICK);
        result = (Result) intent.getSerializableExtra(RESULT);

        mTVPeriod.setText(NumericUtil.doubleRemovedTrailZero(data.period));
        mTVLiandou.setText(NumericUtil.doubleRemovedTrailZero(data.price));
        // The unit label comes from the app-wide currency setting, not from the ticket item.
        mTVLiandouUnit.setText(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
        tvRidingPass.setText(getString(R.string.P2_2_1_W4));

        mUserInfoSubscription = ApiClient.getUserInfo().subscribe(new Action1<UserInfoResponse>() {
            @Override
            public void call(UserInfoResponse userInfoResponse) {
                // Expiry and title change only when the request succeeds; on failure
                // ErrorCodeAction handles the throwable and both keep their layout defaults.
                mTVExpire.setText(TimeUtil.getFormattedTimeISO(userInfoResponse.data.seasonTicketExpiry, "yyyy-MM-dd HH:mm:ss"));
                switch (result) {
                    case BUY:
                        navigationBar.setTitleText(R.string.P2_2_W8);
                        break;
                    case RENEW:
                        navigationBar.setTitleText(R.string.P2_2_1_W8);
                        break;
                }
            }
        }, new ErrorCodeAction(getContext()));
        // The slide-in animation starts at once, without waiting for the user-info request.
        mRLContent.startAnimation(AnimationUtils.loadAnimation(this, R.anim.buy_season_ticket_success_slide_in_from_top));
    }

    @Override
    protected void onDestroy() {
        if (mUserInfoSubscription != null) {
            mUserInfoSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_return_home)
    public void onClickReturnHomePage() {
        // Both results currently lead to the same main screen.
        switch (result) {
            case BUY:
                MainActivity.launchFrom(getContext());
                break;
            case RENEW:
                MainActivity.launchFrom(getContext());
                break;
        }
    }

    /**
     * Puts the ticket item and the result under the keys onCreate reads back.
     */
    public static void launchForm(Activity activity, QuerySeasonTicketReponse.Item item, Result reusult) {
        Intent intent = new Intent(activity, BuySeasonTickReultActivity.class);
        intent.putExtra(QUEYSEASONTICK, item);
        intent.putExtra(RESULT, reusult);
        activity.startActivity(intent);
    }

    /**
     * Chooses which title is shown once user info loads.
     */
    public enum Result {
        BUY, RENEW
    }
}
