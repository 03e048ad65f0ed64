package com.renladex.bike.ui;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.BindingAgentThrowable;
import com.renladex.bike.api.throwable.CheckVersionThrowable;
import com.renladex.bike.api.throwable.GetAppSettingsThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.map_area)
    ViewGroup mapArea;
    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;
    @BindView(R.id.ads_personal_top)
    ViewGroup personalTopAdsView;

    private LLYMap llyMap;
    @Nullable
    public LatLngAddress mMyLocationPoint;

    private boolean homeMiddleAdsClosed;
    private boolean homePopAdsClosed;
    private boolean homeTopAdsClosed;
    private boolean refreshRideArea = false;
    private AMapEventListener mAMapEventListener = new AMapEventListener();

    private AdsViewController personalTopAdsViewController;

    private AdGroupsResponse mAdGroupsResponse;
    private VersionResponse mVersionResponse;

    private RentalBillingRules rentaBillingRules;

    private void updateNaviTitle() {
        View view = navigationBar.addCenterView(R.layout.view_navigationbar_image);
        SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.drawee_logo);
        // Width is 49/8, about 6.1 times the height.
        mSimpleDraweeView.setAspectRatio(49f / 8f);
        ImageLoader.displayImage(mSimpleDraweeView, AppSettings.getInstance().getAppSettings().agentLogo);
    }

    /**
     * Runs version check, agent binding, app settings and ads loading in that order. An error at
     * any step skips the rest and goes to the error handler, which shows the network dialog only
     * when the device is online.
     */
    private void refresh() {
        dissMissNetWorkErrorDialog();
        showLoadingDialog(this);
        requestCheckVersion().flatMap(new Func1<VersionResponse, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(VersionResponse versionResponse) {
                mVersionResponse = versionResponse;
                // The update dialog appears at most once per activity instance, even when refresh
                // runs again and the cached version response still reports an update.
                if (hasNewVersion()) {
                    if (!hasVersionUpdateDialogShowed) {
                        showUpdateSpecDialog(mVersionResponse.data);
                        hasVersionUpdateDialogShowed = true;
                    }
                }
                return requestBindingAgent();
            }
        }).flatMap(new Func1<Boolean, Observable<com.renladex.bike.model.response.AppSettings>>() {
            @Override
            public Observable<com.renladex.bike.model.response.AppSettings> call(Boolean aBoolean) {
                // requestBindingAgent returns true for a user who was already signed in when it
                // ran, so this branch fails the chain only if a user is present and binding
                // reported false. A signed-out user goes on to load settings even when binding
                // failed.
                if (MainApplication.getApplication().getUserInfo() != null
                        && !aBoolean) {
                    //user has signed in
                    //binding agent again, occurs exception, just fail
                    DebugLog.i("user has signed in, do not need binding agent again");
                    return Observable.error(new BindingAgentThrowable("binding agent failed"));
                } else {
                    return requestAppSettings();
                }
            }
        }).flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(com.renladex.bike.model.response.AppSettings appSettings) {
                // Ad data is rebuilt only on the first successful settings load of this instance;
                // later refreshes reuse the ad lists already held.
                boolean refreshAds = !isInitAppSettings;
                if (!isInitAppSettings) {
                    isInitAppSettings = true;
                    BusinessScopeUtil.getInstance().updateScopes();
                }

                if (mMyLocationPoint != null) {
                    configAddress(mMyLocationPoint.getLatLng());
                }

                if (appSettings != null && appSettings.data != null) {
                    if (appSettings.data.appConfig != null) {
                        // Keeps the default of 10 until the server supplies a near-bike distance.
                        AROUND_BIKE_DISTANCE = appSettings.data.appConfig.bikeNearDistance;
                    }
                    rentaBillingRules = new RentalBillingRules(appSettings.data.prices);
                }

                updateNaviTitle();

                refreshRideArea(false);
                requestMe();
                return refreshAdsData(refreshAds, appSettings);
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                dismisLoading();
                // Closed flags are reset only when the city changed and no order is in progress;
                // otherwise closed ads stay hidden.
                refreshAdsDisplay(mHasChangeCity && BikeManager.getInstance().getCurOrder() == null);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();
                if (NetworkUtils.isConnected(getContext())) {
                    showNetWorkErrorDialog();
                }
            }
        });
    }

    private Observable<com.renladex.bike.model.response.AppSettings> requestAppSettings() {
        return AppSettings.getInstance().requetAppSettings(false).flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<com.renladex.bike.model.response.AppSettings>>() {
            @Override
            public Observable<com.renladex.bike.model.response.AppSettings> call(com.renladex.bike.model.response.AppSettings appSettings) {
                if (appSettings == null) {
                    // A null settings response becomes an error so refresh reaches its error
                    // handler instead of applying empty settings.
                    return Observable.error(new GetAppSettingsThrowable("get app settings failed"));
                } else {
                    return Observable.just(appSettings);
                }
            }
        });
    }

    private void requestMe() {
        UserInfoRequester.refreshUserInfo();
    }

    /**
     * After the first success the cached response is returned, so the server is asked only once
     * per instance. A null response becomes an error that stops the refresh chain.
     */
    private Observable<VersionResponse> requestCheckVersion() {
        if (mVersionResponse != null) {
            return Observable.just(mVersionResponse);
        }
        return ApiClient.requestCheckVersionObservable(new Version()).flatMap(new Func1<VersionResponse, Observable<VersionResponse>>() {
            @Override
            public Observable<VersionResponse> call(VersionResponse versionResponse) {
                if (versionResponse == null) {
                    return Observable.error(new CheckVersionThrowable("check version failed"));
                } else {
                    return Observable.just(versionResponse);
                }
            }
        });
    }

    private Observable<VersionResponse> requestCheckVersionObservable() {
        if (mVersionResponse != null) {
            return Observable.just(mVersionResponse);
        }
        // Unlike requestCheckVersion, failures here become an empty stream: subscribers see
        // completion with no item and no error.
        return ApiClient.requestCheckVersionObservable(new Version()).onErrorResumeNext(new Func1<Throwable, Observable<VersionResponse>>() {
            @Override
            public Observable<VersionResponse> call(Throwable throwable) {
                return Observable.empty();
            }
        });
    }

    private Observable<AdGroupsResponse> requestGetAdGroupsObservable() {
        if (mAdGroupsResponse != null) {
            return Observable.just(mAdGroupsResponse);
        }
        // Failures complete empty rather than erroring, so a missing ad group never breaks a
        // combined stream.
        return ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup")).onErrorResumeNext(new Func1<Throwable, Observable<AdGroupsResponse>>() {
            @Override
            public Observable<AdGroupsResponse> call(Throwable throwable) {
                return Observable.empty();
            }
        });
    }

    /**
     * Binding is requested only for signed-out users. Both a non-200 status and a network error
     * map to false, so this step never errors the chain itself.
     */
    private Observable<Boolean> requestBindingAgent() {
        if (MainApplication.getApplication().getUserInfo() != null) {
            DebugLog.i("user has signed in, do not need binding agent again");
            return Observable.just(true);
        }
        return ApiClient.requestBindingAgent(new BindingAgentRequest(AppSettings.gAgent)).flatMap(baseResponseModel -> {
            if (baseResponseModel == null || baseResponseModel.statusCode != 200) {
                DebugLog.i("binding agent failed");
                return Observable.just(false);
            }
            DebugLog.i("binding agent succeed");
            return Observable.just(true);
        }).onErrorResumeNext(new Func1<Throwable, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Throwable throwable) {
                //ignore
                return Observable.just(false);
            }
        });
    }

    /**
     * Everything is hidden first so refreshAdsDisplay can show only what still qualifies.
     * homePopAdsClosed is not reset here, so a closed pop ad stays closed.
     */
    private void resetAds(boolean refreshAds) {
        this.personalTopAdsView.setVisibility(View.GONE);
        this.personalBottomAdsView.setVisibility(View.GONE);
        hideHomeMarqueeAds();
        hideHomeTopAds();

        if (refreshAds) {
            this.personalTopAdsClosed = false;
            this.personalBottomAdsClosed = false;

            this.homeMiddleAdsClosed = false;
            this.homeTopAdsClosed = false;

            //when city has changed, reset refresh ads
            mHasChangeCity = false;
        }
    }

    private boolean hasVersionUpdateDialogShowed = false;

    private void showUpdateSpecDialog(VersionResponse.Version version) {
        DialogFragmentCheckVersion dialogFragmentCheckVersion = DialogFragmentCheckVersion.instance(version);
        // show can throw once the activity state is saved; the fallback commits allowing state
        // loss, so the dialog may be dropped if that state is later restored.
        try {
            dialogFragmentCheckVersion.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        } catch (Exception e) {
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction().add(dialogFragmentCheckVersion, "DialogFragmentCheckVersion").commitAllowingStateLoss();
            }
        }
    }

    private void shouldGoAuthticationActivity(final UserInfo userInfo) {
        // Emits the one user synchronously on subscribe and never completes. The map reads
        // isUserSign at that moment.
        Observable.create(new Observable.OnSubscribe<UserInfo>() {
            @Override
            public void call(Subscriber<? super UserInfo> subscriber) {
                subscriber.onNext(userInfo);
            }
        }).map(new Func1<UserInfo, Boolean>() {
            @Override
            public Boolean call(UserInfo userInfo) {
                return isUserSign;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // Acts only once per sign-in: the flag is cleared after routing.
                if (!aBoolean) {
                    return;
                }
                // No deposit record, no balance and not locked: go to authentication for recharge.
                // A record with no balance and not locked: go straight to deposit recharge. A
                // locked account goes nowhere.
                if (!userInfo.hasForegiftRecord && userInfo.foregiftAccount.availableAmount <= 0
                        && !userInfo.foregiftAccount.isLocked) {
                    AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                } else if (userInfo.hasForegiftRecord && userInfo.foregiftAccount.availableAmount <= 0
                        && !userInfo.foregiftAccount.isLocked) {
                    CashDepositRechargeActivity.launchFrom(getContext());
                }
                isUserSign = false;
            }
        });
    }

    private void refreshAdsDisplay(boolean refreshAds) {
        resetAds(refreshAds);

        if (!ListUtil.isEmpty(mPersonalTopAds) && !this.personalTopAdsClosed) {
            showPersonalTopAds(mPersonalTopAds);
        }
        if (!ListUtil.isEmpty(mPersonalBottomAds) && !this.personalBottomAdsClosed) {
            showPersonalBottomAds(mPersonalBottomAds);
        }
        // Marquee and top ads appear only in bike mode and only while online.
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }
            if (!ListUtil.isEmpty(mHomeTopAds) && !this.homeTopAdsClosed && NetworkUtils.isConnected(getContext())) {
                showHomeTopAds();
            }
        }
        // Pop ads are held back whenever an update is reported.
        if (!ListUtil.isEmpty(mHomePopAds) && !this.homePopAdsClosed && !hasNewVersion()) {
            showHomePopAdsIfNecessary();
        }
    }

    private Observable<Boolean> refreshAdsData(boolean refreshAds, com.renladex.bike.model.response.AppSettings appSettings) {
        if (!refreshAds) {
            return Observable.just(true);
        }

        return Observable.just(appSettings).flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(com.renladex.bike.model.response.AppSettings appSettings) {
                if (appSettings != null && appSettings.data != null) {
                    // An empty advertisement list returns false before clearing, so the previous
                    // lists are kept.
                    if (ListUtil.isEmpty(appSettings.data.advertisements)) {
                        return Observable.just(false);
                    }
                    if (mHomePopAds != null) {
                        mHomePopAds.clear();
                    }
                    if (mHomeTopAds != null) {
                        mHomeTopAds.clear();
                    }
                    if (mHomeMarqueeAds != null) {
                        mHomeMarqueeAds.clear();
                    }
                    // Each ad is matched against every position independently and
                    // case-insensitively. A list is created only when an ad of its position
                    // appears, so a position with no ads may stay null.
                    for (Ads ads : appSettings.data.advertisements) {
                        if (ads == null) {
                            continue;
                        }
                        if ("HomePop".equalsIgnoreCase(ads.position)) {
                            if (mHomePopAds == null) {
                                mHomePopAds = new ArrayList<>();
                            }
                            if (AdShowUtil.shouldShowAd(ads)) {
                                mHomePopAds.add(ads);
                            }
                        }
                        if ("HomeTop".equalsIgnoreCase(ads.position)) {
                            if (mHomeTopAds == null) {
                                mHomeTopAds = new ArrayList<>();
                            }
                            if (AdShowUtil.shouldShowAd(ads)) {
                                mHomeTopAds.add(ads);
                            }
                        }
                        if ("HomeMarquee".equalsIgnoreCase(ads.position)) {
                            if (mHomeMarqueeAds == null) {
                                mHomeMarqueeAds = new ArrayList<>();
                            }
                            if (AdShowUtil.shouldShowAd(ads)) {
                                mHomeMarqueeAds.add(ads);
                            }
                        }
                    }
                } else {
                    return Observable.just(false);
                }
                return Observable.just(true);
            }
        });

    }

    private boolean hasNewVersion() {
        if (mVersionResponse != null && mVersionResponse.data != null) {
            // Any server code other than "1.5.1" counts as new, not only a higher one. With no
            // response, no update is assumed.
            return !"1.5.1".equals(mVersionResponse.data.code);
        }
        return false;
    }

    private void refreshHomeMiddleAds(Order.Item curOrderResponse) {
        // Hidden first, then shown only when the list is non-empty, not closed, and the order is
        // Pending or Confirmed.
        hideHomeMiddleAds();

        if (ListUtil.isEmpty(mHomeMiddleAds)) {
            return;
        }
        if (homeMiddleAdsClosed) {
            return;
        }
        if (curOrderResponse == null) {
            return;
        }
        if (OrderStatus.Pending.equals(curOrderResponse.status)
                || OrderStatus.Confirmed.equals(curOrderResponse.status)) {
            showHomeMiddleAds();
        }
    }

    private boolean qrLockHangTagVisible = false;

    private void refreshQrLockHangTag(Order.Item curOrderResponse, Bike bike) {
        // The hang tag shows only for a Confirmed order on an unlocked bike whose kind is 1.
        if (curOrderResponse != null
                && OrderStatus.Confirmed.equals(curOrderResponse.status)
                && bike != null
                && !bike.isLocked
                && bike.kind == 1
                ) {
            btnQrLockHangTag.setVisibility(View.VISIBLE);
            btnQrLockHangTag.setImageResource(R.drawable.hang_tag_ruhehuanche);
            btnQrLockHangTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_return_bike, getString(R.string.P1_0_3_W36), null);
                }
            });
            // Called in both branches so the map margin is restored when the tag hides.
            // qrLockHangTagVisible makes adjustMapArea's listener leave the margin alone while the
            // tag is shown.
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = true;
        } else {
            btnQrLockHangTag.setVisibility(View.GONE);
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = false;
        }
    }

    private boolean isInitAppSettings = false;
    private boolean isUserSign;

    private void refreshBikeStations(Order.Item curOrderResponse, Bike bike) {
        // Stations are shown only while riding a Confirmed order on an unlocked bike.
        boolean showStations = curOrderResponse != null
                && bike != null
                && OrderStatus.Confirmed.equals(curOrderResponse.status)
                && !bike.isLocked;

        if (mAMapEventListener != null) {
            hideStationInfoMarker();
        }

        // Clearing the last location and pending callbacks stops a queued refresh from firing
        // after stations are turned off, and makes the next run start fresh.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }
        DebugLog.v("showBikeStations = " + showStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);
        // Recenters only on the hidden-to-visible change with a known location. The listener
        // removes itself, so it runs once after the next layout.
        if (showStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            mTopUseBikeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTopUseBikeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adjustedCenterPosition(true);
                }
            });
        }
        mIsBikeStationsVisible = showStations;
    }

    private void animateCameraAndMoveToMyPoint(int offset, boolean hasResetMapCenter) {
        // Shifts the camera by half the offset, for example offset 200 pans by -100.
        llyMap.animateCamera(0.0F, -offset / 2);
        if (!hasResetMapCenter) {
            DebugLog.i("move camera to my point 2[" + "isSmaller:" + hasResetMapCenter + "]");
            // Needs mMyLocationPoint to be non-null here; zoom 17 is fixed.
            llyMap.moveCamera(mMyLocationPoint.getLatLng(), 17.0f);
        }
    }

    // shifts the map area up while the top view's close part is visible, unless the hang tag is shown
    private void adjustMapArea() {
        if (mTopUseBikeView == null) {
            return;
        }
        // With the close part visible the map moves up by the offset, for example offset 120 gives
        // top margin -120; hidden, the margin returns to 0.
        mTopUseBikeView.setOnCloseVisibleChangeListener((closeVisible, offset) -> {
            if (qrLockHangTagVisible) {
                return;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
            if (layoutParams == null) {
                return;
            }
            int topMargin;
            if (closeVisible) {
                topMargin = -offset;
            } else {
                topMargin = 0;
            }
            layoutParams.setMargins(0, topMargin, 0, 0);
            mapArea.setLayoutParams(layoutParams);
            DebugLog.i("adjustMapArea : " + topMargin);
        });
    }

    // shifts the map area up by the hang tag's height while the hang tag is visible
    private void adjustMapAreaWhenShowHangTag() {
        // The 50 ms delay gives the tag time to be laid out. If its height is still 0 the
        // drawable's intrinsic height is used. Visibility is read when the task runs, so the
        // latest state decides the margin.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = btnQrLockHangTag.getHeight();
                if (height == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.hang_tag_ruhehuanche);
                    if (drawable != null) {
                        height = drawable.getIntrinsicHeight();
                    }
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapArea.getLayoutParams();
                if (layoutParams == null) {
                    return;
                }
                int topMargin;
                if (btnQrLockHangTag.getVisibility() == View.VISIBLE) {
                    topMargin = -height;
                } else {
                    topMargin = 0;
                }
                layoutParams.setMargins(0, topMargin, 0, 0);
                mapArea.setLayoutParams(layoutParams);
                DebugLog.i("adjustMapAreaWhenShowHangTag : " + topMargin);
            }
        }, 50L);
    }

    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    //bike or station
    enum EnmTopCheckType {
        ENM_BIKE, ENM_STATION
    }

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();//station markers
    private Handler mBikeStationHandler = new Handler();
    private boolean mIsBikeStationsVisible;
    private double AROUND_BIKE_DISTANCE = 10;
    private void requestGetBikeStations(boolean adjust, LLYLatLng currentPoint, final boolean showEmptyToast, final IRequestStationsListener listener) {
        LLYLatLng center;
        if (!adjust) {
            // When adjust is false mMyLocationPoint must be non-null.
            center = mMyLocationPoint.getLatLng();
        } else {
            center = currentPoint;
        }

        String state = isBikeRiding() ? "riding" : "free";

        ApiClient.requestGetBikeStations(com.renladex.bike.model.request.BikeStation.newInstance(center.latitude, center.longitude, state))
                .subscribe(new Action1<BikeStationsResponse>() {
                    @Override
                    public void call(BikeStationsResponse response) {
                        // Results arriving after leaving both riding and station mode are dropped;
                        // the listener is still notified.
                        if (!isBikeRiding() && mTopCheckType != EnmTopCheckType.ENM_STATION) {
                            if (listener != null) {
                                listener.onFinish();
                            }
                            return;
                        }
                        mBikeStations.clear();
                        mBikeStations.addAll(response.data.items);
                        isBikeRiding();

                        // Old markers are removed from the map before the list is rebuilt, so
                        // stale markers never remain.
                        for (LLYBikeStationMarker marker : mBikeStationMarkers) {
                            marker.remove();
                        }
                        mBikeStationMarkers.clear();
                        //创建并区分center point
                        for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                            BikeStation station = mBikeStations.get(i);
                            station.makeCenterPoint();
                            LLYBikeStationMarker marker = createBikeStationMarker(station, true);
                            mBikeStationMarkers.add(marker);
                        }

                        if (showEmptyToast && ListUtil.isEmpty(mBikeStations)) {
                            ToastUtil.showToast(R.string.P1_0_3_W28);
                        }

                        // The listener is called on success and on error, so callers can always
                        // end their loading state.
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
    }

    private interface IRequestStationsListener {
        void onFinish();
    }

    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private ArrayList<Ads> mHomePopAds;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private boolean mHasChangeCity;

    private void showPersonalTopAds(List<Ads> ads) {
        // The controller and its close listener are created once. Closing sets a flag that keeps
        // these ads hidden until resetAds clears it on a refresh.
        if (personalTopAdsViewController == null) {
            personalTopAdsViewController = new AdsViewController(this.personalTopAdsView);
            personalTopAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(ViewGroup view) {
                    view.setVisibility(View.GONE);
                    personalTopAdsClosed = true;
                }
            });
        }
        personalTopAdsViewController.setAdsData(ads);
        personalTopAdsView.setVisibility(View.VISIBLE);
    }

    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;

}
