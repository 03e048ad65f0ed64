/*
 * Request naming one season ticket by its numeric id.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class SeasonTick implements RequestModel{
    public long seasonticketId;
}
