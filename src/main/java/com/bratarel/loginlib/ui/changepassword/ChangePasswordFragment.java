/*
 * Lets the user change the password of the latest stored account. Each of the three password
 * fields feeds an RxTextView stream that sets its own validity flag, and setButtonStatus enables
 * the confirm button only when all three flags hold. A click then checks that the second and third
 * fields match and that StringUtils accepts the new password, and only then does
 * requestChangePassword call SDKApiClient. Its callback dismisses the loading dialog and shows a
 * toast for success, a server status or a network failure, and it finishes the activity on
 * success.
 */
package com.bratarel.loginlib.ui.changepassword;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.R;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.bratarel.loginlib.util.InputMethodUtil;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Map;

public class ChangePasswordFragment extends BaseUiFragment implements View.OnClickListener {
  public static final String TAG = "ChangePasswordFragment";

  private TextView confirmButton;
  /**
   * passwordoldLayout holds the current password, passwordLayout the new one, and
   * newPasswordLayout the confirmation of the new one.
   */
  private PasswordEditText passwordLayout;
  private PasswordEditText passwordoldLayout;
  private PasswordEditText newPasswordLayout;
  /**
   * Each flag is true when its field holds at least 6 characters, counted before trimming.
   */
  private boolean isPasswordOldValid;
  private boolean isConfirmNewPasswordValid;
  private boolean isNewPasswordValid;

  public static ChangePasswordFragment newInstance() {
    return new ChangePasswordFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    // Inflating with a root attaches the layout to containerView and returns that root, so the
    // lookups below search the whole container. The view returned is still the one from super.
    View content = inflater.inflate(R.layout.llloginsdk_fragment_change_password, containerView);
    passwordoldLayout = (PasswordEditText) content.findViewById(R.id.passwordOldLayout);
    passwordLayout = (PasswordEditText) content.findViewById(R.id.passwordLayout);
    newPasswordLayout = (PasswordEditText) content.findViewById(R.id.newPasswordLayout);
    passwordoldLayout.getClearEditText().setHint(R.string.P2_8_1_2_W3);
    passwordLayout.getClearEditText().setHint(R.string.P2_8_1_2_W5);
    newPasswordLayout.getClearEditText().setHint(R.string.P2_8_1_2_W7);
    passwordoldLayout.setLableText(getString(R.string.P2_8_1_2_W2));
    passwordLayout.setLableText(getString(R.string.P2_8_1_2_W4));
    newPasswordLayout.setLableText(getString(R.string.P2_8_1_2_W6));
    newPasswordLayout.setDrawableLeftVisiable(View.GONE);
    passwordoldLayout.setDrawableLeftVisiable(View.GONE);
    passwordLayout.setDrawableLeftVisiable(View.GONE);
    confirmButton = (TextView) content.findViewById(R.id.changePasswordClick);
    confirmButton.setText(R.string.P2_8_1_2_W8);
    confirmButton.setOnClickListener(this);
    // textChanges emits the current text as soon as it is subscribed, so empty fields start with
    // false flags and the button starts disabled. For example, 5 characters map to false and 6 map
    // to true.
    RxTextView.textChanges(passwordoldLayout.getClearEditText())
        .map(charSequence -> charSequence.length())
        .map(count -> count >= 6)
        .subscribe(x -> {
          isPasswordOldValid = x;
          setButtonStatus();
        });
    RxTextView.textChanges(passwordLayout.getClearEditText())
        .map(charSequence -> charSequence.length())
        .map(count -> count >= 6)
        .subscribe(x -> {
          isNewPasswordValid = x;
          setButtonStatus();
        });
    RxTextView.textChanges(newPasswordLayout.getClearEditText())
        .map(charSequence -> charSequence.length())
        .map(count -> count >= 6)
        .subscribe(x -> {
          isConfirmNewPasswordValid = x;
          setButtonStatus();
        });
    navigationBar.setTitleText(R.string.P2_8_1_2_W1);
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the keyboard whenever the screen leaves the foreground.
    InputMethodUtil.hideSoftKeyboard(containerView);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.changePasswordClick) {
      onClickChangePassword();
    }
  }

  private void setButtonStatus() {
    confirmButton.setEnabled(isPasswordOldValid && isNewPasswordValid && isConfirmNewPasswordValid);
  }

  private void onClickChangePassword() {
    Context context = LoginLibrary.getInstance().getApplicationContext();
    // The account is not typed on this screen; it is the latest one saved in shared preferences.
    String account = SDKSharedPreferencesUtil.getLatestAccount(context);
    // Text is trimmed only here, so "  abcd  " passes the 6-character gate yet reaches the checks
    // as the 4-character "abcd".
    String newpassword = passwordLayout.getClearEditText().getText().toString().trim();
    String newpassword2 = newPasswordLayout.getClearEditText().getText().toString().trim();
    String oldpassword = passwordoldLayout.getClearEditText().getText().toString().trim();
    InputMethodUtil.hideSoftKeyboard(passwordoldLayout);
    // Matching is checked before StringUtils.isValidPassword, so unequal fields show
    // R.string.P2_8_1_2_W14 even when the new password would also fail validation.
    if (newpassword2.equals(newpassword)) {
      if(StringUtils.isValidPassword(newpassword)){
        requestChangePassword(account, oldpassword, newpassword2);
      } else {
        ToastUtil.showToast(R.string.P2_8_1_2_W13);
      }
    } else {
      ToastUtil.showToast(R.string.P2_8_1_2_W14);
    }

  }

  /**
   * Shows a loading dialog, which each of the three callbacks below dismisses first.
   */
  private void requestChangePassword(final String account, final String password, final String newPassword) {
    showLoadingDialog(getActivity());
    SDKApiClient.getInstance().requestChangePassword(account, password, newPassword, new ApiCallback<PasswordResponse>() {
      @Override
      public void onSuccess(Map<String, String> headers, PasswordResponse responseObj) {
        dismisLoading();
        // Here password is the old password, so a new password equal to the old one still counts
        // as success but picks a different toast.
        if (newPassword.equals(password)) {
          ToastUtil.showToast(R.string.P2_8_1_2_W15);
        } else {
          ToastUtil.showToast(R.string.P2_8_1_2_W10);
        }
        // getActivity returns null once the fragment is detached, for example when the user left
        // before the response arrived.
        if (getActivity() != null) {
          getActivity().finish();
        }
      }

      @Override
      public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
        dismisLoading();
        // Only ERROR_INCORRECT_PASSWORD gets its own toast; every other status code shares
        // R.string.P2_8_1_2_W11.
        if (statusCode == StatusCode.ERROR_INCORRECT_PASSWORD) {
          ToastUtil.showToast(R.string.P2_8_1_2_W9);
        } else {
          ToastUtil.showToast(R.string.P2_8_1_2_W11);
        }
      }

      @Override
      public void onFailure(int statusCode, Map<String, String> headers, Throwable error, String message) {
        dismisLoading();
        ResponseErrorHandler.showNetworkFailureToast(statusCode, error);
      }
    });
  }
}
