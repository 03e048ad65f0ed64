package com.renladex.bike.ui.weight;

import android.content.Context;

import com.renladex.bike.R;

/**
 * Footer for the load-more lists: a small spinner and a "loading more" line.
 */
public class XRecyclerLoadingMoreView extends XRecyclerRefreshView {

    public XRecyclerLoadingMoreView(Context context) {
        super(context, R.string.xrecycler_loading_more);
    }
}
