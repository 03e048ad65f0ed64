/*
 * Message list query paged by Skip; IsRead is boxed so it can stay null, and Application defaults
 * to a fixed name.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class MessageRequest implements RequestModel {

    public String id;

    public int Skip;

    public Integer IsRead;

    public String Application = "GlobalBike";

}
