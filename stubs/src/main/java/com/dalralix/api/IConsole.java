// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.io.PrintStream;

public interface IConsole {
    PrintStream getOut();
    PrintStream getInfo();

    /** Error stream of the console; plugins print their failures to it. */
    default PrintStream getErr() {
        return System.err;
    }
}
