/*
 * Opens a payment web page in a WebViewActivity subclass and reports back through the SDK event
 * bus when the screen closes. Both launchFrom overloads end in launchFromIntent, which stores the
 * extras under "web_view_intent_extras". Each call to finish posts a PayPalEvent, always with
 * successed set to true and an empty message.
 */
package com.renladex.bike.ui.pay;

import android.content.Context;
import android.content.Intent;

import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.event.SDKEventBus;

public class PayPalActivity extends WebViewActivity {
    public static void launchFrom(Context context, String uri) {
        launchFrom(context, WebViewIntentExtras.newInstance(uri));
    }

    public static void launchFrom(Context context, WebViewIntentExtras extras) {
        context.startActivity(launchFromIntent(context, extras));
    }

    public static Intent launchFromIntent(Context context, WebViewIntentExtras extras) {
        Intent intent = new Intent(context, PayPalActivity.class);
        intent.putExtra("web_view_intent_extras", extras);
        return intent;
    }

    @Override
    public void finish() {
        // The base finish runs first and the event is posted afterwards, so subscribers hear of it
        // only after the activity has begun finishing.
        super.finish();
        PayPalEvent payPalEvent = new PayPalEvent();
        payPalEvent.successed = true;
        payPalEvent.message = "";
        SDKEventBus.getDefault().post(payPalEvent);
    }
}
