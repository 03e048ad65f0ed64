/*
 * Shows the summary of a finished ride: price, duration, distance, season-ticket or discount
 * pricing, plus actions for sharing, reporting a fault, parking photos, disputing a parking fine
 * and calling service. launchForm starts the screen with an order id, and a static flag blocks a
 * second launch until onDestroy clears it. onCreate binds the views, wires the click handlers and
 * calls refresh. refresh fetches the order with its bills and trips. When the order arrives, it is
 * stored in the order field and each display method renders one part of it. Handlers that need the
 * order do nothing while it is still null.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.ui.order.OrderDetailActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.joda.time.DateTime;

import rx.functions.Action1;

/**
 * 骑行结束界面
 */

public class BikeFinishActivity extends BaseUiActivity {
  /**
   * Set by launchForm and cleared in onDestroy, so repeated finish triggers open only one instance
   * while one is alive; volatile so the flag is seen across threads.
   */
  private static volatile boolean isStart;

  private static final String MESSAGE = "MESSAGE";
  private static final String ORDERID = "ORDERID";

  @BindView(R.id.share) View share;
  @BindView(R.id.bottomview) View bottomView;

  @BindView(R.id.tv_title) TextView tvOrderName;
  @BindView(R.id.tv_reason) TextView tvReason;
  @BindView(R.id.tv_display_price) TextView tvDisplayPrice;     // 收取费用（显示）, 是总费用
  @BindView(R.id.tv_bike_time_hint) TextView tvBikeTimeHint;    // 骑行时长，显示 “时长”
  @BindView(R.id.tv_bike_time) TextView tvBikeTime;             // 骑行时长
  @BindView(R.id.tv_bike_distance_hint) TextView tvBikeDistanceHint; //骑行距离，显示 “距离”
  @BindView(R.id.tv_bike_distance) TextView tvBikeDistance;     // 骑行距离
  @BindView(R.id.iv_season_ticks_icon) ImageView priceMarker;
  @BindView(R.id.tv_real_price) TextView tvRealPrice;
  @BindView(R.id.tv_real_price0) TextView tvRealPrice0;
  @BindView(R.id.mistake_park) TextView tvMistakePark;
  @Nullable @BindView(R.id.tvCallService) TextView tvCallService;
  @BindView(R.id.report_failure) TextView tvReportFailure;
  @BindView(R.id.llCallService) View llCallService;

  private String orderId;
  /**
   * Null until refresh succeeds; every handler that reads it checks for null first, except the
   * share callbacks, which are reached only after onClickShare's check.
   */
  private Order.Item order;
  private double amount;

  private ShareDialog shareDialog;

  public static void launchForm(Context context, String orderId) {
    // A second call while an instance is alive returns here, so no intent is sent and the map
    // refresh flag is not set again.
    if (isStart) return;
    isStart = true;
    Intent intent = new Intent(context, BikeFinishActivity.class);
    intent.putExtra(ORDERID, orderId);
    // CLEAR_TOP removes activities above an existing instance in the task rather than stacking
    // another copy on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
    MainActivity.setRefreshMapView(true);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_finish_bike);
    ButterKnife.bind(this, this);

    navigationBar.setTitleText(R.string.P1_4_W1);
    navigationBar.setOnBackClickListener(v -> onBackPressed());
    // The right-hand button opens the order detail and is ignored until the order has loaded.
    navigationBar.addRightView(getString(R.string.P1_4_W2), v -> {
      if (order == null) {
        return;
      }
      OrderDetailActivity.launchForm(BikeFinishActivity.this, order);
    }).setTextColor(getResources().getColor(R.color.yellow_2));

    orderId = getIntent().getStringExtra(ORDERID);

    // refresh is asynchronous, so the hint texts below are set before any order data arrives.
    refresh();

    tvBikeTimeHint.setText(R.string.P1_4_W6);
    tvBikeDistanceHint.setText(R.string.P1_4_W7);
    tvReportFailure.setText(R.string.P1_4_W8);
    // The call-service label goes into the optional TextView when the layout has one, else into
    // llCallService when that view is itself a TextView.
    if (tvCallService != null) tvCallService.setText(R.string.P1_4_W9);
    else if (llCallService instanceof TextView) ((TextView) llCallService).setText(R.string.P1_4_W9);

    RxView.clicks(tvReportFailure).subscribe(new Action1<Void>() {
      @Override public void call(Void aVoid) {
        if (null == order) return;
        Intent intent = new Intent(getContext(), ReportFailureActivity.class);
        intent.putExtra("bike_code", order.bikeCode);
        // Passed as an extra to ReportFailureActivity from the ride-finished screen.
        intent.putExtra("disable_lock_errors", true);
        startActivity(intent);
      }
    });

