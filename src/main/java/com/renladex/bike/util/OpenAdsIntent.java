/*
 * Turns jump descriptions from ads, notifications or raw strings into screen launches. The Ads,
 * kind-plus-data and raw-string entry points all reach one private dispatcher. It sends links to a
 * web view and internal or message kinds to a target switch, which starts a screen, shows a toast
 * or asks for sign-in. Every screen start except the main screen goes through startActivity. That
 * method attaches the back-press and notification extras and adds the new-task flag when the
 * context is not an Activity.
 */
package com.renladex.bike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.model.common.InternalTargetParameters;
import com.renladex.bike.model.common.JumpKindData;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.BatteryChargingForMobileActivity;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.SeasonTicketActivity;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.ToastUtil;

public class OpenAdsIntent {

    private static final String TAG = "OpenAdsIntent";
    /**
     * Used as "no notification", because startActivity only attaches the id when it is above zero.
     */
    public static final int NOTIFICATION_NO_ID = 0;
    /**
     * Only Link, Internal and Message are handled by the dispatcher; Text, Image and any other
     * kind are logged as unsupported.
     */
    public static final String KIND_LINK = "Link";
    public static final String KIND_INTERNAL = "Internal";
    public static final String KIND_MESSAGE = "Message";
    public static final String KIND_TEXT = "Text";
    public static final String KIND_IMAGE = "Image";

    /**
     * Opens with no back-press extra and no notification id.
     */
    public static void openIntent(Context context, Ads ads) {
        openIntent(context, ads, false, NOTIFICATION_NO_ID);
    }

    public static void openIntent(Context context, Ads ads, boolean needStartMainOnBackPressed) {
        openIntent(context, ads, needStartMainOnBackPressed, NOTIFICATION_NO_ID);
    }

    private static void openIntent(Context context, Ads ads, boolean needStartMainOnBackPressed,
                                   int notificationId) {
        // A null ad does nothing.
        if (ads == null) {
            return;
        }
        openIntent(context, ads.kind, ads.data, needStartMainOnBackPressed, notificationId);
    }

    /**
     * Sends no back-press extra and no notification id.
     */
    public static void openIntent(Context context, String kind, @NonNull JumpKindData data) {
        openIntent(context, kind, data, false, 0);
    }

