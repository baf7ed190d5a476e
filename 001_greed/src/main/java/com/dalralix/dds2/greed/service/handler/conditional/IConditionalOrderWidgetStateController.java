/*
 * Contract for registering ConditionalOrderWidgetStateListener instances, broadcasting the three
 * widget-state commands to them, and clearing the registrations.
 */
package com.dalralix.dds2.greed.service.handler.conditional;

public interface IConditionalOrderWidgetStateController {
    void addListener(ConditionalOrderWidgetStateListener widget);

    void removeListener(ConditionalOrderWidgetStateListener widget);

    void setStopOrdersVisible(boolean b);

    void clearEverything();

    void setDefaultStopConditionLabels();

    void clear();
}
