/*
 * A password field built from an inflated layout that holds a ClearEditText, a label, and a
 * checkbox that toggles whether the password is visible. init reads the XML attributes into fields
 * once, inflates the default layout or the one returned by layoutId, and then applies those fields
 * to the children. Checkbox changes are observed through RxBinding and switch the input type
 * between visible-password and password. A subclass may override layoutId, but its layout must
 * contain the same view ids.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxCompoundButton;

public class PasswordEditText extends FrameLayout {
    private ClearEditText clearEditText;

    private TextView tvPwdFlag;

    private CheckBox cbViewPwd;

    private View contentView;

    /**
     * Attribute values read in init. Without an AttributeSet they keep their Java defaults of zero
     * and null.
     */
    private int clearDrawableResource;

    private int editextColor;

    private String editextHint;

    private int editextHintColor;

    private String lableText;

    private int lableTextColor;

    private int drawableLeftResource;

    @RequiresApi(api = 21)
    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordEditText(Context context) {
        super(context);
        init(null);
    }

    private void init(final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(
                    attrs, R.styleable.LLLoginSDK_PassswordEditText);

            // Attributes are read by index into the styleable array, so each index must match the
            // order of that styleable's attributes. A missing resource reads as 0, and a missing
            // color reads as black.
            clearDrawableResource = ta.getResourceId(0, 0);
            drawableLeftResource = ta.getResourceId(1, 0);
            editextColor = ta.getColor(2, Color.BLACK);
            lableTextColor = ta.getColor(5, Color.BLACK);
            editextHintColor = ta.getColor(4, Color.BLACK);
            editextHint = ta.getString(3);
            lableText = ta.getString(6);
            ta.recycle();
        }

        // A layoutId of zero selects the built-in layout; a subclass returning a nonzero id
        // supplies its own.
        if (layoutId() == 0) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_password, this);
        }else{
            contentView = LayoutInflater.from(getContext()).inflate(layoutId(), this);
        }

        //初始化面板
        clearEditText = (ClearEditText) findViewById(R.id.clearText);
        cbViewPwd = (CheckBox) findViewById(R.id.cb_view_pwd);
        tvPwdFlag = (TextView) findViewById(R.id.tv_pwd_flag);
        // The subscription is skipped in the layout editor preview, so the checkbox has no effect
        // there.
        if(!isInEditMode()){
            RxCompoundButton.checkedChanges(cbViewPwd)
                    .subscribe(b -> {
                        if (b) {
                            clearEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, true);
                        } else {
                            clearEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, true);
                        }
                    });
        }
        //初始化面板的配置方法
        tvPwdFlag.setText(lableText);
        clearEditText.setHint(editextHint);
        clearEditText.setTextColor(editextColor);
        clearEditText.setHintTextColor(editextHintColor);
        tvPwdFlag.setTextColor(lableTextColor);
        clearEditText.setClearResourceId(clearDrawableResource);
        setDrawableLeftResourceId(drawableLeftResource);
        clearEditText.invalidate();
    }

    /**
     * 设置标签左侧的图片
     */
    public void setDrawableLeftResourceId(int drawableId) {
        // Ids of zero or less are ignored, so an absent attribute leaves the label's drawables
        // unchanged.
        if(drawableId<=0){
            return;
        }
        // Only the left slot is replaced; the label's top, right and bottom drawables are passed
        // back unchanged.
        Drawable[] drawables = tvPwdFlag.getCompoundDrawables();
        drawables[0] = ContextCompat.getDrawable(getContext(), drawableId);
        tvPwdFlag.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * VISIBLE restores the drawable from the attribute. Any other value clears all four label
     * drawables, not only the left one.
     */
    public void setDrawableLeftVisiable(int v){
        if(v==View.VISIBLE){
            setDrawableLeftResourceId(drawableLeftResource);
        }else{
            tvPwdFlag.setCompoundDrawablesWithIntrinsicBounds(null, null,null, null);
        }

    }

    public void setLableText(String txt){
        tvPwdFlag.setText(txt);
    }

    public ClearEditText getClearEditText() {
        return clearEditText;
    }

    /**
     * Hook for subclasses to supply a different layout; zero means the default.
     */
    public int layoutId() {
        return 0;
    }
}
