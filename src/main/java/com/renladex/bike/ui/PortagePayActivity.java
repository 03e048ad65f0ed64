/*
 * Screen for paying a parking fine. onCreate binds the views and wires throttled clicks, then
 * refresh() loads the app settings to fill in the amount, tips and service phone. showResearch()
 * may add a three-option survey for users with no earlier parking fine; it swaps in the discounted
 * price and keeps the pay button disabled until an option is checked. The shared showResearch flag
 * and the checkbox states feed both enablePayButton() and onClickPay(). Paying sends a ParkingFine
 * deposit through ApiClient.requestBills and, depending on the result, returns to MainActivity or
 * shows a dialog.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.code.ErrorCode;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.BillsInfoResponse;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class PortagePayActivity extends BaseUiActivity implements PayView.OnPayItemSelectChanaged {

  @BindView(R.id.tv_amount) TextView tvAmount;
  @BindView(R.id.btn_bottom) TextView btnBottom;
  @BindView(R.id.payview) PayView payview;
  @BindView(R.id.tvPhoneNumber) TextView tvPhoneNumber;
  @BindView(R.id.tv_recharge_tips) TextView tvRechargeTips;
  @BindView(R.id.llResearch) LinearLayout mLLResearch;
  @BindView(R.id.tvResearchTitle) TextView mTVResearchTitle;
  @BindView(R.id.cbResearch1) CheckBox mCBResearch1;
  @BindView(R.id.cbResearch2) CheckBox mCBResearch2;
  @BindView(R.id.cbResearch3) CheckBox mCBResearch3;
  @BindView(R.id.ivJoinResearch) ImageView mIVJoinResearch;
  @BindView(R.id.tv_origin_amount) TextView mTVOriginAmount;
  @BindView(R.id.tvWarmTips) TextView mTVWarmTips;
  /**
   * Set only in showResearch(); while true, enablePayButton(true) leaves the button alone until
   * getResearchChoice() is nonzero.
   */
  private boolean showResearch = false;

  /**
   * Starts the screen with a plain intent carrying no extras; all data is fetched in refresh().
   */
  public static void launchFrom(Context context) {
    Intent i = new Intent(context, PortagePayActivity.class);
    context.startActivity(i);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.portage_pay_title);
    // setContentView must come before ButterKnife.bind, which looks up the ids in the content
    // view.
    setContentView(R.layout.activity_portage_pay);
    ButterKnife.bind(this);

    initPayWay();
    // Underline is added to the paint's flags, so anti-aliasing stays on.
    tvPhoneNumber.getPaint().setFlags(tvPhoneNumber.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    tvPhoneNumber.setText(AppSettings.getInstance().getAppSettings().tel);

    // throttleFirst passes only the first click in each 400 ms window, so a double tap sends one
    // bill request, not two.
    RxView.clicks(btnBottom)
        .throttleFirst(400L, TimeUnit.MILLISECONDS)
        .subscribe(v -> onClickPay());
    RxView.clicks(tvPhoneNumber)
        .throttleFirst(400L, TimeUnit.MILLISECONDS)
        .subscribe(v -> Util.callServiceTel(this));

    mTVWarmTips.setText(getString(R.string.portage_pay_warm_tips));

    refresh();
  }

  private void onClickPay() {
    DebugLog.i("onClickPay");
    DialogUtil.showLoadingDialog(getContext());
    // A research choice of 0 means no survey answer, so the three-argument Deposit is used.
    // Choices 1 to 3 are passed as the fourth argument. The amount is read from the cached
    // settings, not from the discounted value shown on screen.
    ApiClient.requestBills(this, getResearchChoice() == 0 ? Deposit.newInstance(Deposit.Kind.ParkingFine, AppSettings.getInstance().getAppSettings().parkingFineAmount, payview.getMethod())
        : Deposit.newInstance(Deposit.Kind.ParkingFine, AppSettings.getInstance().getAppSettings().parkingFineAmount, payview.getMethod(), getResearchChoice()))
        .subscribe(new Action1<ResponseModel>() {
                     @Override public void call(ResponseModel model) {
                       PortagePayActivity.this.dismisLoading();
                       // success true means the bill request went through; the user info is
                       // refreshed before the bill status is inspected.
                       if(model.success) {
                         UserInfoRequester.refreshUserInfo();

                         if(model instanceof BillsInfoResponse) {
                           String status = ((BillsInfoResponse) model).data.status;
                           // Only the exact status "Paid" leads back to the main screen. Any other
                           // status shows a non-cancelable dialog whose OK button calls the
                           // service phone.
                           if(status.equals("Paid")) {
                             MainActivity.launchFrom(PortagePayActivity.this);
                             PortagePayActivity.this.finish();
                           } else {
                             CommonDialog.Params params = new CommonDialog.Params.Builder(PortagePayActivity.this.getContext())
                                 .setCancelable(false)
                                 .setMessage(R.string.portage_pay_order_unfinished)
                                 .setOkButton(R.string.P2_1_W16, v -> {
                                   Util.callServiceTel(PortagePayActivity.this.getContext());
                                 })
                                 .setCancelButton(R.string.P2_1_W17, null)
                                 .build();
                             CommonDialog.show(PortagePayActivity.this.getContext(), params);
                           }
                         } else {
                           // Only logged; the loading dialog is already gone, so the user stays on
                           // this screen.
                           DebugLog.w("检查支付单状态：wrong response type");
                         }

                       } else {
                         // success false shows a non-cancelable dialog with a single OK button
                         // that just closes it.
                         CommonDialog.Params params = new CommonDialog.Params.Builder(PortagePayActivity.this.getContext())
                                 .setCancelable(false)
                                 .setMessage(R.string.P2_1_1_3_Add_W3)
                                 .setOkButton(R.string.P0_2_W11, null)
                                 .build();
                         CommonDialog.show(PortagePayActivity.this.getContext(), params);
                       }
                     }
                   }, new ErrorCodeAction(getContext()) {
                     @Override public void call(Throwable throwable) {
                       PortagePayActivity.this.dismisLoading();
                       // The code for an order that has already finished gets its own dialog,
                       // which returns to MainActivity. Every other error falls through to the
                       // default ErrorCodeAction handling.
                       if(throwable instanceof ServiceThrowable && ErrorCode.ERROR_PORTAGE_ORDER_HAS_FINISHED == (((ServiceThrowable) throwable).getCode())) {
                         CommonDialog.Params params = new CommonDialog.Params.Builder(PortagePayActivity.this.getContext())
                             .setCancelable(false)
                             .setMessage(R.string.portage_pay_order_was_finished)
                             .setOkButton(R.string.i_konw, v -> {
                               MainActivity.launchFrom(PortagePayActivity.this.getContext());
                               PortagePayActivity.this.finish();
                             })
                             .build();
                         CommonDialog.show(PortagePayActivity.this.getContext(), params);
                       } else {
                         super.call(throwable);
                       }
                     }
                   }
        );

  }

  private void initPayWay() {
    payview.setOnPayItemSelectChanaged(this);
  }

  /**
   * Shows the loading dialog; both the success and the error callback dismiss it.
   */
  private void refresh() {
    DialogUtil.showLoadingDialog(this);
    AppSettings.getInstance().requetAppSettings()
        .subscribe(new Action1<com.renladex.bike.model.response.AppSettings>() {
                     @Override public void call(com.renladex.bike.model.response.AppSettings appSettings) {
                       String parkingFineAmount = NumericUtil.doubleRemovedTrailZero(appSettings.data.parkingFineAmount);
                       String sign = appSettings.data.getCurrency().customFormatting;
                       tvAmount.setText(getFormattedText(sign, parkingFineAmount));
                       // The tip string is formatted with sign and amount joined, e.g. sign "$"
                       // with amount text "12" gives "$12".
                       String tip = String.format(getString(R.string.portage_pay_tips), sign + parkingFineAmount);
                       tvRechargeTips.setText(tip);
                       tvPhoneNumber.setText(appSettings.data.tel);
                       // Runs after the base amount and tips are set, so that for survey users the
                       // discounted texts overwrite them.
                       showResearch(appSettings);
                       dismisLoading();
                     }
                   }
                , new ErrorCodeAction(this) {
                  // A ClientThrowable gets a network error dialog: one button finishes the screen,
                  // the other calls refresh() again, which shows a new loading dialog. Other
                  // errors go to the default handling.
                  @Override public void call(Throwable throwable, boolean isKnown) {
                    dismisLoading();
                    if(throwable instanceof ClientThrowable) {
                      NetWorkErrorDialog.showNetWorkErrorDialog(PortagePayActivity.this.getContext(), new View.OnClickListener() {
                        @Override public void onClick(View v) {
                          PortagePayActivity.this.finish();
                        }
                      }, new View.OnClickListener() {
                        @Override public void onClick(View v) {
                          refresh();
                        }
                      });
                    } else {
                      super.call(throwable, isKnown);
                    }
                  }
                });
  }

  /**
   * PayView calls this when the chosen pay item changes.
   */
  @Override public void onSelectChanaged() {
    enablePayButton(true);
  }

  private void enablePayButton(boolean enable) {
    if(!enable) {
      btnBottom.setEnabled(enable);
      return;
    }
    // 是否检查参加调查?
    if(showResearch && getResearchChoice() == 0) {
      // 不开放
      return;
    }
    btnBottom.setEnabled(payview.getMethod() != null);
  }

  /**
   * Joins sign and amount and sizes only the amount part at 160 px, since a one-argument
   * AbsoluteSizeSpan is in pixels. For sign "$" and amount "12" the span covers indices 1 to 3, so
   * the sign keeps the view's text size.
   */
  private SpannableStringBuilder getFormattedText(CharSequence sign, CharSequence amount) {
    String sSign = String.valueOf(sign);
    String sAmount = String.valueOf(amount);
    String sSummary = sSign + sAmount;
    SpannableStringBuilder sb = new SpannableStringBuilder(sSummary);
    int mAmountLessTextSize = 160;
    sb.setSpan(new AbsoluteSizeSpan(mAmountLessTextSize), sSign.length(), sSign.length() + sAmount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    return sb;
  }

  /**
   * Returns early when the settings data or the user info is null, leaving the undiscounted screen
   * from refresh(). The survey is shown only when parkingFineCount is below 1.
   */
  private void showResearch(com.renladex.bike.model.response.AppSettings appSettings ) {

    // 数据有问题就不能开放参与调查
    if(appSettings == null || appSettings.data == null) {
      return;
    }

    // 是否参与调查?
    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
    if(userInfo == null) { return; }
    showResearch = userInfo.parkingFineCount < 1;
    if(!showResearch) {
      return;
    }

    // Keeps the pay button disabled until one survey option is checked.
    enablePayButton(false);

    mLLResearch.setVisibility(View.VISIBLE);
    mIVJoinResearch.setVisibility(View.VISIBLE);
    mTVOriginAmount.setVisibility(View.VISIBLE);
    // setFlags replaces every paint flag with strike-through, which also clears anti-aliasing; the
    // next line turns it back on.
    mTVOriginAmount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    mTVOriginAmount.getPaint().setAntiAlias(true);

    // The three checkboxes act as a radio group. Each click checks its own box and unchecks the
    // other two, so at most one is checked. Clicking a box that is already checked leaves it
    // checked.
    mCBResearch1.setOnClickListener((v) -> {
      mCBResearch1.setChecked(true);
      mCBResearch2.setChecked(false);
      mCBResearch3.setChecked(false);
      enablePayButton(true);
    });
    mCBResearch2.setOnClickListener((v) -> {
      mCBResearch1.setChecked(false);
      mCBResearch2.setChecked(true);
      mCBResearch3.setChecked(false);
      enablePayButton(true);
    });
    mCBResearch3.setOnClickListener((v) -> {
      mCBResearch1.setChecked(false);
      mCBResearch2.setChecked(false);
      mCBResearch3.setChecked(true);
      enablePayButton(true);
    });

    // 显示降价百分比
    double parkingFineAmount = appSettings.data.parkingFineAmount;
    double parkingFineDiscount = appSettings.data.parkingFineDiscount;
    double discount = parkingFineAmount < 0.0000001 ? 1 : (parkingFineAmount - parkingFineDiscount) / parkingFineAmount;
    String discountPercent = String.format("%s%%", NumericUtil.doubleRemovedTrailZero(discount * 100));
    String researchTitle = String.format(getString(R.string.portage_pay_research_title), discountPercent);

    // Finds the percent text inside the formatted title so only that part is coloured. If the
    // title does not contain it, the plain title is shown.
    int index = researchTitle.indexOf(discountPercent);
    if(index >= 0) {
      SpannableStringBuilder spannable = new SpannableStringBuilder(researchTitle);
      spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)),
          index, index + discountPercent.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
      mTVResearchTitle.setText(spannable);
    } else {
      mTVResearchTitle.setText(researchTitle);
    }

    // 显示折扣价格
    if(appSettings.data.currency != null) {
      String realAmount = NumericUtil.doubleRemovedTrailZero(parkingFineDiscount);
      String sign = appSettings.data.getCurrency().customFormatting;
      tvAmount.setText(getFormattedText(sign, realAmount));

      // 原价
      String origin = sign + NumericUtil.doubleRemovedTrailZero(parkingFineAmount);
      mTVOriginAmount.setText(origin);

      String sFmt = getString(R.string.portage_pay_tips_with_research);
      // The resource is formatted with the struck-through original price, then the sign and the
      // discounted price are appended.
      String sTips = String.format(sFmt, origin) + sign + realAmount;
      tvRechargeTips.setText(sTips);
    }
  }

  /** 返回所选调查项的序号，未选时返回 0 */
  private int getResearchChoice() {
    int choice = 0;
    // The checks run in order 1, 2, 3 and the first checked box wins. The click handlers in
    // showResearch() keep at most one checked.
    if(mCBResearch1.isChecked()) {
      choice = 1;
    } else if(mCBResearch2.isChecked()){
      choice = 2;
    } else if(mCBResearch3.isChecked()){
      choice = 3;
    }
    return choice;
  }
}
