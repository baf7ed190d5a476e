/*
 * Plugin-facing table backed by CommonTable, built either from the caller's model or empty.
 */
package com.dalralix.dds2.greed.gui.component.plugin;

import com.dalralix.api.plugins.ui.JFTable;
import com.dalralix.ui.components.table.CommonTable;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class JFTableImpl extends AbstractJFComponent<JTable, CommonTable> implements JFTable {

	public JFTableImpl(TableModel tableModel) {
		// The model must be an AbstractTableModel; any other TableModel throws ClassCastException
		// here.
		this.component = new CommonTable((AbstractTableModel) tableModel);
	}
	
	public JFTableImpl() {
		// Calls createComponent directly, giving an empty CommonTable.
		this.component = createComponent();
	}

	@Override
	protected CommonTable createComponent() {
		return new CommonTable();
	}
}
