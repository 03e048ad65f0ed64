/*
 * Drives the temporary hello-world screen under the app test runner, after signing a rider in.
 * Each demo button is clicked in turn, and the test checks the activity it starts, the service it
 * starts or the server call it makes. The shadows queue started intents and services in order, and
 * the test drains them as it goes, so each check sees only the latest click's effects. The toast
 * helper reads the text of the most recent toast from the toast's own layout.
 */
package com.renladex.bike.ui.temp;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.service.MapLocationService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.MyCreditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HelloWorldTest {

    /**
     * Returns null when no toast has been shown since the last reset, which lets waitFor poll
     * until one appears. Otherwise it reads the toast's custom text view by id.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.llloginsdk_toast_text)).getText().toString();
    }

    @Test
    public void buttonsStartTheirScreensAndCallOnlyTheStandIn() {
        Application app = RuntimeEnvironment.getApplication();
        AppTestRunner.signIn("rider@example.com", "secret123");
        HelloWorldActivity screen = Robolectric.buildActivity(HelloWorldActivity.class,
                new Intent(app, HelloWorldActivity.class)).setup().get();
        // Rows of button id and the activity class its click must start. The loop casts the Object
        // entries back, so each row must hold an Integer, then a Class.
        Object[][] opens = {
                {R.id.btn_change_password, ChangePasswordActivity.class}, {R.id.btn_font, TempFontActivity.class},
                {R.id.btn_go_main, MainActivity.class}, {R.id.btn_auth_demo, AuthenticationActivity.class},
                {R.id.btn_bike_finish, BikeFinishActivity.class}, {R.id.btn_view_large_photo, BikeParkingPhotoActivity.class},
                {R.id.btn_view_my_credit, MyCreditActivity.class}};
        for (Object[] open : opens) {
            screen.findViewById((Integer) open[0]).performClick();
            // getNextStartedActivity consumes the intent, so each click is checked against the
            // intent it produced and not an earlier one.
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) open[1]).getName(), started.getComponent().getClassName());
            // Only the parking-photo screen is expected to carry a bike extra. Its photo URL must
            // sit under the test server's "system" path.
            if (open[1] == BikeParkingPhotoActivity.class) {
                Bike bike = started.getParcelableExtra("parcelable_bike");
                assertTrue(bike.photoUrl.startsWith(SERVER.url("system") + "/"));
            }
        }

        screen.findViewById(R.id.btn_bike_stations).performClick();
        boolean located = false;
        // Drains every queued started service. The flag is ORed, so the location service may
        // appear anywhere in the queue.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            located |= MapLocationService.class.getName().equals(s.getComponent().getClassName());
        }
        assertTrue(located);

        screen.findViewById(R.id.btn_upload_bike_stations).performClick();
        // The upload does not finish within the click, so the test polls until the server records
        // exactly one stations post before reading its body.
        waitFor(() -> SERVER.received("stationsPosted").size() == 1);
        assertEquals(1459, SERVER.received("stationsPosted").get(0).getAsJsonObject().get("totalSpaces").getAsInt());

        // Clearing earlier toasts makes toast() return null until the payment demo shows its
        // result.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_alipay_demo).performClick();
        waitFor(() -> toast() != null);
        // The text must have the resultStatus={...} form but must not carry the 9000 status.
        assertTrue(toast().startsWith("resultStatus={") && !toast().startsWith("resultStatus={9000}"));
        // Runs pending main-looper work so tasks posted around the toast finish inside this test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
