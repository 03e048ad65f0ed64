/*
 * Walks the sign-in screen through its refusals against the test server. An empty field keeps the
 * button disabled, and a wrong password leaves the screen open and signed out with a toast. An
 * unknown account opens a prompt whose confirm moves to the registration step with the account
 * filled in, and no member is created. Last, a second login screen sends an unknown-account
 * sign-in and is destroyed before the answer comes.
 */
package com.bratarel.loginlib.ui;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.Screens;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.PayJobs;
import com.renladex.bike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-in screen refuses an empty field, a wrong password (424) and an unknown account (423). */
@RunWith(AppTestRunner.class)
public class LoginRefusalsTest {

    @Test
    public void emptyFieldWrongPasswordAndUnknownAccount() {
        LoginLibrary.getInstance().goSignIn();
        LoginEntryActivity activity = Screens.started(LoginEntryActivity.class);
        EditText account = (EditText) activity.findViewById(R.id.mobileField);
        EditText password = ((PasswordEditText) activity.findViewById(R.id.passwordLayout)).getClearEditText();
        TextView signIn = (TextView) activity.findViewById(R.id.loginClick);

        // Each field is emptied in turn while the other is filled, so the button must react to
        // both.
        account.setText("rider@example.com");
        password.setText("");
        assertFalse(signIn.isEnabled());
        password.setText("secret123");
        account.setText("");
        assertFalse(signIn.isEnabled());

        // 424: the library's own wrong-password message; the screen stays.
        account.setText("rider@example.com");
        // A known account with the wrong password is the case the server refuses with 424.
        password.setText("wrong-password");
        assertTrue(signIn.isEnabled());
        signIn.performClick();
        // The answer arrives asynchronously, so the toast text is polled.
        waitFor(() -> activity.getString(R.string.P0_W15).equals(Screens.toastText()));
        assertFalse(activity.isFinishing());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());

        // 423: the register prompt, whose confirm opens registration with the account.
        account.setText("nobody@example.com");
        // Only the account changes and the wrong password is kept, which gives the 423 case for an
        // unknown account.
        signIn.performClick();
        // Polled until a dialog has been created and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.P0_W7),
                ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        // The confirm switches the activity to the registration fragment, and idling the main
        // looper runs that pending change before the fragment is looked up.
        prompt.findViewById(R.id.llloginsdk_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment register = activity.getSupportFragmentManager().findFragmentByTag("RegisterFirstStepFragment");
        assertEquals("nobody@example.com",
                ((EditText) register.getView().findViewById(R.id.mobileField)).getText().toString());
        // The prompt only fills the form, so nothing may be registered on the server.
        assertNull(SERVER.member("nobody@example.com"));

        // 423 after the screen was closed: the answer is dropped.
        ActivityController<LoginEntryActivity> closed = Screens.signInScreen();
        ((EditText) closed.get().findViewById(R.id.mobileField)).setText("nobody@example.com");
        ((PasswordEditText) closed.get().findViewById(R.id.passwordLayout)).getClearEditText().setText("secret123");
        // Requests are counted before the click so that only the ones made after it are searched.
        int asked = SERVER.requests().size();
        closed.get().findViewById(R.id.loginClick).performClick();
        // The screen is torn down right after the click, before the reply can arrive.
        closed.pause().stop().destroy();
        // Once the server has seen this sign-in, the final idle gives the late answer time with no
        // screen left. No assertion follows, so the test passes as long as nothing throws.
        waitFor(() -> SERVER.requests().subList(asked, SERVER.requests().size()).contains("POST /members/Members/SignedIn"));
        PayJobs.idle(500);
    }
}
