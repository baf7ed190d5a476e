// Stand-in for the UI library's themed table: a JTable whose columns are CommonTableColumns and whose font may come from a look-and-feel key.
package com.dalralix.ui.components.table;

import com.dalralix.ui.components.IAppearanceThemeObservable;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class CommonTable extends JTable implements IAppearanceThemeObservable {

    private static final long serialVersionUID = 1L;

    private String lafPropertyFont;

    public CommonTable() {
        super();
    }

    public CommonTable(TableModel model) {
        super(model);
    }

    /** Columns made from the model are CommonTableColumns, so they can be hidden and shown again. */
    @Override
    public void createDefaultColumnsFromModel() {
        TableModel model = getModel();
        if (model == null) {
            return;
        }
        while (getColumnModel().getColumnCount() > 0) {
            getColumnModel().removeColumn(getColumnModel().getColumn(0));
        }
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = new CommonTableColumn(i);
            column.setHeaderValue(model.getColumnName(i));
            addColumn(column);
        }
    }

    /** The font is the look-and-feel font of that key. */
    public void setLafPropertyFont(String key) {
        lafPropertyFont = key;
        applyNewTheme();
    }

    @Override
    public void applyNewTheme() {
        if (lafPropertyFont != null && UIManager.getFont(lafPropertyFont) != null) {
            setFont(UIManager.getFont(lafPropertyFont));
        }
        repaint();
    }

    /** The row height follows the font. */
    @Override
    public void applyZoomMode() {
        if (getFont() != null) {
            setRowHeight(Math.max(16, getFontMetrics(getFont()).getHeight() + 4));
        }
        revalidate();
        repaint();
    }

    /** Stops any editing and lets go of the model. */
    public void dispose() {
        if (isEditing() && getCellEditor() != null) {
            getCellEditor().cancelCellEditing();
        }
        getModel().removeTableModelListener(this);
    }
}
