/*
 * Checks the journey list. Opened from the drawer, it shows one row per trip of each completed
 * order, newest order first. A row opens the route page, whose web view loads the server's trip
 * page with the login session id. Opened from an order's detail, it lists only that order's trips.
 * The second test checks that paging counts orders rather than trip rows. Rides.ride records
 * completed orders on the test server and returns their ids.
 */
package com.renladex.bike.ui.user;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratarel.loginlib.LoginLibrary;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.Rides;
import com.renladex.bike.ui.bike.RouteDetailActivity;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.order.OrderDetailActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JourneyActivityTest {

    /**
     * Waits until the adapter has items and position 1 has a bound view holder, since position 1
     * is the first row the tests read.
     */
    private static RecyclerView listOf(android.app.Activity screen) {
        RecyclerView list = screen.findViewById(R.id.x_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when there is none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void oneRowPerTripOpensTheRoutePage() throws Exception {
        AppTestRunner.signIn("rider@example.com", "secret123");
        // Two orders near the same point: twoTrips has two trips, and oneTrip, created later, has
        // one.
        String twoTrips = Rides.ride("100001", 2, 51.5080, -0.1276);
        String oneTrip = Rides.ride("100001", 1, 51.5076, -0.1276);

        // From the drawer: every completed order's trips, newest order first.
        JourneyActivity journeys = Robolectric.buildActivity(JourneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JourneyActivity.class)).setup().get();
        RecyclerView list = listOf(journeys);
        // 3 rows = 2 trips of twoTrips + 1 trip of oneTrip.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, journeys.findViewById(R.id.tv_hint).getVisibility());
        assertEquals("Bike no. 100001", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_bike_no)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent route = shadowOf(journeys).getNextStartedActivity();
        // Position 1 opens oneTrip, the newer order, which shows the rows come newest order first.
        assertEquals(oneTrip, route.getStringExtra("ORDERID"));
        RouteDetailActivity page = Robolectric.buildActivity(RouteDetailActivity.class, route).setup().get();
        String url = shadowOf(webViewIn(page.getWindow().getDecorView())).getLastLoadedUrl();
        // The page URL is the server's bike path, trip.html with the order id, then the login
        // session id.
        assertTrue(url, url.startsWith(SERVER.url("bike") + "/trip.html?id=" + oneTrip + "&sessionId="
                + LoginLibrary.getInstance().getSessionId()));
        JsonObject order = null;
        // Finds the oneTrip order among received orders; if none matches, order ends up as the
        // last one.
        for (int i = 0; i < SERVER.received("orders").size(); i++) {
            order = SERVER.received("orders").get(i).getAsJsonObject();
            if (order.get("id").getAsString().equals(oneTrip)) {
                break;
            }
        }
        JsonArray trips = order.getAsJsonArray("trips");
        // The "\\A" delimiter makes next() return the whole page, which must name the order's
        // first trip id.
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(in.next().contains("Trip " + trips.get(0).getAsJsonObject().get("id").getAsString() + ":"));
        }

        // From an order with several trips: the journeys of that order alone.
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        RecyclerView orderList = listOf(orders);
        // Position 2 is the older, two-trip order.
        waitFor(() -> orderList.findViewHolderForAdapterPosition(2) != null);
        orderList.findViewHolderForAdapterPosition(2).itemView.performClick();
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(orders).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.tv_tripdetail).performClick();
        Intent ofOrder = shadowOf(detail).getNextStartedActivity();
        assertEquals(twoTrips, ofOrder.getStringExtra("ORDERID"));
        JourneyActivity ofOneOrder = Robolectric.buildActivity(JourneyActivity.class, ofOrder).setup().get();
        RecyclerView tripList = listOf(ofOneOrder);
        waitFor(() -> tripList.getAdapter().getItemCount() == 2);
        assertEquals("2 trips in this order", ((TextView) ofOneOrder.findViewById(R.id.tv_hint)).getText().toString());
        // The one-order list must be fetched with that order's orderId.
        assertTrue(SERVER.requests().stream().anyMatch(r -> r.contains("orderId=" + twoTrips)));
    }

    @Test
    public void pagesCountOrdersNotTheirTrips() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        // The oldest order lands on the second page only if the first page skips orders, not rows.
        Rides.ride("100001", 1, 51.5076, -0.1276);
        Rides.ride("100001", 2, 51.5080, -0.1276);
        for (int i = 0; i < 9; i++) {
            Rides.ride("100001", 1, 51.5076, -0.1276);
        }
        int rows = 0;
        // Sums trips over every order the server received, so rows from any earlier rides count
        // too.
        for (int i = 0; i < SERVER.received("orders").size(); i++) {
            rows += SERVER.received("orders").get(i).getAsJsonObject().getAsJsonArray("trips").size();
        }
        int allRows = rows;

        JourneyActivity journeys = Robolectric.buildActivity(JourneyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JourneyActivity.class)).setup().get();
        RecyclerView list = listOf(journeys);
        // Scrolling to the last row asks for the next page. The wait passes only once every trip
        // row of every order is listed.
        list.smoothScrollToPosition(list.getLayoutManager().getItemCount() - 1);
        waitFor(() -> list.getAdapter().getItemCount() == allRows);
    }
}
