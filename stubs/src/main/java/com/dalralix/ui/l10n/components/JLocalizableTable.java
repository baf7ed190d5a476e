// Stand-in for the UI library's localised table: column titles are text keys (the model's column names), shown again in the chosen language when it changes.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.components.table.CommonTable;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class JLocalizableTable extends CommonTable implements ILocalizable {

    private static final long serialVersionUID = 1L;

    public JLocalizableTable(TableModel model) {
        super(model);
        LocalizationManager.addLocalizable(this);
        translate();
    }

    /** Titles every column from its model column name taken as a text key. */
    public void translate() {
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            TableColumn column = getColumnModel().getColumn(i);
            column.setHeaderValue(LocalizationManager.getText(getModel().getColumnName(column.getModelIndex())));
        }
        if (getTableHeader() != null) {
            getTableHeader().repaint();
        }
    }

    @Override
    public void localize() {
        translate();
    }
}
