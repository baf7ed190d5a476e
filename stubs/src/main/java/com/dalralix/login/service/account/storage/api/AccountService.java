// Stand-in for the login library's account store: remember-me tokens kept in memory for the session.
package com.dalralix.login.service.account.storage.api;

import com.dalralix.login.controller.PlatformEnvironment;
import com.dalralix.login.service.account.DeviceIDBean;
import com.dalralix.login.service.account.UserBean;

import java.net.InetAddress;
import java.net.UnknownHostException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountService implements IAccountService {

    private final Map<String, String> rememberMeTokens = new ConcurrentHashMap<>();

    public boolean deleteRememberMeToken(PlatformEnvironment environment, String loginName) {
        return rememberMeTokens.remove(environment + "/" + loginName) != null;
    }

    /** The sign-in form keeps no remember-me tokens, so only a token kept earlier in this run is found. */
    public UserBean getLastLoggedInUserAsRememberMe(PlatformEnvironment environment) {
        String prefix = environment + "/";
        for (Map.Entry<String, String> entry : rememberMeTokens.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                return new UserBean(entry.getKey().substring(prefix.length()), entry.getValue());
            }
        }
        return null;
    }

    /** The id of this machine: its user and host name. */
    public DeviceIDBean getDeviceIDBean() {
        String host;
        try {
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            host = "localhost";
        }
        return new DeviceIDBean(System.getProperty("user.name") + "@" + host);
    }
}
