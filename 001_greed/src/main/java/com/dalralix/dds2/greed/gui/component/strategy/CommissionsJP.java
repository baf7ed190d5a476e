package com.dalralix.dds2.greed.gui.component.strategy;

import com.dalralix.api.system.Commissions;

/**
 * The commission tiers of the Japanese white label, whose limits are in JPY.
 */
public class CommissionsJP extends Commissions {

    private static final double[] DEPOSIT_LIMITS = {5e5, 1e6, 2.5e6, 5e6, 2.5e7, 5e7, 1e8, 5e8, 1e9};
    private static final double[] TURNOVER_LIMITS = {5e8, 1e9, 2.5e9, 5e9, 2.5e10, 5e10, 1e11, 2e11, 4e11};

    public CommissionsJP() {
        super(DEPOSIT_LIMITS, DEPOSIT_LIMITS, TURNOVER_LIMITS);
    }
}