    /**
     * Classifies a raw string. A known target name such as "SeasonTickets" becomes an Internal
     * jump, and text that either URL check accepts becomes a Link. Anything else, including empty
     * text, is dropped silently.
     */
    public static void openIntent(Context context, String data, boolean needStartMainOnBackPressed) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        boolean isInternal = false;
        switch (data) {
            case "Home":
            case "BikeChargingGuide":
            case "PhoneChargingGuide":
            case "LiandouTopUp":
            case "Me":
            case "Invitation":
            case "UserFAQ":
            case "XiaoLeiFeng":
            case "SeasonTickets":
            case "ShowRidingArea":
                isInternal = true;
                break;
        }
        // Defaults for a synthesized jump: it does not require sign-in and shows the header. The
        // target is set before classification, so both kinds carry it.
        JumpKindData jumpData = new JumpKindData();
        jumpData.authorizedOnly = false;
        jumpData.header = true;
        jumpData.isOfficial = false;
        jumpData.target = data;
        String kind = null;
        if (isInternal) {
            kind = KIND_INTERNAL;
            jumpData.target = data;
        } else if (Patterns.WEB_URL.matcher(data).matches() || URLUtil.isValidUrl(data)) {
            kind = KIND_LINK;
            jumpData.url = data;
        }
        // Neither check recognized the string, so there is nothing to open.
        if (TextUtils.isEmpty(kind)) {
            return;
        }
        openIntent(context, kind, jumpData, needStartMainOnBackPressed, 0);
    }

    private static void openIntent(Context context, String kind, @NonNull JumpKindData data,
                                   boolean needStartMainOnBackPressed, int notificationId) {
        if (TextUtils.isEmpty(kind)) {
            Log.w(TAG, "no kind defined.");
            return;
        }
        // Data marked authorized-only opens nothing for a signed-out user; the user is sent to
        // sign-in instead.
        if (!data.authorizedOnly || LoginLibrary.getInstance().isUserSignedIn()) {
            if (kind.equals(KIND_LINK)) {
                // The link path is the only one that forwards the notification id; the internal
                // path below calls without it.
                WebViewIntentExtras webViewIntentExtras = WebViewIntentExtras.newInstance(
                        data.getProcessedUrl(), data.header, false, data.title);
                Intent intent = WebViewActivity.launchFromIntent(context, webViewIntentExtras);
                startActivity(context, intent, needStartMainOnBackPressed, notificationId);
            } else if (kind.equals(KIND_INTERNAL) || kind.equals(KIND_MESSAGE)) {
                // Message kinds are routed by target exactly like Internal ones.
                openInternalIntent(context, data.target, data.parameters, needStartMainOnBackPressed);
            } else Log.w(TAG, "unsupported kind \"" + kind + "\".");
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    public static void openInternalIntent(Context context, String target,
                                          @NonNull InternalTargetParameters parameters) {
        // Public shortcut that goes straight to the target switch and so skips the dispatcher's
        // authorized-only check.
        openInternalIntent(context, target, parameters, false, 0);
    }

    private static void openInternalIntent(Context context, String target,
                                           @NonNull InternalTargetParameters parameters,
                                           boolean needStartMainOnBackPressed) {
        openInternalIntent(context, target, parameters, needStartMainOnBackPressed, 0);
    }

    private static void openInternalIntent(Context context, String target,
                                           @NonNull InternalTargetParameters parameters,
                                           boolean needStartMainOnBackPressed, int notificationId) {
        if (TextUtils.isEmpty(target)) {
            Log.w(TAG, "no target defined.");
            return;
        }
        // Home and Me open the main screen through its own launcher, so the back-press extra is
        // not applied. BikeChargingGuide only shows a still-developing toast, and unmatched
        // targets are just logged.
        switch (target) {
            case "Home":
            case "Me":
                MainActivity.launchFrom(context);
                break;
            case "BikeChargingGuide":
                ToastUtil.showToast(R.string.debug_toast_still_developing);
                break;
            case "PhoneChargingGuide":
                openPhoneChargingGuide(context, needStartMainOnBackPressed);
                break;
            case "LiandouTopUp":
                openLiandouRecharge(context, needStartMainOnBackPressed);
                break;
            case "Invitation":
                openInvitation(context, needStartMainOnBackPressed);
                break;
            case "UserFAQ":
                openUserGuide(context, needStartMainOnBackPressed);
                break;
            case "XiaoLeiFeng":
                openXiaoLeiFeng(context, needStartMainOnBackPressed);
                break;
            case "SeasonTickets":
                openSeasonTickets(context, needStartMainOnBackPressed);
                break;
            default:
                Log.w(TAG, "unsupported target \"" + target + "\".");
        }
    }

    private static void openPhoneChargingGuide(Context context, boolean needStartMainOnBackPressed) {
        Intent intent = new Intent(context, BatteryChargingForMobileActivity.class);
        startActivity(context, intent, needStartMainOnBackPressed);
    }

    private static void openLiandouRecharge(Context context, boolean needStartMainOnBackPressed) {
        // A signed-out user is sent to sign-in and the recharge screen is not opened.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        Intent intent = new Intent(context, LiandouRechargeActivity.class);
        startActivity(context, intent, needStartMainOnBackPressed);
    }

    private static void openInvitation(Context context, boolean needStartMainOnBackPressed) {
        // Even when signed in, this only shows a still-developing toast.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        ToastUtil.showToast(R.string.debug_toast_still_developing);
    }

    private static void openUserGuide(Context context, boolean needStartMainOnBackPressed) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        startActivity(context, intent, needStartMainOnBackPressed);
    }

    private static void openXiaoLeiFeng(Context context, boolean needStartMainOnBackPressed) {
        // Same as the invitation: sign-in first, then only a still-developing toast.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
            return;
        }
        ToastUtil.showToast(R.string.debug_toast_still_developing);
    }

    private static void openSeasonTickets(Context context, boolean needStartMainOnBackPressed) {
        // Short-circuit order keeps hasSeasonTicket from being called on missing user info. A
        // signed-out user, missing info or no ticket all lead to the purchase screen, not to
        // sign-in.
        boolean bought = LoginLibrary.getInstance().isUserSignedIn() &&
                MainApplication.getApplication().getUserInfo() != null &&
                MainApplication.getApplication().getUserInfo().hasSeasonTicket();
        Intent intent;
        if (bought) {
            intent = new Intent(context, SeasonTicketActivity.class);
        } else {
            intent = new Intent(context, BuySeasonTicksActivity.class);
        }
        startActivity(context, intent, needStartMainOnBackPressed);
    }

    private static void startActivity(Context context, Intent intent, boolean needStartMainOnBackPressed) {
        startActivity(context, intent, needStartMainOnBackPressed, NOTIFICATION_NO_ID);
    }

    private static void startActivity(Context context, Intent intent, boolean needStartMainOnBackPressed,
                                      int notificationId) {
        // A null intent or context starts nothing.
        if (intent != null && context != null) {
            // The back-press extra is added only when true.
            if (needStartMainOnBackPressed) {
                intent.putExtra("start_main_on_back_pressed", needStartMainOnBackPressed);
            }
            if (notificationId > 0) {
                intent.putExtra("notification_id", notificationId);
            }
            if(!Activity.class.isInstance(context)) {
                // Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
