/*
 * Lets a user pick one season ticket from a server-loaded grid and buy it from their account
 * balance. onCreate wires the grid, a recharge action in the navigation bar and a terms link, then
 * calls refresh, which refills the adapter and clears the selection. A grid tap stores curTick and
 * enables the buy button. The button checks the account state and the balance, asks for
 * confirmation, posts the purchase and on success opens the result screen and finishes. The
 * balance line is redrawn on every resume and user-info update event, and is hidden whenever
 * isSignIn is false.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.code.ErrorCode;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BuySeasonTickAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.List;

import rx.functions.Action1;

public class BuySeasonTicksActivity extends UserInfoBaseActivity
    implements AdapterView.OnItemClickListener {
  /**
   * Owns the grid's selected position; onItemClick treats -1 as nothing selected and reads the
   * chosen item back through getSelectSeasonTick.
   */
  private BuySeasonTickAdapter adapter;

  @BindView(R.id.tv_balance) TextView tvBalance;
  @BindView(R.id.buy_season_ticks_explain) TextView buySeasonTicksExplain;
  @BindView(R.id.buy_season_tips) TextView buy_season_tips_title;
  @BindView(R.id.gv_seasontick) ExpandableHeightGridView seasonGridView;

  @BindView(R.id.btn_buy_seasontick) TextView btnBuySeasonTicket;

  /**
   * Replaced wholesale by each successful refresh.
   */
  private List<QuerySeasonTicketReponse.Item> seasonTicks;

  /**
   * The ticket the buy flow acts on; refresh sets it to null at the same time as it disables the
   * buy button, so a purchase needs a fresh grid selection.
   */
  QuerySeasonTicketReponse.Item curTick;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_buy_seasonticks);
    // Binds the annotated views and the buy-button click handler, with the activity as both target
    // and view source; every view access below depends on this running first.
    ButterKnife.bind(this, this);

    adapter = new BuySeasonTickAdapter(this);
    buy_season_tips_title.setText(R.string.P2_2_W5);
    seasonGridView.setAdapter(adapter);
    seasonGridView.setOnItemClickListener(this);
    seasonGridView.setExpanded(true);
    navigationBar.setTitleText(R.string.P2_2_W8);
    navigationBar.addRightView(getString(R.string.P2_2_W3), new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Recharging needs a signed-in user with cached UserInfo, so otherwise the login library's
        // sign-in flow is started instead.
        if (!isSignIn()){
          LoginLibrary.getInstance().goSignIn();
          return;
        }
        LiandouRechargeActivity.launchFrom(getContext());
      }
    });


    // The explanation fills two strings into a format string, goes through the agreement helper to
    // become HTML, and its link span is made clickable to open the terms article.
    String tips = String.format(getResources().getString(R.string.P2_10_S1_7), getString(R.string.P2_2_W6), getString(R.string.P2_2_W7));
    String htmlTips = StringFormatHelper.getAgreementText(getContext(), tips);
    buySeasonTicksExplain.setText(Html.fromHtml(htmlTips));
    SpanableUtil.addHrefClick(buySeasonTicksExplain, getResources().getColor(R.color.purple_4),
            new ClickableSpan() {
              @Override public void onClick(View widget) {
                SDKArticleActivity.launchFrom(getContext(), getString(R.string.P2_2_2_W1),SDKArticleFragment.ArticleCode.Terms);
              }
            });

    // Stays disabled until onItemClick selects an item.
    btnBuySeasonTicket.setEnabled(false);
    btnBuySeasonTicket.setText(R.string.P2_2_W8);
    refresh();
  }

  /**
   * Loads the ticket list behind a loading dialog; on success the adapter is refilled and the
   * selection state is reset, on failure the error goes to the network dialog or the default
   * handling.
   */
  private void refresh() {
    showLoadingDialog(this);
    ApiClient.querySeasonTicket().subscribe(new Action1<QuerySeasonTicketReponse>() {
      @Override public void call(QuerySeasonTicketReponse querySeasonTicketReponse) {
        seasonTicks = querySeasonTicketReponse.data.items;
        adapter.clear();
        adapter.addAll(seasonTicks);
        curTick = null;
        btnBuySeasonTicket.setEnabled(false);
        dismisLoading();
      }
    }, new ErrorCodeAction(this) {
      @Override public void call(Throwable throwable) {
        dismisLoading();
        // A non-null return means the network-error dialog took the error: its first listener
        // closes the screen and its second retries refresh, so the base ErrorCodeAction handling
        // is skipped.
        if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable, BuySeasonTicksActivity.this.getContext(), new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    finish();
                  }
                },
                new View.OnClickListener() {
                  @Override public void onClick(View view) {
                    refresh();
                  }
                }) != null) {
          return;
        }
        super.call(throwable);
      }
    });
  }

  @Override
  public void onEvent(UserInfoUpdatedEvent event) {
    refreshLiandou();
  }

  /**
   * Toggles the whole parent row of the balance text, not just the text, so the label disappears
   * together with the amount.
   */
  private void refreshLiandou() {
    if (!isSignIn()){
      ((View)tvBalance.getParent()).setVisibility(View.GONE);
      return;
    }
    // Cannot be null here because isSignIn just checked it.
    UserInfo userInfo = MainApplication.getApplication().getUserInfo();
    ((View)tvBalance.getParent()).setVisibility(View.VISIBLE);
    String remainLiandouStr = NumericUtil.doubleRemovedTrailZero(userInfo.depositAccount.availableAmount);
    // The localized template receives a label, the currency's custom formatting and the trimmed
    // available amount.
    tvBalance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_1_1_S1_1,getContext().getString(R.string.P2_2_W2),AppSettings.getInstance().getAppSettings().getCurrency().customFormatting,remainLiandouStr));
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshLiandou();
  }

  /**
   * Needs both the login library's signed-in flag and a cached UserInfo, so callers may
   * dereference getUserInfo after a true result.
   */
  private boolean isSignIn(){
    UserInfo user = MainApplication.getApplication().getUserInfo();
    return  LoginLibrary.getInstance().isUserSignedIn() && user != null;
  }


  @OnClick(R.id.btn_buy_seasontick) public void onClickBuySeasonTicks() {
    // The account precondition for PAY work must report GOODHEALTH; any other state stops the
    // purchase before the balance is read.
    if (ErrorCodeAction.preconditionAccount(BuySeasonTicksActivity.this,
        MainApplication.getApplication().getUserInfo(), true,
        ErrorCodeAction.WorkType.PAY) != ErrorCodeAction.WorkableType.GOODHEALTH) {
      return;
    }
    // Client-side balance check: with 5 available and a price of 10, 5 < 10 and a
    // balance-not-enough ServiceThrowable goes through the usual ErrorCodeAction handling; equal
    // amounts pass.
    if (MainApplication.getApplication().getUserInfo().depositAccount.availableAmount
        < curTick.price) {
      ServiceThrowable throwable =
          new ServiceThrowable(getString(R.string.P2_1_5_W10), ErrorCode.ERROR_BALANCE_NOTE_ENOUGH, ServiceThrowable.THROWABLERESON.SERVER);
      new ErrorCodeAction(this).call(throwable);
      return;
    }

    // Puts the ticket period, trailing zeros removed, in place of "{0}", then replaces the
    // time-unit key text with the unit string.
    String message = getString(R.string.P2_2_W11).replace("{0}",NumericUtil.doubleRemovedTrailZero(curTick.period)).replace(getString(R.string.TimeUnitKey),getString(R.string.All_W17));
    DialogUtil.showDialogOkCancel(getContext(), message,
            getResources().getString(R.string.P1_0_W19),
        getResources().getString(R.string.P0_2_W11), new View.OnClickListener() {
          @Override public void onClick(View view) {
            // The purchase request carries only the chosen ticket's id.
            SeasonTick seasonTick = new SeasonTick();
            seasonTick.seasonticketId = curTick.id;
            showLoadingDialog(getContext());
            ApiClient.postSeasonTick(seasonTick)
                .subscribe(new Action1<PostSeasonTicksReponse>() {
                  @Override public void call(PostSeasonTicksReponse postSeasonTicksReponse) {
                    dismisLoading();
                    // Shows the bought ticket on the result screen in BUY mode, then closes this
                    // one.
                    BuySeasonTickReultActivity.launchForm(BuySeasonTicksActivity.this,
                        curTick, BuySeasonTickReultActivity.Result.BUY);
                    finish();
                  }
                }, new ErrorCodeAction(getContext()) {
                  @Override public void call(Throwable throwable) {
                    dismisLoading();
                    if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable,
                        BuySeasonTicksActivity.this.getContext(), new View.OnClickListener() {
                          @Override public void onClick(View v) {
                            finish();
                          }
                        }, new View.OnClickListener() {
                          // The retry button here reloads the list; it does not post the purchase
                          // again.
                          @Override public void onClick(View v) {
                            BuySeasonTicksActivity.this.refresh();
                          }
                        }) != null) {
                      return;
                    }
                    if (throwable instanceof ServiceThrowable) {
                      ServiceThrowable serrviceThrowable = (ServiceThrowable) throwable;
                      // For service code 483, a non-cancelable dialog shows the server's message
                      // and its OK button reloads the list instead of the default handling.
                      if (serrviceThrowable.getCode() == 483) {
                        CommonDialog.Params params =
                            CommonDialog.paramsBuilder(BuySeasonTicksActivity.this.getContext()).setCancelable(false)
                                .setMessage(serrviceThrowable.getMessage())
                                .setOkButton(R.string.P1_0_3_W36, v -> BuySeasonTicksActivity.this.refresh())
                                .build();
                        CommonDialog.show(BuySeasonTicksActivity.this.getContext(), params);
                        return;
                      }
                    }
                    super.call(throwable);
                  }
                });
          }
        });
  }

  /**
   * Toggles the selection: with item 2 selected, tapping 2 again sets -1 and disables the button,
   * while tapping 4 selects 4, updates curTick and enables the button.
   */
  @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    if (i == adapter.getSelectPos()) {
      adapter.setSelectPos(-1);
      btnBuySeasonTicket.setEnabled(false);
    } else {
      adapter.setSelectPos(i);
      curTick = adapter.getSelectSeasonTick();
      btnBuySeasonTicket.setEnabled(true);
    }
  }
}
