package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.AMapSensorEventHelper;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.ToastUtil;
import com.ta.utdid2.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private static final boolean USE_MOCK_LOCATION = false;

    public static final String
            INTENT_KEY_UNLOCK_SUCCESS = "bike_unlocked";

    private static MainActivity instance;
    private static boolean shouldRefreshMap;

    /**
     * Request codes come from GlobalStuff.getFreshInt() during class initialisation, so they are
     * not compile-time constants and cannot be used as case labels in a switch; compare them with
     * if statements when handling results.
     */
    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
    /**
     * Marker z levels, lowest to highest: my location 0, bikes 1, start-point intro 2, start point
     * 3. A new level must fit into this order to stack correctly against the existing markers.
     */
    public static final float MAP_Z_LEVEL_MY_LOCATION = 0;
    public static final float MAP_Z_LEVEL_BIKE = 1;
    public static final float MAP_Z_LEVEL_START_POINT_INTRO = 2;
    public static final float MAP_Z_LEVEL_START_POINT = 3;
    public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();

    private long lastBackPressedTime;

    private AdGroupsResponse mAdGroupsResponse;
    private VersionResponse mVersionResponse;
    private BusinessScopesResponse.Data mRideAreaData;
    private boolean hasVersionUpdateDialogShowed = false;

    private List<Bitmap> mOutOfRideAreaIconList;
    private Handler mOutOfRideAreaHandler;
    private Runnable mRefreshOutOfRideAreaRunnable;
    private LLYMarker mOutOfRideAreaMarker;
    private boolean isShowingOutOfArea;

    private List<LLYPolygon> mRideAreaList = new ArrayList<>();
    private LatLngBoundsBuilder mRideAreaBoundsBuilder;
    private List<LLYPolyline> mRideAreaPolylineList = new ArrayList<>();
    private boolean mRideAreaUseDottedLine = true;
    private boolean mShouldEmptyFillColor = false;
    private boolean isFillColorEmptied = false;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean qrLockHangTagVisible = false;
    private boolean btnMapTopVisibleWhenAtBike = false;

    private RentalBillingRules rentaBillingRules;
    private boolean isInitAppSettings = false;
    private ObjectAnimator rotate;
    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;

    /**
     * 网络变化接收器
     */
    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        // Every broadcast re-runs the connection check; the intent's contents are not read.
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    /**
     * 网络错误对话框
     */
    private CommonDialog netWorkErrorDialog;

    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    @BindView(R.id.stepview)
    DrawerStepView stepView;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;

    /**
     * Only opening the drawer does any work; slide, close and state-change callbacks are left
     * empty.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        // The message badge is refreshed on each opening, so it reflects the server count at that
        // moment rather than a cached value.
        @Override
        public void onDrawerOpened(View drawerView) {
            //判断是否需要显示消息图标
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                // Skip 0 with IsRead 0 queries from the first item, and only data.count is read;
                // any count above zero shows the badge. On a request error ErrorCodeAction handles
                // it and the badge keeps its previous visibility.
                MessageRequest request = new MessageRequest();
                request.Skip = 0;
                request.IsRead = 0;
                ApiClient.getMessage(request).subscribe(new Action1<MessageResponse>() {
                    @Override
                    public void call(MessageResponse messageResponse) {
                        if (messageResponse.data.count > 0) {
                            findViewById(R.id.messagebadge).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.messagebadge).setVisibility(View.GONE);
                        }
                    }
                }, new ErrorCodeAction(getContext()));
            } else {
                // With no signed-in user, or with user info not yet loaded, the badge is hidden
                // without any request.
                findViewById(R.id.messagebadge).setVisibility(View.GONE);
            }

        }

        @Override
        public void onDrawerClosed(View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    @BindView(R.id.avatar) SimpleDraweeView avatar;

    private TextView myCredit;
    private TextView myLiandou;
    private TextView myRideTicket;
    private ViewGroup userStatusContainer;
    private TextView tvSeasonTick;
    private TextView tvSeasonCountDown;
    private TextView searchView;
    private TextView burnedKcal;
    private TextView totalKm;
    private TextView mTVAddress;
    /**
     * Every drawer item closes the drawer first, including ids not handled below.
     */
    private View.OnClickListener mOnDrawerItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDrawerLayout.closeDrawer(leftDrawer);
            switch (v.getId()) {
                case R.id.my_liandou_container:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        MyWalletActivity.launchFrom(getContext());
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                case R.id.avatar:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        PersonalInfoActivity.launchFrom(getContext());
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                // Invite needs both a signed-in user and loaded user info; a signed-in user whose
                // info is still null is also sent to sign-in.
                case R.id.invite_friend:
                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                    if (!LoginLibrary.getInstance().isUserSignedIn() || userInfo == null) {
                        LoginLibrary.getInstance().goSignIn();
                        break;
                    }
                    startActivity(new Intent(getContext(), InviteActivity.class));
                    break;
                case R.id.user_guide:
                    UserGuideActivity.launchFrom(getContext());
                    break;
                case R.id.login_or_register:
                    LoginLibrary.getInstance().goSignIn();
                    break;
                case R.id.report_failure:
                    goReportFailureActivity();
                    break;
                case R.id.charge_my_phone:
                    WebViewIntentExtras extras = WebViewIntentExtras.newInstance(ApiClient.MOBILE_CHARGE_URL,
                            true, false, getString(R.string.P1_13_W1));
                    WebViewActivity.launchFrom(getContext(), extras);
                    break;
                // Anyone not signed in, without loaded user info, or without a season ticket gets
                // the purchase screen; only ticket holders reach SeasonTicketActivity. The map
                // menu applies the same rule.
                case R.id.my_seasonticks:
                    UserInfo userInfo2 = MainApplication.getApplication().getUserInfo();
                    if (!LoginLibrary.getInstance().isUserSignedIn() || userInfo2 == null || !userInfo2.hasSeasonTicket()) {
                        startActivity(new Intent(getContext(), BuySeasonTicksActivity.class));
                        break;
                    }
                    startActivity(new Intent(getContext(), SeasonTicketActivity.class));
                    break;
                case R.id.tv_my_order:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        startActivity(new Intent(getContext(), MyOrderActivity.class));
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                // Acts only for a signed-in user with loaded info and no foregift record; in every
                // other case the click does nothing, with no sign-in prompt.
                case R.id.drawer_need_authentication_click:
                    UserInfo userInfo1 = MainApplication.getApplication().getUserInfo();
                    if (LoginLibrary.getInstance().isUserSignedIn() && userInfo1 != null
                            && !userInfo1.hasForegiftRecord) {
                        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                    }
                    break;
                case R.id.settings:
                    SettingsActivity.launchFrom(getContext());
                    break;
                case R.id.tv_my_route:
                    if (LoginLibrary.getInstance().isUserSignedIn()) {
                        startActivity(new Intent(MainActivity.this, JourneyActivity.class));
                    } else {
                        LoginLibrary.getInstance().goSignIn();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Each menu click first hides the pop view (INVISIBLE keeps its layout space) and unchecks the
     * menu check box, so the toggle matches the hidden menu before any screen is launched.
     */
    private View.OnClickListener mOnMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMenuPopViewContainer.setVisibility(View.INVISIBLE);
            cbMapMenu.setChecked(false);
            switch (v.getId()) {
                case R.id.season_ticket:
                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                    if (!LoginLibrary.getInstance().isUserSignedIn() || userInfo == null || !userInfo.hasSeasonTicket()) {
                        startActivity(new Intent(getContext(), BuySeasonTicksActivity.class));
                        break;
                    }
                    startActivity(new Intent(getContext(), SeasonTicketActivity.class));
                    break;
                case R.id.failure:

                    goReportFailureActivity();
                    break;
                case R.id.money_incorrect:
                    FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code,
                            "Failure", "BillingError");
                    break;
                case R.id.charge_my_phone:
                    WebViewIntentExtras extras = WebViewIntentExtras.newInstance(ApiClient.MOBILE_CHARGE_URL,
                            true, false, getString(R.string.P1_13_W1));
                    WebViewActivity.launchFrom(getContext(), extras);
                    break;
                case R.id.tipoff:
                    if (!LoginLibrary.getInstance().isUserSignedIn()) {
                        LoginLibrary.getInstance().goSignIn();
                        break;
                    }
                    TipOffActivity.launchFrom(getContext());
                    break;
                case R.id.feedback:
                    SettingsFeedbackActivity.launchFrom(getContext());
                    break;
                // Without a known location the click ends here; return has the same effect as
                // break since nothing follows the switch. While an order exists, picking a point
                // on the map is refused with a toast.
                case R.id.searchLocation:
                    if (mMyLocationPoint == null) {
                        return;
                    }
                    if (BikeManager.getInstance().getCurOrder() != null) {
                        //如果已经有订单就不显示地图选点了
                        ToastUtil.showToast(R.string.P1_0_3_W27);
                        break;
                    }
                    LocationInfo appLocation = MainApplication.getApplication().getAppLocation();
                    // City is null when the app location is unknown and is passed on as null.
                    String location = appLocation != null ? appLocation.getCity() : null;
                    SearchLocationActivity.launchFromForResult(MainActivity.this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, location);
                    break;
                case R.id.help:
                    HelpViewPagerDialogFragment helpDialogFragment = HelpViewPagerDialogFragment.newInstance(
                            AppConstants.HELP_IMAGE_RESOURCES, id -> {
                                switch (id) {
                                    case R.drawable.dialog_help_know_more:
                                        UserGuideActivity.launchFrom(getContext());
                                        break;
                                    default:
                                        break;
                                }
                            }
                    );
                    helpDialogFragment.show(getSupportFragmentManager(), null);
                    break;
                default:
                    break;
            }
        }
    };

    private boolean mNearbyBikeVisible = true;
    private List<Bike> mBikes = new ArrayList<>();
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();

    private LLYBikeMarker mOrderedBikeMarker;
    private LLYLatLng mPreBikePosition;
    private LLYLatLng mPreStationPosition;

    private LLYCircle mMyLocationCircle;
    /**
     * Handler() binds to the looper of the thread constructing the activity, which is the main
     * thread, so posted station refreshes run on the UI thread.
     */
    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();
    private LLYMarker mMyLocationMarker;
    private LLYMapView mMapView;
    private LLYMap llyMap;
    private LLYMapUtil llyMapUtil;
    private float mCurrentZoomLevel;

    private LLYMarker mStationInfoMarker;
    private View mStationInfoView;

    private boolean mHasSuccessfulPosition = false;
    private boolean mIsNearbyBikeDataDirty;
    private boolean mHasCityShow = false;
    private boolean mAddressInited = false;
    private int CITY_SHOW_MAX_LENGTH = 6;

    /**
     * One value per top radio button: bikes or stations.
     */
    enum EnmTopCheckType {
        ENM_BIKE, ENM_STATION
    }

    /**
     * The top selection starts on bikes.
     */
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private boolean mIsBikeStationsVisible;

    @BindView(R.id.rgCheck) RadioGroup mRGTopCheck;
    @BindView(R.id.rbCheckBike) RadioButton mRBBike;
    @BindView(R.id.rbCheckStation) RadioButton mRBStation;
    @BindView(R.id.check_box_map_menu) CheckBox cbMapMenu;
    private boolean mActionByClickRideArea = false;

    @BindView(R.id.btn_map_top_hang_tag) ImageView btnMapTopHangTag;
    @BindView(R.id.hang_tag_qr_lock) ImageView btnQrLockHangTag;
    @BindView(R.id.btn_map_top) TextView btnMapTop;
    @BindView(R.id.main_button_container) ViewGroup btnMapMainContainer;
    @BindView(R.id.iv_map_refresh) ImageView ivMapRefresh;
    @BindView(R.id.iv_map_recommended_bike_station) ImageView ivMapRecommendedBikeStation;
    @BindView(R.id.map_area) ViewGroup mapArea;

    /**
     * These points are null until set; callers must check first, as the search menu item does with
     * mMyLocationPoint.
     */
    public @Nullable LatLngAddress mMyLocationPoint;
    public @Nullable LatLngAddress mWalkStartPoint;
    public @Nullable LatLngAddress mWalkEndPoint;

    private LLYRouteOverlay walkRouteOverlay;
    private LLYMarker mWalkStartMarker;

    @BindView(R.id.map_refresh_container) ViewGroup mapRefreshContainer;
    @BindView(R.id.view_switcher_btn_map_top) ViewSwitcher viewSwitcherBtnMapTop;
    private int mOutOfRideAreaIconIndex = 0;

    private long OUT_OF_AREA_REFRESH_DELAY = 200L;
    private ViewGroup mMenuPopViewContainer;
    private HomMapMenuPopView mMenuPopView;

    private LockButtonControllerImpl mLockButtonController;

    /**
     * Every error dismisses the loading indicator after the base handling. A client-side error
     * opens the network error dialog only while the device reports a connection; when offline no
     * dialog opens from here.
     */
    private Action1<Throwable> errorAction = new ErrorCodeAction(this) {
        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            dismisLoading();
        }

        @Override
        public void callClient(ClientThrowable clientThrowable, boolean goBack) {
            super.callClient(clientThrowable, goBack);
            if (NetworkUtils.isConnected(getContext())) {
                showNetWorkErrorDialog();
            }
        }
    };

    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();

    //region 底部广告Home
    private boolean homeMiddleAdsClosed;

    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomePopAds;

    private MapViewController mMapViewController;

    private AdsHomePopDialog adsHomePopDialog;

    @BindView(R.id.ads_home_top) ViewGroup homeTopAdsView;
    @BindView(R.id.ads_home_middle) ViewGroup homeMiddleAdsView;
    @BindView(R.id.ads_home_marquee) ViewGroup homeMarqueeAdsView;
    private boolean homeTopAdsClosed;
    private boolean homePopAdsClosed;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController homeMiddleAdsViewController;
    //endregion

    //region ================= 底部广告个人界面 =================
    private ArrayList<Ads> mPersonalBottomAds;
    private ArrayList<Ads> mPersonalTopAds;
    private boolean personalTopAdsClosed;
    private boolean personalBottomAdsClosed;
    private AdsViewController personalTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;

    @BindView(R.id.ads_personal_top) ViewGroup personalTopAdsView;
    @BindView(R.id.ads_personal_bottom) ViewGroup personalBottomAdsView;

    //endregion
    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
    private boolean topUseBikeViewClosed;
    private boolean isUserSign;

    //region ================= 骑行区域 =================
    @BindView(R.id.btn_ride_area) ImageView mIVRideArea;
    private AMapSensorEventHelper mSensorHelper;
    //endregion

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private boolean mHasChangeCity;
}
