/*
 * Payment request for a deposit, foregift or parking fine, with amount and payment vendor. The
 * four-argument newInstance also sets reason, while the three-argument one leaves it at 0.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class Deposit implements RequestModel {
    /**
     * amount is stored as passed, with no rounding or range check here.
     */
    public static Deposit newInstance(Kind kind, double amount, PaymentMehod vender) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.vender = vender;
        return deposit;
    }

    public static Deposit newInstance(Kind kind, double amount, PaymentMehod vender, int reason) {
        Deposit deposit = new Deposit();
        deposit.kind = kind;
        deposit.amount = amount;
        deposit.vender = vender;
        deposit.reason = reason;
        return deposit;
    }

    public double amount;
    public Kind kind;
    public int reason;
    public PaymentMehod vender;

    public enum Kind {
        Deposit, Foregift, ParkingFine
    }

    public enum PaymentMehod {
        Alipay, WeChatApp, PayPal
    }
}
