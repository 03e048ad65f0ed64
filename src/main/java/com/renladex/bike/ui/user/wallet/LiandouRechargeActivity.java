/*
 * Top-up screen where the user enters an amount, picks a payment method in the PayView and submits
 * a deposit request. onCreate wraps the layout in a RequestStatusLayout, binds the views, asks for
 * fresh user info and makes the terms link clickable. initAmountInput and initPayWay then wire
 * text changes and method changes to the same enable check, so the bottom button is enabled only
 * while the input holds some text and a method is selected. A TextWatcher reshapes the typed
 * amount using the before and isDelete fields, which beforeTextChanged writes for the
 * afterTextChanged call that follows it. onClickBtnBottom checks the amount against the minimum,
 * sends the request, and then either opens the success screen or shows a failure dialog.
 */
package com.renladex.bike.ui.user.wallet;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.spannable.NoLineCllikcSpan;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.user.LiandouRechargeSuccessActivity;
import com.renladex.bike.ui.weight.PayView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.renladex.bike.util.StringUtil;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.ToastUtil;

public class LiandouRechargeActivity extends UserInfoBaseActivity implements PayView.OnPayItemSelectChanaged {
    private static int MAX_RECHARGE_LENGTH = 6;

    public static void launchFrom(Context context) {
        context.startActivity(new Intent(context, LiandouRechargeActivity.class));
    }

    /**
     * Read once, when the class is first initialized, so later changes to the app settings do not
     * reach this screen until the process restarts.
     */
    private static double minRechargeValue = AppSettings.getInstance().getAppSettings().minTopUpAmount;

    @BindView(R.id.amount_input)
    EditText amountInput;

    @BindView(R.id.recharge_input_limit)
    TextView rechargeLimitText;

    @BindView(R.id.currency_icon)
    Button currency_icon;

    @BindView(R.id.recharge_instruction)
    TextView rechargeInstruction;

    @BindView(R.id.ll_scroll_content)
    RelativeLayout llScrollContent;

    @BindView(R.id.btn_bottom)
    TextView btnBottom;

    @BindView(R.id.view_switcher)
    ViewSwitcher mViewSwitcher;

    @BindView(R.id.recharge_warning_tip_bg)
    View tvRecharge_warning_tip_bg;

    @BindView(R.id.recharge_warning_tip)
    TextView tvRecharge_warning_tip;

    private RequestStatusLayout statusLayout;

