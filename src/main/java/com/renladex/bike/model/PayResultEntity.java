package com.renladex.bike.model;

/**
 * One payment result as JsPayService reports it: the payment ("Alipay"), the SDK's resultStatus
 * and its memo.
 */
public class PayResultEntity {
    public String payment;
    public String resultStatus;
    public String memo;

    public PayResultEntity(String payment, String resultStatus, String memo) {
        this.payment = payment;
        this.resultStatus = resultStatus;
        this.memo = memo;
    }
}
