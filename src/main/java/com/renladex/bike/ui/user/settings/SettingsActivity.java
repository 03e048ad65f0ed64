/*
 * Shows the settings menu and handles sign-out. The menu rows open personal info (or sign-in when
 * no user is signed in), feedback, about and cache cleaning. The activity listens on EventBus
 * between onCreate and onDestroy, and its CleanCache handler shows a toast and clears further
 * caches. Sign-out asks for confirmation; on success it returns to MainActivity, drops the cached
 * user info and posts UserInfoUpdatedEvent.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.event.CleanCache;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.WelcomeAdsUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import rx.functions.Action1;

public class SettingsActivity extends BaseUiActivity {

  @BindView(R.id.personal_info) TextView tvPersonalInfo;
  @BindView(R.id.feedback) TextView tvFeedback;
  @BindView(R.id.clear_cache) TextView tvClearCache;
  @BindView(R.id.about) TextView tvAbout;
  @BindView(R.id.btn_logout) TextView btnLogout;

  public static void launchFrom(Context context) {
    context.startActivity(new Intent(context, SettingsActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be matched by the unregister in onDestroy, or the bus keeps a reference to the finished
    // activity.
    EventBus.getDefault().register(this);

    getNavigationBar().setTitleText(R.string.P2_8_W1);
    setContentView(R.layout.activity_settings);
    ButterKnife.bind(this);

    tvPersonalInfo.setText(R.string.P2_8_W2);
    tvFeedback.setText(R.string.P2_8_W3);
    tvClearCache.setText(R.string.P2_8_W4);
    tvAbout.setText(R.string.P2_8_W5);

    // Sign-out runs only from the confirm button of this dialog.
    btnLogout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        DialogUtil.showDialogOkCancel(getContext(), getString(R.string.P2_8_W9),
            getResources().getString(R.string.P2_8_W10),
            getResources().getString(R.string.P2_8_W11), new View.OnClickListener() {
              @Override public void onClick(View v) {
                requestSignedOut();
              }
            });
      }
    });

    // The button state is set once here and is not recomputed while this screen stays open.
    refreshSignOutButtonStatus();
  }

  @Override protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  private void refreshSignOutButtonStatus() {
    // Hidden when no user is signed in; the enabled state and label below depend on the current
    // order.
    btnLogout.setVisibility(LoginLibrary.getInstance().isUserSignedIn() ? View.VISIBLE : View.GONE);
    if(BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)){
      //if user is having an active order, then disable sign out button
      btnLogout.setEnabled(false);
      btnLogout.setText(R.string.P2_8_W8);
    }else {
      btnLogout.setEnabled(true);
      btnLogout.setText(R.string.P2_8_W7);
    }
  }

  @OnClick(R.id.personal_info) public void onClickPersonalInfo(View view) {
    // With no signed-in user, the sign-in flow opens instead of the personal info screen.
    if (!LoginLibrary.getInstance().isUserSignedIn()) {
      LoginLibrary.getInstance().goSignIn();
    } else {
      PersonalInfoActivity.launchFrom(getContext());
    }
  }

  @OnClick(R.id.feedback) public void onClickFeedback(View view) {
    SettingsFeedbackActivity.launchFrom(getContext());
  }

  @OnClick(R.id.clear_cache) public void onClickClearCache(View view) {
    // Hands cache cleaning to CleanCacheService; CleanCache events are handled in
    // onEventMainThread below.
    CleanCacheService.startActionCache(this);
  }

  @OnClick(R.id.about) public void onClickAbout(View view) {
    AboutActivity.launchFrom(getContext());
  }

  /**
   * EventBus calls this on the main thread for each posted CleanCache event. After the toast, it
   * clears the bike icon download records, resets the welcome ads state and empties Fresco's disk
   * caches.
   */
  public void onEventMainThread(CleanCache cleanCacheEvent) {
    ToastUtil.showToast(cleanCacheEvent.getFormatMessage(getContext(), getString(R.string.P2_8_W6)));
    BikeIconManager.getIns().clearDownloadRecords();
    WelcomeAdsUtil.getIns().reset();
    Fresco.getImagePipeline().clearDiskCaches();

  }

  /**
   * Requests the given order from the server and disables sign out while that order is still confirmed.
   */
  @Deprecated private void requestOngoingOrder(long orderId){
    showLoadingDialog(getContext());
    Order order = new Order();
    order.orderId = String.valueOf(orderId);
    ApiClient.requestGetOrder(getContext().toString(), order).subscribe(new Action1<GetOrderResponse>() {
      @Override public void call(GetOrderResponse getOrderResponse) {
        dismisLoading();
        // Only the first returned item decides the button state.
        com.renladex.bike.model.response.Order.Item ongoingOrder = ListUtil.getFirst(getOrderResponse.data.items);
        if(ongoingOrder != null && OrderStatus.Confirmed.equals(ongoingOrder.status)){
          btnLogout.setEnabled(false);
          btnLogout.setText(R.string.P2_8_W8);
        }
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        dismisLoading();
        ToastUtil.showToast(throwable.getMessage());
      }
    });

  }

  /**
   * The loading dialog is dismissed in each of the three callbacks.
   */
  private void requestSignedOut() {
    showLoadingDialog(getContext());
    LoginLibrary.getInstance().requestSignedOut(new SignOutCallback() {
      @Override public void onSignOutSuccess(Map<String, String> headers, SignOutResponse response) {
        dismisLoading();
        btnLogout.setVisibility(View.GONE);
        goMainActivity();
        //after signing out, clear the cached user info and notify listeners
        MainApplication.getApplication().setUserInfo(null);
        // The stored copy is cleared as well as the in-memory copy that was set to null just
        // above.
        SnappyDBUtil.clearCachedUserInfo();
        // The event is posted without any user info set on it.
        UserInfoUpdatedEvent userInfoUpdatedEvent = new UserInfoUpdatedEvent();
        EventBus.getDefault().post(userInfoUpdatedEvent);
      }

      @Override public void onSignOutFailure(int code, String message) {
        dismisLoading();
        // The server rejected sign-out: its code and message are shown, and the button stays
        // visible.
        ResponseErrorHandler.showApiStatusToast(code, message);
      }

      @Override public void onFailure(int statusCode, Map<String, String> map, Throwable error,
          String bodyAsString) {
        dismisLoading();
        // Network-level failure: the toast is built from the HTTP status and the error.
        ResponseErrorHandler.showNetworkFailureToast(statusCode, error);
      }

      private void goMainActivity() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // If MainActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every activity
        // above it, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });
  }
}
