/*
 * Number spinner for plugins backed by a CommonSpinnerBigDecimalModel, so every numeric type is
 * held in one model. Values can be read back as BigDecimal, int, long or double. Each constructor
 * builds the spinner with a model from its arguments and passes it to the base class. The getters,
 * setters and validity checks all forward to that spinner.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFNumberSpinner;
import com.dalralix.ui.components.spinner.CommonNumberSpinner;
import com.dalralix.ui.components.spinner.CommonSpinnerBigDecimalModel;

import java.math.BigDecimal;

import javax.swing.JSpinner;

/**
 * JFNumberSpinner IMPL
 */
class JFNumberSpinnerImpl extends AbstractJFComponent<JSpinner, CommonNumberSpinner> implements JFNumberSpinner {

    //==============================================================================================
    //                                      CONSTRUCTORS

    /**
     * Full constructor
     * 
     * @see CommonSpinnerBigDecimalModel#CommonSpinnerBigDecimalModel(double, double, double, double)
     */
    JFNumberSpinnerImpl(double value, double minimum, double maximum, double stepSize) {
        // Value, bounds and step go to the model constructor in that order; the next constructor
        // also passes a maximum fraction-digit count.
        super(new CommonNumberSpinner(new CommonSpinnerBigDecimalModel(value, minimum, maximum, stepSize)));
    }

    /**
     * Full constructor
     * 
     * @see CommonSpinnerBigDecimalModel#CommonSpinnerBigDecimalModel(double, double, double, double,int)
     */
    JFNumberSpinnerImpl(double value, double minimum, double maximum, double stepSize, int maximumFractionDigits) {
        super(new CommonNumberSpinner(new CommonSpinnerBigDecimalModel(value, minimum, maximum, stepSize, maximumFractionDigits)));
    }

    /**
     * Full constructor
     * 
     * @see CommonSpinnerBigDecimalModel#CommonSpinnerBigDecimalModel(long, long, long, long)
     */
    JFNumberSpinnerImpl(long value, long minimum, long maximum, long stepSize) {
        // Overload resolution picks by argument types. JFNumberSpinnerImpl(5, 0, 100, 1) with int
        // literals matches the int version below; one long argument such as 100L selects this long
        // version; a double literal selects the double one.
        super(new CommonNumberSpinner(new CommonSpinnerBigDecimalModel(value, minimum, maximum, stepSize)));
    }

    /**
     * Full constructor
     * 
     * @see CommonSpinnerBigDecimalModel#CommonSpinnerBigDecimalModel(int, int, int, int)
     */
    JFNumberSpinnerImpl(int value, int minimum, int maximum, int stepSize) {
        super(new CommonNumberSpinner(new CommonSpinnerBigDecimalModel(value, minimum, maximum, stepSize)));
    }

    /**
     * Full constructor
     * 
     * @see CommonSpinnerBigDecimalModel#CommonSpinnerBigDecimalModel(BigDecimal, BigDecimal, BigDecimal, BigDecimal)
     */
    JFNumberSpinnerImpl(BigDecimal value, BigDecimal minimum, BigDecimal maximum, BigDecimal stepSize) {
        super(new CommonNumberSpinner(new CommonSpinnerBigDecimalModel(value, minimum, maximum, stepSize)));
    }

    //==============================================================================================
    //                                      CREATION

    @Override
    protected CommonNumberSpinner createComponent() {
        return new CommonNumberSpinner(new CommonSpinnerBigDecimalModel());
    }

    //==============================================================================================
    //                                      IMPLEMENTATION

    public BigDecimal getValue() {
        // Returns the spinner's value as BigDecimal; the int, long and double getters below read
        // the same spinner.
        return component.getValue();
    }

    public int getIntValue() {
        return component.getIntValue();
    }

    public long getLongValue() {
        return component.getLongValue();
    }

    public double getDoubleValue() {
        return component.getDoubleValue();
    }

    public void setValue(BigDecimal value) {
        component.setValue(value);
    }

    public void setValue(int value) {
        component.setValue(value);
    }

    public void setValue(long value) {
        component.setValue(value);
    }

    public void setValue(double value) {
        component.setValue(value);
    }

    /**
     * Asks the spinner whether its current value is valid.
     */
    public boolean isValidValue() {
        return component.isValidValue();
    }

    public BigDecimal getLastValidValue() {
        return component.getLastValidValue();
    }

}
