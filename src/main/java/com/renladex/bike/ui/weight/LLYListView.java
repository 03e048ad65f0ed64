/*
 * Wraps a pull-to-refresh list with a load-more footer and an empty/error page, and reports user
 * actions through one OnLLYListViewListener. A ViewSwitcher shows child 0, the list, or child 1
 * when the adapter has no rows; notifyDataSetChanged chooses between them after each load. Pulling
 * down calls onReload. A pull-up or a tap on the footer reaches onLoadMore through the footer's
 * OnLoading callback. A load ends with loadCompleted(hasMore), which stops the refresh animation,
 * moves the footer to its loaded state and turns pull-up off when no more data is expected.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.ui.adapter.LLYListViewBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.util.DebugLog;

public class LLYListView extends FrameLayout {

  private Context mContext;
  private LLYListViewBaseAdapter mAdapter;
  private LoadMoreFooter mLoadMoreFooter;
  private String mLatestRefreshTime;

  @BindView(R.id.vsContent) ViewSwitcher mVSContent;
  @BindView(R.id.ptrContent) PullToRefreshListView mPTRContent;
  @BindView(R.id.tvErrorTip) TextView mTVErrorTip;

  public LLYListView(@NonNull Context context) {
    super(context);
    init(context);
  }

  public LLYListView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LLYListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    mContext = context;
    LayoutInflater.from(mContext).inflate(R.layout.layout_lly_listview, this);
    ButterKnife.bind(this, this);

    mTVErrorTip.setText(R.string.P2_3_W2);
    // The footer gets mOnLoadMore, so its state changes flow back through this view to mListener.
    // Because this runs in the constructor, the footer is added before setAdapter, which older
    // ListView versions require.
    mLoadMoreFooter = new LoadMoreFooter(mContext, mOnLoadMore);
    mPTRContent.getRefreshableView().addFooterView(mLoadMoreFooter.getView());
    // PullToRefresh
    mPTRContent.setMode(PullToRefreshBase.Mode.BOTH);
    // The (false, true) proxy is the pull-from-end layout. Its labels and icon are blanked because
    // the LoadMoreFooter shows loading progress instead.
    mPTRContent.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setLoadingDrawable(null);
    mPTRContent.getLoadingLayoutProxy(false, true).setPullLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setReleaseLabel("");
    mPTRContent.getLoadingLayoutProxy(false, true).setHeaderViewVisible(false);
    mPTRContent.getLoadingLayoutProxy(false, true).setPointToLineVisible(false);
    // The (true, false) proxy is the pull-from-start layout, which gets the visible pull, release
    // and refreshing strings.
    mPTRContent.getLoadingLayoutProxy(true, false).setHeaderViewVisible(false);
    mPTRContent.getLoadingLayoutProxy(true, false).setPointToLineVisible(true);
    mPTRContent.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
    mPTRContent.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
    mPTRContent.getLoadingLayoutProxy(true, false).setPullLabel(mContext.getString(R.string.All_W1));
    mPTRContent.getLoadingLayoutProxy(true, false).setRefreshingLabel(mContext.getString(R.string.All_W3));
    mPTRContent.getLoadingLayoutProxy(true, false).setReleaseLabel(mContext.getString(R.string.All_W2));
    mPTRContent.setOnItemClickListener(mItemClickListener);
    mPTRContent.setOnRefreshListener(mRefreshListener);

    mTVErrorTip.setOnClickListener(v -> {
      if (mListener != null) mListener.onClickErrorTip();
    });

    // Start on the list page rather than the empty/error page.
    mVSContent.setDisplayedChild(0);
  }

  /**
   * The adapter is kept so notifyDataSetChanged can count its rows.
   */
  public void setAdapter(LLYListViewBaseAdapter adapter) {
    mAdapter = adapter;
    mPTRContent.setAdapter(mAdapter);
  }

  /**
   * 配置功能是否开启 pulltorefresh or loadmore
   * @param isPullToRefresh true: open false: close PTR
   * @param isLoadMore true: open false: close LoadMore
   */
  public void enableFunctions(boolean isPullToRefresh, boolean isLoadMore) {
    // Features are only switched off here; passing true does not turn them back on. loadCompleted
    // sets the mode again and makes the footer visible, while loadCompletedWhenModeDisabled leaves
    // both alone.
    if (!isPullToRefresh) mPTRContent.setMode(PullToRefreshBase.Mode.DISABLED);
    if (!isLoadMore) mLoadMoreFooter.getView().setVisibility(GONE);
  }

  public interface OnLLYListViewListener {
    void onReload();
    void onLoadMore();
    void onClickItem(int position);
    void onClickErrorTip();
  }

  public void setOnLLYListViewListener(OnLLYListViewListener listener) {
    mListener = listener;
  }

  /**
   * Returns at once while a refresh is running, so a second call cannot start an overlapping one.
   */
  public void refresh() {
    if (mPTRContent.isRefreshing()) {
      DebugLog.i("it's refreshing now~~~");
      return;
    }
    mVSContent.setDisplayedChild(0);
    mPTRContent.setRefreshing();
    // reset lmf
    mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_NONE);
  }

  private OnLLYListViewListener mListener;

  /**
   * With hasMore false, the footer passes through LMF_LOADED to LMF_NOMORE and the mode becomes
   * PULL_FROM_START, so pulling up no longer loads. With true, the footer ends in LMF_UNLOAD and
   * the mode returns to BOTH.
   */
  public void loadCompleted(boolean hasMore) {
    mPTRContent.onRefreshComplete();
    mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_LOADED, hasMore);
    if (hasMore) mPTRContent.setMode(PullToRefreshBase.Mode.BOTH);
    else mPTRContent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    notifyDataSetChanged();
  }

  /**
   * Only refreshes the adapter and the list/empty switch; the pull mode and the footer state are
   * left unchanged.
   */
  public void loadCompletedWhenModeDisabled() {
    notifyDataSetChanged();
  }

  /**
   * 通知adapter数据发生变化
   */
  private void notifyDataSetChanged() {
    // With no adapter set, the switcher keeps whichever page it already shows.
    if (mAdapter == null) return;
    mAdapter.notifyDataSetChanged();
    // Zero rows shows child 1 of the switcher; any row shows the list.
    if (mAdapter.getCount() <= 0) mVSContent.setDisplayedChild(1);
    else mVSContent.setDisplayedChild(0);
  }

  /**
   * Only OnLoading is forwarded. It fires when the footer enters LMF_LOADING, either from a
   * pull-up or from a tap on the footer while it is in LMF_UNLOAD.
   */
  private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
    @Override
    public void OnLoading() {
      if (mListener != null) mListener.onLoadMore();
    }

    @Override
    public void OnLoaded() {

    }

    @Override
    public void OnNoMore() {

    }

    @Override
    public void OnStartLoad() {

    }
  };

  private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      DebugLog.i("onItemClick [position:" + position + ", id:" + id + "]");
      // Passes the adapter's row id, narrowed to int, rather than the position argument.
      if (mListener != null) mListener.onClickItem(Long.valueOf(id).intValue());
    }
  };

  private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      // The start layout's last-updated label is set only when a refresh time string exists.
      if (!TextUtils.isEmpty(mLatestRefreshTime)) {
        mPTRContent.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLatestRefreshTime);
      }
      // The footer is reset before the reload is requested, so it shows no stale "no more" text
      // while reloading.
      mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_NONE);
      if (mListener != null) mListener.onReload();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      // Moving the footer to LMF_LOADING triggers OnLoading and then onLoadMore. If the footer is
      // already loading, setState returns early and no second request is sent.
      mLoadMoreFooter.setState(LoadMoreFooter.LMFState.LMF_LOADING);
    }
  };
}
