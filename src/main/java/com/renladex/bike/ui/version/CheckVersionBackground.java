/*
 * Runs the version check silently: all four hooks are empty, so only the update dialog and
 * CheckVersion's error toasts show.
 */
package com.renladex.bike.ui.version;

import com.bratarel.loginlib.ui.BaseActivity;

public class CheckVersionBackground extends CheckVersion {
  public CheckVersionBackground(BaseActivity activity) {
    super(activity);
  }

  @Override void successCheck() {
  }

  @Override void failedCheck() {
  }

  @Override void startCheck() {
  }

  @Override void alreadyLatestVersion() {
  }
}
