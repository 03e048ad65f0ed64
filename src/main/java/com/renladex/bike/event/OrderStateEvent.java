/*
 * Bundles an order item and its bike as public mutable fields; the status field is deprecated.
 */
package com.renladex.bike.event;

import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

// 订单状态变更处理
public class OrderStateEvent {

    public Order.Item order;

    public Bike bike;

    @Deprecated
    public OrderStatus status;
}
