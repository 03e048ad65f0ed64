/*
 * Checks that FeedbackActivity reports a fault on the rider's current ride to SERVER, or refuses
 * when the ride has ended. loadCurrentRide fills BikeManager with an order and its bike. open
 * launches the screen through launchForm from a plain host activity, passing the current bike's
 * code. confirm clicks the latest dialog's llloginsdk_ok view and flushes the main looper. Each
 * test counts SERVER's faults before confirming and checks the growth, so reports recorded earlier
 * do not matter.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.Rides;
import com.renladex.bike.ui.home.BikeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    /** The home screen's current ride: the order and bike it loads into BikeManager. */
    private static void loadCurrentRide(String orderId) {
        // The one-element array lets the lambda set the flag. Only completion sets it; an error
        // leaves it false, and waitFor goes on waiting.
        boolean[] done = {false};
        BikeManager.getInstance().requestOrderAndBike(orderId).subscribe(p -> { }, e -> { }, () -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Opens the screen as a home panel does from its activity, for the current bike. */
    private static FeedbackActivity open(String code) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Falls back to code 100001 when BikeManager holds no bike, for example after the ride has
        // ended.
        String bike = BikeManager.getInstance().getCurBike() == null ? "100001" : BikeManager.getInstance().getCurBike().code;
        FeedbackActivity.launchForm(home, bike, "Failure", code);
        return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int sent() {
        return SERVER.received("faults").size();
    }

    @Test
    public void billingProblemOfTheRideIsReported() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        loadCurrentRide(Rides.start("100001"));
        FeedbackActivity screen = open("BillingError");
        RadioGroup reasons = screen.findViewById(R.id.rg_report_reason);
        // The BillingError form has two reasons, and the first is checked by default. With the
        // second one checked, the report asserted below carries faultIds 12.
        waitFor(() -> reasons.getChildCount() == 2);
        assertTrue(reasons.isShown());
        assertEquals("I was charged too much", ((RadioButton) reasons.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) reasons.getChildAt(0)).isChecked());
        ((RadioButton) reasons.getChildAt(1)).setChecked(true);
        ((TextView) screen.findViewById(R.id.et_lable)).setText("The ride went on after I locked");

        screen.findViewById(R.id.btn_report).performClick();
        // Counted after the report click but before confirmation, because nothing is sent until
        // the dialog is confirmed.
        int before = sent();
        confirm();
        waitFor(() -> sent() == before + 1);
        JsonObject fault = SERVER.received("faults").get(before).getAsJsonObject();
        assertEquals("12", fault.get("faultIds").getAsString());
        assertEquals("100001", fault.get("bikeCode").getAsString());
        assertEquals("The ride went on after I locked", fault.get("description").getAsString());
        waitFor(screen::isFinishing);
    }

    @Test
    public void lockProblemsSendTheirOwnReasonAndEndedRidesAreRefused() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        String order = Rides.start("100001");
        loadCurrentRide(order);
        FeedbackActivity unlock = open("CanNotUnLock");
        View reasons = unlock.findViewById(R.id.rg_report_reason);
        // A non-null tag on the reason group is the sign that the form has loaded. For
        // CanNotUnLock the group stays GONE, and the report carries faultIds 14.
        waitFor(() -> reasons.getTag() != null);
        assertEquals(View.GONE, reasons.getVisibility());
        int before = sent();
        unlock.findViewById(R.id.btn_report).performClick();
        confirm();
        waitFor(() -> sent() == before + 1);
        assertEquals("14", SERVER.received("faults").get(before).getAsJsonObject().get("faultIds").getAsString());

        // Once the order is finished, reloading it leaves BikeManager with no current order. The
        // report is then refused with a dialog, confirming that dialog finishes the screen, and
        // the fault count stays at before + 1.
        Rides.finish(order, 51.5076, -0.1276);
        loadCurrentRide(order);
        assertNull(BikeManager.getInstance().getCurOrder());
        FeedbackActivity ended = open("CanNotLock");
        ended.findViewById(R.id.btn_report).performClick();
        assertEquals("This ride has ended, it cannot be reported",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        confirm();
        assertTrue(ended.isFinishing());
        assertEquals(before + 1, sent());
    }
}