    RxView.clicks(findViewById(R.id.take_photo)).subscribe(new Action1<Void>() {
      @Override public void call(Void aVoid) {
        UpLoadBikeActivity.launchForm(BikeFinishActivity.this.getContext(), orderId);
      }
    });

    RxView.clicks(tvMistakePark).subscribe(new Action1<Void>() {
      @Override public void call(Void aVoid) {
        if (null != order) {
          // The fine dispute screen gets the bike code, order id as text, fine id and the amount
          // actually charged.
          ApplyDrawbackActivity.launchFrom(getContext(), order.bikeCode, String.valueOf(order.id)
                  , order.fineId, order.getActualAmount());
        }
      }
    });

    String mPhoneNumber = AppSettings.getInstance().getAppSettings().tel;
    RxView.clicks(llCallService).subscribe(new Action1<Void>() {
      @Override public void call(Void aVoid) {
        Util.callServiceTel(getContext());
      }
    });
    UserInfoRequester.refreshUserInfo();
  }

  private void refresh() {
    com.renladex.bike.model.request.Order requesterParams = new com.renladex.bike.model.request.Order();
    // Bills feed displaySeasonTicks and trips feed sharing, so both are requested with the order.
    requesterParams.includes = new OrderInclude[] {
            OrderInclude.bills, OrderInclude.trips
    };
    requesterParams.id = orderId;
    // Posting to the navigation bar's queue defers the loading dialog until the view is attached.
    navigationBar.post(() -> showLoadingDialog(getContext()));
    ApiClient.requestGetOrder(BikeFinishActivity.this, requesterParams).subscribe(response -> {
      dismisLoading();
      // Only the first item of the response is used; an empty list would throw here.
      order = response.data.items.get(0);
      // Each display method reads the just-stored order, so they must run after this assignment.
      displayPrice();
      displayBikeTime();
      displaySeasonTicks();
      displayMistakePark();
      displayDistance();
      tvReason.setVisibility(View.GONE);
      switchTitle(order);
    }, e -> {
      // On a failed request the screen cannot show anything, so it closes after the toast.
      ToastUtil.showToast(e.getMessage());
      finish();
      dismisLoading();
    });
  }

  @OnClick(R.id.share) public void onClickShare() {
    if (order == null) return;
    // Both dialog options first report the share for the order's first trip, then send to a chat
    // (session) or to the timeline (moments); if the report fails only a toast is shown and
    // nothing is sent.
    shareDialog = ShareDialog.show(getSupportFragmentManager(),
        v -> ApiClient.putTripShare(order.trips.get(0).id + "").subscribe(new Action1<ResponseModel>() {
          @Override public void call(ResponseModel model) {
            share(SendMessageToWX.Req.WXSceneSession);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            ToastUtil.showToast(R.string.share_failure);
          }
        }), v -> ApiClient.putTripShare(order.trips.get(0).id + "").subscribe(new Action1<ResponseModel>() {
          @Override public void call(ResponseModel model) {
            share(SendMessageToWX.Req.WXSceneTimeline);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            ToastUtil.showToast(R.string.share_failure);
          }
        }));
  }

  private void share(int flag) {
    WXWebpageObject webpage = new WXWebpageObject();
    // The trip link is set only for a signed-in user; otherwise the webpage object has no URL.
    if (LoginLibrary.getInstance().isUserSignedIn()) webpage.webpageUrl = ApiClient.getTripUrl(order.id + "", "");
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = getString(R.string.share_title);
    msg.description = getString(R.string.share_discription);
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    // The launcher icon is turned into bytes before the bitmap is recycled, since recycled pixels
    // can no longer be read.
    msg.thumbData = BitmapUtil.Bitmap2Bytes(bmp);
    bmp.recycle();
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "1";
    req.message = msg;
    // The scene value chosen in onClickShare picks chat or timeline.
    req.scene = flag;
    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
    api.sendReq(req);
  }

  private void switchTitle(Order.Item item) {
    tvOrderName.setText(R.string.P1_4_W3);
  }

  public void onEvent(final WechatEvent event) {
    int errCode = event.baseResp.errCode;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    isStart = false;
  }

  @Override public void onBackPressed() {
    // Back always goes to MainActivity rather than returning to whatever screen is below this one.
    MainActivity.launchFrom(BikeFinishActivity.this);
  }

  private void displayPrice() {
    // Shows the charged total with trailing zeros removed, inside the HTML cost text.
    double actualAmount = order.getActualAmount();
    tvDisplayPrice.setText(GoBikeHtml.fromHtml(getContext(),
            StringFormatHelper.getCostMoneyText(getContext(), getContext().getString(R.string.P1_4_W4)
                    , NumericUtil.doubleRemovedTrailZero(actualAmount)
                    , getContext().getString(R.string.P1_4_4))));
  }

  private void displayBikeTime() {
    final DateTime startedAt = order.startedAt;
    // The duration in milliseconds is rounded up to whole minutes, e.g. 61 min 30 s gives
    // ceil(61.5) = 62, shown as 1 h 2 min by the last branch; 30 s gives 1 and shows minutes only.
    final int totalMinutes = (int) Math.ceil((order.completedAt.getMillis() - startedAt.getMillis()) / 1000.0 / 60.0);
    final int displayHours = totalMinutes / 60;
    final int displayMinutes = totalMinutes % 60;
    // Minutes-only text when under an hour; exactly 120 min gives 2 h, 0 min and takes the
    // hours-only branch.
    if (displayHours == 0 && displayMinutes > 0) {
      tvBikeTime.setText(
          GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time_only_min, displayMinutes,
          getContext().getString(R.string.All_W15)));
    } else if (displayMinutes == 0 && displayHours > 0) {
      tvBikeTime.setText(
          GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time_only_hour, displayHours,
          getContext().getString(R.string.All_W16)));
    } else {
      // Mixed hours and minutes; a zero-length ride (0 h, 0 min) also falls through to this
      // branch.
      tvBikeTime.setText(
          GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time, displayHours,
          getContext().getString(R.string.All_W16), displayMinutes,
          getContext().getString(R.string.All_W15)));
    }
  }

  private void displaySeasonTicks() {
    double seasonTickAmount = 0;
    double discount = 0;
    double coupon = 0;
    boolean usedSeasonTicks = false;
    // Bills are totalled: if any bill used a season ticket the flag is set, and amount, discount
    // and coupon are summed across all bills.
    for (Order.Bill itemBean : order.bills) {
      if (itemBean.usedSeasonTicket) usedSeasonTicks = true;
      seasonTickAmount += itemBean.amount;
      discount += itemBean.discount;
      coupon += itemBean.coupon;
    }
    // For example, bills of 3 and 2 with a discount of 1 give a total of 5 and usedDisCount true.
    boolean usedDisCount = discount > 0 || coupon > 0;

    // The label changes whenever a season ticket or any discount applies.
    tvRealPrice0.setText(usedSeasonTicks || usedDisCount ? getContext().getString(R.string.P1_4_W15) :
            getString(R.string.P1_4_W5));

    final String[] costMoneyUnit = StringFormatHelper.getCostMoneyParts(getContext()
            , StringFormatHelper.getCostMoneyText(getContext(), seasonTickAmount));
    // The summed bill amount is shown only when reduced pricing applies; otherwise the field is
    // emptied.
    tvRealPrice.setText(usedSeasonTicks || usedDisCount ? " " + costMoneyUnit[1] + costMoneyUnit[0] : "");
    // Without a discount the marker keeps its layout image and is shown only for season tickets;
    // with a discount the season icon is set and always shown.
    if (!usedDisCount) priceMarker.setVisibility(usedSeasonTicks ? View.VISIBLE : View.GONE);
    else {
      priceMarker.setImageResource(R.drawable.icon_bike_finish_season);
      priceMarker.setVisibility(View.VISIBLE);
    }

    if (usedSeasonTicks || usedDisCount) {
      tvRealPrice.getPaint().setAntiAlias(true);
      // The strike-through flag is OR-ed into the existing paint flags, so the summed amount reads
      // as crossed out beside the label.
      tvRealPrice.getPaint().setFlags(tvRealPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
  }

  private void displayMistakePark() {
    if (null == order) return;
  }

  private void displayDistance() {
    // Falls back to 0 m when there is no order.
    final int distanceMeters = (null != order) ? order.getDistance() : 0;
    final String distanceStr;
    // Under 1000 m the distance is shown as whole meters, e.g. 850 plus the meter unit.
    if (distanceMeters < 1000) distanceStr = distanceMeters +  getString(R.string.All_W12);
    else {
      // From 1000 m on, meters become kilometers (1500 gives 1.5). The value is formatted to two
      // decimals, parsed back with the raw value as the second argument, and trailing zeros are
      // removed before the km unit is added.
      double distance = distanceMeters / 1000d;
      distanceStr = NumericUtil.doubleRemovedTrailZero(
              NumericUtil.parseDoubleFromString(NumericUtil.doubleWithTwoTrailZero(distance), distance))
              + getString(R.string.km);
    }
    tvBikeDistance.setText(distanceStr);
  }
}
