/*
 * Order query that extends Bike with includes, status filters, paging skip, billing code and id.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;

public class FilterOrder extends Bike {

    public OrderInclude[] includes;
    public boolean isForced;
    public int skip;
    public OrderStatus[] status;
    public String billingCode;
    public String id;
}
