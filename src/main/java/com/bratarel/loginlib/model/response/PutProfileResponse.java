/*
 * A response model whose data field holds the Profile that was sent back.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;

public class PutProfileResponse extends ResponseModel {

    public Profile data;

}
