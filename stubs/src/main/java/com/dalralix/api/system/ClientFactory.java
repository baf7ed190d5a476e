// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.system;

public class ClientFactory {
    public IClient getDefaultInstance() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        throw new InstantiationException("The trading server stand-in is not part of the build yet");
    }
}
