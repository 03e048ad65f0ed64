/*
 * Request body for changing a password.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.util.StringUtils;

/**
 * 修改密码
 */
public class Password implements RequestModel {

    public String code;
    public String kind;
    public String password;
    public String newPassword;

    public Password(String code, String password, String newPassword) {
        this.code = code;
        // Kind is the string "Email" when the code passes the email check and "Mobile" otherwise,
        // so any code that is not an email counts as a mobile number.
        this.kind = StringUtils.checkEmailUserName(code) ? "Email" : "Mobile";
        this.password = password;
        this.newPassword = newPassword;
    }
}
