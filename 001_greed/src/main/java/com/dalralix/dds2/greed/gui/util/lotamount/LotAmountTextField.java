/*
 * An amount field whose formatter checks text through toAmount and throws ParseException for
 * anything that fails. The field registers itself with LotAmountChanger, so each unit change runs
 * changeLot. changeLot converts the value into the new unit and lifts it up to that unit's
 * minimum.
 */
package com.dalralix.dds2.greed.gui.util.lotamount;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.ui.components.textfield.CommonFormattedTextField;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * A plain amount field in a lot unit: it takes amounts from the unit's minimum up, with at most the
 * unit's precision; any other text is put back to the last amount it took.
 */
public class LotAmountTextField extends CommonFormattedTextField implements LotAmountChangable {
    private static final long serialVersionUID = 1L;

    private Instrument instrument;
    private IAmountUnits amountUnits;
    private BigDecimal minAmount;

    public LotAmountTextField(Instrument instrument, IAmountUnits amountUnits, BigDecimal minAmount) {
        super(new AmountFormatter());
        ((AmountFormatter) getFormatter()).field = this;
        this.instrument = instrument;
        this.amountUnits = amountUnits;
        this.minAmount = minAmount;
        // When focus is lost, text the formatter refuses is put back to the last amount the field
        // took.
        setFocusLostBehavior(COMMIT_OR_REVERT);
        setValue(minAmount);
        // The registration is weak, so it does not keep a discarded field alive.
        LotAmountChanger.addChangable(this);
    }

    public Instrument getInstrument() {
        return instrument;
    }

    /** A new instrument takes its type's unit and starts at that unit's minimum when the amount is below it. */
    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
        changeLot();
    }

    @Override
    public void changeLot() {
        IAmountUnits newUnits = LotAmountChanger.getAmountUnits(instrument);
        BigDecimal amount = (BigDecimal) getValue();
        // The amount is converted only when both units are known and differ; for example, 0.5 in
        // millions becomes 500 in thousands.
        if (amount != null && amountUnits != null && !newUnits.equals(amountUnits)) {
            amount = LotAmountChanger.calculateAmountForDifferentLot(amount, amountUnits.getLot(), newUnits.getLot());
        }
        amountUnits = newUnits;
        minAmount = newUnits.getMinAmountLimit();
        // Both a missing amount and one below the new unit's minimum become that minimum.
        setValue(amount == null || amount.compareTo(minAmount) < 0 ? minAmount : amount);
    }

    public IAmountUnits getAmountUnits() {
        return amountUnits;
    }

    /** The text's amount when the unit can take it, else null. */
    BigDecimal toAmount(String text) {
        try {
            // A comma is taken as the decimal separator, so "1,5" reads as 1.5.
            BigDecimal amount = new BigDecimal(text.trim().replace(',', '.'));
            if (minAmount != null && amount.compareTo(minAmount) < 0) {
                return null;
            }
            // Trailing zeros are stripped first, so "1.500" passes a precision of 1, while "0.125"
            // fails a precision of 2.
            if (amountUnits != null && amount.stripTrailingZeros().scale() > amountUnits.getAmountPrecision().intValue()) {
                return null;
            }
            return amount;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setAllSizes(Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    private static final class AmountFormatter extends DefaultFormatter {
        private static final long serialVersionUID = 1L;
        private LotAmountTextField field;

        @Override
        public Object stringToValue(String text) throws ParseException {
            BigDecimal amount = field == null ? null : field.toAmount(text);
            if (amount == null) {
                throw new ParseException(text, 0);
            }
            return amount;
        }

        @Override
        public String valueToString(Object value) {
            // The value is written without trailing zeros or exponent: 1.500 shows as "1.5" and
            // 1E+3 as "1000".
            return value == null ? "" : ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
    }
}
