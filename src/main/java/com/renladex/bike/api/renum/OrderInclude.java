/*
 * Two constants. Their lowercase names make name() return "trips" and "bills".
 */
package com.renladex.bike.api.renum;

public enum  OrderInclude {
    trips,
    bills
}
