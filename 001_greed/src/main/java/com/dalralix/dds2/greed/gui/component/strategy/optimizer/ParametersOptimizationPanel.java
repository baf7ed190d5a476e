/*
 * Builds one row for each public, writable, numeric @Configurable field of the strategy, with a
 * check box and from, to and step fields, plus a drop-down field. setParameters fills the rows
 * from earlier data. OK turns each ticked row into the list of values from from to to in steps,
 * and stores it with the drop-down value for getModalResult. Invalid input shows an error and
 * keeps the dialog open.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.api.Configurable;
import com.dalralix.api.IStrategy;
import com.dalralix.dds2.greed.agent.strategy.params.Variable;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Chooses the values an optimization tries for each numeric parameter of a strategy: from, to and
 * step; a parameter not chosen keeps its value. OK gives the values, Cancel none.
 */
public class ParametersOptimizationPanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    private final JDialog dialog;
    /**
     * Keyed by field name, in the order getFields returned the fields; the same key is used in the
     * result map.
     */
    private final Map<String, Row> rows = new LinkedHashMap<>();
    /**
     * Starts at 0; collect parses it as a double.
     */
    private final JTextField dropDownField = new JTextField("0", 6);
    /**
     * Null until OK succeeds; Cancel sets it back to null.
     */
    private ParameterOptimizationData modalResult;

    private static final class Row {
        final Class<?> type;
        final JCheckBox optimize = new JCheckBox();
        final JTextField from;
        final JTextField to;
        /**
         * Step starts at 1, and from and to start at the field's current value, so an unchanged
         * ticked row gives that single value.
         */
        final JTextField step = new JTextField("1", 6);

        Row(Class<?> type, Object value) {
            this.type = type;
            from = new JTextField(String.valueOf(value), 8);
            to = new JTextField(String.valueOf(value), 8);
        }
    }

    public ParametersOptimizationPanel(JDialog dialog, IStrategy strategy) {
        super(new BorderLayout());
        this.dialog = dialog;
        // Five columns per row: check box, from, to, step and an empty label. Rows set to 0 let
        // the grid grow with the fields.
        TransparentPanel table = new TransparentPanel(new GridLayout(0, 5, 5, 2));
        for (String header : new String[] {"", "tester.optimize.from", "tester.optimize.to", "tester.optimize.step", ""}) {
            table.add(new JLabel(header.isEmpty() ? "" : LocalizationManager.getText(header)));
        }
        // getFields returns only public fields, inherited ones included.
        for (Field field : strategy.getClass().getFields()) {
            Configurable configurable = field.getAnnotation(Configurable.class);
            Class<?> type = field.getType();
            boolean numeric = type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == double.class || type == Double.class;
            // Read-only, unannotated and non-numeric fields are skipped, so they keep their value
            // in the optimization.
            if (configurable == null || configurable.readOnly() || !numeric) {
                continue;
            }
            Object value;
            try {
                // Reads the field's current value from this strategy instance to prefill from and
                // to.
                value = field.get(strategy);
            } catch (IllegalAccessException e) {
                continue;
            }
            Row row = new Row(type, value);
            // An empty annotation text falls back to the field name.
            row.optimize.setText(configurable.value().isEmpty() ? field.getName() : configurable.value());
            table.add(row.optimize);
            table.add(row.from);
            table.add(row.to);
            table.add(row.step);
            table.add(new JLabel());
            rows.put(field.getName(), row);
        }
        // the rows keep their own height at the top instead of sharing the dialog's
        TransparentPanel top = new TransparentPanel(new BorderLayout());
        top.add(table, BorderLayout.NORTH);
        add(new JScrollPane(top), BorderLayout.CENTER);
        TransparentPanel buttons = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JLabel(LocalizationManager.getText("tester.optimize.drop.down")));
        buttons.add(dropDownField);
        JButton ok = new JButton(LocalizationManager.getText("button.ok"));
        ok.addActionListener(e -> {
            try {
                // collect throws IllegalArgumentException for bad input; its message is shown and
                // the dialog stays open.
                modalResult = collect();
                dialog.dispose();
            } catch (IllegalArgumentException ex) {
                JOptionPane.showMessageDialog(dialog, ex.getMessage(), LocalizationManager.getText("error.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        });
        JButton cancel = new JButton(LocalizationManager.getText("button.cancel"));
        cancel.addActionListener(e -> {
            modalResult = null;
            dialog.dispose();
        });
        buttons.add(ok);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
    }

    /** Shows the values of earlier data: a parameter with values is chosen, from its first to its last. */
    public void setParameters(ParameterOptimizationData data) {
        if (data == null) {
            return;
        }
        dropDownField.setText(String.valueOf(data.getDropDown()));
        if (data.getParameters() == null) {
            return;
        }
        for (Map.Entry<String, Variable[]> entry : data.getParameters().entrySet()) {
            Row row = rows.get(entry.getKey());
            Variable[] values = entry.getValue();
            // Names with no row, such as parameters of another strategy, and empty value arrays
            // are skipped.
            if (row != null && values.length > 0) {
                row.optimize.setSelected(true);
                row.from.setText(String.valueOf(values[0].getValue()));
                row.to.setText(String.valueOf(values[values.length - 1].getValue()));
                if (values.length > 1) {
                    // Step is the gap between the first two values. It is taken through BigDecimal
                    // strings, so 0.1 and 0.2 give exactly 0.1; for example 10, 15, 20 gives from
                    // 10, to 20 and step 5. A single value keeps the step field as it was.
                    row.step.setText(new BigDecimal(String.valueOf(values[1].getValue()))
                            .subtract(new BigDecimal(String.valueOf(values[0].getValue()))).toPlainString());
                }
            }
        }
    }

    /** The chosen values, or null when the dialog was cancelled. */
    public ParameterOptimizationData getModalResult() {
        return modalResult;
    }

    private ParameterOptimizationData collect() {
        HashMap<String, Variable[]> parameters = new HashMap<>();
        for (Map.Entry<String, Row> entry : rows.entrySet()) {
            Row row = entry.getValue();
            if (!row.optimize.isSelected()) {
                continue;
            }
            // The check box text names the parameter in messages, while the map key stays the
            // field name.
            String name = row.optimize.getText();
            BigDecimal from;
            BigDecimal to;
            BigDecimal step;
            try {
                from = new BigDecimal(row.from.getText().trim());
                to = new BigDecimal(row.to.getText().trim());
                step = new BigDecimal(row.step.getText().trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(name + ": a number is expected");
            }
            // All three fields must parse, the step must be above zero, and from must not exceed
            // to; from equal to to gives one value.
            if (step.signum() <= 0 || from.compareTo(to) > 0) {
                throw new IllegalArgumentException(name + ": from must not pass to, and the step must be positive");
            }
            boolean whole = row.type != double.class && row.type != Double.class;
            // stripTrailingZeros lets 5.0 count as whole, while 2.50 is rejected. to is not
            // checked, since each value is from plus a multiple of step.
            if (whole && (from.stripTrailingZeros().scale() > 0 || step.stripTrailingZeros().scale() > 0)) {
                throw new IllegalArgumentException(name + ": whole numbers are expected");
            }
            List<Variable> values = new ArrayList<>();
            // BigDecimal addition keeps the steps exact: 0 to 0.3 in steps of 0.1 gives four
            // values, where double sums would stop at three. to is included only when it is hit,
            // so 1 to 10 in steps of 4 gives 1, 5 and 9.
            for (BigDecimal value = from; value.compareTo(to) <= 0; value = value.add(step)) {
                // Each value is converted to the field's type, so an int field gets Integer
                // values.
                Object typed = row.type == int.class || row.type == Integer.class ? (Object) value.intValue()
                        : row.type == long.class || row.type == Long.class ? (Object) value.longValue() : (Object) value.doubleValue();
                values.add(new Variable(typed, row.type));
            }
            parameters.put(entry.getKey(), values.toArray(new Variable[0]));
        }
        double dropDown;
        try {
            // Parsed after the rows, so a row error is reported before a drop-down error.
            dropDown = Double.parseDouble(dropDownField.getText().trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(LocalizationManager.getText("tester.optimize.drop.down") + ": a number is expected");
        }
        return new ParameterOptimizationData(parameters, dropDown);
    }
}
