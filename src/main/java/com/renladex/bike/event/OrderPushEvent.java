/*
 * Holds one OrderPush.Data payload, fixed at construction and exposed only through its getter.
 */
package com.renladex.bike.event;

import com.renladex.bike.model.push.OrderPush;

public class OrderPushEvent {

    private OrderPush.Data orderPushData;

    public OrderPushEvent(OrderPush.Data orderPushData) {
        this.orderPushData = orderPushData;
    }

    public OrderPush.Data getOrderPushData() {
        return orderPushData;
    }
}
