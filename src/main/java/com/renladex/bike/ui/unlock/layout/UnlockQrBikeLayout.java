/*
 * An unlock screen built on activity_unlock_bike that sets its title, its status and an intro line
 * formatted with the order cancel limit from AppSettings. Progress is shown as the level of the
 * ivProgress drawable, and the bike animation runs on ivProgressBike. Success switches the
 * ViewSwitcher, shows the server message and opens MainActivity after one second. The bike code
 * and bottom ad calls do nothing here.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;

/**
 * Lock unlock表示二维码逻辑
 */
public class UnlockQrBikeLayout extends AbsUnlockBikeLayout {
    @BindView(R.id.llloginsdk_nav_title) TextView tvTitle;
    @BindView(R.id.view_switcher) ViewSwitcher viewSwitcher;
    @BindView(R.id.unlock_status) TextView unlockStatus;
    @BindView(R.id.unlock_intro_title) TextView unlockIntroTitle;
    @BindView(R.id.unlock_intro_body) TextView unlockIntroBody;
    @BindView(R.id.unlock_success_count_today) TextView unlockSuccessCount;
    /**
     * Filled by ButterKnife.bind in initView, together with the view fields.
     */
    @BindString(R.string.shake_bike_to_re_unlock) String reunlock;
    @BindView(R.id.iv_progress) ImageView ivProgress;
    @BindView(R.id.iv_progress_bike) ImageView ivProgressBike;

    public UnlockQrBikeLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        // Inflated directly into this view; there is no separate base layout as in
        // UnlockBtBikeLayout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.activity_unlock_bike, this);
        ButterKnife.bind(this, UnlockQrBikeLayout.this);

        tvTitle.setText(R.string.P1_2_3_2_W1);
        unlockStatus.setText(R.string.P1_2_3_2_W2);
        // The limit is passed as a string format argument, so a setting of 3 is inserted as "3"
        // into the P1_2_2_S1_3 text.
        int maxCancel = AppSettings.getInstance().getAppSettings().orderCancelMaxCount;
        unlockIntroTitle.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_2_2_S1_3, new Object[]{String.valueOf(maxCancel)}));

        return rootView;
    }

    @Override
    public void setProgress(int progress) {
        // The value becomes the drawable level, so how much of the image shows depends on the
        // drawable used in the layout; there is no ProgressBar maximum here.
        ivProgress.setImageLevel(progress);
    }

    @Override
    public void startBikeAnimation() {
        Drawable drawable = ivProgressBike.getDrawable();
        if (AnimationDrawable.class.isInstance(drawable)) ((AnimationDrawable) drawable).start();
    }

    @Override
    public void stopBikeAnimation() {
        Drawable drawable = ivProgressBike.getDrawable();
        if (AnimationDrawable.class.isInstance(drawable)) ((AnimationDrawable) drawable).stop();
    }

    @Override
    public void displayUnlockSuccess(@NonNull BikeCommandResponse response) {
        viewSwitcher.setDisplayedChild(1);
        tvTitle.setText(R.string.P1_2_3_2_W5);
        unlockStatus.setText(R.string.P1_2_3_2_W5);
        // An empty message leaves the count text from the layout unchanged.
        if (!TextUtils.isEmpty(response.message)) {
            unlockSuccessCount.setText(response.message);
        }
        // Returns to the main screen after 1000 ms.
        viewSwitcher.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.launchFrom(getContext());
            }
        }, 1000);
    }

    @Override
    public void displayBikeCode(String bikeCode) {

    }

    @Override
    public void displayBottomAd(Ads ads) {

    }
}
