/*
 * Receives the widget-state commands that the conditional-order controller broadcasts.
 */
package com.dalralix.dds2.greed.service.handler.conditional;

public interface ConditionalOrderWidgetStateListener {
    void setStopOrdersVisible(boolean b);

    void clearEverything();

    void setDefaultStopConditionLabels();
}
