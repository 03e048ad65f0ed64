/*
 * Top pop-up on the home screen that holds two panels, a not-in-use panel and a bike-in-use panel,
 * and shows one of them based on BikeManager's current order. A close control sits in a container
 * that is hidden while an order is Pending or Confirmed. Two listeners report changes: one gets
 * the close control's visibility together with its height, and the other is told when the window
 * is dismissed. initView registers the window on SDKEventBus so that onEvent receives order-state
 * changes, and onDestroy is the only place that unregisters it. startBike() shows the window,
 * reset() reconciles it with the current bike, and dismiss() hides it.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.ui.MainActivity;
import com.bratarel.loginlib.event.SDKEventBus;

public class HomeTopPopWindow extends RelativeLayout {
    private OnCloseVisibleChangeLitener mCloseVisibleListener;
    private OnDismissListener mOnDismissListener;

    @BindView(R.id.tv_colse)
    View tvClose;
    @BindView(R.id.viewswitcher)
    FrameLayout mViewSwitcher;

    private HomeTopUnUse homeTopUnUse;
    private HomeTopBikeUsing homeTopBikeUsing;
    private MainActivity activity;


    private HomeTopPopWindow(Context context) {
        super(context);
        initView();
    }

    public HomeTopPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setOnCloseVisibleChangeListener(OnCloseVisibleChangeLitener l) {
        this.mCloseVisibleListener = l;
    }

    private void initView() {
        // The activity is taken from the MainActivity singleton here; setActivity leaves it
        // unchanged.
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_popwindow, this);
        ButterKnife.bind(this, this);

        homeTopUnUse = new HomeTopUnUse(getContext());
        homeTopBikeUsing = new HomeTopBikeUsing(getContext());

        // Both panels stay in the frame at all times, and only their visibility decides which one
        // is shown.
        mViewSwitcher.addView(homeTopUnUse);
        mViewSwitcher.addView(homeTopBikeUsing);

        homeTopBikeUsing.setVisibility(View.GONE);
        homeTopBikeUsing.setHomeTopPopWindow(this);

        // The window starts hidden. No listeners can be set yet, so this dismiss only changes
        // visibility.
        dismiss();

        // Registration must be matched by onDestroy(); otherwise the bus keeps delivering events
        // to this view.
        SDKEventBus.getDefault().register(this);

        // These empty listeners make the panels clickable, so taps on them are consumed and do not
        // reach views underneath.
        homeTopBikeUsing.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        homeTopUnUse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setActivity(MainActivity mainActivity) {

    }

    public TopViewAddressView getTopViewAddressView() {
        return homeTopUnUse.getTopViewAddressView();
    }

    public TopBikeInfoView getTopBikeInfoView() {
        return homeTopUnUse.getTopBikeInfoView();
    }

    public HomeTopSubscribeView getmHomeTopSubscribeView() {
        return homeTopUnUse.getmHomeTopSubscribeView();
    }

    @OnClick(R.id.tv_colse)
    public void close() {
        dismiss();
    }

    /**
     * When the close control is shown, the reported offset is its measured height. Before the
     * first layout that height is 0, so the close drawable's intrinsic height is used instead, for
     * example 48 px. A hidden control always reports 0. Nothing is computed if no listener is set.
     */
    private void notifyCloseVisibleChange(boolean visibility) {
        if (mCloseVisibleListener == null) {
            return;
        }

        int offsetY = 0;
        if (visibility) {
            offsetY = tvClose.getHeight();
            if (offsetY == 0) {
                Drawable closeDrawable = getResources().getDrawable(R.drawable.home_pop_close);
                if (closeDrawable != null) {
                    offsetY = closeDrawable.getIntrinsicHeight();
                }
            }
        }
        mCloseVisibleListener.onChanged(visibility, offsetY);
    }

    public void onEvent(OrderStateEvent event) {
        // 订单状态为待处理或已确认时隐藏关闭按钮
        if (event.order.status != OrderStatus.Pending && event.order.status != OrderStatus.Confirmed) {
            ((View) (tvClose.getParent())).setVisibility(VISIBLE);
            notifyCloseVisibleChange(true);
        } else {
            ((View) (tvClose.getParent())).setVisibility(GONE);
            notifyCloseVisibleChange(false);
        }
    }

    /**
     * 根据当前订单状态显示对应界面
     */
    public void startBike() {
        // If there is no order, the not-in-use panel is shown, the close control is shown and the
        // window is made visible.
        Order.Item order = BikeManager.getInstance().getCurOrder();
        if (order == null) {
            showUnuse();
            ((View) (tvClose.getParent())).setVisibility(VISIBLE);
            setVisibility(VISIBLE);
            notifyCloseVisibleChange(true);
            return;
        }

        // 订单已完成时显示未用车界面
        if (order.status == OrderStatus.Completed) {
            showUnuse();
            ((View) (tvClose.getParent())).setVisibility(VISIBLE);
            notifyCloseVisibleChange(true);
            return;
        }

        // A Pending order shows the not-in-use panel and a Confirmed order shows the in-use panel.
        // Any other status makes the window visible with the close control hidden and leaves the
        // panels as they were.
        setVisibility(VISIBLE);
        // 订单状态为待处理或已确认时隐藏关闭按钮
        ((View) (tvClose.getParent())).setVisibility(GONE);
        notifyCloseVisibleChange(false);

        if (order.status == OrderStatus.Pending) {
            showUnuse();
        } else if (order.status == OrderStatus.Confirmed) {
            showUsing();
        }
    }

    /**
     * 单车使用中
     */
    private void showUsing() {
        homeTopBikeUsing.setVisibility(VISIBLE);
        homeTopUnUse.setVisibility(GONE);

        // The hidden panel is reset so that it holds no stale state when it is shown again.
        homeTopUnUse.reset();
        homeTopBikeUsing.refresh();
    }

    /**
     * 未用车
     */
    private void showUnuse() {
        homeTopBikeUsing.setVisibility(GONE);
        homeTopUnUse.setVisibility(VISIBLE);

        homeTopUnUse.refresh();
        homeTopBikeUsing.reset();
    }

    /**
     * reset
     */
    public void reset() {
        // 如果当前单车为null,那么直接设置未用车
        if (BikeManager.getInstance().getCurBike() == null) {
            // With no current bike, both panels are reset and the window is dismissed.
            homeTopBikeUsing.setVisibility(GONE);
            homeTopUnUse.setVisibility(VISIBLE);
            homeTopBikeUsing.reset();
            homeTopUnUse.reset();
            dismiss();
            return;
        }

        // With a bike but no order, only the not-in-use panel is refreshed. When an order exists,
        // nothing changes.
        if (BikeManager.getInstance().getCurOrder() == null) {
            homeTopUnUse.refresh();
            return;
        }
    }

    /**
     * dismiss
     */
    public void onDestroy() {
        // Same teardown as reset() when there is no current bike, then leaves the event bus.
        homeTopBikeUsing.setVisibility(GONE);
        homeTopUnUse.setVisibility(VISIBLE);
        homeTopBikeUsing.reset();
        homeTopUnUse.reset();
        dismiss();
        // After this call order events are no longer delivered, and nothing in this class
        // registers the window again.
        SDKEventBus.getDefault().unregister(this);
    }

    /**
     * dismiss
     */
    public void dismiss() {
        // Hides the window, then tells the dismiss listener, then reports the close control as
        // hidden with offset 0.
        setVisibility(GONE);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        notifyCloseVisibleChange(false);
    }


    public void setOnTroubleClickListener(View.OnClickListener listener) {
        if (homeTopBikeUsing != null) {
            homeTopBikeUsing.setOnTroubleClickListener(listener);
        }
    }

    public void dismissBikeFinishDialog() {
        // biekFinishDialog is a field of the in-use panel that this window reads directly. It is
        // dismissed only when it exists and is showing.
        if (homeTopBikeUsing.biekFinishDialog != null && homeTopBikeUsing.biekFinishDialog.isShowing()) {
            homeTopBikeUsing.biekFinishDialog.dismiss();
        }
    }

    public boolean bikeikeFinishDialogIsShowing() {
        return homeTopBikeUsing.biekFinishDialog != null && homeTopBikeUsing.biekFinishDialog.isShowing();
    }


    public void setOnDismissListener(OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface OnDismissListener {
        /**
         * called when the window become invisible
         */
        void onDismiss();
    }

    public interface OnCloseVisibleChangeLitener {

        /**
         * height is the offset worked out in notifyCloseVisibleChange. It is 0 whenever showClose
         * is false.
         */
        void onChanged(boolean showClose, int height);
    }
}
