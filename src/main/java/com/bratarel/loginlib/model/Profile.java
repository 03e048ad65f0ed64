/*
 * Plain request-model holder for a member's profile fields with no behavior; the same type is also
 * embedded in the members that sign-in responses carry.
 */
package com.bratarel.loginlib.model;

import com.bratarel.loginlib.model.enums.Gender;
import com.bratarel.loginlib.model.enums.Horoscope;
import com.bratarel.loginlib.model.request.RequestModel;

import org.joda.time.DateTime;

public class Profile implements RequestModel {

    public long memberId;
    public String name;
    public String nickname;
    public String mobile;
    public String email;
    public Gender gender;
    public Horoscope horoscope;
    /**
     * Birthday is a plain string, unlike the timestamp fields, which use Joda DateTime.
     */
    public String birthday;
    public String portrait;
    public String backgroundImageUrl;
    public String identityCard;
    public DateTime realNameRegisteredAt;
    public DateTime createdAt;
    public DateTime lastModifiedAt;

}
