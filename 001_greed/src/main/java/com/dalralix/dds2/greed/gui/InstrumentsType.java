package com.dalralix.dds2.greed.gui;

import com.dalralix.api.Instrument;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The families of instruments that differ in amount units and default slippage.
 */
public enum InstrumentsType {
    FX_CCY(ForexUnits.MILLIONS, 5.0),
    XAU(GoldUnits.OUNCES, 5.0),
    XAG(SilverUnits.OUNCES, 5.0),
    CFD(CfdUnits.CONTRACTS, 5.0),
    CRYPTO(CryptoUnits.COINS, 10.0);

    private static final Set<String> CRYPTO_CURRENCIES = new HashSet<>(Arrays.asList("BTC", "ETH", "LTC", "XRP", "BCH"));

    private final IAmountUnits defaultAmountUnits;
    private final double defaultSlippage;

    InstrumentsType(IAmountUnits defaultAmountUnits, double defaultSlippage) {
        this.defaultAmountUnits = defaultAmountUnits;
        this.defaultSlippage = defaultSlippage;
    }

    /** The unit amounts are entered in until the user picks another. */
    public IAmountUnits getDefaultAmountUnits() {
        return defaultAmountUnits;
    }

    /** In pips. */
    public double getDefaultSlippage() {
        return defaultSlippage;
    }

    public static InstrumentsType getType(Instrument instrument) {
        return instrument == null ? FX_CCY : getType(instrument.getName());
    }

    /** By the instrument's name, such as "EUR/USD", "XAU/USD" or "BRENT.CMD/USD". */
    public static InstrumentsType getType(String instrumentName) {
        if (instrumentName == null) {
            return FX_CCY;
        }
        String primary = instrumentName.split("/")[0];
        if ("XAU".equals(primary)) {
            return XAU;
        }
        if ("XAG".equals(primary)) {
            return XAG;
        }
        if (CRYPTO_CURRENCIES.contains(primary)) {
            return CRYPTO;
        }
        return primary.length() == 3 ? FX_CCY : CFD;
    }
}
