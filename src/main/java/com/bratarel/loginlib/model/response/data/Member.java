/*
 * Member record as returned in sign-in responses. It links a profile and a device with the
 * application name, IP address, verified and deleted flags, and timestamps.
 */
package com.bratarel.loginlib.model.response.data;

import com.bratarel.loginlib.model.Device;
import com.bratarel.loginlib.model.Profile;

import org.joda.time.DateTime;

public class Member {

    public long id;
    public long deviceDetailId;
    public Device device;
    public Profile profile;
    public String application;
    public String ip;
    public boolean isVerified;
    public boolean isDeleted;

    public DateTime createdAt;
    public DateTime lastModifiedAt;
}
