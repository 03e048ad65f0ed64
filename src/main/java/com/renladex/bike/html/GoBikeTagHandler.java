/*
 * Turns custom gobikefont elements into Android spans during HTML parsing. On an opening tag the
 * attributes are captured in a GoBikeFont placed as a zero-width mark at the current end of the
 * output. On the closing tag the most recent such mark is found and removed, and its attributes
 * become color, typeface and size spans over the text written since, plus an optional leading
 * icon. Opening and closing calls must therefore pair up in nesting order, and the output must be
 * a SpannableStringBuilder.
 */
package com.renladex.bike.html;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;

import com.renladex.bike.util.SpanableUtil;
import com.bratarel.loginlib.util.DebugLog;

import org.xml.sax.Attributes;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class GoBikeTagHandler implements HtmlTagHandler.TagHandler {
    private Context context;

    public GoBikeTagHandler(Context context) {
        this.context = context;
    }

    /**
     * Tags are matched by prefix, so any tag name beginning with gobikefont is handled, and the
     * Editable is cast to SpannableStringBuilder without a check.
     */
    @Override public void handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        if (opening) {
            if (tag.startsWith("gobikefont")) {
                startFont((SpannableStringBuilder) output, attributes);
            }
        } else {
            if (tag.startsWith("gobikefont")) {
                endFont((SpannableStringBuilder) output);
            }
        }
    }

    private void startFont(SpannableStringBuilder text, Attributes attributes) {
        String color = attributes.getValue("", "color");
        String face = attributes.getValue("", "face");
        String size = attributes.getValue("", "size");
        String image = attributes.getValue("", "image");
        String imageshow = attributes.getValue("", "imageshow");
        String imagebaseline = attributes.getValue("", "imagelocation");

        int len = text.length();
        // SPAN_MARK_MARK with equal start and end leaves a zero-width marker recording where the
        // element's text begins.
        text.setSpan(new GoBikeFont(color, size, face, image, imageshow, imagebaseline), len, len, Spanned.SPAN_MARK_MARK);
    }

    private void endFont(SpannableStringBuilder text) {
        int len = text.length();
        // Taking the last GoBikeFont span pairs this closing tag with the innermost one still
        // open, which lets elements nest.
        Object obj = HtmlTagHandler.HtmlToSpannedConverter.getLast(text, GoBikeFont.class);
        int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        // An element that produced no text, where the start equals the current length, gets no
        // styling and no icon.
        if (where != len) {
            GoBikeFont goBikeFont = (GoBikeFont) obj;

            if (!TextUtils.isEmpty(goBikeFont.color)) {
                // A value like "@name" is looked up only among framework colors of the android
                // package; an unknown name yields id 0 and is silently ignored.
                if (goBikeFont.color.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    String name = goBikeFont.color.substring(1);
                    int colorRes = res.getIdentifier(name, "color", "android");
                    if (colorRes != 0) {
                        ColorStateList colors = res.getColorStateList(colorRes);
                        text.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 0, colors, null), where, len,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    // Color.parseColor throws IllegalArgumentException for unrecognized strings.
                    // OR-ing with 0xff000000 forces full opacity, so the alpha in a value such as
                    // "#80FF0000" is dropped.
                    int c = Color.parseColor(goBikeFont.color);
                    text.setSpan(new ForegroundColorSpan(c | 0xff000000), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Only the exact face value c1 loads the bundled font asset; any other face is
            // ignored.
            if (goBikeFont.face != null && goBikeFont.face.equals("c1")) {
                text.setSpan(
                                new CalligraphyTypefaceSpan(TypefaceUtils.load(context.getAssets(), "fonts/CustomFont.otf")),
                                where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (goBikeFont.size != null) {
                // Size must be an integer followed by a dp or px suffix; values like "12.5dp" make
                // Integer.parseInt throw NumberFormatException.
                if (goBikeFont.size.endsWith("dp")) {
                    String str = goBikeFont.size.substring(0, goBikeFont.size.length() - 2);
                    int dpSize = Integer.parseInt(str);
                    text.setSpan(new AbsoluteSizeSpan(dpSize, true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (goBikeFont.size.endsWith("px")) {
                    String str = goBikeFont.size.substring(0, goBikeFont.size.length() - 2);
                    int pxSize = Integer.parseInt(str);
                    // Pixel sizes are halved and then applied as dp, so "30px" becomes a 15dp
                    // span.
                    text.setSpan(new AbsoluteSizeSpan(pxSize / 2, true), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // Any other suffix only logs an error and applies no size.
                    DebugLog.e("非法尺寸");
                }
            }

            // The icon appears only when imageShow parses as true (case-insensitive "true") and
            // image holds an integer resource id.
            if (goBikeFont.image != null && goBikeFont.imageShow != null && Boolean.parseBoolean(goBikeFont.imageShow)) {
                ImageSpan span;
                // An imagelocation of "baseline" selects baseline alignment; any other value,
                // including an absent one, falls back to the centered span.
                if ("baseline".equalsIgnoreCase(goBikeFont.imagelocation)) {
                    span = SpanableUtil.createBaseLineImageSpan(context, Integer.parseInt(goBikeFont.image));
                } else {
                    span = SpanableUtil.createCenterImageSpan(context, Integer.parseInt(goBikeFont.image));
                }
                // The image span covers the four letters of "icon", and the trailing space stays
                // as an unstyled gap. The result is inserted at index 0 of the whole output, ahead
                // of everything parsed so far.
                SpannableString spannableString = new SpannableString("icon ");
                spannableString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.insert(0, spannableString);
            }
        }
    }
}
