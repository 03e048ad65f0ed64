/*
 * Checks the ride history screen against the test server. After signing in and waiting for the app
 * settings request, it first builds the screen with no rides and expects the empty view. It then
 * creates eleven rides with Rides.ride, expects a first page of ten with the newest first, scrolls
 * to the end for the eleventh and checks that the request skipped ten. Finally it opens a row's
 * details and taps the service phone row, checking the texts shown and the dial intent.
 */
package com.renladex.bike.ui.order;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.Rides;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.bike.SingleBikeOrderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MyOrderActivityTest {

    @Test
    public void pagedOrdersOpenTheirDetailsAndTheServiceDial() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        // A one-element array lets the subscribe lambda set the flag, since a lambda can only
        // capture effectively final locals.
        boolean[] loaded = {false};
        AppSettings.getInstance().requetAppSettings(true).subscribe(s -> loaded[0] = true);
        // The settings are requested and waited for before any order screen is built.
        waitFor(() -> loaded[0]);
        MyOrderActivity none = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        waitFor(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("No records yet", ((TextView) none.findViewById(R.id.tv_empty)).getText().toString());

        // Eleven rides in all: this one plus ten from the loop (i = 1 to 10); first keeps the
        // oldest id and last the newest.
        String first = Rides.ride("100001", 1, 51.5080, -0.1276);
        String last = first;
        for (int i = 1; i < 11; i++) {
            last = Rides.ride("100001", 1, i % 2 == 0 ? 51.5080 : 51.5076, -0.1276);
        }

        MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.x_recycler_view);
        // The first page holds ten orders, newest first, so item 0 is the last ride created.
        waitFor(() -> screen.adapter.getItemCount() == 10);
        assertEquals(last, String.valueOf(screen.adapter.getItem(0).id));

        // Scrolling to the end loads the next page; the server must see skip=10 and return the
        // oldest ride as item 10.
        list.smoothScrollToPosition(list.getLayoutManager().getItemCount() - 1);
        waitFor(() -> screen.adapter.getItemCount() == 11);
        assertTrue(SERVER.requests().stream().anyMatch(r -> r.contains("/me/orders?") && r.contains("skip=10")));
        assertEquals(first, String.valueOf(screen.adapter.getItem(10).id));

        list.scrollToPosition(0);
        // Scrolling back only schedules layout, so the test waits until the view holder at
        // position 1 exists before reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("£1\nCost", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        // 0.0004 degrees of latitude, the gap between 51.5080 and 51.5076 used above, spans about
        // 44 m.
        assertEquals("44m\nDistance", ((TextView) row.findViewById(R.id.tv_bike_distance)).getText().toString());
        row.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The detail screen is built from the intent the row tap recorded.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, opened).setup().get();
        assertEquals("Order no.: " + last, ((TextView) detail.findViewById(R.id.tv_order_no)).getText().toString());
        assertEquals("£1\nCost", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("44m", ((TextView) detail.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("10min\nRide time", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        LinearLayout bills = detail.findViewById(R.id.ll_content);
        assertEquals(1, bills.getChildCount());
        assertTrue(bills.getChildAt(0) instanceof SingleBikeOrderView);
        assertEquals("Total: £1", ((TextView) bills.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());

        // ACTION_DIAL opens the dialer with the number filled in without placing a call.
        detail.findViewById(R.id.rl_tel).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02000000000", dial.getDataString());
    }
}
