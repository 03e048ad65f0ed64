// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's answer to a
// request; errCode 0 is success, -2 that the user cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
}
