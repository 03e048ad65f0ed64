package com.renladex.bike.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

/**
 * Refresh header for the pull-to-refresh lists: a small spinner and a "refreshing" line.
 */
public class XRecyclerRefreshView extends LinearLayout {

    public XRecyclerRefreshView(Context context) {
        this(context, R.string.xrecycler_refreshing);
    }

    /** The same spinner with another line of text. */
    protected XRecyclerRefreshView(Context context, int textId) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = DimenUtil.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);
        int size = DimenUtil.dpToPx(context, 20);
        addView(new ProgressBar(context), new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(textId);
        text.setPadding(padding, 0, 0, 0);
        addView(text);
    }
}
