// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.drawings;

/** Makes chart objects for a chart; add them with IChart.add. */
public interface IChartObjectFactory {
    IEntryOrderChartObject createEntryOrderLine(String key, double price);
    IOrderLineChartObject createStopLossLine(String key, double price);
    IOrderLineChartObject createTakeProfitLine(String key, double price);
}
