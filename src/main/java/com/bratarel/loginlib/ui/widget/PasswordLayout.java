/*
 * A password input with a left icon and a checkbox that switches between masked and plain text.
 * The layout registers itself as the checkbox listener, and onCheckedChanged swaps the EditText's
 * transformation method. init inflates the children, reads the hint, icon and initial visibility
 * from the attributes, and then sets the checkbox state.
 */
package com.bratarel.loginlib.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.renladex.bike.R;

public class PasswordLayout extends FrameLayout implements CompoundButton.OnCheckedChangeListener {
    private static final boolean SHOW_PASSWORD_DEFAULT = false; // 默认是以加密方式显示

    private EditText editText;
    private CheckBox checkBox;

    /**
     * With no AttributeSet this stays false and mLockIconRes stays 0, so no icon is drawn. With
     * attributes present but no icon given, the default lock drawable is used.
     */
    private boolean mShowPassword;  // 是否显示明文密码
    private String mHint;
    private int mLockIconRes; // 左侧锁的图片

    public PasswordLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PasswordLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(21)
    public PasswordLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public final void setHint(@StringRes int hint) {
        editText.setHint(hint);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        editText.setTransformationMethod(isChecked ? SingleLineTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        editText.setSelection(selectionStart, selectionEnd);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.llloginsdk_layout_password, this, true);
        editText = (EditText) findViewById(R.id.passwordField);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setOnCheckedChangeListener(this);

        if (attrs != null) {
            // Index 0 holds the hint, 1 the icon and 2 the show-password flag, matching the
            // styleable's attribute order.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LLLoginSDK_PasswordLayout, 0, 0);
            try {
                // Hint string
                mHint = a.getString(0);

                // Will show password in clear text?
                mShowPassword = a.getBoolean(2, SHOW_PASSWORD_DEFAULT);

                // Icon shown left of the input
                mLockIconRes = a.getResourceId(1, R.drawable.llloginsdk_input_password);
            } finally {
                a.recycle();
            }
        }

        editText.setCompoundDrawablesWithIntrinsicBounds(mLockIconRes, 0, 0, 0);
        // An empty or missing hint is skipped, so any hint already set in the inflated layout is
        // kept.
        if (!TextUtils.isEmpty(mHint)) {
            setHint(mHint);
        }
        // The listener fires only if this changes the checkbox state. With the default of false,
        // the field keeps whatever transformation the inflated layout defines.
        checkBox.setChecked(mShowPassword);
    }
}
