package com.bratarel.loginlib;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in screen as the app opens it: MainApplication has run LoginLibrary.init, then
 * goSignIn() (here from the home drawer) starts LoginEntryActivity, which shows the account and
 * password fields.
 */
@RunWith(AppTestRunner.class)
public class SignInScreenTest {

    @Test
    public void drawerSignInClosesLoginAndHomeShowsMember() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.login_or_register).performClick();
        LoginEntryActivity activity = startedLogin();

        EditText account = (EditText) activity.findViewById(R.id.mobileField);
        PasswordEditText password = (PasswordEditText) activity.findViewById(R.id.passwordLayout);
        assertTrue(account.isShown());
        assertTrue(password.getClearEditText().isShown());
        assertEquals(activity.getString(R.string.P0_W2), account.getHint().toString());
        assertEquals(activity.getString(R.string.P0_W3), password.getClearEditText().getHint().toString());
        TextView signIn = (TextView) activity.findViewById(R.id.loginClick);
        assertEquals(activity.getString(R.string.P0_W6), signIn.getText().toString());
        assertEquals(View.VISIBLE, signIn.getVisibility());

        account.setText("rider@example.com");
        password.getClearEditText().setText("secret123");
        signIn.performClick();
        waitFor(activity::isFinishing);
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertTrue(SERVER.requests().contains("POST /members/Members/SignedIn"));

        TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
        waitFor(() -> nickname.getVisibility() == View.VISIBLE);
        assertEquals("Rider", nickname.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.login_or_register).getVisibility());
    }

    @Test
    public void emptyFieldWrongPasswordAndUnknownAccount() {
        LoginLibrary.getInstance().goSignIn();
        LoginEntryActivity activity = startedLogin();
        EditText account = (EditText) activity.findViewById(R.id.mobileField);
        EditText password = ((PasswordEditText) activity.findViewById(R.id.passwordLayout)).getClearEditText();
        TextView signIn = (TextView) activity.findViewById(R.id.loginClick);

        account.setText("rider@example.com");
        password.setText("");
        assertFalse(signIn.isEnabled());
        password.setText("secret123");
        account.setText("");
        assertFalse(signIn.isEnabled());

        // 424: the library's own wrong-password message; the screen stays.
        account.setText("rider@example.com");
        password.setText("wrong-password");
        assertTrue(signIn.isEnabled());
        signIn.performClick();
        waitFor(() -> activity.getString(R.string.P0_W15).equals(toastText()));
        assertFalse(activity.isFinishing());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());

        // 423: the register prompt, whose confirm opens registration with the account.
        account.setText("nobody@example.com");
        signIn.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.P0_W7),
                ((TextView) prompt.findViewById(R.id.content)).getText().toString());
        prompt.findViewById(R.id.llloginsdk_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RegisterFirstStepFragment"));
        EditText registerAccount = (EditText) activity.getSupportFragmentManager()
                .findFragmentByTag("RegisterFirstStepFragment").getView().findViewById(R.id.mobileField);
        assertEquals("nobody@example.com", registerAccount.getText().toString());
        assertNull(SERVER.member("nobody@example.com"));
    }

    private static LoginEntryActivity startedLogin() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginEntryActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LoginEntryActivity> controller = Robolectric.buildActivity(LoginEntryActivity.class, started);
        LoginEntryActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.llloginsdk_toast_text)).getText().toString();
    }
}
