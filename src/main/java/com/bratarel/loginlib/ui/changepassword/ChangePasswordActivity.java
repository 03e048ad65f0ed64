/*
 * Hosts the change-password screen: launchFrom starts the activity, and each time it resumes it
 * makes sure a single ChangePasswordFragment sits in the window's content view, found by its tag.
 */
package com.bratarel.loginlib.ui.changepassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bratarel.loginlib.ui.BaseActivity;

public class ChangePasswordActivity extends BaseActivity {

  public static void launchFrom(Context context) {
    Intent starter = new Intent(context, ChangePasswordActivity.class);
    // NEW_TASK lets callers start this activity from a non-activity context, such as the
    // application context.
    starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(starter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    showFragment();
  }

  private void showFragment() {
    ChangePasswordFragment fragment = (ChangePasswordFragment) getSupportFragmentManager()
        .findFragmentByTag(ChangePasswordFragment.TAG);
    // onPostResume runs on every resume, so the tag lookup keeps a second fragment from being
    // added. After recreation, the restored fragment is found and reused.
    if (fragment == null) {
      fragment = ChangePasswordFragment.newInstance();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.add(android.R.id.content, fragment, ChangePasswordFragment.TAG);
      transaction.commit();
    }
  }
}
