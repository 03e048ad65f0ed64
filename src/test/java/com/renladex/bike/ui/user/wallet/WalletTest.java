/*
 * Exercises the wallet screen and the screens it leads to, against the test server. It covers the
 * balances, the button that changes with the deposit state, the locked and negative-balance cases,
 * the paged account history with its kind filter, and top-ups with their refusals and PayPal
 * redirects. Tests change the server's rider record through rider() and call refreshUser so the
 * app sees the change. Tests that change the balance, lock or deposit put them back afterwards,
 * since other asserts expect a balance of 20 and a paid deposit of 99. Main-looper time is
 * advanced with idle and later, and waitFor polls for results that arrive asynchronously.
 */
package com.renladex.bike.ui.user.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.ui.user.LiandouRechargeSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.PayJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class WalletTest {

    @Before
    public void signIn() {
        // Each test begins signed in as the rider.
        signInRider();
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /**
     * Declaring a method named text here hides the statically imported PayJobs.text, so the calls
     * that read a dialog's text must write PayJobs.text in full.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void walletShowsBalancesAndLeadsByAccountState() {
        MyWalletActivity wallet = open(MyWalletActivity.class, intent(MyWalletActivity.class));
        // Lets the wallet's loading run on the main looper before its texts are read. The balance
        // of 20 is checked with contains, to allow formatting around it.
        idle(500);
        assertTrue(text(wallet, R.id.liandou_amount), text(wallet, R.id.liandou_amount).contains("20"));
        // The deposit reads as the currency's customFormatting from app settings, followed
        // directly by 99.
        assertEquals(AppSettings.getInstance().getAppSettings().getCurrency().customFormatting + "99", text(wallet, R.id.cash_deposit));
        // With a paid deposit, the button reads Refund and leads to the refund screen. Each
        // getNextStartedActivity call consumes the next started intent, so the asserts follow the
        // click order.
        assertEquals("Refund", text(wallet, R.id.btn_cash_foregift));
        wallet.findViewById(R.id.btn_liandou_recharge).performClick();
        assertEquals(LiandouRechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.btn_cash_foregift).performClick();
        assertEquals(CashDepositRefundActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        ((NavigationBar) wallet.findViewById(R.id.navigationBar)).getRightView().performClick();
        assertEquals(AccountDetailsActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        // No deposit paid: the button offers to pay it and leads to the deposit screen.
        rider().addProperty("foregiftStatus", "Unpaid");
        rider().addProperty("foregift", 0);
        // The finally block restores Paid with 99 and refreshes, so a failed assert here does not
        // leave later tests with an unpaid deposit.
        try {
            refreshUser();
            // Gives the refreshed rider time to reach the open wallet before the button text is
            // read.
            idle(300);
            assertEquals("Pay deposit", text(wallet, R.id.btn_cash_foregift));
            wallet.findViewById(R.id.btn_cash_foregift).performClick();
            assertEquals(CashDepositRechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        } finally {
            rider().addProperty("foregiftStatus", "Paid");
            rider().addProperty("foregift", 99);
            refreshUser();
        }
    }

    @Test
    public void walletWithNegativeOrLockedAccountsOffersTopUpOrTheServiceLine() {
        // The balance of -120 and the lock are set before the wallet opens, so it reads them from
        // the start. The finally block resets the balance to 20 and clears the lock.
        rider().addProperty("balance", -120);
        rider().addProperty("depositLocked", true);
        try {
            refreshUser();
            MyWalletActivity wallet = open(MyWalletActivity.class, intent(MyWalletActivity.class));
            // Locked: a top-up is refused with a dialog, the deposit line offers a call to the service.
            wallet.findViewById(R.id.btn_liandou_recharge).performClick();
            // Only that the dialog has text is checked, and no activity may start.
            assertNotNull(com.renladex.bike.PayJobs.text(dialog(), R.id.content));
            assertNull(shadowOf(wallet).getNextStartedActivity());
            dialog().dismiss();
            wallet.findViewById(R.id.btn_cash_deposit).performClick();
            assertEquals("Your account is locked, call customer service", com.renladex.bike.PayJobs.text(dialog(), R.id.content));
            // The dialog's cancel button carries the string P2_1_W16, and clicking it starts an
            // ACTION_DIAL intent with the number the assert names.
            assertEquals(wallet.getString(R.string.P2_1_W16), com.renladex.bike.PayJobs.text(dialog(), R.id.llloginsdk_cancel));
            click(dialog(), R.id.llloginsdk_cancel);
            Intent dial = shadowOf(wallet).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:02000000000", dial.getDataString());

            // Negative balance beyond the deposit: no refund, a top-up is offered instead.
            rider().addProperty("depositLocked", false);
            refreshUser();
            // Polls instead of asserting, since negative_amount_tip becomes visible only once the
            // refreshed rider reaches the wallet.
            waitFor(() -> wallet.findViewById(R.id.negative_amount_tip).getVisibility() == View.VISIBLE);
            // The deposit button now opens a dialog whose OK leads to the top-up screen.
            wallet.findViewById(R.id.btn_cash_foregift).performClick();
            click(dialog(), R.id.llloginsdk_ok);
            assertEquals(LiandouRechargeActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        } finally {
            rider().addProperty("balance", 20);
            rider().addProperty("depositLocked", false);
        }
    }

    @Test
    public void accountDetailsListEachKindPaged() {
        // Appends twelve Income transactions of kind deposit-deposit, with amounts 1 to 12, before
        // the details screen opens. The first page then holds 10 items.
        for (int i = 0; i < 12; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("transactionKind", "deposit-deposit");
            t.addProperty("kind", "Income");
            t.addProperty("amount", 1 + i);
            t.addProperty("createdAt", "2026-02-01T09:00:00Z");
            t.addProperty("summary", "Top-up " + i);
            rider().getAsJsonArray("transactions").add(t);
        }
        AccountDetailsActivity details = open(AccountDetailsActivity.class, intent(AccountDetailsActivity.class));
        RecyclerView list = (RecyclerView) details.findViewById(R.id.x_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Top-up is the kind the screen starts on.
        assertEquals("Top-up", text(details, R.id.kind_title));
        // rows wrap their content, so several share the screen
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= 2);
        // The end of the first page loads the next one.
        list.scrollToPosition(11);
        idle(200);
        // scrollToPosition reports no scroll state, so onScrollStateChanged(IDLE) is called by
        // hand to reach the end of the page. The list then grows to 13 items, and the server must
        // have seen a request for the same kind with skip=10.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertTrue(SERVER.requests().stream().anyMatch(r -> r.contains("transactionKind=deposit-deposit") && r.contains("skip=10")));

        ((NavigationBar) details.findViewById(R.id.navigationBar)).getRightView().performClick();
        idle(200);
        // The kind picker is a DialogFragment found by its tag. Clicking the entry whose text is
        // Deposit paid reloads the list for that kind and removes the picker.
        DialogFragment types = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("BottomAccountTypeDialogFragment");
        ViewGroup grid = (ViewGroup) types.getView().findViewById(R.id.gvAccountTypes);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView kind = (TextView) grid.getChildAt(i).findViewById(R.id.tvAccountType);
            if (kind.getText().toString().equals("Deposit paid")) {
                kind.performClick();
            }
        }
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Deposit paid", text(details, R.id.kind_title));
        assertFalse(types.isAdded());
        list.getLayoutManager().scrollToPosition(0);
        idle(200);
        // After scrolling to the top, layout position 1 holds the Deposit paid row, whose amount
        // shows with a leading plus.
        View row = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Deposit paid", ((TextView) row.findViewById(R.id.tv_summary)).getText().toString());
        assertEquals("+99", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
    }

    @Test
    public void rechargeRefusesLowOrEmptyAmountsAndStaysUnpaid() {
        LiandouRechargeActivity recharge = open(LiandouRechargeActivity.class, intent(LiandouRechargeActivity.class));
        View button = recharge.findViewById(R.id.btn_bottom);
        View warning = recharge.findViewById(R.id.recharge_warning_tip_bg);
        // The button starts disabled. With 1 entered, a click shows the low-amount warning, which
        // is gone after later(3000). The payment count taken before the click must be unchanged,
        // so nothing was sent.
        assertFalse(button.isEnabled());
        int before = SERVER.received("payments").size();
        ((EditText) recharge.findViewById(R.id.amount_input)).setText("1");
        button.performClick();
        assertEquals(View.VISIBLE, warning.getVisibility());
        later(3000);
        assertNotEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(before, SERVER.received("payments").size());

        // Each pay method shows its name beside its picture.
        assertEquals(java.util.Arrays.asList("PayPal", "Alipay", "WeChat Pay"), texts(recharge.findViewById(R.id.payview), R.id.tv_method));
        // Settings with no pay methods offer PayPal alone, named too.
        com.renladex.bike.model.response.AppSettings.Data settings = AppSettings.getInstance().getAppSettings();
        // settings is the object the app reads its settings from, so nulling payments changes the
        // next screen opened. The list is restored afterwards so later screens see all three
        // methods.
        java.util.List<com.renladex.bike.model.response.AppSettings.Payment> payments = settings.payments;
        settings.payments = null;
        LiandouRechargeActivity fallback = open(LiandouRechargeActivity.class, intent(LiandouRechargeActivity.class));
        assertEquals(java.util.Collections.singletonList("PayPal"), texts(fallback.findViewById(R.id.payview), R.id.tv_method));
        settings.payments = payments;

        // The stand-in of the chosen payment service answers that nothing was paid.
        pay(recharge.findViewById(R.id.payview), Deposit.PaymentMehod.Alipay);
        ((EditText) recharge.findViewById(R.id.amount_input)).setText("10");
        // A top-up of 10 by Alipay is recorded with kind Deposit, unlike the Foregift kind used by
        // the deposit screen. The balance stays 20 and the screen stays open.
        button.performClick();
        assertEquals("Top-up not finished", com.renladex.bike.PayJobs.text(dialog(), R.id.content));
        JsonObject payment = last("payments");
        assertEquals("Deposit", payment.get("kind").getAsString());
        assertEquals("Alipay", payment.get("paymentMethod").getAsString());
        assertEquals(10, payment.get("amount").getAsDouble(), 0);
        assertEquals(20, rider().get("balance").getAsDouble(), 0);
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void payPalApprovalPageRedirectEndsThePayment() throws Exception {
        LiandouRechargeActivity recharge = open(LiandouRechargeActivity.class, intent(LiandouRechargeActivity.class));
        pay(recharge.findViewById(R.id.payview), Deposit.PaymentMehod.PayPal);
        ((EditText) recharge.findViewById(R.id.amount_input)).setText("10");
        recharge.findViewById(R.id.btn_bottom).performClick();
        PayPalActivity payPal = (PayPalActivity) follow(recharge);
        WebView web = ((PullToRefreshWebView) payPal.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView();
        // The approval URL must start with the server's system address and /paypal/approve.html.
        // The page is then fetched over HTTP, and its first href is taken as the way back.
        String approval = shadowOf(web).getLastLoadedUrl();
        assertTrue(approval, approval.startsWith(SERVER.url("system") + "/paypal/approve.html"));
        String page;
        try (InputStream in = new URL(approval).openStream()) {
            // With \A as the delimiter, next() returns the whole stream as one token.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());

        // Coming back from the page without paying leaves the balance and the recharge screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, back.group(1)));
        assertTrue(payPal.isFinishing());
        waitFor(() -> SERVER.requests().stream().anyMatch(r -> r.contains("/me/payments?") && r.contains("id=")));
        idle(300);
        assertFalse(recharge.isFinishing());
        assertEquals(20, rider().get("balance").getAsDouble(), 0);

        // A payment that the service refused is not a top-up either.
        Thread.sleep(450);
        recharge.findViewById(R.id.btn_bottom).performClick();
        payPal = (PayPalActivity) follow(recharge);
        web = ((PullToRefreshWebView) payPal.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView();
        last("payments").addProperty("status", "Failed");
        // Counts the payment queries so far, so the wait below ends only after the app has queried
        // this Failed payment.
        long asked = SERVER.requests().stream().filter(r -> r.contains("/me/payments?") && r.contains("id=")).count();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                shadowOf(web).getLastLoadedUrl().replace("approve.html", "RedirectionResult.html")));
        waitFor(() -> SERVER.requests().stream().filter(r -> r.contains("/me/payments?") && r.contains("id=")).count() > asked);
        idle(300);
        // A Failed payment leaves the recharge screen open.
        assertFalse(recharge.isFinishing());

        // Test side only: the stand-in marks the next payment taken, to see the paid branch.
        recharge.findViewById(R.id.btn_bottom).performClick();
        payPal = (PayPalActivity) follow(recharge);
        web = ((PullToRefreshWebView) payPal.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView();
        // With the status set to Succeed, the redirect finishes both the PayPal and the recharge
        // screens and opens the success screen showing 10. It also toasts Top-up done and raises
        // the balance from 20 to 30.
        last("payments").addProperty("status", "Succeed");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                shadowOf(web).getLastLoadedUrl().replace("approve.html", "RedirectionResult.html")));
        assertTrue(payPal.isFinishing());
        Activity success = follow(recharge);
        assertTrue(success instanceof LiandouRechargeSuccessActivity);
        assertEquals("10", text(success, R.id.tvLiandou));
        assertTrue(recharge.isFinishing());
        assertEquals("Top-up done", toast());
        assertEquals(30, rider().get("balance").getAsDouble(), 0);
        // Resets the balance to 20 and refreshes, so later tests see the starting balance.
        rider().addProperty("balance", 20);
        refreshUser();
    }
}
