/*
 * Holds one activity entry: its id, kind, status, availability window and expiry strings, jump
 * data, and two extra flag and time fields.
 */
package com.renladex.bike.model.response;

import com.renladex.bike.model.common.JumpKindData;

public class ActivityItem {

    public String availableFrom;
    public String availableTo;
    public JumpKindData data;
    public String expiryAt;
    public int id;
    public String kind; // activity kind
    public String status;

    public boolean Inolved;
    public int ResidualTime;
}