    @BindView(R.id.payview)
    PayView payview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_1_1_Add_W1);
        statusLayout = new RequestStatusLayout(this);
        setContentView(statusLayout);
        statusLayout.setNormalLayoutRes(R.layout.activity_liandou_recharge);
        // Runs after the content view and its layout resource are set, because binding looks the
        // views up in the activity's view hierarchy.
        ButterKnife.bind(this);
        UserInfoRequester.refreshUserInfo();
        rechargeInstruction.setText( GoBikeHtml.fromHtml(getContext(), StringFormatHelper.getAgreementText(getContext(),getContext().getString(R.string.P2_1_1_W9))) );
        // Tapping the link inside the instruction text opens the Terms article in
        // SDKArticleActivity.
        SpanableUtil.addHrefClick(rechargeInstruction,getResources().getColor(R.color.purple_4),new NoLineCllikcSpan() {
            @Override
            public void onClick(View widget) {
                SDKArticleActivity.launchFrom(getContext(), getString(R.string.P2_1_1_2_W1), SDKArticleFragment.ArticleCode.Terms);
            }
        });



        // The button starts disabled; refreshBottomButtonStatus and onSelectChanaged enable it
        // later.
        btnBottom.setEnabled(false);
        btnBottom.setText(R.string.P2_1_1_W10);
        // The minimum goes in through String.valueOf(double), so a minimum of 5 is shown as "5.0".
        tvRecharge_warning_tip.setText(StringFormatHelper.getCurrencyNumber(getContext(),
                getString(R.string.P2_1_1_Add_W3), String.valueOf(minRechargeValue)));
        initAmountInput();
        initPayWay();
        requestDepositCards();
    }

    private void initPayWay() {
        currency_icon.setText(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting);
        payview.setOnPayItemSelectChanaged(this);
    }




    private  void initAmountInput(){
        String replaceString = getString(R.string.P2_1_1_Add_W3);
        final String replacedString = getString(R.string.P2_1_2_3);
        //加入<>标签
        replaceString = replaceString.replace(replacedString, "<gobikefont color=\"#f5d241\">"+replacedString+"</gobikefont>");
        // The highlighted part is rendered by GoBikeHtml, with the minimum value substituted by
        // getCurrencyNumber.
        rechargeLimitText.setText(GoBikeHtml.fromHtml(getContext(),
                StringFormatHelper.getCurrencyNumber(getContext(), replaceString, String.valueOf(minRechargeValue))));

        // Every emission, including the one RxTextView sends as soon as it is subscribed, re-runs
        // the enable check on the bottom button.
        RxTextView.textChanges(amountInput).map(CharSequence::length)
                .map(integer -> integer >= 1).subscribe(aBoolean -> refreshBottomButtonStatus());

        amountInput.setHint(R.string.P2_1_1_Add_W2);
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int before, int count, int after) {

                // The parameter named before holds the start index of the change. isDelete becomes
                // false only when one character is being replaced, that character is the dot at
                // index 6, and the text is longer than seven characters. For example, deleting the
                // dot from "123456.78" leaves "12345678", and afterTextChanged then puts the dot
                // back at index 6.
                if(s.length()>7&&s.charAt(6)=='.'&&count==1&&s.charAt(before)=='.'){
                    isDelete = false;
                }else{
                    isDelete = true;
                }

                //记录光标的位置
                LiandouRechargeActivity.this.before = before;
                System.out.println(before+count+after);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each s.delete or s.insert below runs this watcher again on the changed text, as
                // TextWatcher does for edits made inside afterTextChanged, so every rule is
                // applied again to the result.
                String onTextChangedString = s.toString();
                if(onTextChangedString.length()<=0){
                    return;
                }
                // Nine characters is the most the field keeps, for example "123456.78". A tenth
                // character typed at index 3 is removed again from index 3.
                if (onTextChangedString.length() > 9) {
                    s.delete(before, before + 1);
                } else if (!isDelete) {
                    // Restores the dot that beforeTextChanged saw being deleted, so the integer
                    // part cannot grow past six digits by joining the two halves.
                    s.insert(before, ".");
                } else {
                    int weishu = onTextChangedString.indexOf(".");
                    if (weishu > 0) {
                        String zhengshu = onTextChangedString.substring(0, weishu);
                        // An integer part longer than six digits is cut back when the edit
                        // happened before index 6 and the text does not end in a dot. For example,
                        // typing 9 at index 0 of "123456.7" gives "9123456.7", and the 9 is
                        // deleted.
                        if (zhengshu.length() > 6) {
                            if(!onTextChangedString.substring(onTextChangedString.length() - 1, onTextChangedString.length()).equals(".")&&before<6){
                                s.delete(before, before + 1);
                                return;
                            }
                        }
                    }
                    // Without a dot after index 0, a seventh character is removed unless it is a
                    // dot. "1234567" goes back to "123456", while "123456." is kept.
                    if (onTextChangedString.length() == 7) {
                        if(!onTextChangedString.substring(onTextChangedString.length() - 1, onTextChangedString.length()).equals(".")&&weishu<=0){
                            s.delete(before, before + 1);
                        }
                    }
                    // A leading dot gets a zero in front, so ".5" becomes "0.5". The watcher then
                    // runs again with the dot at index 1.
                    if (onTextChangedString.substring(0, 1).equals(".") || onTextChangedString.equals(".") && onTextChangedString.length() == 1) {
                        s.insert(0, "0");
                    }
                    // 判断小数点后只能输入两位
                    if (weishu > 0) {
                        // For example, "12.345" has its dot at index 2, and 6 - 2 - 1 = 3 digits
                        // follow it, so the character at the edit position is deleted.
                        if (onTextChangedString.length() - weishu - 1 > 2) {
                            s.delete(before, before + 1);
                        }
                    }
                }
            }
        });
    }
    /**
     * Start index of the latest edit, shared between beforeTextChanged and afterTextChanged on the
     * main thread.
     */
    int before=0;
    /**
     * Read by afterTextChanged to choose between its insert-dot branch and its validation branch.
     */
    boolean isDelete = true;
    /**
     * Switches the ViewSwitcher to its child at index 1.
     */
    private void requestDepositCards() {
        mViewSwitcher.setDisplayedChild(1);
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View view) {
        String payAmount =  amountInput.getText().toString();

        // Empty or unparsable text gives 0.0 and so fails the minimum check below; an amount
        // exactly equal to the minimum passes.
        double amount = NumericUtil.parseDoubleFromString(payAmount, 0.0);
        if(amount<minRechargeValue){
            tvRecharge_warning_tip_bg.setVisibility(View.VISIBLE);
            // The warning stays visible for 3000 ms and is then hidden again; no request is sent
            // for this click.
            tvRecharge_warning_tip_bg.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvRecharge_warning_tip_bg.setVisibility(View.INVISIBLE);
                }
            }, 3000);
            return;
        }

        // Both outcomes of the request below dismiss this dialog: the response handler does so
        // first thing, and the error handler does so after ErrorCodeAction has run.
        showLoadingDialog(getContext());

        ApiClient.requestRecharge(this, Deposit.newInstance(
                Deposit.Kind.Deposit, amount, payview.getMethod()))
                .subscribe((response) -> {
                    dismisLoading();
                    if (response.success) {
                        ToastUtil.showToast(getContext().getString(R.string.P2_1_1_3_Add_W2));
                        UserInfoRequester.refreshUserInfo();
                        // Hands the arrival and actual amounts from the response to the success
                        // screen, then closes this screen so it is not returned to.
                        LiandouRechargeSuccessActivity.launchFrom(getContext(), response.data.arrivalAmount, response.data.actualAmount);
                        finish();
                    } else {
                        // A response with success false shows a dialog that cannot be cancelled
                        // and only has an OK button; the screen stays open for another try.
                        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                .setCancelable(false)
                                .setMessage(getContext().getString(R.string.P2_1_1_3_Add_W3))
                                .setOkButton(R.string.P0_2_W11, null)
                                .build();
                        CommonDialog.show(getContext(), params);
                    }
                }, new ErrorCodeAction(getContext()) {
                    @Override
                    public void call(Throwable throwable) {
                        // Runs ErrorCodeAction's own error handling before the loading dialog is
                        // dismissed.
                        super.call(throwable);
                        LiandouRechargeActivity.this.dismisLoading();
                    }
                });
    }

    /**
     * Only checks presence: the amount is compared with the minimum on click, not here.
     */
    private void refreshBottomButtonStatus() {
        btnBottom.setEnabled(!(payview.getMethod() == null || StringUtil.isEmpty(amountInput.getText().toString())));
    }

    /**
     * User info updates do not change anything on this screen.
     */
    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
    }

    /**
     * Called by PayView, which registers this activity in initPayWay, whenever the chosen method
     * changes. It applies the same check as refreshBottomButtonStatus.
     */
    @Override
    public void onSelectChanaged() {
        btnBottom.setEnabled(!(payview.getMethod() == null || StringUtil.isEmpty(amountInput.getText().toString())));
    }

    /**
     * Runs the bottom-button check again when a data set it is registered with changes or is
     * invalidated.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshBottomButtonStatus();
        }

        @Override
        public void onInvalidated() {
            refreshBottomButtonStatus();
        }
    };
}
