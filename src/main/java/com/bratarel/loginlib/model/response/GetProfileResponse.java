/*
 * A response model whose data field holds the returned Profile.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;

public class GetProfileResponse extends ResponseModel {

    public Profile data;

}
