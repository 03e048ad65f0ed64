/*
 * Request to send a verification code. Two factories set either a mobile number with SMS delivery
 * or an email address with email delivery, together with the business purpose.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeKind;

/**
 * @desc  发送验证码
 */


public class VeriCodes implements RequestModel {

    public MemberVeriCodeKind kind;
    public MemberVeriCodeBusinessKind businessKind;
    /**
     * This field is initialized whenever an instance is created, so the LoginLibrary singleton
     * must be ready before either factory runs.
     */
    public String application = LoginLibrary.getInstance().sApplication;
    public String mobile;
    public String email;

    public static VeriCodes newMobileInstance(String mobile, MemberVeriCodeBusinessKind businessKind) {
        VeriCodes instance = new VeriCodes();
        instance.mobile = mobile;
        // The mobile factory always picks SMS and never chooses Voice; the email field stays null.
        instance.kind = MemberVeriCodeKind.SMS;
        instance.businessKind = businessKind;
        return instance;
    }

    public static VeriCodes newEmailInstance(String email, MemberVeriCodeBusinessKind businessKind) {
        VeriCodes instance = new VeriCodes();
        instance.email = email;
        instance.kind = MemberVeriCodeKind.Email;
        instance.businessKind = businessKind;
        return instance;
    }

}
