/*
 * Builds plain-text and HTML copies of the selected table cells, right-aligning each column to its
 * widest value. process1 first has process2 fill a row-by-column grid of cell strings, with
 * ignored columns left blank. It then works out each column's maximum width and writes padded,
 * tab-separated lines along with HTML table rows. The grid and the widths live in fields and are
 * rebuilt on every call.
 */
package com.dalralix.dds2.greed.gui.component.table;

import com.dalralix.ui.components.table.CommonTableBean;
import com.dalralix.ui.components.table.CommonTableTransferHandler;

import javax.swing.JTable;

/**
 * Class for copying table values to clipboard.
 * Excludes columns checked by shouldIgnore.
 */
public class ClientTableTransferHandler extends CommonTableTransferHandler {

	protected String[][] data;
	protected int[] maxs;

	/**
	 * These are positions in the selected-column array passed to process1, not table column
	 * indexes, and the cells at those positions copy as empty text.
	 */
	protected int[] columnsToIgnore;

	public ClientTableTransferHandler(int... columnsToIgnore) {
		super();
		this.columnsToIgnore = columnsToIgnore;
	}

	protected void process1(final JTable table, final StringBuffer plainBuf, final StringBuffer htmlBuf, final int[] rows, final int[] cols){
	    data = new String[rows.length][cols.length];
	    maxs = new int[cols.length];
		for (int row = 0; row < rows.length; row++) {
			process2(table, plainBuf, htmlBuf, rows, row, cols);
		}
		for (int col = 0; col < cols.length; col++) {
			int max = 0;
			for (int row = 0; row < rows.length; row++) {
				max = Math.max(data[row][col].length(), max);
				maxs[col] = max;
			}
		}
		for (int row = 0; row < rows.length; row++) {
			htmlBuf.append("<tr>\n");
			for (int col = 0; col < cols.length; col++){
				String val = data[row][col];
				// A column whose values are all empty has width zero and is left out of both
				// outputs entirely.
				if (maxs[col] != 0) {
					StringBuilder sb = new StringBuilder();
					// For example, a width of 5 and the value "12" give three leading spaces,
					// producing "   12".
					int diff = maxs[col] - val.length();
					for (int i = 0; i < diff; i++){
						sb.append(" ");
					}
					sb.append(val);
					plainBuf.append(sb.toString() + "\t");
					htmlBuf.append("  <td>"+ sb.toString() +"</td>\n");
				}
			}
			// Drops the row's trailing tab before adding the newline.
			plainBuf.deleteCharAt(plainBuf.length()-1).append("\n");
			htmlBuf.append("</tr>\n");
		}
	}

	protected void process2(JTable table, StringBuffer plainBuf, StringBuffer htmlBuf, int[] rows, int row, int[] cols) {
		for (int col = 0; col < cols.length; col++) {
			if (shouldIgnore(col)){
			    data[row][col]="";
			} else {
				Object obj = table.getValueAt(rows[row], cols[col]);
				String val;
	            if (obj == null) {
	                val = null;
	            } else if (obj instanceof CommonTableBean) {
		            // The cell renderer is run on the bean before getStringValue is read, and the
		            // component it returns is discarded.
		            table.getCellRenderer(rows[row], cols[col]).getTableCellRendererComponent(table, obj, false, false, rows[row], cols[col]);
	                val = ((CommonTableBean) obj).getStringValue();
	            } else {
	                val = obj.toString();
	            }
	            if (val == null){
	                val = "";
	            }
				data[row][col]=val;
			}
		}
	}

	protected boolean shouldIgnore(int columnId) {
	    if(columnsToIgnore == null){
	        return false;
	    }
	    for(int columnToIgnore : columnsToIgnore){
	        if(columnToIgnore == columnId){
	            return true;
	        }
	    }
	    return false;
	}
}
