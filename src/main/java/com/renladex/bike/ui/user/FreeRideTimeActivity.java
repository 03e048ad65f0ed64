/*
 * Shows the rider's free ride time in minutes, both the total and today's figure. On create it
 * shows the cached user info at once and starts a refresh; the refreshed data comes back through
 * onEvent, and both paths go through refreshUserInfoDisplay. The explanatory text is filled from
 * the daily free duration limit in the app settings.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

public class FreeRideTimeActivity extends UserInfoBaseActivity{

    @BindView(R.id.tv_free_time)
    TextView tvFreeTime;
    @BindView(R.id.tv_free_time_today)
    TextView tvFreeTimeToday;
    @BindView(R.id.free_ride_explain)
    TextView tvFreeRideExplain;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, FreeRideTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_9_S1_1);
        getNavigationBar().addRightView(getString(R.string.P2_1_W2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation bar's right-hand action opens the transaction list of free ride
                // time.
                FreeRideTimeDetailsActivity.launchFrom(getContext());
            }
        });

        setContentView(R.layout.activity_free_ride_time);
        ButterKnife.bind(this);
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        // The cached user info is shown first so the screen is not blank while UserInfoRequester
        // fetches fresh data, which later arrives in onEvent.
        refreshUserInfoDisplay(userInfo);
        UserInfoRequester.refreshUserInfo();
        // The settings limit is divided by 60 before formatting, so a limit of 1800 shows as 30.
        tvFreeRideExplain.setText(getResources().getString(R.string.P2_9_S1_4, NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().dayFreeDurationUpperLimit / 60)));
        findViewById(R.id.btn_bottom).setVisibility(View.GONE);
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View view) {
        ToastUtil.showToast(R.string.debug_toast_still_developing);
    }

    private void reset() {
        tvFreeTime.setText("0");
        tvFreeTimeToday.setText("0");
    }

    private void refreshUserInfoDisplay(UserInfo userInfo) {
        // Resetting first means a null user info shows zeros rather than values from an earlier
        // update.
        reset();
        if (userInfo == null) {
            return;
        }
        // The string is parsed with 0 as the default, the cast drops any fraction and toMinutes
        // rounds down, so "125.7" gives 125 seconds and shows 2.
        long freeTime = TimeUnit.SECONDS.toMinutes((long) NumericUtil.parseDoubleFromString(userInfo.freeDuration, 0));
        tvFreeTime.setText(String.valueOf(freeTime));
        long freeTimeToday = TimeUnit.SECONDS.toMinutes((long) NumericUtil.parseDoubleFromString(userInfo.freeDurationToday, 0));
        tvFreeTimeToday.setText(String.valueOf(freeTimeToday));
    }
}
