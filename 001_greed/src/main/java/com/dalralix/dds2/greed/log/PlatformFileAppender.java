/*
 * Log4j file appender that chooses its own timestamped file name under the directory reported by a
 * local log controller, trims older log files there, and copies every appended event into a shared
 * message queue. activateOptions drives the setup: it resolves the directory, prunes by creation
 * time, builds the new file path, records it in the static currentLogFile, and only then lets
 * FileAppender open the file. Names given through setFile are refused, so activateOptions decides
 * the file every time. maxBackupIndex must be set before activation to affect pruning.
 */
package com.dalralix.dds2.greed.log;

import com.dalralix.dds2.greed.util.ILocalLogController;
import com.dalralix.dds2.greed.util.logging.LocalLogControllerFactory;
import com.dalralix.login.controller.LocalLogMessageQueue;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

@SuppressWarnings("nls")
public class PlatformFileAppender extends FileAppender {

    private static final String DEFAULT_LOG_FILE_DIRECTORY = "logs";
    private static final String LOG_FILE_NAME_PREFIX = "LOG_";
    /**
     * Timestamp parts are separated by dots, so the generated name holds no colon characters.
     */
    private static final String LOG_FILE_NAME_PATTERN = "yyyy-MM-dd HH.mm.ss";
    private static final String LOG_FILE_EXTENSION = ".log";
    private static String fileSeparator = System.getProperty("file.separator");
    private String logFilesDirectoryParameter = null;
    /**
     * Number of matching log files left in place by pruning. The setter clamps it to at least 0.
     */
    private int maxBackupIndex = 5;
    private Boolean jnlp_logdb = null;
    /**
     * Static, so it is shared by all instances and the last activation wins. It stays null until a
     * canonical path has been resolved.
     */
    private static String currentLogFile;

    private StringBuilder messageBuffer = null;
    private StringBuilder bufferForMessageHash = null;

    /*Methods*/

    @Override
    public void activateOptions() {

        String fileName = null;
        try {
            String logFileDirectory = getLogDirectoryName();
            try {
                // A pruning failure is only logged, so a new file name is still built.
                deleteOldLogFiles(logFileDirectory);
            } catch (Exception e) {
                LogLog.error(e.getMessage(), e);
            }

            fileName = getLogFileName(logFileDirectory);
        } catch (Exception e) {
            // Fallback when the directory lookup or naming throws. The relative name resolves
            // against the working directory.
            fileName = "platform.log";
            LogLog.error(e.getMessage(), e);
        }

        // Assigned to the inherited field directly because setFile is overridden to reject every
        // name.
        this.fileName = fileName;

        setCurrentLogFile(fileName);

        // Must come after fileName is set, since FileAppender opens the file during its own
        // activation.
        super.activateOptions();
    }

    private void setCurrentLogFile(String platformLogFilePath) {
        File f = new File(platformLogFilePath);

        try {
            String canonicalPath = f.getCanonicalPath();
            // If canonicalization throws, the previous value is kept.
            currentLogFile = canonicalPath;
        } catch (Throwable e) {
            LogLog.error(e.getMessage(), e);
        }
    }

    @Override
    public void setFile(String file) {
        // The call is only logged and changes nothing.
        LogLog.error("The file '" + file + "' name cannot be set, file names are generated automatically.");
    }

    private String getLogFileName(String logFileDirectory) {
        String logFilePath = logFileDirectory;

        // Example with separator "/": "logs" becomes "logs/" before the name is appended, while
        // "logs/" is left as it is.
        if (!logFilePath.endsWith(fileSeparator)) {
            logFilePath = logFilePath + fileSeparator;
        }

        logFilePath = logFilePath + getLogFileName();

        return logFilePath;
    }

    private boolean logDirectoryValid(String logFilesDirectoryParameter) {
        // A null path is invalid. A path that does not exist yet counts as valid, because only an
        // existing non-directory is rejected.
        if (logFilesDirectoryParameter == null) {
            return false;
        }

        File directory = new File(logFilesDirectoryParameter);
        try {
            directory.getCanonicalPath();
        } catch (IOException e) {
            LogLog.error("Log directory=\"" + logFilesDirectoryParameter + "\". " + e.getMessage(), e);
            return false;
        }

        if (directory.exists() && !directory.isDirectory()) {
            LogLog.error("The Directory parameter is not a directory");
            return false;
        }
        return true;
    }

    /**
     * The log file directory name.
     *
     * @return The log file directory name.
     */
    private String getLogDirectoryName() {
        ILocalLogController localLogController = LocalLogControllerFactory.createLocalLogController();
        String localLogDirectory = localLogController.getLocalLogDirectory();
        
        return localLogDirectory;
    }

    /**
     * Checks if the application is launched through JNLP.
     *
     * @return True if the application is launched through JNLP and False otherwise.
     */
    private boolean launchedThroughJNLP() {
        // let's assume that the application has been launched through JNLP.
        boolean launchedThroughJNLP = true;

        // Any exception from the lookup, including a missing service, counts as not launched
        // through JNLP.
        try {
            // check whether the "javax.jnlp.IntegrationService" service exists.
            IntegrationService service = (IntegrationService) ServiceManager.lookup("javax.jnlp.IntegrationService");
        } catch (Exception e) {
            launchedThroughJNLP = false;
        }

        return launchedThroughJNLP;
    }

