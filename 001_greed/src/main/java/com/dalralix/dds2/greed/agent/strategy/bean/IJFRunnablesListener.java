package com.dalralix.dds2.greed.agent.strategy.bean;

/**
 * Told by the runner when a strategy starts or stops.
 */
public interface IJFRunnablesListener {

    void onStrategyStart(long processId, StrategyNewBean bean);

    void onStrategyStop(long processId, StrategyNewBean bean);
}
