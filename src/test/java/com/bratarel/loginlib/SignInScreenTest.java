package com.bratarel.loginlib;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in screen as the app opens it: MainApplication has run LoginLibrary.init, then
 * goSignIn() starts LoginEntryActivity, which shows the account and password fields.
 */
@RunWith(AppTestRunner.class)
public class SignInScreenTest {

    @Test
    public void goSignInShowsAccountAndPasswordFields() {
        LoginLibrary.getInstance().goSignIn();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginEntryActivity.class.getName(), started.getComponent().getClassName());

        LoginEntryActivity activity = Robolectric.buildActivity(LoginEntryActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        EditText account = (EditText) activity.findViewById(R.id.mobileField);
        PasswordEditText password = (PasswordEditText) activity.findViewById(R.id.passwordLayout);
        assertTrue(account.isShown());
        assertTrue(password.getClearEditText().isShown());
        assertEquals(activity.getString(R.string.P0_W2), account.getHint().toString());
        assertEquals(activity.getString(R.string.P0_W3), password.getClearEditText().getHint().toString());
        TextView signIn = (TextView) activity.findViewById(R.id.loginClick);
        assertEquals(activity.getString(R.string.P0_W6), signIn.getText().toString());
        assertEquals(View.VISIBLE, signIn.getVisibility());
    }
}
