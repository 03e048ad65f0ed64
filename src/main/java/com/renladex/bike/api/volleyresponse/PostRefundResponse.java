/*
 * Response to a refund request. It holds the refund's ids, reference kind, amounts, texts,
 * Joda-Time timestamps and a status limited to three enum values.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.enums.RefundReferenceKind;
import com.bratarel.loginlib.model.response.ResponseModel;

import org.joda.time.DateTime;

public class PostRefundResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public String id;
        public String referenceId;
        public RefundReferenceKind referenceKind;
        /**
         * Boxed Double, so the amount and the next one can be null when the server omits them.
         */
        public Double amount; // 退款金额
        public Double actualAmount; // 实际退款金额
        public String reason; // 申请原因
        public String comments; // 回复意见
        public DateTime appliedAt;
        /**
         * Boxed Joda DateTime, so it is null when the server omits it.
         */
        public DateTime completedAt;

        public RefundStatus status;

        /**
         * The only statuses this model can represent.
         */
        public static enum RefundStatus {
            Pending, Cancelled, Completed
        }
    }
}
