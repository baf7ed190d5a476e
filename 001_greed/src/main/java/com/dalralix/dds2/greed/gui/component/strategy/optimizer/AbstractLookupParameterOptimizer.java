/*
 * Keeps the values that one parameter tries as an array. With one value the subclass's editor
 * shows it, and with several a label shows their count. The + button opens the subclass's dialog
 * with the current values; a non-null result replaces them and the listeners are told.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An optimizer whose values are picked one by one in a dialog: the editor shows the single value,
 * or a label tells how many are picked.
 */
public abstract class AbstractLookupParameterOptimizer extends AbstractOptimizer {

    private final Component mainComponent;
    private final JButton showDialogButton = new JButton("+");
    private final JLabel selectedLabel = new JLabel();
    /**
     * Starts with the single value given to the constructor; its length decides which component
     * getMainComponent returns.
     */
    private Object[] values;

    protected AbstractLookupParameterOptimizer(Component mainComponent, Object value, boolean mandatory, boolean readOnly) {
        super(mandatory, readOnly);
        this.mainComponent = mainComponent;
        this.values = new Object[] {value};
        showDialogButton.setEnabled(!readOnly);
        showDialogButton.addActionListener(e -> {
            Object[] chosen = showDialog(showDialogButton, values);
            // A null result from showDialog, such as on cancel, leaves the values as they were.
            if (chosen != null) {
                setParams(chosen);
                fireParametersChanged();
            }
        });
    }

    protected abstract Object[] showDialog(Component parent, Object[] values);

    protected abstract String valueToString(Object value);

    protected abstract void setValue(Component mainComponent, Object value);

    protected abstract void validateValue(Component mainComponent) throws CommitErrorException;

    protected abstract Object getValue(Component mainComponent);

    @Override
    public Component getMainComponent() {
        // An empty result also takes the label branch, which then shows a count of zero.
        return values.length == 1 ? mainComponent : selectedLabel;
    }

    @Override
    public void layoutOptimizerComponents(JComponent component, Object customData) {
        super.layoutOptimizerComponents(component, customData);
        // The superclass first empties the container; only the button is added here, on the west
        // side.
        component.setLayout(new BorderLayout());
        component.add(showDialogButton, BorderLayout.WEST);
    }

    /** A single value is taken from the editor. */
    @Override
    public void validateParams() throws CommitErrorException {
        // Only a single value is read back, since the user may have typed it in the editor.
        // Several values came from the dialog and are kept as they are.
        if (values.length == 1) {
            validateValue(mainComponent);
            // Validation comes first, so an invalid editor throws before the value is replaced.
            values = new Object[] {getValue(mainComponent)};
        }
    }

    @Override
    public Object[] getParams() {
        return values;
    }

    @Override
    public void setParams(Object[] params) {
        values = params;
        if (params.length == 1) {
            setValue(mainComponent, params[0]);
            selectedLabel.setText(valueToString(params[0]));
        } else {
            selectedLabel.setText(MessageFormat.format(
                    LocalizationManager.getText("optimizer.label.template.number.of.selected"), params.length));
        }
    }

    @Override
    public long getParamsNumber() {
        return values.length;
    }
}
