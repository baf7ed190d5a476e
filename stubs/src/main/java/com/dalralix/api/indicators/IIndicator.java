// Stand-in for the trading API of the platform (outside code): an indicator, as far as the platform asks it.
package com.dalralix.api.indicators;

public interface IIndicator {
    IndicatorInfo getIndicatorInfo();
}
