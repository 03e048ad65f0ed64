/*
 * Shows a start address, an end address, a switcher that holds either an edit icon or a battery
 * gauge, and an optional around-bikes entry. Each constructor inflates the layout and binds it.
 * Callers then fill the fields with setStartAddress, setEndAddress or setBikeCode, and flip the
 * switcher with showBattery, showEditAddress, reset or refresh. Tapping an address field shows its
 * full text in a popup, and the edit icon opens the location search screen. Events from
 * SDKEventBus reach the view only while it is attached to a window.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.renladex.bike.R;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.SearchLocationActivity;
import com.renladex.bike.ui.weight.BatteryView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;

public class TopViewAddressView extends RelativeLayout {


    @BindView(R.id.iv_edit)
    ImageView editAddress;
    @BindView(R.id.et_start)
    LabelEditTextView etStart;
    @BindView(R.id.et_end)
    LabelEditTextView etEnd;
    @BindView(R.id.batteryView)
    public BatteryView batteryView;
    @BindView(R.id.vs_battery_edit)
    ViewSwitcher batteryViewSwitcher;
    /**
     * The start address is handed to the search screen when the edit icon is tapped.
     */
    private LatLngAddress startLatLngAddress;
    private LatLngAddress endLatLngAddress;
    /**
     * Snapshots taken from BikeManager, replaced on every refresh.
     */
    private Order.Item order;
    private Bike bike;
    @BindView(R.id.rlAroundBikes)
    RelativeLayout mRLAroundBikes;
    @BindView(R.id.sdvBikeColor)
    SimpleDraweeView mSDVBikeColor;
    /**
     * When null, a tap on mRLAroundBikes does nothing.
     */
    private View.OnClickListener mAroundBikesClickListener;
    /**
     * Shows the full end address when the end address field is clicked.
     */
    private HomeTopTipsPopWindow mEndDetailAddressWnd;

    public TopViewAddressView(Context context) {
        super(context);
        initView();
    }

    public TopViewAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopViewAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TopViewAddressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // This must come before bind, which looks the annotated ids up among the children this
        // call adds.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_address, this);
        ButterKnife.bind(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SDKEventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paired with the register in onAttachedToWindow so the bus drops its reference once the
        // view leaves the window.
        SDKEventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @OnClick(R.id.iv_edit)
    void editAddress() {
        // Seeds the search screen with the last start address, which is null until setStartAddress
        // has been called.
        SearchLocationActivity.launchFromForResult(MainActivity
                        .getInstance(),
                startLatLngAddress,
                false, MainActivity.REQUEST_CODE_EDITLOCATION, null);
    }

    @OnClick(R.id.et_start)
    void startEditClick() {
        HomeTopTipsPopWindow startAddressWnd = new HomeTopTipsPopWindow(MainActivity.getInstance());
        startAddressWnd.setAddress(etStart.getText().toString());
        // A new popup is built on each tap, unlike the end popup; it is anchored with the field's
        // left padding and -10 as offsets.
        startAddressWnd.showAsDropDown(etStart, etStart.getPaddingLeft(), -10);
    }

    @OnClick(R.id.et_end)
    void endEditClick() {
        // Created on the first tap and kept, so later taps refill and reshow the same window.
        if (mEndDetailAddressWnd == null) {
            mEndDetailAddressWnd = new HomeTopTipsPopWindow(MainActivity.getInstance());
        }
        mEndDetailAddressWnd.setAddress(etEnd.getText().toString());
        mEndDetailAddressWnd.showAsDropDown(etEnd, etEnd.getPaddingLeft(), -10);
    }

    @OnTouch({R.id.et_end})
    boolean endEditTouch(View v, MotionEvent motionEvent) {
        // Only the press-down opens the popup. Returning false leaves the touch unconsumed, so the
        // field's normal handling, including its click listener, still runs.
        if (v.getId() == R.id.et_end && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            endEditClick();
        }
        return false;
    }

    public void refresh() {
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        // With a bike, only the gauge level changes and the switcher stays where it is; without
        // one, the switcher returns to the edit icon.
        if (bike != null) {
            batteryView.setBatteryQuantity(bike.powerBattery, null, null, null);
        } else {
            showEditAddress();
        }
    }

    public void onEvent(OrderStateEvent event) {

    }

    public void showBattery() {
        // A ViewSwitcher holds two children, so showNext lands on the other one; the check makes a
        // repeated call do nothing.
        if (getCurrentEditIconVisible()) {
            batteryViewSwitcher.showNext();
        }
    }

    public void reset() {
        showEditAddress();
    }

    public void showEditAddress() {
        // Mirror of showBattery: it flips only while the edit icon is hidden.
        if (!getCurrentEditIconVisible()) {
            batteryViewSwitcher.showNext();
        }
    }

    private boolean getCurrentEditIconVisible() {
        // An identity test, so it is true only when editAddress itself is the switcher's displayed
        // child.
        return editAddress == batteryViewSwitcher.getCurrentView();
    }

    public void setStartAddress(LatLngAddress latLngAddress) {
        this.startLatLngAddress = latLngAddress;
        // latLngAddress must not be null. An empty or null address falls back to the name, e.g.
        // address "" and name "North Gate" shows "North Gate".
        if (TextUtils.isEmpty(latLngAddress.getAddress())) {
            etStart.setText(latLngAddress.getName());
        } else if (!TextUtils.isEmpty(latLngAddress.getAddress())) {
            etStart.setText(latLngAddress.getAddress());
        } else {
            etEnd.setText(getContext().getText(R.string.P1_0_3_W50));
        }
    }

    public void setEndAddress(LatLngAddress latLngAddress) {
        this.endLatLngAddress = latLngAddress;
        if (TextUtils.isEmpty(endLatLngAddress.getAddress())) {
            etEnd.setText(endLatLngAddress.getName());
        } else if (!TextUtils.isEmpty(endLatLngAddress.getAddress())) {
            etEnd.setText(endLatLngAddress.getAddress());
        } else {
            etEnd.setText(getContext().getText(R.string.P1_0_3_W50));
        }
    }

    public void setBikeCode(String code) {
        // The bike code is shown in the start field; an empty or null code shows the
        // R.string.P1_0_3_W50 text instead.
        if (!TextUtils.isEmpty(code)) {
            etStart.setText(code);
        } else {
            etStart.setText(getContext().getText(R.string.P1_0_3_W50));
        }
    }

    public void setBikeLocation(LatLngAddress address) {
        setEndAddress(address);
    }

    public void setAroundBikesVisible(boolean visible) {
        if (visible) {
            // GONE rather than INVISIBLE, so the hidden entry takes no layout space.
            mRLAroundBikes.setVisibility(VISIBLE);
        } else {
            mRLAroundBikes.setVisibility(GONE);
        }
    }

    @OnClick(R.id.rlAroundBikes)
    void onClickAroundBikes() {
        if (mAroundBikesClickListener != null) {
            mAroundBikesClickListener.onClick(mRLAroundBikes);
        }
    }

    public void setAroundBikesClickListener(View.OnClickListener listener) {
        mAroundBikesClickListener = listener;
    }

}
