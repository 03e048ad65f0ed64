/*
 * Lists free ride time transactions in a paged, pull-to-refresh list. Refresh and the first load
 * request offset 0 and replace the rows; load-more requests from the current row count and
 * appends. Each response updates the empty view and stops both the refresh header and the
 * load-more footer. Rows show the amount converted from seconds to whole minutes, signed and
 * coloured by whether it is above zero.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.ui.user.adapter.AccountDetailsAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ToastUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 免费骑行时间明细
 */
public class FreeRideTimeDetailsActivity extends BaseUiActivity{

    @BindView(R.id.x_recycler_view)
    XRecyclerView recyclerView;
    @BindView(R.id.empty)
    View tvEmpty;

    private MyAdapter mAdapter;

    /**
     * Offset of the page last requested; it equals the number of rows already loaded when loading
     * more.
     */
    private int mSkip;

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, FreeRideTimeDetailsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_3_W1);
        setContentView(R.layout.common_recycler_view_with_empty);
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Hides the divider at position 0 and at item count plus one, so with 5
                        // rows positions 0 and 6 get none; the two extra slots match the refresh
                        // header and load-more footer added below.
                        return position == parent.getAdapter().getItemCount() + 2 - 1 || position
                                == 0;
                    }
                })
                .color(getResources().getColor(R.color.line_2))
                .size(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width))
                .build());
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        recyclerView.setFootView(new XRecyclerLoadingMoreView(this));
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A first-page response replaces the rows; a failed refresh keeps them.
                mSkip = 0;
                requestAccountDetails(mSkip);
            }

            @Override
            public void onLoadMore() {
                // Asking from the current row count continues after the loaded rows, so with 20
                // rows the next request uses skip 20.
                mSkip = mAdapter.getItemCount();
                requestAccountDetails(mSkip);
            }
        });

        mAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        // The first load uses offset 0, so it shows the loading dialog and clears the adapter like
        // a refresh.
        requestAccountDetails(0);
    }

    private void requestAccountDetails(final int skip) {
        // Only first-page requests show the blocking loading dialog; later pages rely on the
        // footer view.
        requestAccountDetails(skip, skip == 0);
    }

    private void requestAccountDetails(final int skip, final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
        }
        AccountTransactionRequest request = new AccountTransactionRequest(AccountKind.FreeDuration.toString(), null, skip);
        ApiClient.requestGetAccountTransaction(this.toString(), request).subscribe(new Action1<AccountTransactionResponse>() {
            @Override
            public void call(AccountTransactionResponse result) {
                // A first-page response replaces the list; any other page is appended.
                if (skip == 0) {
                    mAdapter.clear();
                }
                mAdapter.addItems(result.data.items);
                // INVISIBLE hides the empty view but keeps its layout space; it shows only when no
                // rows remain after merging.
                tvEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                if (showLoading) {
                    dismisLoading();
                }
                // Both completions are signalled whichever gesture started the request, so neither
                // the header nor the footer keeps spinning.
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the message is toasted and the rows already shown are kept.
                ToastUtil.showToast(throwable.getMessage());
                if (showLoading) {
                    dismisLoading();
                }
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        });
    }

    /**
     * Adapter row binding for free duration items, with the amount text built by getAmountText and
     * a fixed extra label.
     */
    private static class MyAdapter extends AccountDetailsAdapter{

        MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindViewHolderImp(VH holder, int position, AccountTransaction item) {
            holder.tvSummary.setText(item.summary);
            holder.tvAmount.setText(getAmountText(item));
            holder.tvTime.setText(TimeUtil.getFormattedTime(item.createdAt, "yyyy-MM-dd HH:mm:ss"));
            holder.tvExtraInfo.setText(R.string.P2_9_S1_1);
        }

        private CharSequence getAmountText(AccountTransaction item) {
            // compareTo returns -1 only when the amount is above zero, so zero counts as not
            // positive: no plus sign and the red colour.
            boolean isPositive = BigDecimal.ZERO.compareTo(item.amount) == -1;

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(isPositive ? "+" : "");
            // intValue drops any fraction and toMinutes rounds toward zero, so 150 seconds gives 2
            // and -90 gives -1.
            ssb.append(NumericUtil.doubleRemovedTrailZero(TimeUnit.SECONDS.toMinutes(item.amount.intValue())));
            ssb.append(context.getString(R.string.All_W15));

            int color = isPositive ? context.getResources().getColor(R.color.text_black) : context.getResources().getColor(R.color.text_red);
            // The span covers the whole text, sign and unit included.
            ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            return ssb;
        }
    }
}
