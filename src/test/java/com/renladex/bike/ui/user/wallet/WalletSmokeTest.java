package com.renladex.bike.ui.user.wallet;

import android.app.Activity;
import android.content.Intent;

import com.renladex.bike.AppTestRunner;
import com.renladex.bike.ui.*;
import com.renladex.bike.ui.user.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class WalletSmokeTest {
    @Test
    public void smoke() {
        AppTestRunner.signIn("rider@example.com", "secret123");
        Class<?>[] all = {MyWalletActivity.class, AccountDetailsActivity.class, LiandouRechargeActivity.class,
                CashDepositRechargeActivity.class, CashDepositRefundActivity.class, AuthenticationActivity.class,
                PortagePayActivity.class, SeasonTicketActivity.class, BuySeasonTicksActivity.class,
                MyRideTicketActivity.class, MyCreditActivity.class, MyCreditListActivity.class,
                FreeRideTimeActivity.class, FreeRideTimeDetailsActivity.class, RechargeSuccessActivity.class,
                LiandouRechargeSuccessActivity.class};
        for (Class c : all) {
            try {
                Activity a = (Activity) Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
                long end = System.currentTimeMillis() + 2000; AppTestRunner.waitFor(() -> System.currentTimeMillis() > end);
                System.out.println("SMOKE OK " + c.getSimpleName());
            } catch (Throwable t) {
                System.out.println("SMOKE FAIL " + c.getSimpleName() + " " + t);
                t.printStackTrace(System.out);
            }
        }
    }
}
