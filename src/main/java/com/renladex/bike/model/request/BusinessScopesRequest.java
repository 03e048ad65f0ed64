/*
 * Request for the business scopes of one city, given to the constructor.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class BusinessScopesRequest implements RequestModel {

    public String city;

    public BusinessScopesRequest(String city) {
        this.city = city;
    }
}
