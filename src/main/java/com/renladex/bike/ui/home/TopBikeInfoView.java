/*
 * A two-page header that switches between a drive-message view and a bike info page showing price,
 * remaining time and a bell button. initView adds the drive-message view as the first child and
 * the inflated bike info layout as the second, then binds the annotated fields and wires the bell.
 * refersh reads the current bike and order from BikeManager and picks the page, and order state
 * events from SDKEventBus switch pages too. Pressing the bell sends a Beep command for the current
 * bike and plays the bell's animation when the request succeeds.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class TopBikeInfoView extends ViewSwitcher {

    /**
     * These three fields are bound from topBikeInfo's layout by ButterKnife.bind in initView,
     * which runs after that layout is added as a child.
     */
    @BindView(R.id.ivBell)
    Button mIVBell;

    @BindView(R.id.tvPrice)
    TextView mTVPrice;

    @BindView(R.id.tvLeftTime)
    TextView mTVLeftTime;

    View topBikeInfo;

    private TopViewDriveMessageView mTopViewDriveMessageView;

    private MainActivity activity;
    private Bike bike;
    private Order.Item order;
    private AnimationDrawable animationDrawable = null;
    private AnimationSet animation;
    /**
     * Tracks SDKEventBus registration so that register and unregister are each called at most once
     * per attach cycle.
     */
    private boolean mEventBusRegistered;

    public TopViewDriveMessageView getTopViewDriveMessageView() {
        return mTopViewDriveMessageView;
    }


    public TopBikeInfoView(Context context) {
        super(context);
        initView();
    }

    public TopBikeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        activity = MainActivity.getInstance();

        mTopViewDriveMessageView = new TopViewDriveMessageView(getContext());
        // Child order matters: showDriveMessage and showBikeInfo rely on showNext toggling between
        // exactly these two children.
        addView(mTopViewDriveMessageView);

        topBikeInfo = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_bike_info, null);
        addView(topBikeInfo);

        ButterKnife.bind(this, this);
        // getCompoundDrawables returns left, top, right and bottom, so index 1 is the bell's top
        // drawable. It must be an AnimationDrawable or this cast throws.
        animationDrawable = (AnimationDrawable) mIVBell.getCompoundDrawables()[1];
        // Registration happens here already, so the flag makes the first onAttachedToWindow skip a
        // second registration.
        SDKEventBus.getDefault().register(this);
        mEventBusRegistered = true;
        mIVBell.setText(R.string.P1_0_3_W13);
        RxView.clicks(mIVBell)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // The button stays selected after the request; only refersh clears it.
                        mIVBell.setSelected(true);
                        Observable.just((Void) null)
                                .map(new Func1<Void, Boolean>() {
                                    @Override
                                    public Boolean call(Void aVoid) {
                                        return true;

                                    }
                                })
                                .flatMap(new Func1<Boolean, Observable<BikeCommandResponse>>() {
                                    @Override
                                    public Observable<BikeCommandResponse> call(Boolean riding) {
                                        if (riding) {
                                            // Reads bike, so refersh must have set a bike before
                                            // the bell is pressed.
                                            BikeCommand command = new BikeCommand.Builder(BikeCommand.CommandCode.Beep)
                                                    .bikeCode(bike.code)
                                                    .build();
                                            return ApiClient.requestPostBikeCommand(command);
                                        } else {
                                            DialogUtil.showDialogOk(MainActivity.getInstance(), TopBikeInfoView.this.getContext().getString(R.string.beep_tips, AppSettings.getInstance().getAppSettings().beepDistance), TopBikeInfoView.this.getResources().getString(R.string.P1_0_3_W36), true, null);
                                            return Observable.empty();
                                        }

                                    }
                                })
                                .subscribe(new Action1<BikeCommandResponse>() {
                                    @Override
                                    public void call(BikeCommandResponse bikeCommandResponse) {
                                        //闪烁动画
                                        animationDrawable.stop();
                                        animationDrawable.start();
                                        ToastUtil.showToast(bikeCommandResponse.message);
                                    }
                                }, new ErrorCodeAction(TopBikeInfoView.this.getContext()) {
                                    @Override
                                    public void callService(ServiceThrowable e, boolean handled) {
                                        super.callService(e, handled);

                                        if (!handled) {
                                            ToastUtil.showToast(e.getMessage());
                                        }

                                    }
                                });
                    }
                });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers after a detach and reattach; the flag prevents a duplicate registration
        // right after initView.
        if (!mEventBusRegistered) {
            SDKEventBus.getDefault().register(this);
            mEventBusRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mEventBusRegistered) {
            SDKEventBus.getDefault().unregister(this);
            mEventBusRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void reset() {
        showDriveMessage();
        animationDrawable.stop();
    }

    public void showDriveMessage() {
        // showNext cycles through the two children, so calling it only when the other child is
        // showing lets both methods be called repeatedly with no extra switch.
        if (getCurrentView() != mTopViewDriveMessageView) {
            showNext();
        }
    }

    public void showBikeInfo() {
        if (getCurrentView() != topBikeInfo) {
            showNext();
        }
    }

    //切换到自行车信息
    public void refersh() {
        animationDrawable.stop();
        // Re-reads the order and bike from BikeManager on every call. With no bike, the drive
        // message shows; with a bike, the bike info page shows only for a Pending order, and
        // otherwise the current page stays.
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        if (bike == null) {
            showDriveMessage();
        } else {
            if (order != null && order.status == OrderStatus.Pending) {
                showBikeInfo();
            }
            // The unit price has its trailing zeros removed, is formatted, and is split into
            // parts. The price text is set only when at least two parts come back, passing part 1
            // before part 0 and then the time text; with fewer parts the previous text remains.
            String[] costFeeText = StringFormatHelper.getCostMoneyParts(getContext(), StringFormatHelper.getCostMoneyText(getContext(), NumericUtil.doubleRemovedTrailZero(BikeManager.getInstance().getBikeUnitPrice(bike.code))));
            String costTimeText = StringFormatHelper.getCostTimeText(getContext(), BikeManager.getInstance().getBikeUnitInterval(bike.code));
            if (costFeeText.length >= 2) {
                mTVPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_0_4_S2_5, new Object[]{costFeeText[1], costFeeText[0], costTimeText}));
            }
            mIVBell.setSelected(false);
        }
    }

    public void setLeftTime(String hour, String min,String sec) {
        // Only min and sec are placed into the text, each followed by its unit label, with one
        // more label at the end.
        Spanned htmlText = GoBikeHtml.fromHtml(getContext(), R.string.home_top_order_left_time, new Object[]{
                min,
                getContext().getString(R.string.All_W15),
                sec,
                getContext().getString(R.string.All_W14),
                getContext().getString(R.string.P1_0_3_W12)
        });

        mTVLeftTime.setText(htmlText);

    }

    /**
     * A Pending order shows the bike info page and any other status returns to the drive message.
     * Unlike refersh, this does not check for a bike or update the price.
     */
    public void onEvent(final OrderStateEvent event) {
        if (event.order.status == OrderStatus.Pending) {
            showBikeInfo();
        }else{
            showDriveMessage();
        }
    }
}
