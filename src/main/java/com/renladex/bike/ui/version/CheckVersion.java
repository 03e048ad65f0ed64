/*
 * Asks the server for version info and, when the reply comes, either shows an update dialog or
 * reports that the app is current. The activity is held only through a weak reference. Every
 * callback checks isActivityFinishing first, so a reply for a closed or finishing screen is
 * dropped without any hook or toast. Subclasses fill in four hooks: startCheck runs before the
 * request is sent, then successCheck or failedCheck runs for the reply, and alreadyLatestVersion
 * follows successCheck when nothing newer is reported.
 */
package com.renladex.bike.ui.version;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.util.StringUtil;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class CheckVersion {
  /**
   * Lets the activity be garbage-collected while a request is pending, after which get() returns
   * null.
   */
  protected WeakReference<BaseActivity> activityWeakReference;

  public CheckVersion(BaseActivity activity) {
    if (activity == null) {
      throw new NullPointerException("BaseActivity is null");
    }
    activityWeakReference = new WeakReference<>(activity);
  }

  /**
   * True when there is no live activity to update: no reference, a cleared one, or an activity
   * that is finishing.
   */
  protected boolean isActivityFinishing() {
    return activityWeakReference == null || getActivity() == null || getActivity().isFinishing();
  }

  protected BaseActivity getActivity() {
    return activityWeakReference.get();
  }


  public void checkVersion() {
    startCheck();
    ApiClient.requestCheckVersion(getActivity().toString(), new ApiCallback<VersionResponse>() {
      @Override public void onSuccess(Map<String, String> headers, VersionResponse response) {
        if (isActivityFinishing()) {
          return;
        }
        successCheck();
        VersionResponse.Version version = response.data;
        if (hashNewVersion(version)) {
          showUpdateSpecDialog(version);
        } else {
          alreadyLatestVersion();
        }
      }

      @Override public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable,
                                      String errorResponse) {
        if (isActivityFinishing()) {
          return;
        }
        ResponseErrorHandler.showNetworkFailureToast(statusCode, throwable);
        failedCheck();
      }

      @Override public void onApiStatusCode(int statusCode, Map<String, String> headers,
                                            String errorResponse) {
        if (isActivityFinishing()) {
          return;
        }
        ResponseErrorHandler.showApiStatusToast(statusCode, errorResponse);
        failedCheck();
      }
    }, getVersionParams());
  }

  abstract void successCheck();

  abstract void failedCheck();

  abstract void startCheck();

  abstract void alreadyLatestVersion();

  /**
   * Sends the application's ad parameter map, flattened to one string by StringUtil.mapToString.
   */
  private String getVersionParams() {

    Map<String, Object> adParamsMap = MainApplication.getApplication().getAdsParamsMap();

    return StringUtil.mapToString(adParamsMap);
  }

  private void showUpdateSpecDialog(VersionResponse.Version version) {
    DialogFragmentCheckVersion dialogFragment = DialogFragmentCheckVersion.instance(version);
    // show can throw IllegalStateException once the activity has saved its state; the fallback
    // then adds the fragment with commitAllowingStateLoss, unless the activity is finishing.
    try {
      dialogFragment.show(getActivity().getSupportFragmentManager(), "DialogFragmentCheckVersion");
    } catch (Exception e) {
      if (!getActivity().isFinishing()) {
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .add(dialogFragment, "DialogFragmentCheckVersion")
            .commitAllowingStateLoss();
      }
    }
  }

  private boolean hashNewVersion(VersionResponse.Version version) {
    if (null == version) {
      return false;
    }
    // Any server version differing from the installed one counts as new
    return !versionCodeEquals("1.5.1", version.code);
  }


  /**
   * Exact string match with no ordering of versions; false whenever StringUtil.isEmpty reports the
   * first code empty.
   */
  public static boolean versionCodeEquals(String versionCode, String versionCode1) {
    return !StringUtil.isEmpty(versionCode) && versionCode.equals(versionCode1);
  }
}
