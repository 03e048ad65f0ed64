/*
 * Request for an ad group by code, either one of the three group constants or any other string,
 * stamped with application, channel, platform and version.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class AdGroup implements RequestModel {

    public static final String AD_GROUP_COUPON_RELATED_MESSAGE = "CouponRelatedMessageGroup";
    public static final String AD_GROUP_DEPOSIT_RECHARGE = "DepositRechargeGroup";
    public static final String AD_GROUP_BIKE_ADVERT = "BikeAdvertGroup";

    public static AdGroup newInstance(String code) {
        AdGroup model = new AdGroup();
        model.code = code;
        return model;
    }

    public String code;
    /**
     * The application and channel values are read from LoginLibrary and MainApplication when each
     * instance is built, not when the request is sent.
     */
    public String application = LoginLibrary.getInstance().sApplication;
    public String channel = MainApplication.getAppChannel();
    public String platform = "android";
    /**
     * The version is a fixed string, not read from the installed package.
     */
    public String version = "1.5.1";
}
