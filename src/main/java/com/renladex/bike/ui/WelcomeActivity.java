/*
 * Runs the launch screen: it shows a default image at once, requests welcome ads, and after 1500
 * ms asks WelcomeAdsUtil what to show. The choice is a single flash ad with a 3-second countdown,
 * an auto-scrolling carousel of ads, or going straight on to MainActivity. The skip taps, the
 * timer, ad taps and the delayed handler posts all lead to finishAndGoMain, which acts only once
 * per activity. The handler and the timer are the shared state that onDestroy cancels, so nothing
 * fires after the screen is gone.
 */
package com.renladex.bike.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.AppBaseActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.AdsForSnappy;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.ui.ad.WelcomeAdsViewController;
import com.renladex.bike.ui.adapter.WelcomeAdImagePagerAdapter;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends AppBaseActivity {

    /**
     * Used in milliseconds both as the carousel scroll period and as the delay before leaving once
     * autoplay stops, so the last slide stays up for one full interval.
     */
    private static final int AUTO_PLAY_INTERVAL = 1700;

    @BindView(R.id.ivDefaultAd)
    ImageView mIVDefaultAd;

    @BindView(R.id.flFlash)
    FrameLayout mFLFlash;

    @BindView(R.id.flAutoFlash)
    FrameLayout mFLAutoFlash;

    @BindView(R.id.sdvFlash)
    SimpleDraweeView mSDVFlash;

    @BindView(R.id.tvSkipFlash)
    TextView mTVSkipFlash;

    @BindView(R.id.cbAutoFlash)
    ViewGroup mCBAutoFlash;

    @BindView(R.id.tvSkipAutoFlash)
    TextView mTVSkipAutoFlash;

    /**
     * Set only in showFlash and nulled in finishAndGoMain, so it is non-null only while a flash ad
     * is counting down.
     */
    private AdCountDownTimer mAdCountDownTimer;
    private WelcomeAdsViewController mAutoFlashController;
    /**
     * Carries the delayed ad decision and the delayed exits; onDestroy removes all of its
     * callbacks together.
     */
    private final Handler mHandler = new Handler();

    private boolean isLastPage = false;
    private boolean isDragPage = false;
    private boolean canJumpPage = true;

    /**
     * Ads paired with their cached image paths, then filtered and sorted by showAutoFlash before
     * being handed to the carousel controller.
     */
    private List<WelcomeAdImagePagerAdapter.AdsInfo> mAdsInfo;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d("WelcomeActivity----------------------------start");

        // The flag is cleared before the process is killed, and in that case the layout is never
        // set up.
        if (MainApplication.getApplication().currentLocaleChanged) {
            MainApplication.getApplication().currentLocaleChanged = false;
            DebugLog.d("WelcomeActivity----------------------------kill");
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            DebugLog.d("WelcomeActivity----------------------------kill0");
            return;
        }

        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);

        // The default image covers the screen while the ads request runs, and whatToShow is
        // consulted only 1500 ms later.
        showDefault();
        WelcomeAdsUtil.getIns().requestWelcomeAds();

        mHandler.postDelayed(() -> {
            WelcomeAdsUtil.EnmFlashBanner showBanner = WelcomeAdsUtil.getIns().whatToShow();
            DebugLog.i("show welcome:" + showBanner.toString());
            if (showBanner == WelcomeAdsUtil.EnmFlashBanner.FLASH) {
                showFlash();
            } else if (showBanner == WelcomeAdsUtil.EnmFlashBanner.AUTO_FLASH) {
                showAutoFlash();
            } else {
                finishAndGoMain();
            }
            // Cache cleanup for both banner kinds runs after the branch, whichever one was taken,
            // including the ones that finish at once.
            AdShowUtil.detectToClearCache("Flashbanner");
            AdShowUtil.detectToClearCache("AutoFlashbanner");
        }, 1500);
    }

    private void showDefault() {
        DebugLog.i("show default");

        mIVDefaultAd.setVisibility(View.VISIBLE);
        mFLFlash.setVisibility(View.GONE);
        mFLAutoFlash.setVisibility(View.GONE);
    }

    private void showFlash() {
        DebugLog.i("show flash");
        WelcomeFlashInfo showFlash = WelcomeAdsUtil.getIns().getFlashInfo();
        // Only the first ad and the first cached path are used; no info or no ads means going
        // straight to main.
        if (showFlash == null || ListUtil.isEmpty(showFlash.ads)) {
            finishAndGoMain();
            return;
        }
        AdsForSnappy adsForSnappy = ListUtil.getFirst(showFlash.ads);
        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
        // A null first entry is passed to shouldShowAd as null; a false result skips the ad.
        if (!AdShowUtil.shouldShowAd(adsForSnappy == null ? null : adsForSnappy.toAds(), lastCityInfo)) {
            finishAndGoMain();
            return;
        }

        mIVDefaultAd.setVisibility(View.GONE);
        mFLFlash.setVisibility(View.VISIBLE);
        mFLAutoFlash.setVisibility(View.GONE);
        mTVSkipFlash.setOnClickListener(v -> finishAndGoMain());

        // A file URI built from the first cached path makes Fresco load the image from local
        // storage, and autoplay starts animated images.
        Uri uri = new Uri.Builder().scheme("file")
                .path(ListUtil.getFirst(showFlash.localPath)).build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri).setAutoPlayAnimations(true).build();
        mSDVFlash.setController(controller);
        //noinspection unchecked
        RxView.clicks(mSDVFlash).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(
                aVoid -> {
                    if (!TextUtils.isEmpty(adsForSnappy.target)) {
                        finishAndGoMain();
                        OpenAdsIntent.openIntent(getContext(), adsForSnappy.target, true);
                    }
                });

        // It relabels the skip button every tick and leaves for main when the countdown ends.
        mAdCountDownTimer = new AdCountDownTimer();
        mAdCountDownTimer.start();
    }

    private void showAutoFlash() {
        DebugLog.i("show auto flash");
        WelcomeFlashInfo showAutoFlash = WelcomeAdsUtil.getIns().getAutoFlashInfo();
        if (showAutoFlash == null || ListUtil.isEmpty(showAutoFlash.ads)
                || ListUtil.isEmpty(showAutoFlash.localPath)) {
            finishAndGoMain();
            return;
        }
        // Items are appended to any existing list, and the list is then handed to the controller.
        if (mAdsInfo == null) {
            mAdsInfo = new ArrayList<>();
        }
        // pair ads with cached images, up to the shorter of the two lists
        int size = showAutoFlash.ads.size();
        int localCache = showAutoFlash.localPath.size();
        if (size > localCache) {
            size = localCache;
        }
        for (int i = 0; i < size; i++) {
            mAdsInfo.add(new WelcomeAdImagePagerAdapter.AdsInfo(
                    showAutoFlash.ads.get(i).toAds(), showAutoFlash.localPath.get(i)));
        }

        Iterator<WelcomeAdImagePagerAdapter.AdsInfo> iterator = mAdsInfo.iterator();
        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
        // Items rejected by the location check are removed through the iterator; null items, or
        // items with null ads, are kept.
        while (iterator.hasNext()) {
            WelcomeAdImagePagerAdapter.AdsInfo item = iterator.next();
            if (item != null && item.ads != null) {
                if (!AdShowUtil.shouldShowAd(item.ads, lastCityInfo)) {
                    iterator.remove();
                }
            }
        }

        if (ListUtil.isEmpty(mAdsInfo)) {
            finishAndGoMain();
            return;
        }
        // Sorts by imageIndex in descending order: indices 1, 3, 2 become 3, 2, 1. Pairs involving
        // nulls compare as equal.
        Collections.sort(mAdsInfo, new Comparator<WelcomeAdImagePagerAdapter.AdsInfo>() {
            @Override public int compare(WelcomeAdImagePagerAdapter.AdsInfo lhs,
                    WelcomeAdImagePagerAdapter.AdsInfo rhs) {
                if (lhs != null && rhs != null && lhs.ads != null && rhs.ads != null) {
                    return rhs.ads.imageIndex - lhs.ads.imageIndex;
                }
                return 0;
            }
        });

        mIVDefaultAd.setVisibility(View.GONE);
        mFLFlash.setVisibility(View.GONE);
        mFLAutoFlash.setVisibility(View.VISIBLE);

        // The carousel's skip label has no countdown number, unlike the flash label.
        mTVSkipAutoFlash.setText(getString(R.string.P3_2_W1));
        mTVSkipAutoFlash.setOnClickListener(v -> finishAndGoMain());

        // The controller is created once and reused if this runs again.
        if (mAutoFlashController == null) {
            mAutoFlashController = new WelcomeAdsViewController(mCBAutoFlash);
        }
        mAutoFlashController.setAutoScrollInterval(AUTO_PLAY_INTERVAL);
        mAutoFlashController.setAdsData(mAdsInfo);
        // When the carousel reports that playback has finished, autoplay stops and main opens one
        // interval later.
        mAutoFlashController.setOnPlayFinishListener(this::stopAutoAndGo);
        mAutoFlashController.setOnClickAdListener(ads -> {
            if (ads != null && !TextUtils.isEmpty(ads.target)) {
                finishAndGoMain();
                OpenAdsIntent.openIntent(getContext(), ads.target, true);
            }
        });
        // With a single ad there is nothing to scroll, so the exit is scheduled at once and that
        // ad shows for 1700 ms.
        if (mAdsInfo.size() <= 1) {
            stopAutoAndGo();
        }
    }

    private void stopAutoAndGo() {
        mAutoFlashController.stopAutoPlay();
        mHandler.postDelayed(this::finishAndGoMain, AUTO_PLAY_INTERVAL);
    }

    /**
     * Stops the countdown and drops every pending handler post, so neither the ad decision nor a
     * delayed exit runs after destruction.
     */
    @Override protected void onDestroy() {
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void finishAndGoMain() {
        // Several triggers can fire, such as a skip tap, the timer ending, an ad tap or a delayed
        // post, but only the first one launches MainActivity.
        if (isFinishing()) return;
        DebugLog.i("finish and go main");
        // The timer is cancelled so that its onFinish cannot call back in again.
        if (mAdCountDownTimer != null) {
            mAdCountDownTimer.cancel();
            mAdCountDownTimer = null;
        }
        MainActivity.launchFrom(getContext());
        finish();
    }

    /**
     * A pager over drawable resources, with one ImageView per page; only a tap on the last page
     * calls the close listener.
     */
    private static final class GuideAdapter extends PagerAdapter {

        @DrawableRes int[] imageResources;
        private View.OnClickListener mClickCloseListener;

        public GuideAdapter(@DrawableRes int[] imageResources, View.OnClickListener listener) {
            this.imageResources = imageResources;
            this.mClickCloseListener = listener;
        }

        @Override public int getCount() {
            // A null array gives zero pages.
            return imageResources != null ? imageResources.length : 0;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(imageResources[position]);
            //noinspection unchecked
            RxView.clicks(imageView).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe(
                    aVoid -> {//click close
                        // Only the last page reacts: with 3 images, position 2 triggers the
                        // listener.
                        if (position + 1 == getCount() && mClickCloseListener != null) {
                            mClickCloseListener.onClick(imageView);
                        }
                    });
            container.addView(imageView);
            return imageView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private final class AdCountDownTimer extends CountDownTimer {

        public AdCountDownTimer() {
            // The countdown lasts 3000 ms in total and ticks every 500 ms.
            super(3000, 500);
        }

        @Override public void onTick(long millisUntilFinished) {
            // Integer division plus 1 rounds up: 2400 ms gives 3 and 900 ms gives 1, so the label
            // never shows 0 before onFinish.
            int passTime = (int) (millisUntilFinished / 1000 + 1);
            mTVSkipFlash.setText(getFormattedText(passTime));
        }

        @Override public void onFinish() {
            mTVSkipFlash.setText(getFormattedText(0));
            finishAndGoMain();
        }

        /**
         * Builds the skip label, then a space and the number, then a suffix, and colours only the
         * space and number with yellow_1; for example, a 4-character label with " 3" spans 4 to 6.
         */
        private CharSequence getFormattedText(int passTime) {
            String time = " " + String.valueOf(passTime);
            String skipText = getString(R.string.P3_2_W1);
            SpannableString spanString = new SpannableString(
                    skipText + time + getString(R.string.All_W14));
            spanString.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.yellow_1)),
                    skipText.length(), skipText.length() + time.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            return spanString;
        }
    }
}
