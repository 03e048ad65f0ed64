/*
 * Drives the deposit screens against the test server: paying the deposit from the authentication
 * flow, paying it from the deposit screen, and refunding it. The refund part also checks how the
 * wallet shows a refund in progress. Each test starts signed in and changes the server's rider
 * record through rider(). It then checks both what the screens show and what the server recorded,
 * through last("payments"), last("refunds") and the rider's foregiftStatus. Whether a payment
 * succeeds is steered from the test side. The test picks a pay method with pay(...), and for
 * PayPal it sets the last payment's status before feeding the redirect to the web view's client.
 */
package com.renladex.bike.ui.user.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.renladex.bike.AppTestRunner;
import com.renladex.bike.R;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.RechargeSuccessActivity;
import com.renladex.bike.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.renladex.bike.AppTestRunner.waitFor;
import static com.renladex.bike.PayJobs.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DepositTest {

    @Before
    public void signIn() {
        // Every test therefore begins with a signed-in rider.
        signInRider();
    }

    /**
     * Marks the server's rider record as owing a deposit (status Unpaid, amount 0), then calls
     * refreshUser so the app reloads the rider before a screen opens.
     */
    private static void unpaid() {
        rider().addProperty("foregiftStatus", "Unpaid");
        rider().addProperty("foregift", 0);
        refreshUser();
    }

    /**
     * Reads a TextView's text by id. It throws ClassCastException if the view is not a TextView,
     * and NullPointerException if the id is not in the layout.
     */
    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void authenticationPaysTheDepositOnlyWhenTheServiceTakesIt() {
        unpaid();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)
                .putExtra("AUTHTYPE", AuthenticationActivity.AuthType.RECHARGE);
        AuthenticationActivity auth = open(AuthenticationActivity.class, intent);
        // Waits until the recharge button exists before reading tv_money, which must show the
        // deposit of 99.
        waitFor(() -> auth.findViewById(R.id.btn_recharge) != null);
        assertEquals("99", shown(auth, R.id.tv_money));

        // WeChat's stand-in answers through the app's WeChat entry screen that nothing was paid.
        pay(auth.findViewById(R.id.payview), Deposit.PaymentMehod.WeChatApp);
        // With WeChat chosen, the click leads to WXPayEntryActivity. The server then holds a
        // Foregift payment of 99 while the rider stays Unpaid.
        auth.findViewById(R.id.btn_recharge).performClick();
        assertTrue(follow(auth) instanceof WXPayEntryActivity);
        assertEquals("Top-up not finished", text(dialog(), R.id.content));
        assertEquals("Foregift", last("payments").get("kind").getAsString());
        assertEquals(99, last("payments").get("amount").getAsDouble(), 0);
        assertEquals("Unpaid", rider().get("foregiftStatus").getAsString());
        // Closes the dialog with OK before the PayPal attempt on the same screen.
        click(dialog(), R.id.llloginsdk_ok);

        // Test side only: the stand-in takes the PayPal payment, so the paid branch runs.
        pay(auth.findViewById(R.id.payview), Deposit.PaymentMehod.PayPal);
        auth.findViewById(R.id.btn_recharge).performClick();
        PayPalActivity payPal = (PayPalActivity) follow(auth);
        WebView web = ((PullToRefreshWebView) payPal.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView();
        // The status is set before the redirect so that the app's check of this payment finds it
        // Succeed. Replacing approve.html with RedirectionResult.html in the last loaded URL makes
        // the client treat the approval as returned.
        last("payments").addProperty("status", "Succeed");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                shadowOf(web).getLastLoadedUrl().replace("approve.html", "RedirectionResult.html"));
        // After the redirect, the next screen reached from auth is the success screen, auth itself
        // is finishing, and the rider record reads Paid.
        Activity success = follow(auth);
        assertTrue(success instanceof RechargeSuccessActivity);
        waitFor(() -> shown(success, R.id.tvWarmTips).equals("Your deposit is paid. Happy riding!"));
        assertTrue(auth.isFinishing());
        assertEquals("Paid", rider().get("foregiftStatus").getAsString());
    }

    @Test
    public void depositScreenPaysOnceAndRefusesAPaidDeposit() {
        unpaid();
        CashDepositRechargeActivity deposit = open(CashDepositRechargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashDepositRechargeActivity.class));
        // Uses contains rather than equals, since the amount text need not be the bare number.
        waitFor(() -> shown(deposit, R.id.tv_amount).contains("99"));
        // Alipay ends in the same unfinished-top-up dialog without passing through a separate
        // entry screen, and the server records the method as Alipay.
        pay(deposit.findViewById(R.id.payview), Deposit.PaymentMehod.Alipay);
        deposit.findViewById(R.id.btn_bottom).performClick();
        assertEquals("Top-up not finished", text(dialog(), R.id.content));
        assertEquals("Alipay", last("payments").get("paymentMethod").getAsString());
        assertEquals("Unpaid", rider().get("foregiftStatus").getAsString());
        click(dialog(), R.id.llloginsdk_ok);

        // Paid meanwhile: the stand-in refuses a second deposit (463) and the screen closes on OK.
        rider().addProperty("foregiftStatus", "Paid");
        rider().addProperty("foregift", 99);
        // There is no refreshUser here, so the screen still treats the deposit as unpaid and sends
        // a new payment. Only the server's answer reveals the paid state.
        deposit.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> "The deposit has already been paid".equals(text(dialog(), R.id.content)));
        click(dialog(), R.id.llloginsdk_ok);
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void refundWithReasonsShowsTheResultAndIsRefusedOnce() {
        // Opens the refund screen without calling unpaid(), so it works on the rider record as it
        // stands. Each assert's message is the shown text, so a failure prints it.
        CashDepositRefundActivity refund = open(CashDepositRefundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashDepositRefundActivity.class));
        assertTrue(shown(refund, R.id.tv_amount), shown(refund, R.id.tv_amount).endsWith("99"));
        View button = refund.findViewById(R.id.btn_bottom);
        // The submit button stays disabled until a reason is picked, and six reasons are listed.
        assertFalse(button.isEnabled());
        ViewGroup reasons = (ViewGroup) refund.findViewById(R.id.linear_list_view);
        assertEquals(6, reasons.getChildCount());
        String first = ((TextView) reasons.getChildAt(0).findViewById(R.id.tv_reason)).getText().toString();
        String third = ((TextView) reasons.getChildAt(2).findViewById(R.id.tv_reason)).getText().toString();
        // The first and third reasons are picked, and the server's refund record holds their texts
        // joined as first|third.
        reasons.getChildAt(0).performClick();
        assertTrue(button.isEnabled());
        ((ViewGroup) refund.findViewById(R.id.linear_list_view)).getChildAt(2).performClick();
        button.performClick();
        // The result screen shows 99, and the rider record has moved to Refunding.
        Activity result = follow(refund);
        assertTrue(result instanceof CashDepositRefundResultActivity);
        assertTrue(shown(result, R.id.tv_amount), shown(result, R.id.tv_amount).contains("99"));
        assertEquals(first + "|" + third, last("refunds").get("reason").getAsString());
        assertEquals("Refunding", rider().get("foregiftStatus").getAsString());

        // The wallet shows the refund under way and its button does nothing.
        refreshUser();
        MyWalletActivity wallet = open(MyWalletActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class));
        assertEquals("Refunding", shown(wallet, R.id.btn_cash_foregift));
        wallet.findViewById(R.id.btn_cash_foregift).performClick();
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // A second refund is refused by the service, whose message is shown.
        CashDepositRefundActivity again = open(CashDepositRefundActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CashDepositRefundActivity.class));
        ((ViewGroup) again.findViewById(R.id.linear_list_view)).getChildAt(1).performClick();
        again.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> "There is no deposit to refund".equals(text(dialog(), R.id.content)));
        // The refusal leaves the refund screen open instead of moving on to a result screen.
        assertFalse(again.isFinishing());
    }
}
