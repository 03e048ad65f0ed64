/*
 * Sign-up or sign-in credential; its kind defaults to the one configured on the LoginLibrary
 * singleton.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;

/**
 * 注册和登录的凭据
 * code和password可用于设备、手机号或邮箱，类型通过kind指定
 */
public class MemberCredential implements RequestModel {

    public String code;
    public String password;

    /**
     * 凭证类别
     */
    public MemberCredentialKind kind;

    public MemberCredential(String code) {
        // A credential built from a code alone carries a null password.
        this(code, null);
    }
    public MemberCredential(String code, String password) {
        this.code = code;
        this.password = password;
        // Callers such as SignIn may overwrite this default kind after construction.
        this.kind = LoginLibrary.getInstance().getMemberCredentialKind();
    }

}
