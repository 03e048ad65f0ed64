/*
 * Drives sign-in from the home drawer: the drawer entry starts the login screen, and the test
 * checks the fields, hints and sign-in button against string resources. It then fills in the
 * fields and taps sign in. It waits for the login screen to finish, checks that the library
 * reports a signed-in member and that the server saw the sign-in call, and then waits for home to
 * show the nickname and hide the sign-in entry.
 */
package com.bratarel.loginlib;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        // Screens.started takes the intent the click queued and builds that activity from it,
        // since Robolectric does not start it by itself.
        LoginEntryActivity activity = Screens.started(LoginEntryActivity.class);

        EditText account = (EditText) activity.findViewById(R.id.mobileField);
        // The password field is a compound view, and its inner edit text from getClearEditText
        // holds the hint and the typed text.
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
        // Sign-in answers asynchronously, so the test waits for the screen to finish before it
        // reads the library state.
        waitFor(activity::isFinishing);
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertTrue(SERVER.requests().contains("POST /members/Members/SignedIn"));

        TextView nickname = (TextView) main.findViewById(R.id.tv_nickname);
        // Home updates after sign-in on its own schedule, so the nickname view is polled until it
        // shows.
        waitFor(() -> nickname.getVisibility() == View.VISIBLE);
        assertEquals("Rider", nickname.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.login_or_register).getVisibility());
    }
}
