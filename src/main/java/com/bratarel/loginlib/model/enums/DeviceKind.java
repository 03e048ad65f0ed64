package com.bratarel.loginlib.model.enums;

/**
 * 会员登录设备类型
 *
 */
public enum  DeviceKind {

    /**
     * Device.newInstance always reports Mobile.
     */
    Mobile, //手机
    Tablet, //平板
    PC      //桌面计算机
}
