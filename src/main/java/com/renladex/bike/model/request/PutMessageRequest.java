/*
 * Carries message ids as one string in Ids.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class PutMessageRequest implements RequestModel {

    public String Ids;

}
