/*
 * A title bar that inflates a fixed layout into itself and offers a back button, a title, and
 * optional left, right and center items. Every constructor calls init, which looks up the inflated
 * children and makes the back button call the hosting Activity's onBackPressed. The leftView and
 * rightView fields each track one replaceable item, so addLeftView and both addRightView overloads
 * remove the previous one first. The addLeftView2 and addRightView2 methods are not tracked and
 * add another view on each call. After removeCenterView clears centerView, the title setters do
 * nothing.
 */
package com.bratarel.loginlib.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.InputMethodUtil;

public class NavigationBar extends FrameLayout {

    /**
     * Back button from the layout; init gives it a default listener, and setOnBackClickListener
     * replaces that listener.
     */
    private TextView backView;

    private View baseView;

    /**
     * Starts as the layout's title view. The title setters act only while this is a TextView, so
     * they become no-ops once removeCenterView sets it to null.
     */
    private View centerView;

    private LinearLayout leftButtonContainer;

    /**
     * A ViewStub can be inflated only once, so addCenterView inflates it on first use and caches
     * the result in centerLayout.
     */
    private ViewStub viewStub;

    private LinearLayout centerLayout;

    /**
     * Right item created by an addRightView overload, or null when there is none; views from
     * addRightView2 are never stored here.
     */
    private TextView rightView;

    /**
     * Item placed by addLeftView inside leftButtonContainer, or null; removeLeftView uses it to
     * take that item out.
     */
    private View leftView;

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationBar(Context context) {
        super(context);
        init(context);
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public void hideBackView() {
        backView.setVisibility(View.GONE);
    }

    public void showBackView() {
        backView.setVisibility(View.VISIBLE);
    }

    public View getBackView() {
        return backView;
    }

    public void setTitleText(CharSequence title) {
        if (centerView instanceof TextView) {
            ((TextView) centerView).setText(title);
        }
    }

    public void setTitleText(@StringRes int titleId) {
        if (centerView instanceof TextView) {
            ((TextView) centerView).setText(titleId);
        }
    }

    /**
     * Places the drawable at the start of the title text and clears the title's other three
     * compound drawables.
     */
    public void setTitleImage(@DrawableRes int title){
        if(centerView instanceof TextView){
            ((TextView) centerView).setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(),title),null,null,null);
        }
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.llloginsdk_navigation_bar, this);
        centerView = findViewById(R.id.llloginsdk_nav_title);
        baseView = findViewById(R.id.baseview);
        leftButtonContainer = ((LinearLayout) findViewById(R.id.llloginsdk_nav_left_button_container));
        backView = (TextView) findViewById(R.id.llloginsdk_nav_back);
        viewStub = (ViewStub) findViewById(R.id.layout_center);
        // The default back action runs only when the view's context is an Activity; otherwise the
        // click does nothing. The keyboard is hidden after the back press is dispatched.
        backView.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                    InputMethodUtil.hideSoftKeyboard(NavigationBar.this);
                }
            }
        });
    }

    /**
     * A null view is ignored and the current left item is kept. Otherwise the previous item is
     * removed, and the new one is vertically centered in the container and given the listener.
     */
    public void addLeftView(View leftView, OnClickListener listener) {
        if (leftView == null) {
            return;
        }
        removeLeftView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        leftButtonContainer.addView(leftView, params);
        leftView.setOnClickListener(listener);
        this.leftView = leftView;
    }

    /**
     * Replaces any tracked right item with a new TextView that shows only a left drawable. It is
     * pinned to the bar's right edge, inset by the common horizontal spacing.
     */
    public  TextView addRightView(@DrawableRes int drawable,OnClickListener listener){

        removeRightView();

        Context context = getContext();

        rightView = new TextView(context);
        rightView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_horizontal_space);
        rightView.setOnClickListener(listener);
        addView(rightView, params);

        return rightView;
    }

    /**
     * Adds a new, untracked view on every call, so removeLeftView never removes it. The gravity
     * argument is used as the drawable padding in pixels, and marginLeft is in pixels.
     */
    public TextView addLeftView2(@DrawableRes int drawable,int gravity,int marginLeft,OnClickListener listener){

        Context context = getContext();

        TextView leftView2 = new TextView(context);
        leftView2.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftView2.setCompoundDrawablePadding(gravity);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.leftMargin = marginLeft;
        leftView2.setOnClickListener(listener);
        addView(leftView2, params);

        return leftView2;

    }

    /**
     * Untracked like addLeftView2, and gravity is again the drawable padding in pixels. The extra
     * 12dp of top and bottom padding makes the tap area taller than the icon.
     */
    public TextView addRightView2(@DrawableRes int drawable,int gravity,int marginHorizontal,OnClickListener listener){

        Context context = getContext();

        TextView rightView2 = new TextView(context);
        rightView2.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        rightView2.setCompoundDrawablePadding(gravity);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = marginHorizontal;
        int pading = DimenUtil.dpToPx(context, 12);
        rightView2.setPadding(0, pading, 0, pading);
        rightView2.setClickable(true);
        rightView2.setOnClickListener(listener);

        addView(rightView2, params);

       return rightView2;
    }

    /**
     * The height fills the bar and the text is centered, so the whole bar height is tappable. The
     * right margin subtracts the padding so the text itself sits at the common spacing: with a
     * 16px spacing and 8px padding, the margin is 8px and the text edge lands 16px from the edge.
     */
    public TextView addRightView(String text, OnClickListener listener) {
        removeRightView();
        Context context = getContext();
        rightView = new TextView(context);
        int pading = DimenUtil.dpToPx(context, 4);
        rightView.setPadding(pading, pading, pading, pading);
        rightView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.small_title_1));
        rightView.setTextColor(getResources().getColor(R.color.text_light_purple));
        rightView.setText(text);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_horizontal_space) - pading;
        rightView.setGravity(Gravity.CENTER);
        rightView.setOnClickListener(listener);
        addView(rightView, params);
        return rightView;
    }

    public void removeLeftView() {
        if (leftView != null) {
            leftButtonContainer.removeView(leftView);
            leftView = null;
        }
    }

    /**
     * Hides the view before detaching it, then clears the field so a later add starts fresh.
     */
    public void removeRightView() {
        if (rightView != null) {
            rightView.setVisibility(View.GONE);
            removeView(rightView);
            rightView = null;
        }
    }

    /**
     * Clears the current center content, including the original title, before inflating. Because
     * the inflate is given a root, it returns centerLayout itself rather than the newly inflated
     * view.
     */
    public View addCenterView(@LayoutRes int viewId) {
        removeCenterView();

        if (centerLayout == null) {
            centerLayout = (LinearLayout) viewStub.inflate();
        }

        return inflate(getContext(), viewId, centerLayout);
    }

    public void removeCenterView() {
        if(centerView != null){
            removeView(centerView);
        }
        centerView = null;
        if (centerLayout != null) {
            centerLayout.removeAllViews();
        }
    }

    /**
     * Colors baseView instead of the frame itself, so callers tint only the bar's background
     * child.
     */
    @Override
    public void setBackgroundColor(int color) {
        baseView.setBackgroundColor(color);
    }
}
