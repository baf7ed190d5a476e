package com.dalralix.dds2.greed.util;

/** A disclaimer could not be prepared for showing. */
public class DisclaimerException extends Exception {

    private static final long serialVersionUID = 1L;

    public DisclaimerException(String message, Throwable cause) {
        super(message, cause);
    }
}
