/*
 * Optimizer input for a parameter whose candidate values are collections, kept as an array in
 * collections and shown only as a count label. The "+" button opens a CollectionParameterDialog on
 * the current array. A non-null result replaces the array, refreshes the label and fires a
 * parameters-changed event, while null leaves everything as it was. getParamsNumber reports the
 * array length, so each collection counts as one candidate value.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class CollectionParameterOptimizer extends AbstractOptimizer {

    private Object[] collections;
    private Class<?> collectionType;
    private Class<?> collectionTypeParameter;
    private JButton btnShowDialog;
    private JLabel lblSelected;
    private JComponent pnlMain;

    public CollectionParameterOptimizer(Object collection,
                                        Class<?> collectionType,
                                        Class<?> collectionTypeParameter,
                                        boolean isMandatory,
                                        boolean isReadonly) {
        super(isMandatory, isReadonly);
        // Starts with exactly one candidate: the single given collection wrapped in an array.
        collections = new Object[]{collection};
        this.collectionType = collectionType;
        this.collectionTypeParameter = collectionTypeParameter;
        btnShowDialog = new CommonButton("+");
        btnShowDialog.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getParams returns the live array itself, which the dialog reads to build its
                // rows.
                Object[] values = showDialog(btnShowDialog, getParams());
                if (values != null) {
                    collections = values;
                    updateSelected();
                    fireParametersChanged();
                }
            }
        });
        lblSelected = new CommonLabel();
        pnlMain = new CommonPanel();
        pnlMain.add(lblSelected);
        updateSelected();
    }

    public Component getMainComponent() {
        return pnlMain;
    }

    @Override
    public void validateParams() throws CommitErrorException {
    }

    public Object[] getParams() {
        return collections;
    }

    /**
     * Unlike the dialog path, this replaces the values without calling fireParametersChanged.
     */
    public void setParams(Object[] values) {
        collections = values;
        updateSelected();
    }

    public long getParamsNumber() {
        return collections.length;
    }

    @Override
    public final void layoutOptimizerComponents(JComponent container, Object value) {
        // The base layout runs first; this then replaces the container's layout with BorderLayout
        // and puts the "+" button on the west side.
        super.layoutOptimizerComponents(container, value);
        container.setLayout(new BorderLayout());
        container.add(btnShowDialog, BorderLayout.WEST);
    }

    private Object[] showDialog(Component parent, Object[] values) {
        final Window window = SwingUtilities.getWindowAncestor(parent);
        final CollectionParameterDialog dialog = new CollectionParameterDialog(window, values, collectionType, collectionTypeParameter);
        // pack sizes the dialog before it is centred on the button, and showModal blocks until the
        // dialog is disposed.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        return dialog.showModal();
    }

    private void updateSelected() {
        // The localized template receives the array length as argument {0}.
        lblSelected.setText(
                MessageFormat.format(
                        LocalizationManager.getText("optimizer.label.template.number.of.selected"),
                        collections.length
                )
        );
    }
}
