/*
 * Home-screen top container holding three child views: bike info, address and the reserve button
 * view. refresh() reads the current order and bike from BikeManager and then has each child
 * refresh itself, while reset() returns each child to its default state. The container is on
 * SDKEventBus only while attached to a window, and it exposes its children through getters so
 * other code can reach them.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.event.SDKEventBus;

import rx.Subscription;

/**
 * des:首页顶部
 */

public class HomeTopUnUse extends FrameLayout {
    @BindView(R.id.home_top_bikeinfo)
    TopBikeInfoView mTopBikeInfoView;
    @BindView(R.id.home_top_address)
    TopViewAddressView mTopViewAddressView;
    @BindView(R.id.home_home_top_subscribe)
    HomeTopSubscribeView mHomeTopSubscribeView;
    /**
     * Taken from MainActivity's singleton at init.
     */
    private MainActivity activity;

    private Order.Item order;

    private Bike bike;

    private Subscription refreshSubscription;

    private HomeTopPopWindow homeTopPopWindow;

    public HomeTopUnUse(Context context) {
        super(context);
        initView();
    }

    public HomeTopUnUse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopUnUse(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopUnUse(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_unuse, this);
        ButterKnife.bind(this, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so bus events reach this view only while it is
        // on screen.
        SDKEventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        SDKEventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }


    public void onEvent(Boolean eventBusFlashEvent) {

    }

    public TopViewAddressView getTopViewAddressView() {
        return mTopViewAddressView;
    }

    public TopBikeInfoView getTopBikeInfoView() {
        return mTopBikeInfoView;
    }

    public HomeTopSubscribeView getmHomeTopSubscribeView() {
        return mHomeTopSubscribeView;
    }

    public void refresh() {
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();

        // Each child reads BikeManager itself; the fields set above are not passed on to the
        // children.
        getmHomeTopSubscribeView().refresh();
        getTopViewAddressView().refresh();
        getTopBikeInfoView().refersh();
    }

    public void reset() {
        // The subscribe view's reset stops its countdown and shows the idle state without clearing
        // BikeManager's order or bike.
        getmHomeTopSubscribeView().reset();
        getTopViewAddressView().reset();
        getTopBikeInfoView().reset();
    }
}
