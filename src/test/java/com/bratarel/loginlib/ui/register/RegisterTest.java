/*
 * Drives the whole sign-up flow on one LoginEntryActivity. An account that already exists is tried
 * first; it is bounced to the login step with the account kept. The new account then checks the
 * agreement link and the enabled state of Next, gets a code from the test server and has a wrong
 * code refused. With the right code it sets a password. The test finishes by checking the member's
 * sign-in state and nickname, and the records the server holds.
 */
package com.bratarel.loginlib.ui.register;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.Screens;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.widget.PasswordEditText;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration from the login screen's register link: account, agreement (its link opens the terms
 * article), the code the stand-in sent, password; the new member is signed in.
 */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    private static final String ACCOUNT = "newbie@example.com";

    @Test
    public void registerLinkSignsTheNewMemberIn() {
        ActivityController<LoginEntryActivity> controller = Screens.signInScreen();
        LoginEntryActivity activity = controller.get();

        // An account that exists already is sent back to sign in, prefilled.
        activity.findViewById(R.id.registerSn).performClick();
        View first = Screens.step(activity, "RegisterFirstStepFragment");
        ((EditText) first.findViewById(R.id.mobileField)).setText("rider@example.com");
        first.findViewById(R.id.nextClick).performClick();
        // The answer for a known account comes back asynchronously as a dialog, so the test polls
        // until one is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.P0_4_W6),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        // The OK button starts an activity; its intent is handed to the running entry activity as
        // a new intent, so the same activity moves to the login step with the account filled in.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View loginView = Screens.step(activity, "LoginFragment");
        assertEquals("rider@example.com", ((EditText) loginView.findViewById(R.id.mobileField)).getText().toString());

        activity.findViewById(R.id.registerSn).performClick();
        first = Screens.step(activity, "RegisterFirstStepFragment");
        ((EditText) first.findViewById(R.id.mobileField)).setText(ACCOUNT);
        CheckBox agreement = (CheckBox) first.findViewById(R.id.checkBox);
        View next = first.findViewById(R.id.nextClick);
        // Next is enabled once an account is typed and the agreement box is checked; unchecking
        // the box disables it.
        assertTrue(next.isEnabled());
        agreement.setChecked(false);
        assertFalse(next.isEnabled());
        agreement.setChecked(true);

        Spanned label = (Spanned) agreement.getText();
        // The link in the checkbox label is tapped by calling the first ClickableSpan's onClick
        // directly.
        label.getSpans(0, label.length(), ClickableSpan.class)[0].onClick(agreement);
        Intent article = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SDKArticleActivity.class.getName(), article.getComponent().getClassName());
        // The article screen is told which article to show through its "type" extra.
        assertEquals(SDKArticleFragment.ArticleCode.Terms, article.getSerializableExtra("type"));

        next.performClick();
        View second = Screens.step(activity, "VeriCodeFragment");
        // The server records the code it sent; later steps read it from there.
        waitFor(() -> SERVER.lastVeriCode(ACCOUNT) != null);
        waitFor(() -> activity.getString(R.string.P0_4_1_W7).equals(Screens.toastText()));
        TextView countdown = (TextView) second.findViewById(R.id.tv_countdown);
        // Three seconds of main-looper time leave the resend label disabled, with 118 in its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(countdown.isEnabled());
        assertTrue(countdown.getText().toString().contains("118"));

        // A wrong code is refused with its own message (435).
        EditText code = (EditText) second.findViewById(R.id.veriCodeField);
        // Always differs from the code that was sent: 111111 if the sent code is 000000, otherwise
        // 000000.
        code.setText(SERVER.lastVeriCode(ACCOUNT).equals("000000") ? "111111" : "000000");
        second.findViewById(R.id.nextClick).performClick();
        waitFor(() -> activity.getString(R.string.P0_5_1_W8).equals(Screens.toastText()));
        code.setText(SERVER.lastVeriCode(ACCOUNT));
        second.findViewById(R.id.nextClick).performClick();
        View third = Screens.step(activity, "InputPasswordFragment");

        ((PasswordEditText) third.findViewById(R.id.passwordLayout)).getClearEditText().setText("ride2026");
        third.findViewById(R.id.finishClick).performClick();
        // The entry activity finishes once the new member is signed in.
        waitFor(activity::isFinishing);
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals("ride2026", SERVER.member(ACCOUNT).get("password").getAsString());
        // The nickname equals the part of ACCOUNT before the @.
        assertEquals("newbie", LoginLibrary.getInstance().getNickName());
        // Exactly one record reached the server's "bindings" list during sign-up.
        assertEquals(1, SERVER.received("bindings").size());
    }
}
