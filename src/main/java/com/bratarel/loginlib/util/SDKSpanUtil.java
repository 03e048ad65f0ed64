/*
 * Colors part of a TextView's text with the text_green color resource.
 */
package com.bratarel.loginlib.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.renladex.bike.R;

public class SDKSpanUtil {
    public static void setTextSpan(TextView view, int start, int end) {
        if (view == null) {
            return;
        }
        ForegroundColorSpan span = new ForegroundColorSpan(view.getResources().getColor(R.color.text_green));
        // Rebuilding from toString drops any spans the text already had.
        SpannableString spannableString = new SpannableString(view.getText().toString());
        // Colors characters from start up to, but not including, end; start=2 and end=5 colors
        // characters 2, 3 and 4. INCLUSIVE_EXCLUSIVE extends the color to text inserted at start
        // but not at end.
        spannableString.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        view.setText(spannableString);
    }
}
