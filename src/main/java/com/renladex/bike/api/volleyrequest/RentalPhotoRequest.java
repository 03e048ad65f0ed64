/*
 * Holds an order id, a photo URL and comments as a request body model.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

public class RentalPhotoRequest implements RequestModel {
    public String orderId;
    public String url;
    public String comments;
}
