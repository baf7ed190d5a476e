// Stand-in for the UI library's check box cell editor: Swing's default editor on a centred check box.
package com.dalralix.ui.components.table.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class CheckBoxTableCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public CheckBoxTableCellEditor() {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
