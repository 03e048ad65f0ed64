/*
 * Lets a rider report a bike fault or a billing error, choosing a reason and adding a description
 * of up to 140 characters. The launching intent carries the category kind, bike code and category
 * code. onCreate reads them, adjusts the screen for the category code, then loads fault categories
 * and keeps only items matching both the kind and the code. The radio group's tag holds the chosen
 * fault id, set directly for lock and unlock reports or by the checked button. Sending needs a
 * current order and then a confirmation dialog.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbackRequest;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FeedbackActivity extends BaseUiActivity {

  private static final String CATEGORYID = "CATEGORYID";
  private static final String BIKECODE = "BIKECODE";
  private static final String CATECODE = "CATECODE";
  /**
   * Limit shown by the counter text; it matches the 140 of the input filter set in onCreate.
   */
  private final int maxText = 140;

  /**
   * Category codes compared in initView, initSmallTime and feedBack; the lock and unlock codes
   * hide the reason list and use one fixed fault id.
   */
  public static final String REPORTCODECANNOTUNLOCK = "CanNotUnLock";
  public static final String REPORTCODECHARGINGRERROR = "BillingError";
  public static final String REPORTCODECANNOTLOCK = "CanNotLock";
  public static final String CATEGORYID_FAILURE = "Failure";


  @BindView(R.id.tv_break) TextView tvBreakTitle;

  @BindView(R.id.tv_custom_service_tel) TextView tvCustomServiceTel;

  @BindView(R.id.rg_report_reason) RadioGroup rg_report_reason;

  @BindView(R.id.et_lable) EditText etLable;

  @BindView(R.id.btn_report) Button btnReport;

  @BindView(R.id.tv_bikecode) TextView tvBikeCode;

  @BindView(R.id.tv_character) TextView tvCharacter;

  @BindView(R.id.tv_explain) TextView tvexplain;

  /**
   * These extras are read once in onCreate. initView and the fault filters call equals on
   * categoryCode and categoryId, so both must be present in the intent.
   */
  private String categoryId;
  private String bikeCode;
  private String categoryCode;


  public static void launchForm(Context context, String bikecode, String categoryid, String categoryCode) {
    Intent intent = new Intent(context, FeedbackActivity.class);
    intent.putExtra(CATEGORYID, categoryid);
    intent.putExtra(BIKECODE, bikecode);
    intent.putExtra(CATECODE, categoryCode);
    context.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_break);
    ButterKnife.bind(this, this);
    etLable.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
    categoryId = getIntent().getStringExtra(CATEGORYID);
    bikeCode = getIntent().getStringExtra(BIKECODE);
    categoryCode = getIntent().getStringExtra(CATECODE);
    initView();
    showLoadingDialog(this);
    ApiClient.getFeedbackCategories(this.toString(), FeedbackCategory.newInstance(FeedbackCategoryKind.Failure))
        .map(new Func1<FeedbackCategorieResponse, List<FeedbackCategorie.Item>>() {
          @Override public List<FeedbackCategorie.Item> call(FeedbackCategorieResponse feedbackCategorieResponse) {
            // Picks the class whose kind equals the launch categoryId. When none matches, null
            // flows on and the subscriber closes the screen.
            for (FeedbackCategorie.FeedbackCategoryClass f : feedbackCategorieResponse.data.items) {
              if (categoryId.equals(f.kind)) {
                return f.items;
              }
            }
            return null;
          }
        }).map(new Func1<List<FeedbackCategorie.Item>, List<FeedbackCategorie.Item>>() {
      @Override public List<FeedbackCategorie.Item> call(List<FeedbackCategorie.Item> items) {
        // Keeps only items whose code equals categoryCode, so five items with two matching codes
        // yield those two. Null passes through unchanged.
        if (items == null) return null;
        List<FeedbackCategorie.Item> cateItems = new ArrayList<>();
        for (FeedbackCategorie.Item item : items) {
          if (categoryCode.equals(item.code)) {
            cateItems.add(item);
          }
        }
        return cateItems;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<FeedbackCategorie.Item>>() {
      @Override public void call(List<FeedbackCategorie.Item> items) {
        // An empty list is not null, so the screen stays open with no reasons added, and
        // dismisLoading still runs.
        if (items == null) {
          finish();
        } else {
          initSmallTime(items);
          dismisLoading();
        }
      }
    }, new Action1<Throwable>() {
      // On error the message is shown, the loading dialog is dismissed and, as with no matching
      // kind, the activity finishes.
      @Override public void call(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showToast(throwable.getMessage());
        dismisLoading();
        finish();
      }
    });

    RxView.clicks(findViewById(R.id.refund_rules)).subscribe(aVoid -> {
      SDKArticleActivity.launchFrom(getContext(), getString(R.string.gongbai_refund_rules), SDKArticleFragment.ArticleCode.Terms);
    });

    RxTextView.textChanges(etLable).subscribe(charSequence -> {
      // The counter shows the characters left, so 12 typed characters give "128/140".
      tvCharacter.setText(maxText - etLable.getText().length() + "/" + maxText);

      boolean isEnable = false;
      // Added buttons get ids from 1000, so a checked one reads above zero. An empty group, as in
      // lock and unlock reports, needs no choice. Since textChanges emits the current text on
      // subscribe, this also runs at once, while the group is still empty.
      if (rg_report_reason.getCheckedRadioButtonId() > 0 || rg_report_reason.getChildCount() <= 0) {
        isEnable = true;
      }
      btnReport.setEnabled(isEnable);
    });

    RxView.clicks(btnReport).subscribe(aVoid -> {
      checkOrderHasComplete();
    });
  }

  public void addCates(List<FeedbackCategorie.Item> items) {

    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    int currentIndex = 0;
    for (final FeedbackCategorie.Item item : items) {
      // Inflating with the group as root attaches the new button and returns the group, so the
      // button is fetched by index. That index matches only while the group holds just the buttons
      // added by this loop.
      layoutInflater.inflate(R.layout.item_break_report, rg_report_reason);
      final RadioButton rb = (RadioButton) rg_report_reason.getChildAt(currentIndex);
      // Ids start at 1000, so a checked id is always above zero for the check in the text
      // listener; the first item gets 1000 and the third 1002.
      rb.setId(1000 + currentIndex);
      rb.setTag(item.id);
      rb.setText(item.name);
      final String id = item.id;
      RxCompoundButton.checkedChanges(rb).subscribe(new Action1<Boolean>() {
        @Override public void call(Boolean aBoolean) {
          // Only a check, not an uncheck, records the item id as the group's tag, which feedBack
          // sends as the fault id.
          if (aBoolean) {
            rg_report_reason.setTag(id);
            btnReport.setEnabled(true);
          }
        }
      });
      // After the first inflate the group has one child, so the first reason starts checked. That
      // sets the tag and enables the report button.
      if (rg_report_reason.getChildCount() == 1) {
        rb.setChecked(true);
      }
      currentIndex++;
    }
  }

  private void initSmallTime(List<FeedbackCategorie.Item> items) {
    // Null or empty items add nothing and leave the group tag unset.
    if (items == null || items.size() <= 0) {
      return;
    }
    // Lock and unlock reports show no reason list, so the first item's id becomes the fault id
    // directly.
    if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
      rg_report_reason.setTag(items.get(0).id);
    } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {
      rg_report_reason.setTag(items.get(0).id);
    } else {
      addCates(items);
    }
  }

  private void initView() {
    tvBikeCode.setText(bikeCode);
    tvCustomServiceTel.setText(Html.fromHtml(getString(R.string.P2_2_3_S1_1)));
    SpanableUtil.addHrefClickCustomTel(this, tvCustomServiceTel, getResources().getColor(R.color.purple_4));
    navigationBar.setTitleText(R.string.feedback_recharge);
    // The unlock and lock codes set the same explanation text; codes not listed here keep the
    // layout's text.
    if (categoryCode.equals(REPORTCODECHARGINGRERROR)) {
      tvexplain.setText("提交申报后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
    } else if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
      tvexplain.setText("上报该故障后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
    } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {
      tvexplain.setText("上报该故障后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
    }
    // Lock and unlock reports show the fault title and hide the reason group. Every other code
    // hides the title's parent and shows the group.
    if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
      tvBreakTitle.setText(R.string.P1_11_S2_1);
      ((View) tvBreakTitle.getParent()).setVisibility(View.VISIBLE);
      rg_report_reason.setVisibility(View.GONE);
      navigationBar.setTitleText(R.string.P1_0_4_S1_7);
      btnReport.setText(R.string.P1_11_S1_3);
    } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {
      tvBreakTitle.setText(R.string.P1_11_S1_1);
      ((View) tvBreakTitle.getParent()).setVisibility(View.VISIBLE);
      rg_report_reason.setVisibility(View.GONE);
      btnReport.setText(R.string.P1_11_S1_3);
      navigationBar.setTitleText(R.string.P1_0_4_S1_7);
    } else {
      ((View) tvBreakTitle.getParent()).setVisibility(View.GONE);
      rg_report_reason.setVisibility(View.VISIBLE);
    }
  }

  private void checkOrderHasComplete() {
    // With no current order the user can only acknowledge, the screen closes and nothing is sent.
    if (BikeManager.getInstance().getCurOrder() == null) {
      DialogUtil.showDialogOk(getContext(), getString(R.string.bike_finished_cannot_report_tipoff),
          getResources().getString(R.string.P2_2_1_W7), false, new View.OnClickListener() {
            @Override public void onClick(View v) {
              finish();
            }
          });
      return;
    }
    feedBack();
  }

  public void feedBack() {
    String msg = "";
    String confirm = "";
    // Lock and unlock reports use their own dialog message and confirm label.
    if (categoryCode.equals(REPORTCODECANNOTLOCK) || categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
      msg = getString(R.string.P1_11_D1_1);
      confirm = getString(R.string.P1_11_D1_3);
    } else {
      msg = getString(R.string.feedback_tip1);
      confirm = getString(R.string.confirm_report);
    }
    DialogUtil.showDialogOkCancel(getContext(), msg, getResources().getString(R.string.P1_0_W19), confirm, true, null, new View.OnClickListener() {
      @Override public void onClick(View v) {
        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.bikeCode = bikeCode;
        // The fault id comes from the group's tag, written by initSmallTime or by a checked
        // button.
        feedbackRequest.faultIds = (String) rg_report_reason.getTag();
        feedbackRequest.description = etLable.getText().toString();
        showLoadingDialog(getContext());
        ApiClient.feedback(this, feedbackRequest).subscribe(new Action1<ResponseModel>() {
          @Override public void call(ResponseModel responseModel) {
            ToastUtil.showToast(responseModel.message);
            dismisLoading();
            finish();
          }
        }, new ErrorCodeAction(FeedbackActivity.this) {
          @Override public void call(Throwable e) {
            dismisLoading();
            if (e instanceof ServiceThrowable) {
              ServiceThrowable serviceThrowable = (ServiceThrowable) e;
              // Code 4641 shows a dialog that opens MainActivity, and code 493 opens the finish
              // screen for the current order. Other service codes get no further handling, and
              // non-service errors go to ErrorCodeAction's own call.
              if (serviceThrowable.getCode() == 4641) {
                DialogUtil.showDialogOk(FeedbackActivity.this, getString(R.string.P1_2_3_2_W7), getString(R.string.P1_10_D1_2), false,
                    new View.OnClickListener() {
                      @Override public void onClick(View v) {
                        MainActivity.launchFrom(getContext());
                      }
                    });
              } else if (serviceThrowable.getCode() == 493) {
                BikeFinishActivity.launchForm(getContext(), BikeManager.getInstance().getCurOrder().id + "");
              }
            } else {
              super.call(e);
            }
          }
        });
      }
    });
  }
}
