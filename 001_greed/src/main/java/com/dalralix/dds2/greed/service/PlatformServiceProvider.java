package com.dalralix.dds2.greed.service;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.disclaimer.DisclaimerCheckerImpl;
import com.dalralix.dds2.greed.remotelog.IRemoteLog;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;

import java.util.Properties;

import org.slf4j.LoggerFactory;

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
    private volatile DisclaimerCheckerImpl disclaimerChecker;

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

    /**
     * Asks the authorisation server for the platform properties of the session again: they
     * replace the held ones and are added to the properties of GreedContext. A failure is logged
     * and leaves both as they were.
     */
    public void updatePlatformProperties() {
        try {
            Properties properties = GreedContext.AUTHORIZATION_CLIENT.getAllProperties(
                (String) CommonContext.getConfig(CommonContext.ACCOUNT_NAME), (String) CommonContext.getConfig(CommonContext.TICKET),
                (String) CommonContext.getConfig(CommonContext.SESSION_ID));
            setPlatformProperties(properties);
            Properties greedProperties = GreedContext.getGreedProperties();
            greedProperties.putAll(properties);
            GreedContext.put(CommonContext.PROPERTIES, greedProperties);
        } catch (Exception e) {
            LoggerFactory.getLogger(PlatformServiceProvider.class).error("Cannot update the platform properties: " + e.getMessage(), e);
        }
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

    /** Null until the first disclaimer update has registered one. */
    public DisclaimerCheckerImpl getDisclaimerChecker() {
        return disclaimerChecker;
    }

    public void setDisclaimerChecker(DisclaimerCheckerImpl disclaimerChecker) {
        this.disclaimerChecker = disclaimerChecker;
    }

    /** Platform property "reduced.exposure": the account trades some instruments with reduced exposure. */
    public boolean isReducedExposure() {
        return Boolean.parseBoolean(platformProperties.getProperty("reduced.exposure"));
    }

    /** Platform property "show.primary.insider.disclaimer": the account is asked the primary-insider question. */
    public boolean isShowPrimaryInsiderDisclaimer() {
        return Boolean.parseBoolean(platformProperties.getProperty("show.primary.insider.disclaimer"));
    }
}
