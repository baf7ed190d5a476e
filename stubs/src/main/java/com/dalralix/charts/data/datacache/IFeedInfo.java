// Stand-in for the charts library's feed information (outside code): the feed commission.
package com.dalralix.charts.data.datacache;

import java.math.BigDecimal;

public interface IFeedInfo {
    BigDecimal getFeedCommission();
}
