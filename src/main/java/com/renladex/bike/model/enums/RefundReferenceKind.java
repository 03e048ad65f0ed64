/*
 * Kinds of record a refund can point at; Refund stores one next to its referenceId.
 */
package com.renladex.bike.model.enums;

public enum RefundReferenceKind {
    Foregift, RentalBill, Bill
}
