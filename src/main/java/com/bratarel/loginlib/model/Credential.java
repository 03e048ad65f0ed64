package com.bratarel.loginlib.model;

import com.bratarel.loginlib.LoginLibrary;

/**
 * Credential sent as a JSON header when a request id is refused.
 */
public class Credential {

    public String kind;
    public String id;
    public long requestId;

    /**
     * A credential that carries the id of the last request; kind and id are set by the caller.
     */
    public static Credential newCredentialDefault() {
        Credential credential = new Credential();
        credential.requestId = LoginLibrary.getInstance().lRequestId;
        return credential;
    }
}
