package com.dalralix.dds2.greed.util;

import com.dalralix.login.service.account.DeviceIDBean;

/**
 * What decides a remember-me auto login: the dialog's flags, the remembered user and token, and
 * the device.
 */
public class PlatformRememberMeAuthBean {

    private boolean autoLoginIgnore;
    private boolean autoLoginFlag;
    private String autoLoginUserName;
    private String rememberMeToken;
    private DeviceIDBean deviceIDBean;

    public void setAutoLoginIgnore(boolean autoLoginIgnore) {
        this.autoLoginIgnore = autoLoginIgnore;
    }

    public void setAutoLoginFlag(boolean autoLoginFlag) {
        this.autoLoginFlag = autoLoginFlag;
    }

    public void setAutoLoginUserName(String autoLoginUserName) {
        this.autoLoginUserName = autoLoginUserName;
    }

    public void setRememberMeToken(String rememberMeToken) {
        this.rememberMeToken = rememberMeToken;
    }

    public void setDeviceIDBean(DeviceIDBean deviceIDBean) {
        this.deviceIDBean = deviceIDBean;
    }

    /** Auto login is asked for and not ignored, and a user with a token is remembered on a known device. */
    public boolean authByRememberMeTokenIsPossible() {
        return autoLoginFlag && !autoLoginIgnore && !ObjectUtils.isNullOrEmpty(autoLoginUserName)
                && !ObjectUtils.isNullOrEmpty(rememberMeToken) && deviceIDBean != null;
    }
}
