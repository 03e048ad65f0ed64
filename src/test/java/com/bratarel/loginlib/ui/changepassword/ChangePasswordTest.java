/*
 * Walks a signed-in rider from the settings screen through personal info into the change-password
 * step, then tries three submissions on the same fields: a confirmation that differs, a wrong old
 * password, and a correct one. After each try it waits for the toast, and after the last two it
 * checks the password the test server holds.
 */
package com.bratarel.loginlib.ui.changepassword;

import android.view.View;
import android.widget.EditText;

import com.bratarel.loginlib.Screens;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change password from personal info (settings, personal info, change password): a mismatch and a wrong old password (424) are refused. */
@RunWith(AppTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void personalInfoChangesThePassword() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.personal_info).performClick();
        PersonalInfoActivity info = Screens.started(PersonalInfoActivity.class);
        info.findViewById(R.id.change_password).performClick();
        ChangePasswordActivity activity = Screens.started(ChangePasswordActivity.class);
        View screen = Screens.step(activity, ChangePasswordFragment.TAG);
        EditText old = field(screen, R.id.passwordOldLayout);
        EditText fresh = field(screen, R.id.passwordLayout);
        EditText confirm = field(screen, R.id.newPasswordLayout);
        View change = screen.findViewById(R.id.changePasswordClick);

        old.setText("secret123");
        fresh.setText("pedal2026");
        // Two of the three fields are filled, so Change stays disabled.
        assertFalse(change.isEnabled());
        confirm.setText("pedal2027");
        // The button only needs all three fields filled; a confirmation that differs enables it
        // and is refused on the click.
        assertTrue(change.isEnabled());
        change.performClick();
        waitFor(() -> activity.getString(R.string.P2_8_1_2_W14).equals(Screens.toastText()));

        confirm.setText("pedal2026");
        old.setText("not-my-password");
        change.performClick();
        waitFor(() -> activity.getString(R.string.P2_8_1_2_W9).equals(Screens.toastText()));
        // The refused attempt leaves the server's stored password unchanged.
        assertEquals("secret123", SERVER.member("rider@example.com").get("password").getAsString());

        old.setText("secret123");
        change.performClick();
        // A correct submission closes the screen and writes the new password to the server.
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.P2_8_1_2_W10), Screens.toastText());
        assertEquals("pedal2026", SERVER.member("rider@example.com").get("password").getAsString());
    }

    /**
     * Each id names a PasswordEditText wrapper; text is typed into the inner field that
     * getClearEditText returns.
     */
    private static EditText field(View screen, int id) {
        return ((PasswordEditText) screen.findViewById(id)).getClearEditText();
    }
}
