// Stand-in for the trading API's commission tiers of the historical tester: deposit, equity and turnover limits, each the start of a tier with its commission per million traded; the tester reads only the limits, so every tier's commission is 0 (the simulated server charges its own, 35 USD a million, in TradingServer).
package com.dalralix.api.system;

import java.util.LinkedHashMap;
import java.util.Map;

public class Commissions {
    private static final double[] DEPOSIT_LIMITS = {5_000, 10_000, 25_000, 50_000, 250_000, 500_000, 1e6, 5e6, 1e7};
    private static final double[] TURNOVER_LIMITS = {5e6, 1e7, 2.5e7, 5e7, 2.5e8, 5e8, 1e9, 2e9, 4e9};

    private final Map<Double, Double> depositLimits;
    private final Map<Double, Double> equityLimits;
    private final Map<Double, Double> turnoverLimits;

    /** The tester reads only the limits, so a guaranteed deposit changes no tier. */
    public Commissions(boolean guaranteeDeposit) {
        this(DEPOSIT_LIMITS, DEPOSIT_LIMITS, TURNOVER_LIMITS);
    }

    /** The tiers start at the given limits, in ascending order. */
    protected Commissions(double[] depositLimits, double[] equityLimits, double[] turnoverLimits) {
        this.depositLimits = tiers(depositLimits);
        this.equityLimits = tiers(equityLimits);
        this.turnoverLimits = tiers(turnoverLimits);
    }

    private static Map<Double, Double> tiers(double[] limits) {
        Map<Double, Double> tiers = new LinkedHashMap<>();
        for (double limit : limits) {
            tiers.put(limit, 0d);
        }
        return tiers;
    }

    public Map<Double, Double> getDepositLimits() {
        return depositLimits;
    }

    public Map<Double, Double> getEquityLimits() {
        return equityLimits;
    }

    public Map<Double, Double> getTurnoverLimits() {
        return turnoverLimits;
    }
}
