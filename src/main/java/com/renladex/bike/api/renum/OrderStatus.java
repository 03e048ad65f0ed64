/*
 * Four order states: pending, confirmed, cancelled and completed. Enums are already serializable.
 */
package com.renladex.bike.api.renum;

import java.io.Serializable;

public enum OrderStatus  implements Serializable{
    /**
     * 待确认
     */
    Pending,
    /**
     * 已确认
     */
    Confirmed,
    /**
     * 已取消
     */
    Cancelled,
    /**
     * 已完成
     */
    Completed
}
