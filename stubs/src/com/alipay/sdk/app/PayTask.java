// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): a billing service that takes the
// server's order string and answers, in Alipay's "resultStatus={..};memo={..};result={..}" form,
// that the user cancelled: status 6001, nothing paid.
package com.alipay.sdk.app;

import android.app.Activity;

import com.bratarel.loginlib.util.DebugLog;

public class PayTask {
    private static final String RESULT_USER_CANCELLED = "resultStatus={6001};memo={User cancelled the payment};result={}";

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        DebugLog.d("[Alipay] " + mActivity.getClass().getSimpleName() + " pays " + orderInfo + ": cancelled");
        return RESULT_USER_CANCELLED;
    }
}
