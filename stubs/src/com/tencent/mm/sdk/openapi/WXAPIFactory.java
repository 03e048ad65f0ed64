// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): makes the IWXAPI
// handle.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }
}
