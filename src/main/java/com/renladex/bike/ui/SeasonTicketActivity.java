/*
 * Shows the season tickets fetched from the server in a grid, lets the user pick one, and buys it
 * from the deposit balance after a confirm dialog. onCreate sets up the views and calls refresh(),
 * which loads the list and clears any selection. onItemClick toggles the selection and the confirm
 * button, and records the chosen ticket in curTick, which onClickConfirm and its purchase callback
 * read. The balance line is rebuilt from the application's user info on every resume and on each
 * user-info update event.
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
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.List;

import rx.functions.Action1;

/**
 * 购买季卡
 */
public class SeasonTicketActivity extends UserInfoBaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.tv_small_title)
    TextView tvSmallTitle;
    @BindView(R.id.tv1)
    TextView tvTopTitle;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_balance)
    TextView tvBalance;
    @BindView(R.id.tv_seasonTicketexpiry)
    TextView tvSeasonTicketExpiry;

    @BindView(R.id.gv_seasontick)
    ExpandableHeightGridView gridView;

    /**
     * Holds the ticket list and the selected position that onItemClick toggles and reads back.
     */
    private BuySeasonTickAdapter adapter;

    @BindView(R.id.buy_season_tips)
    TextView buy_season_tips_title;

    @BindView(R.id.buy_season_ticks_explain)
    TextView buySeasonTicksExplain;

    @BindView(R.id.btn_confirm)
    TextView btnConfirm;

    /**
     * Ticket chosen in the grid; set in onItemClick, reset to null by refresh, and read when
     * confirming and when opening the result screen.
     */
    QuerySeasonTicketReponse.Item curTick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tongpiao);
        ButterKnife.bind(this);

        adapter = new BuySeasonTickAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setExpanded(true);
        // Item taps are handled by this activity's onItemClick.
        gridView.setOnItemClickListener(this);

        navigationBar.setTitleText(R.string.P2_2_W1);

        navigationBar.addRightView(getResources().getString(R.string.P2_2_W3), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recharge screen opens only when the account check for RECHARGEDEPOSIT
                // returns GOODHEALTH; any other result stops here.
                if (ErrorCodeAction.preconditionAccount(SeasonTicketActivity.this, MainApplication.getApplication().getUserInfo(), true, ErrorCodeAction.WorkType.RECHARGEDEPOSIT) != ErrorCodeAction.WorkableType.GOODHEALTH) {
                    return;
                }

                LiandouRechargeActivity.launchFrom(getContext());
            }
        });


        tvTopTitle.setText(R.string.P2_2_W9);
        tvSmallTitle.setText(R.string.P2_2_W10);

        // The user info comes from the application object; its expiry timestamp is shown with the
        // yyyy-MM-dd HH:mm:ss pattern.
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        tvTime.setText(TimeUtil.getFormattedTimeISO(userInfo.seasonTicketExpiry, "yyyy-MM-dd HH:mm:ss"));
        tvSeasonTicketExpiry.setText(userInfo.displaySeasonText(this, true));

        // Two strings are substituted into a template, turned into agreement HTML, and rendered;
        // the link span is then made clickable in purple and opens the Terms article.
        String tips = String.format(getResources().getString(R.string.P2_10_S1_7), getString(R.string.P2_2_W6), getString(R.string.P2_2_W7));
        String htmlTips = StringFormatHelper.getAgreementText(getContext(), tips);

        buy_season_tips_title.setText(R.string.P2_2_W5);
        buySeasonTicksExplain.setText(Html.fromHtml(htmlTips));
        SpanableUtil.addHrefClick(buySeasonTicksExplain, getResources().getColor(R.color.purple_4), new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                SDKArticleActivity.launchFrom(getContext(), getString(R.string.P2_2_2_W1), SDKArticleFragment.ArticleCode.Terms);
            }
        });

        btnConfirm.setText(R.string.P2_2_W8);
        // Stays disabled until a ticket is selected, because onClickConfirm reads curTick.
        btnConfirm.setEnabled(false);

        refresh();
    }

    /**
     * Shows a loading dialog and queries the ticket list; on success it replaces the adapter
     * contents and clears the selection, and on failure it either shows the network error dialog
     * or falls back to ErrorCodeAction's default handling.
     */
    private void refresh() {
        showLoadingDialog(this);
        ApiClient.querySeasonTicket().subscribe(new Action1<QuerySeasonTicketReponse>() {
            @Override
            public void call(QuerySeasonTicketReponse querySeasonTicketReponse) {
                seasonTicks = querySeasonTicketReponse.data.items;
                adapter.clear();
                adapter.addAll(seasonTicks);
                // The selection is cleared because the list was just replaced, so the confirm
                // button stays off until the user picks again.
                curTick = null;
                btnConfirm.setEnabled(false);
                dismisLoading();
            }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();
                // A non-null result means the network dialog took over, so the generic handling is
                // skipped; its first button closes the screen and its second calls refresh again.
                if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable, SeasonTicketActivity.this.getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                }) != null) return;
                super.call(throwable);
            }
        });
    }

    /**
     * Last ticket list received; written only in refresh's success callback.
     */
    private List<QuerySeasonTicketReponse.Item> seasonTicks;

    @Override
    public void onEvent(UserInfoUpdatedEvent userInfoUpdatedEvent) {
        // Keeps the balance line in step whenever user info changes while this screen is alive.
        refreshDeposit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is re-read on every resume, so an amount changed while another screen was in
        // front is shown here.
        refreshDeposit();
    }

    private void refreshDeposit() {
        String amount = NumericUtil.doubleRemovedTrailZero(MainApplication.getApplication().getUserInfo().depositAccount.availableAmount);

        // The label, the currency's custom formatting and the amount are substituted into an HTML
        // string resource.
        tvBalance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_1_1_S1_1, getContext().getString(R.string.P2_2_W2), AppSettings.getInstance().getAppSettings().getCurrency().customFormatting, amount));
    }

    /**
     * Runs the account check, a local balance check, and a confirm dialog before any purchase
     * request is sent.
     */
    @OnClick(R.id.btn_confirm)
    public void onClickConfirm() {
        if (ErrorCodeAction.preconditionAccount(this, MainApplication.getApplication().getUserInfo(), true, ErrorCodeAction.WorkType.PAY) != ErrorCodeAction.WorkableType.GOODHEALTH) {
            return;
        }

        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        // Example: with availableAmount 10 and price 15 the purchase stops here, while an amount
        // of 15 passes. The error is built with the same balance code the server uses and handed
        // to ErrorCodeAction, so no request is made.
        if (userInfo.depositAccount.availableAmount < curTick.price) {
            ServiceThrowable throwable = new ServiceThrowable(getString(R.string.P2_1_5_W10), ErrorCode.ERROR_BALANCE_NOTE_ENOUGH, ServiceThrowable.THROWABLERESON.SERVER);
            new ErrorCodeAction(this).call(throwable);
            return;
        }

        String text = getString(R.string.P2_2_W22);
        // {0} becomes the ticket period with trailing zeros removed, and the time-unit placeholder
        // is replaced by another string resource.
        text = text.replace("{0}", NumericUtil.doubleRemovedTrailZero(curTick.period));
        text = text.replace(getString(R.string.TimeUnitKey), getString(R.string.All_W17));


        // The listener passed here sends the purchase; the request carries only the selected
        // ticket's id.
        DialogUtil.showDialogOkCancel(getContext(), text, getResources().getString(R.string.P1_0_W19), getResources().getString(R.string.P0_2_W11),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SeasonTick seasonTick = new SeasonTick();
                        seasonTick.seasonticketId = curTick.id;
                        showLoadingDialog(getContext());

                        ApiClient.postSeasonTick(seasonTick)
                                .subscribe(new Action1<PostSeasonTicksReponse>() {
                                    @Override
                                    public void call(PostSeasonTicksReponse postSeasonTicksReponse) {
                                        dismisLoading();
                                        // On success the result screen is opened with the bought
                                        // ticket and the RENEW result.
                                        BuySeasonTickReultActivity.launchForm(SeasonTicketActivity.this, curTick, BuySeasonTickReultActivity.Result.RENEW);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        dismisLoading();
                                        throwable.printStackTrace();
                                        // Only ServiceThrowable errors get a dialog or toast; any
                                        // other throwable is only printed.
                                        if (throwable instanceof ServiceThrowable) {
                                            ServiceThrowable e = ((ServiceThrowable) throwable);
                                            switch (e.getCode()) {
                                                // A server-side balance rejection offers a button
                                                // that opens the recharge screen.
                                                case ErrorCode.ERROR_BALANCE_NOTE_ENOUGH:
                                                    DialogUtil.showDialogOkCancel(getContext(), e.getMessage(),
                                                            getResources().getString(R.string.P1_0_3_W36),
                                                            getResources().getString(R.string.P2_2_W3), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    LiandouRechargeActivity.launchFrom(getContext());
                                                                }
                                                            });

                                                    break;
                                                // Code 483 shows a dialog that cannot be cancelled;
                                                // its only button reloads the list, which also
                                                // clears the selection.
                                                case 483 :
                                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                                            .setCancelable(false)
                                                            .setMessage(e.getMessage())
                                                            .setOkButton(R.string.P1_0_3_W36, v1 -> refresh())
                                                            .build();
                                                    CommonDialog.show(getContext(), params);
                                                    break;


                                                default:
                                                    // Any other service code shows its message as a
                                                    // toast.
                                                    ToastUtil.showToast(throwable.getMessage());
                                                    break;
                                            }
                                        }

                                    }
                                });
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected item again deselects it (position -1) and disables confirm. Tapping
        // a different item selects it and captures its ticket. For example, tapping 2 then 2
        // leaves nothing selected, while tapping 2 then 3 selects 3.
        if (position == adapter.getSelectPos()) {
            adapter.setSelectPos(-1);
            btnConfirm.setEnabled(false);
        } else {
            adapter.setSelectPos(position);
            curTick = adapter.getSelectSeasonTick();
            btnConfirm.setEnabled(true);
        }
    }
}
