/*
 * Shows a clear icon as the right compound drawable and empties the field when the icon is tapped.
 * updateClearIcon decides whether the icon shows from focus and length, and runs after every text
 * change, focus change and icon change. onTouchEvent tests a tap against the right drawable's
 * width, and the left, top and bottom drawables are kept untouched throughout.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with an icon on the right that clears the text; the icon shows while the field has
 * focus and text.
 */
public class ClearEditText extends EditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClearResourceId(0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * @param resId the clear icon; 0 for the default
     */
    public void setClearResourceId(int resId) {
        // A resId of 0 falls back to the platform's clear-cancel icon. The bounds must be set
        // because setCompoundDrawables draws with the bounds the drawable already has.
        clearDrawable = ContextCompat.getDrawable(getContext(), resId != 0 ? resId : android.R.drawable.ic_menu_close_clear_cancel);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearIcon();
    }

    /**
     * Sets the input type and keeps the cursor at the end of the text.
     */
    public void setInputType(int type, boolean keepCursorAtEnd) {
        setInputType(type);
        if (keepCursorAtEnd) {
            // The cursor goes after the last character, at index 5 for a five-character text.
            setSelection(length());
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        // Skips the update while no icon is assigned yet.
        if (clearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // The icon is shown only with focus and text, so an empty or unfocused field shows none.
        Drawable right = hasFocus() && length() > 0 ? clearDrawable : null;
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
