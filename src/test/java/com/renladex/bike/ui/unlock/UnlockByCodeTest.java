/*
 * Covers unlocking a bike by typed or scanned code. The home screen from RideTestSupport opens
 * GetBikeCodeActivity with purpose 1, the code is checked against the server, and
 * UnlockBikeActivity creates and confirms the order. The main test then follows the ride on the
 * home panel, its price and Appeal button, and a pushed Completed order through to the finish
 * screen. Other tests cover scanned URLs, unknown and far bikes, and an existing order for another
 * bike being cancelled first. Every test's home controller is destroyed and rides are ended
 * afterwards.
 */
package com.renladex.bike.ui.unlock;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestSupport;
import com.renladex.bike.ui.ShadowLondonGeocoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.philio.pinentry.PinEntryView;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.ui.RideTestSupport.idle;
import static com.renladex.bike.ui.RideTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowLondonGeocoder.class)
public class UnlockByCodeTest {

    /**
     * Held as a controller, not an activity, so tests can pause and resume home to refresh it and
     * tearDown can destroy it.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        home = RideTestSupport.startHome();
    }

    /**
     * Opens the code screen, switches to manual input and types the code into the PIN entry. The
     * idle calls let each step's posted work run before the next step.
     */
    private GetBikeCodeActivity typeCode(String code) {
        Intent intent = new Intent(home.get(), GetBikeCodeActivity.class).putExtra("bike_code_purpose", 1);
        GetBikeCodeActivity getCode = Robolectric.buildActivity(GetBikeCodeActivity.class, intent).setup().get();
        getCode.findViewById(R.id.btn_input_code).performClick();
        idle(1);
        ((PinEntryView) getCode.findViewById(R.id.pin_entry_view)).editText.setText(code);
        idle(1);
        return getCode;
    }

    @After
    public void tearDown() {
        // Destroys the home screen, then ends any rides still open so the next test starts without
        // a current ride.
        home.pause().stop().destroy();
        RideTestSupport.endRides();
    }

