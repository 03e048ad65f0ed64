/*
 * Pages through messages in an XRecyclerView and lets them be marked read. onCreate puts a confirm
 * dialog behind the navigation bar's right view that marks every message read on the server. It
 * also creates one shared MessageRequest whose Skip moves for paging, and sets up the list with
 * refresh and load-more listeners. requestMessage appends each page to MessageAdapter and updates
 * the empty view. Opening a message marks it read locally and hands it to MessageDetailActivity,
 * which reports the read to the server.
 */
package com.renladex.bike.ui.user;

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
import com.renladex.bike.api.volleyresponse.MessageResponse;
import com.renladex.bike.model.request.MessageRequest;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.user.adapter.MessageAdapter;
import com.renladex.bike.ui.weight.XRecyclerLoadingMoreView;
import com.renladex.bike.ui.weight.XRecyclerRefreshView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.yqritc.recyclerviewflexibledivider.FlexibleDividerDecoration;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import rx.functions.Action1;

public class MessageActivity extends BaseUiActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
  @BindView(R.id.x_recycler_view)
  XRecyclerView recyclerView;
  MessageAdapter adapter;
  /**
   * Shared by the first load, refresh and load-more; only Skip changes between requests.
   */
  MessageRequest messageRequest;
  @BindView(R.id.empty)
  View tvEmpty;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.common_recycler_view_with_empty);
    ButterKnife.bind(this, this);
    navigationBar.setTitleText(R.string.P2_7_W1);
    navigationBar.addRightView(getString(R.string.P2_7_W2), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P2_7_W4),
            getString(R.string.P2_7_W5), getString(R.string.P2_7_W6), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                showLoadingDialog(getContext());
                PutMessageRequest putMessageRequest = new PutMessageRequest();
                // The literal "All" is sent as the ID list. On success every adapter item is
                // flagged read and redrawn, and the dialog closes on either outcome.
                putMessageRequest.Ids = "All";
                ApiClient.putMessageRead(putMessageRequest).subscribe( rm -> {
                  adapter.setAllReaded(true);
                  adapter.notifyDataSetChanged();
                  dismisLoading();
                },e ->dismisLoading());
              }
            });
      }
    });

    messageRequest = new MessageRequest();
    messageRequest.Skip = 0;
    messageRequest.IsRead = null;

    recyclerView.setBackgroundColor(getResources().getColor(R.color.bg_gray));
    recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).showLastDivider()
        .visibilityProvider(new FlexibleDividerDecoration.VisibilityProvider() {
          @Override public boolean shouldHideDivider(int position, RecyclerView parent) {
            // Same divider rule as the trip list: position 0 and index itemCount + 1 get none,
            // with a 20dp gap.
            return position == parent.getAdapter().getItemCount() + 2 - 1 || position == 0;
          }
        })
        .color(getResources().getColor(R.color.bg_gray))
        .size(DimenUtil.dpToPx(this, 20))
        .build());

    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setRefreshHeader(new XRecyclerRefreshView(this));
    recyclerView.setFootView(new XRecyclerLoadingMoreView(this));
    ((TextView) tvEmpty.findViewById(R.id.tv_empty)).setText(R.string.P2_12_W16);
    adapter = new MessageAdapter(this);
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);

    requestMessage(messageRequest);

    recyclerView.setLoadingMoreEnabled(true);
    recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

      @Override public void onRefresh() {
        // Clearing first matches Skip 0 to an empty list and lets requestMessage show its loading
        // dialog.
        adapter.clear();
        messageRequest.Skip = 0;
        requestMessage(messageRequest);
      }

      @Override public void onLoadMore() {
        // skip everything already shown
        messageRequest.Skip = adapter.getItemCount();
        // With 20 messages listed, this request uses Skip 20.
        requestMessage(messageRequest);
      }
    });
  }

  public void requestMessage(MessageRequest messageRequest) {
    // The blocking dialog shows only while the list is empty, which means the first load and after
    // a refresh; load-more relies on the footer.
    if (adapter.getItemCount() <= 0) showLoadingDialog(this,  false, navigationBar.getBackView(), navigationBar.getRightView());
    ApiClient.getMessage(messageRequest).subscribe(new Action1<MessageResponse>() {
      @Override public void call(MessageResponse mr) {
        dismisLoading();
        // Items are appended to those already listed, and the empty view is checked after
        // appending. Both header and footer are completed because either may have started the
        // request.
        adapter.addItems(mr.data.items);
        tvEmpty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
      }
    }, new ErrorCodeAction(getContext()) {
      @Override public void call(Throwable e) {
        // ErrorCodeAction handles the error first, then the loading states are reset.
        super.call(e);
        dismisLoading();
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
      }
    });
  }



  @Override public void onItemClick(int position) {
    Message.Item item = adapter.getItem(position);
    // Marking the item read here makes the list show it as read before the detail screen sends the
    // read request.
    item.isRead = true;
    adapter.notifyDataSetChanged();
    MessageDetailActivity.launchForm(this, item);
  }
}
