package com.bratarel.loginlib.model.enums;

/**
 * Channel used to deliver a verification code: SMS, voice call or email.
 */
public enum MemberVeriCodeKind {
    SMS,
    Voice,
    Email
}
