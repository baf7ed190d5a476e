package com.dalralix.dds2.greed.agent.strategy.tester;

import com.dalralix.api.IOrder;
import com.dalralix.api.Instrument;

import java.util.List;

/**
 * The outcome of a historical test: what was tested, the account before and after, the orders and
 * what the strategy printed.
 */
public interface ITesterReport {

    String getStrategyName();

    Instrument getInstrument();

    long getFrom();

    long getTo();

    double getInitialDeposit();

    double getFinishDeposit();

    List<IOrder> getAllOrders();

    List<String> getEventLog();
}
