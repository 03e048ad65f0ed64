package com.renladex.bike.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * Image span whose picture sits vertically centred on the line's text rather than on its
 * baseline.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(final Context context, final Bitmap b) {
        super(context, b);
    }

    /**
     * Reserves the picture's height around the text centre, so a picture taller than the text
     * grows the line evenly up and down.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drawableHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;
            fm.ascent = Math.min(fmPaint.ascent, centerY - drawableHeight / 2);
            fm.descent = Math.max(fmPaint.descent, centerY + drawableHeight / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        int transY = y + (fmPaint.descent + fmPaint.ascent) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2;
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }
}
