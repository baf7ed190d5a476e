// Stand-in for the login library: the id of this device, sent with a remember-me sign-in.
package com.dalralix.login.service.account;

public class DeviceIDBean {
    private final String deviceId;

    public DeviceIDBean(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
