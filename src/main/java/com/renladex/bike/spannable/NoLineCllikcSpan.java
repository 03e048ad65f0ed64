/*
 * Shows a clickable text range in the paint's link color with underlining turned off; its onClick
 * is empty, so a tap does nothing.
 */
package com.renladex.bike.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 没有底部横线的ClickSpan
 */
public class NoLineCllikcSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {

    }
}
