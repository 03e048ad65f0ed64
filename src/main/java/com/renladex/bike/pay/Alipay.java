package com.renladex.bike.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.renladex.bike.event.PayPalEvent;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.concurrent.Callable;

import rx.Observable;

public class Alipay {
    /**
     * Alipay's status for a finished payment.
     */
    public static final String RESULT_STATUS_SUCCEED = "9000";

    /**
     * Runs PayTask.pay on the subscribing thread, which blocks until the Alipay page returns, and
     * emits one PayResult parsed from its answer. Empty orderInfo gives an empty Observable.
     */
    public static Observable<PayResult> createObservable(@NonNull final Activity activity, final String orderInfo) {
        if (TextUtils.isEmpty(orderInfo)) {
            DebugLog.w("Alipay orderInfo cannot be null.");
            return Observable.empty();
        }

        return Observable.fromCallable(new Callable<PayResult>() {
            @Override
            public PayResult call() throws Exception {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);
                DebugLog.d("Alipay result: " + result);
                return new PayResult(result);
            }
        });
    }

    /**
     * The result of one payment. Alipay, WeChat and PayPal all report through this class.
     */
    public static class PayResult {
        public boolean isPaySuccess;
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * Parses Alipay's answer, key={value} pairs joined by ';', for example
         * "resultStatus={9000};memo={};result={...}". Only status 9000 is a payment made.
         */
        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            resultStatus = getValue(rawResult, "resultStatus");
            memo = getValue(rawResult, "memo");
            result = getValue(rawResult, "result");
            isPaySuccess = RESULT_STATUS_SUCCEED.equals(resultStatus);
        }

        public PayResult(PayPalEvent event) {
            isPaySuccess = event.successed;
            memo = event.message;
        }

        /**
         * WeChat reports errCode 0 for a payment made, -1 for an error and -2 when cancelled.
         */
        public PayResult(BaseResp resp) {
            isPaySuccess = resp.errCode == 0;
            resultStatus = String.valueOf(resp.errCode);
            memo = resp.errStr;
        }

        private static String getValue(String content, String key) {
            String prefix = key + "={";
            int start = content.indexOf(prefix);
            if (start == -1) {
                return null;
            }
            start += prefix.length();
            int end = content.indexOf("};", start);
            if (end == -1) {
                end = content.lastIndexOf("}");
            }
            if (end < start) {
                return null;
            }
            return content.substring(start, end);
        }

        /**
         * The message for the user: the memo Alipay, PayPal or WeChat gave, or the status when there
         * is none.
         */
        public String getResult() {
            return TextUtils.isEmpty(memo) ? resultStatus : memo;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }
    }
}
