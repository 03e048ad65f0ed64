/*
 * Wallet screen showing the depositAccount balance and the foregift account's state, with actions
 * for topping up, handling the foregift and opening account details. onCreate draws the user info
 * cached in MainApplication at once and asks for a refresh. The refreshed info arrives as a
 * UserInfoUpdatedEvent and is drawn again through refreshUserInfoDisplay. That method first calls
 * reset, which restores the amount text, the foregift button, its icon, the negative-balance tip
 * and the two click listeners to their defaults. It then changes them according to lock state,
 * balances and refund status. Both actions check the account through
 * ErrorCodeAction.preconditionAccount before opening LiandouRechargeActivity,
 * CashDepositRefundActivity or CashDepositRechargeActivity.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

public class MyWalletActivity extends UserInfoBaseActivity {
    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, MyWalletActivity.class));
    }

    @BindView(R.id.liandou_amount)
    TextView tvLiandouAmount;

    @BindView(R.id.cash_deposit)
    TextView tvCashDeposit;

    @BindView(R.id.btn_liandou_recharge)
    TextView btnLiandouRecharge;

    @BindView(R.id.btn_cash_deposit)
    TextView btnCashDeposit;

    @BindView(R.id.cash_deposit_right_icon)
    ImageView ivCashDeposit;

    @BindView(R.id.cash_foregift_right_icon)
    ImageView ivCashForegift;

    @BindView(R.id.btn_cash_foregift)
    TextView btnCashForegift;

    @BindView(R.id.negative_amount_tip)
    TextView negative_amount_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_W1);
        // The right-hand navigation item opens AccountDetailsActivity.
        getNavigationBar().addRightView(getString(R.string.P2_1_W2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountDetailsActivity.launchFrom(v.getContext());
            }
        });
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        // The cached info may be null; refreshUserInfoDisplay then leaves the reset defaults on
        // screen until onEvent delivers fresh data.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        UserInfoRequester.refreshUserInfo();
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * The listeners are attached again on every render because refreshUserInfoDisplay may remove
     * btnCashForegift's listener (while refunding) or replace it with the locked-help dialog.
     * Without this, a later render would leave the old behaviour in place.
     */
    private void reset(){
        tvLiandouAmount.setText(GoBikeHtml.fromHtml(getContext(), StringFormatHelper.getCostMoneyText(getContext(),
                getContext().getString(R.string.P2_1_8), "0" )));

        btnCashForegift.setText(StringFormatHelper.getCurrencyNumber(getContext(),getString(R.string.P2_1_W3), "0"));
        btnCashForegift.setVisibility(View.VISIBLE);
        ivCashForegift.setImageResource(R.drawable.yellow_arrow_no_padding);
        ivCashForegift.setVisibility(View.VISIBLE);
        negative_amount_tip.setVisibility(View.GONE);

        btnLiandouRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeDeposit();
            }
        });

        btnCashForegift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rechargeForegift();
            }
        });
    }

    /**
     * Opens the recharge screen only when preconditionAccount returns GOODHEALTH; any other result
     * leaves this screen as it is.
     */
    private void rechargeDeposit(){
        if (ErrorCodeAction.preconditionAccount(MyWalletActivity.this, MainApplication.getApplication().getUserInfo(), true,
                ErrorCodeAction.WorkType.RECHARGEDEPOSIT)== ErrorCodeAction.WorkableType.GOODHEALTH){//账户无异常
                LiandouRechargeActivity.launchFrom(getContext());
            }
    }

    private void rechargeForegift(){
        // An order returned by BikeManager stops the action with a toast, before any account check
        // is made.
        if (BikeManager.getInstance().getCurOrder() != null) {
            //有在行程中的订单，不能操作押金
            ToastUtil.showToast(getString(R.string.P2_1_4_W14));
        } else {
            UserInfo userInfo =  MainApplication.getApplication().getUserInfo();
            ErrorCodeAction.WorkableType workableType =
                    ErrorCodeAction.preconditionAccount(MyWalletActivity.this, userInfo, true,
                            ErrorCodeAction.WorkType.RECHARGEFOREGIFT);
            if(workableType == ErrorCodeAction.WorkableType.GOODHEALTH){//用户押金、风险押金账户无异常
                // For example, a deposit balance of -30 and a foregift balance of 20 sum to -10.
                // The refund screen is then withheld, and the dialog's OK button opens
                // LiandouRechargeActivity instead.
                if( (userInfo.depositAccount.availableAmount +
                        userInfo.foregiftAccount.availableAmount<0)){//风险押金与押金之和为负

                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setTitle(R.string.P2_1_W18)
                            .setMessage(R.string.P2_1_W19)
                            .setCancelButton(R.string.P1_0_3_W36, null)
                            .setOkButton(R.string.P2_1_W21, (view) -> {
                                LiandouRechargeActivity.launchFrom(getContext());
                            })
                            .build();
                    CommonDialog.show(getContext(), params);
                }else{
                    Intent intent = new Intent(getContext(), CashDepositRefundActivity.class);
                    startActivity(intent);
                }
            }else if(workableType ==  ErrorCodeAction.WorkableType.PAYFOREGIFT){
                CashDepositRechargeActivity.launchFrom(getContext());
            }
        }
    }

    /**
     * Null user info or a missing account object leaves only what reset set.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        reset();
        if (userInfo != null && userInfo.depositAccount != null
                && userInfo.foregiftAccount != null) {
            // A locked deposit account replaces the tip with the locked-help icon and button.
            // Tapping either one opens a dialog whose confirm action calls Util.callServiceTel.
            if(userInfo.depositAccount.isLocked){
                // INVISIBLE rather than GONE keeps the tip's space in the layout.
                negative_amount_tip.setVisibility(View.INVISIBLE);
                ivCashDeposit.setVisibility(View.VISIBLE);
                ivCashDeposit.setImageResource(R.drawable.cash_deposit_locked_help);
                btnCashDeposit.setVisibility(View.VISIBLE);
                btnCashDeposit.setText(R.string.P2_1_W6);

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P2_1_Add_W3),
                                getString(R.string.P2_1_W16), getString(R.string.P1_0_3_W36), true,
                                (view) -> {
                                    Util.callServiceTel(getContext());
                                }, null);
                    }
                };

                btnCashDeposit.setOnClickListener(listener);
                ivCashDeposit.setOnClickListener(listener);

            }else{
                // The negative-balance tip is shown only for an unlocked account; reset hid it
                // before this check.
                if(userInfo.depositAccount.availableAmount < 0){
                    negative_amount_tip.setText(R.string.P2_1_Add_W1);
                    negative_amount_tip.setVisibility(View.VISIBLE);
                }

            }

            double depositAvailableAmount = userInfo.depositAccount.availableAmount;
            double foregiftAvailableAmount = userInfo.foregiftAccount.availableAmount;
            String amount = NumericUtil.doubleRemovedTrailZero(depositAvailableAmount);
            tvLiandouAmount.setText(GoBikeHtml.fromHtml(getContext(), StringFormatHelper.getCostMoneyText(getContext(),
                    getContext().getString(R.string.P2_1_8), amount)));
            // tvCashDeposit is written only when a currency is configured, and reset does not
            // touch it.
            if(AppSettings.getInstance().getAppSettings().getCurrency()!=null){
                tvCashDeposit.setText(StringFormatHelper.getCurrencyNumber(getContext(),
                        getString(R.string.P2_1_W3), NumericUtil.doubleRemovedTrailZero(foregiftAvailableAmount)));
            }

            // While refunding, the foregift button loses its click listener and icon; the next
            // render's reset puts both back.
            if(UserInfo.ForegiftRefundStatus.Refunding.equals(userInfo.foregiftRefundStatus)){
                btnCashForegift.setText(R.string.P2_1_Add_W2);
                btnCashForegift.setOnClickListener(null);
                ivCashForegift.setVisibility(View.GONE);
            }else{
                // A locked foregift account swaps the button's listener for a dialog whose confirm
                // action calls Util.callServiceTel.
                if(userInfo.foregiftAccount.isLocked){
                    btnCashForegift.setText(R.string.P2_1_W6);
                    ivCashForegift.setImageResource(R.drawable.cash_deposit_locked_help);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P2_1_W15),
                                    getString(R.string.P2_1_W16), getString(R.string.P1_0_3_W36), true,
                                    (view) -> {
                                        Util.callServiceTel(getContext());
                                    }, null);
                        }
                    };

                    ivCashForegift.setOnClickListener(listener);
                    btnCashForegift.setOnClickListener(listener);
                }else{
                    // A zero or negative foregift balance shows P2_1_W4 and a positive one shows
                    // P2_1_W5. Either way, the click listener from reset still calls
                    // rechargeForegift.
                    if(foregiftAvailableAmount <=0){
                        btnCashForegift.setText(R.string.P2_1_W4);
                    }else{
                        btnCashForegift.setText(R.string.P2_1_W5);
                    }
                }
            }
        }
    }
}
