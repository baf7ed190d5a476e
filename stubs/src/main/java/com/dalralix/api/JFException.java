// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public class JFException extends Exception {
    public JFException(String message) {
        super(message);
    }

    public JFException(Throwable cause) {
        super(cause);
    }
}
