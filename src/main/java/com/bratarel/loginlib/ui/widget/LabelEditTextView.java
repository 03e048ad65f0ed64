/*
 * A TextView that paints a label in the hint color to the left of its text. setLableText widens
 * the left padding by the label's width, and onDraw paints the label into that space.
 * basePaddingLeft keeps the padding from construction, so repeated calls replace the label width
 * rather than add to it.
 */
package com.bratarel.loginlib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view with a label drawn before its text; getText() holds the text alone.
 */
public class LabelEditTextView extends TextView {

    private String labelText;
    private int basePaddingLeft;

    public LabelEditTextView(Context context) {
        super(context);
        basePaddingLeft = getPaddingLeft();
    }

    public LabelEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingLeft = getPaddingLeft();
    }

    public void setLableText(String text) {
        labelText = text;
        // The two spaces measured after the label leave a gap before the text, and a null label
        // returns the padding to its base.
        int labelWidth = text == null ? 0 : (int) getPaint().measureText(text + "  ");
        setPadding(basePaddingLeft + labelWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (labelText != null) {
            Paint paint = getPaint();
            paint.setColor(getCurrentHintTextColor());
            float baseline = getBaseline();
            // getScrollX keeps the label fixed on screen when the canvas is scrolled with long
            // text; the paint color is restored afterwards for later text drawing.
            canvas.drawText(labelText, basePaddingLeft + getScrollX(), baseline, paint);
            paint.setColor(getCurrentTextColor());
        }
    }
}
