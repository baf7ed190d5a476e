package com.dalralix.dds2.greed.gui.util.spinners;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.AbstractSpinnerModel;

/**
 * A spinner model of BigDecimal values between a minimum and a maximum, moved by a step and kept
 * to a number of fraction digits. A value outside the bounds is refused.
 */
public class CommonJSpinnerModel extends AbstractSpinnerModel {

    private static final long serialVersionUID = 1L;

    private BigDecimal value;
    private BigDecimal minimum;
    private BigDecimal maximum;
    private BigDecimal stepSize;
    private int precision;

    public CommonJSpinnerModel(BigDecimal value, BigDecimal minimum, BigDecimal maximum, BigDecimal stepSize, int precision) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.stepSize = stepSize;
        this.precision = precision;
        this.value = round(value);
    }

    /** The value cut to the model's fraction digits. */
    public BigDecimal round(BigDecimal aValue) {
        return aValue.setScale(precision, RoundingMode.HALF_UP);
    }

    public boolean isInBounds(BigDecimal aValue) {
        return aValue.compareTo(minimum) >= 0 && aValue.compareTo(maximum) <= 0;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /** Takes a number within the bounds; anything else is refused with IllegalArgumentException. */
    @Override
    public void setValue(Object newValue) {
        if (!(newValue instanceof Number)) {
            throw new IllegalArgumentException("Not a number: " + newValue);
        }
        BigDecimal decimal = newValue instanceof BigDecimal ? (BigDecimal) newValue : new BigDecimal(newValue.toString());
        if (!isInBounds(decimal)) {
            throw new IllegalArgumentException("Value " + decimal + " is out of [" + minimum + ", " + maximum + "]");
        }
        decimal = round(decimal);
        if (value == null || value.compareTo(decimal) != 0) {
            value = decimal;
            fireStateChanged();
        }
    }

    @Override
    public Object getNextValue() {
        BigDecimal next = value.add(stepSize);
        return next.compareTo(maximum) > 0 ? null : next;
    }

    @Override
    public Object getPreviousValue() {
        BigDecimal previous = value.subtract(stepSize);
        return previous.compareTo(minimum) < 0 ? null : previous;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /** New bounds, step and precision, then the value (which must lie within the new bounds). */
    public void update(BigDecimal newValue, BigDecimal newMinimum, BigDecimal newMaximum, BigDecimal newStepSize, int newPrecision) {
        minimum = newMinimum;
        maximum = newMaximum;
        stepSize = newStepSize;
        precision = newPrecision;
        value = null;
        setValue(newValue);
    }
}
