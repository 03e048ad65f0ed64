/*
 * Response to a command sent to a bike, returning an order id, the bike code, a blueKey value and
 * a countDown value.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 自由车发送命令返回信息
 */
public class BikeCommandResponse extends ResponseModel {
    public Data data;
    public static class Data {
        public String orderId;
        public String bikeCode;
        public String blueKey;
        public int countDown;
    }
}
