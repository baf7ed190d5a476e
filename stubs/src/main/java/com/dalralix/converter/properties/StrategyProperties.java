// Stand-in for the MQL converter library (outside code): the members that the platform calls.
package com.dalralix.converter.properties;

/** The input parameters of an expert advisor (strategy), read from its MQL source. */
public class StrategyProperties extends ConnectorProperties {
    public StrategyProperties(StringBuilder sourceCode) {
        super(sourceCode);
    }
}
