/*
 * Holds one account transaction: its BigDecimal amount, creation time and summary text.
 */
package com.renladex.bike.model.response;

import java.math.BigDecimal;

import org.joda.time.DateTime;

public class AccountTransaction {

    public BigDecimal amount;
    public DateTime createdAt;
    public String summary;
}
