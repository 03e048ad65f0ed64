/*
 * Lists completed orders in a pull-to-refresh, load-more XRecyclerView backed by OrderAdapter.
 * onCreate sets up the list, shows a loading dialog and issues the first request. After that, the
 * loading listener calls requestData with true for a pull refresh and with false for the next page
 * at the end of the list. Each request asks ApiClient for completed orders with their bills and
 * trips, offset by how many items the adapter already holds. Each response then updates the
 * adapter, the empty view and the no-more flag.
 */
package com.renladex.bike.ui.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.ListUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class MyOrderActivity extends BaseUiActivity {
    @BindView(R.id.x_recycler_view)
    XRecyclerView mXRecyclerView;
    /**
     * Container of the empty-state message, visible only while the adapter holds no items.
     */
    @BindView(R.id.empty)
    View tvEmpty;
    /**
     * Created in onCreate before any request, because requestData reads its item count to work out
     * the offset.
     */
    OrderAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_order_list);
        navigationBar.setTitleText(getString(R.string.P2_12_W1));
        ButterKnife.bind(this);
        adapter = new OrderAdapter(this);
        mXRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mXRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).showLastDivider().visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
            @Override public boolean shouldHideDivider(int i, RecyclerView recyclerView) {
                // Hides the divider at position 0 and at the last of itemCount + 2 positions; with
                // 5 items those are positions 0 and 6.
                return i == recyclerView.getAdapter().getItemCount() + 2 - 1 || i == 0;
            }
        }).color(getResources().getColor(R.color.bg_gray)).size(40).build());

        mXRecyclerView.setPullRefreshEnabled(true);
        mXRecyclerView.setLoadingMoreEnabled(true);
        mXRecyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
        mXRecyclerView.setFootView(new XRecyclerLoadingMoreView(this));
        ((TextView) tvEmpty.findViewById(R.id.tv_empty)).setText(R.string.P2_12_W16);
        // The dialog stays up until the first response or error calls dismisLoading.
        showLoadingDialog(this);
        requestData(true);
        mXRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                requestData(true);
            }

            @Override public void onLoadMore() {
                requestData(false);
            }
        });
    }

    private void requestData(final boolean isRefresh) {
        Order order = new Order();
        if (isRefresh) {
            order.skip = 0;
        } else {
            // Load more continues after what is already shown: with 20 items held, the next page
            // starts at skip 20.
            order.skip = adapter.getItemCount();
        }
        order.status = OrderStatus.Completed;
        order.includes = new OrderInclude[]{OrderInclude.bills, OrderInclude.trips};
        ApiClient.requestGetOrder(this, order)
                .subscribe(getOrderResponse -> {
                    // An empty page leaves the adapter's contents as they were.
                    if (!ListUtil.isEmpty(getOrderResponse.data.items)){
                        if (isRefresh) {
                            mXRecyclerView.setLoadingMoreEnabled(true);
                            adapter.reset(getOrderResponse.data.items);
                        } else {
                            adapter.addItems(getOrderResponse.data.items);
                        }
                        if (isRefresh) {
                            // The adapter is attached only on a refresh response that has items,
                            // after reset has filled it.
                            mXRecyclerView.setAdapter(adapter);
                        }
                    }
                    mXRecyclerView.loadMoreComplete();
                    mXRecyclerView.refreshComplete();
                    tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                    if (tvEmpty.getVisibility() != View.VISIBLE) {
                        // Stops further loading once the server total is reached: a count of 25
                        // with 25 items loaded sets no more.
                        mXRecyclerView.setNoMore(getOrderResponse.data.count <= adapter.getItemCount());
                    }
                    dismisLoading();
                }, throwable -> {
                    dismisLoading();
                    mXRecyclerView.loadMoreComplete();
                    mXRecyclerView.refreshComplete();
                });


    }
}
