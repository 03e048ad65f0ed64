// Stand-in for PinEntryView (me.philio.pinentry.PinEntryView): a row of digit boxes over a hidden
// number field (the public editText) that takes the typing; each change shows the digits in the
// boxes and tells the listener the text and whether every box is filled. The number of boxes is
// the layout's android:maxLength, six when it is not given.
package me.philio.pinentry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PinEntryView extends FrameLayout {

    public interface OnPinTextChangedListener {
        void onPinTextChanged(String text, boolean allFilled);
    }

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_DIGITS = 6;

    public EditText editText;

    private final TextView[] mDigits;
    private OnPinTextChangedListener mOnPinTextChangedListener;

    public PinEntryView(Context context) {
        this(context, null);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only android:maxLength is read here; the library's own styling attributes for the digits
        // are not read, so every box gets the fixed size, colours and border set below.
        int digits = attrs == null ? DEFAULT_DIGITS
                : attrs.getAttributeIntValue(ANDROID_NAMESPACE, "maxLength", DEFAULT_DIGITS);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        mDigits = new TextView[digits];
        int margin = (int) (4 * density);
        for (int i = 0; i < digits; i++) {
            TextView digit = new TextView(context);
            digit.setGravity(Gravity.CENTER);
            digit.setTextSize(24);
            digit.setTextColor(Color.BLACK);
            GradientDrawable box = new GradientDrawable();
            box.setColor(Color.WHITE);
            box.setStroke((int) Math.max(1, density), 0xFF888888);
            digit.setBackground(box);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density), 1f);
            params.setMargins(margin, 0, margin, 0);
            row.addView(digit, params);
            mDigits[i] = digit;
        }
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digits)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showDigits(s.toString());
            }
        });
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnPinTextChangedListener(OnPinTextChangedListener listener) {
        mOnPinTextChangedListener = listener;
    }

    private void showDigits(String text) {
        for (int i = 0; i < mDigits.length; i++) {
            mDigits[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
        if (mOnPinTextChangedListener != null) {
            mOnPinTextChangedListener.onPinTextChanged(text, text.length() == mDigits.length);
        }
    }
}
