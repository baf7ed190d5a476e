package com.dalralix.dds2.greed.gui.component;

import com.dalralix.api.Instrument;

import java.math.BigDecimal;

import javax.swing.AbstractSpinnerModel;

/**
 * A price of an instrument: the arrows move it by one tenth of a pip (one pip when no instrument is
 * known it moves by 0.00001); no value is allowed, and a price never goes below zero.
 */
public class PriceSpinnerModel extends AbstractSpinnerModel {
    private static final long serialVersionUID = 1L;

    private static final BigDecimal DEFAULT_STEP = new BigDecimal("0.00001");

    private BigDecimal value;
    private Instrument instrument;

    @Override
    public BigDecimal getValue() {
        return value;
    }

    @Override
    public void setValue(Object newValue) {
        BigDecimal price = newValue == null ? null : new BigDecimal(newValue.toString());
        if (price == null ? value != null : value == null || price.compareTo(value) != 0) {
            value = price;
            fireStateChanged();
        }
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    /** One tenth of the instrument's pip: 0.00001 for a pip of 0.0001. */
    public BigDecimal getStepSize() {
        if (instrument == null) {
            return DEFAULT_STEP;
        }
        return BigDecimal.valueOf(instrument.getPipValue()).movePointLeft(1);
    }

    @Override
    public Object getNextValue() {
        return value == null ? null : value.add(getStepSize());
    }

    @Override
    public Object getPreviousValue() {
        if (value == null) {
            return null;
        }
        BigDecimal previous = value.subtract(getStepSize());
        return previous.signum() < 0 ? null : previous;
    }
}
