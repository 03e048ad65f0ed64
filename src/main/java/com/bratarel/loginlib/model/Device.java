/*
 * Request model that describes the current device. Its factory fills in the unique identifier, a
 * fixed mobile kind, the distribution channel and the app version name, all using the application
 * context from the LoginLibrary singleton.
 */
package com.bratarel.loginlib.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.enums.DeviceKind;
import com.bratarel.loginlib.model.request.RequestModel;
import com.bratarel.loginlib.util.ChannelUtil;
import com.bratarel.loginlib.util.DeviceUtil;

/**
 * 设备
 */
public class Device implements RequestModel {

    /**
     * Private, so the only way to get an instance is through newInstance.
     */
    private Device() {

    }

    public static Device newInstance() {
        Context context = LoginLibrary.getInstance().getApplicationContext();
        Device device = new Device();
        device.sn = DeviceUtil.getUniqueId();
        device.kind = DeviceKind.Mobile;
        device.channel = ChannelUtil.getChannel(context);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            device.appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return device;
    }


    public String sn;
    public DeviceKind kind;
    public String appVersion;
    public String channel;

}
