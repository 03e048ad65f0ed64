/*
 * Runs ride scenarios on MainActivity against SERVER and the RideTestSupport helpers: bikes,
 * stations and nearby bikes on the map; a ride parked, resumed and finished; parking refused in a
 * forbidden area; and a confirmed bike becoming a pending order. setUp keeps the
 * ActivityController so a test can pause and resume home after a ride is opened from outside it.
 * tearDown destroys home and ends any rides before the next test. The helpers tap markers through
 * the map projection, read private fields by reflection, click dialog buttons and return the last
 * command SERVER received.
 */
package com.renladex.bike.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.map.LLYMarker;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.ui.RideTestSupport.idle;
import static com.renladex.bike.ui.RideTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowLondonGeocoder.class)
public class HomeRideTest {

    /**
     * The controller is kept so tests can cycle the lifecycle and tearDown can destroy the
     * activity.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;

    @Before
    public void setUp() {
        home = RideTestSupport.startHome();
        main = home.get();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the rides are ended.
        home.pause().stop().destroy();
        RideTestSupport.endRides();
    }

    @Test
    public void nearbyBikesStationsAndAroundBikesShowOnTheMap() throws Exception {
        List<LLYMarker> bikeMarkers = field("mBikeMarkers");
        waitFor(() -> !bikeMarkers.isEmpty());
        List<String> codes = new ArrayList<>();
        LLYMarker bt = null;
        // Collects every bike code; bt ends up as the last marker whose code is 100002, or stays
        // null if there is none.
        for (LLYMarker marker : bikeMarkers) {
            codes.add(((Bike) marker.getObject()).code);
            bt = "100002".equals(((Bike) marker.getObject()).code) ? marker : bt;
        }
        // Bikes 100001 and 100003 must be on the map, and 200001 must not.
        assertTrue(codes.contains("100001") && codes.contains("100003"));
        assertFalse(codes.contains("200001"));

        tap(bt);
        waitFor(() -> field("walkRouteOverlay") != null);
        idle(1);
        assertTrue(main.mTopUseBikeView.isShown());
        View info = main.mTopUseBikeView.getTopBikeInfoView();
        // The top window shows the tapped bike's unit price.
        assertEquals("£1 / 30 min", ((TextView) info.findViewById(R.id.tv_unit_price)).getText().toString());
        View aroundBikes = main.findViewById(R.id.rlAroundBikes);
        assertTrue(aroundBikes.isShown());
        aroundBikes.performClick();
        idle(1);
        // The nearby-bikes dialog is found by its fragment tag after idle lets the fragment
        // transaction run.
        DialogFragment around = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("AroundBikesDialogFragment");
        assertTrue(around.getDialog().isShowing());
        around.dismiss();

        main.findViewById(R.id.rbCheckStation).performClick();
        List<LLYMarker> stationMarkers = field("mBikeStationMarkers");
        // The station tab replaces the bike markers with station markers; two are expected, and
        // each marker carries its BikeStation.
        waitFor(() -> stationMarkers.size() == 2);
        List<String> names = new ArrayList<>();
        for (LLYMarker marker : stationMarkers) {
            names.add(((BikeStation) marker.getObject()).name);
        }
        assertTrue(names.contains("Trafalgar Square") && names.contains("Covent Garden"));
    }

    @Test
    public void btRideParksForAWhileGoesOnAndFinishes() {
        // The ride is opened with 31 as its second argument. The assertions below expect Cost £2
        // at £1 / 30 min, and a finish time that begins with 31 or 32.
        RideTestSupport.openRide("100002", 31);
        // Pausing and resuming makes the home screen run its resume path after the ride was opened
        // from outside it.
        home.pause().resume();
        View using = main.findViewById(R.id.home_top).findViewById(R.id.singleusing);
        waitFor(using::isShown);
        idle(2);
        assertEquals("100002", ((TextView) main.findViewById(R.id.lable2)).getText().toString());
        assertEquals("£1 / 30 min", ((TextView) using.findViewById(R.id.tv_unit_price)).getText().toString());
        assertEquals("Cost £2", ((TextView) using.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("Any problem? Report it", ((TextView) using.findViewById(R.id.tv)).getText().toString());
        ArrayList<View> appeals = new ArrayList<>();
        // The in-use panel must show no view with the text Appeal.
        main.findViewById(R.id.home_top).findViewsWithText(appeals, "Appeal", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, appeals.size());

        // temporary parking locks the bike; going on riding unlocks it again
        main.findViewById(R.id.unlock_bt).performClick();
        clickDialogOk();
        waitFor(() -> lastCommand().get("command").getAsString().equals("Lock"));
        // the home screen learns of the parked bike from the back end's next answer
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_bike_status)).getText().toString().endsWith("temporarily parked"));
        main.findViewById(R.id.unlock_qr).performClick();
        clickDialogOk();
        // The unlock screen is started with isForGoOnRiding set, and its Unlock command must reach
        // SERVER before it returns to MainActivity.
        Intent goOn = started(main, UnlockBikeActivity.class);
        assertTrue(goOn.getBooleanExtra("isForGoOnRiding", false));
        UnlockBikeActivity unlock = Robolectric.buildActivity(UnlockBikeActivity.class, goOn).setup().get();
        waitFor(() -> lastCommand().get("command").getAsString().equals("Unlock"));
        idle(10);
        started(unlock, MainActivity.class);

        // park: outside a station the rider is asked, and parks there
        home.pause().resume();
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_bike_status)).getText().toString().endsWith("in use"));
        main.findViewById(R.id.unlock_bt).performClick();
        clickDialogOk();
        waitFor(() -> lastCommand().get("command").getAsString().equals("Lock"));
        waitFor(() -> ((TextView) main.findViewById(R.id.tv_bike_status)).getText().toString().endsWith("temporarily parked"));
        main.findViewById(R.id.unlock_bt).performClick();
        clickDialogOk();
        // Clicking llloginsdk_cancel on the dialog titled P1_0_3_Add_W6 leads to
        // BikeFinishActivity being started.
        dialogTitled(R.string.P1_0_3_Add_W6).findViewById(R.id.llloginsdk_cancel).performClick();
        Intent finish = started(main, BikeFinishActivity.class);
        // The finished order is Completed, has the id passed as ORDERID, and its first bill is
        // 2.0.
        JsonObject order = RideTestSupport.lastOrder();
        assertEquals("Completed", order.get("status").getAsString());
        assertEquals(finish.getStringExtra("ORDERID"), order.get("id").getAsString());
        assertEquals(2.0, order.getAsJsonArray("bills").get(0).getAsJsonObject().get("amount").getAsDouble(), 0);

        BikeFinishActivity done = Robolectric.buildActivity(BikeFinishActivity.class, finish).setup().get();
        TextView price = done.findViewById(R.id.tv_display_price);
        waitFor(() -> price.getText().toString().contains("2"));
        // The ride time must begin with 31 or 32 followed by a space, so one extra minute passing
        // during the test still matches.
        assertTrue(((TextView) done.findViewById(R.id.tv_bike_time)).getText().toString().matches("3[12] .*"));
    }

    @Test
    public void rideAreaShowsAndParkingInAForbiddenAreaIsRefused() throws Exception {
        main.findViewById(R.id.btn_ride_area).performClick();
        idle(1);
        // Dismisses the dialog shown for the ride area by its button view; exactly one ride area
        // must be loaded.
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        List<?> rideArea = field("mRideAreaList");
        assertEquals(1, rideArea.size());

        RideTestSupport.openRide("100003", 0);
        home.pause().resume();
        waitFor(() -> main.findViewById(R.id.home_top).findViewById(R.id.singleusing).isShown());
        main.findViewById(R.id.unlock_bt).performClick();
        clickDialogOk();
        waitFor(() -> lastCommand().get("command").getAsString().equals("Lock"));
        // After the bike is parked, the rider is moved to 51.5055, -0.12 before trying to end the
        // ride.
        RideTestSupport.moveTo(51.5055, -0.12);
        main.findViewById(R.id.unlock_bt).performClick();
        clickDialogOk();
        // The dialog titled P1_0_3_Add_W54 must appear, and the order stays Confirmed instead of
        // becoming Completed.
        dialogTitled(R.string.P1_0_3_Add_W54);
        assertEquals("Confirmed", RideTestSupport.lastOrder().get("status").getAsString());
    }

    @Test
    public void bikeConfirmShowsPriceAndBalanceAndCreatesTheOrder() throws Exception {
        List<LLYMarker> bikeMarkers = field("mBikeMarkers");
        waitFor(() -> !bikeMarkers.isEmpty());
        for (LLYMarker marker : bikeMarkers) {
            if ("100001".equals(((Bike) marker.getObject()).code)) {
                tap(marker);
            }
        }
        waitFor(() -> field("walkRouteOverlay") != null);
        // Tapping the bike draws the walk route, but the confirm screen is launched directly
        // through launchForm.
        BikeConfirmActivity.launchForm(main, "100001");
        BikeConfirmActivity confirm = Robolectric.buildActivity(BikeConfirmActivity.class,
                started(main, BikeConfirmActivity.class)).setup().get();
        assertEquals("Price: 1", ((TextView) confirm.findViewById(R.id.tv_price)).getText().toString().trim());
        // With a balance of 0 against a price of 1, the confirm button stays disabled.
        assertEquals("Balance: 0", ((TextView) confirm.findViewById(R.id.laindou_balance)).getText().toString());
        View button = confirm.findViewById(R.id.btn_confirm);
        // not enough credit for one unit
        assertFalse(button.isEnabled());

        // The member's credit on SERVER is raised to 5, and the app's copy is refreshed; the
        // button enables only once the new balance arrives.
        SERVER.member("rider@example.com").addProperty("creditAmount", 5);
        UserInfoRequester.refreshUserInfo();
        waitFor(button::isEnabled);
        assertEquals("Balance: 5", ((TextView) confirm.findViewById(R.id.laindou_balance)).getText().toString());
        button.performClick();
        waitFor(confirm::isFinishing);
        // The confirm screen finishes with the bike code in its result, and SERVER's newest order
        // for that bike is Pending.
        assertEquals("100001", shadowOf(confirm).getResultIntent().getStringExtra("bike_code"));
        JsonObject order = RideTestSupport.lastOrder();
        assertEquals("100001", order.get("bikeCode").getAsString());
        assertEquals("Pending", order.get("status").getAsString());
    }

    /**
     * Returns the last command SERVER received, or an empty JsonObject when there is none.
     */
    private static JsonObject lastCommand() {
        JsonArray commands = SERVER.received("commands");
        return commands.size() == 0 ? new JsonObject() : commands.get(commands.size() - 1).getAsJsonObject();
    }

    /**
     * Waits until the latest dialog is showing and its android.support.v4.R.id.title view shows
     * the given string, then returns that dialog.
     */
    private Dialog dialogTitled(int title) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView view = dialog == null ? null : dialog.findViewById(android.support.v4.R.id.title);
            return dialog.isShowing() && view != null && main.getString(title).equals(view.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles before the click so the dialog has been shown, and after it so the work posted by the
     * click runs.
     */
    private static void clickDialogOk() {
        idle(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        idle(1);
    }

    /**
     * Projects the marker's position to a screen point and sends a down and up 50 ms apart, 10
     * pixels above that point.
     */
    private void tap(LLYMarker marker) {
        GoogleMap map = (GoogleMap) main.getMap().getMap();
        Point point = map.getProjection().toScreenLocation(new LatLng(marker.getPosition().latitude,
                marker.getPosition().longitude));
        MapView view = main.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y - 10, 0));
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(main);
    }
}
