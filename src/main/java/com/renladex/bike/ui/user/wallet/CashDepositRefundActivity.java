/*
 * Runs the refund request for the foregift balance. It shows the refundable amount, reduced by a
 * negative deposit balance, and lists six reasons the user can select. Item clicks flip a Reason's
 * flag inside the adapter and notify it. The registered observer then re-enables or disables the
 * submit button. On submit, the selected texts are joined and posted as a Refund. Success closes
 * this screen, refreshes user info and opens CashDepositRefundResultActivity with the computed
 * amounts. Failure shows an OK dialog.
 */
package com.renladex.bike.ui.user.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.StringFormatHelper;
import com.linearlistview.LinearListView;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class CashDepositRefundActivity extends BaseUiActivity {

  @BindView(R.id.selectReasonLabel) TextView tvSelectReasonLabel;
  @BindView(R.id.tv_amount) TextView tvAmount;
  @BindView(R.id.tv_extra_info) TextView tvExtraInfo;
  @BindView(R.id.linear_list_view) LinearListView linearListView;
  @BindView(R.id.btn_bottom) TextView btnBottom;
  @BindView(R.id.tvAmountLabel) TextView tvAmountLabel;
  @BindView(R.id.tvTips) TextView tvTips;
  /**
   * Owns the selection state for every reason, and both the button check and the submit handler
   * read from it; it is created after the click listener is set, but only read once a click
   * happens.
   */
  private ReasonAdapter mAdapter;

  /**
   * Both callbacks recompute the button state, so a change or an invalidation of the reason list
   * keeps the button in step with the current selection.
   */
  private DataSetObserver mDataSetObserver = new DataSetObserver() {
    @Override public void onChanged() {
      refreshBottomButtonStatus();
    }

    @Override public void onInvalidated() {
      refreshBottomButtonStatus();
    }
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getNavigationBar().setTitleText(R.string.P2_1_4_W1);

    setContentView(R.layout.activity_cash_deposit_refund);
    ButterKnife.bind(this);

    tvAmountLabel.setText(getString(R.string.P2_1_4_W2));
    tvTips.setText(getString(R.string.P2_1_4_W3));
    tvSelectReasonLabel.setText(R.string.P2_1_4_W4);
    // Starts disabled because no reason is selected yet; only refreshBottomButtonStatus turns it
    // on later.
    btnBottom.setEnabled(false);
    btnBottom.setText(R.string.P2_1_4_W12);
    btnBottom.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The reason string is read at click time; it is never empty here, because the button is
        // enabled only while at least one reason is selected.
        final String reason = mAdapter.getConcatSelected();
        showLoadingDialog(getContext());
        ApiClient.requestPostRefund(getContext().toString(), Refund.newInstance(reason))
            .subscribe(new Action1<PostRefundResponse>() {
              @Override public void call(PostRefundResponse postRefundResponse) {
                dismisLoading();
                // The screen is finished before the result screen starts, so it does not stay
                // behind it; getContext() is still usable afterwards because the activity object
                // still exists.
                finish();
                PostRefundResponse.Data resp = new PostRefundResponse.Data();
                resp.amount =
                    MainApplication.getApplication().getUserInfo().foregiftAccount.availableAmount;
                // only a negative deposit balance reduces the refunded amount
                double tmpDepositsAvailableAmount =
                    !(MainApplication.getApplication().getUserInfo().depositAccount.availableAmount
                        > 0) ? MainApplication.getApplication().getUserInfo().depositAccount.availableAmount
                        : 0;
                // With foregift 100 and deposit -20 this gives actualAmount 80 and amount 100; the
                // result screen turns that gap of 20 into its extra-info line.
                resp.actualAmount = MainApplication.getApplication()
                    .getUserInfo().foregiftAccount.availableAmount
                    + tmpDepositsAvailableAmount;
                // The amounts above are read from the cached user info before this refresh is
                // called.
                UserInfoRequester.refreshUserInfo();
                CashDepositRefundResultActivity.launchFrom(getContext(), resp);
              }
            }, new Action1<Throwable>() {
              @Override public void call(Throwable throwable) {
                dismisLoading();
                // A ServiceThrowable's own message is shown to the user; any other failure gets a
                // fixed pair of resource strings instead.
                if (ServiceThrowable.class.isInstance(throwable)) {
                  DialogUtil.showDialogOk(getContext(), throwable.getMessage(),
                      getString(R.string.P0_2_W11), false, null);
                } else {
                  DialogUtil.showDialogOk(getContext(), getString(R.string.P2_1_W18),
                      getString(R.string.P2_1_W20), false, null);
                }
              }
            });
      }
    });
    displayCashAmount();
    mAdapter = new ReasonAdapter(getContext());
    // Registered before the adapter is attached and unregistered in onDestroy; keep the two calls
    // paired so the observer never outlives the activity.
    mAdapter.registerDataSetObserver(mDataSetObserver);
    linearListView.setAdapter(mAdapter);
    linearListView.setOnItemClickListener(
        (parent, view, position, id) -> {
          // XOR with true toggles the flag, and the notify that follows redraws the rows and fires
          // the observer.
          mAdapter.getItem(position).isSelected ^= true;
          mAdapter.notifyDataSetChanged();
        });
  }

  @Override protected void onDestroy() {
    mAdapter.unregisterDataSetObserver(mDataSetObserver);
    super.onDestroy();
  }

  /**
   * With foregift 100 and deposit -20, this shows the currency prefix and 80, and the extra line
   * is formatted with 20; with deposit 5 it shows 100 and clears the extra line.
   */
  @SuppressLint("SetTextI18n") private void displayCashAmount() {
    UserInfo userInfo = MainApplication.getApplication().getUserInfo();

    // A missing user info leaves the amount views as the layout defines them.
    if (userInfo == null) return;

    double depositsAvailableAmount = userInfo.depositAccount.availableAmount;
    double foregiftAvailableAmount = userInfo.foregiftAccount.availableAmount;

    // A zero or negative foregift balance also returns early, so neither view is set.
    if (foregiftAvailableAmount <= 0) {
      return;
    }

    if (depositsAvailableAmount < 0) {
      tvAmount.setText(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting
          + NumericUtil.doubleRemovedTrailZero(foregiftAvailableAmount + depositsAvailableAmount));

      tvExtraInfo.setText(StringFormatHelper.getCurrencyNumber(getContext(),
          getString(R.string.P2_1_4_W13),
          NumericUtil.doubleRemovedTrailZero(-depositsAvailableAmount)));
    } else {
      tvAmount.setText(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting
          + NumericUtil.doubleRemovedTrailZero(foregiftAvailableAmount));
      tvExtraInfo.setText("");
    }
  }

  private void refreshBottomButtonStatus() {
    // An empty concatenation means nothing is selected, which disables the button.
    this.btnBottom.setEnabled(!TextUtils.isEmpty(mAdapter.getConcatSelected()));
  }

  private final static class ReasonAdapter extends BaseAdapter {
    /**
     * A fixed list of six Reason objects built in the constructor, where position equals list
     * order; getItemId returns that same position.
     */
    @NonNull private List<Reason> data;
    private final Context mContext;

    public ReasonAdapter(Context context) {
      mContext = context;
      String[] reasons = {
          context.getResources().getString(R.string.P2_1_4_W5),
          context.getResources().getString(R.string.P2_1_4_W6),
          context.getResources().getString(R.string.P2_1_4_W7),
          context.getResources().getString(R.string.P2_1_4_W8),
          context.getResources().getString(R.string.P2_1_4_W10),
          context.getResources().getString(R.string.P2_1_4_W11) };
      data = new ArrayList<>(reasons.length);
      for (String reason : reasons) {
        data.add(Reason.newInstance(reason));
      }
    }

    @Override public int getCount() {
      return data.size();
    }

    @Override public Reason getItem(int position) {
      return data.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @SuppressLint("ViewHolder") @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new row is inflated on every call and convertView is ignored, so each row always
      // reflects the current isSelected flag.
      View root = LayoutInflater.from(mContext).inflate(R.layout.item_refund_reason, parent, false);

      Reason item = getItem(position);

      TextView tvReason = (TextView) root.findViewById(R.id.tv_reason);
      tvReason.setText(item.text);

      View iv_check = root.findViewById(R.id.iv_check);
      iv_check.setSelected(item.isSelected);

      return root;
    }

    /**
     * Joins the texts of the selected items in list order with "|". For example, selecting items 0
     * and 2 gives "text0|text2", and selecting nothing gives "".
     */
    public String getConcatSelected() {
      String reasons = "";
      for (int i = 0; i < getCount(); i++) {
        Reason item = getItem(i);
        if (item.isSelected) {
          if (!TextUtils.isEmpty(reasons)) {
            reasons = reasons.concat("|");
          }
          reasons = reasons.concat(item.text);
        }
      }
      return reasons;
    }
  }

  /**
   * A new Reason starts unselected because isSelected defaults to false.
   */
  private final static class Reason {
    String text;
    boolean isSelected;

    static Reason newInstance(String text) {
      Reason reason = new Reason();
      reason.text = text;
      return reason;
    }
  }
}
