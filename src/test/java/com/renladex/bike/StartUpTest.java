/*
 * Checks the cold start path: with the runner's application in place and a session id already
 * present, a launcher intent to the welcome screen must lead to the home screen.
 */
package com.renladex.bike;

import android.content.Intent;

import com.bratarel.loginlib.LoginLibrary;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StartUpTest {

    @Test
    public void welcomeLeadsToTheHomeScreen() {
        // Both checks are preconditions: the app's static application must be the runner's, and a
        // session must exist before the welcome screen starts.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getApplication());
        assertNotNull(LoginLibrary.getInstance().getSessionId());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, main).setup().get();
        // The next screen may be queued only after setup returns, so the test waits for one;
        // getNextStartedActivity then takes it off the queue.
        AppTestRunner.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
