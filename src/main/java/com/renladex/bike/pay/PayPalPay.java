/*
 * Turns a PayPal approval URL into a one-shot Rx stream of payment results. Subscribing registers
 * the subscription handler on SDKEventBus and opens PayPalActivity on the URL. When a PayPalEvent
 * comes back, onEvent wraps it as an Alipay.PayResult, emits it, completes and unregisters. A null
 * or empty URL gives a stream that completes at once, with nothing launched or registered.
 */
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.R;
import com.renladex.bike.event.PayPalEvent;
import com.renladex.bike.model.request.Deposit;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;
import rx.Subscriber;

public class PayPalPay {
    /**
     * Holds only the approval URL, captured before subscription so that call can read it later.
     */
    public static final class PayPal {
        public String approvalUrl;
    }

    public static Observable<Alipay.PayResult> createObservable(@NonNull final Activity activity, String approvalUrl, final Deposit.Kind kind) {
        if (TextUtils.isEmpty(approvalUrl)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            return Observable.empty();
        }

        final PayPal payPal = new PayPal();
        payPal.approvalUrl = approvalUrl;

        return Observable.create(new Observable.OnSubscribe<Alipay.PayResult>() {
            private Subscriber<? super Alipay.PayResult> subscriber;

            // Receives the PayPalEvent delivered by SDKEventBus; unregistering afterwards keeps a
            // later event from reaching this handler again.
            public void onEvent(PayPalEvent event) {
                //返回支付结果
                Alipay.PayResult result = new Alipay.PayResult(event);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
                if (SDKEventBus.getDefault().isRegistered(this)) {
                    SDKEventBus.getDefault().unregister(this);
                }
            }

            @Override
            public void call(Subscriber<? super Alipay.PayResult> subscriber) {
                // Stored before registering, so an event delivered right after register already
                // finds a subscriber.
                this.subscriber = subscriber;

                SDKEventBus.getDefault().register(this);

                // Foregift gets its own title; Deposit and every other kind, null included, get
                // the same other string.
                String title = kind == Deposit.Kind.Foregift ? activity.getString(R.string.P0_2_2_W1) :
                        (kind == Deposit.Kind.Deposit ? activity.getString(R.string.P2_1_W13) : activity.getString(R.string.P2_1_W13));

                PayPalActivity.launchFrom(activity
                        ,WebViewIntentExtras.newInstance(payPal.approvalUrl, true, false, title));
            }
        });
    }
}
