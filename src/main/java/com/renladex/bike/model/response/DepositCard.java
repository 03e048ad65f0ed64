/*
 * Holds one top-up card offer as three strings: amount, price and gift.
 */
package com.renladex.bike.model.response;

public class DepositCard {
    public String amount; //充值金额
    public String price; //价格
    public String gift; // 赠送的金额
}
