// Stand-in for LinearListView (com.linearlistview.LinearListView): a LinearLayout that builds one
// child per item of a ListAdapter, rebuilds them whenever the adapter's data change, and reports
// clicks on the children.
package com.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter mListAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        super(context);
    }

    /**
     * This stub passes attrs only to LinearLayout, so none of the library's own layout attributes,
     * such as its divider or entries settings, take effect here, unlike the real LinearListView,
     * which reads them.
     */
    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mListAdapter = adapter;
        if (mListAdapter != null) {
            mListAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void setupChildren() {
        removeAllViews();
        if (mListAdapter == null) {
            return;
        }
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            final int position = i;
            View child = mListAdapter.getView(i, null, this);
            if (mListAdapter.isEnabled(i)) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(LinearListView.this, v, position,
                                    mListAdapter.getItemId(position));
                        }
                    }
                });
            }
            addView(child);
        }
    }
}
