/*
 * Sign-in request with three factories, one per sign-in kind: password sign-in with a credential,
 * anonymous sign-in with only the device and application, and session renewal carrying a session
 * id. Each factory builds a fresh Device and reads the application name from the LoginLibrary
 * singleton.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.Device;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.SignInKind;
import com.bratarel.loginlib.util.StringUtils;

/**
 * @desc 会员登录
 */


public class SignIn implements RequestModel {

    public SignInKind kind;
    public Device device;
    public String application;
    public MemberCredential credential;
    public String sessionId;
    private SignIn() {

    }

    private SignIn(SignInKind kind, Device device, MemberCredential credential, String application, String sessionId) {
        this.kind = kind;
        this.device = device;
        this.credential = credential;
        this.application = application;
        this.sessionId = sessionId;
    }

    public static SignIn newInstance(String code, String password) {
        Device device = Device.newInstance();
        MemberCredential credential = new MemberCredential(code, password);
        // The mobile format is checked before email. A code that matches neither check keeps the
        // default kind already set by the MemberCredential constructor.
        if (StringUtils.isMobileNO(code)) {
            credential.kind = MemberCredentialKind.Mobile;
        } else {
            if (StringUtils.checkEmailUserName(code)) {
                credential.kind = MemberCredentialKind.Email;
            }
        }
        return new SignIn(SignInKind.SignIn, device, credential, LoginLibrary.getInstance().sApplication, null);
    }

    public static SignIn newInstance() {
        Device device = Device.newInstance();
        // Anonymous sign-in sends neither a credential nor a session id.
        return new SignIn(SignInKind.AnonymousSignIn, device, null, LoginLibrary.getInstance().sApplication, null);
    }

    public static SignIn newInstance(String sessionId) {
        Device device = Device.newInstance();
        // Renewal identifies the session by its id instead of by a credential.
        return new SignIn(SignInKind.Renew, device, null, LoginLibrary.getInstance().sApplication, sessionId);
    }


    /**
     * True only for password sign-in. It throws NullPointerException if kind is null, which none
     * of the public factories leaves it.
     */
    public boolean isSignIn() {
        return kind.equals(SignInKind.SignIn);
    }
}
