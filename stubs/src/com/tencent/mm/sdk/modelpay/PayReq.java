// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq): a request to pay an order
// prepared by the server.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
