/*
 * Pays a parking fine, buys and renews season tickets and lists ride tickets through the real
 * screens, checking both what they show and what SERVER recorded. Each test starts signed in by
 * the @Before method, and the PayJobs helpers open screens, follow the next started one and answer
 * dialogs. The web payment step is finished by handing the web view client the approval URL
 * rewritten to the redirection-result URL. Within a test the balance carries over from one
 * purchase to the next, so the purchases must run in this order.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.PayJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PaymentsTest {

    @Before
    public void signIn() {
        signInRider();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Waits for both options of the two-item grid, then lets pending work run with idle(100) so
     * the grid has children. Only then is position clicked, and it is passed as the item id too.
     */
    private static void pick(Activity a, int gridId, int position) {
        GridView grid = (GridView) a.findViewById(gridId);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        idle(100);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void parkingFineIsBilledAndStaysUnpaidUntilTheServiceTakesIt() throws InterruptedException {
        PortagePayActivity fine = open(PortagePayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PortagePayActivity.class));
        // A first fine offers a survey: the pay button waits for an answer, which lowers the fine.
        waitFor(() -> shown(fine, R.id.tv_amount).endsWith("8"));
        // The 10 in tv_origin_amount sits beside the lowered 8, and the fine cannot be paid until
        // a survey box is checked.
        assertTrue(shown(fine, R.id.tv_origin_amount).endsWith("10"));
        assertFalse(fine.findViewById(R.id.btn_bottom).isEnabled());
        fine.findViewById(R.id.cbResearch2).performClick();
        assertTrue(fine.findViewById(R.id.btn_bottom).isEnabled());
        fine.findViewById(R.id.btn_bottom).performClick();
        // The first payment goes through the web page. Its result arrives while the bill is still
        // unpaid, so the app reports an order in progress.
        PayPalActivity payPal = (PayPalActivity) follow(fine);
        WebView web = ((PullToRefreshWebView) payPal.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("Kind=ParkingFine"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                shadowOf(web).getLastLoadedUrl().replace("approve.html", "RedirectionResult.html"));
        assertEquals("You have an order in progress", text(dialog(), R.id.content));
        // SERVER's bill keeps the full amount of 10, not the 8 shown, with kind ParkingFine and
        // reason 2.
        assertEquals("ParkingFine", last("bills").get("kind").getAsString());
        assertEquals(10, last("bills").get("amount").getAsDouble(), 0);
        assertEquals(2, last("bills").get("reason").getAsInt());
        click(dialog(), R.id.llloginsdk_cancel);

        // A second try with PaymentMehod.Alipay ends in the unfinished top-up dialog and leaves
        // the fine screen open.
        pay(fine.findViewById(R.id.payview), Deposit.PaymentMehod.Alipay);
        // The button takes one tap in 400 ms of real time (throttleFirst).
        Thread.sleep(450);
        fine.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> "Top-up not finished".equals(text(dialog(), R.id.content)));
        click(dialog(), R.id.llloginsdk_ok);
        later(500);

        // Test side only: the stand-in takes the bill, and the screen leaves for the home screen.
        pay(fine.findViewById(R.id.payview), Deposit.PaymentMehod.PayPal);
        Thread.sleep(450);
        fine.findViewById(R.id.btn_bottom).performClick();
        payPal = (PayPalActivity) follow(fine);
        web = ((PullToRefreshWebView) payPal.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView();
        // The bill is marked Paid in SERVER's state before the redirect is reported, so this time
        // the screen finishes and opens MainActivity.
        last("bills").addProperty("status", "Paid");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                shadowOf(web).getLastLoadedUrl().replace("approve.html", "RedirectionResult.html"));
        waitFor(fine::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(fine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seasonTicketBoughtRenewedAndRefusedOnTooLittleBalance() {
        BuySeasonTicksActivity buy = open(BuySeasonTicksActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuySeasonTicksActivity.class));
        // If the balance text lacks 20, the message argument shows what it actually reads.
        assertTrue(shown(buy, R.id.tv_balance), shown(buy, R.id.tv_balance).contains("20"));
        assertFalse(buy.findViewById(R.id.btn_buy_seasontick).isEnabled());
        // The second ticket is 30 days for 15, as the later asserts show, so the balance falls
        // from 20 to 5.
        pick(buy, R.id.gv_seasontick, 1);
        buy.findViewById(R.id.btn_buy_seasontick).performClick();
        click(dialog(), R.id.llloginsdk_ok);
        Activity result = follow(buy);
        assertTrue(result instanceof BuySeasonTickReultActivity);
        // The buy screen has finished itself by the time the result screen is open.
        assertTrue(buy.isFinishing());
        waitFor(() -> !shown(result, R.id.tvExpire).isEmpty());
        assertEquals("30", shown(result, R.id.tvPeriod));
        assertEquals("15", shown(result, R.id.tvLiandou));
        assertEquals(5, rider().get("balance").getAsDouble(), 0);
        // Kept to compare with the expiry after the renewal.
        String expiry = rider().get("seasonTicketExpiry").getAsString();

        // Too little balance for the 30-day ticket: a dialog offers a top-up instead.
        refreshUser();
        BuySeasonTicksActivity poor = open(BuySeasonTicksActivity.class, new Intent(RuntimeEnvironment.getApplication(), BuySeasonTicksActivity.class));
        pick(poor, R.id.gv_seasontick, 1);
        // With 5 left, the ticket priced 15 is refused before any order is sent, so
        // seasonTicketOrders still holds only the first purchase.
        poor.findViewById(R.id.btn_buy_seasontick).performClick();
        assertEquals("Your balance is too low", text(dialog(), R.id.content));
        click(dialog(), R.id.llloginsdk_ok);
        assertEquals(LiandouRechargeActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SERVER.received("seasonTicketOrders").size());

        // The holder's screen shows the expiry and renews with the 7-day ticket.
        SeasonTicketActivity holder = open(SeasonTicketActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeasonTicketActivity.class));
        // Only the first four characters of the stored expiry are checked against the start of the
        // shown time.
        assertTrue(shown(holder, R.id.tv_time), shown(holder, R.id.tv_time).startsWith(expiry.substring(0, 4)));
        // Renewing with the first ticket costs 5: the balance goes from 5 to 0, and the stored
        // expiry string compares greater than before.
        pick(holder, R.id.gv_seasontick, 0);
        holder.findViewById(R.id.btn_confirm).performClick();
        click(dialog(), R.id.llloginsdk_ok);
        assertTrue(follow(holder) instanceof BuySeasonTickReultActivity);
        assertEquals(0, rider().get("balance").getAsDouble(), 0);
        assertTrue(rider().get("seasonTicketExpiry").getAsString().compareTo(expiry) > 0);
    }

    @Test
    public void rideTicketsListedInThreeTabs() {
        // launchFrom starts the tickets screen from a caller activity, and follow yields the
        // screen that was started.
        Activity caller = caller();
        MyRideTicketActivity.launchFrom(caller, MyRideTicketActivity.TYPE_UNUSED);
        MyRideTicketActivity tickets = (MyRideTicketActivity) follow(caller);
        View pager = tickets.findViewById(R.id.vpContent);
        // The unused tab must list two tickets, and its tab title must carry that count.
        waitFor(() -> texts(pager, R.id.tv_name).size() == 2);
        assertEquals("Free ride", texts(pager, R.id.tv_name).get(0));
        TabLayout tabs = (TabLayout) tickets.findViewById(R.id.tlTitles);
        assertTrue(tabs.getTabAt(0).getText().toString().contains("2"));
        // Selecting the used tab must trigger a /me/coupons request with status=Used.
        tabs.getTabAt(MyRideTicketActivity.TYPE_USED).select();
        waitFor(() -> texts(pager, R.id.tv_name).contains("Welcome ride"));
        assertTrue(SERVER.requests().stream().anyMatch(r -> r.contains("/me/coupons") && r.contains("status=Used")));
    }
}
