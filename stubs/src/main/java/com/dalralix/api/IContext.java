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

    /** Indicators computed from this context's history. */
    default IIndicators getIndicators() {
        return new com.dalralix.api.impl.HistoryIndicators(getHistory());
    }

    /** The platform's window for the strategy; it offers no panels here. */
    default IUserInterface getUserInterface() {
        return new IUserInterface() {
        };
    }
}
