/*
 * Signs in, confirms the session works against the member API, then signs out through the settings
 * screen and checks the result from several sides. The home screen switches to its sign-in prompt,
 * the library reports no signed-in user, and the sign-out button hides. Settings returns to
 * MainActivity, the old session is refused, and a guest session appears. statusWith makes a direct
 * HTTP call with a given session id, so the end of the session is checked at the server and not
 * only in the app.
 */
package com.renladex.bike.ui.user.settings;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.bratarel.loginlib.LoginLibrary;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign out from settings: the session ends at the stand-in and the home screen is signed out. */
@RunWith(AppTestRunner.class)
public class SignOutTest {

    @Test
    public void settingsSignOutEndsTheSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestRunner.signIn("rider@example.com", "secret123");
        // The id is kept so that the same session can be tried again after sign-out.
        String session = LoginLibrary.getInstance().getSessionId();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> main.findViewById(R.id.tv_nickname).getVisibility() == View.VISIBLE);
        // A session still in force gets 200.
        assertEquals(200, statusWith(session));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View signOut = settings.findViewById(R.id.btn_logout);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        signOut.performClick();
        // Sign-out goes ahead only after its confirm dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();

        waitFor(() -> main.findViewById(R.id.login_or_register).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.tv_nickname).getVisibility());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals(View.GONE, signOut.getVisibility());
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The same session id is now answered with 401.
        assertEquals(401, statusWith(session));
        // The app goes on as a guest with a session of its own.
        waitFor(() -> !LoginLibrary.getInstance().getSessionId().isEmpty());
        assertTrue(SERVER.requests().contains("POST /members/Me/SignedOut"));
    }

    /** The member API's answer to a request that carries the given session. */
    private static int statusWith(String session) throws Exception {
        // The status is read from the statusCode field of the JSON body, not from the HTTP code.
        // getInputStream throws for HTTP error codes, so the 401 case needs the refusal to arrive
        // with a success HTTP status.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url("members") + "/Me/Profile").openConnection();
        c.setRequestProperty("SessionId", session);
        try (InputStream in = c.getInputStream(); Scanner body = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            String json = body.useDelimiter("\\A").next();
            // When the body has no statusCode field, replaceAll leaves it unchanged and parseInt
            // throws.
            return Integer.parseInt(json.replaceAll(".*\"statusCode\":(\\d+).*", "$1"));
        }
    }
}
