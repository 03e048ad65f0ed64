/*
 * Response carrying only the number of unread messages.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class MessageStatsResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public int unreadQuantity;
    }
}
