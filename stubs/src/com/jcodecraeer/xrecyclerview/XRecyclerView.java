// Stand-in for XRecyclerView (com.jcodecraeer.xrecyclerview.XRecyclerView): a RecyclerView that
// wraps the given adapter with a refresh header at position 0, the added header views, and a
// load-more footer after the items. Pulling down from the top shows the header and calls
// onRefresh; scrolling to the end of a list longer than the screen shows the footer and calls
// onLoadMore. getAdapter() is the inner adapter, which binds inner positions.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The header and footer can be any views and are only shown or hidden whole, whereas the library's
 * refresh header is an arrow-and-progress view that grows with the pull, its footer has loading
 * and no-more states, and it offers progress styles that this class lacks.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_VIEW = 10002;
    private static final float DRAG_RATE = 3;
    private static final int REFRESH_THRESHOLD_DP = 48;

    /**
     * The header and footer views sit in these holders, which take no room while their view is
     * gone.
     */
    private final FrameLayout mRefreshHeaderHolder;
    private final FrameLayout mFootViewHolder;
    private final List<View> mHeaderViews = new ArrayList<>();
    /**
     * Uses a fixed 48 dp threshold, where the library compares the pull with the refresh header's
     * measured height.
     */
    private final int mRefreshThreshold;

    private Adapter mAdapter;
    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private boolean isNoMore;
    private float mLastY = -1;
    private float mPullDistance;

    private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + getHeadersCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            mWrapAdapter.notifyItemMoved(fromPosition + getHeadersCount(), toPosition + getHeadersCount());
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshThreshold = (int) (REFRESH_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        mRefreshHeaderHolder = newHolder(context);
        mFootViewHolder = newHolder(context);
        setRefreshHeader(new ProgressBar(context));
        setFootView(new ProgressBar(context));
    }

    private static FrameLayout newHolder(Context context) {
        FrameLayout holder = new FrameLayout(context);
        holder.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    private static void putInHolder(FrameLayout holder, View view) {
        holder.removeAllViews();
        view.setVisibility(GONE);
        holder.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View refreshHeader() {
        return mRefreshHeaderHolder.getChildAt(0);
    }

    private View footView() {
        return mFootViewHolder.getChildAt(0);
    }

    public void setRefreshHeader(View refreshHeader) {
        putInHolder(mRefreshHeaderHolder, refreshHeader);
    }

    public void setFootView(View view) {
        putInHolder(mFootViewHolder, view);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            footView().setVisibility(GONE);
        }
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footView().setVisibility(GONE);
    }

    public void refreshComplete() {
        isRefreshing = false;
        refreshHeader().setVisibility(GONE);
        setNoMore(false);
    }

    /**
     * Hides the footer for either value, where the library keeps its footer shown with a no-more
     * text while noMore is true.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        footView().setVisibility(GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mAdapter = adapter;
        mWrapAdapter = new WrapAdapter();
        super.setAdapter(mWrapAdapter);
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    /**
     * The adapter given to setAdapter, without the header and footer rows.
     */
    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    private int getHeadersCount() {
        return 1 + mHeaderViews.size();
    }

    /**
     * The refresh header row is laid out only while the list shows its top.
     */
    private boolean isOnTop() {
        return mRefreshHeaderHolder.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (pullRefreshEnabled && !isRefreshing && isOnTop()) {
                    mPullDistance = Math.max(0, mPullDistance + deltaY / DRAG_RATE);
                    if (mPullDistance > 0) {
                        // Only makes the header visible, where the library's header grows with the
                        // pulled distance.
                        refreshHeader().setVisibility(VISIBLE);
                        return false;
                    }
                }
                break;
            default:
                mLastY = -1;
                if (pullRefreshEnabled && !isRefreshing && mPullDistance > 0) {
                    if (mPullDistance >= mRefreshThreshold && mLoadingListener != null) {
                        isRefreshing = true;
                        mLoadingListener.onRefresh();
                    } else {
                        refreshHeader().setVisibility(GONE);
                    }
                }
                mPullDistance = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoadingData || !loadingMoreEnabled
                || isNoMore || isRefreshing) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // Returns here for a StaggeredGridLayoutManager, which the library also handles, so such a
        // list never loads more.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            isLoadingData = true;
            footView().setVisibility(VISIBLE);
            mLoadingListener.onLoadMore();
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return getHeadersCount() + mAdapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeadersCount()) {
                return TYPE_HEADER_VIEW + position - 1;
            }
            int innerPosition = position - getHeadersCount();
            if (innerPosition < mAdapter.getItemCount()) {
                return mAdapter.getItemViewType(innerPosition);
            }
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            int innerPosition = position - getHeadersCount();
            if (position >= getHeadersCount() && innerPosition < mAdapter.getItemCount()) {
                return mAdapter.getItemId(innerPosition);
            }
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == TYPE_REFRESH_HEADER) {
                itemView = mRefreshHeaderHolder;
            } else if (viewType == TYPE_FOOTER) {
                itemView = mFootViewHolder;
            } else if (viewType >= TYPE_HEADER_VIEW && viewType < TYPE_HEADER_VIEW + mHeaderViews.size()) {
                itemView = mHeaderViews.get(viewType - TYPE_HEADER_VIEW);
            } else {
                return mAdapter.onCreateViewHolder(parent, viewType);
            }
            ViewHolder holder = new ViewHolder(itemView) {
            };
            holder.setIsRecyclable(false);
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int innerPosition = position - getHeadersCount();
            if (position >= getHeadersCount() && innerPosition < mAdapter.getItemCount()) {
                mAdapter.onBindViewHolder(holder, innerPosition);
            }
        }
    }
}
