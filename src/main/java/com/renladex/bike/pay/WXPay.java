/*
 * Starts a WeChat Pay request from a JSON order string and exposes the outcome as a one-shot Rx
 * stream. On subscription the handler registers on SDKEventBus, decodes the JSON into OrderParams,
 * copies each field into a PayReq and sends it through IWXAPI. The WechatEvent that comes back is
 * turned into an Alipay.PayResult from its baseResp, emitted and completed, and the handler then
 * unregisters. Empty order text yields an empty stream.
 */
package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renladex.bike.event.WechatEvent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Observable;
import rx.Subscriber;

public class WXPay {
    /**
     * Gson target for the order JSON; each field name matches its JSON key except packagename,
     * which is read from the key "package" because that word is reserved in Java.
     */
    public static class OrderParams {
        public String appid;
        public String noncestr;
        @SerializedName(value = "package")
        public String packagename;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;
    }

    public static Observable<Alipay.PayResult> createObservable(@NonNull final Activity activity, String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            return Observable.empty();
        }

        return Observable.create(new Observable.OnSubscribe<Alipay.PayResult>() {
            private Subscriber<? super Alipay.PayResult> subscriber;

            public void onEvent(WechatEvent event) {
                //返回支付结果
                Alipay.PayResult result = new Alipay.PayResult(event.baseResp);
                // Emitting is skipped if the subscriber has gone, but the unregistering below
                // still happens.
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
                SDKEventBus.getDefault().register(this);
                this.subscriber = subscriber;

                // Decoded afresh on every subscription; a key missing from the JSON leaves the
                // matching PayReq field null.
                OrderParams orderParams = new Gson().fromJson(orderInfo, OrderParams.class);

                // The third argument false creates the API without signature checking.
                IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);

                PayReq request = new PayReq();
                request.appId = orderParams.appid;
                request.partnerId = orderParams.partnerid;
                request.prepayId = orderParams.prepayid;
                request.packageValue = orderParams.packagename;
                request.nonceStr = orderParams.noncestr;
                request.timeStamp = orderParams.timestamp;
                request.sign = orderParams.sign;
                msgApi.sendReq(request);
            }
        });
    }

}
