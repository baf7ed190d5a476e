// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss;

/** A request to the remote strategy server could not be sent. */
public class JssException extends Exception {
    public JssException(String message) {
        super(message);
    }

    public JssException(String message, Throwable cause) {
        super(message, cause);
    }
}
