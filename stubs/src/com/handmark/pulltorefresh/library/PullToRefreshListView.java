// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshListView): a
// ListView that refreshes when pulled down from its first row or up from its last.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The library builds an internal ListView subclass from the attrs and can put loading layouts
 * inside the list as header and footer rows; here a plain ListView is made from the context alone.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty() || listView.getChildCount() == 0) {
            return true;
        }
        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        return listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
                && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }
}
