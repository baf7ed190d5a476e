/*
 * Builds a modal dialog with the subclass's editor, Add and Remove buttons, and a list of the
 * values chosen so far. The values and their displayed strings are kept in two lists at the same
 * indices. showModal loads the starting values, blocks until the dialog is disposed, and returns
 * the list only when OK was pressed.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A modal list of the values an optimizer tries: the editor gives a value to add, a selected value
 * can be removed; OK gives the list, Cancel nothing.
 *
 * @param <T> the value type
 * @param <E> the editor
 */
public abstract class AbstractParameterOptimizerDialog<T, E extends Component> extends JDialog {

    private static final long serialVersionUID = 1L;

    private final E editor;
    /**
     * Parallel to model: the value at each index is shown by the string at the same index, which
     * lets Remove use one index for both.
     */
    private final List<T> values = new ArrayList<>();
    private final DefaultListModel<String> model = new DefaultListModel<>();
    private boolean confirmed;

    protected AbstractParameterOptimizerDialog(Component parent, String title, E editor) {
        // The owner is the window that holds parent; APPLICATION_MODAL makes setVisible(true)
        // block.
        super(SwingUtilities.getWindowAncestor(parent), title, ModalityType.APPLICATION_MODAL);
        this.editor = editor;
        final JList<String> list = new JList<>(model);
        JButton add = new JButton(LocalizationManager.getText("optimizer.dialog.list.button.add"));
        add.addActionListener(e -> addValue(getValue(editor)));
        JButton remove = new JButton(LocalizationManager.getText("optimizer.dialog.list.button.remove"));
        remove.addActionListener(e -> {
            int index = list.getSelectedIndex();
            if (index >= 0) {
                // Removing from both lists at the same index keeps them parallel.
                values.remove(index);
                model.remove(index);
            }
        });
        JButton ok = new JButton(LocalizationManager.getText("button.ok"));
        ok.addActionListener(e -> {
            // Set before dispose, so showModal sees it once setVisible returns.
            confirmed = true;
            dispose();
        });
        JButton cancel = new JButton(LocalizationManager.getText("button.cancel"));
        cancel.addActionListener(e -> dispose());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(editor);
        top.add(add);
        top.add(remove);
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        bottom.add(ok);
        bottom.add(cancel);
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        getContentPane().add(bottom, BorderLayout.SOUTH);
    }

    protected abstract T getValue(E editor);

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract String getValueAsString(T value);

    private void addValue(T value) {
        // Nulls and values equal to one already listed are skipped; for example, adding 5 to [5,
        // 7] changes nothing.
        if (value != null && !values.contains(value)) {
            values.add(value);
            model.addElement(getValueAsString(value));
        }
    }

    /** Shows the values until the dialog is closed; the values kept with OK, or null. */
    public Object[] showModal(T[] initialValues) {
        if (initialValues != null) {
            for (T value : initialValues) {
                addValue(value);
            }
        }
        pack();
        setLocationRelativeTo(getOwner());
        // Blocks here until OK, Cancel or closing the window disposes the dialog.
        setVisible(true);
        // Closing the window leaves confirmed false, so it counts as Cancel.
        return confirmed ? values.toArray() : null;
    }

    public E getEditor() {
        return editor;
    }
}
