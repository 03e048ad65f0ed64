/*
 * Response shape for a recharge record, giving its amounts, payment details and a status enum.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class RechargeResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int id;
        public String kind;
        public String paymentMethod;
        public double amount;
        public double bonusAmount;
        public double arrivalAmount;
        public double actualAmount;
        /**
         * Payment time kept as a raw string, with no parsing into a date type.
         */
        public String paidAt;
        public String referenceAccount;
        public Status status;
    }

    /**
     * The four recharge states that status can take.
     */
    public enum Status {
        Pending, Failed, Succeed, Cancelled
    }
}
