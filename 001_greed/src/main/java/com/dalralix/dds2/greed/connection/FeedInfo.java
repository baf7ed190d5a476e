/*
 * Stores a feed commission for IFeedInfo readers and logs when it first becomes non-null.
 */
package com.dalralix.dds2.greed.connection;

import com.dalralix.charts.data.datacache.IFeedInfo;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeedInfo implements IFeedInfo {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeedInfo.class);
    /**
     * Null until set; volatile, so readers on other threads see the latest value set.
     */
    private volatile BigDecimal feedCommission;

    @Override
    public BigDecimal getFeedCommission() {
        return feedCommission;
    }

    public void setFeedCommission(BigDecimal feedCommission) {
        // Logs only on a change from null to non-null; replacing one value with another logs
        // nothing.
        if (this.feedCommission == null && feedCommission != null) {
            LOGGER.debug("Setting feed commission to " + feedCommission.toPlainString());
        }
        this.feedCommission = feedCommission;
    }
}
