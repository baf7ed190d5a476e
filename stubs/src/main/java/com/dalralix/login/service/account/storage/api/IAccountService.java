// Stand-in for the login library's account store: the remember-me tokens kept per environment and user.
package com.dalralix.login.service.account.storage.api;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.DeviceIDBean;
import com.dalralix.login.service.account.UserBean;

public interface IAccountService {

    /** Drops the user's remember-me token; true when there was one. */
    boolean deleteRememberMeToken(PlatformEnvironment environment, String loginName);

    /** The user who signed in last in the environment, if a remember-me token is kept for him; else null. */
    UserBean getLastLoggedInUserAsRememberMe(PlatformEnvironment environment);

    /** The id of this device. */
    DeviceIDBean getDeviceIDBean();
}
