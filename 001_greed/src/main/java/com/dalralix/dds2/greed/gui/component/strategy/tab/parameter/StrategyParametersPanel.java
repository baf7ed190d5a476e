/*
 * Builds one grid row per parameter, holding a name label and an editor chosen by the parameter's
 * type, and reads the editors back into parameters with new values. The parameters and editors
 * lists run in parallel, so index i of one belongs with index i of the other, and getParameters
 * relies on that to know how to read each editor. updateParameters rebuilds everything, so it can
 * be called again with another list.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.parameter;

import com.dalralix.api.Period;
import com.dalralix.dds2.greed.agent.strategy.params.ParameterLocal;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits the parameters of a preset: a check box for yes/no values, a choice for enums, periods
 * and parameters with options, and a text field for numbers, text and files. Read-only parameters
 * are shown but not editable.
 */
public class StrategyParametersPanel extends TransparentPanel implements IJFRunnableParamsPanel {

    private static final long serialVersionUID = 1L;

    private final List<ParameterLocal> parameters = new ArrayList<>();
    private final List<JComponent> editors = new ArrayList<>();

    public StrategyParametersPanel(List<ParameterLocal> parameters) {
        super(new GridBagLayout());
        updateParameters(parameters);
    }

    @Override
    public void updateParameters(List<ParameterLocal> newParameters) {
        // Clearing the components and both lists keeps rows from the previous call from staying
        // behind; revalidate below lays out the new rows.
        removeAll();
        parameters.clear();
        editors.clear();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 4, 2, 4);
        gbc.anchor = GridBagConstraints.WEST;
        for (ParameterLocal parameter : newParameters) {
            JComponent editor = createEditor(parameter);
            editor.setEnabled(!parameter.isReadOnly());
            // The row index is the number of parameters already added, so the third parameter goes
            // on row 2.
            gbc.gridy = parameters.size();
            gbc.gridx = 0;
            gbc.fill = GridBagConstraints.NONE;
            // The label column keeps its natural width, and the editor column takes all extra
            // width.
            gbc.weightx = 0;
            add(new JLabel(parameter.getName()), gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
            add(editor, gbc);
            parameters.add(parameter);
            editors.add(editor);
        }
        revalidate();
    }

    private static JComponent createEditor(ParameterLocal parameter) {
        Class<?> type = parameter.getType();
        Object value = parameter.getValue();
        if (type == boolean.class || type == Boolean.class) {
            JCheckBox checkBox = new JCheckBox();
            // Comparing with Boolean.TRUE leaves the box unchecked for both false and null.
            checkBox.setSelected(Boolean.TRUE.equals(value));
            return checkBox;
        } else if (type.isEnum() || type == Period.class || parameter.getOptions().length > 0) {
            JComboBox<Object> comboBox = new JComboBox<>(type.isEnum() ? type.getEnumConstants()
                    : type == Period.class ? Period.values() : parameter.getOptions());
            comboBox.setSelectedItem(value);
            // A non-editable combo ignores setSelectedItem for an item that is not in its list and
            // keeps its first entry. For example, with options A and B and the value C, the
            // selection stays A, so C is appended and selected.
            if (value != null && !value.equals(comboBox.getSelectedItem())) {
                // a custom period, or a value outside the options, is offered beside the predefined ones
                comboBox.addItem(value);
                comboBox.setSelectedItem(value);
            }
            return comboBox;
        }
        JTextField textField = new JTextField(value == null ? "" : value.toString(), 12);
        // only the types that parse turns into a value are editable as text
        textField.setEditable(parse(type, "0", textField) != textField);
        return textField;
    }

    /**
     * The parameters with the entered values.
     *
     * @throws IllegalArgumentException naming the parameter whose text is no value of its type
     */
    @Override
    public List<ParameterLocal> getParameters() {
        List<ParameterLocal> result = new ArrayList<>();
        for (int i = 0; i < parameters.size(); i++) {
            ParameterLocal parameter = parameters.get(i);
            JComponent editor = editors.get(i);
            Object value;
            if (editor instanceof JCheckBox) {
                value = ((JCheckBox) editor).isSelected();
            } else if (editor instanceof JComboBox) {
                value = ((JComboBox<?>) editor).getSelectedItem();
            } else {
                // The text is trimmed, so an empty field for an Integer parameter makes
                // Integer.valueOf throw.
                String text = ((JTextField) editor).getText().trim();
                try {
                    value = parse(parameter.getType(), text, parameter.getValue());
                } catch (RuntimeException e) {
                    // For example, an int parameter named Lots with the text 1,5 fails with the
                    // message "Lots: 1,5", keeping the cause.
                    throw new IllegalArgumentException(parameter.getName() + ": " + text, e);
                }
            }
            result.add(ParameterLocal.copyOf(parameter, value));
        }
        return result;
    }

    /**
     * Primitive and boxed types parse alike. A String parameter gets the text as it is, including
     * "", and a File parameter gets the path without any check.
     */
    private static Object parse(Class<?> type, String text, Object current) {
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(text);
        } else if (type == String.class) {
            return text;
        } else if (type == File.class) {
            return new File(text);
        }
        // other types are not edited as text
        return current;
    }
}
