/*
 * Order request that extends Bike with location, force flag, order id, status, paging, and lock
 * and billing codes.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.renum.OrderStatus;

public class Order extends Bike {

    public OrderInclude[] includes;
    public double latitude;
    public double longitude;
    public boolean isForced;

    public String orderId;
    public OrderStatus status;
    public int skip;

    public String lockCode;
    public String billingCode;
    public String id;
}
