package com.dalralix.dds2.greed.agent.strategy.bean;

/**
 * Run state of a strategy or plugin.
 */
public enum JFRunnableStatus {
    STARTING,
    RUNNING,
    STOPPED
}
