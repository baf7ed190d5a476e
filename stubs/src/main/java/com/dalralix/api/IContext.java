// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface IContext {
    IEngine getEngine();
    IHistory getHistory();
    IConsole getConsole();
    IAccount getAccount();
    Set<Instrument> getSubscribedInstruments();
    void setSubscribedInstruments(Set<Instrument> instruments, boolean lock);
    <T> Future<T> executeTask(Callable<T> task);
}