    /**
     * Deletes the old log files.
     *
     */
    private void deleteOldLogFiles(String logFileDirectory) {
        File logFilesDirectory = new File(logFileDirectory);

        File[] logFiles = null;
        try {
            logFiles = logFilesDirectory.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Matches in any case and anywhere in the name, so "A.LOG" and "a.log.old"
                    // both pass.
                    name = name.toLowerCase();
                    return name.contains(LOG_FILE_EXTENSION);
                }
            });
        } catch (Exception e) {
            LogLog.error(e.getMessage(), e);
        }

        // listFiles gives null when the path is not a readable directory. Example: with
        // maxBackupIndex 5 and exactly 5 matches, nothing is deleted.
        if (logFiles == null || logFiles.length <= maxBackupIndex) {
            return;
        }

        List<LogFileDetails> logFilesDetails = new ArrayList<LogFileDetails>();
        LogFileDetails logFileDetail;
        for (File logFile : logFiles) {
            logFileDetail = new LogFileDetails(logFile);

            // Files whose attributes cannot be read are neither sorted nor deleted.
            if (logFileDetail.isValid()) {
                logFilesDetails.add(logFileDetail);
            }
        }

        if (logFilesDetails.size() > 1) {
            // Ascending creation time, oldest first, which the list-based deleteOldLogFiles relies
            // on.
            Collections.sort(logFilesDetails, new Comparator<LogFileDetails>() {

                @Override
                public int compare(LogFileDetails o1, LogFileDetails o2) {
                    if (o1.getCreationTime() > o2.getCreationTime()) {
                        return 1;
                    } else if (o1.getCreationTime() < o2.getCreationTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        // The file for this activation does not exist yet, so after pruning, up to maxBackupIndex
        // old files sit beside the new one.
        deleteOldLogFiles(logFilesDetails);
    }

    private String getLogFileName() {
        //Create a new logFileName
        final DateFormat dateFormat = new SimpleDateFormat(LOG_FILE_NAME_PATTERN);
        String fileName = LOG_FILE_NAME_PREFIX + dateFormat.format(new Date()) + LOG_FILE_EXTENSION;

        return fileName;
    }

    /**
     * Deletes the oldest log files, keeping the last maxBackupIndex ones.
     *
     * @param logFilesDetails The log files sorted by creation time, oldest first.
     */
    private void deleteOldLogFiles(List<LogFileDetails> logFilesDetails) {
        // Example: 8 valid files with maxBackupIndex 5 gives i = 0..2, so the three oldest are
        // deleted. If there are 5 or fewer, the loop does not run.
        for (int i = 0; i < logFilesDetails.size() - maxBackupIndex; i++) {
            try {
                LogFileDetails logFile = logFilesDetails.get(i);

                File file = logFile.getFile();

                if (file.exists()) {
                    // The delete result is ignored, and a throw on one file is logged without
                    // stopping the rest.
                    file.delete();
                }

            } catch (Throwable e) {
                LogLog.error(e.getMessage(), e);
            }
        }
    }

    public int getMaxBackupIndex() {
        return maxBackupIndex;
    }

    public void setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
        // Example: -3 becomes 0, which makes pruning delete every valid matching file.
        if (this.maxBackupIndex < 0) {
            this.maxBackupIndex = 0;
        }
    }

    public void setDirectory(String directory) {
        logFilesDirectoryParameter = directory;
    }

    /**
     * Records a file's creation time once, at construction, for sorting.
     */
    private class LogFileDetails {

        private File file;
        private long creationTime;
        private boolean valid = true;

        public LogFileDetails(File file) {
            this.file = file;
            try {
                Path path = Paths.get(file.getAbsolutePath());
                BasicFileAttributes view = Files.getFileAttributeView(path, BasicFileAttributeView.class).readAttributes();
                creationTime = view.creationTime().toMillis();
            } catch (Throwable e) {
                // Any failure to read attributes marks the entry invalid instead of propagating.
                valid = false;
            }
        }

        public long getCreationTime() {
            return creationTime;
        }

        public File getFile() {
            return file;
        }

        public boolean isValid() {
            return valid;
        }
    }

    @Override
    protected void subAppend(LoggingEvent event) {
        // The event is written to the file first, so a queue failure below never affects the file
        // output.
        super.subAppend(event);

        try {
            Level level = event.getLevel();
            String loggerName = event.getLoggerName();
            String renderedMessage = event.getRenderedMessage();
            String[] throwableStrRep = event.getThrowableStrRep();
            ThrowableInformation throwableInformation = event.getThrowableInformation();

            LocalLogMessageQueue localLogMessageQueue = LocalLogMessageQueue.getInstance();
            // Passes the level, logger name, rendered message and both throwable forms to the
            // singleton queue.
            localLogMessageQueue.put(level, loggerName, renderedMessage, throwableStrRep, throwableInformation);
        } catch (Throwable e) {
            LogLog.error("Cannot put the local log message into the messages queue.");
            LogLog.error(e.getMessage(), e);
        }
    }


    /*Accessors*/
    public static String getCurrentlogFile() {
        // Returns null before any activation has resolved a canonical path.
        return currentLogFile;
    }

}
