package com.dalralix.dds2.greed.gui.util.lotamount;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The amount units chosen per instruments type, their limits, and the conversion of amounts
 * between units.
 */
public final class LotAmountChanger {

    private static final Set<LotAmountChangable> CHANGABLES =
        Collections.newSetFromMap(new WeakHashMap<LotAmountChangable, Boolean>());

    private LotAmountChanger() {
    }

    /** Registers (weakly) something that follows changes of the amount unit. */
    public static void addChangable(LotAmountChangable changable) {
        synchronized (CHANGABLES) {
            CHANGABLES.add(changable);
        }
    }

    /** The instrument last selected in the platform, else the default instrument. */
    public static Instrument getSelectedInstrument() {
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        String name = storage == null ? null : storage.restoreLastSelectedInstrument();
        Instrument instrument = name == null ? null : Instrument.fromString(name);
        return instrument == null ? GreedContext.getDefaultInstrument() : instrument;
    }

    /** The instruments type of the selected instrument. */
    public static InstrumentsType getCurrentInstrumentsType() {
        return InstrumentsType.getType(getSelectedInstrument());
    }

    /** The unit stored for the type, or the type's default unit when no storage is set up. */
    public static IAmountUnits getAmountUnits(InstrumentsType type) {
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        return storage == null ? type.getDefaultAmountUnits() : storage.restoreAmountUnit(type);
    }

    /** The unit stored for the instrument's type. */
    public static IAmountUnits getAmountUnits(Instrument instrument) {
        return getAmountUnits(InstrumentsType.getType(instrument));
    }

    /** The amount a new order starts with, in the given unit. */
    public static BigDecimal getAmountValue(InstrumentsType type, IAmountUnits amountUnits) {
        return amountUnits.getDefaultAmount();
    }

    public static BigDecimal getMinTradableAmount(IAmountUnits amountUnits) {
        return amountUnits.getMinAmountLimit();
    }

    public static BigDecimal getMaxTradableAmount(IAmountUnits amountUnits) {
        return amountUnits.getMaxAmountLimit();
    }

    public static BigDecimal getAmountStepSize(IAmountUnits amountUnits) {
        return amountUnits.getAmountStepSize();
    }

    public static BigDecimal getAmountPrecision(IAmountUnits amountUnits) {
        return amountUnits.getAmountPrecision();
    }

    /** The same quantity in another unit: 0.5 with a lot of 1,000,000 is 500 with a lot of 1,000. */
    public static BigDecimal calculateAmountForDifferentLot(BigDecimal amount, BigDecimal lotFrom, BigDecimal lotTo) {
        BigDecimal result = amount.multiply(lotFrom).divide(lotTo, MathContext.DECIMAL64).stripTrailingZeros();
        return result.scale() < 0 ? result.setScale(0) : result;
    }
}
