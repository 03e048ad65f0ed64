/*
 * Covers the parking station screen during a ride and the how-to-park guide, with
 * ShadowLondonGeocoder installed for every test here. The first test opens a ride on bike 100002
 * from the home screen, opens the station screen and moves the position with
 * RideTestSupport.moveTo, reading private map fields by reflection to see the route and arrival
 * circle appear. It then slides the lock control at a forbidden place and outside a station and
 * checks the dialogs, the commands and the completed order. The second test walks the guide's tabs
 * and follows its first link back to MainActivity.
 */
package com.renladex.bike.ui.station;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestSupport;
import com.renladex.bike.ui.ShadowLondonGeocoder;
import com.renladex.bike.ui.bike.BikeFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.ui.RideTestSupport.idle;
import static com.renladex.bike.ui.RideTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(AppTestRunner.class)
@Config(shadows = ShadowLondonGeocoder.class)
public class BikeStationTest {

    @Test
    public void stationsShowTheWalkArrivalAndForbiddenAreaAndParkOutsideAStation() throws Exception {
        ActivityController<MainActivity> home = RideTestSupport.startHome();
        MainActivity main = home.get();
        RideTestSupport.openRide("100002", 0);
        // The home screen is paused and resumed after the ride is opened; the wait below then
        // expects the in-ride view to be shown.
        home.pause().resume();
        waitFor(() -> main.findViewById(R.id.home_top).findViewById(R.id.singleusing).isShown());
        main.findViewById(R.id.unlock_qr).performClick();
        BikeStationActivity station = Robolectric.buildActivity(BikeStationActivity.class,
                started(main, BikeStationActivity.class)).setup().get();
        assertEquals("Trafalgar Square", ((TextView) station.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("20", ((TextView) station.findViewById(R.id.tv_amount)).getText().toString());

        RideTestSupport.moveTo(RideTestSupport.LAT, RideTestSupport.LNG);
        // routeOverlay is set once a route is drawn; validLocationOffsetCircle stays null at the
        // starting point and is set only after the move to the station.
        waitFor(() -> field(station, "routeOverlay") != null);
        assertNull(field(station, "validLocationOffsetCircle"));
        RideTestSupport.moveTo(51.5080, -0.1281);
        assertNotNull("arrived", field(station, "validLocationOffsetCircle"));

        // no parking in a forbidden area
        RideTestSupport.moveTo(51.5055, -0.12);
        slide(station.findViewById(R.id.slide_view));
        dialogTitled(station, R.string.P1_15_W22).dismiss();
        // Counts "Lock" commands by splitting the JSON text: n occurrences give n + 1 parts, so
        // text without any gives 1 part and a count of 0.
        assertEquals(0, SERVER.received("commands").toString().split("\"Lock\"").length - 1);

        // outside a station the rider may still park where the bike stands
        RideTestSupport.moveTo(RideTestSupport.LAT, RideTestSupport.LNG);
        slide(station.findViewById(R.id.slide_view));
        // Takes the cancel button of this dialog, after which the test expects the finish screen
        // and an order completed with parkedInStation 0.
        dialogTitled(station, R.string.P1_0_3_Add_W6).findViewById(R.id.llloginsdk_cancel).performClick();
        started(station, BikeFinishActivity.class);
        JsonObject order = RideTestSupport.lastOrder();
        assertEquals("Completed", order.get("status").getAsString());
        assertEquals(0, order.get("parkedInStation").getAsInt());
    }

    @Test
    public void howToParkShowsBothBikeKindsAndLeadsToTheRideArea() {
        // A plain activity hosts the launch so the intent HowToParkActivity.launchFrom starts can
        // be read from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HowToParkActivity.launchFrom(host, false);
        HowToParkActivity howTo = Robolectric.buildActivity(HowToParkActivity.class,
                started(host, HowToParkActivity.class)).setup().get();
        TabLayout tabs = howTo.findViewById(R.id.tlTitles);
        ViewPager pager = howTo.findViewById(R.id.vpContent);
        assertEquals(2, tabs.getTabCount());
        assertEquals(howTo.getString(R.string.how_to_park_tab_qr), tabs.getTabAt(1).getText().toString());
        // After launchFrom with false the pager opens on the QR page; selecting tab 0 moves it to
        // the Bluetooth page.
        assertEquals(HowToParkActivity.TYPE_QR_BIKE, pager.getCurrentItem());
        tabs.getTabAt(0).select();
        assertEquals(HowToParkActivity.TYPE_BT_BIKE, pager.getCurrentItem());
        TextView attention = pager.findViewById(R.id.tvAttention1);
        // The attention text holds clickable links; the first must open the home screen.
        ClickableSpan[] links = ((Spanned) attention.getText()).getSpans(0, attention.length(), ClickableSpan.class);
        links[0].onClick(attention);
        started(howTo, MainActivity.class);
    }

    /**
     * Polls until the latest dialog is showing with the given string as its title, then returns
     * it.
     */
    private static Dialog dialogTitled(BikeStationActivity station, int title) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView view = dialog == null ? null : dialog.findViewById(android.support.v4.R.id.title);
            return dialog.isShowing() && view != null && station.getString(title).equals(view.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Drags a finger across the view: down at (height / 2, height / 2), a move to the right edge
     * after 100 ms and up there after 200 ms; for a 400 x 80 view that is (40, 40) to (400, 40).
     */
    private static void slide(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, y, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
        // Gives the slide's follow-up work one unit of idle time through RideTestSupport.idle
        // before the caller checks dialogs.
        idle(1);
    }

    /**
     * Reads a private field of the station activity by reflection; getDeclaredField throws if the
     * name does not exist.
     */
    private static Object field(BikeStationActivity station, String name) throws Exception {
        Field field = BikeStationActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(station);
    }
}
