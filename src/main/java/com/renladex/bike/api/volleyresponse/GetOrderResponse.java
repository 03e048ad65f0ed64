/*
 * Response whose data field is a single Order object.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Order;
import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * 获取单笔订单信息响应
 */
public class GetOrderResponse extends ResponseModel {
    public Order data;
}
