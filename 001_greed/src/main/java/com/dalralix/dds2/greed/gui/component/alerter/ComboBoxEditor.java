/*
 * A table cell editor that edits a cell through a shared combo box built from a fixed array of
 * options, with an optional item renderer. The editor preselects the cell's current value, then
 * reads the selection back when editing ends. Picking an item fires the combo's action event,
 * which calls `stopCellEditing` on the owning alert table, so one choice commits the edit at once.
 * Mouse clicks start editing only on a double click, and the combo is registered for theme changes
 * when it is created.
 */
package com.dalralix.dds2.greed.gui.component.alerter;

import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.combobox.CommonComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellEditor;

public class ComboBoxEditor<T> extends AbstractCellEditor implements TableCellEditor {

    private CommonComboBox<T> comboBox;

    public ComboBoxEditor(T[] options, final AlerterTable table) {
        this(options, table, null);
    }

    public ComboBoxEditor(T[] options, final AlerterTable table, final ListCellRenderer<T> renderer) {
        comboBox = new CommonComboBox<T>(options);
        // The table captured here is the one whose editing is ended. It need not be the `JTable`
        // later passed to `getTableCellEditorComponent`.
        comboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                table.stopCellEditing();
            }
        });
        if (renderer != null) {
            comboBox.setRenderer(renderer);
        }
        // The combo box itself, not the editor, is the theme listener, so appearance changes
        // restyle the editing component.
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(comboBox);
    }

    /**
     * Mouse events start editing only on a double click.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Non-mouse events, such as keystrokes, always start editing. A mouse event with click
        // count 1 returns false, and one with count 2 or more returns true.
        return !(anEvent instanceof MouseEvent) || ((MouseEvent)anEvent).getClickCount() >= 2;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The same combo instance is reused for every cell, so each edit begins by overwriting the
        // previous selection with this cell's value.
        comboBox.setSelectedItem(value);
        return comboBox;
    }

    @Override
    public Object getCellEditorValue() {
        return comboBox.getSelectedItem();
    }

    public JComboBox<?> getComboBox() {
        return comboBox;
    }

}
