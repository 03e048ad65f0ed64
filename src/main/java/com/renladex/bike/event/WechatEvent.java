/*
 * Holds a WeChat SDK BaseResp in a public field, which stays null until assigned.
 */
package com.renladex.bike.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WechatEvent {
    public BaseResp baseResp;

}
