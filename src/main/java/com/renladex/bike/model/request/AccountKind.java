package com.renladex.bike.model.request;

/**
 * Constant names are the values sent, so they must not be renamed.
 */
public enum AccountKind {
    Foregift,//押金
    Credit,//信用额度
    CreditPoint,//信用分
    FreeDuration,//免费时长
}
