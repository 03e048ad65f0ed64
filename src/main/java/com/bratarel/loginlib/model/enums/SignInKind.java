/*
 * Three sign-in kinds: normal, anonymous and renewal of a session.
 */
package com.bratarel.loginlib.model.enums;

/**
 * 登录类型
 */
public enum SignInKind {
    SignIn,
    AnonymousSignIn,
    Renew
}
