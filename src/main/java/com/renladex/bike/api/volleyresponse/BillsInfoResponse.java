/*
 * Response shape for a single bill, giving its id, kind, amount, status string and payment method.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 单笔账单响应结构
 */
public class BillsInfoResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public long id;
        public String kind;
        public double amount;
        public String status;
        public String paymentMethod;
    }

    /**
     * Values that Data.status can hold. Because status is a plain String, callers must compare it
     * with these constants using exact, case-sensitive equality.
     */
    public static final String BILL_STATE_PENDING = "Pending";
    public static final String BILL_STATE_CANCELLED = "Cancelled";
    public static final String BILL_STATE_PAID = "Paid";
    public static final String BILL_STATE_PAYING = "Paying";
    public static final String BILL_STATE_FAILED = "Failed";
}
