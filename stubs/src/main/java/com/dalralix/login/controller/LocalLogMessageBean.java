// Stand-in for the login library's local log message: one log event, or the end marker that stops the reader.
package com.dalralix.login.controller;

import org.apache.log4j.Level;
import org.apache.log4j.spi.ThrowableInformation;

public class LocalLogMessageBean {

    public enum LocalLogMessageBeanType {
        MESSAGE,
        END_MARKER
    }

    private final LocalLogMessageBeanType localLogMessageBeanType;
    private final Level level;
    private final String loggerName;
    private final String renderedMessage;
    private final String[] throwableStrRep;
    private final ThrowableInformation throwableInformation;

    public LocalLogMessageBean(LocalLogMessageBeanType type) {
        this(type, null, null, null, null, null);
    }

    public LocalLogMessageBean(Level level, String loggerName, String renderedMessage, String[] throwableStrRep,
        ThrowableInformation throwableInformation) {
        this(LocalLogMessageBeanType.MESSAGE, level, loggerName, renderedMessage, throwableStrRep, throwableInformation);
    }

    private LocalLogMessageBean(LocalLogMessageBeanType type, Level level, String loggerName, String renderedMessage,
        String[] throwableStrRep, ThrowableInformation throwableInformation) {
        this.localLogMessageBeanType = type;
        this.level = level;
        this.loggerName = loggerName;
        this.renderedMessage = renderedMessage;
        this.throwableStrRep = throwableStrRep;
        this.throwableInformation = throwableInformation;
    }

    public LocalLogMessageBeanType getLocalLogMessageBeanType() {
        return localLogMessageBeanType;
    }

    public Level getLevel() {
        return level;
    }

    public String getLoggerName() {
        return loggerName;
    }

    public String getRenderedMessage() {
        return renderedMessage;
    }

    public String[] getThrowableStrRep() {
        return throwableStrRep;
    }

    public ThrowableInformation getThrowableInformation() {
        return throwableInformation;
    }
}
