/*
 * Shows the signed-in user's activity list page by page in a pull-to-refresh list: pulling down
 * reloads from the first page, and pulling up, through a load-more footer, appends the next page.
 * Every load goes through loadActivities, which builds skip and take parameters from curPage and
 * pageCount. The API callback then routes into onLoadSucceed or onLoadFailed; both set mHasMore,
 * switch the pull mode and call updateUI. The isRefresh flag is set by whichever gesture started
 * the load. It decides both whether paging restarts at zero and whether the results replace or
 * extend mListAct, the list the adapter reads.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ActivitiesResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.ActivityItem;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.ActCenterAdapter;
import com.renladex.bike.ui.weight.LoadMoreFooter;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.StringUtil;
import com.renladex.bike.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动中心页面
 */
public class ActCenterActivity extends BaseUiActivity {

    /**
     * Opens the page only for a signed-in user; otherwise the sign-in flow is started and the page
     * is not opened.
     */
    public static void launchFrom(final Context context) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            final Intent intentActCenter = new Intent(context, ActCenterActivity.class);
            context.startActivity(intentActCenter);
        }
    }

    @BindView(R.id.ptrActCenter)
    PullToRefreshListView mLVActCenter;
    @BindView(R.id.tvErrorTip)
    TextView mTVErrorTip;
    @BindView(R.id.rlLoading)
    RelativeLayout mRLLoading;
    @BindView(R.id.ivLoading)
    ImageView mIVLoading;

    /**
     * Backing list handed to mActAdapter and mutated in place, so the adapter shows the changes
     * once notifyDataSetChanged runs.
     */
    private List<ActivityItem> mListAct;
    private ActCenterAdapter mActAdapter;

    private LoadMoreFooter mLoadMoreFooter;

    private Animation mLoadingAnim;
    /**
     * Used as the pull-down "last updated" label only when non-empty, and cleared before every
     * pull-down request.
     */
    private String mLatestRefreshTime = null;

    /**
     * True when the pending load came from onCreate or a pull-down, false for load-more;
     * getActivitiesParams and onLoadSucceed both read it.
     */
    private boolean isRefresh = true;
    /**
     * Pages received so far. A success increments it and a failure leaves it, so a retry asks for
     * the same page. With pageCount 10, the third page is requested as skip 20, take 10.
     */
    private int curPage = 0;
    private int pageCount = 10;
    /**
     * Becomes false when a page comes back shorter than pageCount or when a load fails; while
     * false, pull-up is switched off.
     */
    private boolean mHasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_center);

        // Binding must come before initView, which uses the bound views.
        ButterKnife.bind(this);

        initView();

        // The overlay stays up until one of the API callbacks calls hideLoading.
        showLoading();

        loadActivities();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loading animation if the page closes before a response arrives.
        hideLoading();
    }

    private void initView() {
        navigationBar.setTitleText(getString(R.string.act_center_title));
        mTVErrorTip.setText(R.string.P2_3_W2);

        // 给ListView设置上拉加载更多的Footer
        mLoadMoreFooter = new LoadMoreFooter(this, mOnLoadMore);
        // The footer goes on the inner ListView, and its OnLoading callback issues the load-more
        // request.
        mLVActCenter.getRefreshableView().addFooterView(mLoadMoreFooter.getView());

        mListAct = new ArrayList<ActivityItem>();
        mActAdapter = new ActCenterAdapter(this, mListAct);

        mLVActCenter.setAdapter(mActAdapter);
        mLVActCenter.setOnItemClickListener(mItemClickListener);
        mLVActCenter.setOnRefreshListener(mRefreshListener);
        // BOTH allows pull-down refresh and pull-up load-more; the load handlers narrow this to
        // PULL_FROM_START once no more pages are expected.
        mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);

        // 设置上拉加载的文案和其他界面元素展示与否
        mLVActCenter.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(""); // 设置刷新时间
        mLVActCenter.getLoadingLayoutProxy(false, true).setLoadingDrawable(null); // 设置loading图片
        mLVActCenter.getLoadingLayoutProxy(false, true).setPullLabel(""); // 设置拖动时的提示语
        mLVActCenter.getLoadingLayoutProxy(false, true).setRefreshingLabel(""); // 设置正在刷新的提示语
        mLVActCenter.getLoadingLayoutProxy(false, true).setReleaseLabel(""); // 设置松手即可刷新的提示语
        mLVActCenter.getLoadingLayoutProxy(false, true).setHeaderViewVisible(false); // 设置刷新的View是否可见
        mLVActCenter.getLoadingLayoutProxy(false, true).setPointToLineVisible(false);

        // (true, false) targets the pull-down header, whose texts come from string resources; the
        // pull-up side configured above is blanked and hidden, so the pull-up gesture shows no
        // text of its own.
        mLVActCenter.getLoadingLayoutProxy(true, false).setHeaderViewVisible(false);
        mLVActCenter.getLoadingLayoutProxy(true, false).setPointToLineVisible(true);
        mLVActCenter.getLoadingLayoutProxy(true, false).setLoadingDrawable(null);
        mLVActCenter.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("");
        mLVActCenter.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.All_W1));
        mLVActCenter.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.All_W3));
        mLVActCenter.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.All_W2));

        mLVActCenter.setVisibility(View.VISIBLE);
        mTVErrorTip.setVisibility(View.GONE);
    }

    private LoadMoreFooter.OnLoadMore mOnLoadMore = new LoadMoreFooter.OnLoadMore() {
        @Override
        public void OnStartLoad() {
            // nothing to do...
        }

        @Override
        public void OnLoading() {
            // Marks the request as an append, so paging continues from curPage and the results go
            // after the existing rows.
            isRefresh = false;
            loadActivities();
        }

        @Override
        public void OnLoaded() {
            // nothing to do...
        }

        @Override
        public void OnNoMore() {
            // nothing to do...
        }
    };

    /**
     * Every failure path in loadActivities passes hasMore false, so after a failure pull-up stays
     * off until a later successful load turns it back on. Existing rows are kept.
     */
    private void onLoadFailed(final String msg, boolean hasMore) {
        DebugLog.i("onLoadFailed: " + msg);

        mHasMore = hasMore;

        // 刷新完成
        mLVActCenter.onRefreshComplete();
        mLoadMoreFooter.setState(2, hasMore);
        if (mHasMore) {
            mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mLVActCenter.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        updateUI();
    }

    private void onLoadSucceed(final List<ActivityItem> data, boolean hasMore) {
        DebugLog.i("onLoadSucceed");

        mHasMore = hasMore;

        // 刷新完成
        mLVActCenter.onRefreshComplete();
        mLoadMoreFooter.setState(2, hasMore);

        // 刷新列表
        if (isRefresh) {
            // A refresh replaces the rows and a load-more appends; for example, 10 rows plus a
            // page of 4 gives 14.
            mListAct.clear();
        }
        mListAct.addAll(data);

        if (mHasMore) {
            mLVActCenter.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mLVActCenter.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

        // 刷新界面
        updateUI();
    }

    /**
     * With no rows, the error tip replaces the list. The adapter is notified only when rows exist,
     * because otherwise the list is hidden.
     */
    private void updateUI() {
        if (mListAct.size() > 0) {
            mTVErrorTip.setVisibility(View.GONE);
            mLVActCenter.setVisibility(View.VISIBLE);
            // 刷新展示列表
            mActAdapter.notifyDataSetChanged();
        } else {
            mTVErrorTip.setVisibility(View.VISIBLE);
            mLVActCenter.setVisibility(View.GONE);
        }
    }

    /**
     * 活动中心列表项的点击事件处理
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Looks up the item by the row id converted to int, not by position. Rows whose item
            // or data is null open nothing.
            final ActivityItem activity = (ActivityItem) mActAdapter.getItem(Long.valueOf(id).intValue());

            DebugLog.i("onItemClick [position:" + position + ", id:" + id + "]");

            if (activity != null && activity.data != null) {
                OpenAdsIntent.openIntent(ActCenterActivity.this, activity.kind, activity.data);
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            isRefresh = true;
            // Hides the load-more footer while a pull-down refresh runs.
            mLoadMoreFooter.getView().setVisibility(View.GONE);
            // 开始下拉刷新
            if (mLatestRefreshTime != null && !mLatestRefreshTime.isEmpty())
                mLVActCenter.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(mLatestRefreshTime);
            // 发送下拉刷新请求
            mLatestRefreshTime = null;
            loadActivities();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.i("refresh", "onPullUpToRefresh: " + mHasMore);
            // Asks for more only while another page may exist; the request itself is issued from
            // mOnLoadMore.OnLoading.
            if (mHasMore) { // 还有更多
                // 开始上拉刷新
                isRefresh = false;
                mLoadMoreFooter.loadMore();
            }
        }
    };

    /**
     * Java evaluates all arguments before the request is sent, so for a refresh
     * getActivitiesParams has already reset curPage to 0 by then.
     */
    private void loadActivities() {
        //Get Activities
        ApiClient.requestActivities(this.toString(), new ApiCallback<ActivitiesResponse>() {
            @Override
            public void onSuccess(Map<String, String> requestHeaders, ActivitiesResponse activitiesResponse) {
                hideLoading();
                curPage++;
                // A full page means more may follow: 10 items with pageCount 10 gives true, 7
                // gives false. When the total is an exact multiple of 10, one extra request
                // returns an empty page, and that page ends paging.
                boolean hasMore = activitiesResponse.data.items.size() == pageCount;
                onLoadSucceed(activitiesResponse.data.items, hasMore);
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> requestHeaders, Throwable t, String errorString) {
                hideLoading();
                // Both error callbacks show a toast for the status and keep the rows already
                // shown.
                ResponseErrorHandler.showApiStatusToast(statusCode, errorString);
                onLoadFailed(errorString, false);
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> requestHeaders, String responseString) {
                hideLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, responseString);
                onLoadFailed(responseString, false);
            }
        }, getActivitiesParams());
    }

    /**
     * For a refresh, curPage restarts at 0, giving skip 0; otherwise skip is curPage * pageCount,
     * for example 1 * 10 = 10 for the second page. Skip and take are added to the base map from
     * MainApplication before it is flattened to a string.
     */
    private String getActivitiesParams() {
        if (isRefresh) {
            curPage = 0;
        }
        Map<String, Object> paramsMap = MainApplication.getApplication().getActivitiesParamsMap();
        paramsMap.put("skip", curPage * pageCount);
        paramsMap.put("take", pageCount);
        return StringUtil.mapToString(paramsMap);
    }

    private void showLoading() {
        // The animation is loaded once and reused, and the linear interpolator keeps its rate
        // constant.
        if (mLoadingAnim == null) {
            mLoadingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.loading);
            LinearInterpolator lir = new LinearInterpolator();
            mLoadingAnim.setInterpolator(lir);
        }

        mRLLoading.setVisibility(View.VISIBLE);
        mIVLoading.startAnimation(mLoadingAnim);
    }

    private void hideLoading() {
        // The early return turns repeated calls into no-ops, since every API callback and
        // onDestroy call this.
        if (mRLLoading.getVisibility() != View.VISIBLE) {
            return;
        }

        if (mLoadingAnim != null) {
            mLoadingAnim.cancel();
        }

        mRLLoading.setVisibility(View.GONE);
    }

    @OnClick(R.id.ivPhone)
    public void onClickPhone() {
        // Prefers the configured activity phone number and falls back to the string resource when
        // the settings are absent or the number is null or empty.
        String phone = "";
        if (AppSettings.getInstance().getAppSettings() != null) {
            phone = AppSettings.getInstance().getAppSettings().ActivityTel;
        }
        if (TextUtils.isEmpty(phone)) {
            phone = getString(R.string.act_center_phone_number);
        }
        final Spanned spanned = GoBikeHtml.fromHtml(getContext(), R.string.act_center_phone, new Object[]{phone});
        // Effectively final copy for the lambda, because phone is reassigned above.
        final String servicePhone = phone;
        // Only the positive button places the call, through Util.callServiceTel.
        DialogUtil.showDialogOkCancel(getContext(), spanned, getString(R.string.P1_0_W19), getString(R.string.P1_0_W20), v -> Util.callServiceTel(getContext(), servicePhone));
    }
}