    @Test
    public void typedCodeUnlocksTheBikeAndHomeShowsTheRide() {
        home.get().findViewById(R.id.unlock_qr).performClick();
        Intent scan = started(home.get(), GetBikeCodeActivity.class);
        // The home button must pass purpose 1, the same value typeCode puts in its own intent.
        assertEquals(1, scan.getIntExtra("bike_code_purpose", 0));
        GetBikeCodeActivity getCode = typeCode("100001");
        View confirm = getCode.findViewById(R.id.btn_bottom);
        // The confirm button enables only once the typed code has been checked, so an earlier
        // click would do nothing.
        waitFor(confirm::isEnabled);
        confirm.performClick();
        Intent unlockIntent = started(getCode, UnlockBikeActivity.class);

        // Moving the server clock back 31 minutes for the unlock and forward again afterwards
        // stamps the order's start 31 minutes in the past.
        SERVER.advanceClock(-31 * 60);
        UnlockBikeActivity unlock = Robolectric.buildActivity(UnlockBikeActivity.class, unlockIntent).setup().get();
        waitFor(() -> SERVER.received("commands").size() > 0);
        SERVER.advanceClock(31 * 60);
        JsonObject order = RideTestSupport.lastOrder();
        assertEquals("100001", order.get("bikeCode").getAsString());
        assertEquals("Confirmed", order.get("status").getAsString());
        // Gives the unlock screen's polling time to see the Confirmed order and start the home
        // screen.
        idle(10);
        started(unlock, MainActivity.class);

        // Pause and resume make home reload the current order, so the ride panel shows.
        home.pause().resume();
        View using = home.get().findViewById(R.id.home_top).findViewById(R.id.singleusing);
        waitFor(using::isShown);
        idle(2);
        assertEquals("100001", ((TextView) home.get().findViewById(R.id.lable2)).getText().toString());
        // With 31 minutes ridden, ceil(31 / 30) = 2 started blocks at £1 each gives the £2 checked
        // next.
        assertEquals("£1 / 30 min", ((TextView) using.findViewById(R.id.tv_unit_price)).getText().toString());
        // 31 minutes ridden at £1 a started 30 minutes
        assertEquals("Cost £2", ((TextView) using.findViewById(R.id.tv_time)).getText().toString());
        // Only the leading number of the distance is fixed, so the unit text after it is not
        // checked.
        assertTrue(((TextView) using.findViewById(R.id.tv_distance)).getText().toString().startsWith("32 "));
        // one "Appeal" on a scan bike's panel, and it opens the billing-error form
        ArrayList<View> appeals = new ArrayList<>();
        // Searches the top panel only, so an Appeal view elsewhere on home is not counted.
        home.get().findViewById(R.id.home_top).findViewsWithText(appeals, "Appeal", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, appeals.size());
        appeals.get(0).performClick();
        assertEquals("BillingError", started(home.get(), FeedbackActivity.class).getStringExtra("CATECODE"));

        // A scan bike has no lock button: the rider closes the lock, the back end ends the ride, and
        // its order push (delivered here as the push service would) opens the finish screen.
        SERVER.lockReport("100001", false);
        // Sent with the push library's message action to the app's own package. The extra is the
        // order JSON with the real order id, which the finish screen must carry as ORDERID.
        home.get().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(home.get().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"kind\":\"Order\",\"data\":{\"id\":\"" + order.get("id").getAsString()
                        + "\",\"status\":\"Completed\",\"bikeCode\":\"100001\",\"bikeLocked\":true}}"));
        BikeFinishActivity done = Robolectric.buildActivity(BikeFinishActivity.class,
                started(home.get(), BikeFinishActivity.class)).setup().get();
        assertEquals(order.get("id").getAsString(), done.getIntent().getStringExtra("ORDERID"));
        TextView price = done.findViewById(R.id.tv_display_price);
        // The price fills in after the screen opens; containing "2" matches the £2 cost.
        waitFor(() -> price.getText().toString().contains("2"));
        // Accepts 31 or 32 minutes, in case the clock passes a minute while the test runs.
        assertTrue(((TextView) done.findViewById(R.id.tv_bike_time)).getText().toString().matches("3[12] .*"));
    }

    @Test
    public void scannedCodeOpensTheUnlock() {
        Intent intent = new Intent(home.get(), GetBikeCodeActivity.class).putExtra("bike_code_purpose", 1);
        GetBikeCodeActivity getCode = Robolectric.buildActivity(GetBikeCodeActivity.class, intent).setup().get();
        // The scanner is one of the content frame's direct children. deliverScan hands it a result
        // as if the camera had read the code.
        ZBarScannerView scanner = findScanner((ViewGroup) getCode.findViewById(R.id.content_frame));
        scanner.deliverScan("https://m.bikeshare.example/bike?bikeCode=100003", BarcodeFormat.QRCODE);
        Intent unlock = started(getCode, UnlockBikeActivity.class);
        // The bike code comes from the bikeCode query parameter of the scanned URL.
        assertEquals("100003", ((Bike) unlock.getParcelableExtra("parcelable_bike")).code);

        // a code that names no bike
        idle(3);
        // This URL has no bikeCode parameter, so the screen shows the P1_2_W6 dialog instead of
        // starting an unlock.
        scanner.deliverScan("https://m.bikeshare.example/bike", BarcodeFormat.QRCODE);
        idle(1);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(getCode.getString(R.string.P1_2_W6), message.getText().toString());
    }

    @Test
    public void unknownAndFarBikesShowTheirErrors() {
        // Baseline order count: neither code below may create an order.
        int orders = SERVER.received("orders").size();
        // The server has no bike 999999, so this shows the P1_2_1_W5 message; bike 100004 below
        // gets P1_2_1_W6 instead. In both cases confirm stays disabled.
        GetBikeCodeActivity getCode = typeCode("999999");
        TextView error = getCode.findViewById(R.id.tv_code_error);
        waitFor(() -> error.isShown());
        assertEquals(getCode.getString(R.string.P1_2_1_W5), error.getText().toString());
        assertFalse(getCode.findViewById(R.id.btn_bottom).isEnabled());

        // typeCode builds a fresh code screen, so every lookup below uses the new activity.
        getCode = typeCode("100004");
        TextView farError = getCode.findViewById(R.id.tv_code_error);
        waitFor(() -> farError.isShown());
        assertEquals(getCode.getString(R.string.P1_2_1_W6), farError.getText().toString());
        assertFalse(getCode.findViewById(R.id.btn_bottom).isEnabled());
        assertEquals(orders, SERVER.received("orders").size());
    }

    @Test
    public void unlockWithAnOrderForAnotherBikeCancelsThatOrderFirst() {
        // Creates a Pending order for bike 100001 directly through ApiClient, so the rider already
        // holds an order when unlocking 100003.
        Order reserve = new Order();
        reserve.bikeCode = "100001";
        reserve.status = OrderStatus.Pending;
        // A one-element array lets the subscriber lambda set a flag that waitFor can read.
        boolean[] done = new boolean[1];
        ApiClient.requestPostOrder(home.get(), reserve).subscribe(r -> done[0] = true);
        waitFor(() -> done[0]);
        JsonObject reserved = RideTestSupport.lastOrder();
        // Resuming home makes it fetch the new order, so BikeManager holds it as the current order
        // before the unlock starts.
        home.pause().resume();
        waitFor(() -> BikeManager.getInstance().getCurOrder() != null);

        GetBikeCodeActivity getCode = typeCode("100003");
        View confirm = getCode.findViewById(R.id.btn_bottom);
        waitFor(confirm::isEnabled);
        confirm.performClick();
        UnlockBikeActivity unlock = Robolectric.buildActivity(UnlockBikeActivity.class,
                started(getCode, UnlockBikeActivity.class)).setup().get();
        idle(1);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // The screen first asks before replacing the other order; pressing OK lets the unlock go
        // ahead.
        assertEquals(unlock.getString(R.string.P1_2_Add_W1), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        // Waits until the newest order is for 100003 and a command naming that bike has been sent.
        waitFor(() -> "100003".equals(RideTestSupport.lastOrder().get("bikeCode").getAsString())
                && SERVER.received("commands").toString().contains("100003"));
        assertEquals("Cancelled", reserved.get("status").getAsString());
        assertEquals("Confirmed", RideTestSupport.lastOrder().get("status").getAsString());
    }

    /**
     * Checks direct children only, not nested groups. If none is a scanner view, it fails the test
     * with an AssertionError.
     */
    private static ZBarScannerView findScanner(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ZBarScannerView) {
                return (ZBarScannerView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no scanner");
    }
}
