package com.renladex.bike.model;

import com.renladex.bike.model.response.Bike;

public class LocalBike {
    /**
     * Bike data
     */
    public Bike bike;
    public int orderId;
    /**
     * Bike status
     */
    public BikeStatus status;
    /**
     * Riding start time
     */
    public long startTime;
    /**
     * Riding end time
     */
    public int endTime;
    /**
     * Bike riding time
     */
    public int bikeTime;    //单车骑行时间
    /**
     * Price
     */
    public double price;    //订单金额
    public int bikeInstance;

    /**
     * Package-private, so only this package can name a status.
     */
    enum BikeStatus {
        FINSISH,
        CANCELED,
        USING,
        SUBSCRIBE
    }
}
