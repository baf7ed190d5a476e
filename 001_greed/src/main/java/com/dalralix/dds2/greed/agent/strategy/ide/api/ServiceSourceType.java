package com.dalralix.dds2.greed.agent.strategy.ide.api;

/**
 * Kind of a user source file that the platform edits, compiles and runs.
 */
public enum ServiceSourceType {
    STRATEGY,
    INDICATOR,
    PLUGIN
}
