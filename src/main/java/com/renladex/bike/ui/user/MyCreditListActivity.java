/*
 * Lists credit-point transactions in a paged pull-to-refresh list, optionally filtered by the
 * IncomeAndExpensesKind passed to launchForm. init sets up the adapter, dividers, header and
 * footer, reads the filter and picks the title, builds one AccountTransactionRequest that the
 * activity keeps and reuses, and loads the first page behind a loading dialog. Refresh empties the
 * adapter and resets skip to 0; load-more sets skip to the number of items already held. Each
 * response is appended, switches between the list and the empty view, and shows the service phone
 * line only for outgo lists with entries; any error shows a toast and closes the screen.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.ui.user.adapter.CreditAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.renladex.bike.util.SpanableUtil;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ToastUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.functions.Action1;

public class MyCreditListActivity extends BaseUiActivity {

    /**
     * Null means no filter; only Outgo gets a title of its own.
     */
    IncomeAndExpensesKind kind = null;
    @BindView(R.id.x_recycler_view) XRecyclerView     rvCredit;
    @BindView(R.id.empty) View                tvEmpty;
    @BindView(R.id.tv_service_tel) TextView tvServiceTel;
    private static final String INCOMEANDEXPENSESKIND = "INCOMEANDEXPENSESKIND";

    public static void launchForm(Context context, IncomeAndExpensesKind kind){
        Intent intent = new Intent(context, MyCreditListActivity.class);
        // Without a kind no extra is written, so init reads null and kind stays null.
        if (kind != null) {
            intent.putExtra(INCOMEANDEXPENSESKIND,kind);
        }
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit_list);
        ButterKnife.bind(this, this);
        init();
    }

    CreditAdapter mCreditAdapter;
    AccountTransactionRequest request;
    private void init() {
        mCreditAdapter = new CreditAdapter(this);
        rvCredit.setAdapter(mCreditAdapter);
        rvCredit.setLayoutManager(new LinearLayoutManager(this));
        rvCredit.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).showLastDivider()
                .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
                    // no divider on the refresh header or the loading footer
                    @Override public boolean shouldHideDivider(int position, RecyclerView parent) {
                        // With getItemCount() of 5, the hidden positions are 0 and 6 (5 + 2 - 1).
                        return position == parent.getAdapter()
                                .getItemCount() + 2 - 1 || position == 0;
                    }
                }).color(getResources().getColor(R.color.line_2)).size(1).build());
        rvCredit.setLoadingMoreEnabled(true);
        rvCredit.setRefreshHeader(new XRecyclerRefreshView(this));
        rvCredit.setFootView(new XRecyclerLoadingMoreView(this));
        // A kind other than Outgo matches no case, so this code sets no title for it.
        if(getIntent().getSerializableExtra(INCOMEANDEXPENSESKIND)!=null){
            kind = (IncomeAndExpensesKind) getIntent().getSerializableExtra(INCOMEANDEXPENSESKIND);
        }
        if (kind!=null){
            switch (kind){
                case Outgo:
                    navigationBar.setTitleText(R.string.P2_2_S1_4);
                    break;
            }
        }else{
            navigationBar.setTitleText(R.string.P2_2_1_S1_1);
        }
        // The listener below mutates skip on this same object, so every later page reuses the
        // account and filter chosen here.
        request = new AccountTransactionRequest(AccountKind.CreditPoint.name(),kind,0);
        // Only the first load shows the dialog; refresh and load-more pass false.
        requetData(true);
        rvCredit.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                // Clearing first keeps the refreshed page from being appended after the old items.
                mCreditAdapter.clear();
                request.skip = 0;
                requetData(false);
            }
            @Override public void onLoadMore() {
                // With 20 items shown, skip becomes 20 and the next page starts at the 21st entry.
                request.skip = mCreditAdapter.getItemCount();
                requetData(false);
            }
        });
    }

    private void requetData(boolean isShowLoading){
        if (isShowLoading){

            showLoadingDialog(this);
        }
         ApiClient.requestGetAccountTransaction(this, request)
                .subscribe(new Action1<AccountTransactionResponse>() {
                    @Override
                    public void call(AccountTransactionResponse response) {
                        mCreditAdapter.addItems(response.data.items);
                        // The count is checked after appending, so the empty view appears only
                        // when nothing at all has loaded, not when a later page comes back empty.
                        if (mCreditAdapter.getItemCount() > 0) {
                            rvCredit.setVisibility(View.VISIBLE);
                            tvEmpty.setVisibility(View.GONE);
                            shouldShowServiceTel();
                        } else {
                            rvCredit.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                        }
                        dismisLoading();
                        shouldShowServiceTel();
                        // Both completions are called because the response may answer either a
                        // refresh or a load-more.
                        rvCredit.loadMoreComplete();
                        rvCredit.refreshComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        rvCredit.loadMoreComplete();
                        rvCredit.refreshComplete();
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                        // Any failure, including one on a later page, closes the screen after the
                        // toast.
                        finish();
                    }
                });
    }

    private void shouldShowServiceTel() {
        // The phone line shows only for an outgo list that has entries; every other case hides it.
        if(kind == IncomeAndExpensesKind.Outgo && mCreditAdapter.getItemCount()>0){
            // Html.fromHtml turns the string's markup into styled text before SpanableUtil is
            // given the view and a link colour.
            tvServiceTel.setText(Html.fromHtml(getResources().getString(R.string.P2_2_3_S1_1)));
            SpanableUtil.addHrefClickCustomTel(this,tvServiceTel,getResources().getColor(R.color.purple_4));
            tvServiceTel.setVisibility(View.VISIBLE);
        }else{
            tvServiceTel.setVisibility(View.GONE);
        }
    }
}
