package com.dalralix.dds2.greed.service;

import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;

import java.util.Properties;

/**
 * The platform's services that the start and the server's answers set: the platform properties of
 * the account and the remote log.
 */
public final class PlatformServiceProvider {

    private static final PlatformServiceProvider INSTANCE = new PlatformServiceProvider();

    private volatile Properties platformProperties = new Properties();
    private volatile IRemoteLog remoteLog;
    private final PlatformDisclaimerController disclaimerController = new PlatformDisclaimerController();
    private volatile IDisclaimerDialogProvider disclaimerDialogProvider;

    private PlatformServiceProvider() {
    }

    public static PlatformServiceProvider getInstance() {
        return INSTANCE;
    }

    public Properties getPlatformProperties() {
        return platformProperties;
    }

    public void setPlatformProperties(Properties platformProperties) {
        this.platformProperties = platformProperties == null ? new Properties() : platformProperties;
    }

    /** Null until the start has created the remote log. */
    public IRemoteLog getRemoteLog() {
        return remoteLog;
    }

    public void setRemoteLog(IRemoteLog remoteLog) {
        this.remoteLog = remoteLog;
    }

    public PlatformDisclaimerController getDisclaimerController() {
        return disclaimerController;
    }

    /** Null until the first disclaimer update has registered one. */
    public IDisclaimerDialogProvider getDisclaimerDialogProvider() {
        return disclaimerDialogProvider;
    }

    public void setDisclaimerDialogProvider(IDisclaimerDialogProvider disclaimerDialogProvider) {
        this.disclaimerDialogProvider = disclaimerDialogProvider;
    }
}
