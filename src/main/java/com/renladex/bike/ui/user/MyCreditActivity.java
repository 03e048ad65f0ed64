/*
 * Shows the signed-in user's credit score, a tip built from the daily credit-point cap in app
 * settings, and the latest credit-point income entry, with links to the credit rules and the
 * credit history. onCreate binds the views, fills the score and tip from values already held in
 * memory, then asks the server for income transactions of the credit-point account and shows only
 * the first one returned. The three click handlers open the rules article, the full history list,
 * or the history list filtered to outgo.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.AccountTransactionRequest;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;

import rx.functions.Action1;

public class MyCreditActivity extends BaseUiActivity {

    @BindView(R.id.tv_credit_point)
    TextView myCreditPoint;
    @BindView(R.id.item_credit)
    ItemCredit itemCredit;
    @BindView(R.id.tv_credit_tip)
    TextView tvCreditTip;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiy_my_credit);
        navigationBar.setTitleText(R.string.P2_2_S1_1);
        // Binding must run before any bound field is read, since those fields are null until then.
        ButterKnife.bind(this, this);
        // The score string is parsed as a double and the int cast truncates it toward zero, so
        // "87.9" shows as "87"; a null or non-numeric value makes parseDouble throw.
        myCreditPoint.setText(((int)Double.parseDouble(MainApplication.getApplication().getUserInfo().creditPoint))+"");
        tvCreditTip.setText(getResources().getString(R.string.P2_2_S1_2,AppSettings.getInstance().getAppSettings().dayCreditPointsUpperLimit));
        // A skip of 0 asks for the first page of income entries; failures go to ErrorCodeAction
        // instead of this callback.
        ApiClient.requestGetAccountTransaction(this,new AccountTransactionRequest(AccountKind.CreditPoint.name(), IncomeAndExpensesKind.Income,0))
                .subscribe(new Action1<AccountTransactionResponse>() {
                    @Override public void call(AccountTransactionResponse response) {
                        // With an empty list the item view is left as laid out.
                        if (!response.data.items.isEmpty()) {
                            itemCredit.setAccoutTranstation(response.data.items.get(0),getResources().getColor(R.color.text_red));
                        }
                    }
                },new ErrorCodeAction(this));
    }
    @OnClick(R.id.tv_credit_rule)
    void onCreditRileClick(){
        SDKArticleActivity.launchFrom(this,getString(R.string.credit_rules), SDKArticleFragment.ArticleCode.Terms);
    }
    @OnClick(R.id.tv_view_more) void onClickViewMore(){
        // A null kind puts no filter extra on the intent, so the list shows every entry under its
        // default title.
        MyCreditListActivity.launchForm(this,null);
    }
    @OnClick(R.id.tv_credit_negative) void onCreditNegativeClick(){
        MyCreditListActivity.launchForm(this,IncomeAndExpensesKind.Outgo);
    }
}
