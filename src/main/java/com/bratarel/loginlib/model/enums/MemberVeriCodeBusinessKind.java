/*
 * Purpose of a verification code: sign-up or password recovery.
 */
package com.bratarel.loginlib.model.enums;

/**
 * @desc 验证码业务分类
 */


public enum MemberVeriCodeBusinessKind {
    SignUp, PasswordRecovery
}
