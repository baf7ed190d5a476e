package com.dalralix.dds2.greed.gui.util.lotamount;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.CfdUnits;
import com.dalralix.dds2.greed.gui.CryptoUnits;
import com.dalralix.dds2.greed.gui.ForexUnits;
import com.dalralix.dds2.greed.gui.GoldUnits;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.SilverUnits;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.service.handler.amount.ILotAmountUnitsController;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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

    /**
     * Keeps the unit chosen for the type, then the amount fields convert their values to it and
     * the widgets take its default amount.
     */
    public static void changeAmountUnits(InstrumentsType type, IAmountUnits amountUnits) {
        ClientSettingsStorage storage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
        storage.saveAmountUnit(type, amountUnits);
        List<LotAmountChangable> changables;
        synchronized (CHANGABLES) {
            changables = new ArrayList<LotAmountChangable>(CHANGABLES);
        }
        for (LotAmountChangable changable : changables) {
            changable.changeLot();
        }
        ILotAmountUnitsController controller = GreedContext.getLotAmountUnitsController();
        if (controller != null) {
            controller.fireListeners();
        }
    }

    /** The units amounts of the type may be entered in. */
    public static IAmountUnits[] getAvailableAmountUnits(InstrumentsType type) {
        switch (type) {
            case XAU:
                return GoldUnits.VALUES;
            case XAG:
                return SilverUnits.VALUES;
            case CFD:
                return CfdUnits.VALUES;
            case CRYPTO:
                return CryptoUnits.VALUES;
            default:
                return ForexUnits.VALUES;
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
