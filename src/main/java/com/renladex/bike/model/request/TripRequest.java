/*
 * Request naming one trip by its id.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class TripRequest implements RequestModel{
    public String id;
}
