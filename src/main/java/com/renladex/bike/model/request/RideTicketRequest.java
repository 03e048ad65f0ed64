/*
 * Request for one page of ride tickets in a status, with skip as the offset and take as the count.
 * status is a plain string, so it accepts the three constants or any other value.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * 骑行券-请求模型
 */
public class RideTicketRequest implements RequestModel {

    /**
     * 骑行券状态：已使用
     */
    public static final String RIDE_TICKET_STATUS_USED = "Used";
    /**
     * 骑行券状态：未使用
     */
    public static final String RIDE_TICKET_STATUS_UNUSED = "Unused";
    /**
     * 骑行券状态：已过期
     */
    public static final String RIDE_TICKET_STATUS_EXPIRED = "Expired";

    /**
     * This is the only constructor, so status, skip and take are all set when the object is made.
     */
    public RideTicketRequest(String status, int skip, int take) {
        this.status = status;
        this.skip = skip;
        this.take = take;
    }
    /** 状态 */
    public String status;
    /** skip */
    public int skip;
    /** take */
    public int take;
}
