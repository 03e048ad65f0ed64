package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.Rides;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.TipOffActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.renladex.bike.AppTestRunner.waitFor;

@RunWith(AppTestRunner.class)
public class OrdersDumpTmpTest {
    static void dump(View v) {
        if (v instanceof TextView) System.out.println("DBG " + (v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId())) + " = [" + ((TextView) v).getText() + "] vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }
    static void idle() { long end = System.currentTimeMillis() + 4000; waitFor(() -> System.currentTimeMillis() > end); }

    @Test
    public void dumpAll() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        Rides.ride("100001", 1, 51.5080, -0.1276);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Activity[] screens = {
            Robolectric.buildActivity(JourneyActivity.class, new Intent(app, JourneyActivity.class)).setup().get(),
            Robolectric.buildActivity(ReportFailureActivity.class, new Intent(app, ReportFailureActivity.class)).setup().get(),
            Robolectric.buildActivity(TipOffActivity.class, new Intent(app, TipOffActivity.class)).setup().get(),
            Robolectric.buildActivity(FeedbackRestrictionActivity.class, new Intent(app, FeedbackRestrictionActivity.class)).setup().get(),
        };
        Rides.start("100002");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackActivity.launchForm(home, "100002", "Failure", "BillingError");
        Activity fb = Robolectric.buildActivity(FeedbackActivity.class, org.robolectric.Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        for (Activity a : screens) { System.out.println("DBG ===== " + a.getClass().getSimpleName()); dump(a.getWindow().getDecorView()); }
        System.out.println("DBG ===== feedback"); dump(fb.getWindow().getDecorView());
    }
}
