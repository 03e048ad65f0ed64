/*
 * Registration request that one factory assembles from the account code, password and verification
 * code, with the application name and device details taken from library state.
 */
package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.Device;
import com.bratarel.loginlib.model.Profile;

/**
 * @desc 会员注册
 */

public class Register implements RequestModel {
    public Device device;
    public String application;
    public MemberCredential credential;
    public Profile profile;
    public String veriCode;


    public static Register newInstance(String code, String password, String veriCode) {
        // The factory never sets the profile field, so it stays null.
        Register register = new Register();

        register.application =  LoginLibrary.getInstance().sApplication;

        // The credential kind comes from the library default, not from the format of the code.
        register.credential = new MemberCredential(code, password);

        register.device = Device.newInstance();
        register.veriCode = veriCode;

        return register;
    }

}
