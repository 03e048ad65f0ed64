/*
 * Checks the credit and free-ride-time screens against rider data held by the test server. Before
 * each test a rider is signed in. Tests edit the rider's transactions array directly through the
 * statically imported helpers, open a screen, use follow to get the activity a click started, and
 * read list rows by id with texts. The credit screen shows the point total and the latest income.
 * Its more and deductions links open lists of all transactions or only the Outgo ones.
 */
package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.google.gson.JsonObject;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.PayJobs.*;
import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class CreditTest {

    @Before
    public void signIn() {
        signInRider();
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id names another view type.
     */
    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void creditShowsPointsLastIncomeAndBothLists() {
        // Adds a -5 CreditPoint outgo, so there is one deduction while the latest income stays the
        // starting +100.
        JsonObject outgo = new JsonObject();
        outgo.addProperty("transactionKind", "CreditPoint");
        outgo.addProperty("kind", "Outgo");
        outgo.addProperty("amount", -5);
        outgo.addProperty("createdAt", "2026-02-01T09:00:00Z");
        outgo.addProperty("summary", "Parked outside a station");
        rider().getAsJsonArray("transactions").add(outgo);

        MyCreditActivity credit = open(MyCreditActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCreditActivity.class));
        // The point figure stays 100 even with the -5 entry added.
        assertEquals("100", shown(credit, R.id.tv_credit_point));
        // The income row arrives after the point figure, so the test polls for it.
        waitFor(() -> shown(credit, R.id.tv_action).equals("Starting credit"));
        assertEquals("+100", shown(credit, R.id.tv_credit_num));

        credit.findViewById(R.id.tv_view_more).performClick();
        Activity all = follow(credit);
        // The full list has two rows: the starting income and the added outgo.
        waitFor(() -> texts(all.getWindow().getDecorView(), R.id.tv_action).size() == 2);
        // The service phone line is hidden in the full list but must be visible in the deductions
        // list.
        assertEquals(View.GONE, all.findViewById(R.id.tv_service_tel).getVisibility());

        later(1000);
        credit.findViewById(R.id.tv_credit_negative).performClick();
        Activity deductions = follow(credit);
        waitFor(() -> texts(deductions.getWindow().getDecorView(), R.id.tv_action).size() == 1);
        // Only the -5 row appears, and some request must filter by both CreditPoint and Outgo.
        assertEquals(Collections.singletonList("-5"), texts(deductions.getWindow().getDecorView(), R.id.tv_credit_num));
        assertEquals(View.VISIBLE, deductions.findViewById(R.id.tv_service_tel).getVisibility());
        assertTrue(SERVER.requests().stream().anyMatch(r -> r.contains("transactionKind=CreditPoint") && r.contains("kind=Outgo")));
    }

    @Test
    public void creditWithoutIncomeShowsPointsAndNoError() {
        // Copies every transaction that is not CreditPoint and swaps the copy into the rider. The
        // original array is kept and restored in finally, so later tests see it even if an
        // assertion fails.
        com.google.gson.JsonArray kept = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement t : rider().getAsJsonArray("transactions")) {
            if (!"CreditPoint".equals(t.getAsJsonObject().get("transactionKind").getAsString())) {
                kept.add(t);
            }
        }
        com.google.gson.JsonArray all = rider().getAsJsonArray("transactions");
        rider().add("transactions", kept);
        try {
        MyCreditActivity credit = open(MyCreditActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyCreditActivity.class));
        // Waits until the screen has requested credit transactions, then idles so the empty reply
        // is handled before the checks.
        waitFor(() -> SERVER.requests().stream().anyMatch(r -> r.contains("transactionKind=CreditPoint")));
        idle(500);
        assertEquals("100", shown(credit, R.id.tv_credit_point));
        // With no income the action text stays empty, and no error dialog or toast may appear.
        assertEquals("", shown(credit, R.id.tv_action));
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof com.bratarel.loginlib.ui.dialog.CommonDialog && d.isShowing()));
            assertNull(org.robolectric.shadows.ShadowToast.getLatestToast());
        } finally {
            rider().add("transactions", all);
        }
    }

    @Test
    public void freeRideTimeShowsMinutesAndTheirDetails() {
        // The free-ride screen is launched from a caller activity, and follow returns the activity
        // that launch started.
        Activity caller = caller();
        FreeRideTimeActivity.launchFrom(caller);
        FreeRideTimeActivity free = (FreeRideTimeActivity) follow(caller);
        // 30 free minutes in total, 10 of them for today.
        waitFor(() -> shown(free, R.id.tv_free_time).equals("30"));
        assertEquals("10", shown(free, R.id.tv_free_time_today));
        ((NavigationBar) free.findViewById(R.id.navigationBar)).getRightView().performClick();
        Activity details = follow(free);
        waitFor(() -> texts(details.getWindow().getDecorView(), R.id.tv_summary).size() == 1);
        // Exactly one detail row: the welcome grant of +30 minutes.
        assertEquals(Arrays.asList("Welcome minutes"), texts(details.getWindow().getDecorView(), R.id.tv_summary));
        assertEquals("+30min", texts(details.getWindow().getDecorView(), R.id.tv_amount).get(0));
    }
}
