/*
 * Connects MainActivity's view fields and click handlers to the views of an inflated layout, and
 * later detaches them. The constructor looks up each required view under source by id, casts it to
 * the field's type and stores it on the target. For seven clickable views it also keeps its own
 * reference and installs a DebouncingOnClickListener that forwards to a no-argument method on the
 * target. unbind nulls every view field it set, removes each stored listener and clears target, so
 * a second call throws. The constructor runs on the UI thread, once per target, and unbind may
 * follow it only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

/**
 * T is bounded by MainActivity so the binding can assign the activity's view fields and call its
 * click methods directly. It also accepts any subclass of MainActivity.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind, which treats null here as a sign that it was
     * already called.
     */
    protected T target;

    /**
     * These seven fields keep the views that received click listeners so unbind can remove those
     * listeners; each is paired with one id in the constructor, for example view2131296814 with
     * map_refresh_container.
     */
    private View view2131296814;
    private View view2131296690;
    private View view2131296406;
    private View view2131296396;
    private View view2131296395;
    private View view2131296399;
    private View view2131296985;

    @UiThread
    public MainActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent under source or the view has another
        // type, and its message names the field from the description string, so a layout change
        // fails here at bind time instead of leaving a null field.
        target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.leftDrawer = Utils.findRequiredViewAsType(source, R.id.main_drawer_layout_drawer, "field 'leftDrawer'", ViewGroup.class);
        target.mTopUseBikeView = Utils.findRequiredViewAsType(source, R.id.home_top, "field 'mTopUseBikeView'", HomeTopPopWindow.class);
        target.viewSwitcherBtnMapTop = Utils.findRequiredViewAsType(source, R.id.view_switcher_btn_map_top, "field 'viewSwitcherBtnMapTop'", ViewSwitcher.class);
        target.btnMapTopHangTag = Utils.findRequiredViewAsType(source, R.id.btn_map_top_hang_tag, "field 'btnMapTopHangTag'", ImageView.class);
        target.btnQrLockHangTag = Utils.findRequiredViewAsType(source, R.id.hang_tag_qr_lock, "field 'btnQrLockHangTag'", ImageView.class);
        target.btnMapTop = Utils.findRequiredViewAsType(source, R.id.btn_map_top, "field 'btnMapTop'", TextView.class);
        target.btnMapMainContainer = Utils.findRequiredViewAsType(source, R.id.main_button_container, "field 'btnMapMainContainer'", ViewGroup.class);
        target.mapArea = Utils.findRequiredViewAsType(source, R.id.map_area, "field 'mapArea'", ViewGroup.class);

        View view;
        // A view that is both a field and a click target is found once with findRequiredView,
        // whose message names both the field and the method, then cast with castView, so the same
        // instance goes to the target field and to the private field.
        view = Utils.findRequiredView(source, R.id.map_refresh_container, "field 'mapRefreshContainer' and method 'onClickMapRefresh'");
        target.mapRefreshContainer = Utils.castView(view, R.id.map_refresh_container, "field 'mapRefreshContainer'", ViewGroup.class);
        view2131296814 = view;
        // The debouncing listener ignores further clicks on any debounced view until the UI thread
        // has processed the first, so a quick double tap calls onClickMapRefresh once; it captures
        // the final constructor parameter target, not the field, and keeps working until unbind
        // removes it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMapRefresh();
            }
        });

        target.ivMapRefresh = Utils.findRequiredViewAsType(source, R.id.iv_map_refresh, "field 'ivMapRefresh'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation' and method 'onClickMapRecommendedStation'");
        target.ivMapRecommendedBikeStation = Utils.castView(view, R.id.iv_map_recommended_bike_station, "field 'ivMapRecommendedBikeStation'", ImageView.class);
        view2131296690 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMapRecommendedStation();
            }
        });

        target.cbMapMenu = Utils.findRequiredViewAsType(source, R.id.check_box_map_menu, "field 'cbMapMenu'", CheckBox.class);
        target.stepView = Utils.findRequiredViewAsType(source, R.id.stepview, "field 'stepView'", DrawerStepView.class);
        target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
        target.personalTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_top, "field 'personalTopAdsView'", ViewGroup.class);
        target.personalBottomAdsView = Utils.findRequiredViewAsType(source, R.id.ads_personal_bottom, "field 'personalBottomAdsView'", ViewGroup.class);
        target.homeMarqueeAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_marquee, "field 'homeMarqueeAdsView'", ViewGroup.class);
        target.homeTopAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_top, "field 'homeTopAdsView'", ViewGroup.class);
        target.homeMiddleAdsView = Utils.findRequiredViewAsType(source, R.id.ads_home_middle, "field 'homeMiddleAdsView'", ViewGroup.class);

        view = Utils.findRequiredView(source, R.id.btn_ride_area, "field 'mIVRideArea' and method 'onClickMapRideArea'");
        target.mIVRideArea = Utils.castView(view, R.id.btn_ride_area, "field 'mIVRideArea'", ImageView.class);
        view2131296406 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMapRideArea();
            }
        });

        target.mRGTopCheck = Utils.findRequiredViewAsType(source, R.id.rgCheck, "field 'mRGTopCheck'", RadioGroup.class);
        target.mRBBike = Utils.findRequiredViewAsType(source, R.id.rbCheckBike, "field 'mRBBike'", RadioButton.class);
        target.mRBStation = Utils.findRequiredViewAsType(source, R.id.rbCheckStation, "field 'mRBStation'", RadioButton.class);

        // The last four views are looked up only for their click handlers; no target field
        // receives them, so the private field is their only reference here.
        view = Utils.findRequiredView(source, R.id.btn_map_my_location, "method 'onClickMapMyLocation'");
        view2131296396 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMapMyLocation();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_map_customer_service, "method 'onClickMapCustomerService'");
        view2131296395 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMapCustomerService();
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_more_service, "method 'onClickMapMoreService'");
        view2131296399 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMapMoreService();
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_message, "method 'onClickMessage'");
        view2131296985 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMessage();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Because this.target is set to null at the end, a repeated unbind fails here instead of
        // calling setOnClickListener on fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Only fields assigned in the constructor are reset, which releases the activity's
        // references to its views; code that reads these fields after unbind sees null.
        target.navigationBar = null;
        target.mDrawerLayout = null;
        target.leftDrawer = null;
        target.mTopUseBikeView = null;
        target.viewSwitcherBtnMapTop = null;
        target.btnMapTopHangTag = null;
        target.btnQrLockHangTag = null;
        target.btnMapTop = null;
        target.btnMapMainContainer = null;
        target.mapArea = null;
        target.mapRefreshContainer = null;
        target.ivMapRefresh = null;
        target.ivMapRecommendedBikeStation = null;
        target.cbMapMenu = null;
        target.stepView = null;
        target.avatar = null;
        target.personalTopAdsView = null;
        target.personalBottomAdsView = null;
        target.homeMarqueeAdsView = null;
        target.homeTopAdsView = null;
        target.homeMiddleAdsView = null;
        target.mIVRideArea = null;
        target.mRGTopCheck = null;
        target.mRBBike = null;
        target.mRBStation = null;

        // Each listener is removed before its view reference is dropped, because the anonymous
        // listener captures the target and would otherwise keep the activity reachable through the
        // view.
        view2131296814.setOnClickListener(null);
        view2131296814 = null;
        view2131296690.setOnClickListener(null);
        view2131296690 = null;
        view2131296406.setOnClickListener(null);
        view2131296406 = null;
        view2131296396.setOnClickListener(null);
        view2131296396 = null;
        view2131296395.setOnClickListener(null);
        view2131296395 = null;
        view2131296399.setOnClickListener(null);
        view2131296399 = null;
        view2131296985.setOnClickListener(null);
        view2131296985 = null;

        this.target = null;
    }
}
