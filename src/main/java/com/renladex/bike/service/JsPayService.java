/*
 * Runs an Alipay payment off the main thread and reports the parsed outcome to one caller-supplied
 * callback. startToPay stores the callback in a static field and, for Alipay with a callback
 * present, also a PayTask built from the activity. It then starts this IntentService with the
 * payment type and order string. onHandleIntent acts only on the Alipay type, and aliPay starts a
 * thread that calls PayTask.pay and splits the result into resultStatus and memo. These go to the
 * callback as a PayResultEntity, after which both static fields are cleared, so a stored callback
 * is invoked once.
 */
package com.renladex.bike.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.model.PayResultEntity;
import com.alipay.sdk.app.PayTask;

/**
 * 充值服务
 */
public class JsPayService extends IntentService {
    private final String TAG = JsPayService.class.getSimpleName();
    public final static String ALI_PAYMENT = "Alipay";
    public final static String WX_PAYMENT = "Weixin";
    /**
     * Static so the service, which is started by intent, can reach the callback given to
     * startToPay; a later startToPay replaces it.
     */
    private static IPayResultCallback sPayResultCallback;
    /**
     * Built in startToPay because PayTask takes an Activity, which the service does not have.
     */
    private static PayTask alipay;

    public static void startToPay(Activity activity, String payment, String order, IPayResultCallback callback) {

        sPayResultCallback = callback;
        Log.i("JsPayService", "startToPay");
        // The PayTask is created only for Alipay and only when a callback was given.
        if (sPayResultCallback != null) {
            if (payment.equals(ALI_PAYMENT)) {
                alipay = new PayTask(activity);
            }
        }

        Intent intent = new Intent(activity, JsPayService.class);
        intent.putExtra("payment", payment);
        intent.putExtra("order", order);
        activity.startService(intent);
    }

    public JsPayService() {
        super("JsPayService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String payment = intent.getStringExtra("payment");//"Alipay" or "Weixin"
        String order = intent.getStringExtra("order");
        // Any payment type other than ALI_PAYMENT is ignored.
        if (ALI_PAYMENT.equals(payment)) {
            aliPay(order);
        }
    }

    /**
     * 启动app支付功能
     *
     * @param order
     */
    private void aliPay(final String order) {
        Log.i(TAG, "pay==" + order);
        // A null order does nothing, and the callback stays stored.
        if (order != null) {
            Runnable pay = new Runnable() {

                @Override
                public void run() {
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(order, true);
                    // The raw string returned by PayTask.pay is logged here and parsed below.
                    Log.i(TAG, "payRESULT==" + result);
                    // Without a callback, the result is only logged and the static fields stay
                    // set.
                    if (JsPayService.sPayResultCallback != null) {
                        // An empty result is reported with status "4000" and an empty memo.
                        if (TextUtils.isEmpty(result)) {
                            PayResultEntity entity = new PayResultEntity(ALI_PAYMENT, "4000", "");
                            sPayResultCallback.onPayResult(entity);
                            sPayResultCallback = null;
                            alipay = null;
                            return;
                        }
                        String resultStatus = null;
                        String memo = null;
                        // The parsing expects ";"-separated key=value pieces with braced values:
                        // "resultStatus={9000}" splits into "resultStatus" and "{9000}", and the
                        // text between the first "{" and the first "}" gives "9000".
                        String[] data = result.split(";");
                        for (String s : data) {
                            String[] sdata = s.split("=");
                            // Pieces without "=" are skipped, and a value containing "=" is cut at
                            // it, since only sdata[1] is read.
                            if (sdata.length >= 2) {
                                if ("resultStatus".equals(sdata[0])) {
                                    String originStatus = sdata[1];
                                    int startSymbolIndex = originStatus.indexOf("{");
                                    int endSymbolIndex = originStatus.indexOf("}");
                                    // Without a well-formed {...} pair the field stays null, and
                                    // null is passed in the entity.
                                    if ((startSymbolIndex != -1) && (endSymbolIndex != -1) &&
                                            (startSymbolIndex < endSymbolIndex)) {
                                        resultStatus = originStatus.substring
                                                (startSymbolIndex + 1, endSymbolIndex);
                                        Log.i(TAG, "payRESULT==" + resultStatus);
                                    }
                                }
                                if ("memo".equals(sdata[0])) {
                                    String originStatus = sdata[1];
                                    int startSymbolIndex = originStatus.indexOf("{");
                                    int endSymbolIndex = originStatus.indexOf("}");
                                    if ((startSymbolIndex != -1) && (endSymbolIndex != -1) &&
                                            (startSymbolIndex < endSymbolIndex)) {
                                        memo = originStatus.substring(startSymbolIndex + 1, endSymbolIndex);
                                        Log.i(TAG, "payRESULT==" + resultStatus);
                                    }
                                }
                            }
                        }
                        // Keys other than resultStatus and memo are ignored.
                        PayResultEntity entity = new PayResultEntity(ALI_PAYMENT, resultStatus, memo);
                        sPayResultCallback.onPayResult(entity);
                        // Clearing both fields ends this payment; another one needs a new
                        // startToPay.
                        sPayResultCallback = null;
                        alipay = null;
                    }
                }
            };
            // 在子线程中调用支付
            Thread payThread = new Thread(pay);
            payThread.start();
        }
    }

    public interface IPayResultCallback {
        public void onPayResult(PayResultEntity entity);
    }

}
