/*
 * Carries one confirm flag that stays false until a sender sets it.
 */
package com.renladex.bike.event;

public class DailtRentConfirmEvent {
    public boolean confirm = false;
}
