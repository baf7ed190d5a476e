// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

import com.dalralix.api.IConsole;

import java.io.PrintStream;

/** A console whose streams are made once, by methods that subclasses override; by default the process streams. */
public class NotificationConsoleImpl implements IConsole {
    private PrintStream out;
    private PrintStream err;
    private PrintStream info;
    private int maxMessages;

    /** The platform's notification helper is taken for the subclasses' streams; this one keeps none. */
    public NotificationConsoleImpl(Object notificationUtils) {
    }

    protected PrintStream createOutputStream() {
        return System.out;
    }

    protected PrintStream createErrorStream() {
        return System.err;
    }

    protected PrintStream createWarnStream() {
        return System.err;
    }

    protected PrintStream createInfoclientStream() {
        return System.out;
    }

    protected PrintStream createNotifclientStream() {
        return System.out;
    }

    @Override
    public synchronized PrintStream getOut() {
        if (out == null) {
            out = createOutputStream();
        }
        return out;
    }

    @Override
    public synchronized PrintStream getErr() {
        if (err == null) {
            err = createErrorStream();
        }
        return err;
    }

    @Override
    public synchronized PrintStream getInfo() {
        if (info == null) {
            info = createInfoclientStream();
        }
        return info;
    }

    public void setMaxMessages(int maxNumber) {
        this.maxMessages = maxNumber;
    }
}
