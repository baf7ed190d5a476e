// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.instrument;

import com.dalralix.api.Instrument;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/** The instruments the platform offers, their listing data and groups. */
public enum AvailableInstrumentProvider {
    INSTANCE;

    /** Platform property: comma-separated names ("EUR/USD,...") of instruments that are US CFDs. */
    public static final String US_CFD_INSTRUMENTS_PROPERTY = "instruments.us.cfd";
    /** Platform property: names of the exotic instruments (their own disclaimer). */
    public static final String EXOTIC_INSTRUMENTS_PROPERTY = "instruments.exotic";
    /** Platform property: names of the instruments traded with reduced exposure. */
    public static final String REDUCED_EXPOSURE_INSTRUMENTS_PROPERTY = "instruments.reduced.exposure";

    private final Map<Instrument, Financial> financial = new EnumMap<>(Instrument.class);
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private volatile Set<Instrument> usCfdInstruments = Collections.emptySet();
    private volatile Set<Instrument> exoticInstruments = Collections.emptySet();
    private volatile Set<Instrument> reducedExposureInstruments = Collections.emptySet();

    AvailableInstrumentProvider() {
        for (Instrument instrument : Instrument.values()) {
            String primary = instrument.getPrimaryJFCurrency().toString();
            String groupName = primary.endsWith(".CMD") ? "Commodities" : primary.startsWith("X") ? "Metals" : "Forex";
            Group group = groups.computeIfAbsent(groupName, Group::new);
            Financial f = new Financial(instrument, group);
            financial.put(instrument, f);
            group.members.add(f);
        }
    }

    /** Reads the platform properties again: which instruments are US CFDs. */
    public synchronized void init(Properties properties) {
        usCfdInstruments = readInstruments(properties, US_CFD_INSTRUMENTS_PROPERTY);
        exoticInstruments = readInstruments(properties, EXOTIC_INSTRUMENTS_PROPERTY);
        reducedExposureInstruments = readInstruments(properties, REDUCED_EXPOSURE_INSTRUMENTS_PROPERTY);
    }

    private static Set<Instrument> readInstruments(Properties properties, String key) {
        Set<Instrument> instruments = EnumSet.noneOf(Instrument.class);
        for (String name : properties.getProperty(key, "").split(",")) {
            Instrument instrument = Instrument.fromString(name.trim());
            if (instrument != null) {
                instruments.add(instrument);
            }
        }
        return Collections.unmodifiableSet(instruments);
    }

    public boolean isExotic(Instrument instrument) {
        return exoticInstruments.contains(instrument);
    }

    public boolean isReducedExposure(Instrument instrument) {
        return reducedExposureInstruments.contains(instrument);
    }

    public IFinancialInstrument getFinancialInstrument(Instrument instrument) {
        return instrument == null ? null : financial.get(instrument);
    }

    public Instrument getInstrument(IFinancialInstrument financialInstrument) {
        return financialInstrument instanceof Financial ? ((Financial) financialInstrument).instrument : null;
    }

    public IInstrumentGroup getGroup(Instrument instrument) {
        Financial f = instrument == null ? null : financial.get(instrument);
        return f == null ? null : f.group;
    }

    public Set<Instrument> getUsCfdInstruments() {
        return usCfdInstruments;
    }

    private static final class Financial implements IFinancialInstrument {
        private final Instrument instrument;
        private final Group group;

        Financial(Instrument instrument, Group group) {
            this.instrument = instrument;
            this.group = group;
        }

        @Override
        public String getName() {
            return instrument.getName();
        }

        @Override
        public String getDescription() {
            return instrument.getPrimaryJFCurrency() + " vs " + instrument.getSecondaryJFCurrency();
        }

        @Override
        public String getCountry() {
            return "";
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    private static final class Group implements IInstrumentGroup {
        private final String name;
        private final Set<IFinancialInstrument> members = new LinkedHashSet<>();

        Group(String name) {
            this.name = name;
        }

        @Override
        public boolean isForex() {
            return "Forex".equals(name);
        }

        @Override
        public boolean isCrypto() {
            return false;
        }

        @Override
        public boolean isCfdStocks() {
            return false;
        }

        @Override
        public Set<IFinancialInstrument> getInstruments() {
            return Collections.unmodifiableSet(members);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
