/*
 * Lock states, each mapped to a distinct single-bit int (1, 2, 4 or 8) returned by getValue.
 */
package com.renladex.bike.model.enums;

public enum LockStatus {
    Opening(1), Open(2), Locking(4), Locked(8);

    private final int value;

    LockStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
