// Stand-in for the UI library's decimal spinner: a JSpinner on a CommonSpinnerBigDecimalModel with an editable number field.
package com.dalralix.ui.components.spinner;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class CommonNumberSpinner extends JSpinner {

    private static final long serialVersionUID = 1L;

    public CommonNumberSpinner(CommonSpinnerBigDecimalModel model) {
        super(model);
    }

    /** The field takes typed numbers with up to the model's fraction digits. */
    @Override
    protected JComponent createEditor(SpinnerModel model) {
        DefaultEditor editor = new DefaultEditor(this);
        JFormattedTextField field = editor.getTextField();
        DecimalFormat format = new DecimalFormat("0");
        format.setMaximumFractionDigits(((CommonSpinnerBigDecimalModel) model).getMaximumFractionDigits());
        format.setParseBigDecimal(true);
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(BigDecimal.class);
        formatter.setCommitsOnValidEdit(true);
        field.setFormatterFactory(new DefaultFormatterFactory(formatter));
        field.setEditable(true);
        field.setValue(model.getValue());
        return editor;
    }

    @Override
    public CommonSpinnerBigDecimalModel getModel() {
        return (CommonSpinnerBigDecimalModel) super.getModel();
    }

    @Override
    public BigDecimal getValue() {
        return getModel().getValue();
    }

    public void setValue(BigDecimal value) {
        super.setValue(value);
    }

    public void setValue(int value) {
        super.setValue(BigDecimal.valueOf(value));
    }

    public void setValue(long value) {
        super.setValue(BigDecimal.valueOf(value));
    }

    public void setValue(double value) {
        super.setValue(BigDecimal.valueOf(value));
    }

    public int getIntValue() {
        BigDecimal value = getValue();
        return value == null ? 0 : value.intValue();
    }

    public long getLongValue() {
        BigDecimal value = getValue();
        return value == null ? 0L : value.longValue();
    }

    public double getDoubleValue() {
        BigDecimal value = getValue();
        return value == null ? 0d : value.doubleValue();
    }

    public boolean isValidValue() {
        return getModel().isValidValue();
    }

    public BigDecimal getLastValidValue() {
        return getModel().getLastValidValue();
    }
}
