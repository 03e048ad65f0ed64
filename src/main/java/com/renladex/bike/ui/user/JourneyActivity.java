/*
 * Lists completed orders as trip rows, either all of them or only those matching an order ID
 * passed in by launchForm. onCreate builds one Order request that every later call changes and
 * sends again. requestData fetches a page, splits the response into orders, turns each order into
 * LocalTrip rows and appends them to RouteAdapter. Refresh resets paging and clears the list,
 * while load-more moves skip forward by the orders counted so far. totalCount and loadedOrders
 * together decide when loading more stops, and tapping a row opens RouteDetailActivity.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.model.LocalTrip;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.RouteDetailActivity;
import com.renladex.bike.ui.bike.adapter.RouteAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class JourneyActivity extends BaseUiActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

  private static final String ORDERID = "ORDERID";
  @BindView(R.id.tv_hint)
  TextView tvHint;
  @BindView(R.id.x_recycler_view)
  XRecyclerView mRecyclerView;

  RouteAdapter adapter;
  @BindView(R.id.empty)
  View tvEmpty;
  /**
   * Order total from the latest response; it is compared with loadedOrders to end paging.
   */
  private int totalCount;
  /**
   * Counts orders, not trip rows, since the last refresh, and serves as the next skip offset: 10
   * orders holding 17 trips give skip 10.
   */
  private int loadedOrders;
  private String orderId;

  public static void launchForm(Context context, String orderId) {
    Intent intent = new Intent(context, JourneyActivity.class);
    intent.putExtra(ORDERID, orderId);
    context.startActivity(intent);
  }

  /**
   * Reused for every page, so orderId, status and includes stay set between requests and only skip
   * moves.
   */
  private Order order;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_my_trip);
    ButterKnife.bind(this, this);
    navigationBar.setTitleText(R.string.P2_3_W1);
    orderId = getIntent().getStringExtra(ORDERID);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).showLastDivider()
        .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
          @Override public boolean shouldHideDivider(int position, RecyclerView parent) {
            // Hides the divider on row 0 and on index itemCount + 1, which counts two rows beyond
            // the adapter's items; with 3 items, positions 0 and 4 get none.
            return position == parent.getAdapter().getItemCount() + 2 - 1 || position == 0;
          }
        })
        .color(getResources().getColor(R.color.bg_gray))
        .size(40)
        .build());
    mRecyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
    mRecyclerView.setFootView(new XRecyclerLoadingMoreView(this));
    ((TextView) tvEmpty.findViewById(R.id.tv_empty)).setText(R.string.P2_12_W16);

    adapter = new RouteAdapter(this);
    adapter.setOnItemClickListener(this);
    mRecyclerView.setAdapter(adapter);

    order = new Order();

    // With an order ID the request is narrowed to that order, the hint is shown and
    // pull-to-refresh is turned off.
    if (!TextUtils.isEmpty(orderId)) {
      order.orderId = orderId;
      navigationBar.setTitleText(R.string.P2_3_W1);
      tvHint.setVisibility(View.VISIBLE);
      mRecyclerView.setPullRefreshEnabled(false);
    } else {
      mRecyclerView.setPullRefreshEnabled(true);
      tvHint.setVisibility(View.GONE);
    }

    order.skip = 0;

    order.status = OrderStatus.Completed;
    // Trips are included so that each order can be expanded into rows in requestData.
    order.includes = new OrderInclude[] { OrderInclude.trips };

    requestData(true);

    mRecyclerView.setLoadingMoreEnabled(true);
    mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

      @Override public void onRefresh() {
        // Both counters are reset before the list is cleared so the next request starts from the
        // first order; refresh passes false, so no loading dialog is shown.
        order.skip = 0;
        loadedOrders = 0;
        adapter.clear();
        requestData(false);
      }

      @Override public void onLoadMore() {
        // The next page starts after the orders already loaded (an order can have several rows).
        order.skip = loadedOrders;
        requestData(true);
      }
    });
  }

  /**
   * Every ending path dismisses the dialog and completes both the header and the footer, because
   * either one may have started the request.
   */
  private void requestData(boolean showLoading) {
    if (showLoading) showLoadingDialog(getContext());

    ApiClient.requestGetOrder(this, order)
        .flatMap(new Func1<GetOrderResponse, Observable<com.renladex.bike.model.response.Order.Item>>() {
          @Override public Observable<com.renladex.bike.model.response.Order.Item> call(GetOrderResponse getOrderResponse) {
            // Kept for the setNoMore checks below, which compare it with the orders loaded.
            totalCount = getOrderResponse.data.count;
            // The empty view appears only when nothing is listed yet and this page has no orders,
            // so an empty later page leaves the existing rows visible.
            tvEmpty.setVisibility(
                adapter.getItemCount() == 0
                    && (getOrderResponse.data.items == null || getOrderResponse.data.items.size() == 0) ? View.VISIBLE
                    : View.INVISIBLE);
            // A null items list counts as empty, so the stream completes without emitting and
            // onComplete settles the empty state.
            return Observable.from(getOrderResponse.data.items == null
                ? new ArrayList<com.renladex.bike.model.response.Order.Item>()
                : getOrderResponse.data.items);
          }
        })

        .map(new Func1<com.renladex.bike.model.response.Order.Item, List<LocalTrip>>() {
          @Override public List<LocalTrip> call(com.renladex.bike.model.response.Order.Item item) {
            // Counting here, once per order passed on, makes an order with 3 trips add 1 to
            // loadedOrders and 3 rows to the adapter.
            loadedOrders++;
            List<LocalTrip> list = new ArrayList<>();
            for (com.renladex.bike.model.response.Order.Trip trip : item.trips) {
              list.add(new LocalTrip(item.bikeCode, trip.stoppedAt, trip.startedAt, trip.distance + "", item.getBillingCode(), trip.id + "", item.id + ""));
            }
            return list;
          }
        })

        .subscribe(new Action1<List<LocalTrip>>() {
          @Override public void call(List<LocalTrip> localTrips) {
            // Runs once per order, so the hint ends up showing the trip count of the page's last
            // order.
            tvHint.setText(getString(R.string.my_trip_hint, localTrips.size()));
            adapter.addItems(localTrips);
            mRecyclerView.loadMoreComplete();
            mRecyclerView.refreshComplete();
            // Loading more stops once the orders loaded reach the server's total count.
            mRecyclerView.setNoMore(totalCount <= loadedOrders);
            dismisLoading();
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            throwable.printStackTrace();
            dismisLoading();
            mRecyclerView.loadMoreComplete();
            mRecyclerView.refreshComplete();
            mRecyclerView.setNoMore(totalCount <= loadedOrders);
          }
        }, new Action0() {
          @Override public void call() {
            dismisLoading();
            mRecyclerView.loadMoreComplete();
            mRecyclerView.refreshComplete();
            // Recomputed after all orders arrive; the no-more footer is set only when rows exist,
            // so an empty list shows just the empty view. With totalCount 25 and 10 loaded,
            // loading more stays on.
            tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
            if (tvEmpty.getVisibility() != View.VISIBLE) {
              mRecyclerView.setNoMore(totalCount <= loadedOrders);
            }
          }
        });
  }

  @Override public void onItemClick(int position) {
    // Each row carries its trip and order IDs, so the detail screen gets both from the clicked
    // item.
    RouteDetailActivity.launchForm(this, adapter.getItem(position).tripId, adapter.getItem(position).orderId);
  }


}
