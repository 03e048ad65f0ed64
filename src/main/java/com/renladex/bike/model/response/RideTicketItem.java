/*
 * Holds one ride ticket's name, code, amount, status and timestamps.
 */
package com.renladex.bike.model.response;

import org.joda.time.DateTime;

public class RideTicketItem {

    public DateTime createdAt;
    public String name;
    public String code;
    public double amount;
    public DateTime expiredAt;
    public String status;
    public DateTime usedAt;
}
