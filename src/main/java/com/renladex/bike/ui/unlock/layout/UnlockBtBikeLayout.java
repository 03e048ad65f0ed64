/*
 * An unlock progress screen built on the activity_bluetooth_unlock layout. initView nests that
 * layout in a base layout with a navigation bar, binds the fields and sets fixed texts. Progress
 * drives a ProgressBar, and the bike animation is the AnimationDrawable on ivAnim, if there is
 * one. displayUnlockSuccess fills the bar, switches to the success state, vibrates and opens
 * MainActivity after 1.2 seconds.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public class UnlockBtBikeLayout extends AbsUnlockBikeLayout {

    @BindView(R.id.navigationBar) NavigationBar navigationBar;
    @BindView(R.id.iv_success) ImageView ivSuccess;
    @BindView(R.id.vs_state) ViewSwitcher vsState;
    @BindView(R.id.anim) ImageView ivAnim;
    @BindView(R.id.tv_state) TextView tvState;
    @BindView(R.id.tv_bikecode) TextView tvBikeCode;
    @BindView(R.id.unlock_progress) ProgressBar progressBar;
    @BindView(R.id.sdvAd) SimpleDraweeView mSDVAd;
    @BindView(R.id.llBikeCode) LinearLayout mLLBikeCode;
    @BindView(R.id.tvBikeCodeTitle) TextView tvBikeCodeTitle;
    @BindView(R.id.tvBikeCode) TextView mTVBikeCode;

    public UnlockBtBikeLayout(@NonNull Context context) {
        super(context);
    }

    @Override
    protected View initView(Context context, AttributeSet attrs) {
        // The base layout is attached to this view, and the screen content then goes inside its
        // llloginsdk_content container.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.llloginsdk_ui_base, this);
        LayoutInflater.from(context).inflate(R.layout.activity_bluetooth_unlock, (ViewGroup) rootView.findViewById(R.id.llloginsdk_content));
        // Binding has to happen before the setText calls below, which use the bound fields.
        ButterKnife.bind(this, UnlockBtBikeLayout.this);

        tvBikeCode.setText(R.string.P1_2_3_2_W3);
        tvBikeCodeTitle.setText(R.string.P1_2_3_2_W4);
        tvState.setText(R.string.P1_2_3_2_W2);

        navigationBar.setTitleText(R.string.P1_2_3_2_W1);
        navigationBar.hideBackView();

        return rootView;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * 开始自行车动画
     */
    public void startBikeAnimation() {
        Drawable drawable = ivAnim.getDrawable();
        // isInstance is false for a null drawable, so an image without a drawable is simply
        // ignored.
        if (AnimationDrawable.class.isInstance(drawable)) ((AnimationDrawable) drawable).start();
    }

    /**
     * 停止自行车动画
     */
    public void stopBikeAnimation() {
        Drawable drawable = ivAnim.getDrawable();
        if (AnimationDrawable.class.isInstance(drawable)) ((AnimationDrawable) drawable).stop();
    }

    /**
     * 展示解锁成功页面
     */
    @Override
    public void displayUnlockSuccess(@NonNull BikeCommandResponse response) {
        startUnlockSuccessAnim();

        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on durations: a 100 ms pause, then three 200 ms pulses
        // with 100 ms gaps. A repeat index of -1 plays it once.
        vibrator.vibrate(new long[]{100, 200, 100, 200, 100, 200}, -1);

        navigationBar.setTitleText(R.string.P1_2_3_2_W5);
        tvState.setText(R.string.P1_2_3_2_W6);
        // Leaves for the main screen 1200 ms later, so the success state is visible first.
        ivAnim.postDelayed(() -> MainActivity.launchFrom(getContext()), 1200);
    }

    @Override
    public void displayBottomAd(Ads ads) {
        // The ad appears only when ads, its data and a non-empty image URL are all present;
        // otherwise sdvAd keeps the visibility set in the layout.
        if (ads == null || ads.data == null) return;
        if (TextUtils.isEmpty(ads.data.imageUrl)) return;
        mSDVAd.setVisibility(View.VISIBLE);
        ImageLoader.displayImage(mSDVAd, ads.data.imageUrl, true);
    }

    @Override
    public void displayBikeCode(String bikeCode) {
        // A null or empty code hides the whole bike code row, including its title.
        if (TextUtils.isEmpty(bikeCode)) {
            mLLBikeCode.setVisibility(View.GONE);
            return;
        } else {
            mLLBikeCode.setVisibility(View.VISIBLE);
        }
        mTVBikeCode.setText(bikeCode);
    }

    private void startUnlockSuccessAnim() {
        // The bar is filled to its maximum whatever progress was last reported.
        progressBar.setProgress(progressBar.getMax());
        vsState.setDisplayedChild(1);
        Drawable drawable = ivSuccess.getDrawable();
        if (drawable == null) return;
        if (AnimationDrawable.class.isInstance(drawable)) {
            ((AnimationDrawable) drawable).start();
        }
    }
}
