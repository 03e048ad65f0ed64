/*
 * Exposes one public UserInfo field, which stays null until a sender assigns it.
 */
package com.renladex.bike.event;

import com.renladex.bike.model.response.UserInfo;

public class UserInfoUpdatedEvent {

    public UserInfo userInfo;
}
