/*
 * Drives the lock and unlock buttons of a parent layout from a numeric bike state. The constructor
 * finds two containers and their buttons, and routes the clicks of all three buttons through one
 * listener that forwards to whichever external listener is set at click time. When the base class
 * reports a state change, refreshUI restyles the buttons for that state and uses showLockContainer
 * to pick which container is visible. States 1, 2, 3, 4, 6, 8 and 9 each have their own styling,
 * and any other value hides both containers.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class LockButtonControllerImpl extends AbsLockButtonController {

    /**
     * Width of a lone button in dp. It goes through DimenUtil.dpToPx before reaching setWidth,
     * which takes pixels, and is used in states 2, 3, 4 and 6.
     */
    private final int SINGLE_BUTTON_WIDTH = 140;

    private final int SINGLE_BUTTON_HEIGHT = 50;

    /**
     * Size of each button when unlockBt and unlockQr are shown side by side in states 8 and 9.
     */
    private final int LEFT_RIGHT_BUTTON_WIDTH = 100;

    private final int LEFT_RIGHT_BUTTON_HEIGHT = 50;

    /**
     * Extra padding in dp placed on unlockBt's right edge and unlockQr's left edge in states 8 and
     * 9.
     */
    private final int LEFT_RIGHT_BUTTON_PADDING = 12;

    private ViewGroup mParent;

    private final Context mContext;

    /**
     * Holds unlockBt and unlockQr; it is shown when showLockContainer gets false.
     */
    private ViewGroup unlockContainer;

    /**
     * Holds lockBt and the locking label; it is shown when showLockContainer gets true.
     */
    private ViewGroup lockContainer;

    private TextView unlockBt;

    private TextView unlockQr;

    private TextView lockBt;

    private TextView locking;

    /**
     * The two unlock listeners are InterceptOnClickListener, so an interceptor set on them can
     * swallow a click; the lock listener is a plain listener with no such hook.
     */
    private InterceptOnClickListener mOnUnlockBtClickListener;

    private InterceptOnClickListener mOnUnlockQrClickListener;

    private View.OnClickListener mOnLockBtClickListener;

    /**
     * One listener serves all three buttons and dispatches on view id. The fields are read at
     * click time, so listeners set after construction still apply, and a click with no listener
     * set does nothing.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {
                case R.id.lock_bt:
                    if (null != mOnLockBtClickListener) mOnLockBtClickListener.onClick(v);
                    break;
                case R.id.unlock_bt:
                    if (null != mOnUnlockBtClickListener) mOnUnlockBtClickListener.onClick(v);
                    break;
                case R.id.unlock_qr:
                    if (null != mOnUnlockQrClickListener) mOnUnlockQrClickListener.onClick(v);
                    break;
            }
        }
    };

    /**
     * Views are looked up only once, here. The parent's layout must already contain
     * unlock_container and lock_container with their buttons inside; a missing container or button
     * makes this constructor throw a NullPointerException. The locking label gets no click
     * listener.
     */
    public LockButtonControllerImpl(ViewGroup parent) {
        if (null == parent) {
            throw new IllegalArgumentException("Parent ViewGroup must not be null.");
        }
        mParent = parent;
        this.mContext = mParent.getContext();
        unlockContainer = (ViewGroup) mParent.findViewById(R.id.unlock_container);
        lockContainer = (ViewGroup) mParent.findViewById(R.id.lock_container);
        unlockBt = (TextView) unlockContainer.findViewById(R.id.unlock_bt);
        unlockQr = (TextView) unlockContainer.findViewById(R.id.unlock_qr);
        lockBt = (TextView) lockContainer.findViewById(R.id.lock_bt);
        locking = (TextView) lockContainer.findViewById(R.id.locking);

        unlockBt.setOnClickListener(buttonClickListener);
        unlockQr.setOnClickListener(buttonClickListener);
        lockBt.setOnClickListener(buttonClickListener);
    }

    @Override
    protected void onLockButtonStateChanged(int state) {
        refreshUI(state);
    }

    public InterceptOnClickListener getOnUnlockBtClickListener() {
        return mOnUnlockBtClickListener;
    }

    public void setOnUnlockBtClickListener(InterceptOnClickListener onUnlockBtClickListener) {
        this.mOnUnlockBtClickListener = onUnlockBtClickListener;
    }

    public InterceptOnClickListener getOnUnlockQrClickListener() {
        return mOnUnlockQrClickListener;
    }

    public void setOnUnlockQrClickListener(InterceptOnClickListener onUnlockQrClickListener) {
        this.mOnUnlockQrClickListener = onUnlockQrClickListener;
    }

    public View.OnClickListener getOnLockBtClickListener() {
        return mOnLockBtClickListener;
    }

    public void setOnLockBtClickListener(View.OnClickListener lockBtClickListener) {
        this.mOnLockBtClickListener = lockBtClickListener;
    }

    /**
     * Each case sets only the properties it needs and leaves the rest as the previous state left
     * them; for example, padding set in state 8 or 9 stays after a switch to state 2. Compound
     * drawables are cleared or replaced in every case, so icons from states 8 and 9 do not carry
     * over.
     */
    private void refreshUI(int bikeStatus) {
        switch (bikeStatus) {
            case 1://预约状态
            {
                showLockContainer(false);
                unlockBt.setVisibility(View.GONE);

                unlockQr.setVisibility(View.VISIBLE);
                unlockQr.setBackgroundResource(R.drawable.bg_main_lock_button_full);
                unlockQr.getPaint().setFakeBoldText(false);
                // getDimensionPixelSize already returns pixels, so the size is passed with
                // COMPLEX_UNIT_PX; the plain setTextSize overload would read the value as sp and
                // scale it again.
                unlockQr.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.small_title_2));
                unlockQr.setText("  \u626b\u7801\u5f00\u9501  ");
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            break;
            case 2:
            case 3://解锁，骑行
            {
                // States 2 and 3 share one look: only unlockBt shows, with the full background, an
                // icon at its start, white centered text and the single-button size.
                showLockContainer(false);
                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.GONE);
                unlockBt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_full));
                unlockBt.getPaint().setFakeBoldText(false);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.small_title_2));
                unlockBt.setText(mContext.getString(R.string.P1_0_W7));
                unlockBt.setTextColor(ContextCompat.getColor(mContext, R.color.text_white));
                unlockBt.setGravity(Gravity.CENTER);
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_main_lock_button_bt),null,null,null);
                // A negative drawable padding of 4 dp pulls the text closer to the icon.
                unlockBt.setCompoundDrawablePadding(DimenUtil.dpToPx(mContext, -4f));
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                int width=DimenUtil.dpToPx(mContext,SINGLE_BUTTON_WIDTH);
                int height=DimenUtil.dpToPx(mContext,SINGLE_BUTTON_HEIGHT);
                unlockBt.setWidth(width);
                unlockBt.setHeight(height);

            }
            break;
            case 4://上锁
            {
                // State 4 shows the tappable lockBt inside lockContainer and hides the locking
                // label.
                showLockContainer(true);
                lockBt.setVisibility(View.VISIBLE);
                lockBt.setText(mContext.getString(R.string.P1_0_3_W26));
                locking.setVisibility(View.GONE);
                // The unlock buttons are hidden along with their container but still lose their
                // icons, so a later unlock state starts with no icon.
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                int width=DimenUtil.dpToPx(mContext,SINGLE_BUTTON_WIDTH);
                int height=DimenUtil.dpToPx(mContext,SINGLE_BUTTON_HEIGHT);
                lockBt.setWidth(width);
                lockBt.setHeight(height);


            }
            break;
            case 6://上锁中
            {
                // State 6 hides lockBt and shows the locking label in its place; locking has no
                // click listener, so no lock click is possible while it shows.
                showLockContainer(true);
                lockBt.setVisibility(View.GONE);
                locking.setVisibility(View.VISIBLE);
                locking.setText(mContext.getString(R.string.P1_0_3_W32));

                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                int width=DimenUtil.dpToPx(mContext,SINGLE_BUTTON_WIDTH);
                int height=DimenUtil.dpToPx(mContext,SINGLE_BUTTON_HEIGHT);
                locking.setWidth(width);
                locking.setHeight(height);

            }
            break;
            case 8:
            {
                // State 8 shows both unlock buttons side by side. unlockBt has the left2
                // background, a start icon and a purple_4 label; unlockQr has the right1
                // background, an end icon and a white label. Both use bold text at the text_body_2
                // size.
                showLockContainer(false);
                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.VISIBLE);
                unlockBt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_left2));
               unlockQr.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_right1));
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_temp_parking), null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_want_parking), null);
                unlockQr.getPaint().setFakeBoldText(true);
                unlockBt.getPaint().setFakeBoldText(true);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.text_body_2));
                unlockQr.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockQr.getResources().getDimensionPixelSize(R.dimen.text_body_2));
                unlockBt.setTextColor(unlockBt.getResources().getColor(R.color.purple_4));
                unlockQr.setTextColor(unlockQr.getResources().getColor(R.color.text_white));
                unlockBt.setText(mContext.getString(R.string.P1_0_3_Add_W1));
                unlockQr.setText(mContext.getString(R.string.P1_0_3_W26));
                unlockBt.setGravity(Gravity.CENTER);
                unlockQr.setGravity(Gravity.CENTER);
                int paddingPx = DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_PADDING);
                // setPadding takes left, top, right and bottom. unlockBt keeps its start padding
                // as its left and gets paddingPx on the right, while unlockQr gets paddingPx on
                // its left.
                unlockBt.setPadding(unlockBt.getPaddingStart(), unlockBt.getPaddingTop(), paddingPx, unlockBt.getPaddingBottom());
                unlockQr.setPadding(paddingPx, unlockQr.getPaddingTop(), unlockQr.getPaddingEnd(), unlockQr.getPaddingBottom());
                int width=DimenUtil.dpToPx(mContext,LEFT_RIGHT_BUTTON_WIDTH);
                int height=DimenUtil.dpToPx(mContext,LEFT_RIGHT_BUTTON_HEIGHT);
                unlockBt.setWidth(width);
                unlockBt.setHeight(height);
                unlockQr.setWidth(width);
                unlockQr.setHeight(height);
            }
            break;
            case 9://临时停车
            {
                // State 9 has the same layout as state 8 with the backgrounds swapped to left1 and
                // right2. The icons are also different, the two labels swap strings, and the text
                // colors change: unlockBt turns white and unlockQr turns black.
                showLockContainer(false);
                unlockBt.setVisibility(View.VISIBLE);
                unlockQr.setVisibility(View.VISIBLE);
                unlockBt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_left1));
                unlockQr.setBackground(ContextCompat.getDrawable(mContext, R.drawable.home_lock_unlock_btn_bg_right2));
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_want_parking), null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, R.drawable.ic_go_on_riding), null);
                unlockQr.getPaint().setFakeBoldText(true);
                unlockBt.getPaint().setFakeBoldText(true);
                unlockBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockBt.getResources().getDimensionPixelSize(R.dimen.text_body_2));
                unlockQr.setTextSize(TypedValue.COMPLEX_UNIT_PX, unlockQr.getResources().getDimensionPixelSize(R.dimen.text_body_2));
                unlockQr.setTextColor(unlockQr.getResources().getColor(R.color.text_black));
                unlockBt.setTextColor(unlockBt.getResources().getColor(R.color.text_white));
                unlockBt.setText(mContext.getString(R.string.P1_0_3_W26));
                unlockQr.setText(mContext.getString(R.string.P1_0_3_Add_W26));
                unlockBt.setGravity(Gravity.CENTER);
                unlockQr.setGravity(Gravity.CENTER);
                int paddingPx = DimenUtil.dpToPx(mContext, LEFT_RIGHT_BUTTON_PADDING);
                unlockQr.setPadding(paddingPx, unlockQr.getPaddingTop(), unlockQr.getPaddingEnd(), unlockQr.getPaddingBottom());
                unlockBt.setPadding(unlockBt.getPaddingStart(), unlockBt.getPaddingTop(), paddingPx, unlockBt.getPaddingBottom());
                int width=DimenUtil.dpToPx(mContext,LEFT_RIGHT_BUTTON_WIDTH);
                int height=DimenUtil.dpToPx(mContext,LEFT_RIGHT_BUTTON_HEIGHT);
                unlockBt.setWidth(width);
                unlockBt.setHeight(height);
                unlockQr.setWidth(width);
                unlockQr.setHeight(height);
            }
            break;
            // Any state not listed, such as 0, 5 or 7, hides both containers; the buttons' other
            // properties keep whatever the last listed state set.
            default: {
                unlockBt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                unlockQr.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                showLockContainer(null);
            }
        }
    }

    /**
     * A nullable Boolean makes a three-way switch: null hides both containers, true shows only
     * lockContainer, and false shows only unlockContainer. For example, state 4 passes true, so
     * unlockContainer goes GONE.
     */
    private void showLockContainer(Boolean isUnlock) {
        if (null == isUnlock) {
            unlockContainer.setVisibility(View.GONE);
            lockContainer.setVisibility(View.GONE);
        } else if (isUnlock) {
            unlockContainer.setVisibility(View.GONE);
            lockContainer.setVisibility(View.VISIBLE);
        } else {
            unlockContainer.setVisibility(View.VISIBLE);
            lockContainer.setVisibility(View.GONE);
        }
    }

}
