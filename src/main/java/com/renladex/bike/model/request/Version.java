/*
 * Builds a request model whose constructor fills the application name from the login library
 * singleton, the channel from MainApplication, and a fixed platform string and version string.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class Version implements RequestModel {

    public String application;
    public String channel;
    public String platform;
    public String version;

    public Version() {
        this.application = LoginLibrary.getInstance().sApplication;
        this.channel = MainApplication.getAppChannel();
        this.platform = "android";
        this.version = "1.5.1";
    }
}
