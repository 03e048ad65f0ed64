/*
 * A single activity that shows either the login or the registration fragment in the window's
 * content container. launchFrom builds the intent and adds a go_register flag to any bundle the
 * caller gives. onCreate reads that flag to pick RegisterFirstStepFragment or LoginFragment, and
 * skips the step when a fragment with the same tag already exists. A relaunch that reaches a
 * running instance goes through onNewIntent instead, which resets the screen to login, prefilled
 * with an optional mobile extra.
 */
package com.bratarel.loginlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.LoginFragment;
import com.bratarel.loginlib.ui.register.RegisterFirstStepFragment;
import com.bratarel.loginlib.util.InputMethodUtil;

public class LoginEntryActivity extends BaseActivity {

    /**
     * Read only by onNewIntent to prefill the login screen; onCreate always passes null as the
     * mobile.
     */
    public static final String INTENT_KEY_MOBILE = "mobile";
    private static final String INTENT_KEY_GO_REGISTER = "go_register";

    /**
     * Fragments replace the window's content view directly, so this activity needs no layout of
     * its own.
     */
    public static final int ANDROID_CONTAINER_ID = android.R.id.content;

    public static void launchFrom(Context context) {
        launchFrom(context, false);
    }

    public static void launchFrom(Context context, boolean goRegister) {
        launchFrom(context, null, goRegister);
    }

    public static void launchFrom(Context context, Bundle bundle) {
        launchFrom(context, bundle, false);
    }

    public static void launchFrom(Context context, Bundle bundle, boolean goRegister) {
        Intent intent = new Intent(context, LoginEntryActivity.class);
        // NEW_TASK lets callers start this from a non-activity context, such as the application
        // context LoginLibrary passes. SINGLE_TOP sends a launch to an instance already on top
        // into onNewIntent instead of creating a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle == null) {
            bundle = new Bundle();
        }
        // A bundle supplied by the caller is modified in place, so the caller's bundle also ends
        // up holding go_register.
        bundle.putBoolean(INTENT_KEY_GO_REGISTER, goRegister);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras count as false, so the activity falls back to the login screen.
        boolean goRegister = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(INTENT_KEY_GO_REGISTER);
        if (goRegister) {
            // After recreation the fragment manager restores the earlier fragment, so a new one is
            // shown only when none with this tag exists. The tag must match the one used in
            // showRegisterFragment.
            RegisterFirstStepFragment registerFirstStepFragment = (RegisterFirstStepFragment) getSupportFragmentManager().findFragmentByTag("RegisterFirstStepFragment");
            if (registerFirstStepFragment == null) {
                showRegisterFragment(null, true);
            }
        } else {
            // Same recreation guard as above, using the tag set in showLoginFragment.
            LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag("LoginFragment");
            if (loginFragment == null) {
                showLoginFragment(null);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Every launchFrom call attaches extras, so any relaunch lands here. go_register is not
        // read on this path, so it always shows login, with the mobile extra or null.
        if (newIntent.getExtras() != null) {
            clearFragmentBackStack();
            showLoginFragment(newIntent.getExtras().getString(INTENT_KEY_MOBILE));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground, using the content
        // view as the anchor.
        InputMethodUtil.hideSoftKeyboard(this.findViewById(ANDROID_CONTAINER_ID));
    }

    private void showLoginFragment(String mobile) {
        LoginFragment fragment = LoginFragment.newInstance(mobile);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so only one fragment occupies the container at a time.
        ft.replace(ANDROID_CONTAINER_ID, fragment, "LoginFragment");
        ft.commit();
    }

    /**
     * onCreate calls this with a null mobile and true.
     */
    private void showRegisterFragment(String mobile, boolean setInvitationCodeAndVerify) {
        RegisterFirstStepFragment fragment = RegisterFirstStepFragment.newInstance(mobile, setInvitationCodeAndVerify);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(ANDROID_CONTAINER_ID, fragment, "RegisterFirstStepFragment");
        ft.commit();
    }

}
