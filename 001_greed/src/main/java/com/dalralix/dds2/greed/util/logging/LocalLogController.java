/*
 * Works out an absolute local log directory path, or null if it cannot be resolved. Stand-alone
 * launches query the launcher through a chain of fallbacks; other launches use a system property
 * or the default "logs" folder, placed under the temp directory when running through JNLP. Any
 * exception is logged, not thrown.
 */
package com.dalralix.dds2.greed.util.logging;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.util.ILocalLogController;
import com.dalralix.dds2.greed.util.PlatformLaunchUtil;
import com.dalralix.login.controller.ILoginDialogController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;

import org.apache.log4j.helpers.LogLog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalLogController implements ILocalLogController {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalLogController.class);
    
    private static final String DEFAULT_LOG_FILE_DIRECTORY = "logs";
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    
    @Override
    public String getLocalLogDirectory() {
        String localLogDirectory = null;
        
        try {
            if (PlatformLaunchUtil.isStandAlone()) {
                localLogDirectory = getLogPathFromLauncher();
            } else {
                localLogDirectory = getLogDirectoryName();
            }

            if (localLogDirectory != null) {
                Path path = Paths.get(localLogDirectory);
                File tempFile = path.toFile();
                // Launcher sources may give a log file rather than a folder, e.g.
                // "/x/logs/app.log" becomes "/x/logs".
                if (tempFile.isFile()) {
                    path = path.getParent();
                }
                
                File file = path.toFile();
                localLogDirectory = file.getAbsolutePath();
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        
        return localLogDirectory;
    }
    
    /**
     * Tries three sources in order and returns the first value reached, or null: the login dialog
     * controller, the launcher appender's currentLogFile static field read by reflection, and a
     * second static field read only when the stand-alone version is exactly "1.8".
     */
    private String getLogPathFromLauncher() {
        String path = null;

        ILoginDialogController loginDialogController = null;
        try {
            loginDialogController = GreedContext.getLoginDialogController();
            String localLogDirectory = loginDialogController.getlocalLogDirectory();
            path = localLogDirectory;
            return path;
        } catch (Throwable e) {
            try {
                Class<?> clazz = Class.forName("com.dalralix.launcher.PlatformFileAppender");
                Field field = clazz.getDeclaredField("currentLogFile");
                field.setAccessible(true);
                path = (String) field.get(null);
                return path;
            } catch (Throwable e1) {
                try {
                    // older 1.8 launchers keep the log file path in an obfuscated field
                    String standAloneVersion = loginDialogController.getStandAloneVersion();
                    if (!"1.8".equals(standAloneVersion)) {
                        return path;
                    }
                    
                    Class<?> clazz = Class.forName("com.dalralix.launcher.PlatformFileAppender");
                    Field field = clazz.getDeclaredField("d");
                    field.setAccessible(true);
                    path = (String) field.get(null);
                    return path;
                } catch (Throwable e2) {
                    return path;
                }
            }
        }
    }
    
    /**
     * A usable jnlp.log.directory property wins outright; otherwise the default folder name is
     * returned as is, or prefixed with the temp directory under JNLP.
     */
    private String getLogDirectoryName() {
        String path = null;
        try {
            String logDirectorySystemParam = System.getProperty("jnlp.log.directory");
            if (logDirectorySystemParam != null) {
                logDirectorySystemParam = logDirectorySystemParam.trim();
                if (logDirectorySystemParam.length() > 0 && logDirectoryValid(logDirectorySystemParam)) {
                    return logDirectorySystemParam;
                }
            }
            String logFilesDirectoryParameter = null;
            // The parameter is null at this point, so validation fails and the default "logs" is
            // always used.
            if (!logDirectoryValid(logFilesDirectoryParameter)) {
                logFilesDirectoryParameter = DEFAULT_LOG_FILE_DIRECTORY;
            }

            if (!launchedThroughJNLP()) {
                return logFilesDirectoryParameter;
            }

            String tempDirectory = System.getProperty("java.io.tmpdir");
            // Ensures exactly one separator when joining, e.g. tmpdir "/tmp" becomes "/tmp/logs".
            if (!tempDirectory.endsWith(FILE_SEPARATOR)) {
                tempDirectory += FILE_SEPARATOR;
            }
            StringBuilder sb = new StringBuilder(128);
            sb.append(tempDirectory).append(logFilesDirectoryParameter);
            path = sb.toString();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        
        return path;
    }
    
    /**
     * Returns true only if the JNLP IntegrationService lookup succeeds; any Throwable, including
     * the JNLP classes being absent, counts as not launched through JNLP.
     */
    private boolean launchedThroughJNLP() {
        boolean launchedThroughJNLP = true;
        try {
            IntegrationService service = (IntegrationService) ServiceManager.lookup("javax.jnlp.IntegrationService");
        } catch (Throwable e) {
            launchedThroughJNLP = false;
        }
        
        return launchedThroughJNLP;
    }
    
    private boolean logDirectoryValid(String logFilesDirectoryParameter) {
        if (logFilesDirectoryParameter == null) {
            return false;
        }
        File directory = new File(logFilesDirectoryParameter);

        try {
            // Called only to surface an IOException for a path that cannot be resolved; the result
            // is discarded.
            directory.getCanonicalPath();
        } catch (IOException e) {
            LOGGER.error("Log directory=\"" + logFilesDirectoryParameter + "\". " + e.getMessage(), e);
            return false;
        }

        // A path that does not exist yet is accepted; only an existing non-directory is rejected.
        if (directory.exists() && !directory.isDirectory()) {
            LogLog.error("The Directory parameter is not a directory");
            return false;
        }
        return true;
    }
}
