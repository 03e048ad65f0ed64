/*
 * Runs the home map screen of a bike rental app: nearby bikes or parking stations as markers, the
 * user's location, ride-area outlines, a top panel for a selected or ordered bike, a side drawer
 * and the lock and unlock buttons. State mostly comes from BikeManager's current order and bike.
 * EventBus and SDKEventBus events (location fixes, order state and push, sign-in and sign-out,
 * user info, icon loads) each refresh their part of the screen. The map arrives asynchronously in
 * setUpMap, so llyMap stays null until that callback and many steps need it afterwards. refresh()
 * chains version check, agent binding, app settings and ads; ending a ride chains station lookup,
 * forbidden-area check, a lock command and an order update.
 */
package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.amap.AMapSensorEventHelper;
import com.renladex.bike.amap.MapViewController;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.BindingAgentThrowable;
import com.renladex.bike.api.throwable.CheckVersionThrowable;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.GetAppSettingsThrowable;
import com.renladex.bike.api.throwable.ModifyOrderThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.gmap.BikeMarker;
import com.renladex.bike.gmap.GLatLngBoundsBuilder;
import com.renladex.bike.gmap.GMapUtil;
import com.renladex.bike.gmap.GMapView;
import com.renladex.bike.gmap.GWalkRouteOverlay;
import com.renladex.bike.map.LLYAddress;
import com.renladex.bike.map.LLYBikeMarker;
import com.renladex.bike.map.LLYBikeStationMarker;
import com.renladex.bike.map.LLYCameraPosition;
import com.renladex.bike.map.LLYCircle;
import com.renladex.bike.map.LLYLatLng;
import com.renladex.bike.map.LLYMap;
import com.renladex.bike.map.LLYMapUtil;
import com.renladex.bike.map.LLYMapView;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.map.LLYPolygon;
import com.renladex.bike.map.LLYPolyline;
import com.renladex.bike.map.LLYRouteOverlay;
import com.renladex.bike.map.LLYTip;
import com.renladex.bike.map.LLYWalkPath;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LatLngBoundsBuilder;
import com.renladex.bike.map.LocationChangedEvent;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapServicesClient;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.model.request.FilterOrder;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.settings.BusinessScopeUtil;
import com.renladex.bike.settings.ForbiddenAreasManager;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.dialog.AroundBikesDialogFragment;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.dialog.RideAreaDialogFragment;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.util.AdShowUtil;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.ta.utdid2.android.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import productflavor.MapViewControllerImpl;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Home map screen. It shows nearby bike markers, the top bike panel, the side drawer and the
 * unlock buttons, and it starts search, scan and city-choice screens for a result.
 * <p>
 * Main map screen. Drawer contents, map markers and the unlock buttons are driven by the current
 * order and bike held by BikeManager.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private static final boolean USE_MOCK_LOCATION = false;

    public static final String
            INTENT_KEY_UNLOCK_SUCCESS = "bike_unlocked";

    private static MainActivity instance;
    private static boolean shouldRefreshMap;

    /**
     * Request codes come from GlobalStuff.getFreshInt when the class initialises, so
     * onActivityResult tells results apart only by comparing against these fields, never by fixed
     * numbers. startScanActivity still launches with this code.
     */
    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();
    /**
     * Drawing-order values from 0 to 3: the my-location marker is lowest, then bikes, then the
     * start point intro, and the start point is highest.
     */
    public static final float MAP_Z_LEVEL_MY_LOCATION = 0;
    public static final float MAP_Z_LEVEL_BIKE = 1;
    public static final float MAP_Z_LEVEL_START_POINT_INTRO = 2;
    public static final float MAP_Z_LEVEL_START_POINT = 3;
    public static final int REQUEST_CODE_CITY_CHOOSE = GlobalStuff.getFreshInt();

    /**
     * Time of the back press that last showed the exit toast; onBackPressed lets the activity go
     * only when the next press comes within 1500 ms of it.
     */
    private long lastBackPressedTime;

    /**
     * Cached responses: requestGetAdGroupsObservable and the version requests return the cached
     * object with Observable.just once it is set, so a later refresh() does not ask the server
     * again for the version.
     */
    private AdGroupsResponse mAdGroupsResponse;
    private VersionResponse mVersionResponse;
    private BusinessScopesResponse.Data mRideAreaData;
    /**
     * Makes the version update dialog in refresh() show at most once for the life of this
     * activity, even though refresh() runs again on every reconnect, sign-in or bill-rule change.
     */
    private boolean hasVersionUpdateDialogShowed = false;

    /**
     * Animation frames for the out-of-ride-area marker, decoded on first use in
     * showOutOfAreaAnimation in the order 0, 1, 2, 1, 0, so the cycle plays forward and then back.
     */
    private List<Bitmap> mOutOfRideAreaIconList;
    private Handler mOutOfRideAreaHandler;
    private Runnable mRefreshOutOfRideAreaRunnable;
    private LLYMarker mOutOfRideAreaMarker;
    /**
     * True while the out-of-area marker animation is running; show and hide both check it so
     * repeated location fixes neither restart nor double the Handler chain, and onResume uses it
     * to restart the chain.
     */
    private boolean isShowingOutOfArea;

    /**
     * Polygons currently drawn for the service area. isOutOfRideArea tests the location fix
     * against these, so the out-of-area check only works after drawRideArea has filled the list.
     */
    private List<LLYPolygon> mRideAreaList = new ArrayList<>();
    /**
     * Rebuilt on every drawRideArea; createRideAreaPolygon adds each area point to it, and the
     * camera is fitted to it when the area is shown.
     */
    private LatLngBoundsBuilder mRideAreaBoundsBuilder;
    private List<LLYPolyline> mRideAreaPolylineList = new ArrayList<>();
    /**
     * When true each area also gets a closed polyline outline, and clearRideArea hides and clears
     * those polylines along with the polygons.
     */
    private boolean mRideAreaUseDottedLine = true;//是否用虚线
    /**
     * Armed by the first zoom change after the area is shown; the zoom change after that clears
     * the fill. Trace: refreshRideArea(true) sets this false, the camera fit changes zoom and only
     * arms it, then a user zoom calls emptyRideAreaFillColor.
     */
    private boolean mShouldEmptyFillColor = false;
    /**
     * Set once the fill has been made transparent so emptyRideAreaFillColor does the work only
     * once per showing; refreshRideArea(true) clears it.
     */
    private boolean isFillColorEmptied = false;
    /**
     * While true, each location fix animates the camera to the fix at zoom 17 and
     * RefreshBikeStationsRunnable reloads stations. It turns on when riding and off on a user pan,
     * a station click, a ride-area refresh or sign-out.
     */
    private boolean followingMode = false;//跟随模式
    /**
     * Set by onCameraMove and cleared when following mode is switched on; while riding, a camera
     * stop with this set turns following mode off.
     */
    private boolean actionByUser = false;
    /**
     * Set by RefreshRideAreaEvent and cleared on several ride-area exits; while true a location
     * fix does not animate the camera, so a framed service area is not pulled back to the user.
     */
    private boolean refreshRideArea = false;
    /**
     * While true the top panel's close-visibility listener in adjustMapArea leaves the map margin
     * alone, since adjustMapAreaWhenShowHangTag then owns it.
     */
    private boolean qrLockHangTagVisible = false;
    /**
     * Remembers whether the top button should reappear when the bike tab is chosen again, because
     * onCheckStation hides it unconditionally.
     */
    private boolean btnMapTopVisibleWhenAtBike = false;

    /**
     * Built from the app settings prices on each successful refresh().
     */
    private RentalBillingRules rentaBillingRules;
    /**
     * False until the first successful settings load in refresh(); the first load also updates
     * business scopes and refreshes ad data, and configAddress refuses to run before it.
     */
    private boolean isInitAppSettings = false;
    /**
     * Created on first use by setLoadingIconStatus and reused for every later spin of the refresh
     * icon.
     */
    private ObjectAnimator rotate;
    /**
     * Filled by checkAroundBike with nearby bikes close to the selected one, sorted by battery,
     * and handed to AroundBikesDialogFragment when the panel's around-bikes entry is tapped.
     */
    private List<AroundBikesDialogFragment.MyAroundBikeInfo> mAroundBikeList;

    /**
     * 网络变化接收器
     */
    private BroadcastReceiver netWorkChangedReceiver = new BroadcastReceiver() {
        // Registered in onResume and unregistered in onPause; each connectivity change runs
        // checkNetWorkConnect, which calls refresh() whenever the device is online.
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    /**
     * 网络错误对话框
     */
    private CommonDialog netWorkErrorDialog;

    /**
     * Left drawer
     */
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    @BindView(R.id.stepview)
    DrawerStepView stepView;

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;

    /**
     * Only onDrawerOpened does work: each opening asks for unread messages so the badge reflects
     * the server count at that moment.
     */
    private DrawerLayout.DrawerListener mDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(View drawerView) {
            //判断是否需要显示消息图标
            if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                // Only signed-in users with loaded user info query the server; the request asks
                // from the start of the list for unread items only, and the badge shows when the
                // count is above zero.
                MessageRequest request = new MessageRequest();
                request.Skip = 0;
                request.IsRead = 0;
                // On an error ErrorCodeAction handles it and the badge keeps its previous
                // visibility.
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
                // Signed-out users, or users whose info has not loaded yet, never see the badge.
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
    /**
     * Left top avatar
     */
    @BindView(R.id.avatar) SimpleDraweeView avatar;

    private TextView myCredit;
    private TextView myLiandou;
    private TextView myRideTicket;

    /**
     * Order tips in left drawer.
     */
    private ViewGroup userStatusContainer;

    private TextView tvSeasonTick;       //赛季车票
    private TextView tvSeasonCountDown;  //赛季车票倒计时

    private TextView searchView;                                // 搜索
    private TextView burnedKcal;
    private TextView totalKm;
    private TextView mTVAddress;
    /**
     * Closes the drawer before dispatching on the view id, so every item starts its screen with
     * the drawer shut. Entries tied to an account send signed-out users to sign-in instead.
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
                case R.id.invite_friend:
                    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
                    // Inviting needs both a signed-in session and loaded user info; either missing
                    // goes to sign-in.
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
                case R.id.my_seasonticks:
                    // Users without a season ticket, and signed-out users or users whose info is
                    // not loaded yet, go to the buy screen; only a signed-in user holding a ticket
                    // sees the ticket screen.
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
                case R.id.drawer_need_authentication_click:
                    // Opens authentication only for signed-in users with loaded info and no
                    // foregift record; in every other case the click does nothing beyond closing
                    // the drawer.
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
     * Hides the popup and unchecks the menu box before dispatching, so the checkbox listener can
     * open the menu again on the next check.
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
                    // The billing-error item is shown by refreshOrderAndBikeDisplay only for a
                    // confirmed order with a kind 1 bike, which is when BikeManager holds a
                    // current bike to read the code from.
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
                case R.id.searchLocation:
                    // With no location fix yet the search cannot be seeded, so the click is
                    // dropped after the menu closed.
                    if (mMyLocationPoint == null) {
                        return;
                    }
                    // Searching for a place is blocked while any order exists, because the walking
                    // route start point then belongs to the order.
                    if (BikeManager.getInstance().getCurOrder() != null) {
                        //如果已经有订单就不显示地图选点了
                        ToastUtil.showToast(R.string.P1_0_3_W27);
                        break;
                    }
                    // The current city, when known, is passed so the search screen can narrow its
                    // results; the result returns through onActivityResult with
                    // REQUEST_CODE_SEARCHLOCATION.
                    LocationInfo appLocation = MainApplication.getApplication().getAppLocation();
                    String location = appLocation != null ? appLocation.getCity() : null;
                    SearchLocationActivity.launchFromForResult(MainActivity.this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, location);
                    break;
                case R.id.help:
                    // The dialog callback reacts only to the know-more image, which opens the user
                    // guide; other images do nothing.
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

    /**
     * False while an order is pending or confirmed (set in refreshOrderAndBikeDisplay);
     * requestNearbyBikes applies it to new markers so an order hides fresh markers too.
     */
    private boolean mNearbyBikeVisible = true;

    /**
     * Bikes behind mBikeMarkers from the last successful nearby request; clearNearbyBikeMarkers
     * empties it and checkAroundBike searches it.
     */
    private List<Bike> mBikes = new ArrayList<>();

///////////////////////////////////////////////////////////////////////////
// Bikes nearby display
///////////////////////////////////////////////////////////////////////////

    /**
     * Nearby bike markers.
     */
    private List<LLYBikeMarker> mBikeMarkers = new ArrayList<>();

    /**
     * One marker reused for the order's bike, kept apart from the nearby markers so clearing
     * nearby bikes never removes it.
     */
    private LLYBikeMarker mOrderedBikeMarker;
    /**
     * Camera centre at the last bike or station reload made by a tab switch; switching tabs
     * reloads only when the camera has since moved 500 m or more.
     */
    private LLYLatLng mPreBikePosition;
    private LLYLatLng mPreStationPosition;

    private LLYCircle mMyLocationCircle;
    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();
    private LLYMarker mMyLocationMarker;//我当前的位置
    private LLYMapView mMapView;
    private LLYMap llyMap;
    private LLYMapUtil llyMapUtil;
    /**
     * Zoom at the last camera stop, compared on the next stop to detect a zoom change.
     */
    private float mCurrentZoomLevel;

    private LLYMarker mStationInfoMarker;
    private View mStationInfoView;

    /**
     * False until the first fix after the map is ready, and reset when my-location is tapped
     * without a fix; while false, camera stops never reload bikes or stations, and the next fix
     * zooms to 16.
     */
    private boolean mHasSuccessfulPosition = false;

    /**
     * Set when a camera stop skipped the bike reload because of a selection or an order, or when
     * the request failed; the top panel dismissal and refreshOrderAndBikeDisplay reload bikes when
     * it is set and bikes are visible.
     */
    private boolean mIsNearbyBikeDataDirty;
    private boolean mHasCityShow = false;
    /**
     * Makes configAddress resolve the city only once per activity.
     */
    private boolean mAddressInited = false;
    /**
     * Longest city name shown in full. For example a nine-letter name such as Amsterdam is cut to
     * its first six letters plus three dots, Amster...
     */
    private int CITY_SHOW_MAX_LENGTH = 6;

    /**
     * Which top tab is selected. Camera stops, the refresh button, my-location and ads all branch
     * on it.
     */
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    //////////////////////////////////////////////////////////////////////////
    //7. Around bike                                           ==========//
    //////////////////////////////////////////////////////////////////////////
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    /**
     * The showStations value from the previous refreshBikeStations call, so the centring layout
     * listener is added only on the change from hidden to shown.
     */
    private boolean mIsBikeStationsVisible;

    @BindView(R.id.rgCheck) RadioGroup mRGTopCheck;
    @BindView(R.id.rbCheckBike) RadioButton mRBBike;
    @BindView(R.id.rbCheckStation) RadioButton mRBStation;
    @BindView(R.id.check_box_map_menu) CheckBox cbMapMenu;
    /**
     * Set by the ride-area button so the camera move that frames the area does not reload bikes;
     * the next onCameraMove clears it again.
     */
    private boolean mActionByClickRideArea = false;

    @BindView(R.id.btn_map_top_hang_tag) ImageView btnMapTopHangTag;
    @BindView(R.id.hang_tag_qr_lock) ImageView btnQrLockHangTag;
    @BindView(R.id.btn_map_top) TextView btnMapTop;
    @BindView(R.id.main_button_container) ViewGroup btnMapMainContainer;
    @BindView(R.id.iv_map_refresh) ImageView ivMapRefresh;
    @BindView(R.id.iv_map_recommended_bike_station) ImageView ivMapRecommendedBikeStation;
    @BindView(R.id.map_area) ViewGroup mapArea;

    /**
     * Latest location fix, null until the first LocationChangedEvent with non-zero coordinates.
     * Many actions return early or show a toast while it is null.
     */
    public @Nullable LatLngAddress mMyLocationPoint;
    /**
     * Start of the walking route. It follows mMyLocationPoint while no route is drawn and it is
     * unset or still named as my location; dragging the start marker replaces it with a geocoded
     * point.
     */
    public @Nullable LatLngAddress mWalkStartPoint;
    /**
     * Destination of the walking route, set from the clicked bike marker and cleared when the top
     * panel is dismissed.
     */
    public @Nullable LatLngAddress mWalkEndPoint;

    private LLYRouteOverlay walkRouteOverlay;//步行路线覆盖物
    private LLYMarker mWalkStartMarker;

    @BindView(R.id.map_refresh_container) ViewGroup mapRefreshContainer;
    @BindView(R.id.view_switcher_btn_map_top) ViewSwitcher viewSwitcherBtnMapTop;
    /**
     * Index of the next out-of-area frame, cycling 0 to 4 through the five frames.
     */
    private int mOutOfRideAreaIconIndex = 0;

    /**
     * Frame time of the out-of-area animation; five frames at 200 ms give one second per cycle.
     */
    private long OUT_OF_AREA_REFRESH_DELAY = 200; // 单位毫秒
    private ViewGroup mMenuPopViewContainer;//菜单弹窗容器

    /**
     * Map menu
     */
    private HomMapMenuPopView mMenuPopView;

    /**
     * Owns the lock and unlock buttons. States are numbers set throughout this class, and each
     * button's click can be intercepted by a listener installed here before onRealClick runs.
     */
    private LockButtonControllerImpl mLockButtonController;

    /**
     * Besides ErrorCodeAction's own handling, it always dismisses the loading dialog, and for
     * client errors shows the retry dialog only while connected, since offline is already shown by
     * the banner from checkNetWorkConnect.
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

    /**
     * Stations from the last accepted station response. doPark and processFinishBike read it
     * inside the request's finish callback, after the response has replaced its contents.
     */
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();

    //////////////////////////////////////////////////////////////////////////
    //8. Around bike station                                   ==========//
    //////////////////////////////////////////////////////////////////////////
    private List<LLYBikeStationMarker> mBikeStationMarkers = new ArrayList<>();

    //region 底部广告Home
    private boolean homeMiddleAdsClosed;

    /**
     * Ad lists filled by refreshAdsData, by the ad's position string; ads that
     * AdShowUtil.shouldShowAd rejects are left out.
     */
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMiddleAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomePopAds;

    /**
     * Flavour map controller; the activity forwards lifecycle calls to it and asks it to load
     * bikes alongside its own requests.
     */
    private MapViewController mMapViewController;

    /**
     * Kept so showHomePopAdsDialog will not open a second dialog while one is showing.
     */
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
    /**
     * True after the top panel was dismissed and false once a bike or order starts it again; the
     * dismiss listener reads it to re-centre the map only on the first dismissal.
     */
    private boolean topUseBikeViewClosed;
    /**
     * Sign-in result from the last SignedInEvent; shouldGoAuthticationActivity reads it and sets
     * it back to false after acting.
     */
    private boolean isUserSign = false;

    //region ================= 骑行区域 =================
    @BindView(R.id.btn_ride_area) ImageView mIVRideArea;
    /**
     * Created and registered when the map is ready, unregistered in onPause and registered again
     * in onResume; it is pointed at the my-location marker.
     */
    private AMapSensorEventHelper mSensorHelper;
    //endregion

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    /**
     * Set by onChangeCity; after the next refresh() with no order it makes refreshAdsDisplay reset
     * the closed flags, and resetAds(true) clears it.
     */
    private boolean mHasChangeCity;

    /**
     * SELECT means no service city is chosen yet; processSelectCity then blocks the ride area,
     * bluetooth unlock and ending a ride. CITY means a city name is shown.
     */
    private EnmAddressShowType mAddressShowType = EnmAddressShowType.GONE;
    /**
     * Radius in metres for around bikes, 10 by default and replaced by appConfig.bikeNearDistance
     * after settings load.
     */
    private double AROUND_BIKE_DISTANCE = 10.0;

    enum EnmAddressShowType {
        GONE,//隐藏
        SELECT,//选择
        CITY,//城市
    }

    /**
     * Called exactly once per station request, on success, on error, and also when the response is
     * discarded, so loading states and spinners are always cleared.
     */
    private interface IRequestStationsListener {
        void onFinish();
    }

    /**
     * Polling loop for parking stations while riding: refreshBikeStations posts it, each run
     * re-posts itself after 5 s, and onPause and refreshBikeStations remove every pending run.
     */
    private class RefreshBikeStationsRunnable implements Runnable {
        private static final int REFRESH_INTERVAL_MILLIS = 5 * 1000;
        private static final int MIN_DISTANCE = 20;

        /**
         * Where stations were last reloaded; null means the next run reloads at once, which is why
         * refreshBikeStations and onPause reset it.
         */
        LLYLatLng lastRefreshLocation;

        @Override
        public void run() {
            // No fix yet: keep polling so the first fix is picked up within 5 s.
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            if (lastRefreshLocation != null) { // 上次定位信息不为空
                // Skip reloads for small moves: moving 15 m since the last reload keeps the
                // stations, moving 25 m reloads them.
                double distance = LLYMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation);
                if (distance < MIN_DISTANCE) {
                    DebugLog.v("定位点移动距离小于20米, 不刷新停车位...");
                    mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                    return;
                }
            }
            // When the user has panned away while riding, the stations loaded for the panned view
            // are left in place.
            if (!followingMode) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            DebugLog.v("刷新停车位...");
            // Only recorded when a reload is actually requested, so distance is measured from the
            // last reload, not from the last run.
            lastRefreshLocation = mMyLocationPoint.getLatLng();
            requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, null);
            mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    }

    /**
     * One object serves every map callback: marker and map clicks, drag, camera moves and info
     * windows. setUpMap registers it once the map is ready.
     */
    private final class AMapEventListener
            implements LLYMap.OnMarkerClickListener,
            LLYMap.OnMarkerDragListener,
            LLYMap.OnCameraChangeListener,
            LLYMap.OnMapClickListener,
            LLYMap.InfoWindowAdapter,
            LLYMap.OnInfoWindowClickListener {

        // 地图当前参数
        private LLYCameraPosition lastCameraPosition;
        /**
         * Inflated once by getRideAreaInfoView and reused so a running frame animation is not lost
         * on each info window request.
         */
        private View mRideAreaInfoView;

        @Override
        public void onMapClick(LLYLatLng latLng) {
            // A tap on empty map dismisses the top panel only when a bike is selected without an
            // order; an order keeps its panel.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
            }
            hideStationInfoMarker();
        }

        @Override
        public boolean onMarkerClick(final LLYMarker marker) {
            // Bike markers, nearby or ordered, open the bike flow and station markers open station
            // info. The my-location and station-info markers are claimed with no action so the map
            // does nothing further with them. Any other marker returns false and the map handles
            // the click itself.
            if (marker.equals(mOrderedBikeMarker) || mBikeMarkers.contains(marker)) {
                onBikeMarkerClicked(marker);
            } else if (!ListUtil.isEmpty(mBikeStationMarkers) && mBikeStationMarkers.contains(marker)) {
                onBikeStationMarkerClicked(marker);
            } else if (marker.equals(mMyLocationMarker)) {
            } else if (marker.equals(mStationInfoMarker)) {
            } else if (marker.equals(mOutOfRideAreaMarker)) {//离开用车范围的大头针
                onOutOfRideAreaMarkerClicked(marker);
            } else {
                return false;
            }
            return true;
        }

        //未使用
        @Override
        public void onCameraMoveStarted(int reason) {
        }

        // 用户移动地图时调用此方法
        @Override
        public void onCameraMove() {
            // Any camera motion reaching this callback counts as the user's own action, which the
            // next camera stop reads while riding.
            actionByUser = true;
            mActionByClickRideArea = false;
        }

        @Override
        public void onCameraMoveFinish(LLYCameraPosition cameraPosition) {

            final LLYLatLng position = cameraPosition.getTarget();

            //放大缩小是是否更新骑行区域
            DebugLog.i("onCameraChangeFinish camera zoom from : " + mCurrentZoomLevel);
            DebugLog.i("onCameraChangeFinish camera zoom to: " + cameraPosition.getZoom());
            // Compared with a tiny tolerance so float noise in the same zoom does not count as a
            // zoom change.
            if (Math.abs(mCurrentZoomLevel - cameraPosition.getZoom()) > 0.0000001) {
                if (mShouldEmptyFillColor) {
                    emptyRideAreaFillColor();
                }
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.getZoom();

            //计算moveDistance
            final double movedDistance = lastCameraPosition == null ? 501
                    : llyMapUtil.calculateLineDistance(cameraPosition.getTarget(), lastCameraPosition.getTarget());
            // Distance from the previous camera stop; with no previous stop it is taken as 501, so
            // the first stop counts as a long move whenever MAP_CAMERA_CHANGE_MIN_DISTANCE is
            // below that.
            lastCameraPosition = cameraPosition;

            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + position
                    + ", moved distanceByBike " + movedDistance + "m.");

            // A bike is selected without an order, so its route is on screen; reloading would
            // replace the markers under it. The data is marked dirty so dismissing the panel
            // reloads.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                // 如果已有路线规划形成(用户已知晓车辆位置), 不刷新车辆
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
                return;
            }

            //如果在骑车中的话
            if(isBikeRiding() && mMyLocationPoint != null){

                // While riding, a pan by the user ends following mode; a long pan also reloads
                // stations around the new camera centre rather than the user.
                if(actionByUser){
                    DebugLog.i("------------>骑行中，滑动了地图");
                    followingMode = false;

                    if(movedDistance > GlobalStuff.MAP_CAMERA_CHANGE_MIN_DISTANCE){

                        DebugLog.i("------------>骑行中，滑动了地图，并超过500m");

                        //最优停车位
                        requestGetBikeStations(true, position, false, null);
                    }

                } else {
                    DebugLog.i("------------>骑行中，没滑动地图");
                }

            }

            // With any order, bikes are not reloaded; the dirty flag makes the order's end reload
            // them.
            if (BikeManager.getInstance().getCurOrder() != null) {
                DebugLog.v("当前有订单, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
                return;
            }

            // 移动距离超过500m
            if (movedDistance > GlobalStuff.MAP_CAMERA_CHANGE_MIN_DISTANCE) {
                // Reloads only after a first successful fix. The bike tab reloads bikes at the
                // camera centre unless the move came from the ride-area button; the station tab
                // reloads stations there when not riding, spinning the refresh icon until the
                // request finishes.
                DebugLog.i("**************** request nearby bikes:" + movedDistance);
                if (mHasSuccessfulPosition) {
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !mActionByClickRideArea) {
                        requestNearbyBikes(position.latitude, position.longitude, true);
                    }
                    else if (mTopCheckType == EnmTopCheckType.ENM_STATION && !isBikeRiding()) {
                        setLoadingIconStatus(true);
                        requestGetBikeStations(true, position, false, () -> setLoadingIconStatus(false));
                    }
                }
            }
            else {
                DebugLog.v("移动距离过小, 不刷新车辆");
            }
        }

        @Override
        public void onInfoWindowClick(LLYMarker marker) {
            // Any info window click closes the station info first; only the ordered bike's window
            // then opens the parking photo screen, and only when its marker carries a Bike.
            if (mStationInfoMarker != null) {
                hideStationInfoMarker();
            }
            if (!marker.equals(mOrderedBikeMarker)) {
                return;
            }

            if (!Bike.class.isInstance(marker.getObject())) {
                return;
            }

            BikeParkingPhotoActivity.launchFrom(getContext(), (Bike) marker.getObject());
        }

        /**
         * Bike the last route was computed for. It is cleared when the route fails or the panel is
         * dismissed, so the same bike can be selected again.
         */
        private Bike previousClickedBike;

        private void onBikeMarkerClicked(LLYMarker marker) {


            Bike data = (Bike) marker.getObject();


            // 同一辆车重复点击时不再处理
            if (marker.equals(mOrderedBikeMarker) || previousClickedBike == null
                    || !previousClickedBike.code.equals(data.code)) {

                // The ordered marker is always handled; other markers only when they are a
                // different bike from the last one, so a second tap on the same bike does nothing.
                // The end point's address stays empty until the route returns one.
                previousClickedBike = data;
                BikeManager.getInstance().setBikePrice(data.code, data.price);
                final LLYLatLng position = marker.getPosition();
                mWalkEndPoint = LatLngAddress.newInstance(position, "");

                mTopUseBikeView.getTopViewAddressView()
                        .setBikeCode(data.code);


                // A route is asked for only when both ends are known; the panel itself starts in
                // onWalkRouteSearched, so without a fix the selection shows no panel.
                if(mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null
                        && mWalkEndPoint != null && mWalkEndPoint.getLatLng() != null){
                    calculateWalkRoute(mMyLocationPoint.getLatLng(), mWalkEndPoint.getLatLng());
                }
                configWalkStartMarker(true);


                // Around bikes are computed from the clicked bike itself, not from BikeManager's
                // current bike.
                checkAroundBike(data);
            }
        }

        private void onBikeStationMarkerClicked(LLYMarker marker) {
            // Clicking a station ends following mode so the next fix does not pull the camera off
            // it, centres on the station at zoom 16 and replaces any open station info.
            BikeStation bikeStation = (BikeStation) marker.getObject();
            followingMode = false;
            llyMap.animateCamera(new LLYLatLng(marker.getPosition().latitude, marker.getPosition().longitude), 16f);
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }

        private void onOutOfRideAreaMarkerClicked(LLYMarker marker) {
            // The right button redraws the service area and frames it on the map.
            TextImageDialog.Params params = TextImageDialog.paramsBuilder(getContext())
                    .setTitle(R.string.P1_0_3_Add_W44)
                    .setMessage(R.string.P1_0_3_Add_W45)
                    .setImageId(R.drawable.fg_out_of_ride_area, null)
                    .setLeftButton(R.string.P1_0_3_Add_W46, null)
                    .setRightButton(R.string.P1_0_3_Add_W47, view -> refreshRideArea(true))
                    .setShowClose(true)
                    .build();
            TextImageDialog.show(getContext(), params);
        }

        private void calculateWalkRoute(LLYLatLng startPoint, LLYLatLng endPoint) {
            // The loading dialog is closed by either callback. A failure clears the route and the
            // selection so tapping the bike again retries.
            showLoadingDialog(getContext());
            MapServicesClient.calculateWalkRoute(startPoint, endPoint).subscribe(this::onWalkRouteSearched, e -> {
                dismisLoading();
                clearWalkRouteOverlay();
                clearPreviousClickedBike();
                ToastUtil.showToast(getString(R.string.Auth_W6));
            });
        }

        public void clearPreviousClickedBike() {
            previousClickedBike = null;
        }

        private void onWalkRouteSearched(LLYWalkPath path) {
            // The old route is removed before anything else, so an empty result leaves no route on
            // screen.
            dismisLoading();
            clearWalkRouteOverlay();

            if (path == null || ListUtil.isEmpty(path.steps)) {
                clearPreviousClickedBike();
                ToastUtil.showToast(getString(R.string.Auth_W6));
                return;
            }

            // 结束地址
            mWalkEndPoint.setAddress(path.endAddress);
            mTopUseBikeView.getTopViewAddressView().setBikeLocation(mWalkEndPoint);

            // gen & show route
            walkRouteOverlay = new GWalkRouteOverlay(getContext(), llyMap,
                    path, path.start, path.end);
            // The new overlay is kept in walkRouteOverlay so clearWalkRouteOverlay can remove it
            // later.
            walkRouteOverlay.addToMap();

            // set walk distance & time & driver price
            int distance = (int) path.distance;
            // Duration goes to the panel divided by 60 with integer division, for example 599
            // becomes 9.
            int time = (int) path.duration;
            DebugLog.d(distance + "," + time);

            BikeManager manager = BikeManager.getInstance();
            // Price and unit interval are looked up by the clicked bike's code, which setBikePrice
            // stored in onBikeMarkerClicked.
            double driverPrice = manager.getBikeUnitPrice(previousClickedBike.code);
            int driverUnitTime = manager.getBikeUnitInterval(previousClickedBike.code);

            // driver message
            mTopUseBikeView.getTopBikeInfoView()
                    .getTopViewDriveMessageView()
                    .setDriveMessage(driverPrice,
                            distance,
                            time / 60,
                            driverUnitTime);

            // Makes the clicked bike BikeManager's current bike, keeping the current order, so the
            // unlock buttons below pick their state from that bike's kind.
            manager.refresh(manager.getCurOrder(), previousClickedBike);

            mTopUseBikeView.startBike();
            topUseBikeViewClosed = false;
            setUnlockButtonVisibilityByState();

        }

        @Override
        public void onMarkerDragEnd(LLYMarker marker) {

            // Only the walking start marker is draggable here; other drags are ignored.
            if (!marker.equals(mWalkStartMarker)) {
                return;
            }
            final LLYLatLng position = marker.getPosition();

            //start point needs to be relocated
            DebugLog.d("onMarkerDragEnd called, marker.getPosition() = " + position);
            // The dropped position is geocoded; on success it becomes the new start point and the
            // route is recomputed only if a route was already drawn.
            MapServicesClient.geocodeAddressFromLocationObservable(position)
                    .subscribe(new Subscriber<LLYAddress>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismisLoading();
                            ToastUtil.showToast(R.string.cannot_analysis_start_location);
                        }

                        @Override
                        public void onNext(LLYAddress addr) {
                            mWalkStartPoint = LatLngAddress.newInstance(position, addr.address);
                            if(walkRouteOverlay != null){
                                calculateWalkRoute(position, mWalkEndPoint.getLatLng());
                            }
                        }
                    });
        }

        @Override
        public void onMarkerDragStart(LLYMarker marker) {

            if (!marker.equals(mWalkStartMarker)) {
                return;
            }

            final LLYLatLng position = marker.getPosition();
            DebugLog.v("onMarkerDragStart called, marker.getPosition() = " + position);
        }

        @Override
        public void onMarkerDrag(LLYMarker marker) {
            if (!marker.equals(mWalkStartMarker)) {
                return;
            }
        }

        @Override
        public View getInfoContents(LLYMarker marker) {
            return null;
        }

        @Override
        public View getInfoWindow(LLYMarker marker) {
            // The ordered bike shows its photo window, and the my-location marker shows the
            // animated out-of-area window; for any other marker null is returned here and
            // getInfoContents also returns null.
            if (marker.equals(mOrderedBikeMarker)) {
                View inflate = getLayoutInflater()
                        .inflate(R.layout.map_info_window_bike_photo, null);
                renderOrderedBikeInfoWindow(marker, inflate);
                return inflate;
            } else if (marker.equals(mMyLocationMarker)) {
                View inflate = getRideAreaInfoView();
                renderOutOfRideAreaInfoWindow(marker, inflate);
                return inflate;
            } else {
                return null;
            }
        }

        @Override
        public void onCameraMoveCanceled() {

        }

        private View getRideAreaInfoView() {
            // Reused after the first inflation so its frame animation keeps running between info
            // window requests.
            if (mRideAreaInfoView != null) {
                return mRideAreaInfoView;
            }
            mRideAreaInfoView = getLayoutInflater()
                    .inflate(R.layout.map_info_window_out_of_ride_area, null);
            return mRideAreaInfoView;
        }

        public void renderOrderedBikeInfoWindow(LLYMarker marker, View view) {
            // A marker whose object is not a Bike shows the window with a null URL.
            final String photoUrl = Bike.class.isInstance(marker.getObject()) ? ((Bike) marker.getObject()).photoUrl : null;
            ImageLoader.displayImage((SimpleDraweeView) view.findViewById(R.id.drawee_view), photoUrl);
        }

        public void renderOutOfRideAreaInfoWindow(LLYMarker marker, View view) {
            if (view == null) {
                return;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.ivOutOfArea);
            AnimationDrawable outOfRideAreaDrawable = (AnimationDrawable) imageView.getBackground();
            // Leaves a running animation alone so repeated window requests do not restart it;
            // otherwise a fresh drawable is set and started.
            if (outOfRideAreaDrawable != null && outOfRideAreaDrawable.isRunning()) {
                return;
            }
            outOfRideAreaDrawable = (AnimationDrawable) getResources()
                    .getDrawable(R.drawable.home_out_of_ride_area_drawable);
            if (outOfRideAreaDrawable == null) {
                return;
            }
            imageView.setBackground(outOfRideAreaDrawable);
            if (!outOfRideAreaDrawable.isRunning()) {
                outOfRideAreaDrawable.start();
            }
        }

    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes the screens stacked above an existing MainActivity in the
     * task instead of stacking a second one on top.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void setRefreshMapView(boolean is) {
        shouldRefreshMap = is;
    }

    /**
     * Set in onCreate and set to null in onDestroy, so callers get null when no MainActivity is
     * alive.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters below: buses are registered before views are built, ButterKnife must bind
        // before the init methods use bound fields, and mLockButtonController must exist before
        // refreshUserInfoDisplay resets its buttons.
        super.onCreate(savedInstanceState);

        instance = this;

        SDKEventBus.getDefault().register(this);
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        initNavigationBar();
        initDrawerView();
        initMenuPopupWindow();
        mRBBike.setText(getString(R.string.P1_0_W5));
        mRBStation.setText(getString(R.string.P1_0_W6));

        mTopUseBikeView.setActivity(this);
        // Dismissing the panel undoes a bike selection: it clears the end point, the remembered
        // bike, BikeManager's order and bike and the route, resets the buttons, hides middle ads,
        // reloads dirty nearby bikes and hides the start marker and around-bike entry.
        mTopUseBikeView.setOnDismissListener(new HomeTopPopWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //adjust mapCenter
                if (!MainActivity.this.topUseBikeViewClosed) {
                    // Re-centres only on the first dismissal after the panel was started, since
                    // later dismissals find the flag already true.
                    adjustedCenterPosition(false);
                }
                topUseBikeViewClosed = true;

                mWalkEndPoint = null;
                mAMapEventListener.clearPreviousClickedBike();
                BikeManager.getInstance().refresh(null, null);
                clearWalkRouteOverlay();
                setUnlockButtonVisibilityByState();

                hideHomeMiddleAds();
                if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
                    MainActivity.this.requestBikesAroundMapCenter();
                    mMapViewController.requestBikesAroundMapCenter();
                }
                configWalkStartMarker(false);
                enableAroundBikeVisible(false,false);
            }
        });
        mTopUseBikeView.setOnTroubleClickListener(v -> goReportFailureActivity());

        mLockButtonController = new LockButtonControllerImpl(btnMapMainContainer);
        mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                // The adapter is switched on if it is off before the shake screen starts; the
                // click reaches here only when the installed interceptor lets it through.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
                startBluetoothActivity();
            }
        });
        mLockButtonController.setOnUnlockQrClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                startScanActivity();
            }
        });

        // Draws the drawer and buttons for whoever is signed in now; later changes arrive through
        // UserInfoUpdatedEvent and the sign-in events.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

        mMapViewController = new MapViewControllerImpl(getContext());
        // Both map holders must receive onCreate with the saved state before any later lifecycle
        // call is forwarded to them.
        mMapViewController.onCreate(savedInstanceState);

        mMapView = new GMapView((com.google.android.gms.maps.MapView) findViewById(R.id.map));
        mMapView.onCreate(savedInstanceState);
        // Asks for the map asynchronously; llyMap stays null until the callback in setUpMap runs.
        setUpMap();
        cbMapMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking opens the menu; unchecking comes from an item click or a tap on
                // the dim container, which hide it themselves.
                if (isChecked) {
                    mMenuPopViewContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        adjustMapArea();
        initTopCheck();
        initAroundBike();

        // Without Google Play services the screen shows a toast and finishes, after the views and
        // map holders were already created.
        int googlePlayServiceAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (googlePlayServiceAvailable != ConnectionResult.SUCCESS) {
            ToastUtil.showToast("don't find google play service.");
            finish();
            return;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for a location on every start, subject to the checks in initMyLocation.
        initMyLocation();

        // The application decides whether the order state should be checked when this screen
        // starts.
        if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
            MainApplication.getApplication().checkOrderState();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A searched place moves the camera there at zoom 16 and resets the route start to my
        // location; a bike selected without an order is dismissed so its route no longer matches.
        if (requestCode == REQUEST_CODE_SEARCHLOCATION && RESULT_OK == resultCode) {
            mWalkStartPoint = mMyLocationPoint;

            LLYTip tip = data.getParcelableExtra("extra_city");
            LatLngAddress llyAddress = LatLngAddress.newInstance(tip);

            LLYLatLng target = llyAddress.getLatLng();
            llyMap.moveCamera(target, 16f);

            if (BikeManager.getInstance().bikeWithoutOrder()) {//没有订单的情况
                this.mTopUseBikeView.dismiss();
            }
        } else {
            // An edited location moves the camera there at the current zoom, but only when a start
            // point exists after taking my location.
            if (requestCode == REQUEST_CODE_EDITLOCATION && RESULT_OK == resultCode) {
                mWalkStartPoint = mMyLocationPoint;

                LLYTip tip = data.getParcelableExtra("extra_city");
                LatLngAddress llyAddress = LatLngAddress.newInstance(tip);
                if (mWalkStartPoint != null) {
                    LLYLatLng poiLatLng = llyAddress.getLatLng();
                    llyMap.moveCamera(poiLatLng);
                }

            } else {
                if (requestCode == REQUEST_CODE_SCAN && RESULT_OK == resultCode) {
                    // a scan result needs no handling here
                } else if(requestCode == REQUEST_CODE_CITY_CHOOSE && RESULT_OK == resultCode){
                    // A chosen city clears and reloads the map for that city and frames its
                    // service area.
                    onChangeCity(true);
                }
            }
        }

    }

    private void initNavigationBar() {
        // The left view toggles the drawer, the second left view opens place search and the right
        // view shows the city, which starts in SELECT state until configAddress or a city choice
        // sets it.
        navigationBar.setTitleText("");
        navigationBar.hideBackView();
        ImageView v = new ImageView(getContext());
        v.setImageResource(R.drawable.home_nav_bar_me_with_padding);
        navigationBar.addLeftView(v, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
                    mDrawerLayout.closeDrawer(leftDrawer);
                } else {
                    mDrawerLayout.openDrawer(leftDrawer);
                }
            }
        });

        int size = DimenUtil.dpToPx(getContext(), 48f);
        searchView = navigationBar.addLeftView2(R.drawable.home_nav_bar_search_location, 0, size, v1 -> {
            // Search needs a fix, and is refused with a toast while an order exists.
            if (mMyLocationPoint == null) {
                return;
            }

            if (mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
                LocationInfo appLocation = MainApplication.getApplication().getAppLocation();
                String city = appLocation == null ? null : appLocation.getCity();
                SearchLocationActivity.launchFromForResult(this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, city);
            } else {
                ToastUtil.showToast(R.string.P1_0_3_W27);
            }
        });
        initAddressUI();
        setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
    }

    private void initDrawerView() {

        // left Drawer
        mDrawerLayout.removeDrawerListener(mDrawerListener);
        mDrawerLayout.addDrawerListener(mDrawerListener);

        avatar.setOnClickListener(mOnDrawerItemClickListener);

        leftDrawer.findViewById(R.id.login_or_register).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.settings).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_liandou_container).setOnClickListener(mOnDrawerItemClickListener);

        ((TextView)leftDrawer.findViewById(R.id.tvMyWallet)).setText(R.string.P2_0_W3);

        leftDrawer.findViewById(R.id.drawer_need_authentication_click).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.report_failure).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tvReportFault)).setText(R.string.P2_0_W7);

        leftDrawer.findViewById(R.id.charge_my_phone).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tvPhoneCharging)).setText(R.string.P2_0_W8);

        leftDrawer.findViewById(R.id.user_guide).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.user_guide)).setText(R.string.P2_0_W9);

        leftDrawer.findViewById(R.id.invite_friend).setOnClickListener(mOnDrawerItemClickListener);

        leftDrawer.findViewById(R.id.tv_my_route).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tv_my_route)).setText(R.string.P2_0_W6);

        leftDrawer.findViewById(R.id.tv_my_order).setOnClickListener(mOnDrawerItemClickListener);
        ((TextView)leftDrawer.findViewById(R.id.tv_my_order)).setText(R.string.P2_0_W5);

        ((TextView)leftDrawer.findViewById(R.id.tvLoginOrRegister)).setText(R.string.P2_0_W10);
        ((TextView)leftDrawer.findViewById(R.id.total_km_intro)).setText(R.string.P2_0_W1);
        ((TextView)leftDrawer.findViewById(R.id.power_cal_intro)).setText(R.string.P2_0_W2);
        ((TextView)leftDrawer.findViewById(R.id.tvNeedAuthentication)).setText(R.string.P2_0_W12);

        // Views looked up by id and kept in fields for resetDrawer and refreshUserInfoDisplay.
        userStatusContainer = (ViewGroup) leftDrawer.findViewById(R.id.user_status_container);
        myLiandou = (TextView) leftDrawer.findViewById(R.id.my_liandou);
        totalKm = (TextView) leftDrawer.findViewById(R.id.total_km);
        burnedKcal = (TextView) leftDrawer.findViewById(R.id.burned_Kcal);

        stepView.setTextSize(12);
        stepView.setImageViewBackgroudColor(Color.WHITE);
        stepView.setSelectedDrawable(R.drawable.user_center_drawable);

        tvSeasonTick = (TextView) findViewById(R.id.tv_season_ticks);
        tvSeasonCountDown = (TextView) findViewById(R.id.season_tick_countdown);

        leftDrawer.findViewById(R.id.my_seasonticks).setOnClickListener(mOnDrawerItemClickListener);
    }

    private void initMenuPopupWindow() {
        mMenuPopViewContainer = (ViewGroup) findViewById(R.id.menu_pop_container);
        // A tap on the dim area around the menu closes it the same way an item click does.
        mMenuPopViewContainer.setOnClickListener(v -> {
            cbMapMenu.setChecked(false);
            mMenuPopViewContainer.setVisibility(View.INVISIBLE);
        });
        mMenuPopView = (HomMapMenuPopView) mMenuPopViewContainer.findViewById(R.id.menu_pop);
        mMenuPopView.setOnItemClickListener(mOnMenuItemClickListener);
    }

    private LLYBikeMarker createBikeMarker(Bike bike) {
        // The bike is stored on the marker so click and icon code can read it back from the
        // marker.
        LLYBikeMarker bikeMarker = llyMap.addBikeMarker(bike);
        bikeMarker.setObject(bike);

        // A bike with an icon name asks BikeIconManager to load it; when loading ends
        // LoadBikeIconFinishEvent re-applies icons to every marker.
        if (!TextUtils.isEmpty(bike.icon)) {
            BikeIconManager.getIns().loadIcon(bike.icon);
            showBikeMarkerIcon(bike, bikeMarker);
        }
        return bikeMarker;
    }

    private void refreshAllBikeMarkerIcon() {
        // Re-applies each bike's icon, skipping null markers and markers that carry no bike.
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }
        for (LLYMarker llyMarker : mBikeMarkers) {
            if(llyMarker == null){
                continue;
            }
            Bike bike = (Bike) llyMarker.getObject();
            if(bike == null){
                continue;
            }
            showBikeMarkerIcon(bike, (BikeMarker) llyMarker);
        }
    }

    public void onEvent(LoadBikeIconFinishEvent loadBikeIconFinishEvent) {
        // The event may be posted off the main thread, so marker changes are moved to the UI
        // thread.
        runOnUiThread(() -> refreshAllBikeMarkerIcon("bike icon manager"));
    }

    /**
     * Besides refreshing icons, this shows the marquee ads every time an icon load finishes while
     * the bike tab is selected and the device is online, even when there are no markers.
     */
    private void refreshAllBikeMarkerIcon(String text) {
        // The marquee is shown without checking whether any marquee ads exist; showHomeMarqueeAds
        // itself returns when the list is null.
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE && NetworkUtils.isConnected(getContext())) {
            showHomeMarqueeAds();
        }
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }
        for (LLYBikeMarker llyMarker : mBikeMarkers) {
            if(llyMarker == null){
                continue;
            }
            Bike bike = (Bike) llyMarker.getObject();
            if(bike == null){
                continue;
            }
            showBikeMarkerIcon(bike, llyMarker);
        }
    }

    private void showBikeMarkerIcon(Bike bike, LLYBikeMarker bikeMarker) {
        bikeMarker.setIcon(bike);
    }

    private LLYBikeStationMarker createBikeStationMarker(BikeStation bikeStation, boolean nearbyBikeVisible) {
        LLYBikeStationMarker bikeStationMarker = llyMap.addBikeStationMarker(bikeStation, nearbyBikeVisible);
        bikeStationMarker.setObject(bikeStation);
        return bikeStationMarker;
    }

    private void requestBikesAroundMapCenter() {
        // Uses the camera target, so bikes load around the map centre rather than the user.
        LLYLatLng mapCenter = llyMap.getCameraPositionTarget();
        if (mapCenter != null) {
            requestNearbyBikes(mapCenter.latitude, mapCenter.longitude, true);
        }
    }

    private void requestNearbyBikes(final double latitude, final double longitude, final boolean shouldClearWalkRouteOverlay) {
        DebugLog.i("requestNearbyBikes:" + latitude + "," + longitude);
        // Spinner and loading dialog stay until one of the three callbacks runs; each of them ends
        // both.
        setLoadingIconStatus(true);
        showLoadingDialog(getContext());
        ApiClient.requestGetBikes(getContext(), latitude, longitude, 2, new ApiCallback<GetBikesResponse>() {
            @Override
            public void onSuccess(Map<String, String> response_headers, GetBikesResponse bikesResponse) {
                setLoadingIconStatus(false);
                dismisLoading();
                // Old markers are removed before new ones are added, so a response always replaces
                // the previous set.
                clearNearbyBikeMarkers();
                if (shouldClearWalkRouteOverlay) {
                    clearWalkRouteOverlay();
                }

                // Data counts as fresh as soon as a success arrives, even when the list is empty.
                mIsNearbyBikeDataDirty = false;

                ArrayList<Bike> bikes = bikesResponse.getData().items;
                if (!ListUtil.isEmpty(bikes)) {
                    mMapViewController.setNearbyBikes(bikes);
                    mBikes.addAll(bikes);
                    // mBikes was emptied by clearNearbyBikeMarkers just above, so it holds only
                    // this response; markers are created from the last bike to the first.
                    for (int i = mBikes.size() - 1; i >= 0; i--) {
                        Bike bike = mBikes.get(i);
                        LLYBikeMarker bikeMarker = createBikeMarker(bike);
                        bikeMarker.setVisible(mNearbyBikeVisible);
                        mBikeMarkers.add(bikeMarker);
                    }
                    refreshAllBikeMarkerIcon();
                }
            }

            @Override
            public void onFailure(int status_code, Map<String, String> error_headers, Throwable throwable, String errors) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(status_code, throwable);
                // A failed request leaves the data dirty so the next dismissal or order change
                // retries.
                mIsNearbyBikeDataDirty = true;
            }

            @Override
            public void onApiStatusCode(int resultCode, Map<String, String> error_headers, String resultText) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(resultCode, resultText);
                mIsNearbyBikeDataDirty = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise two presses within 1500 ms leave: presses at 0
        // and 1.2 s exit, presses at 0 and 2 s show the toast again.
        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastBackPressedTime > 1500) {
                ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
                lastBackPressedTime = currentTimeMillis;
            } else {
                // Before leaving, temp parking records and icon download records are cleared.
                BikeManager.getInstance().clearTempParking();
                BikeIconManager.getIns().clearDownloadRecords();
                super.onBackPressed();
            }
        }
    }

    @OnClick(R.id.iv_map_recommended_bike_station)
    public void onClickMapRecommendedStation() {
        // Passing true only lists the stations near the user; no lock command is sent.
        processFinishBike(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), true);
    }

    @OnClick(R.id.map_refresh_container)
    public void onClickMapRefresh() {
        // Refresh drops a selection made without an order and closes station info before
        // reloading.
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        hideStationInfoMarker();
        // Riding or the station tab reloads stations at the camera centre with a toast when none
        // are found; otherwise the bike tab reloads bikes there. Recording the position keeps a
        // tab switch from loading the same stations again.
        if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
            LLYLatLng latLng = llyMap.getCameraPositionTarget();
            if (latLng != null) {
                setLoadingIconStatus(true);
                requestGetBikeStations(true, latLng, true, () -> setLoadingIconStatus(false));//刷新站点 单车toast提示
                mPreStationPosition = latLng;
            }
        } else {
            if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                requestBikesAroundMapCenter();
                mMapViewController.requestBikesAroundMapCenter();
            }
        }
    }

    @OnClick(R.id.btn_map_my_location)
    public void onClickMapMyLocation() {
        // While riding the camera goes straight back to the user; otherwise the service city is
        // checked first.
        if (isBikeRiding()) {
            processClickMyLocation();
        } else {
            LocationInfo serviceCity = MainApplication.getApplication().getServiceCityInfo();
            if (serviceCity != null && mMyLocationPoint != null) {
                LocationInfo lastCity = MainApplication.getApplication().getLastCityInfo();
                boolean isSameCity = false;
                if (lastCity != null) {
                    // Cities are compared by place id, ignoring case; with no last city they never
                    // count as the same.
                    isSameCity = serviceCity.getPlaceId().equalsIgnoreCase(lastCity.getPlaceId());
                }
                if (isSameCity) {
                    processClickMyLocation();
                } else {
                    List<String> cities = null;
                    if (lastCity != null) {
                        // Service cities containing the last city's place id, or the fix when no
                        // last city is known.
                        cities = BusinessScopeUtil.getInstance().inWhichCitiesByPlaceId(lastCity.getPlaceId());
                    } else {
                        cities = BusinessScopeUtil.getInstance().inWhichCitiesByPos(mMyLocationPoint.getLatLng());
                    }
                    if (!ListUtil.isEmpty(cities)) {
                        List<String> citiesCopy = cities;
                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                .setCancelable(true)
                                .setTitle(getString(R.string.P1_0_Add_W9))
                                .setMessage(getString(R.string.P1_0_Add_W10))
                                .setOkButton(getString(R.string.P1_0_Add_W12), view -> {
                                    // Switching takes the first matching city and reloads the map
                                    // for it without framing its area.
                                    String cityId = ListUtil.getFirst(citiesCopy);
                                    String cityName = BusinessScopeUtil.getInstance().getCityName(cityId);
                                    MainApplication.getApplication().setServiceCityInfo(new LocationInfo(cityName, cityId));
                                    onChangeCity(false);
                                })
                                .setCancelButton(getString(R.string.P1_0_Add_W11), null)
                                .build();
                        CommonDialog.show(getContext(), params);
                    } else {
                        // The position is in no service city, so the camera just returns to the
                        // user.
                        processClickMyLocation();
                    }
                }
            } else {
                processClickMyLocation();
            }
        }
    }

    private void processClickMyLocation() {
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        // With a pending order the walking start point is not reset to the user; any other case
        // sets it.
        boolean recommend = !(BikeManager.getInstance().getCurOrder() != null && OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status));
        if (mMyLocationPoint != null) {
            // The camera centres on the fix at zoom 16, then stations or bikes reload around the
            // fix itself, not the camera.
            llyMap.animateCamera(new LLYLatLng(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude), 16.0F);
            if (recommend) {
                mWalkStartPoint = mMyLocationPoint;
            }
            if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
                setLoadingIconStatus(true);
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> setLoadingIconStatus(false));//刷新站点
            } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE && mMyLocationPoint.getLatLng() != null) {
                requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, false);
            }
        } else {
            // No fix yet: location is requested again, and clearing the flag makes the next fix
            // zoom to 16.
            mHasSuccessfulPosition = false;
            MapLocationService.startLocation(getContext());
        }
        // Tapping my-location while riding resumes following mode.
        if (isBikeRiding()) {
            followingMode = true;
            actionByUser = false;
        }
        // Clears the ride-area flag so following mode may move the camera again.
        refreshRideArea = false;
    }

    @OnClick(R.id.btn_map_customer_service)
    public void onClickMapCustomerService() {
        // The {0} placeholder in the text is replaced with the phone number from app settings.
        String tel = getString(R.string.P1_0_W18).replace("{0}", AppSettings.getInstance().getAppSettings().tel);
        DialogUtil.showDialogOkCancel(getContext(), tel, getString(R.string.P1_0_W19), getString(R.string.P1_0_W20), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.callServiceTel(getContext());
            }
        });
    }

    @OnClick(R.id.btn_more_service)
    public void onClickMapMoreService() {
        BottomDialogFragment.instance().show(getSupportFragmentManager(), "BottomDialogFragment");
    }

    @OnClick(R.id.btn_ride_area)
    public void onClickMapRideArea() {
        onClickRideArea();
    }

    public void onClickRideArea() {
        // Nothing happens until a service city is chosen; processSelectCity shows the choose-city
        // dialog.
        if (processSelectCity()) return;
        mActionByClickRideArea = true;
        // The intro dialog shows only on the first use, recorded in shared preferences; its button
        // then draws the area.
        if (SharedPreferencesUtil.hasShowedRidingArea(getContext())) {
            refreshRideArea(true);
        } else {
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            RideAreaDialogFragment.showDialog(getSupportFragmentManager(), view -> refreshRideArea(true));
        }
    }

    private void refreshRideArea(boolean showRideArea) {
        LocationInfo city = MainApplication.getApplication().getServiceCityInfo();
        // With no service city the scopes are asked for with an empty place id.
        String placeId = city != null ? city.getPlaceId() : "";
        getRideArea(placeId)
                .subscribe(busScopeData -> {
                    if (busScopeData != null) {
                        // Following mode ends so the next location fix does not move the camera
                        // away from the area.
                        followingMode = false;
                        mRideAreaData = busScopeData;
                        // The ride-area button is shown only when the city has at least one area.
                        if (ListUtil.isEmpty(mRideAreaData.items)) {
                            mIVRideArea.setVisibility(View.GONE);
                        } else {
                            mIVRideArea.setVisibility(View.VISIBLE);
                        }
                        // Showing the area resets the fill state, so it is drawn filled and is
                        // cleared by the second zoom change after this.
                        if (showRideArea) {
                            mShouldEmptyFillColor = false;
                            isFillColorEmptied = false;
                            hideStationInfoMarker();
                        }
                        drawRideArea(showRideArea);
                    } else {
                        // Clears the ride-area flag on every failure path so following mode works
                        // again.
                        refreshRideArea = false;
                        mIVRideArea.setVisibility(View.GONE);
                    }
                }, error -> {
                    refreshRideArea = false;
                    mIVRideArea.setVisibility(View.GONE);
                });
    }

    // 从本地获取服务区域
    private Observable<BusinessScopesResponse.Data> getRideArea(String placeId) {
        // Scopes come from BusinessScopeUtil, already loaded locally, so the Observable emits at
        // once without a network call.
        List<BusinessScopesResponse.Data.ScopeItem> scopeItems = BusinessScopeUtil.getInstance().getAllScopes(placeId);
        BusinessScopesResponse.Data data = new BusinessScopesResponse.Data();
        data.count = scopeItems.size();
        data.items = scopeItems;
        return Observable.just(data);
    }

    private void drawRideArea(boolean showRideArea) {
        // No data: only the ride-area flag is cleared, and the map keeps what it has.
        if (mRideAreaData == null) {
            refreshRideArea = false;
            return;
        }
        // An empty city removes old outlines and returns the camera to the user at zoom 16.
        if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), 16.0F);
            }
            refreshRideArea = false;
            return;
        }
        clearRideArea();
        // Bounds start empty for each drawing, so the camera fits only the current city's areas.
        mRideAreaBoundsBuilder = new GLatLngBoundsBuilder();
        for (BusinessScopesResponse.Data.ScopeItem scopeItem : mRideAreaData.items) {
            LLYPolygon polygon = createRideAreaPolygon(scopeItem, showRideArea);
            if (polygon != null) {
                mRideAreaList.add(polygon);
            }
        }
        if (showRideArea) {
            // The area is framed with 80 dp of padding on each side.
            int padding = DimenUtil.dpToPx(this, 80);
            llyMap.moveCamera(mRideAreaBoundsBuilder, padding);
        }
    }

    private void clearRideArea() {
        if (mRideAreaList == null) return;
        // Polygons are hidden before the list is emptied, so they vanish from the map even though
        // they are not removed from it.
        for (LLYPolygon polygon : mRideAreaList) {
            polygon.setVisible(false);
        }
        mRideAreaList.clear();
        if (mRideAreaUseDottedLine) {
            for (LLYPolyline polyline : mRideAreaPolylineList) {
                polyline.setVisible(false);
            }
            mRideAreaPolylineList.clear();
        }
    }

    private LLYPolygon createRideAreaPolygon(BusinessScopesResponse.Data.ScopeItem scopeItem, boolean showRideArea) {
        if (llyMap == null) return null;
        if (scopeItem == null) return null;
        // An area with no points draws nothing and returns null, which drawRideArea skips.
        if (scopeItem.points == null || scopeItem.points.length == 0) return null;
        List<LLYLatLng> latLngList = new ArrayList<>();
        for (LLYLatLng latLng : scopeItem.points) {
            latLngList.add(latLng);
            mRideAreaBoundsBuilder.include(latLng);
        }
        // The outline is closed by repeating the first point, for example A, B, C becomes A, B, C,
        // A; the polygon receives the same closed list.
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(latLngList)) {
            latLngList.add(latLngList.get(0));
            LLYPolyline polyline = llyMap.addRideAreaUseDottedLine(latLngList);
            mRideAreaPolylineList.add(polyline);
        }
        return llyMap.addRideAreaPolygon(latLngList, mRideAreaUseDottedLine, showRideArea);
    }

    private void emptyRideAreaFillColor() {
        DebugLog.i("emptyRideAreaFillColor");
        // Runs only once per showing; refreshRideArea(true) resets isFillColorEmptied so a new
        // showing can clear it again.
        if (isFillColorEmptied) return;
        if (mRideAreaList == null) return;
        for (LLYPolygon eachPolygon : mRideAreaList) {
            eachPolygon.setFillColor(Color.TRANSPARENT);
        }
        isFillColorEmptied = true;
    }

    private boolean isOutOfRideArea() {
        // Any missing input returns false, so an unknown position or an area not yet drawn counts
        // as inside.
        if (mMyLocationPoint == null) return false;
        LLYLatLng latLng = mMyLocationPoint.getLatLng();
        if (latLng == null) return false;
        if (mRideAreaData == null) return false;
        if (ListUtil.isEmpty(mRideAreaData.items)) return false;
        if (ListUtil.isEmpty(mRideAreaList)) return false;
        // Inside any one polygon is enough: with two areas, a fix inside the second returns false;
        // a fix in neither returns true.
        for (LLYPolygon polygon : mRideAreaList) {
            if (polygon != null && polygon.contains(latLng)) {
                return false;
            }
        }
        return true;
    }

    private void initTopCheck() {
        // Tab changes come only through this listener; mTopCheckType starts as the bike tab.
        mRGTopCheck.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbCheckBike:
                    onCheckBike();
                    break;
                case R.id.rbCheckStation:
                    onCheckStation();
                    break;
                default:
                    break;
            }
        });
    }

    private void onCheckBike() {
        mTopCheckType = EnmTopCheckType.ENM_BIKE;
        // Bold text marks the selected tab. Ads hidden by the station tab are restored, the top
        // button follows btnMapTopVisibleWhenAtBike, and station markers are hidden before bikes
        // are shown.
        mRBBike.getPaint().setFakeBoldText(true);
        mRBStation.getPaint().setFakeBoldText(false);
        if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
            showHomeMarqueeAds();
        }
        if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
            showHomeTopAds();
        }
        if (btnMapTopVisibleWhenAtBike) {
            btnMapTop.setVisibility(View.VISIBLE);
        } else {
            btnMapTop.setVisibility(View.GONE);
        }
        hideStationInfoMarker();
        enableNearbyStationsVisible(false);
        enableNearbyBikeVisible(true);
        LLYLatLng latLng = llyMap.getCameraPositionTarget();
        if (latLng != null) {
            // skip the reload when the camera moved less than 500 m since the last bike request
            if (mPreBikePosition != null && LLYMapUtil.calculateLineDistance(latLng, mPreBikePosition) < 500) return;
            // The first switch always loads because no position is recorded; after that a camera
            // 300 m from the last load keeps the markers and 600 m reloads.
            requestBikesAroundMapCenter();
            mPreBikePosition = latLng;
        }
    }

    private void onCheckStation() {
        // The station tab hides the marquee, top ads and top button, swaps bike markers for
        // station markers, and reloads stations at the camera centre under the same 500 m rule as
        // the bike tab.
        mTopCheckType = EnmTopCheckType.ENM_STATION;
        mRBBike.getPaint().setFakeBoldText(false);
        mRBStation.getPaint().setFakeBoldText(true);
        hideHomeMarqueeAds();
        hideHomeTopAds();
        btnMapTop.setVisibility(View.GONE);
        enableNearbyBikeVisible(false);
        enableNearbyStationsVisible(true);
        LLYLatLng latLng = llyMap.getCameraPositionTarget();
        if (latLng != null) {
            // skip the reload when the camera moved less than 500 m since the last station request
            if (mPreStationPosition != null && LLYMapUtil.calculateLineDistance(latLng, mPreStationPosition) < 500) return;
            setLoadingIconStatus(true);
            requestGetBikeStations(true, latLng, false, () -> setLoadingIconStatus(false));
            mPreStationPosition = latLng;
        }
    }

    private void enableNearbyStationsVisible(boolean visible) {
        // Shows or hides the current station markers without changing the list.
        if (ListUtil.isEmpty(mBikeStationMarkers)) return;
        for (LLYBikeStationMarker item : mBikeStationMarkers) {
            item.setVisible(visible);
        }
    }

    private void processTabContentUI() {
        // Only hides the other tab's markers; it never makes any markers visible.
        if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            enableNearbyBikeVisible(false);
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            enableNearbyStationsVisible(false);
        }
    }

    private void startScanActivity() {
        // The bike code screen gets purpose 1 as an extra and returns with REQUEST_CODE_SCAN.
        Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
        intent.putExtra("bike_code_purpose", 1);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }

    public void startBluetoothActivity() {
        // Bluetooth unlock needs a chosen service city first.
        if (processSelectCity()) return;
        startActivity(new Intent(this, BluetoothShakeActivity.class));
    }

    @OnClick(R.id.rl_message)
    public void onClickMessage() {
        // Messages need an account; signed-out users go to sign-in with the drawer left as it is.
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            mDrawerLayout.closeDrawer(leftDrawer);
            startActivity(new Intent(this, MessageActivity.class));
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    private void initMyLocation() {
        // No request is made when a point exists whose address is empty, or when
        // checkLocationPermission reports no permission; onRequestPermissionsResult retries after
        // a grant.
        boolean shouldRequestMyLocation = true;
        if (mMyLocationPoint != null && TextUtils.isEmpty(mMyLocationPoint.getAddress())) {
            shouldRequestMyLocation = false;
        } else if (!checkLocationPermission()) {
            shouldRequestMyLocation = false;
        }
        if (shouldRequestMyLocation) {
            MapLocationService.startLocation(getContext());
        }
    }

    private void setUpMap() {
        // Everything that needs the map starts here: the field, the map util and the sensor helper
        // are set first, the camera is placed, and the listeners are registered last.
        mMapView.getMapAsync(llyMap -> {
            this.llyMap = llyMap;
            llyMapUtil = new GMapUtil();
            mSensorHelper = new AMapSensorEventHelper(MainActivity.this);
            mSensorHelper.registerSensorListener();
            // A fix already received goes to zoom 16; otherwise the last known city is shown at
            // city zoom and that zoom is recorded so the next camera stop does not count as a zoom
            // change.
            if (mMyLocationPoint != null) {
                DebugLog.e("已有定位信息");
                llyMap.animateCamera(mMyLocationPoint.getLatLng(), 16.0F);
            } else {
                LocationInfo lastCity = MainApplication.getApplication().getLastCityInfo();
                if (lastCity != null) {
                    DebugLog.e("-------------------------- animate to city position");
                    llyMap.moveCamera(new LLYLatLng(lastCity.getLatitude(), lastCity.getLongitude()), AppConstants.CITY_MAP_ZOOM);
                    mCurrentZoomLevel = AppConstants.CITY_MAP_ZOOM;
                    llyMap.visibleRegion();
                }
            }
            llyMap.setOnCameraChangeListener(mAMapEventListener);
            llyMap.setOnMapClickListener(mAMapEventListener);
            llyMap.setOnMarkerClickListener(mAMapEventListener);
            llyMap.setOnMarkerDragListener(mAMapEventListener);
            llyMap.setInfoWindowAdapter(mAMapEventListener);
            llyMap.setOnInfoWindowClickListener(mAMapEventListener);
        });
    }

    /**
     * Returns null until setUpMap's callback has run.
     */
    public LLYMap getMap() {
        return llyMap;
    }

    private void bindJPush() {
        // Uses the cached user id when present; otherwise user info is fetched and its id used.
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        String userId = "";
        if (userInfo != null) {
            userId = userInfo.id;
        }
        if (TextUtils.isEmpty(userId)) {
            ApiClient.getUserInfo().subscribe(getUserInfoResponse -> {
                MainApplication.getApplication().setJPushMember(null, getUserInfoResponse.data.id);
            }, new ErrorCodeAction(getContext()));
        } else {
            MainApplication.getApplication().setJPushMember(null, userId);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_LOCATION: {
                // Only the first result is checked; a grant starts location again through
                // initMyLocation.
                if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initMyLocation();
                }
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Map holders resume before the sensor and receiver start again.
        mMapViewController.onResume();
        mMapView.onResume();
        if (null != mSensorHelper) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);//定位雷达小图标
        }
        registerNetWorkChanagedListener();
        // The pending run is removed before posting again so a resumed warning never runs two
        // frame chains.
        if (isShowingOutOfArea && mOutOfRideAreaHandler != null) {
            mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
            mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume: the receiver, the sensor and the map holders stop.
        unregisterReceiver(netWorkChangedReceiver);
        if (null != mSensorHelper) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
        mMapViewController.onPause();
        mMapView.onPause();

        // Station polling stops here and is not restarted by onResume; it resumes when
        // refreshBikeStations next posts it, and the cleared location makes that first run reload
        // at once.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (mOutOfRideAreaHandler != null) {
            mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both map holders save their own state into the same bundle.
        mMapViewController.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewController.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        DebugLog.d("onDestroy...");
        // The static reference is cleared first so getInstance stops returning this activity while
        // it is torn down.
        MainActivity.instance = null;
        SDKEventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        mHasSuccessfulPosition = false;//地图初始化数据
        // Stops the frame chain, which would otherwise keep re-posting after the screen is gone.
        if (mOutOfRideAreaHandler != null) {
            mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        }
        mMapViewController.onDestroy();
        mMapView.onDestroy();
        mTopUseBikeView.onDestroy();
        // Ad controllers that were never created are null and are skipped.
        BikeManager.getInstance().onDestory();
        destroyAdsControllers(homeTopAdsViewController,
                homeMiddleAdsViewController,
                personalTopAdsViewController,
                personalBottomAdsViewController);
        super.onDestroy();
    }

    public void onEvent(BillRulesChanagedEvent event) {
        // New bill rules re-run the whole refresh chain.
        refresh();
    }

    public void onEvent(SignedInEvent event) {
        // A successful sign-in drops any bike selection and its route, then runs refresh(); push
        // binding and the analytics profile run in every case.
        isUserSign = event.signInResponseData.isUserSignedIn();
        if (isUserSign) {
            BikeManager.getInstance().refresh(null, null);
            clearWalkRouteOverlay();
            refresh();
        }
        bindJPush();
        MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
    }

    public void onEvent(SignedOutEvent event) {
        //1.改变UI
        MainApplication.getApplication().clearSession();
        MobclickAgent.onProfileSignOff();
        resetUI();

        BikeManager.getInstance().refresh(null, null);
        mTopUseBikeView.reset();

        // Passing null order and bike hides ordered views, shows nearby bikes, hides the hang tag
        // and stops station polling.
        refreshOrderAndBikeDisplay(null, null);
        refreshQrLockHangTag(null, null);
        refreshBikeStations(null, null);

        refreshUserInfoDisplay(null);

        MapLocationService.stopUploadTrack(MainApplication.getApplication());

        dismisLoading();

        // A passive sign-out, such as a forced one from elsewhere, brings this screen back and
        // closes the screens stacked above it.
        if (event.bPassive) {//被动登出  比如其他设备强制登出
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Following and user-pan state are reset and the out-of-area warning is hidden, since
        // there is no ride any more.
        followingMode = false;
        actionByUser = false;
        hideOutOfAreaInfoWindow();
    }

    private void hideOutOfAreaInfoWindow() {
        hideOutOfAreaAnimation();
    }

    private void showOutOfAreaAnimation(LLYLatLng location) {
        // Already showing: repeated fixes outside the area change nothing, not even the marker
        // position.
        if (isShowingOutOfArea) return;
        if (mOutOfRideAreaMarker == null) {
            // The marker is created once and reused, moved to the latest position each time the
            // warning starts.
            mOutOfRideAreaMarker = llyMap.addOutOfAreaMarker(location);
        }
        mOutOfRideAreaMarker.setPosition(location);
        mOutOfRideAreaMarker.setVisible(true);

        if (mOutOfRideAreaHandler == null) {
            mOutOfRideAreaHandler = new Handler();
        }
        if (mOutOfRideAreaIconList == null) {
            // Frames 0, 1, 2, 1, 0 make the animation swing forward and back.
            mOutOfRideAreaIconList = new ArrayList<>();
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area0));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area1));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area2));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area1));
            mOutOfRideAreaIconList.add(BitmapFactory.decodeResource(getResources(), R.drawable.out_of_ride_area0));
        }
        if (mRefreshOutOfRideAreaRunnable == null) {
            // The runnable re-posts itself every OUT_OF_AREA_REFRESH_DELAY ms. The chain ends only
            // through removeCallbacks in hideOutOfAreaAnimation or when the marker is null at run
            // time; onPause stops it and onResume restarts it while the warning shows.
            mRefreshOutOfRideAreaRunnable = () -> {
                // A marker that became null ends the chain, because nothing is re-posted.
                if (mOutOfRideAreaMarker != null) {
                    mOutOfRideAreaMarker.setIcon(mOutOfRideAreaIconList.get(mOutOfRideAreaIconIndex));
                    // Pre-increment then modulo moves to the next frame and wraps: index 3 goes to
                    // 4, index 4 goes to 0.
                    mOutOfRideAreaIconIndex = ++mOutOfRideAreaIconIndex % mOutOfRideAreaIconList.size();
                    mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
                }
            };
        }
        // Removing first keeps exactly one chain running even if a run is already queued.
        mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        mOutOfRideAreaHandler.postDelayed(mRefreshOutOfRideAreaRunnable, OUT_OF_AREA_REFRESH_DELAY);
        isShowingOutOfArea = true;
    }

    private void hideOutOfAreaAnimation() {
        // Only acts while the warning shows, so calling it on every fix costs nothing.
        if (!isShowingOutOfArea) return;
        if (mOutOfRideAreaMarker != null) {
            mOutOfRideAreaMarker.setVisible(false);
        }
        if (mOutOfRideAreaHandler != null) {
            mOutOfRideAreaHandler.removeCallbacks(mRefreshOutOfRideAreaRunnable);
        }
        isShowingOutOfArea = false;
    }

    /**
     * 用户信息更新后刷新界面和当前订单
     *
     * @param userInfo
     */
    public void onEvent(UserInfoUpdatedEvent userInfo) {
        // The drawer and buttons are redrawn first; the server is then asked for the user's
        // confirmed or pending orders.
        refreshUserInfoDisplay(userInfo.userInfo);
        //重置有车、无车的按钮状态
        setUnlockButtonVisibilityByState();
        FilterOrder body = new FilterOrder();
        body.status = new OrderStatus[]{
                OrderStatus.Confirmed, OrderStatus.Pending};
        if (null != userInfo.userInfo) {
            // Only the first returned order is checked; a confirmed or pending one reloads that
            // order and bike, and otherwise updateTopView resets the screen to no ride.
            ApiClient.requestGetOrder(this, body).subscribe(response -> {
                if (!ListUtil.isEmpty(response.data.items) &&
                        (response.data.items.get(0).status == OrderStatus.Confirmed ||
                                response.data.items.get(0).status == OrderStatus.Pending)) {
                    requestOrderAndBike(String.valueOf(response.data.items.get(0).id));
                } else {
                    updateTopView();
                }
            }, new ErrorCodeAction(this));
        } else {
            // No user info means no order lookup, only the reset.
            updateTopView();
        }
    }

    private void updateTopView() {
        // Nearby bikes are shown again and the buttons are recomputed from BikeManager's order and
        // bike.
        mNearbyBikeVisible = true;
        setUnlockButtonVisibilityByState();
        if (BikeManager.getInstance().hasCurOrderComplete(0)) { //TODO: 要不要每次都使用当前Order，Bike来进行刷新
            refreshOrderAndBikeDisplay(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike());

        } else {
            // Without a completed order only the current bike is kept and the order dropped.
            BikeManager.getInstance().refresh(null, BikeManager.getInstance().getCurBike());
        }
        // Track upload stops, station polling is recomputed and the top panel reset; following
        // mode stays on only while riding.
        MapLocationService.stopUploadTrack(MainApplication.getApplication());
        refreshBikeStations(BikeManager.getInstance().getCurOrder(),
                BikeManager.getInstance().getCurBike());
        mTopUseBikeView.reset();
        followingMode = isBikeRiding();
        if (!isBikeRiding()) {
            hideOutOfAreaInfoWindow();
        }
    }

    /**
     * 订阅订单 刷新数据
     *
     * @param event
     */
    public void onEvent(OrderStateEvent event) {
        // Completed orders open the finish screen after 500 ms and end following; any other state
        // starts the panel and follows if riding.
        Order.Item order = event.order;
        Bike bike = event.bike;
        DebugLog.e("status=" + event.order.status);

        if (event.order.status == OrderStatus.Completed) {
            //=>进入还车完成页面
            mTopUseBikeView.reset();
            mTopUseBikeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mTopUseBikeView.bikeikeFinishDialogIsShowing()) {
                        DebugLog.e("跳转到骑行结束界面");
                    }
                    BikeFinishActivity.launchForm(MainActivity.this, event.order.id + "");
                }
            }, 500);
            followingMode = false;
        } else {
            mTopUseBikeView.startBike();
            followingMode = isBikeRiding();
            actionByUser = false;
            topUseBikeViewClosed = false;
        }
        // The out-of-area warning belongs only to a confirmed order, so it is hidden for every
        // other state.
        if (event.order.status != OrderStatus.Confirmed) {
            hideOutOfAreaInfoWindow();
        }

        // Every view that depends on the order is refreshed from the event's order and bike, not
        // from BikeManager.
        refreshOrderAndBikeDisplay(order, bike);
        setUnlockButtonVisibilityByState(order, bike);
        refreshHomeMiddleAds(order);
        refreshQrLockHangTag(order, bike);
        refreshBikeStations(order, bike);
    }

    public void onEvent(OrderPushEvent event) {
        // Pushes for an order other than the current one, or arriving with no current order, are
        // ignored.
        OrderPush.Data orderPushData = event.getOrderPushData();
        DebugLog.v("OrderStateEvent received:\norder id: " + orderPushData.id
                + ", status = " + orderPushData.status);
        // The push id is parsed with -1 as the fallback, and the result is compared with the
        // current order's id.
        if (BikeManager.getInstance().getCurOrder() == null
                || BikeManager.getInstance().getCurOrder().id !=
                NumericUtil.parseIntFromString(orderPushData.id, -1)) {
        } else {
            // A confirmed push follows the user if riding; other states end following, then the
            // order and bike are reloaded.
            if (orderPushData.status == OrderStatus.Confirmed) {
                followingMode = isBikeRiding();
                actionByUser = false;
            } else {
                followingMode = false;
            }
            requestOrderAndBike(orderPushData.id);
        }
    }

    /**
     * 定位变化
     *
     * @param locationEvent
     */
    public void onEvent(LocationChangedEvent locationEvent) {
        // A zero latitude or longitude is treated as no fix and the event is dropped.
        if (0D != locationEvent.latitude && 0D != locationEvent.longitude) {
            LLYLatLng latLng = new LLYLatLng(locationEvent.latitude, locationEvent.longitude);
            //监听我的位置，保存到内存中：
            if (mMyLocationPoint == null) {
                mMyLocationPoint = LatLngAddress.newInstance(latLng,
                        latLng.getAddress(),
                        getString(R.string.mylocation));
            } else {
                // The same LatLngAddress object is updated in place, so mWalkStartPoint, when it
                // points at it, moves with the user.
                mMyLocationPoint.setLatLng(latLng);
            }
            // Before the map is ready only the point is stored; markers and camera wait for later
            // fixes.
            if (llyMap == null) {
                return;
            }
            configMyLocationCircle(latLng, locationEvent.accuracy);
            configMyLocationMarker(latLng);
            configRidingMarkerTips(latLng);
            configAddress(latLng);

            mSensorHelper.setCurrentMarker(mMyLocationMarker);//定位雷达小图标

            // Following moves the camera to each fix at zoom 17, except while a ride-area refresh
            // is showing the area.
            if (followingMode && !refreshRideArea) {//如果是跟随模式，则视角移到当前位置
                llyMap.animateCamera(latLng, 17f);
            }
            /**
             * 没有步行路线时：起点设置为我的位置
             */
            boolean InitWalkRouteArgument = walkRouteOverlay == null
                    && (mWalkStartPoint == null
                    || getString(R.string.mylocation).equals(mWalkStartPoint.getName()));
            // With no route drawn, the start point tracks the user while it is unset or still
            // named as my location, so a geocoded start from a drag is kept.
            if (InitWalkRouteArgument) {
                mWalkStartPoint = mMyLocationPoint;
            }
            // The first fix after startup or after a failed my-location tap zooms to 16 once.
            if (!mHasSuccessfulPosition) {//第一次定位，缩放地图刻度到16
                mHasSuccessfulPosition = true;
                llyMap.animateCamera(latLng, 16F);
            }
        }
    }

    public void onEvent(OnCancelVersionUpdateEvent event) {
        // Pop ads wait until the version dialog is dismissed, since refreshAdsDisplay skips them
        // while a new version exists.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) {
            showHomePopAdsIfNecessary();
        }
    }

    public void onEvent(RefreshRideAreaEvent event) {
        // The flag is set before drawing so location fixes do not move the camera while the area
        // is framed.
        refreshRideArea = true;
        refreshRideArea(event.showAllArea);
    }

    private void requestOrderAndBike(String orderid) {
        showLoadingDialog(getContext());
        // Locked or missing bikes stop track upload; order display updates follow through
        // BikeManager and the events above.
        BikeManager.getInstance().requestOrderAndBike(orderid)
                .subscribe(new Action1<Pair<Bike, Order.Item>>() {
                    @Override
                    public void call(Pair<Bike, Order.Item> bikeItemPair) {
                        dismisLoading();
                        if (null == bikeItemPair.first || bikeItemPair.first.isLocked) {
                            MapLocationService.stopUploadTrack(MainApplication.getApplication());
                        }
                    }
                }, errorAction);
    }

    /**
     * The drawer and buttons are first reset to the signed-out look, then filled in for a
     * signed-in user with loaded info.
     */
    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        resetUI();
        tvSeasonTick.setText(R.string.P2_0_Add_W1);
        if (LoginLibrary.getInstance().isUserSignedIn() && userInfo != null) {
            tvSeasonCountDown.setText("");
            ImageLoader.displayImage(avatar, userInfo.getPortraitUrl());
            leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
            leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.GONE);
            TextView tvNickName = (TextView) leftDrawer.findViewById(R.id.tv_nickname);
            tvNickName.setVisibility(View.VISIBLE);
            tvNickName.setText(userInfo.getNickName());

            btnMapTop.setVisibility(View.GONE);
            btnMapTopVisibleWhenAtBike = false;

            // The account is checked quietly, with false as the third argument, only to choose the
            // hang tag and top button; the click interceptor below checks again with true.
            final ErrorCodeAction.WorkableType btnMapTopHangTagType =
                    ErrorCodeAction.preconditionAccount(this,
                            userInfo, false,
                            ErrorCodeAction.WorkType.USEBIKE);

            // Each account state picks a ViewSwitcher child: child 0 shows the unlock-help hang
            // tag and child 1 the top button, which opens the deposit or the top-up screen.
            if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.FROZENFOREGIFT) {
                viewSwitcherBtnMapTop.setDisplayedChild(0);
                btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                btnMapTopHangTag.setOnClickListener(v -> {
                    HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null);
                });
            } else if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.PAYFOREGIFT) {
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                // The top button shows at once only on the bike tab; btnMapTopVisibleWhenAtBike
                // brings it back when that tab is chosen later.
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }

                btnMapTopVisibleWhenAtBike = true;

                btnMapTop.setText(R.string.P1_0_5_W1);
                btnMapTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CashDepositRechargeActivity.launchFrom(v.getContext());
                    }
                });
            } else if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.GOODHEALTH) {
                viewSwitcherBtnMapTop.setDisplayedChild(0);
                btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                btnMapTopHangTag.setOnClickListener(v -> {
                    HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES).show(getSupportFragmentManager(), null);
                });
                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
            } else if (btnMapTopHangTagType == ErrorCodeAction.WorkableType.RECHARGEDEPOSIT) {
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }
                btnMapTopVisibleWhenAtBike = true;


                btnMapTop.setText(R.string.P1_0_6_W1);
                btnMapTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiandouRechargeActivity.launchFrom(v.getContext());
                    }
                });
            }

            // 账户状态不正常时拦截开锁按钮的点击
            InterceptOnClickListener.Interceptor interceptor = view -> ErrorCodeAction.WorkableType.GOODHEALTH !=
                    ErrorCodeAction.preconditionAccount(MainActivity.this, userInfo,
                            true, ErrorCodeAction.WorkType.USEBIKE);
            // This interceptor replaces any set in the branches above, for every account state;
            // each click re-checks the account and blocks the unlock unless it is in good health.
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);

            // 设置联豆
            double liandou = userInfo.depositAccount.availableAmount;
            // The balance shows the currency symbol from app settings, a space and the amount as
            // formatted by NumericUtil.doubleRemovedTrailZero.
            String symbol = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
            String value = symbol + " " + NumericUtil.doubleRemovedTrailZero(liandou);

            myLiandou.setText(value);
        } else {
            // Signed-out users, or users whose info has not loaded, keep the reset look from
            // resetUI.
            tvSeasonCountDown.setText("");
        }
    }

    private void resetUI() {
        resetDrawer();

        resetMapButtons();
    }

    private void resetDrawer() {
        // The sign-in prompt shows, the nickname and message badge hide, status rows hide, and the
        // avatar and balance are cleared.
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.VISIBLE);
        ((TextView) leftDrawer.findViewById(R.id.not_login_intro)).setText(R.string.P2_0_W11);
        leftDrawer.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.messagebadge).setVisibility(View.GONE);

        ViewUtil.hideAllChildrenViews(userStatusContainer);

        ImageLoader.displayImage(avatar, null);
        myLiandou.setText("");
    }

    /**
     * Reset map top button, hang tag and unlock buttons.
     */
    private void resetMapButtons() {
        // Child 0 shows the hang tag, which here opens the general usage help.
        viewSwitcherBtnMapTop.setDisplayedChild(0);

        // Hang tag opens the usage help.
        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_shiyongshuoming);
        btnMapTopHangTag.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // 首页提示引导图
                        HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES)
                                .show(getSupportFragmentManager(), null);
                    }
                });

        btnMapTop.setVisibility(View.GONE);
        btnMapTopVisibleWhenAtBike = false;
        // The top button is hidden and its signed-out text restored.
        btnMapTop.setText(R.string.map_btn_top_unlogin);

        // Reset unlock buttons; clicks go to sign in.
        mLockButtonController.setState(3);

        // Returning true stops the click from reaching onRealClick; both unlock buttons now lead
        // to sign-in.
        InterceptOnClickListener.Interceptor mIntercept = v -> {
            LoginLibrary.getInstance().goSignIn();
            return true;
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(mIntercept);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(mIntercept);
    }

    /**
     * Refreshes the map display for the current order and bike.
     *
     * @param item The current order. <i>null</i> if no order requested.
     * @param bike The current bike. <i>null</i> if no bike request.
     */
    private void refreshOrderAndBikeDisplay(@Nullable Order.Item item, @Nullable Bike bike) {
        // Nearby bike display.
        boolean nearbyBikeVisible = item == null
                || OrderStatus.Cancelled.equals(item.status)
                || OrderStatus.Completed.equals(item.status);
        // Trace for a pending order: nearby bikes hidden, ordered bike shown and focused, start
        // marker visible but fixed, refresh button hidden. A confirmed order with a kind 1 bike:
        // nearby and ordered bikes hidden, start marker hidden and the billing-error menu item
        // shown.
        mNearbyBikeVisible = nearbyBikeVisible;

        // Ordered bike display.
        boolean orderedBikeVisible = item != null && OrderStatus.Pending.equals(item.status);
        // With no order a known bike is still focused, so a bike held without an order gets its
        // route and panel again.
        boolean focusOrderedBike = orderedBikeVisible;
        // Requested a random bike.
        if (item == null) focusOrderedBike = bike != null;

        // Start point display.
        boolean walkStartVisible = item == null
                || !OrderStatus.Confirmed.equals(item.status);
        // The start marker can be dragged only when there is no order, or the order is neither
        // confirmed nor pending.
        boolean walkStartDraggable = item == null
                || (!OrderStatus.Confirmed.equals(item.status)
                && !OrderStatus.Pending.equals(item.status));

        // The refresh button hides during a pending or confirmed order and shows otherwise.
        boolean showSyncIv = !(item != null
                && (OrderStatus.Pending.equals(item.status)
                || OrderStatus.Confirmed.equals(item.status)));

        // Kind 1 marks the bikes for which the billing-error item is offered during a ride.
        boolean showAdjustAmount = item != null && OrderStatus.Confirmed.equals(item.status) && bike != null && 1 == bike.kind;

        // Nearby markers follow the same rule as mNearbyBikeVisible.
        for (LLYBikeMarker bikeMarker : mBikeMarkers) {
            bikeMarker.setVisible(nearbyBikeVisible);
        }

        // Nearby bike data request.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            // Hidden-then-visible bikes are reloaded only when a camera stop or failure marked
            // them stale.
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        // Ordered bike not show when ordered 'completed' or 'canceled'.
        if (bike != null) {
            // The ordered marker is created once and moved and re-iconed after that; it shows only
            // for a pending order.
            configOrderedBikeMarker(bike);
            mOrderedBikeMarker.setVisible(orderedBikeVisible);

            // Show info window if the bike has a photo.
            if (!TextUtils.isEmpty(bike.photoUrl)) {
                // The bike's photo, when it has one, is shown in the info window at once.
                mOrderedBikeMarker.showInfoWindow();
            } else {
                mOrderedBikeMarker.hideInfoWindow();
            }
        } else if (mOrderedBikeMarker != null) {
            // With no bike, the ordered marker is hidden if it exists.
            mOrderedBikeMarker.setVisible(false);
            mOrderedBikeMarker.hideInfoWindow();
        }

        // Any old route is removed before the focus below may draw a new one.
        clearWalkRouteOverlay();

        // Focus the ordered bike marker as if it was clicked.
        if (focusOrderedBike && mOrderedBikeMarker != null) {
            // Calls the marker click handler directly; onBikeMarkerClicked always processes the
            // ordered marker, so a new route and panel follow.
            mAMapEventListener.onMarkerClick(mOrderedBikeMarker);
        }

        // Start point marker display.
        if (mWalkStartMarker != null) {
            // Only an existing start marker is updated; configWalkStartMarker creates it.
            mWalkStartMarker.setVisible(walkStartVisible);
            mWalkStartMarker.setDraggable(walkStartDraggable);
        }

        // INVISIBLE rather than GONE keeps the refresh button's space in the layout.
        mapRefreshContainer.setVisibility(showSyncIv ? View.VISIBLE : View.INVISIBLE);

        if (showAdjustAmount) {
            mMenuPopView.showMoneyIncorrectButton();
        } else {
            mMenuPopView.hideMoneyIncorrectButton();
        }
    }

    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
    }

    /**
     * Unlock button show logic. Depending on
     * {@link BikeManager order & bike data}.
     *
     * @param item Current order.
     * @param bike Current bike.
     */
    private void setUnlockButtonVisibilityByState(Order.Item item, Bike bike) {
        // Three cases: no order, an order without a bike, or an order with a bike. Without an
        // order kind 2 picks state 2, any other bike state 1 and no bike state 3; clicks are
        // blocked unless the account is in good health.
        if (item == null) { // Order 不存在.
            if (searchView != null) {
                searchView.setVisibility(View.VISIBLE);
            }
            if (bike != null) {
                boolean btBike = 2 == bike.kind;
                mLockButtonController.setState(btBike ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }

            // Intercept the click when the account may not use a bike.
            InterceptOnClickListener.Interceptor mIntercept = v -> {
                // The account is checked at click time with messages on, so a change in account
                // state after this call still counts.
                boolean preconditionError = ErrorCodeAction.preconditionAccount(this,
                        MainApplication.getApplication().getUserInfo(),
                        true,
                        ErrorCodeAction.WorkType.USEBIKE) != ErrorCodeAction.WorkableType.GOODHEALTH;
                return preconditionError;
            };
            mLockButtonController.getOnUnlockBtClickListener().setInterceptor(mIntercept);
            mLockButtonController.getOnUnlockQrClickListener().setInterceptor(mIntercept);

            // Hides the other tab's markers and shows the service city, or the select prompt when
            // none is chosen.
            processTabContentUI();
            LocationInfo location = MainApplication.getApplication().getServiceCityInfo();
            if (location != null)
                setAddressUI(EnmAddressShowType.CITY, location.getCity());
            else
                setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
        } else if (bike == null) { // Order exists but bike is missing.
            // An order without its bike shows state 3 and keeps the previous interceptors.
            mLockButtonController.setState(3);
            processTabContentUI();
        } else {
            // Search is hidden while an order has a bike, matching the search button's refusal
            // during an order.
            if (searchView != null) {
                searchView.setVisibility(View.GONE);
            }

            boolean btBike = 2 == bike.kind;
            // For a confirmed order a temp-parked bike does not upload its track and a riding bike
            // does, keyed by the order's bike code.
            if (OrderStatus.Confirmed.equals(item.status)) {
                // Track upload depends on whether the bike is temp parking or not.
                if (BikeManager.getInstance().isBikeTempParking(bike.code)) {
                    // No need upload.
                    MapLocationService.stopUploadTrack(getContext());
                } else {
                    // Start upload to server.
                    MapLocationService.startUploadTrack(getContext(), item.bikeCode);
                }

                // Kind 2 bikes get two states. Temp-parked (state 9): the bluetooth button ends
                // the ride and the QR button resumes riding. Riding (state 8): the bluetooth
                // button temp-parks and the QR button looks for a station to end the ride.
                if (btBike) {
                    if (BikeManager.getInstance().isBikeTempParking(bike.code)) {
                        // On riding. on temp parking. It's locked now, need to unlock.
                        mLockButtonController.setState(9);
                        // Returning true means the dialog shown here replaces the normal unlock
                        // action.
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                            processParking(item, bike);
                            return true;
                        });
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                            processGoOnRiding(item, bike);
                            return true;
                        });
                    } else {
                        // On riding. riding. It's unlocked now, need to lock.
                        mLockButtonController.setState(8);
                        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(v -> {
                            processTempParking(item, bike);
                            return true;
                        });
                        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(v -> {
                            processFinishBike(item, bike, false);
                            return true;
                        });
                    }
                } else {
                    // On riding. It's unlocked.
                    mLockButtonController.setState(0);
                }
            } else {
                // Order not confirmed.
                mLockButtonController.setState(btBike ? 2 : 1);
                // A pending order shows the unlock buttons for the bike's kind, stops the track
                // upload and hides the other tab's markers.
                MapLocationService.stopUploadTrack(getContext());
                processTabContentUI();
            }
        }
    }

    /**
     * Sends the lock command for a bluetooth bike and opens the finish screen on success.
     */
    private void lockBluetoothBike(@NonNull final Order.Item order, @NonNull final Bike bike, boolean isForced) {
        // State 6 is shown while the command runs; a failure sets state 4.
        showLoadingDialog(getContext());
        mLockButtonController.setState(6);

        BikeCommand cmd = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.getBillingCode())
                .isForced(isForced)
                .build();
        ApiClient.requestPostBikeCommand(cmd).subscribe(new Action1<BikeCommandResponse>() {
            @Override
            public void call(BikeCommandResponse bikeCommandResponse) {
                dismisLoading();

                // The finish screen gets the order id as a string.
                BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();

                mLockButtonController.setState(4);

                // Client errors get a non-cancelable dialog; service code 4701 offers two retries,
                // and anything else shows the error text.
                if (throwable instanceof ClientThrowable) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setTitle(getString(R.string.P1_2_3_W12))
                            .setMessage(getString(R.string.P1_2_3_W13))
                            .setOkButton(getString(R.string.P1_0_3_W36), null)
                            .build();
                    CommonDialog.show(getContext(), params);
                } else if (throwable instanceof ServiceThrowable && 4701 == ((ServiceThrowable) throwable).getCode()) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(true)
                            .setShowClose(true)
                            .setTitle(getString(R.string.P1_15_W13))
                            .setMessage(throwable.getMessage())
                            .setCancelButton(R.string.P1_15_W15, new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    // This button repeats the lock with isForced set to true.
                                    lockBluetoothBike(order, bike, true);
                                }
                            })
                            .setOkButton(getString(R.string.P1_15_W16), new View.OnClickListener() {
                                @Override public void onClick(View v) {
                                    // This button repeats a normal lock, at once when wifi is on,
                                    // or after a help dialog asking to turn wifi on.
                                    if (NetworkUtil.isWifiEnabled(getContext())) {
                                        ToastUtil.showToast(R.string.P1_15_W18);
                                        lockBluetoothBike(order, bike, false);
                                    } else {
                                        HelpLockBtAfterOpenWifiDialogFragment
                                                .showDialog1(getSupportFragmentManager(),
                                                        R.layout.dialog_unlock_qr_help,
                                                        getString(R.string.P1_15_W19),
                                                        new View.OnClickListener() {
                                                            @Override public void onClick(View v) {
                                                                lockBluetoothBike(order, bike, false);
                                                            }
                                                        });
                                    }
                                }
                            })
                            .build();
                    CommonDialog.show(getContext(), params);
                } else {
                    ToastUtil.showToast(throwable.getMessage());
                }
            }
        });
    }

    /*
     * Bike controller.
     */

    /**
     * Goto {@link ReportFailureActivity}, or to sign in when the user is not signed in.
     * The bike code of the riding bike is passed when the current order is confirmed.
     */
    private void goReportFailureActivity() {
        // Signed-out users go to sign-in and no report screen opens.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }

        String bikeCode = null;
        boolean showCanBilling = false;
        // The bike code is passed only for a confirmed order, with show_can_billing set to true;
        // otherwise the code extra is null and the flag false.
        if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
            bikeCode = BikeManager.getInstance().getCurBike().code;
            showCanBilling = true;
        }
        Intent intent = new Intent(getContext(), ReportFailureActivity.class);
        intent.putExtra("bike_code", bikeCode);
        intent.putExtra("show_can_billing", showCanBilling);
        startActivity(intent);
    }

    private void setLoadingIconStatus(boolean isLoading) {
        if (isLoading) {
            if (rotate == null)
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0.0F, 360.0F).
                        setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            // The animator repeats without end until end() is called, which jumps it to its final
            // 360-degree value, matching the start.
            rotate.setStartDelay(0);
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.start();
        } else {
            if (rotate != null)
                rotate.end();
        }
    }

    /**
     * Ordered bike marker.
     */
    private void configOrderedBikeMarker(@NonNull Bike bike) {
        // An existing marker is moved, given the bluetooth or normal icon by kind (kind 2 is
        // bluetooth) and handed the new bike; otherwise one is created like a nearby marker.
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LLYLatLng(bike.latitude, bike.longitude));
            mOrderedBikeMarker.setIcon(BitmapFactory.decodeResource(getResources(),
                    2 == bike.kind
                            ? R.drawable.map_marker_bike_bluetooth
                            : R.drawable.map_marker_bike_normal));
            mOrderedBikeMarker.setObject(bike);
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }

    private void configWalkStartMarker(boolean isVisible) {
        // Without a fix or a start point nothing is drawn; the log explains which is missing.
        if (mMyLocationPoint == null) {
            DebugLog.w("定位不成功.");
            return;
        }
        if (mWalkStartPoint == null) {
            DebugLog.w("出发点未初始化.");
            return;
        }

        LLYLatLng walkStartLatLng = mWalkStartPoint.getLatLng();
        if (mWalkStartMarker != null) {
            // Re-showing the marker always makes it non-draggable; refreshOrderAndBikeDisplay
            // decides dragging again later.
            mWalkStartMarker.setPosition(walkStartLatLng);
            mWalkStartMarker.setVisible(isVisible);
            mWalkStartMarker.setDraggable(false);
        } else {
            mWalkStartMarker = llyMap.addWalkStartMarker(walkStartLatLng);
            mWalkStartMarker.setVisible(isVisible);
        }
    }

    private void configMyLocationCircle(LLYLatLng latLng, double accuracy) {
        // The circle radius follows the fix accuracy value from the event.
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(latLng);
            mMyLocationCircle.setRadius(accuracy);
        } else {
            mMyLocationCircle = llyMap.addMyLocationCircle(latLng, accuracy);
        }
    }

    private void configMyLocationMarker(LLYLatLng latLng) {
        if (mMyLocationMarker != null) {
            // One marker is created on the first fix and moved after that; the sensor helper turns
            // it.
            mMyLocationMarker.setPosition(latLng);
        } else {
            mMyLocationMarker = llyMap.addMyLocationMarker(latLng);
        }
    }

    /*
     * Map markers displaying actions.
     */

    private void configRidingMarkerTips(LLYLatLng latLng) {
        // The warning shows only for a confirmed ride on a kind 2 bike whose fix lies outside
        // every drawn area; every other case hides it.
        if (latLng == null) {
            return;
        }

        if (mMyLocationMarker == null) {
            return;
        }

        if (!isBtBikeRiding()) {
            hideOutOfAreaInfoWindow();
            return;
        }

        if (!isBikeRiding()) {
            hideOutOfAreaInfoWindow();
            return;
        }

        if (!isOutOfRideArea()) {
            hideOutOfAreaInfoWindow();
            return;
        }

        showOutOfAreaAnimation(latLng);
    }

    /**
     * Display the station info while click a specific bike station marker.
     */
    private void showStationInfoMarker(LLYMarker llyBikeStationMarker) {
        // check
        if (llyBikeStationMarker == null) {
            return;
        }

        // Stations without an attached object show nothing; without a fix the info marker is added
        // with no user position.
        BikeStation bikeStation = (BikeStation) llyBikeStationMarker.getObject();
        if (bikeStation == null) {
            return;
        }

        // The previous info marker is overwritten without removal, so hideStationInfoMarker should
        // run first. Without a location fix the info shows with no distance.
        mStationInfoMarker = llyMap.addStationInfoMarker(bikeStation, mMyLocationPoint == null ? null : mMyLocationPoint.getLatLng());
    }

    private void hideStationInfoMarker() {
        // The marker is hidden, destroyed and dropped, so a later show creates a new one.
        if (mStationInfoMarker == null) {
            return;
        }

        mStationInfoMarker.setVisible(false);
        mStationInfoMarker.destroy();
        mStationInfoMarker = null;
    }

    private void clearNearbyBikeMarkers() {
        // The bike list is emptied with the markers so checkAroundBike never sees bikes whose
        // markers are gone.
        mBikes.clear();

        for (LLYMarker marker : mBikeMarkers) {
            marker.remove();
        }
        mBikeMarkers.clear();
    }

    private void clearNearbyBikeStationMarkers() {
        // Station data and markers are emptied together, and markers are removed from the map.
        if (!ListUtil.isEmpty(mBikeStations)) {
            mBikeStations.clear();
        }

        if (!ListUtil.isEmpty(mBikeStationMarkers)) {
            for (LLYBikeStationMarker marker : mBikeStationMarkers) {
                marker.remove();
            }
            mBikeStationMarkers.clear();
        }
    }

    private void enableNearbyBikeVisible(boolean visible) {
        // The list is kept; only visibility changes, so switching tabs back shows the same markers
        // without a request.
        if (ListUtil.isEmpty(mBikeMarkers)) {
            return;
        }

        for (LLYMarker nearByBikeMarker : mBikeMarkers) {
            nearByBikeMarker.setVisible(visible);
        }
    }

    private void clearWalkRouteOverlay() {
        // Removes the overlay from the map and drops it, so a null walkRouteOverlay means no route
        // is shown.
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }
    }

    private void updateNaviTitle() {
        // The logo keeps a 49 to 8 width to height ratio; the image comes from app settings after
        // each settings load.
        View view = navigationBar.addCenterView(R.layout.view_navigationbar_image);
        SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.drawee_logo);
        mSimpleDraweeView.setAspectRatio(49f / 8f);
        ImageLoader.displayImage(mSimpleDraweeView, AppSettings.getInstance().getAppSettings().agentLogo);
    }

    private void refresh() {
        // The network dialog closes before the chain starts and the loading dialog shows until the
        // chain ends.
        dissMissNetWorkErrorDialog();
        showLoadingDialog(this);
        requestCheckVersion().flatMap(new Func1<VersionResponse, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(VersionResponse versionResponse) {
                mVersionResponse = versionResponse;
                // A new version opens the update dialog once; the chain then binds the agent.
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
                // Signed-in users with a failed binding end the chain with BindingAgentThrowable;
                // everyone else goes on to app settings.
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
                // Only the first successful settings load updates business scopes and rebuilds ad
                // lists; later loads reuse the lists.
                boolean refreshAds = !isInitAppSettings;
                if (!isInitAppSettings) {
                    isInitAppSettings = true;
                    BusinessScopeUtil.getInstance().updateScopes();
                }

                // A fix already known lets configAddress resolve the city now that settings are
                // in.
                if (mMyLocationPoint != null) {
                    configAddress(mMyLocationPoint.getLatLng());
                }

                if (appSettings != null && appSettings.data != null) {
                    if (appSettings.data.appConfig != null) {
                        // The around-bike radius and billing rules come from the settings data
                        // when present; otherwise the earlier values stay.
                        AROUND_BIKE_DISTANCE = appSettings.data.appConfig.bikeNearDistance;
                    }
                    rentaBillingRules = new RentalBillingRules(appSettings.data.prices);
                }

                updateNaviTitle();

                // The service area is redrawn without framing, then user info and ad data are
                // loaded.
                refreshRideArea(false);
                requestMe();
                return refreshAdsData(refreshAds, appSettings);
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                dismisLoading();
                // Ads are shown again; the closed flags are reset only after a city change with no
                // order.
                refreshAdsDisplay(mHasChangeCity && BikeManager.getInstance().getCurOrder() == null);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();
                // Any failure closes loading; the retry dialog shows only while connected, since
                // offline is shown by the banner.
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
                // A null settings object becomes GetAppSettingsThrowable so the refresh chain ends
                // in its error path.
                if (appSettings == null) {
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

    private Observable<VersionResponse> requestCheckVersion() {
        // A cached response skips the network; a null server response becomes
        // CheckVersionThrowable.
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
        // Errors become an empty Observable, which completes without emitting a version.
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
        // Ad groups for the BikeAdvertGroup group are cached after the first load; errors become
        // an empty Observable.
        return ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup")).onErrorResumeNext(new Func1<Throwable, Observable<AdGroupsResponse>>() {
            @Override
            public Observable<AdGroupsResponse> call(Throwable throwable) {
                return Observable.empty();
            }
        });
    }

    private Observable<Boolean> requestBindingAgent() {
        // Signed-in users skip binding and get true at once.
        if (MainApplication.getApplication().getUserInfo() != null) {
            DebugLog.i("user has signed in, do not need binding agent again");
            return Observable.just(true);
        }
        // A null response or a status other than SUCCESS gives false, and any error also gives
        // false, so this Observable never fails.
        return ApiClient.requestBindingAgent(new BindingAgentRequest(AppSettings.gAgent)).flatMap(baseResponseModel -> {
            if (baseResponseModel == null || baseResponseModel.statusCode != StatusCode.SUCCESS) {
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

    private void resetAds(boolean refreshAds) {
        // Personal ads and home top and marquee ads are hidden every time; only refreshAds resets
        // their closed flags and the city-change flag.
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

    private void showUpdateSpecDialog(VersionResponse.Version version) {
        DialogFragmentCheckVersion dialogFragmentCheckVersion = DialogFragmentCheckVersion.instance(version);
        // show() can throw once the state is saved; the dialog is then added with
        // commitAllowingStateLoss unless the activity is finishing.
        try {
            dialogFragmentCheckVersion.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        } catch (Exception e) {
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction().add(dialogFragmentCheckVersion, "DialogFragmentCheckVersion").commitAllowingStateLoss();
            }
        }
    }

    private void shouldGoAuthticationActivity(final UserInfo userInfo) {
        Observable.create(new Observable.OnSubscribe<UserInfo>() {
            @Override
            public void call(Subscriber<? super UserInfo> subscriber) {
                // Emits the user info synchronously; the map reads isUserSign, not the user info.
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
                if (!aBoolean) {
                    return;
                }
                // After a sign-in: no foregift record, no available balance and an unlocked
                // account open authentication; a record with no balance and an unlocked account
                // open the deposit top-up. The flag is then cleared so this runs once per sign-in.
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

        // Personal ads show when present and not closed; home marquee and top ads only on the bike
        // tab while online; pop ads only when there is no new version.
        if (!ListUtil.isEmpty(mPersonalTopAds) && !this.personalTopAdsClosed) {
            showPersonalTopAds(mPersonalTopAds);
        }
        if (!ListUtil.isEmpty(mPersonalBottomAds) && !this.personalBottomAdsClosed) {
            showPersonalBottomAds(mPersonalBottomAds);
        }
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }
            if (!ListUtil.isEmpty(mHomeTopAds) && !this.homeTopAdsClosed && NetworkUtils.isConnected(getContext())) {
                showHomeTopAds();
            }
        }
        if (!ListUtil.isEmpty(mHomePopAds) && !this.homePopAdsClosed && !hasNewVersion()) {
            showHomePopAdsIfNecessary();
        }
    }

    private Observable<Boolean> refreshAdsData(boolean refreshAds, com.renladex.bike.model.response.AppSettings appSettings) {
        // Later refreshes keep the ad lists and report true without rebuilding them.
        if (!refreshAds) {
            return Observable.just(true);
        }

        return Observable.just(appSettings).flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(com.renladex.bike.model.response.AppSettings appSettings) {
                if (appSettings != null && appSettings.data != null) {
                    // No advertisements gives false and leaves the old lists as they are.
                    if (ListUtil.isEmpty(appSettings.data.advertisements)) {
                        return Observable.just(false);
                    }
                    // Lists are emptied before refilling so removed ads disappear.
                    if (mHomePopAds != null) {
                        mHomePopAds.clear();
                    }
                    if (mHomeTopAds != null) {
                        mHomeTopAds.clear();
                    }
                    if (mHomeMarqueeAds != null) {
                        mHomeMarqueeAds.clear();
                    }
                    for (Ads ads : appSettings.data.advertisements) {
                        if (ads == null) {
                            continue;
                        }
                        // Positions match without case, so hometop and HomeTop are the same; each
                        // list is created on its first matching ad even if shouldShowAd then
                        // rejects it.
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
        // Any version code other than the fixed string counts as new; a missing response or data
        // counts as no new version.
        if (mVersionResponse != null && mVersionResponse.data != null) {
            return !"1.5.1".equals(mVersionResponse.data.code);
        }
        return false;
    }

    private void refreshHomeMiddleAds(Order.Item curOrderResponse) {
        // Middle ads show only when present, not closed, and the order is pending or confirmed;
        // every other case leaves them hidden.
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

    private void refreshQrLockHangTag(Order.Item curOrderResponse, Bike bike) {
        // The return-bike hang tag shows only for a confirmed order on an unlocked kind 1 bike.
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
            // The map margin is recomputed in both branches, and the visible flag tells
            // adjustMapArea to leave the margin alone.
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = true;
        } else {
            btnQrLockHangTag.setVisibility(View.GONE);
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = false;
        }
    }

    private void refreshBikeStations(Order.Item curOrderResponse, Bike bike) {
        // Stations are polled only during a confirmed ride on an unlocked bike.
        boolean showStations = curOrderResponse != null
                && bike != null
                && OrderStatus.Confirmed.equals(curOrderResponse.status)
                && !bike.isLocked;

        if (mAMapEventListener != null) {
            hideStationInfoMarker();
        }

        // Polling always restarts from scratch; the first posted run reloads at once because the
        // last location is cleared.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }
        DebugLog.v("showBikeStations = " + showStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);
        if (showStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            // On the change to showing stations, with a known fix, the map is re-centred after the
            // next layout of the top panel; the listener removes itself so it runs once.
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
        // Shifts the camera by half the offset upward, for example an offset of 201 gives -100
        // with integer division, then moves to the user at zoom 17 unless the centre was already
        // reset.
        llyMap.animateCamera(0.0F, -offset / 2);
        if (!hasResetMapCenter) {
            DebugLog.i("move camera to my point 2[" + "isSmaller:" + hasResetMapCenter + "]");
            llyMap.moveCamera(mMyLocationPoint.getLatLng(), 17.0f);
        }
    }

    // shifts the map area up while the top view's close part is visible, unless the hang tag is shown
    private void adjustMapArea() {
        if (mTopUseBikeView == null) {
            return;
        }
        // When the panel's close part is visible the map moves up by the reported offset, for
        // example an offset of 120 gives a top margin of -120; when hidden the margin goes back to
        // 0.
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
        // A 50 ms delay lets the hang tag lay out so its height can be read; a height still 0
        // falls back to the drawable's own height.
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
                // The margin follows the tag's visibility at run time, not at posting time.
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
    private void requestGetBikeStations(boolean adjust, LLYLatLng currentPoint, final boolean showEmptyToast, final IRequestStationsListener listener) {
        // With adjust false the request centres on the user's fix, so callers pass false only when
        // a fix exists; with true it uses the given point.
        LLYLatLng center;
        if (!adjust) {
            center = mMyLocationPoint.getLatLng();
        } else {
            center = currentPoint;
        }

        // The server is told whether the user is riding or free.
        String state = isBikeRiding() ? "riding" : "free";

        ApiClient.requestGetBikeStations(com.renladex.bike.model.request.BikeStation.newInstance(center.latitude, center.longitude, state))
                .subscribe(new Action1<BikeStationsResponse>() {
                    @Override
                    public void call(BikeStationsResponse response) {
                        // A response that arrives after the user left the station tab and is not
                        // riding is dropped, but the listener still runs.
                        if (!isBikeRiding() && mTopCheckType != EnmTopCheckType.ENM_STATION) {
                            if (listener != null) {
                                listener.onFinish();
                            }
                            return;
                        }
                        mBikeStations.clear();
                        mBikeStations.addAll(response.data.items);
                        isBikeRiding();

                        // Old markers are removed before new ones are made, so each response
                        // replaces the set.
                        for (LLYBikeStationMarker marker : mBikeStationMarkers) {
                            marker.remove();
                        }
                        mBikeStationMarkers.clear();
                        //创建并区分center point
                        for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                            BikeStation station = mBikeStations.get(i);
                            // Each station computes its centre point before its marker is created.
                            station.makeCenterPoint();
                            LLYBikeStationMarker marker = createBikeStationMarker(station, true);
                            mBikeStationMarkers.add(marker);
                        }

                        // The empty toast shows only when the caller asked for it.
                        if (showEmptyToast && ListUtil.isEmpty(mBikeStations)) {
                            ToastUtil.showToast(R.string.P1_0_3_W28);
                        }

                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are otherwise silent; the listener still closes loading states.
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                });
    }

    private void showPersonalTopAds(List<Ads> ads) {
        // Each ad area's controller is created once; its close button hides the area and remembers
        // that for later refreshes.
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
        // A null list shows nothing; an empty list shows the marquee view with no text.
        if (mHomeMarqueeAds == null) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each ad text is followed by eight wide spaces; with ads A and B one pass is A, gap, B,
        // gap, and the pass is repeated three times so the text is long enough to scroll.
        for (int i = 0; i < mHomeMarqueeAds.size(); i++) {
            stringBuilder.append(mHomeMarqueeAds.get(i).content);
            stringBuilder.append("　　　　　　　　");
        }
        String appendString = stringBuilder.toString();

        StringBuilder newMarqueeString = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            newMarqueeString.append(appendString);
        }
        homeMarqueeAdsView.setVisibility(View.VISIBLE);
        ((TextView) homeMarqueeAdsView.findViewById(R.id.tv_ads_marquee)).setText(newMarqueeString);
        // Selecting the container passes the selected state to its child text view, which a
        // marquee needs before it scrolls.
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

        // The first ad's image is loaded into a hidden view first; the top ads show only once that
        // image has loaded, and never when loading gives no image.
        SimpleDraweeView invisibleImageTopAdsView = (SimpleDraweeView) findViewById(R.id.invisible_drawee_view_1);
        final Ads adsItem = ListUtil.getFirst(mHomeTopAds);
        String url = adsItem != null ? adsItem.image : "";
        ImageLoader.displayImage(invisibleImageTopAdsView, url, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                if (imageInfo == null) {
                    return;
                }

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

        // Middle ads appear with whatever list mHomeMiddleAds holds.
        homeMiddleAdsViewController.setAdsData(mHomeMiddleAds);
        homeMiddleAdsView.setVisibility(View.VISIBLE);
    }

    private void hideHomeMiddleAds() {
        homeMiddleAdsView.setVisibility(View.GONE);
    }

    private void showHomePopAdsIfNecessary() {
        // An empty list only clears the expired pop cache.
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

                // The dialog is skipped if the user closed pop ads while the image was loading.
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
        // An open dialog blocks a second one; closing it marks pop ads as closed for later
        // refreshes.
        if (adsHomePopDialog != null && adsHomePopDialog.isShowing()) {
            return;
        }

        adsHomePopDialog = AdsHomePopDialog.create(getContext(), ads, null);
        adsHomePopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                homePopAdsClosed = true;
            }
        });

        adsHomePopDialog.show();
    }

    private void destroyAdsControllers(AdsViewController... adsViewControllers) {
        // Null controllers, never created, are skipped.
        for (AdsViewController controller : adsViewControllers) {
            if (controller != null) {
                controller.onDestroy();
            }
        }
    }

    private void checkNetWorkConnect() {
        // Offline: the banner shows and home ads hide. Online: refresh() runs again, the banner
        // hides and home ads return on the bike tab.
        if (!NetworkUtils.isConnected(getContext())) {
            findViewById(R.id.tv_network_diconnect).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_network_diconnect)).setText(R.string.P1_0_6_W8);
            hideHomeMarqueeAds();
            hideHomeTopAds();
        } else {
            refresh();
            findViewById(R.id.tv_network_diconnect).setVisibility(View.GONE);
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
        // Listens for the platform connectivity broadcast; onPause unregisters it.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkChangedReceiver, filter);
    }

    private void dissMissNetWorkErrorDialog() {
        // The reference is dropped only after the dialog was showing and got dismissed.
        if (netWorkErrorDialog != null && netWorkErrorDialog.isShowing()) {
            netWorkErrorDialog.dismiss();
            netWorkErrorDialog = null;
        }
    }

    private void showNetWorkErrorDialog() {
        dissMissNetWorkErrorDialog();
        // No dialog is shown for a finishing activity; its buttons finish the screen or run
        // refresh() again.
        if (isFinishing()) {
            return;
        }
        netWorkErrorDialog = NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Riding means BikeManager holds a confirmed order.
        Order.Item order = BikeManager.getInstance().getCurOrder();
        return order != null && OrderStatus.Confirmed.equals(order.status);
    }

    private boolean isBtBikeRiding() {
        // Looks only at the current bike's kind, 2 meaning bluetooth, whatever the order state.
        Bike bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            return false;
        }
        return bike.kind == 2 ? true : false;
    }

    private void processFinishBike(final Order.Item order, final Bike bike, boolean onlyGetCarBack) {
        // Needs an order, a bike, a fix and a chosen city before anything happens; a missing fix
        // shows a toast.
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

        if (processSelectCity()) {
            return;
        }

        // Only listing stations: the user's nearby stations open in the station screen, or a
        // dialog says none were found.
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
            // Ending the ride goes through doPark with toPark false.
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
                    // Resuming a temp-parked ride reopens the unlock screen for this bike with the
                    // flag set to true.
                    showLoadingDialog(this);
                    UnlockBikeActivity.launchFrom(this, bike, true);
                })
                .build());
    }

    private void processTempParking(final Order.Item order, final Bike bike) {
        // Without a fix the click does nothing, since the lock command needs the position.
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

                    BikeCommand command = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                            .bikeId(bike.id)
                            .bikeCode(bike.code)
                            .billingCode(order.billingCode)
                            .isForced(false)
                            .longitude(mMyLocationPoint.getLatLng().longitude)
                            .latitude(mMyLocationPoint.getLatLng().latitude)
                            .build();

                    // A successful lock marks the bike temp-parked, restarts the panel and
                    // recomputes the buttons, which now show state 9.
                    ApiClient.requestPostBikeCommand(command).subscribe(response -> {
                        dismisLoading();
                        BikeManager.getInstance().setBikeTempParking(bike.code, true);
                        mTopUseBikeView.startBike();
                        setUnlockButtonVisibilityByState();
                    }, throwable -> {
                        dismisLoading();
                        if (throwable instanceof ServiceThrowable) {
                            ((ServiceThrowable) throwable).getCode();
                        }
                        // Any failure shows the error text and leaves the state unchanged.
                        ToastUtil.showToast(throwable.getMessage());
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
                    // The confirmed parking runs doPark with toPark true.
                    doPark(order, bike, true);
                })
                .build());
    }

    private void doPark(final Order.Item order, final Bike bike, final boolean toPark) {
        // Without a fix nothing happens; the station lookup and lock both need the position.
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            return;
        }

        showLoadingDialog(this);
        requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, () -> {
            dismisLoading();
            // With stations and toPark false the station list opens; nothing is locked.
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
                            // Inside a forbidden area the ride is not ended and
                            // processInForbiddenAreas explains why.
                            if (inForbiddenAreas) {
                                processInForbiddenAreas(toPark, bike);
                                return;
                            }

                            boolean hasToImmideATParking = false;
                            // A temp-parked bike may end its ride at once only when the user
                            // stands inside a station's polygon; a bike that is not temp-parked
                            // always ends at once.
                            if (BikeManager.getInstance().isBikeTempParking(bike.code)) {
                                for (BikeStation station : mBikeStations) {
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

                            // Outside every station the user may park anyway, which sends the
                            // lock, or look again, which repeats this check.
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
                            // With no stations nearby, a position outside the service area gives
                            // one of two dialogs depending on allowFinishOrderOutofScope; inside
                            // the area a dialog offers parking anyway.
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
        // For a parked bike the dialog offers to unlock it again; otherwise it only shows a
        // message.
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

    private void processBikeCommand(final Order.Item order, final Bike currentBike) {
        // The lock command carries the bike code and the user's position; the previous button
        // state is saved so a failure can put it back.
        BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeCode(currentBike.code)
                .longitude(mMyLocationPoint.getLatLng().longitude)
                .latitude(mMyLocationPoint.getLatLng().latitude)
                .build();
        showLoadingDialog(this);
        final int state = mLockButtonController.getState();
        mLockButtonController.setState(6);
        //1. 请求车辆指令锁车
        ApiClient.requestPostBikeCommand(bikeCommand)
                //2. 锁车成功
                .flatMap(aVoid -> {
                    // After the lock succeeds the order is set to Completed at the user's
                    // position.
                    DebugLog.i("park bike command succeed");
                    //请求订单数据修改,更新订单信息
                    final com.renladex.bike.model.request.Order mOrder = new com.renladex.bike.model.request.Order();
                    mOrder.id = String.valueOf(order.id);
                    mOrder.status = OrderStatus.Completed;
                    mOrder.longitude = mMyLocationPoint.getLatLng().longitude;
                    mOrder.latitude = mMyLocationPoint.getLatLng().latitude;
                    // An order update failure becomes ModifyOrderThrowable, so the error handler
                    // can tell it apart from a lock failure.
                    return ApiClient.requestModifyOrder(this, mOrder)
                            .onErrorResumeNext(throwable -> Observable.error(new ModifyOrderThrowable("modify order throwable")));
                })
                .subscribe(response -> {
                    //3. 改单成功,行程结束,跳转完成页面
                    DebugLog.i("park modify order succeed");
                    dismisLoading();
                    // On success the temp-parking mark is cleared and the finish screen opens.
                    BikeManager.getInstance().setBikeTempParking(currentBike.code, false);
                    BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
                }, throwable -> {
                    //一切还处于修改之前的状态,不能让用户觉得还处于停车状态
                    DebugLog.i("park bike throwable : " + throwable.getMessage());
                    dismisLoading();
                    // The buttons return to their previous state before any dialog shows.
                    mLockButtonController.setState(state);
                    if (throwable instanceof ServiceThrowable) {
                        int code = ((ServiceThrowable) throwable).getCode();
                        // Service codes each pick a dialog: 470 offers parking anyway or keeping
                        // on, 4701 depends on allowFinishOrderOutofScope, 4702 offers parking
                        // anyway or a new station check, 4703 shows the forbidden-area dialog, and
                        // others show the message and code.
                        if (code == 470) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_W28))
                                    .setMessage(getString(R.string.P1_0_3_W29))
                                    .setCancelButton(getString(R.string.P1_0_3_W31),
                                            view -> processBikeCommand(order, currentBike))
                                    .setOkButton(getString(R.string.P1_0_3_W30), null)
                                    .build();
                            CommonDialog.show(getContext(), params);

                        } else if (code == 4701) {//4701 超出派单区
                            if (AppSettings.getInstance().getAppSettings() != null && AppSettings.getInstance().getAppSettings().allowFinishOrderOutofScope) {
                                //允许跨区还车
                                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_0_3_Add_W2))
                                        .setMessage(getString(R.string.P1_0_3_Add_W3))
                                        //跨区还车
                                        .setCancelButton(getString(R.string.P1_0_3_Add_W4),
                                                view -> processBikeCommand(order, currentBike))
                                        .setOkButton(getString(R.string.P1_0_3_Add_W5),
                                                view -> onClickRideArea())
                                        .build();
                                CommonDialog.show(getContext(), params);

                            } else {
                                //不允许跨区还车
                                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(getString(R.string.P1_0_3_Add_W58))
                                        .setMessage(getString(R.string.P1_0_3_Add_W49))
                                        .setCancelButton(getString(R.string.P1_0_3_Add_W50),
                                                view -> Util.callServiceTel(getContext()))
                                        .setOkButton(getString(R.string.P1_0_3_Add_W51), null)
                                        .build();
                                CommonDialog.show(getContext(), params);

                            }

                        } else if (code == 4702) {
                            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                    .setCancelable(true)
                                    .setTitle(getString(R.string.P1_0_3_Add_W6))
                                    .setMessage(getString(R.string.P1_0_3_Add_W7))
                                    .setCancelButton(getString(R.string.P1_0_3_Add_W8),
                                            view -> processBikeCommand(order, currentBike))
                                    .setOkButton(getString(R.string.P1_0_3_Add_W9), view -> {
                                        // The station check runs again, as parking when the bike
                                        // is temp-parked.
                                        boolean isTempParking = BikeManager.getInstance().isBikeTempParking(currentBike.code);
                                        doPark(order, currentBike, isTempParking);
                                    }).build();
                            CommonDialog.show(getContext(), params);

                        } else if (code == 4703) {
                            boolean isTempParking = BikeManager.getInstance().isBikeTempParking(currentBike.code);
                            processInForbiddenAreas(isTempParking, currentBike);

                        } else {
                            ToastUtil.showToast(throwable.getMessage() + ":" + code);
                        }
                    }
                    // The lock went through but the order stayed open: an unparked bike is marked
                    // temp-parked so the screen shows it as locked.
                    if (throwable instanceof ModifyOrderThrowable) {
                        DebugLog.i("park bike throwable of modify order, change state to temp parking");
                        if (!BikeManager.getInstance().isBikeTempParking(currentBike.code)) {
                            //改单失败,切换车辆停车状态
                            BikeManager.getInstance().setBikeTempParking(currentBike.code, true);
                            //地图切换至用车页面
                            mTopUseBikeView.startBike();
                            // Recomputing the buttons after the mark shows state 9 for a kind 2
                            // bike.
                            setUnlockButtonVisibilityByState();
                        }
                    }
                });
    }

    private void initAddressUI() {
        int iconSize = DimenUtil.dpToPx(getContext(), 45);
        int padding = DimenUtil.dpToPx(getContext(), 4);
        // Tapping the city opens the city chooser, except while riding with no city shown.
        mTVAddress = navigationBar.addRightView(R.drawable.ic_home_current_address, v -> {
            if (isBikeRiding() && mAddressShowType != EnmAddressShowType.CITY) {
                return;
            }
            CityChooseActivity.launchFromForResult(MainActivity.this, REQUEST_CODE_CITY_CHOOSE);
        });
        mTVAddress.setMaxLines(1);
        mTVAddress.setTextSize(12);
    }

    private void setAddressUI(EnmAddressShowType addressShowType, String addressContent) {
        if (mTVAddress == null) {
            return;
        }
        DebugLog.i("setAddressUI type: " + addressShowType + ", content: " + addressContent);
        // The show type is stored even when the view is hidden, so processSelectCity reads the
        // latest state.
        mAddressShowType = addressShowType;
        int textColor;
        if (addressShowType != EnmAddressShowType.GONE) {
            mTVAddress.setSelected(true);
            textColor = getResources().getColor(R.color.text_white);
            mTVAddress.setTextColor(textColor);
            mTVAddress.setVisibility(View.VISIBLE);
            // City names are shortened by buildCityShowContent; other text is shown as given.
            if (addressShowType == EnmAddressShowType.CITY) {
                mTVAddress.setText(buildCityShowContent(addressContent));
            } else {
                mTVAddress.setText(addressContent);
            }
        } else {
            mTVAddress.setVisibility(View.GONE);
        }
    }

    private String buildCityShowContent(String city) {
        // Null or empty names are returned as they are.
        if (TextUtils.isEmpty(city)) {
            return city;
        }
        return city.length() <= CITY_SHOW_MAX_LENGTH ? city : city.substring(0, CITY_SHOW_MAX_LENGTH) + "...";
    }

    private boolean processSelectCity() {
        // True means a dialog offering the city chooser was shown and the caller must stop.
        if (mAddressShowType == EnmAddressShowType.SELECT) {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                    .setCancelable(true)
                    .setTitle(getString(R.string.P1_0_Add_W6))
                    .setMessage(getString(R.string.P1_0_Add_W7))
                    //go to select city
                    .setOkButton(getString(R.string.P1_0_2_W1),
                            v -> CityChooseActivity.launchFromForResult(MainActivity.this, REQUEST_CODE_CITY_CHOOSE))
                    .setCancelButton(getString(R.string.P1_0_Add_W8), null)
                    .build();
            CommonDialog.show(getContext(), params);
            return true;
        }
        return false;
    }

    private void configAddress(LLYLatLng location) {
        final LocationInfo locationInfo = MainApplication.getApplication().getLastCityInfo();
        // Runs once per activity, only after settings load and with a last city that has a place
        // id; the fix must be non-null too.
        if (mAddressInited || (location == null) || !isInitAppSettings || locationInfo == null || TextUtils.isEmpty(locationInfo.getPlaceId())) {
            return;
        }
        mAddressInited = true;
        // A last city inside a service city takes the first match, sets it as the service city and
        // draws its area without framing.
        List<String> serviceCities = BusinessScopeUtil.getInstance().inWhichCitiesByPlaceId(locationInfo.getPlaceId());
        if (!ListUtil.isEmpty(serviceCities)) {
            String placeId = ListUtil.getFirst(serviceCities);
            String city = BusinessScopeUtil.getInstance().getCityName(placeId);
            setAddressUI(EnmAddressShowType.CITY, city);
            MainApplication.getApplication().setServiceCityInfo(new LocationInfo(city, placeId));
            refreshRideArea(false);
        } else {
            //compute city name from location
            MapServicesClient.geocodeAddressFromLocationObservable(location).subscribe(
                    addresses -> {
                        // Otherwise the fix is geocoded and its place id matched against every
                        // service city without case; no match leaves the address unchanged.
                        List<String> cities = BusinessScopeUtil.getInstance().allCities();
                        if (!ListUtil.isEmpty(cities)) {
                            for (String city : cities) {
                                if (!TextUtils.isEmpty(city) && city.equalsIgnoreCase(addresses.placeId)) {
                                    String cityName = BusinessScopeUtil.getInstance().getCityName(city);
                                    setAddressUI(EnmAddressShowType.CITY, cityName);
                                    MainApplication.getApplication().setServiceCityInfo(new LocationInfo(cityName, city));
                                    break;
                                }
                            }
                        } else {
                            //当前无城市,显示选择城市
                            setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
                        }
                        // The service area is redrawn in every outcome, success or error.
                        refreshRideArea(false);
                    },
                    throwable -> {
                        //当前无城市, 显示选择城市
                        setAddressUI(EnmAddressShowType.SELECT, getString(R.string.P1_0_Add_W5));
                        refreshRideArea(false);
                    }
            );
        }
    }

    private void onChangeCity(boolean needAre) {
        // The flag makes the next refresh() reset closed ads when there is no order.
        mHasChangeCity = true;
        final LocationInfo locationInfo = MainApplication.getApplication().getServiceCityInfo();
        setAddressUI(EnmAddressShowType.CITY, locationInfo == null ? "" : locationInfo.getCity());
        // Outside a ride the panel closes; old bike and station markers are removed in every case.
        if (!isBikeRiding()) {
            mTopUseBikeView.dismiss();
        }
        //清空车辆大头针
        clearNearbyBikeMarkers();
        //清空停车点大头针
        clearNearbyBikeStationMarkers();
        // The bike tab reloads bikes at the camera centre; the station tab only resets station
        // polling and does not load stations itself.
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            //切换城市,重新查询车辆信息
            requestBikesAroundMapCenter();
        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            refreshBikeStations(null, null);
        }
        // Old outlines are removed before the new city's are drawn, framed when the argument is
        // true.
        clearRideArea();
        refreshRideArea(needAre);
    }

    private void initAroundBike() {
        // The list shown is mAroundBikeList as last built by checkAroundBike.
        mTopUseBikeView.getTopViewAddressView().setAroundBikesClickListener(v -> {
            AroundBikesDialogFragment.instance(mAroundBikeList, view -> onClickAroundBikeItem(view))
                    .show(getSupportFragmentManager(), "AroundBikesDialogFragment");
        });

    }

    private void enableAroundBikeVisible(boolean visible, boolean b2) {
        // Visibility is set on the panel's address view.
        mTopUseBikeView.getTopViewAddressView().setAroundBikesVisible(visible);
    }

    private void checkAroundBike(Bike selectedBike) {
        // Around bikes are offered only for a selected kind 2 bike, with no pending order, some
        // nearby bikes and a fix; each failed check hides the entry.
        if (selectedBike == null || selectedBike.kind != 2) {
            //没有选中的单车
            enableAroundBikeVisible(false, false);
            return;
        }
        if (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {
            //如果已预约不看周边车
            enableAroundBikeVisible(false, false);
            return;
        }
        if (ListUtil.isEmpty(mBikes)) {
            //如果没有查询到附近的车
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            //如果当前定位信息为空
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mAroundBikeList == null) {
            mAroundBikeList = new ArrayList<>();
        }
        // The list object is reused and emptied, so the dialog always sees the latest selection.
        mAroundBikeList.clear();
        LLYLatLng selectedLatLng = new LLYLatLng(selectedBike.latitude, selectedBike.longitude);
        for (Bike bike : mBikes) {
            // Only other kind 2 bikes with a code are considered.
            if (bike == null || TextUtils.isEmpty(bike.code) || bike.kind != 2) {
                //去除非单车信息
                continue;
            }
            if (!bike.code.equals(selectedBike.code)) {
                LLYLatLng bikeLatLng = new LLYLatLng(bike.latitude, bike.longitude);
                double distanceWithBike = GMapUtil.calculateLineDistance(selectedLatLng, bikeLatLng);
                // Bikes strictly closer than the radius to the selected bike are kept, also
                // storing their distance to the user; with the 10 m default a bike 8 m away is
                // kept and one 12 m away is not.
                if (distanceWithBike < AROUND_BIKE_DISTANCE) {
                    double distanceWithMyLocation = GMapUtil.calculateLineDistance(mMyLocationPoint.getLatLng(), new LLYLatLng(bike.latitude, bike.longitude));
                    mAroundBikeList.add(new AroundBikesDialogFragment.MyAroundBikeInfo(bike, distanceWithBike, distanceWithMyLocation));
                }
            }
        }
        if (ListUtil.isEmpty(mAroundBikeList)) {
            //如果没有周边车
            enableAroundBikeVisible(false, false);
            return;
        }
        // 电量高的车排在前面
        Collections.sort(mAroundBikeList, (l, r) -> {
            // Null entries compare as equal and keep their places.
            if (l == null || r == null) {
                return 0;
            }
            if (l.bike == null || r.bike == null) {
                return 0;
            }
            // Higher battery first: batteries of 80, 50 and 95 are sorted as 95, 80, 50.
            return r.bike.powerBattery - l.bike.powerBattery;
        });
        enableAroundBikeVisible(true, false);
    }

    private void onClickAroundBikeItem(View view) {
        // The tapped item carries its bike info as the view tag; with none the click is ignored.
        if (view == null) {
            return;
        }
        if (view.getTag() == null) {
            return;
        }
        AroundBikesDialogFragment.MyAroundBikeInfo info = (AroundBikesDialogFragment.MyAroundBikeInfo) view.getTag();
        if (info != null && info.bike != null) {
            // The entry hides and the panel closes before the new bike is selected.
            enableAroundBikeVisible(false, false);
            mTopUseBikeView.dismiss();
            if (ListUtil.isEmpty(mBikeMarkers)) {
                return;
            }
            LLYBikeMarker marker = null;
            // The marker is found by bike code, and its click is replayed so the normal bike flow
            // draws the route and panel for it.
            for (LLYBikeMarker bikeMarker : mBikeMarkers) {
                if (bikeMarker == null) {
                    continue;
                }
                Bike bike = (Bike) bikeMarker.getObject();
                if (bike == null || TextUtils.isEmpty(bike.code)) {
                    continue;
                }
                if (bike.code.equals(info.bike.code)) {
                    marker = bikeMarker;
                    break;
                }
            }
            if (marker != null) {
                mAMapEventListener.onMarkerClick(marker);
            }
            return;
        }
    }

    private void adjustedCenterPosition(boolean myLocation) {
    }

    @Override
    public void onItemClick(int position) {
    }
}
