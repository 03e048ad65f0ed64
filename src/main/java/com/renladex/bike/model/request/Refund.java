/*
 * Refund request. newInstance(String) makes a foregift refund that has only a reason, while the
 * five-argument newInstance sets the referenced record, its kind, amount, reason and photos.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.RefundReferenceKind;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

public class Refund implements RequestModel {
    /**
     * With this form, referenceId and photoUrls stay null and amount stays 0.
     */
    public static Refund newInstance(String reason) {
        Refund model = new Refund();
        model.kind = RefundReferenceKind.Foregift;
        model.reason = reason;
        return model;
    }

    public static Refund newInstance(String referenceId, RefundReferenceKind kind, double amount, String reason, List<String> photoUrls) {
        Refund model = new Refund();
        model.referenceId = referenceId;
        model.kind = kind;
        model.amount = amount;
        model.reason = reason;
        model.photoUrls = photoUrls;
        return model;
    }

    public String referenceId;
    public RefundReferenceKind kind;
    public double amount;
    public String reason;
    public List<String> photoUrls;
}
