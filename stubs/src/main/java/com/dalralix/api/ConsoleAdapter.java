// Stand-in for the trading API of the platform (outside code): a console to override in part.
package com.dalralix.api;

import java.io.PrintStream;

/** A console printing to the standard streams; subclasses send them elsewhere. */
public class ConsoleAdapter implements IConsole {
    @Override
    public PrintStream getOut() {
        return System.out;
    }

    @Override
    public PrintStream getInfo() {
        return getOut();
    }

    @Override
    public PrintStream getErr() {
        return System.err;
    }
}
