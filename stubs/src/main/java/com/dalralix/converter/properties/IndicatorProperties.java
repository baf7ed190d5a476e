// Stand-in for the MQL converter library (outside code): the members that the platform calls.
package com.dalralix.converter.properties;

/** The input parameters of a custom indicator, read from its MQL source. */
public class IndicatorProperties extends ConnectorProperties {
    public IndicatorProperties(StringBuilder sourceCode) {
        super(sourceCode);
    }
}
