/*
 * Runs password recovery from the login screen through its account, code and new-password steps,
 * reaching each step by waiting for its fragment tag. The code is read from the server's record of
 * what it sent, and the last message sent must be a recovery one. Finishing starts the login
 * screen again, and that intent goes to the same activity. The server must then hold the new
 * password, the old password must be refused, and the new one must sign in.
 */
package com.bratarel.loginlib.ui;

import android.view.View;
import android.widget.EditText;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.Screens;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Forgot password" on the login screen: account, the code the stand-in sent, new password; back to
 * sign in, where the new password signs in and the old one no longer does.
 */
@RunWith(AppTestRunner.class)
public class PasswordRecoveryTest {

    private static final String ACCOUNT = "rider@example.com";

    @Test
    public void forgotPasswordSetsANewOne() {
        ActivityController<LoginEntryActivity> controller = Screens.signInScreen();
        LoginEntryActivity activity = controller.get();

        activity.findViewById(R.id.forgetPassword).performClick();
        View first = Screens.step(activity, "RegisterFirstStepFragment");
        // The first step is shared with registration under the same tag, and here its license row
        // must be hidden.
        assertEquals(View.GONE, first.findViewById(R.id.licenseLayout).getVisibility());
        ((EditText) first.findViewById(R.id.mobileField)).setText(ACCOUNT);
        assertTrue(first.findViewById(R.id.nextClick).isEnabled());
        first.findViewById(R.id.nextClick).performClick();
        View second = Screens.step(activity, "VeriCodeFragment");
        // The code is sent asynchronously, so the server's record is polled before it is typed.
        waitFor(() -> SERVER.lastVeriCode(ACCOUNT) != null);
        assertTrue(SERVER.outbox().get(SERVER.outbox().size() - 1).contains("business=PasswordRecovery"));
        ((EditText) second.findViewById(R.id.veriCodeField)).setText(SERVER.lastVeriCode(ACCOUNT));
        second.findViewById(R.id.nextClick).performClick();
        View third = Screens.step(activity, "InputPasswordFragment");
        ((PasswordEditText) third.findViewById(R.id.passwordLayout)).getClearEditText().setText("renewed77");
        third.findViewById(R.id.finishClick).performClick();

        // Finishing starts an activity; this waits until its intent is queued without taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // newIntent hands the queued intent to the existing controller instead of building a new
        // activity, which is why the login fragment is looked up in the same activity.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View loginView = Screens.step(activity, "LoginFragment");
        // Checked on the server's member record before either password is tried on screen.
        assertEquals("renewed77", SERVER.member(ACCOUNT).get("password").getAsString());

        EditText account = (EditText) loginView.findViewById(R.id.mobileField);
        EditText password = ((PasswordEditText) loginView.findViewById(R.id.passwordLayout)).getClearEditText();
        account.setText(ACCOUNT);
        password.setText("secret123");
        loginView.findViewById(R.id.loginClick).performClick();
        // The old password must now get the same toast string that the refusal test expects for a
        // wrong password, with no sign-in.
        waitFor(() -> activity.getString(R.string.P0_W15).equals(Screens.toastText()));
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        password.setText("renewed77");
        loginView.findViewById(R.id.loginClick).performClick();
        waitFor(activity::isFinishing);
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
    }
}
