/*
 * Shows the deposit screen: tip texts built from app settings, the deposit amount with its
 * currency, a terms link and a pay button. The button stays disabled until PayView reports a
 * selected pay method through onSelectChanaged. Pressing it sends a foregift deposit request for
 * the configured amount with that method. The result either opens the success screen and closes
 * the host activity, or shows a dialog for a failed payment or for a deposit that is already paid.
 */
package com.renladex.bike.ui.user;

import android.content.Intent;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.code.ErrorCode;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

@SuppressWarnings({"WeakerAccess", "unused"}) public class RechargeFragment extends BaseFragment implements PayView.OnPayItemSelectChanaged {
  private LayoutInflater inflater;
  private TextView tvRechargeTip,tvMoney;
  private PayView payView;
  private String orderId;
  TextView tvMoneyFlag;
  public RechargeFragment() {
    // Required empty public constructor
  }

  @Override protected void afterViews() {
    super.afterViews();
    // "{0}" in the template is replaced by firstForegiftCreditAmount, then the unit-key
    // placeholder is replaced by the currency's formatting. With an amount of 50, the tip shows 50
    // where "{0}" stood.
    String s = getString(R.string.P0_2_W7).replace("{0}", String.valueOf(AppSettings.getInstance().getAppSettings().firstForegiftCreditAmount));
    s = s.replace(getString(R.string.LinkeeUnitKey), AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
    ((TextView) findViewById(R.id.tv_tip)).setText(s);
    ((TextView) findViewById(R.id.depositTip)).setText(R.string.P0_2_W5);
    ((TextView) findViewById(R.id.depositTip2)).setText(R.string.P0_2_W6);
    tvRechargeTip = (TextView) findViewById(R.id.tv_recharge_tip);
    tvRechargeTip.setText(R.string.P0_2_W8);


    payView = (PayView) findViewById(R.id.payview);
    tvMoney = (TextView) findViewById(R.id.tv_money);
    tvMoneyFlag = (TextView) findViewById(R.id.tv_money_flag);
    ((Button) findViewById(R.id.btn_recharge)).setText(R.string.P0_2_W9);
    // The button stays disabled until onSelectChanaged sees a pay method, so no request goes out
    // without one.
    findViewById(R.id.btn_recharge).setEnabled(false);

    String currency = AppSettings.getInstance().getAppSettings().getCurrency().customFormatting;
    tvMoneyFlag.setText(currency);

    // The amount shown here is the same foregiftAmount that the click handler below sends in the
    // request.
    tvMoney.setText(NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().foregiftAmount));


    initPayWay();

    // The agreement text is parsed as HTML and replaces the plain tip set earlier. Clicks on its
    // links go to the NoLineCllikcSpan, which opens the Terms article.
    SpannableString iSpannableString = new SpannableString(Html.fromHtml(StringFormatHelper.getAgreementText(getContext(), getResources().getString(R.string.P0_2_W8))));
    tvRechargeTip.setText(iSpannableString);
    SpanableUtil.addHrefClick(tvRechargeTip, getResources().getColor(R.color.purple_4), new NoLineCllikcSpan() {
      @Override  public void onClick(View v) {
        SDKArticleActivity.launchFrom(getActivity(), getString(R.string.P0_2_1_W1), SDKArticleFragment.ArticleCode.Terms);
      }
    });
    findViewById(R.id.btn_recharge).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showLoadingDialog(getActivity());
        ApiClient.requestRecharge(getActivity(), Deposit.newInstance(Deposit.Kind.Foregift, AppSettings.getInstance().getAppSettings().foregiftAmount, payView.getMethod()))
                .subscribe(new Action1<ResponseModel>() {
                  @Override  public void call(ResponseModel responseModel) {
                    dismisLoading();
                    // When the fragment is detached there is no activity to show results in, but a
                    // success still refreshes the user info.
                    if (getActivity() == null) {
                      if (responseModel.success) {
                        UserInfoRequester.refreshUserInfo();
                      }
                      return;
                    }
                    // On success this starts RechargeSuccessActivity, refreshes the user info,
                    // finishes the host activity and then shows the toast.
                    if (responseModel.success) {
                      startActivity(new Intent(getContext(), RechargeSuccessActivity.class));
                      UserInfoRequester.refreshUserInfo();
                      getActivity().finish();
                      ToastUtil.showToast(getContext().getString(R.string.P2_1_1_3_Add_W2));
                    } else {
                      // A failed payment keeps the user on this screen and shows a dialog that
                      // cannot be cancelled, only acknowledged with OK.
                      CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false).setMessage(getContext().getString(R.string.P2_1_1_3_Add_W3)).setOkButton(R.string.P0_2_W11, null).build();
                      CommonDialog.show(getContext(), params);
                    }
                  }
                }, new ErrorCodeAction(getContext()) {
                  @Override  public void call(Throwable throwable) {
                    dismisLoading();
                    if (getActivity() == null) {
                      return;
                    }
                    // An already-charged deposit gets a dialog whose OK closes the host activity.
                    // Every other error goes to ErrorCodeAction's own handling.
                    if (throwable instanceof ServiceThrowable && ErrorCode.ERROR_DEPOSIT_ALREADY_CHARGED == ((ServiceThrowable) throwable).getCode()) {
                      CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false).setMessage(getString(R.string.P0_2_W10)).setOkButton(R.string.P0_2_W11, new View.OnClickListener() {
                        @Override public void onClick(View view) {
                          // Attachment is checked again because the activity may be gone by the
                          // time OK is pressed.
                          if (getActivity() != null) {
                            getActivity().finish();
                          }
                        }
                      }).build();
                      CommonDialog.show(getContext(), params);
                    } else {
                      super.call(throwable);
                    }
                  }
                });
      }
    });
  }

  private void initPayWay() {
    // Registering this fragment as the listener routes every pay-method change to
    // onSelectChanaged.
    payView.setOnPayItemSelectChanaged(this);
  }

  @Override protected int layoutId() {
    return R.layout.fragmen_auth_recharge;
  }

  @Override public void onSelectChanaged() {
    // The button is enabled exactly when PayView returns a non-null method, so losing the
    // selection disables it again.
    findViewById(R.id.btn_recharge).setEnabled(payView.getMethod() != null);
  }
}
