/*
 * Lets a screen learn when a press lands outside one chosen view inside this LinearLayout, and
 * lets the screen swallow that press. The target view and its listener are set together, and
 * dispatchTouchEvent checks every ACTION_DOWN against the target's global visible rectangle. The
 * override of onTouchEvent and the override of onInterceptTouchEvent only delegate to
 * LinearLayout.
 */
package com.renladex.bike.ui.report;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bratarel.loginlib.util.DebugLog;

public class CustomLinearLayout extends LinearLayout {
    private View mTargetView;

    private OnViewOutsideTouchedListener mOnViewOutsideTouchedListener;

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnViewOutsideTouchedListener(View childView, OnViewOutsideTouchedListener listener) {
        // A target that is not a direct child only logs a warning, and it is still stored and
        // still checked.
        if (childView.getParent() != this) {
            DebugLog.w("Target view " + childView + " is not a child of this ViewGroup.");
        }
        mTargetView = childView;
        mOnViewOutsideTouchedListener = listener;
    }

    public View getTargetView() {
        return mTargetView;
    }

    public OnViewOutsideTouchedListener getOnViewOutsideTouchedListener() {
        return mOnViewOutsideTouchedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        DebugLog.v("Action: " + ev.getAction() + ", x = " + ev.getX() + ", y = " + ev.getY());
        boolean result = false;
        // A press outside the visible target view goes to the listener first; if it consumes it, children never see it
        if (mTargetView != null && mTargetView.getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN) {
            Rect frameGlobalRect = new Rect();
            mTargetView.getGlobalVisibleRect(frameGlobalRect);
            // For example, with a visible target rect of (0,100)-(500,400), a press at raw
            // (250,50) falls outside, so the listener is asked.
            if (!frameGlobalRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                DebugLog.v("外部touch事件");
                // When no listener is set, result stays false and the press goes through normal
                // dispatch.
                result = (mOnViewOutsideTouchedListener != null) && mOnViewOutsideTouchedListener.onViewOutsideTouched(mTargetView);
            }
        }

        // A true result skips normal dispatch for this ACTION_DOWN only, and the later move and up
        // events of the same gesture still reach super.
        return result || super.dispatchTouchEvent(ev);
    }

    /**
     * Returning true consumes the outside press, while false lets the layout's children handle it
     * as usual.
     */
    public interface OnViewOutsideTouchedListener {
        boolean onViewOutsideTouched(View targetView);
    }
}
