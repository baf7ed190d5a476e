// Stand-in for the login library: a user of the account store, with the remember-me token kept for it.
package com.dalralix.login.service.account;

public class UserBean {
    private final String userName;
    private final String rememberMeToken;

    public UserBean(String userName, String rememberMeToken) {
        this.userName = userName;
        this.rememberMeToken = rememberMeToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getRememberMeToken() {
        return rememberMeToken;
    }

    /** A sign-in without the password is possible with a user name and a token. */
    public boolean isAutoLoginAsRememberMePossible() {
        return userName != null && !userName.isEmpty() && rememberMeToken != null && !rememberMeToken.isEmpty();
    }
}
