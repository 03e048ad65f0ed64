/*
 * An ImageSpan that sets its own line metrics and draws the image from the top of the line, so the
 * image decides the line height and hangs from its top edge. Every constructor passes straight to
 * ImageSpan. getSize shapes the ascent and descent that layout uses, and draw places the drawable
 * at the top value that layout passes back.
 */
package com.renladex.bike.spannable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;

public class TopImageSpan extends ImageSpan {

    public TopImageSpan(final Bitmap b) {
        super(b);
    }

    public TopImageSpan(final Bitmap b, final int verticalAlignment) {
        super(b, verticalAlignment);
    }

    public TopImageSpan(final Context context, final Bitmap b) {
        super(context, b);
    }

    public TopImageSpan(final Context context, final Bitmap b, final int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    public TopImageSpan(final Drawable d) {
        super(d);
    }

    public TopImageSpan(final Drawable d, final int verticalAlignment) {
        super(d, verticalAlignment);
    }

    public TopImageSpan(final Drawable b, final String source) {
        super(b, source);
    }

    public TopImageSpan(final Drawable b, final String source, final int verticalAlignment) {
        super(b, source, verticalAlignment);
    }

    public TopImageSpan(final Context context, final Uri uri) {
        super(context, uri);
    }

    public TopImageSpan(final Context context, final Uri uri, final int verticalAlignment) {
        super(context, uri, verticalAlignment);
    }

    public TopImageSpan(final Context context, final int resourceId) {
        super(context, resourceId);
    }


    public TopImageSpan(final Context context, final int resourceId, final int verticalAlignment) {
        super(context, resourceId, verticalAlignment);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text,
                       final int start, final int end,
                       final Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            // Only the font's total height is taken from the paint, to set how far the image is
            // lifted above the baseline.
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // A quarter of the font height; the image's midpoint sits this far above the baseline.
            int centerY = fontHeight / 4;

            int drCenterY = drHeight / 2 - centerY;

            // Ascent and descent together span the image height, shifted up by centerY, though an
            // odd height can lose a pixel to integer division. Example: font height 40 and image
            // height 30 give centerY 10, ascent -25 and descent 5, a 30-pixel line with 25 above
            // the baseline.
            fm.ascent = -(drHeight / 2 + centerY);
            fm.top = fm.ascent;
            fm.bottom = drCenterY;
            fm.descent = drCenterY;

        }

        // The width is the bounds' right edge, which equals the image width only when the bounds
        // start at zero.
        return rect.right;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                     final float x, final int top, final int y, final int bottom, final Paint paint) {
        Drawable b = getDrawable();

        canvas.save();
        // Drawing from top rather than y puts the image's top edge at the line's top, without
        // regard to the baseline or the alignment given at construction.
        int transY = top;

        canvas.translate(x, transY);

        b.draw(canvas);
        canvas.restore();
    }

}
