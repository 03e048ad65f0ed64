package com.renladex.bike.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.ForbiddenAreasManager;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.Util;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }
    @BindView(R.id.ads_home_marquee)
    ViewGroup homeMarqueeAdsView;
    @BindView(R.id.ads_home_top)
    ViewGroup homeTopAdsView;
    @BindView(R.id.ads_home_middle)
    ViewGroup homeMiddleAdsView;
    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomePopAds;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    /**
     * These are set only by close buttons or dialog dismissal. They stop ads from reappearing
     * after a network change.
     */
    private boolean homeTopAdsClosed;
    private boolean homeMiddleAdsClosed;
    private boolean personalBottomAdsClosed;
    private boolean homePopAdsClosed;
    private AdsHomePopDialog adsHomePopDialog;
    private CommonDialog netWorkErrorDialog;

    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity change. The connected path calls refresh() each time.
            checkNetWorkConnect();
        }
    };

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    @Nullable
    public LatLngAddress mMyLocationPoint;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    private LLYMap llyMap;
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();

    /**
     * The controller and its close listener are created once and reused. Each call makes the view
     * visible again without checking personalBottomAdsClosed.
     */
    private void showPersonalBottomAds(List<Ads> ads) {
        if (personalBottomAdsViewController == null) {
            personalBottomAdsViewController = new AdsViewController(personalBottomAdsView);
            personalBottomAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(ViewGroup adsViewGroup) {
                    adsViewGroup.setVisibility(View.GONE);
                    personalBottomAdsClosed = true;
                }
            });
        }
        personalBottomAdsViewController.setAdsData(ads);
        personalBottomAdsView.setVisibility(View.VISIBLE);
    }

    private void showHomeMarqueeAds() {
        // A null list shows nothing. An empty list still makes the marquee visible with empty
        // text.
        if (mHomeMarqueeAds == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mHomeMarqueeAds.size(); i++) {
            stringBuilder.append(mHomeMarqueeAds.get(i).content);
            stringBuilder.append("　　　　　　　　");
        }
        String appendString = stringBuilder.toString();

        // The joined text is repeated three times so the marquee carries several rounds of the
        // list. For example, ads "A" and "B" become "A pad B pad" written three times, six items
        // in all.
        StringBuilder newMarqueeString = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            newMarqueeString.append(appendString);
        }
        homeMarqueeAdsView.setVisibility(View.VISIBLE);
        ((TextView) homeMarqueeAdsView.findViewById(R.id.tv_ads_marquee)).setText(newMarqueeString);
        // A TextView marquee scrolls only while the view is selected. Selecting the container
        // passes the selected state down to its children.
        homeMarqueeAdsView.setSelected(true);
    }

    private void hideHomeMarqueeAds() {
        homeMarqueeAdsView.setVisibility(View.GONE);
    }

    private void showHomeTopAds() {
        if (homeTopAdsViewController == null) {
            homeTopAdsViewController = new AdsViewController(homeTopAdsView);
            homeTopAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(final ViewGroup adsViewGroup) {
                    adsViewGroup.setVisibility(View.GONE);
                    homeTopAdsClosed = true;
                }
            });
        }

        // The first ad image loads into an invisible view, and the real banner is filled and shown
        // only once that image resolves. With no image, imageInfo is null and the banner stays
        // hidden.
        SimpleDraweeView invisibleImageTopAdsView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_1);
        final Ads adsItem = ListUtil.getFirst(mHomeTopAds);
        String url = adsItem != null ? adsItem.image : "";
        ImageLoader.displayImage(invisibleImageTopAdsView, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo == null) {
                    return;
                }

                // This runs in a later callback, and the controller has been created by then.
                homeTopAdsViewController.setAdsData(mHomeTopAds);
                homeTopAdsView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideHomeTopAds() {
        homeTopAdsView.setVisibility(View.GONE);
    }

    private void showHomeMiddleAds() {
        if (homeMiddleAdsViewController == null) {
            homeMiddleAdsViewController = new AdsViewController(homeMiddleAdsView);
            homeMiddleAdsViewController.setOnCloseClickListener(new AdsViewController.OnCloseClickListener() {
                @Override
                public void onCloseClicked(ViewGroup adsViewGroupcontroller) {
                    adsViewGroupcontroller.setVisibility(View.GONE);
                    homeMiddleAdsClosed = true;
                }
            });
        }

        homeMiddleAdsViewController.setAdsData(mHomeMiddleAds);
        homeMiddleAdsView.setVisibility(View.VISIBLE);
    }

    private void hideHomeMiddleAds() {
        homeMiddleAdsView.setVisibility(View.GONE);
    }

    private void showHomePopAdsIfNecessary() {
        // An empty or null list skips loading and only clears the expired cache.
        if (ListUtil.isEmpty(mHomePopAds)) {
            tryToClearHomePopCache();
            return;
        }

        // Check if necessary pre cache pop ads.
        SimpleDraweeView invisibleDialogImageTopAdsView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_0);
        final Ads tempAdsItem = ListUtil.getFirst(mHomePopAds);
        String url = tempAdsItem != null ? tempAdsItem.image : "";
        ImageLoader.displayImage(invisibleDialogImageTopAdsView, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo == null) {
                    return;
                }

                // The image can arrive after the user has already dismissed the pop dialog. This
                // flag keeps it from reopening.
                if (homePopAdsClosed) {
                    return;
                }

                showHomePopAdsDialog(mHomePopAds);
            }
        });

        // Clear the expired cache.
        if (!ListUtil.isEmpty(mHomePopAds)) {
            tryToClearHomePopCache();
        }
    }

    private void tryToClearHomePopCache() {
        AdShowUtil.detectToClearCache("HomePop");
    }

    private void showHomePopAdsDialog(ArrayList<Ads> ads) {
        // Guards against a second dialog on top of one that is already showing, for example when
        // the preload callback fires more than once.
        if (adsHomePopDialog != null && adsHomePopDialog.isShowing()) {
            return;
        }

        adsHomePopDialog = AdsHomePopDialog.create(getContext(), ads, null);
        adsHomePopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal counts as closed, so later preloads stay silent.
                homePopAdsClosed = true;
            }
        });

        adsHomePopDialog.show();
    }

    /**
     * Controllers are created lazily, so any of them may still be null here.
     */
    private void destroyAdsControllers(AdsViewController... adsViewControllers) {
        for (AdsViewController controller : adsViewControllers) {
            if (controller != null) {
                controller.onDestroy();
            }
        }
    }

    private void checkNetWorkConnect() {
        if (!NetworkUtils.isConnected(getContext())) {
            findViewById(R.id.tv_network_diconnect).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_network_diconnect)).setText(R.string.P1_0_6_W8);
            // Middle and personal-bottom ads are left as they are while offline.
            hideHomeMarqueeAds();
            hideHomeTopAds();
        } else {
            refresh();
            findViewById(R.id.tv_network_diconnect).setVisibility(View.GONE);
            // Ads come back only while the bike tab is selected. Top ads also respect the user's
            // close. The marquee has no close flag, so it always comes back.
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
                    showHomeMarqueeAds();
                }
                if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
                    showHomeTopAds();
                }
            }
        }
    }

    private void registerNetWorkChanagedListener() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver may fire once right after
        // registering with the current state.
        registerReceiver(netWorkChangedReceiver, filter);
    }

    private void dissMissNetWorkErrorDialog() {
        // The reference is cleared only when the dialog was showing. A dialog that is not showing
        // keeps its reference.
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }

    private void showNetWorkErrorDialog() {
        // Only one error dialog exists at a time. No new window is opened for an activity that is
        // finishing.
        dissMissNetWorkErrorDialog();
        if (isFinishing()) {
            return;
        }
        netWorkErrorDialog = NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first button closes the activity, and the second retries the refresh.
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
    }

    private boolean isBikeRiding() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        return order != null && OrderStatus.Confirmed.equals(order.status);
    }

    private boolean isBtBikeRiding() {
        Bike bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            return false;
        }
        // Only kind 2 counts. Any other kind, or no current bike, gives false.
        return bike.kind == 2 ? true : false;
    }

    /**
     * A null order or bike returns silently. A missing location shows a toast instead.
     */
    private void processFinishBike(final Order.Item order, final Bike bike, boolean onlyGetCarBack) {
        if (order == null) {
            return;
        }
        if (bike == null) {
            return;
        }

        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            ToastUtil.showToast(getString(R.string.Auth_W5));
            return;
        }

        // When processSelectCity returns true, the flow stops here.
        if (processSelectCity()) {
            return;
        }

        // onlyGetCarBack only opens the station list, or explains that none is near. Otherwise
        // doPark runs with toPark false, which shows stations without finishing the order.
        if (onlyGetCarBack) {
            showLoadingDialog(this);
            requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> {
                dismisLoading();
                if (ListUtil.isEmpty(mBikeStations)) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(true)
                            .setMessage(R.string.P1_0_3_W28)
                            .setOkButton(R.string.i_konw, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                }
                BikeStationActivity.launchFrom(getContext(), mBikeStations, mMyLocationPoint.getLatLng());
            });
        } else {
            doPark(order, bike, false);
        }
    }

    private void processGoOnRiding(final Order.Item order, final Bike bike) {
        CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W27))
                .setMessage(getString(R.string.P1_0_3_Add_W28))
                .setCancelButton(getString(R.string.P1_0_3_Add_W29), null)
                .setOkButton(getString(R.string.P1_0_3_Add_W30), (view) -> {
                    // The loading dialog is left open while UnlockBikeActivity starts. It is not
                    // dismissed in this class.
                    showLoadingDialog(this);
                    UnlockBikeActivity.launchFrom(this, bike, true);
                })
                .build());
    }

    private void processTempParking(final Order.Item order, final Bike bike) {
        // Unlike processFinishBike, a missing location here returns with no message.
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            return;
        }

        CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W10))
                .setMessage(getString(R.string.P1_0_3_Add_W11))
                .setCancelButton(getString(R.string.P1_0_3_Add_W12), null)
                .setOkButton(getString(R.string.P1_0_3_Add_W13), (view) -> {
                    showLoadingDialog(this);

                    // The lock command sends the current position and is not forced. The order's
                    // billingCode ties it to the ride.
                    BikeCommand command = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                            .bikeId(bike.id)
                            .bikeCode(bike.code)
                            .billingCode(order.billingCode)
                            .isForced(false)
                            .longitude(mMyLocationPoint.getLatLng().longitude)
                            .latitude(mMyLocationPoint.getLatLng().latitude)
                            .build();

                    ApiClient.requestPostBikeCommand(command).subscribe(response -> {
                        dismisLoading();
                        // Temp parking is recorded by bike code. doPark later reads the same flag
                        // to require a station polygon.
                        BikeManager.getInstance().setBikeTempParking(bike.code, true);
                        mTopUseBikeView.startBike();
                        setUnlockButtonVisibilityByState();
                    }, throwable -> {
                        // The loading dialog closes on both success and failure.
                        dismisLoading();
                        if (throwable instanceof ServiceThrowable) {
                            ((ServiceThrowable) throwable).getCode();
                        }
                    });
                })
                .build());
    }

    private void processParking(final Order.Item order, final Bike bike) {
        CommonDialog.show(this, new CommonDialog.Params.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.P1_0_3_Add_W14))
                .setMessage(getString(R.string.P1_0_3_Add_W15))
                .setCancelButton(getString(R.string.P1_0_3_Add_W16), null)
                .setOkButton(getString(R.string.P1_0_3_Add_W17), (view) -> {
                    // toPark true means the order is finished after the checks, not just shown
                    // stations.
                    doPark(order, bike, true);
                })
                .build());
    }

    private void doPark(final Order.Item order, final Bike bike, final boolean toPark) {
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            return;
        }

        showLoadingDialog(this);
        // The loading dialog is closed when the stations arrive and reopened for the
        // forbidden-area check, so it stays up across both requests. Every later step reads
        // mBikeStations as filled by this request.
        requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> {
            dismisLoading();
            if (!ListUtil.isEmpty(mBikeStations)) {
                if (!toPark) {
                    BikeStationActivity.launchFrom(getContext(), mBikeStations, mMyLocationPoint.getLatLng());
                    return;
                }

                showLoadingDialog(this);
                ForbiddenAreasManager.getInstance()
                        .inForbiddenAreas(
                                mMyLocationPoint.getLatLng().longitude,
                                mMyLocationPoint.getLatLng().latitude)
                        .subscribe(inForbiddenAreas -> {
                            dismisLoading();
                            if (inForbiddenAreas) {
                                processInForbiddenAreas(toPark, bike);
                                return;
                            }

                            boolean hasToImmideATParking = false;
                            // A temporarily parked bike may be finished straight away only if the
                            // user stands inside a station polygon. A bike that is not temp-parked
                            // finishes without that test.
                            if (BikeManager.getInstance().isBikeTempParking(bike.code)) {
                                for (BikeStation station : mBikeStations) {
                                    // Null entries in the station list are skipped, not treated as
                                    // a failure.
                                    if (station == null) {
                                        continue;
                                    }

                                    LLYPolygon polygon = llyMap.createBikeStationPolygon(station);
                                    if (polygon != null && polygon.contains(mMyLocationPoint.getLatLng())) {
                                        hasToImmideATParking = true;
                                        break;
                                    }
                                }
                            } else {
                                hasToImmideATParking = true;
                            }

                            if (hasToImmideATParking) {
                                processBikeCommand(order, bike);
                                return;
                            }

                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_Add_W6))
                                    .setMessage(getString(R.string.P1_0_3_Add_W7))
                                    .setCancelButton(getString(R.string.P1_0_3_Add_W8), (view) -> {
                                        processBikeCommand(order, bike);
                                    })
                                    .setOkButton(getString(R.string.P1_0_3_Add_W9), (view) -> {
                                        doPark(order, bike, toPark);
                                    })
                                    .build();
                            CommonDialog.show(getContext(), params);
                        }, throwable -> {
                            dismisLoading();
                            ToastUtil.showToast("forbidden area throwable: " + throwable.getMessage());
                        });
            } else {
                showLoadingDialog(this);
                ForbiddenAreasManager.getInstance()
                        .inForbiddenAreas(mMyLocationPoint.getLatLng().longitude,
                                mMyLocationPoint.getLatLng().latitude)
                        .subscribe(inForbiddenAreas -> {
                            dismisLoading();
                            if (inForbiddenAreas) {
                                processInForbiddenAreas(toPark, bike);
                                return;
                            }
                            if (isOutOfRideArea()) {
                                // 如果可以在服务范围外结伴重新最近的服务范围
                                if (AppSettings.getInstance().getAppSettings() != null
                                        && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                            .setCancelable(true)
                                            .setTitle(getString(R.string.P1_0_3_Add_W2))
                                            .setMessage(getString(R.string.P1_0_3_Add_W3))
                                            .setCancelButton(getString(R.string.P1_0_3_Add_W4), (view) -> {
                                                processBikeCommand(order, bike);
                                            })
                                            .setOkButton(getString(R.string.P1_0_3_Add_W5), (view) -> {
                                                onClickRideArea();
                                            })
                                            .build();
                                    CommonDialog.show(getContext(), params);
                                } else {
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                            .setCancelable(true)
                                            .setTitle(getString(R.string.P1_0_3_Add_W58))
                                            .setMessage(getString(R.string.P1_0_3_Add_W49))
                                            .setCancelButton(getString(R.string.P1_0_3_Add_W50), (view) -> {
                                                Util.callServiceTel(getContext());
                                            })
                                            .setOkButton(getString(R.string.P1_0_3_Add_W51), null)
                                            .build();
                                    CommonDialog.show(getContext(), params);
                                }
                            } else {
                                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_0_3_W28))
                                        .setMessage(getString(R.string.P1_0_3_W29))
                                        .setCancelButton(getString(R.string.P1_0_3_W31), (view) -> {
                                            processBikeCommand(order, bike);
                                        })
                                        .setOkButton(getString(R.string.P1_0_3_W30), null)
                                        .build();
                                CommonDialog.show(getContext(), params);
                            }
                        }, throwable -> {
                            dismisLoading();
                            ToastUtil.showToast("forbidden area no station throwable: " + throwable.getMessage());
                        });
            }
        });
    }

    private void processInForbiddenAreas(boolean toPark, final Bike bike) {
        // When parking, the user may go back to riding by reopening the unlock screen. Otherwise
        // only an information message is shown.
        if (toPark) {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(getString(R.string.P1_0_3_Add_W54))
                    .setMessage(getString(R.string.P1_0_3_Add_W55))
                    .setCancelButton(getString(R.string.P1_0_3_Add_W56), null)
                    .setOkButton(getString(R.string.P1_0_3_Add_W57), (view) -> {
                        showLoadingDialog(this);
                        UnlockBikeActivity.launchFrom(this, bike, true);
                    })
                    .build();
            CommonDialog.show(getContext(), params);
        } else {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setMessage(getString(R.string.P1_0_3_Add_W52))
                    .setOkButton(getString(R.string.P1_0_3_Add_W53), null)
                    .build();
            CommonDialog.show(getContext(), params);
        }
    }
}
