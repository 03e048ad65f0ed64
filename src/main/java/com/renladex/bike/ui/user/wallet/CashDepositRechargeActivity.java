/*
 * Screen for paying the foregift deposit. On start it loads the app settings to show the amount
 * and renders the terms line, adding a link to the Terms article when the text holds an agreement
 * placeholder. The bottom button sends a recharge request using the settings' foregift amount and
 * the pay method chosen in PayView. Success closes the screen and refreshes user info. A refused
 * charge or an already-paid error shows a dialog, and other errors go to ErrorCodeAction.
 * PayView's selection callback enables the button only while a method is chosen.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.code.ErrorCode;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

public class CashDepositRechargeActivity extends BaseUiActivity implements PayView.OnPayItemSelectChanaged {

  public static void launchFrom(Context context) {
    context.startActivity(new Intent(context, CashDepositRechargeActivity.class));
  }

  @BindView(R.id.btn_bottom)
  TextView btnBottom;
  @BindView(R.id.tv_amount)
  TextView tvAmount;
  @BindView(R.id.tvAmountLabel)
  TextView tvAmountLabel;
  @BindView(R.id.tv_recharge_tips)
  TextView tvRechargeTips;
  @BindView(R.id.tvTerms)
  TextView tvTerms;
  @BindView(R.id.payview)
  PayView payview;

  private String orderId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(getString(R.string.P0_2_W1));
    setContentView(R.layout.activity_cash_deposit_recharge);
    ButterKnife.bind(this);
    tvAmountLabel.setText(getString(R.string.P0_2_W5));
    btnBottom.setText(getString(R.string.P0_2_W9));
    // INVISIBLE keeps the tips' space in the layout while hiding them.
    tvRechargeTips.setVisibility(View.INVISIBLE);
    // The part of AgreementKey before its first "}", together with "}", is passed to
    // StringFormatHelper to decide whether P0_2_W8 holds an agreement placeholder. If AgreementKey
    // contains no "}", split[0] is the whole string.
    String[] split = getString(R.string.AgreementKey).split("\\}");
    boolean isAgreementPlaceholder = StringFormatHelper.isAgreementPlaceholder(getString(R.string.P0_2_W8),
        split[0], "}");
    if (isAgreementPlaceholder) {
      // With a placeholder, the terms are rendered as HTML and a click span, coloured with
      // terms_name_color, opens the Terms article.
      SpannableString spannableString = new SpannableString(Html.fromHtml(
          StringFormatHelper.getAgreementText(getContext(),
              getResources().getString(R.string.P0_2_W8))));
      tvTerms.setText(spannableString);
      SpanableUtil.addHrefClick(tvTerms, getResources().getColor(R.color.terms_name_color),
          new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
              SDKArticleActivity.launchFrom(getContext(), getString(R.string.P0_4_3_W1),
                  SDKArticleFragment.ArticleCode.Terms);
            }
          });
    } else {
      tvTerms.setText(getString(R.string.P0_2_W8));
    }
    initPayWay();
    btnBottom.setOnClickListener(view -> {
      showLoadingDialog(getContext());
      // The amount is read from the cached settings at click time, not from the text refresh() put
      // on screen.
      ApiClient.requestRecharge(this, Deposit.newInstance(Deposit.Kind.Foregift,
          AppSettings.getInstance().getAppSettings().foregiftAmount, payview.getMethod())).subscribe(
          response -> {
            dismisLoading();
            if (response.success) {
              ToastUtil.showToast(getString(R.string.P2_1_1_3_Add_W2));
              finish();
              UserInfoRequester.refreshUserInfo();
            } else {
              CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(
                  false)
                  .setMessage(getString(R.string.P2_1_1_3_Add_W3))
                  .setOkButton(R.string.P0_2_W11, null)
                  .build();
              CommonDialog.show(getContext(), params);
            }
          },
          new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable) {
              dismisLoading();
              // An already-charged deposit gets a dialog whose OK closes this screen; any other
              // failure falls back to ErrorCodeAction's handling.
              if (throwable instanceof ServiceThrowable
                  && ErrorCode.ERROR_DEPOSIT_ALREADY_CHARGED == ((ServiceThrowable) throwable).getCode()) {
                CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(
                    false)
                    .setMessage(getString(R.string.P0_2_W10))
                    .setOkButton(getString(R.string.P0_2_W11), view -> finish())
                    .build();
                CommonDialog.show(getContext(), params);
              } else {
                super.call(throwable);
              }
            }
          });
    });
    // Loads the amount shown at the top; see refresh.
    refresh();
  }

  private void initPayWay() {
    payview.setOnPayItemSelectChanaged(this);
  }

  private void refresh() {
    showLoadingDialog(this);
    AppSettings.getInstance()
        .requetAppSettings()
        .subscribe(settings -> {
          // The "{0}" in the template is wrapped in a gobikefont tag before the amount goes in.
          // E.g. "Deposit {0}" becomes "Deposit <gobikefont …> {0} </gobikefont>", then
          // getCurrencyNumber fills the amount and GoBikeHtml renders it in the large font.
          String amount = NumericUtil.doubleRemovedTrailZero(settings.data.foregiftAmount);
          String amountTextModel = getString(R.string.P2_1_2_3);
          amountTextModel = amountTextModel.replace("{0}",
              "<gobikefont size =\"60dp\" face =\"c1\"> {0} </gobikefont>");
          tvAmount.setText(GoBikeHtml.fromHtml(getContext(),
              StringFormatHelper.getCurrencyNumber(getContext(), amountTextModel, amount)));
          dismisLoading();
        }, new ErrorCodeAction(this) {
          @Override
          public void call(Throwable throwable, boolean needRetry) {
            dismisLoading();
            // A client-side failure offers a choice: the first listener closes the screen and the
            // second calls refresh again. Other errors go to the base handler with needRetry
            // passed through.
            if (throwable instanceof ClientThrowable) {
              NetWorkErrorDialog.showNetWorkErrorDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  finish();
                }
              }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  refresh();
                }
              });
            } else {
              super.call(throwable, needRetry);
            }
          }
        });
  }

  @Override
  public void onSelectChanaged() {
    // The button works only while PayView reports a chosen method.
    btnBottom.setEnabled(payview.getMethod() != null);
  }
}
