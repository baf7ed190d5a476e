// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

/** A strategy bought in the store that runs on the strategy server; nothing is compiled locally. */
public class JStoreRemoteStrategyWrapper extends StrategyWrapper {
    @Override
    public boolean isRemote() {
        return true;
    }
}
