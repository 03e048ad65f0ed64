/*
 * Screen where the user types an appeal text of up to 140 characters and sends it to the server.
 * onCreate binds the views, caps the input length and subscribes to text changes. These changes
 * drive both the bottom button's enabled state and a remaining-character counter. Tapping the
 * button trims the text and, if anything is left, posts it through ApiClient while a loading
 * dialog is shown. Success toasts the server's message and closes the screen a second later;
 * failure toasts the error and keeps the screen open.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.Appeal;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;
import rx.functions.Func1;

public class SettingsAppealActivity extends BaseUiActivity {

  /**
   * Shared by the length filter and the counter, so changing it keeps the two in step.
   */
  private static final int MAX_INPUT_LENGTH   = 140;

  @BindView(R.id.et_label)      EditText etLabel;
  @BindView(R.id.tv_character)  TextView tvCharacter;
  @BindView(R.id.tv_icon_add_lable) TextView tvIconAddLabel;
  @BindView(R.id.btn_bottom)    TextView btnBottom;

  public static void launchFrom(Context context) {
    Intent it = new Intent(context, SettingsAppealActivity.class);
    context.startActivity(it);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.P2_8_3_S1_1);
    setContentView(R.layout.activity_appeal);

    // Must run after setContentView so the annotated fields can be found in the inflated layout.
    ButterKnife.bind(this);

    tvIconAddLabel.setText(R.string.P2_8_2_W5);
    // The filter rejects input past 140 characters, so the counter below never drops under 0/140.
    etLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
    // textChanges emits the current text on subscribe, so an empty field starts with the button
    // disabled and the counter at "140/140". With 30 characters typed, the button is enabled and
    // the counter reads "110/140".
    RxTextView.textChanges(etLabel)
        .map(new Func1<CharSequence, Integer>() {
          @Override public Integer call(CharSequence charSequence) {
            return charSequence.length();
          }
        })
        .doOnNext(new Action1<Integer>() {
          @Override public void call(Integer integer) {
            // Enabled for any non-empty text, including spaces only; the click handler's trim
            // catches that case.
            btnBottom.setEnabled(integer > 0);
          }
        })
        .map(new Func1<Integer, Integer>() {
          @Override public Integer call(Integer integer) {
            return MAX_INPUT_LENGTH - integer;
          }
        })
        .subscribe(new Action1<Integer>() {
          @Override public void call(Integer integer) {
            tvCharacter.setText(integer + "/" + MAX_INPUT_LENGTH);
          }
        });
  }

  @OnClick(R.id.btn_bottom)
  public void onClickBtnBottom(View view) {
    String content = etLabel.getText().toString().trim();
    if (TextUtils.isEmpty(content)) {
      // Reached for blank or whitespace-only input, since trim turns "   " into "".
      ToastUtil.showToast(R.string.hint_appeal);
    } else {
      requestPostAppeal(content);
    }
  }

  private void requestPostAppeal(String content) {
    // The dialog is dismissed in both the success and the error callback, so it never stays up
    // after the request ends.
    showLoadingDialog(getContext());
    ApiClient.requestPostAppeal(getContext().toString(), Appeal.newInstance(content))
        .subscribe(new Action1<ResponseModel>() {
          @Override public void call(ResponseModel responseModel) {
            dismisLoading();
            ToastUtil.showToast(responseModel.message);
            // Delaying finish by 1000 ms lets the toast show while the screen is still open.
            btnBottom.postDelayed(new Runnable() {
              @Override public void run() {
                finish();
              }
            }, 1000);
          }
        }, new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
            dismisLoading();
            ToastUtil.showToast(throwable.getMessage());
          }
        });
  }
}
