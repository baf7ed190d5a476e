package com.dalralix.dds2.greed.console;

import com.dalralix.api.IConsole;

import java.io.PrintStream;

/**
 * The platform's own console: what is printed to it appears, line by line, in the messages
 * panel, errors with ERROR priority.
 */
public class PlatformConsoleImpl implements IConsole {

    private final PrintStream out = new PrintStream(new PlatformOutputStream("INFO"), true);
    private final PrintStream err = new PrintStream(new PlatformOutputStream("ERROR"), true);

    @Override
    public PrintStream getOut() {
        return out;
    }

    @Override
    public PrintStream getInfo() {
        return out;
    }

    @Override
    public PrintStream getErr() {
        return err;
    }
}
