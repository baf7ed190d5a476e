package com.dalralix.dds2.greed.remotelog;

/**
 * The group that the server files a stack trace under: the name of the exception's base class.
 */
public class RemoteLogExceptionGroupBean {

    private final String exceptionGroupName;

    public RemoteLogExceptionGroupBean(String exceptionGroupName) {
        this.exceptionGroupName = exceptionGroupName;
    }

    public String getExceptionGroupName() {
        return exceptionGroupName;
    }

    public boolean isEmpty() {
        return exceptionGroupName == null || exceptionGroupName.trim().isEmpty();
    }
}
