/*
 * Small state machine behind a list footer view: setState stores an int state, and showState
 * updates the label, the loading indicator and the OnLoadMore callback. LMF_LOADED never stays
 * current, because showState moves straight on to LMF_UNLOAD or LMF_NOMORE using the saved hasMore
 * flag. A tap on the footer, or loadMore, starts loading only from LMF_UNLOAD. The view starts
 * hidden and becomes visible on the first LMF_LOADED.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renladex.bike.R;

public class LoadMoreFooter {
  public class LMFState {
    /**Loading**/
    public static final int LMF_LOADING = 1;
    /**加载完毕**/
    public static final int LMF_LOADED = 2;
    /**没有更多**/
    public static final int LMF_NOMORE = 3;
    /**无状态**/
    public static final int LMF_NONE = -1;
    /**未加载**/
    public static final int LMF_UNLOAD = 0;
  }

  private Context mCtx = null;

  /**state**/
  private int mState = LMFState.LMF_NONE;

  public interface OnLoadMore {
    public void OnLoading();
    public void OnLoaded();
    public void OnNoMore();
    public void OnStartLoad();
  }
  /**Callback**/
  private OnLoadMore mCallback = null;

  private View mView = null;
  /**TextView**/
  private TextView mTVState = null;
  /**Loading**/
  private RelativeLayout mRLLoading = null;
  private AnimationDrawable mDrawable = null;

  /**
   * Defaults to true and persists, so an LMF_LOADED call without the vararg reuses the last value.
   */
  private boolean hasMore = true;

  public LoadMoreFooter(Context context, OnLoadMore callback) {
    mCtx = context;
    mCallback = callback;
    // Inflated without a parent, so the caller has to attach the view itself, as LLYListView does
    // with addFooterView.
    mView = LayoutInflater.from(mCtx).inflate(R.layout.loadmore_footer_view, null);
    mTVState = (TextView) mView.findViewById(R.id.idTVMore);
    mRLLoading = (RelativeLayout) mView.findViewById(R.id.idRLLoading);
    mRLLoading.setVisibility(View.GONE);
    mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        LoadMoreFooter.this.onClickLoadMore();
      }
    });

    // Hidden until the first LMF_LOADED state.
    mView.setVisibility(View.GONE);
  }

  /**
   * set state
   * @param state
   * @param hasMore set it when state changed to LMFState.LMF_LOADED
   */
  public void setState(int state, boolean... hasMore) {
    // Repeated states are ignored, so callbacks never fire twice in a row for the same state.
    if (mState == state) {
      return;
    }

    if(state == LMFState.LMF_LOADED){
      if(mView.getVisibility() != View.VISIBLE){
        mView.setVisibility(View.VISIBLE);
      }

      // When the vararg is omitted, the previous hasMore value is kept.
      if(hasMore != null && hasMore.length > 0){
        this.hasMore = hasMore[0];
      }
    }

    // mState must be set before showState, which reads it and may call setState again.
    mState = state;
    showState();
  }

  protected void showState() {
    switch (mState) {
      case LMFState.LMF_LOADING:
        mTVState.setText(mCtx.getResources().getString(R.string.All_W5));
        showLoading(true);
        if (mCallback != null) {
          mCallback.OnLoading();
        }
        break;

      case LMFState.LMF_LOADED:
        mTVState.setText(mCtx.getResources().getString(R.string.All_W4));
        showLoading(false);
        if (mCallback != null) {
          mCallback.OnLoaded();
        }

        // Example: setState(LMF_LOADED, false) shows All_W4, calls OnLoaded, then recurses into
        // setState(LMF_NOMORE), which shows All_W6 and calls OnNoMore. The label ends on the final
        // state's text.
        if(hasMore){
          setState(LMFState.LMF_UNLOAD);
        }else{
          setState(LMFState.LMF_NOMORE);
        }
        break;

      case LMFState.LMF_NOMORE:
        mTVState.setText(mCtx.getResources().getString(R.string.All_W6));
        showLoading(false);
        if (mCallback != null) {
          mCallback.OnNoMore();
        }
        break;

      case LMFState.LMF_NONE:
        // LMF_NONE clears the label and calls back nothing.
        mTVState.setText("");
        showLoading(false);
        break;

      case LMFState.LMF_UNLOAD:
        mTVState.setText(mCtx.getResources().getString(R.string.All_W10));
        showLoading(false);
        if (mCallback != null) {
          mCallback.OnStartLoad();
        }
        break;

      default:
        break;
    }
  }

  /**
   * Shows mRLLoading when show is true and hides it otherwise. Any running animation is stopped first, and the new
   * start is posted to the view's message queue.
   */
  protected void showLoading(boolean show) {
    if(show == true) {
      mRLLoading.setVisibility(View.VISIBLE);
      if (mDrawable != null && mDrawable.isRunning()) {
        mDrawable.stop();
      }
      mRLLoading.post(new Runnable() {
        @Override
        public void run() {
          if(mDrawable != null){
            mDrawable.start();
          }
        }
      });

    } else {

      if (mDrawable != null && mDrawable.isRunning()) {
        mDrawable.stop();
      }
      mRLLoading.setVisibility(View.GONE);
    }
  }

  public View getView() {
    return mView;
  }

  protected void onClickLoadMore() {
    // Taps while loading, after "no more", or before the first load finishes do nothing.
    if (mState != LMFState.LMF_UNLOAD) {
      return;
    }
    setState(LMFState.LMF_LOADING);
  }

  public void loadMore(){
    onClickLoadMore();
  }
}
