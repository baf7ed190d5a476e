// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api;

public interface IStrategy extends IJFRunnable {
    void onStart(IContext context) throws JFException;
    void onTick(Instrument instrument, ITick tick) throws JFException;
    void onBar(Instrument instrument, Period period, IBar askBar, IBar bidBar) throws JFException;
    void onMessage(IMessage message) throws JFException;
    void onAccount(IAccount account) throws JFException;
    void onStop() throws JFException;
}
