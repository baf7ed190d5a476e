package com.dalralix.dds2.greed.util;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.api.instrument.IInstrumentGroup;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds3.transport.msg.api.InstrumentSubscriptionResult;

/**
 * Instrument names, kinds and listing data as the platform shows them.
 */
public final class InstrumentUtils {

    private InstrumentUtils() {
    }

    /** The name shown to the user, such as "EUR/USD"; null for no instrument. */
    public static String getName(Instrument instrument) {
        if (instrument == null) {
            return null;
        }
        IFinancialInstrument financialInstrument = getFinancialInstrument(instrument);
        return financialInstrument != null ? financialInstrument.getName() : instrument.toString();
    }

    /** The name shown to the user for an instrument given by name; an unknown name is shown as it is. */
    public static String getName(String instrumentName) {
        Instrument instrument = Instrument.fromString(instrumentName);
        return instrument != null ? getName(instrument) : instrumentName;
    }

    /** Amounts of a CFD are counted in contracts. */
    public static boolean isCfd(Instrument instrument) {
        return InstrumentsType.getType(instrument) == InstrumentsType.CFD;
    }

    /** Amounts of a metal (gold, silver) are counted in units. */
    public static boolean isMetal(Instrument instrument) {
        InstrumentsType type = InstrumentsType.getType(instrument);
        return type == InstrumentsType.XAU || type == InstrumentsType.XAG;
    }

    public static boolean isSubscribed(InstrumentSubscriptionResult result) {
        return result == InstrumentSubscriptionResult.SUBSCRIBED;
    }

    /** The group (forex, metals ...) the instrument is listed in, or null. */
    public static IInstrumentGroup getInstrumentGroup(Instrument instrument) {
        return AvailableInstrumentProvider.INSTANCE.getGroup(instrument);
    }

    /** The instrument's listing (name, description, country), or null. */
    public static IFinancialInstrument getFinancialInstrument(Instrument instrument) {
        return AvailableInstrumentProvider.INSTANCE.getFinancialInstrument(instrument);
    }
}
