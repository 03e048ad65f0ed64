/*
 * Builds styled text for TextViews with Android spans. It turns URL spans already in a view's text
 * into one shared click handler with a colour, wraps plain strings in absolute-size or custom-font
 * spans, and decodes drawable resources into image spans. Both addHrefClick overloads rebuild the
 * text in a SpannableStringBuilder with all copied spans cleared, so only the spans they add
 * remain. addHrefClickCustomTel builds a phone-number dialog on top of the second overload. The
 * create and make helpers are independent and each returns a new Spannable.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.BaseLineImageSpan;
import com.renladex.bike.spannable.CenterImageSpan;
import com.bratarel.loginlib.util.DialogUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class SpanableUtil {
    /**
     * Only acts when the current text is Spannable, for example text parsed from HTML with links.
     * Plain text is left unchanged, but the movement method is still set so clickable spans can
     * receive touches.
     */
    public static void addHrefClick(TextView textView, int funcColor, ClickableSpan lisetener) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            // Span positions are read from the view's text, which still holds the URL spans after
            // they are cleared from the builder copy.
            URLSpan urlSpans[] = ((Spannable) textView.getText()).getSpans(0, end, URLSpan.class);
            SpannableStringBuilder spannerBuilder = new SpannableStringBuilder(text);
            // Removes every copied span, including the URLSpans, so taps reach only the supplied
            // listener and the link styling is replaced by funcColor.
            spannerBuilder.clearSpans();
            for (URLSpan urlSpan : urlSpans) {
                Spannable spanable = (Spannable) textView.getText();
                // The same listener instance is attached to every link range, so all links run the
                // same action.
                spannerBuilder.setSpan(lisetener, spanable.getSpanStart(urlSpan), spanable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannerBuilder.setSpan(new ForegroundColorSpan(funcColor), spanable.getSpanStart(urlSpan), spanable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannerBuilder);
        }
    }

    /**
     * Like the first overload, but it also replaces each link's visible text with text and places
     * the listener and colour over the new range, start to start + text.length(). For example, a
     * link over "here" at 5..9 replaced with a 10-character number becomes clickable over 5..15.
     */
    public static void addHrefClick(TextView textView, String text, int funcColor, ClickableSpan lisetener) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence textView_text = textView.getText();
        if (textView_text instanceof Spannable) {
            int end = textView_text.length();
            Spannable spanable = (Spannable) textView.getText();
            URLSpan urlSpans[] = spanable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder spannerBuilder = new SpannableStringBuilder(textView_text);
            spannerBuilder.clearSpans();//should clear old spans
            for (URLSpan urlSpan : urlSpans) {
                int start = spanable.getSpanStart(urlSpan);
                spannerBuilder = spannerBuilder.replace(start, spanable.getSpanEnd(urlSpan), text);
                spannerBuilder.setSpan(lisetener, start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannerBuilder.setSpan(new ForegroundColorSpan(funcColor), start, start + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannerBuilder);
        }
    }

    /**
     * Replaces the link text with the support phone number from app settings. Tapping it opens an
     * OK/Cancel dialog whose message has {0} filled with that number, and the confirm listener
     * places the call through Util.callServiceTel.
     */
    public static void addHrefClickCustomTel(final FragmentActivity activity, TextView textView, int funcColor) {
        final String tel = AppSettings.getInstance().getAppSettings().tel;
        addHrefClick(textView, tel, funcColor, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The message string is parsed as HTML so that markup in the localized text
                // renders in the dialog.
                Spanned msg = GoBikeHtml.fromHtml(activity, (activity.getString(R.string.P1_0_W18).replace("{0}", tel)));
                DialogUtil.showDialogOkCancel(activity, msg, activity.getString(R.string.P1_0_W19),
                        activity.getResources().getString(R.string.P0_2_W11), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Util.callServiceTel(activity);
                            }
                        });
            }
        });
    }

    /**
     * The size is in density-independent pixels, because the second AbsoluteSizeSpan argument is
     * true, and it covers the whole content.
     */
    public static Spannable creaetTextSizeSpanable(int textsize, String content) {
        SpannableString spanableInfo = new SpannableString(content);
        AbsoluteSizeSpan redSpan = new AbsoluteSizeSpan(textsize, true);
        spanableInfo.setSpan(redSpan, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Applies both a dp text size and the asset font over the full content.
     */
    public static Spannable createCustomTypeface(Context context, int textsize, String content) {
        SpannableString spanableInfo = new SpannableString(content);
        // The font is loaded from the app assets through Calligraphy's TypefaceUtils.
        Typeface tf = TypefaceUtils.load(context.getAssets(), "fonts/CustomFont.otf");
        CalligraphyTypefaceSpan type = new CalligraphyTypefaceSpan(tf);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(textsize, true);
        spanableInfo.setSpan(absoluteSizeSpan, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(type, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Applies only the font, so the text size stays whatever the TextView uses.
     */
    public static Spannable createCustomTypeface(Context context, String content) {
        SpannableString spanableInfo = new SpannableString(content);
        Typeface tf = TypefaceUtils.load(context.getAssets(), "fonts/CustomFont.otf");
        CalligraphyTypefaceSpan type = new CalligraphyTypefaceSpan(tf);
        spanableInfo.setSpan(type, 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Sizes only the range start..end in dp, with end exclusive. Both positions must lie within
     * ori, or setSpan throws IndexOutOfBoundsException.
     */
    public static Spannable makeTextSizeSpanable(Context context, int textSize, Spanned ori, int start, int end) {
        SpannableString spanableInfo = new SpannableString(ori);
        AbsoluteSizeSpan redSpan = new AbsoluteSizeSpan(textSize, true);
        spanableInfo.setSpan(redSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Copies ori with its spans and colours the whole copy with textColor.
     */
    public static Spannable makeTextColorSpanable(Context context, int textColor, Spanned ori, int start, int end) {
        SpannableString spanableInfo = new SpannableString(ori);
        spanableInfo.setSpan(new ForegroundColorSpan(textColor), 0, spanableInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }
    /**
     * Decodes the drawable into a bitmap and wraps it in the project's BaseLineImageSpan. The
     * caller then places the span into text.
     */
    public static ImageSpan createBaseLineImageSpan(Context context, int drawbleImgId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawbleImgId);
        return new BaseLineImageSpan(context, bitmap);
    }

    /**
     * Decodes the drawable the same way, but wraps the bitmap in CenterImageSpan.
     */
    public static ImageSpan createCenterImageSpan(Context context, int drawbleImgId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawbleImgId);
        return new CenterImageSpan(context, bitmap);
    }
}
