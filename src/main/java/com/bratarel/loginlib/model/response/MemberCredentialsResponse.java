package com.bratarel.loginlib.model.response;

public class MemberCredentialsResponse extends ResponseModel {

    /**
     * True when the account exists.
     */
    public boolean data;

}
