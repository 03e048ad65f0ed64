package com.bratarel.loginlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the member-job tests share: the next started screen, built as Android would, and toasts. */
public final class Screens {

    private Screens() {
    }

    /** Builds the activity that was started last, after checking it is of the given class. */
    public static <T extends Activity> T started(Class<T> cls) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(cls.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the login screen as the app's sign-in entries do, and returns its controller. */
    public static ActivityController<LoginEntryActivity> signInScreen() {
        LoginLibrary.getInstance().goSignIn();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<LoginEntryActivity> controller = Robolectric.buildActivity(LoginEntryActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Waits for a step of a flow to be the fragment on screen, and returns its view. */
    public static View step(FragmentActivity activity, String tag) {
        AppTestRunner.waitFor(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.isResumed();
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The text of the latest toast (the library shows them with its own layout), or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(R.id.llloginsdk_toast_text)).getText().toString();
    }
}
