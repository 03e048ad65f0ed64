// Stand-in for the old WeChat SDK (the IWXAPI that WXAPIFactory makes): answers as the WeChat app
// would, by starting the app's own <package>.wxapi entry activity with the answer, which the
// activity reads back with handleIntent. A payment answers that the user cancelled (unpaid); a
// share of a web page answers success, and a share without a page URL is refused.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;

class WXApiImpl implements IWXAPI {
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;

    private final Context mContext;
    private String mAppId;

    WXApiImpl(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_OK);
        resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof PayReq) {
            DebugLog.d("[WeChat] " + mAppId + " pay " + ((PayReq) req).prepayId + ": cancelled");
            answer("WXPayEntryActivity", req, ERR_USER_CANCEL, "user cancelled");
            return true;
        }
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null || !(share.message.mediaObject instanceof WXWebpageObject)
                    || TextUtils.isEmpty(((WXWebpageObject) share.message.mediaObject).webpageUrl)) {
                DebugLog.w("[WeChat] share refused: no web page URL");
                return false;
            }
            DebugLog.d("[WeChat] " + mAppId + " shared to scene " + share.scene + ": "
                    + ((WXWebpageObject) share.message.mediaObject).webpageUrl);
            answer("WXEntryActivity", req, ERR_OK, null);
            return true;
        }
        return false;
    }

    /**
     * The answer comes later on the main thread, as when the user comes back from WeChat.
     */
    private void answer(String entryActivity, BaseReq req, int errCode, String errStr) {
        String packageName = mContext.getPackageName();
        final Intent intent = new Intent();
        intent.setClassName(packageName, packageName + ".wxapi." + entryActivity);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_ERR_STR, errStr);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mContext.startActivity(intent);
            }
        });
    }
}
