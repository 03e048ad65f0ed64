/*
 * Profile update with identity card details, real name, photo, nickname and verification flag.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class PutUserInfo implements RequestModel {

    public String idCardNo;
    public String IdKind;
    public String realName;
    public String photoUrl;
    public String nickName;
    public boolean isRealNameVerified;

}
