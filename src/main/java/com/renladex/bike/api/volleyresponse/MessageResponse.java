/*
 * Response shape for messages, holding Message.Item entries and a count under the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Message;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * 所有消息
 */
public class MessageResponse extends ResponseModel {
    public Data data;

    public static class Data {
        public List<Message.Item> items;
        public int count;
    }
}
