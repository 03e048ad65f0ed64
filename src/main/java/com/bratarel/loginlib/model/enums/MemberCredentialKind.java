/*
 * Lists the credential kinds: device serial, mobile number or email.
 */
package com.bratarel.loginlib.model.enums;

public enum MemberCredentialKind {
    DeviceSN, Mobile, Email

}
