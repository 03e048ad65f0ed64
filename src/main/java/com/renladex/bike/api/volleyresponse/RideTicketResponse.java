/*
 * Response shape for ride tickets, with the item list and a count nested under the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.RideTicketItem;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

public class RideTicketResponse extends ResponseModel {

    public RideTicketData data;

    public static class RideTicketData {
        public List<RideTicketItem> items;
        public int count;
    }
}
