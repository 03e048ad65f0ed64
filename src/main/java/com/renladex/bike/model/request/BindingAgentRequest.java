/*
 * Request naming the agent to bind, set through the constructor.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class BindingAgentRequest implements RequestModel {

    public String agent;

    public BindingAgentRequest(String agent) {
        this.agent = agent;
    }
}
