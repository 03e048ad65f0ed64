/*
 * Shows one message that launchForm passes as a Parcelable extra, then tells the server it was
 * read. onCreate reads the message back, fills the title, the HTML-rendered content and the
 * formatted scheduled time, and then calls putMessageRead.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.PutMessageRequest;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.model.response.ResponseModel;

import rx.functions.Action1;

public class MessageDetailActivity extends BaseUiActivity {

  @BindView(R.id.tv_time)
  TextView tvTime;
  @BindView(R.id.tv_title)
  TextView tvTitle;
  private static final String MESSAGEDETAIL = "MESSAGEDETAIL";
  @BindView(R.id.tv_content)
  TextView tvContent;
  Message.Item message;

  public static void launchForm(Context context, Message.Item message) {
    Intent intent = new Intent(context, MessageDetailActivity.class);
    intent.putExtra(MESSAGEDETAIL, message);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_detail);
    navigationBar.setTitleText(R.string.P2_7_1_W1);
    ButterKnife.bind(this, this);
    // The extra is required, because the lines below read its fields directly.
    message = getIntent().getParcelableExtra(MESSAGEDETAIL);
    // The content is parsed as HTML, so its markup is shown formatted rather than as raw tags.
    tvContent.setText(Html.fromHtml(message.content));
    tvTitle.setText(message.title);
    // scheduledAt is shown as year-month-day followed by 24-hour time.
    tvTime.setText(TimeUtil.getFormattedTime(message.scheduledAt, "yyyy-MM-dd HH:mm:ss"));
    putMessageRead();
  }

  private void putMessageRead() {
    PutMessageRequest putMessageRequest = new PutMessageRequest();
    putMessageRequest.Ids = message.id;
    // Both callbacks are empty, so neither success nor failure changes the screen.
    ApiClient.putMessageRead(putMessageRequest).subscribe(new Action1<ResponseModel>() {
      @Override
      public void call(ResponseModel responseModel) {

      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {

      }
    });
  }


}
