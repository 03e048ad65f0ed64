/*
 * Screen for sending free-text feedback of up to 500 characters. After binding, it takes the
 * EditText from a CharacterEditext wrapper, sets its hint and the wrapper's maximum, and watches
 * text changes so the bottom button is enabled only while the field is non-empty. A tap trims the
 * text and, if anything remains, posts it via ApiClient. The request callback has three outcomes:
 * network failure, API status, or success. Each dismisses the loading dialog first, and only
 * success shows a confirmation and closes the screen after one second.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.renladex.bike.model.request.MemberFeedback;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;

public class SettingsFeedbackActivity extends BaseUiActivity {

  private static final int MAX_INPUT_LENGTH   = 500;

  @BindView(R.id.ce_addlable)   CharacterEditext ceAddLable;
  @BindView(R.id.tv_icon_add_lable) TextView tvIconAddLabel;
  @BindView(R.id.btn_bottom)    TextView btnBottom;

  /**
   * Not bound by annotation; it is filled in onCreate from ceAddLable and is null until then, and
   * the click handler reads it.
   */
  EditText etLabel;

  public static void launchFrom(Context context) {
    Intent it = new Intent(context, SettingsFeedbackActivity.class);
    context.startActivity(it);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.P2_8_2_W1);
    setContentView(R.layout.activity_settings_feedback);

    ButterKnife.bind(this);

    tvIconAddLabel.setText(R.string.P2_8_2_W5);
    btnBottom.setText(R.string.P2_8_2_W3);
    // Must come after ButterKnife.bind, since ceAddLable is null before binding.
    etLabel = ceAddLable.getEditext();
    etLabel.setHint(R.string.P2_8_2_W2);
    ceAddLable.setMax(MAX_INPUT_LENGTH);
    // Subscribing emits the current, empty text at once, so the button starts disabled. Typing one
    // character enables it, and deleting it disables the button again.
    RxTextView.textChanges(etLabel)
        .map(new Func1<CharSequence, Integer>() {
      @Override public Integer call(CharSequence charSequence) {
        return charSequence.length();
      }
    })
        .doOnNext(new Action1<Integer>() {
          @Override public void call(Integer integer) {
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
          }
        });
  }

  @OnClick(R.id.btn_bottom)
  public void onClickBtnBottom(View view) {
    String content = etLabel.getText().toString().trim();
    if (TextUtils.isEmpty(content)) {
      // Reached for whitespace-only input as well, which the length check above still lets through
      // as enabled.
      ToastUtil.showToast(R.string.P2_8_2_W2);
    } else {
      requestPostFeedback(content);
    }
  }

  private void requestPostFeedback(String content) {
    showLoadingDialog(getContext());
    ApiClient.responsePostMemberFeedback(getContext().toString(), MemberFeedback.newInstance(content), new ApiCallback<ResponseModel>() {
      // A transport-level failure: the request code and error are passed to ResponseErrorHandler,
      // which picks the toast.
      @Override public void onFailure(int requestCode, Map<String, String> headers, Throwable error,
          String responseBody) {
        dismisLoading();
        ResponseErrorHandler.showNetworkFailureToast(requestCode, error);
      }

      // Called with an API status code and description instead of success data; both are passed on
      // for the toast, and the screen stays open so the user can try again.
      @Override public void onApiStatusCode(int apiStatusCode, Map<String, String> headers,
          String apiStatusDesc) {
        dismisLoading();
        ResponseErrorHandler.showApiStatusToast(apiStatusCode, apiStatusDesc);
      }

      @Override public void onSuccess(Map<String, String> headers, ResponseModel data) {
        dismisLoading();
        ToastUtil.showToast(R.string.P2_8_2_W4);
        // Closing 1000 ms later lets the confirmation toast appear before the activity finishes.
        btnBottom.postDelayed(new Runnable() {
          @Override public void run() {
            finish();
          }
        }, 1000);
      }
    });
  }
}
