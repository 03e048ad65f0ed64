package com.renladex.bike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.ui.weight.PayItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.renladex.bike.AppTestRunner.SERVER;
import static com.renladex.bike.AppTestRunner.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** What the wallet and payment tests share: a signed-in rider, started screens, dialogs, pay rows. */
public final class PayJobs {
    public static final String RIDER = "rider@example.com";

    private PayJobs() {
    }

    /** Signs the rider in and waits until the app holds the rider's account from the stand-in. */
    public static void signInRider() {
        AppTestRunner.signIn(RIDER, "secret123");
        // The app's start (welcome screen) loads the settings before any screen is used.
        com.renladex.bike.settings.AppSettings.getInstance().requetAppSettings(true).subscribe(s -> { });
        waitFor(() -> com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().minTopUpAmount > 0);
        refreshUser();
    }

    /** Changes the rider at the stand-in (test-side state) and lets the app read the account again. */
    public static JsonObject rider() {
        return SERVER.member(RIDER);
    }

    public static void refreshUser() {
        waitFor(() -> {
            UserInfoRequester.refreshUserInfo();
            idle(300);
            return MainApplication.getApplication().getUserInfo() != null
                    && MainApplication.getApplication().getUserInfo().depositAccount.availableAmount
                    == rider().get("balance").getAsDouble()
                    && String.valueOf(MainApplication.getApplication().getUserInfo().foregiftRefundStatus)
                    .equals(rider().get("foregiftStatus").getAsString());
        });
    }

    /** Runs the main looper (and lets network answers arrive) for a while. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** A plain screen to launch others from, as the app's own screens do. */
    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the given one started next, opened as Android would. */
    public static Activity follow(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the last toast (the app's toasts carry their own view), once one shows. */
    public static String toast() {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.llloginsdk_toast_text)).getText().toString();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The last CommonDialog on screen, once it shows. */
    public static CommonDialog dialog() {
        CommonDialog[] found = new CommonDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof CommonDialog && d.isShowing()) {
                    found[0] = (CommonDialog) d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    public static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle(100);
    }

    /** The texts of every shown view with this id under root, in layout order. */
    public static java.util.List<String> texts(View root, int id) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** Picks a payment method in a PayView by its row. */
    public static void pay(View payView, Deposit.PaymentMehod method) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) payView).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i).getTag() == method) {
                ((PayItem) rows.getChildAt(i)).cbMethod.setChecked(true);
            }
        }
    }

    /** The last record of a kind that the app sent to the stand-in, e.g. "payments". */
    public static JsonObject last(String kind) {
        JsonArray all = SERVER.received(kind);
        return all.size() == 0 ? null : all.get(all.size() - 1).getAsJsonObject();
    }
}
