/*
 * Push message about an order, with a data payload holding the order status and the bike involved;
 * kind comes from PushModel.
 */
package com.renladex.bike.model.push;

import com.renladex.bike.api.renum.OrderStatus;

public class OrderPush extends PushModel {

    public Data data;

    public static class Data {
        public String id;
        public OrderStatus status;
        public String bikeId;
        public String bikeCode;
        public boolean bikeLocked;
        public String orderId;
        public String eventCode;
        public boolean isPrepaid;
    }
}
