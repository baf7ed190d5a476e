// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.system;

import stubs.SimClient;

public class ClientFactory {
    /** A client of the simulated trading server in this JVM. */
    public IClient getDefaultInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return new SimClient();
    }
}
