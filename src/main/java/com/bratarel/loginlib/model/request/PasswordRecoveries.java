/*
 * Password-recovery request that pairs an account code with a new password and the verification
 * code the user received.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.util.StringUtils;

/**
 * 找回密码
 */
public class PasswordRecoveries implements RequestModel {

    public String code;
    private String kind;
    public String newPassword;
    public String veriCode;

    public PasswordRecoveries(String code, String newPassword, String veriCode) {
        this.code = code;
        // Same email-or-else-mobile rule as Password; here the kind field is private, so it cannot
        // be read from outside the class.
        this.kind = StringUtils.checkEmailUserName(code) ? "Email" : "Mobile";
        this.newPassword = newPassword;
        this.veriCode = veriCode;
    }
}
