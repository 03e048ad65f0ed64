/*
 * Shows a paged list of account transactions for one account kind, which the user picks from a
 * bottom dialog opened by the navigation bar's right button. onCreate sets up the pull-to-refresh
 * and load-more list and its adapter, then calls selectType to load the first page for the default
 * kind. requestAccountDetails fetches a page at a given offset. Its response handler replaces or
 * appends rows, toggles the empty view, stops the list's spinners and marks the end of the list
 * when the row count reaches the server's total. The adapter remembers the kind its rows belong
 * to; load-more reuses that kind and each row takes its +/- sign from it.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.dialog.BottomAccountTypeDialogFragment;
import com.renladex.bike.ui.user.adapter.AccountDetailsAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ToastUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.functions.Action1;

/**
 * 账户明细
 */
public class AccountDetailsActivity extends BaseUiActivity {

    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, AccountDetailsActivity.class));
    }

    @BindView(R.id.kind_title) TextView tvkindTitle; //类型标题
    @BindView(R.id.amount_unit) TextView tvAmountUnit; //货币单位
    @BindView(R.id.empty) View tvEmpty;
    @BindView(R.id.x_recycler_view) XRecyclerView recyclerView;

    /**
     * Kind the user selected. It drives the title and refresh requests, and it can differ from the
     * adapter's kind until a response for it arrives.
     */
    private AccountKindGlobal mAccountKind = AccountKindGlobal.DEPOSITDEPOSIT;
    /**
     * Offset sent with the next request. Refresh sets it to 0 and load-more sets it to the number
     * of rows already shown.
     */
    private int mSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_3_W1);
        // The dialog gets the current kind's enum name (not its server key) under
        // "default_type_key". Picking a type reloads the list for that type and dismisses the
        // dialog.
        getNavigationBar().addRightView(getString(R.string.P2_1_3_Add_W1), new View.OnClickListener() {
            @Override public void onClick(View v) {
                BottomAccountTypeDialogFragment bottomAccountTypeDialogFragment = new BottomAccountTypeDialogFragment();
                Bundle arguments = new Bundle();
                arguments.putString("default_type_key", mAccountKind.name());
                bottomAccountTypeDialogFragment.setArguments(arguments);
                bottomAccountTypeDialogFragment.setDelegate(typeGlobal -> {
                    selectType(typeGlobal);
                    bottomAccountTypeDialogFragment.dismiss();
                });
                bottomAccountTypeDialogFragment.show(getSupportFragmentManager(), BottomAccountTypeDialogFragment.TAG);
            }
        });
        setContentView(R.layout.activity_account_details);
        // The shared list-with-empty-view layout must be inflated into the container before
        // ButterKnife.bind. Otherwise the required ids x_recycler_view and empty are not found and
        // binding throws.
        LayoutInflater.from(getContext()).inflate(R.layout.common_recycler_view_with_empty, (ViewGroup) findViewById(R.id.recycler_view_container));
        ButterKnife.bind(this);
        ((TextView) (findViewById(R.id.tv_empty))).setText(R.string.P2_12_W16);
        tvAmountUnit.setText("(" + AppSettings.getInstance().getAppSettings().getCurrency().customFormatting + ")");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        XRecyclerLoadingMoreView loadingMoreView = new XRecyclerLoadingMoreView(this);
        // A fully transparent background for the load-more footer.
        loadingMoreView.setBackgroundColor(Color.parseColor("#00ffffff"));
        recyclerView.setFootView(loadingMoreView);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider().visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    @Override
                    public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // Hides the divider at position 0 and at the adapter's item count plus
                        // one; e.g. with an adapter count of 5, positions 0 and 6 draw no divider.
                        return position == (parent.getAdapter().getItemCount() + 2 - 1) || position == 0;
                    }
                }).color(getResources().getColor(R.color.line_2))
                .size(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width)).build());
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                // A refresh restarts at offset 0, and its response replaces the loaded rows. That
                // shows the loading dialog and re-enables load-more.
                mSkip = 0;
                // A refresh requests the selected kind. Load-more requests the kind the adapter
                // holds, which is set only when a response arrives.
                requestAccountDetails(mAccountKind, mSkip);
            }
            // With 20 rows loaded, the next request uses skip 20. Because skip is non-zero, no
            // loading dialog is shown and the no-more flag is not reset.
            @Override public void onLoadMore() {
                mSkip = mAdapter.getItemCount();
                requestAccountDetails(mAdapter.getKind(), mSkip);
            }
        });
        // Must be set before the first response arrives, because the response handler reads and
        // fills mAdapter. Its kind starts null, so the first response always adopts the requested
        // kind.
        mAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        selectType(mAccountKind);
    }

    /**
     * The old rows stay on screen until the new kind's response arrives. The handler then clears
     * them because the kinds differ.
     */
    private void selectType(AccountKindGlobal kind) {
        mAccountKind = kind;
        updateTopView();
        requestAccountDetails(mAccountKind, 0);
    }

    private void updateTopView() {
        tvkindTitle.setText(mAccountKind.accountTypeDisplayText(this));
    }

    /**
     * Only a first page (skip 0) shows the loading dialog and resets the end-of-list flag.
     */
    private void requestAccountDetails(@NonNull AccountKindGlobal kind, int skip) {
        requestAccountDetails(kind, skip, skip == 0);
    }

    private void requestAccountDetails(@NonNull AccountKindGlobal kind, final int skip, final boolean showLoading) {
        if (showLoading) {
            showLoadingDialog(getContext());
            // Re-enables load-more, which an earlier response may have switched off on reaching
            // the total.
            recyclerView.setNoMore(false);
        }

        // The kind is sent as its server key through toString, e.g. RENTALBILL as "rentalbill".
        AccountTransactionRequest request = new AccountTransactionRequest(kind.toString(), null, skip);
        ApiClient.requestGetAccountTransaction(toString(), request).subscribe(new Action1<AccountTransactionResponse>() {
            @Override public void call(final AccountTransactionResponse response) {
                // A response for a kind other than the adapter's makes the adapter adopt that kind
                // and drop its rows. This keeps rows of different kinds from mixing and keeps each
                // row's sign consistent with its kind.
                if (!kind.equals(mAdapter.getKind())) {
                    mAdapter.setKind(kind);
                    mAdapter.clear();
                }

                // A first page of the same kind (a refresh) also replaces the existing rows rather
                // than appending.
                if (skip == 0) {
                    mAdapter.clear();
                }
                mAdapter.addItems(response.data.items);
                tvEmpty.setVisibility(0 == mAdapter.getItemCount() ? View.VISIBLE : View.INVISIBLE);
                if (showLoading) {
                    dismisLoading();
                }

                // Both spinners are stopped whichever gesture started the request.
                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();

                // Stops load-more once every row is loaded; e.g. with a count of 45 and pages of
                // 20, 20 and 5, the third response leaves 45 rows.
                if (mAdapter.getItemCount() == response.data.count) {
                    recyclerView.setNoMore(true);
                }

                // An empty list is hidden entirely so the empty view set just above is what the
                // user sees.
                if (mAdapter.getItemCount() == 0) recyclerView.setVisibility(View.GONE);
                else recyclerView.setVisibility(View.VISIBLE);
            }
        }, new Action1<Throwable>() {
            // On failure the adapter keeps its rows and kind. A later load-more recomputes the
            // offset from the adapter's count.
            @Override public void call(Throwable throwable) {
                ToastUtil.showToast(throwable.getMessage());
                if (showLoading) {
                    dismisLoading();
                }

                recyclerView.loadMoreComplete();
                recyclerView.refreshComplete();
            }
        });
    }

    private MyAdapter mAdapter;

    /**
     * Binds the summary, signed amount and creation time of each transaction, and stores the kind
     * of the rows it holds.
     */
    private static class MyAdapter extends AccountDetailsAdapter {
        MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected void onBindViewHolderImp(VH holder, int position, AccountTransaction item) {
            holder.tvSummary.setText(item.summary);
            holder.tvAmount.setText(getAmountText(item));
            // Creation time shown as year-month-day with 24-hour time to the second.
            holder.tvTime.setText(TimeUtil.getFormattedTime(item.createdAt, "yyyy-MM-dd HH:mm:ss"));
        }

        /**
         * Null until the first response; the response handler compares it with the requested kind.
         */
        AccountKindGlobal kind;

        public void setKind(AccountKindGlobal kind) {
            this.kind = kind;
        }

        public AccountKindGlobal getKind() {
            return kind;
        }

        /**
         * Builds the row's amount as the kind's sign followed by the amount formatted by
         * NumericUtil, so every REFUNDDEPOSIT row starts with "-".
         */
        private CharSequence getAmountText(AccountTransaction item) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(getKind().getInoutSymbol());
            sb.append(NumericUtil.doubleRemovedTrailZero(item.amount.doubleValue()));
            return sb;
        }
    }

    /**
     * Account kinds the list can filter by. Each carries the key sent to the server, a sign for
     * its amounts and a display label.
     */
    public enum AccountKindGlobal {
        DEPOSITDEPOSIT("deposit-deposit"),// + 保证金
        DEPOSITFOREGIFT("deposit-foregift"),// + 押金
        REFUNDDEPOSIT("refund-deposit"),// - 退还保证金
        REFUNDFOREGIFT("refund-foregift"),// - 退还押金
        RENTALBILL("rentalbill");// - 租赁账单

        /**
         * Returned by toString and sent in requests; name() gives the constant's Java name
         * instead.
         */
        private final String serverKey;

        AccountKindGlobal(String serverKey) {
            this.serverKey = serverKey;
        }

        @Override
        public String toString() {
            return serverKey;
        }

        /**
         * Deposits count as money in ("+"); refunds and the rental bill count as money out ("-").
         */
        public String getInoutSymbol() {
            switch (this) {
                case DEPOSITDEPOSIT: return "+";
                case DEPOSITFOREGIFT: return "+";
                case REFUNDDEPOSIT: return "-";
                case REFUNDFOREGIFT: return "-";
                case RENTALBILL: return "-";
                default: return "-";
            }
        }

        /**
         * The return after the switch is required by the compiler even though every constant has a
         * case; it repeats the DEPOSITDEPOSIT label.
         */
        public String accountTypeDisplayText(@NonNull Context context) {
            switch (this) {
                case DEPOSITDEPOSIT: return context.getString(R.string.P2_1_3_Add_W6);
                case DEPOSITFOREGIFT: return context.getString(R.string.P2_1_3_Add_W4);
                case REFUNDDEPOSIT: return context.getString(R.string.P2_1_3_Add_W8);
                case REFUNDFOREGIFT: return context.getString(R.string.P2_1_3_Add_W5);
                case RENTALBILL: return context.getString(R.string.P2_1_3_Add_W7);
            }
            return context.getString(R.string.P2_1_3_Add_W6);
        }
    }

}
