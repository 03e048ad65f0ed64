/*
 * An ImageSpan whose drawing centers the image vertically on the text around it, midway between
 * the ascent and descent lines. Every constructor passes straight to ImageSpan, and the size
 * reported for layout is ImageSpan's own, so only where the image is drawn changes.
 */
package com.renladex.bike.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class BaseLineImageSpan extends ImageSpan {

    public BaseLineImageSpan(final Bitmap b) {
        super(b);
    }

    public BaseLineImageSpan(final Bitmap b, final int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public BaseLineImageSpan(final Context context, final Bitmap b) {
        super(context, b);
    }

    public BaseLineImageSpan(final Context context, final Bitmap b, final int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public BaseLineImageSpan(final Drawable d) {
        super(d);
    }

    public BaseLineImageSpan(final Drawable d, final int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public BaseLineImageSpan(final Drawable b, final String source) {
        super(b, source);
    }

    public BaseLineImageSpan(final Drawable b, final String source, final int verticalAlignment) {
        super(b, source, verticalAlignment);
    }

    public BaseLineImageSpan(final Context context, final Uri uri) {
        super(context, uri);
    }

    public BaseLineImageSpan(final Context context, final Uri uri, final int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public BaseLineImageSpan(final Context context, final int resourceId) {
        super(context, resourceId);
    }


    public BaseLineImageSpan(final Context context, final int resourceId, final int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public void draw(@NonNull final Canvas canvas, final CharSequence text,
                     final int start, final int end, final float x,
                     final int top, final int y, final int bottom, @NonNull final Paint paint) {
        // The vertical alignment given to a constructor is not read here; the offset is computed
        // the same way for every span.
        Drawable b = getDrawable();
        Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
        // Takes the midpoint of the text's ascent and descent lines and subtracts half the image
        // height, taking the bounds to start at zero. Example: y 100, ascent -40 and descent 10
        // give (110+60)/2 = 85; an image 30 high is then drawn from 70 to 100, centered on 85.
        int transY = (y + fmPaint.descent + y + fmPaint.ascent) / 2 - b.getBounds().bottom / 2;

        // Saving and restoring keeps the translation from shifting anything drawn on the canvas
        // after this span.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
