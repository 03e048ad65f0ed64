package com.renladex.bike.ui.weight;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

/**
 * Footer for the load-more lists: a small spinner and a "loading more" line.
 */
public class XRecyclerLoadingMoreView extends LinearLayout {

    public XRecyclerLoadingMoreView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = DimenUtil.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);
        int size = DimenUtil.dpToPx(context, 20);
        addView(new ProgressBar(context), new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(R.string.xrecycler_loading_more);
        text.setPadding(padding, 0, 0, 0);
        addView(text);
    }
}
