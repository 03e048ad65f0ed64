/*
 * Request for ads at one position, carrying the same application, channel, platform and version
 * fields as AdGroup, filled in when the object is built.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class Ads implements RequestModel {

    public static Ads newInstance(String position) {
        Ads model = new Ads();
        model.position = position;
        return model;
    }

    public String position;
    public String application = LoginLibrary.getInstance().sApplication;
    public String channel = MainApplication.getAppChannel();
    public String platform = "android";
    public String version = "1.5.1";
}
