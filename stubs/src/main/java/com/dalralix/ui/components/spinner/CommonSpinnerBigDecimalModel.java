// Stand-in for the UI library's decimal spinner model: a BigDecimal value with optional bounds, a step and a number of fraction digits; a value outside the bounds or refused by the validator is kept but marked not valid, and the last valid one is remembered.
package com.dalralix.ui.components.spinner;

import java.math.BigDecimal;

import javax.swing.AbstractSpinnerModel;

public class CommonSpinnerBigDecimalModel extends AbstractSpinnerModel {

    private static final long serialVersionUID = 1L;

    private static final int DEFAULT_FRACTION_DIGITS = 10;

    private BigDecimal value;
    private BigDecimal lastValidValue;
    private final BigDecimal minimum;
    private final BigDecimal maximum;
    private final BigDecimal stepSize;
    private final int maximumFractionDigits;
    private ISpinnerModelValueValidator<BigDecimal> valueValidator;

    public CommonSpinnerBigDecimalModel() {
        this(BigDecimal.ZERO, null, null, BigDecimal.ONE);
    }

    public CommonSpinnerBigDecimalModel(BigDecimal value, BigDecimal minimum, BigDecimal maximum, BigDecimal stepSize) {
        this(value, minimum, maximum, stepSize, DEFAULT_FRACTION_DIGITS);
    }

    public CommonSpinnerBigDecimalModel(double value, double minimum, double maximum, double stepSize) {
        this(value, minimum, maximum, stepSize, DEFAULT_FRACTION_DIGITS);
    }

    public CommonSpinnerBigDecimalModel(double value, double minimum, double maximum, double stepSize, int maximumFractionDigits) {
        this(BigDecimal.valueOf(value), BigDecimal.valueOf(minimum), BigDecimal.valueOf(maximum), BigDecimal.valueOf(stepSize), maximumFractionDigits);
    }

    public CommonSpinnerBigDecimalModel(long value, long minimum, long maximum, long stepSize) {
        this(BigDecimal.valueOf(value), BigDecimal.valueOf(minimum), BigDecimal.valueOf(maximum), BigDecimal.valueOf(stepSize), 0);
    }

    public CommonSpinnerBigDecimalModel(int value, int minimum, int maximum, int stepSize) {
        this((long) value, (long) minimum, (long) maximum, (long) stepSize);
    }

    private CommonSpinnerBigDecimalModel(BigDecimal value, BigDecimal minimum, BigDecimal maximum, BigDecimal stepSize, int maximumFractionDigits) {
        if (stepSize == null || stepSize.signum() <= 0) {
            throw new IllegalArgumentException("stepSize must be positive");
        }
        this.minimum = minimum;
        this.maximum = maximum;
        this.stepSize = stepSize;
        this.maximumFractionDigits = maximumFractionDigits;
        this.value = value;
        this.lastValidValue = isValidValue(value) ? value : null;
    }

    public void setValueValidator(ISpinnerModelValueValidator<BigDecimal> valueValidator) {
        this.valueValidator = valueValidator;
        if (isValidValue()) {
            lastValidValue = value;
        }
    }

    @Override
    public BigDecimal getValue() {
        return value;
    }

    /** Takes any number (or its text); the value is kept even when it is not valid. */
    @Override
    public void setValue(Object newValue) {
        BigDecimal decimal = toBigDecimal(newValue);
        if (decimal == null ? value == null : value != null && decimal.compareTo(value) == 0) {
            return;
        }
        value = decimal;
        if (isValidValue(decimal)) {
            lastValidValue = decimal;
        }
        fireStateChanged();
    }

    public boolean isValidValue() {
        return isValidValue(value);
    }

    /** Inside the bounds and accepted by the validator. */
    public boolean isValidValue(BigDecimal candidate) {
        if (candidate == null) {
            return false;
        }
        if (minimum != null && candidate.compareTo(minimum) < 0 || maximum != null && candidate.compareTo(maximum) > 0) {
            return false;
        }
        return valueValidator == null || valueValidator.isValidValue(candidate);
    }

    public BigDecimal getLastValidValue() {
        return lastValidValue;
    }

    public int getMaximumFractionDigits() {
        return maximumFractionDigits;
    }

    @Override
    public Object getNextValue() {
        return step(stepSize);
    }

    @Override
    public Object getPreviousValue() {
        return step(stepSize.negate());
    }

    /** The value moved by one step, or null past a bound. */
    private BigDecimal step(BigDecimal delta) {
        BigDecimal base = value != null ? value : lastValidValue != null ? lastValidValue : BigDecimal.ZERO;
        BigDecimal next = base.add(delta);
        if (minimum != null && next.compareTo(minimum) < 0 || maximum != null && next.compareTo(maximum) > 0) {
            return null;
        }
        return next;
    }

    private static BigDecimal toBigDecimal(Object newValue) {
        if (newValue == null) {
            return null;
        }
        if (newValue instanceof BigDecimal) {
            return (BigDecimal) newValue;
        }
        try {
            return new BigDecimal(newValue.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
